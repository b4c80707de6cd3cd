/*
 * Checks the result screens against the shipped sample data, with Ajax at home against Feyenoord
 * set by @Before unless a test re-pairs the wheels. Some tests add matches through the delta
 * helper at the end, which writes straight into the app's own delta database, so History,
 * Statistics and Prediction read them together with the sample. Screens are opened with App.open
 * and, after a Swap click, checked only once Swap is visible again.
 */
package com.dralavio.TheSoccerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** History, Statistics, Prediction and the Anefo pictures on the shipped sample data. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	TheSoccerDatabase main;

	@Before
	public void chooseAjaxAgainstFeyenoord() throws Exception {
		App.serve();
		main = App.launchWith(App.NETHERLANDS);
		// Ajax at home against Feyenoord is the pair that most tests below assume.
		App.pair(main, App.AJAX, App.FEYENOORD);
	}

	@Test
	public void historyListsTheResultsBySeasonAndSwaps() {
		History history = App.open(main, R.id.History, History.class);
		// The sample holds three Ajax home matches against Feyenoord, one per season, newest
		// season first.
		assertEquals(List.of("3 matches found: (free version)", "2023/2024", "2024-04-07         3 - 1",
				"2022/2023", "2023-01-22         1 - 1", "2021/2022", "2021-10-24         0 - 2"),
				App.rows(history.findViewById(R.id.LinearLayout_history_results)));

		// Swap searches again with the clubs reversed and hides the button until that search ends.
		history.findViewById(R.id.Swap).performClick();
		App.waitFor(() -> history.findViewById(R.id.Swap).getVisibility() == View.VISIBLE);
		assertEquals("Feyenoord", App.text(history, R.id.home_txt_button).toString());
		assertEquals(List.of("1 match found: (free version)", "2023/2024", "2023-09-24         2 - 0"),
				App.rows(history.findViewById(R.id.LinearLayout_history_results)));
	}

	@Test
	public void backWhileHistorySearchesAPairWithoutMatchesOpensNoDialog() {
		// Ajax against PSV has no matches in the sample.
		App.pair(main, App.AJAX, App.PSV);
		main.findViewById(R.id.History).performClick();
		// Only create is run, so back is pressed while the search is still running.
		ActivityController<History> screen = Robolectric.buildActivity(History.class, shadowOf(main).getNextStartedActivity()).create();
		screen.get().findViewById(R.id.back).performClick();
		screen.pause().stop().destroy();
		// Once the progress view has emptied, no no-data dialog may appear for the closed screen.
		App.waitFor(() -> ((ViewGroup) screen.get().findViewById(R.id.LinearLayoutProgress)).getChildCount() == 0);
		assertNull(App.dialogMessage());
	}

	@Test
	public void statisticsCountsWinsDrawsLossesAndGoals() {
		// With 3 - 1, 1 - 1 and 0 - 2, Ajax wins one, draws one and loses one, 33% each, and each
		// side scores 3 + 1 + 0 = 4 and 1 + 1 + 2 = 4 goals.
		Stats stats = App.open(main, R.id.Statistics, Stats.class);
		assertEquals("3 matches found: (free version)", App.text(stats, R.id.nr_matches_found).toString());
		assertEquals(List.of("1", "1", "1", "33%", "33%", "33%", "4", "4"), List.of(
				App.text(stats, R.id.nr_wins_h).toString(), App.text(stats, R.id.nr_draw).toString(),
				App.text(stats, R.id.nr_wins_a).toString(), App.text(stats, R.id.nr_wins_h_p).toString(),
				App.text(stats, R.id.nr_draw_p).toString(), App.text(stats, R.id.nr_wins_a_p).toString(),
				App.text(stats, R.id.total_h).toString(), App.text(stats, R.id.total_a).toString()));
	}

	@Test
	public void statisticsGivesTwoLostPercentsToTheSharesAboveTheSmallest() throws Exception {
		// Adds a win, a draw and two losses to the sample's three: 2 wins, 2 draws and 3 losses in
		// 7 matches.
		delta(new Object[] { "2025-05-04", 2, 0 }, new Object[] { "2025-04-03", 1, 1 },
				new Object[] { "2025-03-02", 0, 1 }, new Object[] { "2025-02-01", 0, 2 });
		Stats stats = App.open(main, R.id.Statistics, Stats.class);
		assertEquals("7 matches found: (free version)", App.text(stats, R.id.nr_matches_found).toString());
		// Cut down, 2 / 7 is 28% and 3 / 7 is 42%; the expected shares keep 28% for wins and draws
		// and give the losses 43%.
		assertEquals(List.of("28%", "28%", "43%"), List.of(App.text(stats, R.id.nr_wins_h_p).toString(),
				App.text(stats, R.id.nr_draw_p).toString(), App.text(stats, R.id.nr_wins_a_p).toString()));
	}

	@Test
	public void predictionWeighsRecentResultsMore() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long year = 365L * 24 * 3600 * 1000;
		// PSV at home against Ajax has two sample matches, predicted 2 - 1 below.
		App.pair(main, App.PSV, App.AJAX);
		// A 4 - 0 today and a 0 - 4 seven years ago; with the two sample matches the prediction
		// uses 4 matches, and the recent result pulls it to 3 - 0.
		delta(new Object[] { day.format(new Date()), 4, 0 },
				new Object[] { day.format(new Date(System.currentTimeMillis() - 7 * year)), 0, 4 });
		Prediction prediction = App.open(main, R.id.Predict, Prediction.class);
		assertEquals("3", App.text(prediction, R.id.home_score).toString());
		assertEquals("0", App.text(prediction, R.id.away_score).toString());
		assertTrue(App.text(prediction, R.id.Explenation).toString()
				.startsWith("The predicted match result is based on 4 matches.\n"));
	}

	@Test
	public void predictionOfTheSamplePairAndNoDataClosesTheScreen() {
		App.pair(main, App.PSV, App.AJAX);
		Prediction prediction = App.open(main, R.id.Predict, Prediction.class);
		assertEquals("2", App.text(prediction, R.id.home_score).toString());
		assertEquals("1", App.text(prediction, R.id.away_score).toString());

		// Ajax at home against PSV has no data, so the no_data dialog appears, and its OK closes
		// the screen.
		prediction.findViewById(R.id.Swap).performClick();
		App.waitFor(() -> prediction.findViewById(R.id.Swap).getVisibility() == View.VISIBLE);
		assertEquals(prediction.getString(R.string.no_data), App.dialogMessage());
		App.pressOk();
		assertEquals(true, prediction.isFinishing());
	}

	@Test
	public void anefoListsThePicturesOfBothClubsAndATapShowsThePhoto() throws Exception {
		AnefoPictures pictures = App.open(main, R.id.Anefo, AnefoPictures.class);
		// Three pictures under two dates, both clubs' names matched in the captions.
		assertEquals(List.of("3 pictures found:", "1971-02-21", "Ajax tegen Feyenoord, Cruijff scoort",
				"Ajax tegen Feyenoord, spelers in duel", "1975-04-06", "Ajax tegen Feyenoord, keeper redt"),
				App.rows(pictures.findViewById(R.id.LinearLayout_history_results)));
		// After the swap the same three pictures are still found.
		pictures.findViewById(R.id.Swap).performClick();
		App.waitFor(() -> pictures.findViewById(R.id.Swap).getVisibility() == View.VISIBLE);
		assertEquals("3 pictures found:", App.rows(pictures.findViewById(R.id.LinearLayout_history_results)).get(0));

		// The thumbnail is served only now, just before its picture is tapped.
		App.page("naa/thumb/800x600/2d5a7e3c-8b4f-4a0c-9e93-4f6b8c0d2e35.jpg", App.png(4, 3));
		// Child 5 of the list is the second 1971-02-21 picture, the one whose thumbnail is served
		// above.
		View second = ((ViewGroup) pictures.findViewById(R.id.LinearLayout_history_results)).getChildAt(5);
		second.performClick();
		AnefoFoto foto = App.started(pictures, AnefoFoto.class);
		// The width 4 shows the served 4 by 3 image is the one displayed.
		assertEquals(4, App.shown(foto, R.id.foto).getWidth());
		List<String> texts = App.rows(foto.findViewById(R.id.LinearLayout_history_results));
		assertEquals("1971-02-21: Ajax tegen Feyenoord, spelers in duel", texts.get(0));
		assertTrue(texts.get(1).endsWith("bestanddeelnummer 924-9108"));

		// prev steps back to the earlier record of the same date.
		foto.findViewById(R.id.prev).performClick();
		App.waitFor(() -> ((ViewGroup) foto.findViewById(R.id.LinearLayoutProgress)).getChildCount() == 0);
		assertEquals("1971-02-21: Ajax tegen Feyenoord, Cruijff scoort",
				App.rows(foto.findViewById(R.id.LinearLayout_history_results)).get(0));
	}

	@Test
	public void theFirstPictureRecordOpensToo() throws Exception {
		// PSV against Ajax lists a picture at child 4 that is the first record, which must open as
		// well.
		App.pair(main, App.PSV, App.AJAX);
		App.page("naa/thumb/800x600/0b3e5c1a-6f2d-4e8a-9c71-2d4f6a8b0c13.jpg", App.png(7, 3));
		AnefoPictures pictures = App.open(main, R.id.Anefo, AnefoPictures.class);
		((ViewGroup) pictures.findViewById(R.id.LinearLayout_history_results)).getChildAt(4).performClick();
		AnefoFoto foto = App.started(pictures, AnefoFoto.class);
		assertEquals("1970-09-13: PSV tegen Ajax, doelpunt van PSV",
				App.rows(foto.findViewById(R.id.LinearLayout_history_results)).get(0));
		// The 7 by 3 image served above is the one displayed.
		assertEquals(7, App.shown(foto, R.id.foto).getWidth());
	}

	/**
	 * Writes into the app's delta database file for the clubs under the two wheels, so the added
	 * matches join the sample ones.
	 */
	void delta(Object[]... matches) {
		App.delta(new File(main.mCompData.mDbDeltaFile), main.mWc.id[main.homeWheel.getCurrentItem()],
				main.mWc.id[main.awayWheel.getCurrentItem()], matches);
	}
}
