/* Stand-in for the kankan wheel widget, which no registry here serves: a small working replacement
 * with the members that the app calls. */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Shows the visible rows around the current item, the current one highlighted. A vertical drag
 * moves the current item by one for each row height dragged and tells the scroll listeners when
 * the wheel starts moving and when it stops.
 */
public class WheelView extends LinearLayout {
	private static final int ITEM_HEIGHT_DP = 40;

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private AbstractWheelTextAdapter adapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private float touchStartY;
	private int touchStartItem;
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		rebuild();
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		if (currentItem >= itemsCount())
			currentItem = 0;
		rebuild();
	}

	/** The current item, or -1 while the wheel has no items. */
	public int getCurrentItem() {
		return itemsCount() == 0 ? -1 : currentItem;
	}

	/** An index outside the items is ignored. */
	public void setCurrentItem(int index) {
		if (index >= 0 && index < itemsCount()) {
			currentItem = index;
			rebuild();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
	}

	private void rebuild() {
		removeAllViews();
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View row = i >= 0 && i < itemsCount() ? adapter.getItem(i, null, this) : new View(getContext());
			if (i == currentItem)
				row.setBackgroundColor(Color.rgb(255, 236, 150));
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight()));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartY = event.getY();
			touchStartItem = currentItem;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners)
					listener.onScrollingStarted(this);
			}
			dragTo(event.getY());
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragTo(event.getY());
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners)
					listener.onScrollingFinished(this);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Unlike the kankan widget, a release neither flings nor animates; the current item jumps
	 * straight to the dragged row.
	 */
	private void dragTo(float y) {
		int target = touchStartItem + Math.round((touchStartY - y) / itemHeight());
		setCurrentItem(Math.max(0, Math.min(itemsCount() - 1, target)));
	}
}
