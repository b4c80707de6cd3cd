/* Stand-in for the kankan wheel widget, which no registry here serves: a small working replacement
 * with the members that the app calls. */
package kankan.wheel.widget;

/** Told when a drag on a wheel starts moving and when it stops. */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
