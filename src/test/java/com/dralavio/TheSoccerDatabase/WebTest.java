/*
 * Checks the features that fetch pages through the proxy that App.serve points at a local folder:
 * standings tables, the start-up news dialog and club logos cached on external storage. Each test
 * serves its own pages with App.page before launching, and since the fetches run on worker
 * threads, results are read through App.waitFor or after waiting on the cache file.
 */
package com.dralavio.TheSoccerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The jobs that read the web: standings, the news dialog and the club logos. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

	/**
	 * Each test gets an empty served folder, so pages from another test are gone.
	 */
	@Before
	public void serve() throws Exception {
		App.serve();
	}

	@Test
	public void standingsShowTheTableOfTheSiteAndWarnWhenItIsUnreachable() throws Exception {
		// Every host is proxied to the served folder, so only the path decides which file answers.
		String dir = "associations/association=ned/nationalleague/";
		// standings.html forwards to table.html with a meta refresh, and the screen follows it.
		App.page(dir + "standings.html", ("<html>\n<meta http-equiv=\"refresh\" content=\"0;url=" + dir
				+ "table.html\">\n</html>").getBytes());
		// The Ajax row with no link in its team cell is absent from the expected rows, and the
		// last two-cell row comes out as seven blank cells.
		App.page(dir + "table.html", ("<html><body><table id=\"st\"><tr><th>x</th></tr>" + row("1", "PSV", "34", "26", "4", "4", "82")
				+ row("3", "Ajax", "34", "18", "7", "9", "61").replace("<a href=\"/t\">Ajax</a>", "Ajax") + row("2", "Feyenoord", "34", "20", "6", "8", "66") + "<tr><td class=\"rnk\">3</td><td class=\"team\"><a href=\"/t\">Ajax</a></td></tr></table></body></html>\n")
				.getBytes());
		TheSoccerDatabase main = App.launchWith(App.NETHERLANDS);
		Standings standings = App.open(main, R.id.ButtonStandings, Standings.class);
		assertEquals("Netherlands  -  Eredivisie", App.text(standings, R.id.competition_txt).toString());
		assertEquals(List.of("Rnk", "Team ", "MP", "Wi", "Dr", "Lo", "Pts ", "1", "PSV", "34", "26", "4", "4", "82",
				"2", "Feyenoord", "34", "20", "6", "8", "66", " ", " ", " ", " ", " ", " ", " "),
				App.rows(standings.findViewById(R.id.TableLayout01)));

		// With the first page gone, refresh fails: its button hides during loading, the warning
		// appears and the table is cleared.
		new File(App.web, dir + "standings.html").delete();
		standings.findViewById(R.id.ButtonRefresh).performClick();
		assertEquals(View.INVISIBLE, standings.findViewById(R.id.ButtonRefresh).getVisibility());
		App.waitFor(() -> App.dialogMessage() != null);
		assertEquals("Warning: No internet connection or no data available.", App.dialogMessage());
		assertEquals(0, ((ViewGroup) standings.findViewById(R.id.TableLayout01)).getChildCount());
	}

	/**
	 * Builds one table row with one td per class from rnk to pts and the team name inside a link.
	 */
	private static String row(String... cells) {
		return "<tr><td class=\"rnk\">" + cells[0] + "</td><td class=\"team\"><a href=\"/t\">" + cells[1]
				+ "</a></td><td class=\"mp\">" + cells[2] + "</td><td class=\"wi\">" + cells[3] + "</td><td class=\"dr\">"
				+ cells[4] + "</td><td class=\"lo\">" + cells[5] + "</td><td class=\"pts\">" + cells[6] + "</td></tr>";
	}

	@Test
	public void theNewsDialogShowsTheServersMessageForThisVersionOnly() throws Exception {
		// Lines are key|value pairs; the newsLink names the version this app reports, so the
		// message is shown.
		App.page("livelink_android.php", ("uid|42\nhasNews|YES\nnewsHeader|New season\nnewsMessage|The league starts"
				+ " on Friday.\nnewsLinkLabel|http://www.example.org/news\nnewsLink|$E$tfd_stripped.3.4%\n").getBytes());
		App.launch();
		App.waitFor(() -> App.dialogMessage() != null);
		assertEquals("The league starts on Friday.", App.dialogMessage());
		App.pressOk();

		// A newsLink naming another version must show nothing.
		App.page("livelink_android.php", ("hasNews|YES\nnewsMessage|Only for the old version.\nnewsLink|$E$tfd_stripped.3.3%\n")
				.getBytes());
		App.launch();
		// Nothing signals that no dialog will come, so the test waits a fixed time before
		// checking.
		Thread.sleep(500);
		App.idle();
		assertEquals(null, App.dialogMessage());
	}

	@Test
	public void aClubLogoReplacesTheDefaultBallAndIsCached() throws Exception {
		// Logos are cached under TheFootballDatabase with .png appended to the file name, hence
		// ajax.png.png.
		App.page("logos/ajax.png", App.png(5, 5));
		App.page("logos/psv.png", App.png(6, 6));
		TheSoccerDatabase main = App.launchWith(App.NETHERLANDS);
		File cached = new File(Environment.getExternalStorageDirectory(), "TheFootballDatabase/ajax.png.png");
		App.waitFor(cached::exists);
		assertTrue(cached.length() > 0);

		// Row by row to PSV, past more than 8 clubs without a logo link, and Feyenoord's logo not served.
		while (main.homeWheel.getCurrentItem() < App.PSV)
			Start.drag(main.homeWheel, 1);
		// Feyenoord's logo is not served, so History keeps the shared default bitmap for it.
		App.pair(main, App.PSV, App.FEYENOORD);
		History history = App.open(main, R.id.History, History.class);
		App.waitFor(() -> App.shown(history, R.id.home_icon).getWidth() == 6);
		// The same default bitmap instance, not a copy, is expected.
		assertSame(main.mIm.mDefaultBm, App.shown(history, R.id.away_icon));
		App.waitFor(new File(Environment.getExternalStorageDirectory(), "TheFootballDatabase/psv.png.png")::exists);
	}

	@Test
	public void aLogoThatArrivesAsTheChooserReturnsIsDroppedAndLaterReadFromTheCache() throws Exception {
		// Only PSV's logo is served, and it is fetched while the chooser is open.
		App.page("logos/psv.png", App.png(6, 6));
		TheSoccerDatabase main = App.launchWith(App.NETHERLANDS);
		Start.drag(main.homeWheel, App.PSV - 1);
		main.findViewById(R.id.change).performClick();
		File cached = new File(Environment.getExternalStorageDirectory(), "TheFootballDatabase/psv.png.png");
		// Waits for the logo to reach the cache before the chooser's result is delivered.
		while (cached.length() == 0)
			Thread.sleep(20);
		// The logo that arrived while the chooser was open is dropped, so History must read it
		// back from the cache.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		App.idle();
		App.pair(main, App.PSV, App.FEYENOORD);
		History history = App.open(main, R.id.History, History.class);
		assertEquals(6, App.shown(history, R.id.home_icon).getWidth());
	}
}
