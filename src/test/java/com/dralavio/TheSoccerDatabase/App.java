package com.dralavio.TheSoccerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import store.AppStore;
import web.LocalWebServer;

/** Starts the app the way a user does, with the web stand-in serving a folder that a test fills. */
class App {
	/**
	 * Number of rows that choose drags the competition wheel to reach the Netherlands.
	 */
	static final int NETHERLANDS = 19;
	/**
	 * Positions in the Netherlands club wheel; pair and the tests drag to these.
	 */
	static final int AJAX = 2, FEYENOORD = 8, PSV = 18;

	static File web;

	/** A new empty web folder, served through the proxy settings; the store answers unpaid. */
	static File serve() throws IOException {
		return serve(Files.createTempDirectory("web").toFile());
	}

	static File serve(File root) throws IOException {
		web = root;
		// Port 0 lets the system pick a free port; the proxy properties below point at it.
		int port = LocalWebServer.start(web, 0).getAddress().getPort();
		// The app's HTTP requests go through this proxy, so every page comes from the web folder.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Static state outlives a test, so the store's answer and any service from an earlier test
		// are reset here.
		AppStore.answerPaidForTest(false);
		BillingHelper.mService = null;
		return web;
	}

	static void page(String path, byte[] body) throws IOException {
		File file = new File(web, path);
		// Creates the folders of nested paths such as logos/ajax.png.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
	}

	/** Launches the app; the billing service that it starts is created, as a device would. */
	static TheSoccerDatabase launch() {
		TheSoccerDatabase main = build(TheSoccerDatabase.class, null);
		// Only the first started service is created; without it BillingHelper.mService stays null.
		Intent service = shadowOf(main).getNextStartedService();
		if (service != null)
			Robolectric.buildService(BillingService.class, service).create();
		idle();
		return main;
	}

	/**
	 * Keeps each screen's controller so started and back can drive its lifecycle later.
	 */
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	static <T extends Activity> T build(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** Launches the app and chooses a competition in the chooser that it opens. */
	static TheSoccerDatabase launchWith(int competition) {
		TheSoccerDatabase main = launch();
		choose(main, competition);
		return main;
	}

	static void choose(TheSoccerDatabase main, int competition) {
		// Needs the main screen to have asked for the chooser, as on a first start; otherwise this
		// throws.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Competition chooser = Robolectric.buildActivity(Competition.class, intent).setup().get();
		// The chooser may open with a dialog first; it is dismissed before the drag.
		if (dialogMessage() != null)
			pressOk();
		Start.drag(chooser.findViewById(R.id.competition), competition);
		chooser.findViewById(R.id.Select).performClick();
		idle();
		// Robolectric does not deliver the chooser's result by itself; the main screen gets it
		// here as canceled.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		idle();
	}

	/** Presses a button of a screen and starts the screen that it opens. */
	static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		from.findViewById(button).performClick();
		return started(from, screen);
	}

	/** Pauses a screen and starts the one that it asked for, then lets it load. */
	static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the button opened a different screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The opener is paused before the new screen starts, as on a device.
		controllers.get(from).pause();
		T activity = build(screen, intent);
		// Done when the progress area is absent or empty, that is, when the screen has finished
		// loading.
		waitFor(() -> !(activity.findViewById(R.id.LinearLayoutProgress) != null
				&& ((ViewGroup) activity.findViewById(R.id.LinearLayoutProgress)).getChildCount() > 0));
		return activity;
	}

	/** Presses a screen's back button and returns to the screen that opened it, with its result. */
	static void back(Activity screen, Activity to) {
		screen.findViewById(R.id.back).performClick();
		// The closing screen is fully destroyed before its opener gets the result and resumes.
		controllers.get(screen).pause().stop().destroy();
		shadowOf(to).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
		controllers.get(to).resume();
		idle();
	}

	/** Turns the main screen's wheels to the home and away clubs. */
	static void pair(TheSoccerDatabase main, int home, int away) {
		// The drag is relative: from item 1 to AJAX (2) it is one row.
		Start.drag(main.homeWheel, home - main.homeWheel.getCurrentItem());
		Start.drag(main.awayWheel, away - main.awayWheel.getCurrentItem());
	}

	/** The texts of a view and the views in it, in order. */
	static List<String> rows(View view) {
		List<String> texts = new ArrayList<String>();
		// A view's own text comes before its children's, so the list follows screen order.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(rows(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	static byte[] png(int width, int height) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG ignores the quality value; only the size matters, and tests check the width.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** The picture that an image view shows. */
	static Bitmap shown(Activity activity, int id) {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
	}

	static CharSequence text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText();
	}

	static CharSequence dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog stays known after it closes, so a hidden one counts as none.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
	}

	static void pressOk() {
		// Needs an open dialog; without one this throws.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets worker threads finish and their posts run, until the condition holds. */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round runs what worker threads posted to the main looper before the condition
			// is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static boolean enabled(Activity activity, int id) {
		return ((Button) activity.findViewById(id)).isEnabled();
	}

	/** Writes a delta database, as a score update leaves it, with home's matches against away. */
	static void delta(File file, int home, int away, Object[]... matches) {
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Only the tables and columns that a score update fills.
		db.execSQL("CREATE TABLE seasons(id INTEGER PRIMARY KEY, name TEXT)");
		db.execSQL("CREATE TABLE matches(date TEXT, score_hometeam INTEGER, score_awayteam INTEGER, hometeam INTEGER,"
				+ " awayteam INTEGER, competition INTEGER, season INTEGER)");
		db.execSQL("INSERT INTO seasons VALUES (4, '2024/2025')");
		for (Object[] match : matches)
			db.execSQL("INSERT INTO matches VALUES (?, ?, ?, ?, ?, 4, 4)", new Object[] { match[0], match[1], match[2], home, away });
		db.close();
	}
}
