/*
 * Covers the Pro upgrade and what it unlocks. The upgrade helper presses Upgrade and confirms the
 * dialog; the billing service that App.launch creates then asks the store, which answers unpaid
 * unless a test calls AppStore.answerPaidForTest(true). Reminder tests raise the view counter
 * directly and open History repeatedly, and the last test serves a zipped score update that a Pro
 * relaunch downloads and History then shows.
 */
package com.dralavio.TheSoccerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import store.AppStore;

/** Upgrading to Pro through the billing service, its reminders and the score updates that Pro brings. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {

	TheSoccerDatabase main;

	@Before
	public void start() throws Exception {
		App.serve();
		main = App.launchWith(App.NETHERLANDS);
	}

	/**
	 * Shared by both upgrade tests: Upgrade must first ask upgrade_now, and OK starts the
	 * purchase.
	 */
	private void upgrade() {
		main.findViewById(R.id.Upgrade).performClick();
		assertEquals(main.getString(R.string.upgrade_now), App.dialogMessage());
		App.pressOk();
	}

	@Test
	public void anUnpaidPurchaseShowsTheStoresAnswerAndAPaidOneTurnsTheAppPro() {
		upgrade();
		// While unpaid, the store's CANCELED status is shown and Pro stays off.
		assertEquals("Something went wrong during the transaction.\nTransaction status: CANCELED", App.dialogMessage());
		assertFalse(main.mCompData.checkPro());
		// The error dialog is dismissed so the second upgrade's dialog is the latest one read.
		App.pressOk();

		AppStore.answerPaidForTest(true);
		upgrade();
		assertEquals(main.getString(R.string.upgrade_ok), App.dialogMessage());
		assertTrue(main.mCompData.checkPro());
		assertEquals("Upgraded to Pro", ((Button) main.findViewById(R.id.Upgrade)).getText().toString());
		// Turning Pro also empties the ad view.
		assertEquals(0, main.mAdView.getChildCount());
	}

	@Test
	public void remindersAskToUpgradeEveryTenViewsAndForAReviewAt111() throws Exception {
		App.pair(main, App.AJAX, App.FEYENOORD);
		// Raising the counter by 4 leaves the next history view silent and places the one after it
		// on a reminder.
		main.mCompData.incViewCounter(4);
		viewHistory();
		assertEquals(null, App.dialogMessage());
		viewHistory();
		assertEquals(main.getString(R.string.purchase_reminder), App.dialogMessage());
		App.pressOk();

		// A further 104 carries the counter to the review prompt that the test name puts at 111,
		// ahead of any upgrade reminder.
		main.mCompData.incViewCounter(104);
		viewHistory();
		assertEquals(main.getString(R.string.please_write_review), App.dialogMessage());
	}

	/**
	 * Opens History from the main screen and comes straight back, each round counting as one view.
	 */
	private void viewHistory() {
		App.back(App.open(main, R.id.History, History.class), main);
	}

	@Test
	public void aProStartDownloadsTheScoreUpdateThatHistoryReadsFirst() throws Exception {
		File db = new File(Files.createTempDirectory("delta").toFile(), "delta");
		// One match, 5 - 0, written for the club ids 1 and 3 into a delta database that is zipped
		// under the entry name delta_football.
		App.delta(db, 1, 3, new Object[] { "2025-03-02", 5, 0 });
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("delta_football"));
			out.write(Files.readAllBytes(db.toPath()));
		}
		// The version files and the zip are served before the upgrade, so the Pro relaunch finds
		// them.
		App.page("AppVersion.txt", "tfd_stripped.3.3\ntfd_stripped.3.4\n".getBytes());
		App.page("DeltaVersion.txt", "2026-12-11 00:00:00 delta".getBytes());
		App.page("delta_football.zip", zip.toByteArray());
		AppStore.answerPaidForTest(true);
		upgrade();
		// Dismisses the upgrade_ok dialog.
		App.pressOk();

		// A fresh launch as Pro starts the download; the test waits for its toast before reading
		// scores.
		main = App.launch();
		App.waitFor(() -> "New scores downloaded (up to yesterday)".equals(ShadowToast.getTextOfLatestToast()));
		App.pair(main, App.AJAX, App.FEYENOORD);
		History history = App.open(main, R.id.History, History.class);
		// The delta's 2025/2025 season is listed first and the count rises from 3 to 4 without the
		// free-version tag.
		assertEquals(List.of("4 matches found:", "2024/2025", "2025-03-02         5 - 0", "2023/2024",
				"2024-04-07         3 - 1", "2022/2023", "2023-01-22         1 - 1", "2021/2022", "2021-10-24         0 - 2"),
				App.rows(history.findViewById(R.id.LinearLayout_history_results)));
	}
}
