/*
 * Walks the Info screen from the launched main screen: its question dialog appears on open, OK
 * reveals the Review view, and Notice then opens from Info and closes with its own back button.
 */
package com.dralavio.TheSoccerDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoAsksTheQuestionThenItsNoticeOpensAndGoesBack() throws Exception {
		App.serve();
		TheSoccerDatabase main = App.launch();
		Info info = App.open(main, R.id.Info, Info.class);
		// The question is asked while Info is set up, so it is already showing when App.open
		// returns.
		assertEquals("Do you like this app?", App.dialogMessage());
		assertEquals(View.GONE, info.findViewById(R.id.Notice).getVisibility());
		App.pressOk();
		assertEquals(View.VISIBLE, info.findViewById(R.id.Review).getVisibility());

		Notice notice = App.open(info, R.id.Notice, Notice.class);
		assertTrue(App.rows(notice.getWindow().getDecorView()).get(0).startsWith("Notice:"));
		notice.findViewById(R.id.back_n).performClick();
		// Notice only finishes; nothing is delivered back to Info, so only the finishing flag is
		// checked.
		assertTrue(notice.isFinishing());
	}
}
