/*
 * Checks the main screen's start-up paths: the first launch opens the competition chooser, a saved
 * choice skips it later, and the wheel positions drive which buttons are enabled. Each test begins
 * from an empty served folder and an unpaid store through the @Before method, and most go through
 * App.launchWith, which picks a competition in the chooser and hands the result back to the main
 * screen.
 */
package com.dralavio.TheSoccerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Runs before every test, so no test sees pages, proxy settings or a paid store left by
	 * another.
	 */
	@Before
	public void serve() throws Exception {
		App.serve();
	}

	@Test
	public void firstStartOpensTheCompetitionChooser() {
		TheSoccerDatabase main = App.launch();
		// On a first start nothing is saved yet, so the main screen asks for a competition with a
		// result.
		Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Competition.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void choosingTheNetherlandsFillsBothWheelsWithItsClubs() {
		TheSoccerDatabase main = App.launchWith(App.NETHERLANDS);
		assertEquals("Netherlands  -  Eredivisie", App.text(main, R.id.comp_bar_text).toString());
		// The loaded competition has 29 clubs; index App.AJAX (2) names Ajax, which the other
		// tests rely on.
		assertEquals(29, main.mWc.club_names.length);
		assertEquals("Ajax", main.mWc.club_names[App.AJAX]);
		WheelView home = main.findViewById(R.id.country1);
		// After loading, the home wheel rests on item 1 and the away wheel on item 0.
		assertEquals(1, home.getCurrentItem());
		assertTrue(App.rows(home).containsAll(List.of("ADO Den Haag", "AZ", "Ajax", "Cambuur")));
		assertEquals(0, ((WheelView) main.findViewById(R.id.country2)).getCurrentItem());
	}

	@Test
	public void aLaterStartReadsTheSavedChoiceWithoutTheChooser() {
		TheSoccerDatabase main = App.launchWith(App.NETHERLANDS);
		// One row up moves the home wheel from item 1 to item 2, Ajax, which the relaunch below
		// must find again.
		Start.drag(main.findViewById(R.id.country1), 1);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Are you sure you want to exit?", App.dialogMessage());
		App.pressOk();
		assertTrue(main.isFinishing());

		// The second launch reads the saved competition and wheel position, so no chooser is
		// started.
		TheSoccerDatabase again = App.launch();
		assertNull(shadowOf(again).getNextStartedActivityForResult());
		assertEquals(App.AJAX, ((WheelView) again.findViewById(R.id.country1)).getCurrentItem());
	}

	@Test
	public void aDragOnTheNetherlandsShowsAnefoAndKeepsHistoryForTwoClubs() {
		TheSoccerDatabase main = App.launchWith(App.NETHERLANDS);
		// Anefo stays invisible until a wheel is dragged.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.Anefo).getVisibility());
		Start.drag(main.findViewById(R.id.country1), 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.Anefo).getVisibility());
		assertTrue(App.enabled(main, R.id.Anefo));
		assertTrue(App.enabled(main, R.id.History));

		// Dragging the away wheel AJAX rows from item 0 puts Ajax on both wheels, which disables
		// History and Anefo.
		Start.drag(main.findViewById(R.id.country2), App.AJAX);
		assertFalse(App.enabled(main, R.id.History));
		assertFalse(App.enabled(main, R.id.Anefo));
	}

	@Test
	public void stoppingThreeTimesOnOneCompetitionShowsTheHelp() {
		// The chooser is built on its own here, with no main screen to return a result to.
		Competition chooser = Robolectric.buildActivity(Competition.class).setup().get();
		// Dismisses the dialog that the chooser shows as it is set up.
		App.pressOk();
		View wheel = chooser.findViewById(R.id.competition);
		// The drag of 3 rows is the first stop on the new competition; the two zero-row drags are
		// the second and third stops on it, and only the third brings up the help.
		Start.drag(wheel, 3);
		Start.drag(wheel, 0);
		assertNull(App.dialogMessage());
		Start.drag(wheel, 0);
		assertEquals(chooser.getString(R.string.show_help_wheel), App.dialogMessage());
	}

	@Test
	public void aFreeUserChoosingAnInternationalCompetitionIsAskedToUpgrade() throws Exception {
		TheSoccerDatabase main = App.launch();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		Competition chooser = Robolectric.buildActivity(Competition.class, intent).setup().get();
		App.pressOk();
		// Forty rows down lands on an international competition, which a free user may not pick.
		Start.drag(chooser.findViewById(R.id.competition), 40);
		chooser.findViewById(R.id.Select).performClick();
		assertEquals(main.getString(R.string.upgrade_now), App.dialogMessage());
		App.pressOk();
		assertTrue(chooser.isFinishing());
		// The chooser's result comes back as canceled; the unpaid store then answers CANCELED, Pro
		// stays off and no current-competition file is written.
		shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
		App.idle();
		assertEquals("Something went wrong during the transaction.\nTransaction status: CANCELED", App.dialogMessage());
		assertFalse(main.mCompData.checkPro());
		assertFalse(new File(Environment.getExternalStorageDirectory(), CompData.CURRENT_COMP).exists());
	}
}
