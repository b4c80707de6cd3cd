package com.dralavio.TheSoccerDatabase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric launches the manifest's launcher activity as a device would, with the web
 * stand-in serving the folder given by -Dweb.root (an empty one by default) and the billing service
 * that it starts created as a device would; this prints what its screen shows, then the competition chooser that it opens by itself on a first start.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		// Serves -Dweb.root if given, otherwise an empty temporary folder.
		App.serve(new File(System.getProperty("web.root", Files.createTempDirectory("web").toString())));

		Context context = RuntimeEnvironment.getApplication();
		// The launcher activity is read from the manifest, not named here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Intent service = shadowOf(main).getNextStartedService();
		if (service != null)
			Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
					service).create();
		// Two seconds of main-looper time let delayed posts of the start run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("== " + main.getClass().getSimpleName());
		print(main.getWindow().getDecorView());

		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity chooser = Robolectric.buildActivity(
				Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
		System.out.println("== " + chooser.getClass().getSimpleName() + " (opened by itself)");
		print(chooser.getWindow().getDecorView());
		// Expects the chooser to open with a dialog; without one this line throws.
		System.out.println("Dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		WheelView wheel = chooser.findViewById(R.id.competition);
		Set<String> items = new LinkedHashSet<String>();
		// A wheel shows several rows at once, so the set keeps each item once, in the order first
		// seen.
		for (int step = 0; step < 60; step++) {
			items.addAll(App.rows(wheel));
			drag(wheel, 1);
		}
		int n = 0;
		for (String item : items)
			System.out.println(++n + ". " + item);
	}

	private static void print(View view) {
		// Hidden views and everything in them are left out.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof WheelView)
			System.out.println("[wheel " + view.getResources().getResourceEntryName(view.getId()) + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		// A wheel prints only its name, not its rows.
		if (view instanceof ViewGroup && !(view instanceof WheelView))
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	/** A finger drag up by the given number of rows. */
	static void drag(View wheel, int rows) {
		// A row is 40 dp, in pixels; at density 1.5 that is 60 px.
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		// A move halfway comes before the lift, so the wheel sees a drag, not a tap.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 300 - row * rows / 2, 0));
		// Negative rows drag down; zero is a touch in place.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 300 - row * rows, 0));
	}
}
