/*
 * Shows head-to-head statistics for the selected home and away clubs in the selected competition.
 * fillInfo zeroes the counters and shows placeholders. startLongCalcScores then runs calcScores on
 * a worker thread, which reads the delta database and then the main database, and posts
 * mUpdateResults through mHandler so that updateResultsInUi writes counts and percentages on the
 * UI thread. The counter fields are shared by both threads. Swap exchanges the selection indexes
 * held in the shared TheSoccerDatabase object and repeats the same sequence; if no match is found,
 * dialog 1 lets the user only close the activity.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Stats extends Activity {
	LinearLayout mAdviewLinLeayout = null;
	LinearLayout mProgressLinLeayout = null;
	TheSoccerDatabase mTsd = CompData.getInstance();
	/**
	 * Counters are written by calcScores on the worker thread and read by updateResultsInUi after
	 * the posted callback; fillInfo must reset them before each run, because calcScores only adds
	 * to them.
	 */
	int mNrWinsH = 0;
	int mNrWinsA = 0;
	int mNrDraw = 0;
	int mNrMatches = 0;
	int mTotalH = 0;
	int mTotalA = 0;

	// Need handler for callbacks to the UI thread
	final Handler mHandler = new Handler();
	/*-------------------------------------------------------
	 * callbacks
	 *------------------------------------------------------*/
	View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			Stats.this.finish();
		}
	};
	View.OnClickListener mSwapListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The indexes live on the shared mTsd object, so the swap is also seen by any other
			// code that reads them; fillInfo runs before the recalculation so the new totals do
			// not add onto the old ones.
			int t=mTsd.mCurrentAwayIndex;
			mTsd.mCurrentAwayIndex=mTsd.mCurrentHomeIndex;
			mTsd.mCurrentHomeIndex=t;
			fillInfo();
			startLongCalcScores();			
			
		}
	};

	/*-------------------------------------------------------
	 * Create a Runnable to call.
	 *------------------------------------------------------*/
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			updateResultsInUi();
		}
	};

	/*-------------------------------------------------------
	 * onCreate
	 * 	Function called when starting the activity
	 *------------------------------------------------------*/
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stats);
		Button back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(mBackListener);
		Button Swap = (Button) this.findViewById(R.id.Swap);
		Swap.setOnClickListener(mSwapListener);
		mAdviewLinLeayout = (LinearLayout) findViewById(R.id.ads_linear);
		mAdviewLinLeayout.setPadding(0, 6, 0, 6);
		mProgressLinLeayout = (LinearLayout) findViewById(R.id.LinearLayoutProgress);
		fillInfo();
		startLongCalcScores();
		
	}
	/*-------------------------------------------------------
	 * onPause
	 *------------------------------------------------------*/
	@Override
	protected void onPause() {
		super.onPause();
		mAdviewLinLeayout.removeAllViews();
	}
	/*-------------------------------------------------------
	 * onResume
	 *------------------------------------------------------*/
	@Override
	protected void onResume() {
		super.onResume();
		// A view can have only one parent, which is why the shared mAdView is removed from this
		// layout in onPause and added again here.
		CompData.getInstance().mSynchrAd.remove();
		mAdviewLinLeayout.removeAllViews();
		mAdviewLinLeayout.addView(CompData.getInstance().mAdView);
	}
	/*-------------------------------------------------------
	 * fill Info
	 *------------------------------------------------------*/
	public void fillInfo() {
		mNrWinsH = 0;
		mNrWinsA = 0;
		mNrDraw = 0;
		mNrMatches = 0;
		mTotalH = 0;
		mTotalA = 0;
		Button home = (Button) this.findViewById(R.id.home_txt_button);
		// The same current indexes select both the displayed names here and the club ids that
		// calcScores passes to its query.
		home.setText(mTsd.mWc.club_names[mTsd.mCurrentHomeIndex]);
		Button away = (Button) this.findViewById(R.id.away_txt_button);
		away.setText(mTsd.mWc.club_names[mTsd.mCurrentAwayIndex]);
		Image image = mTsd.mIm;
		ImageView home_img = (ImageView) this.findViewById(R.id.home_icon);
		home_img.setImageBitmap(image.GetImage(home_img, false,
				mTsd.mCurrentHomeIndex));
		ImageView away_img = (ImageView) this.findViewById(R.id.away_icon);
		away_img.setImageBitmap(image.GetImage(away_img, false,
				mTsd.mCurrentAwayIndex));
		TextView nr_matches_found = (TextView) this.findViewById(R.id.nr_matches_found);
		nr_matches_found.setText("..."); 
		TextView nr_wins_h = (TextView) this.findViewById(R.id.nr_wins_h);
		nr_wins_h.setText("-");
		TextView nr_wins_h_p = (TextView) this.findViewById(R.id.nr_wins_h_p);
		nr_wins_h_p.setText("--%");
		TextView nr_draw = (TextView) this.findViewById(R.id.nr_draw);
		nr_draw.setText("-");
		TextView nr_draw_p = (TextView) this.findViewById(R.id.nr_draw_p);
		nr_draw_p.setText("--%");
		TextView nr_wins_a = (TextView) this.findViewById(R.id.nr_wins_a);
		nr_wins_a.setText("-");
		TextView nr_wins_a_p = (TextView) this.findViewById(R.id.nr_wins_a_p);
		nr_wins_a_p.setText("--%");
		TextView total_h = (TextView) this.findViewById(R.id.total_h);
		total_h.setText("-");
		TextView total_a = (TextView) this.findViewById(R.id.total_a);
		total_a.setText("-");
		
	}
	/*-------------------------------------------------------
	 * calc Scores
	 *------------------------------------------------------*/
	public void calcScores() throws Exception {
		int c;
		int counter=0;
		
	    // The three ids are bound as parameters, and ORDER BY date DESC makes identical rows from
	    // one database adjacent, which the duplicate check below relies on.
	    String sql="SELECT date,score_hometeam, score_awayteam FROM matches WHERE hometeam=? AND awayteam=? AND competition=? ORDER BY date DESC";
		double score_hometeam;
		double score_awayteam;
		// These start at values that make the first row count as new. They are not reset between
		// the two databases, so the first main row is compared with the last delta row.
		double old_home_score = -1;
		double old_away_score = -1;
		String old_date="";
		// Pass d=0 reads the delta database and pass d=1 the main one; a database that is null is
		// skipped.
		for (int d=0;d<2;d++) {
			SQLiteDatabase mDb;
			if (d==0) {
				mDb=mTsd.mCompData.mDbDelta.getDbDelta();
			} else mDb=mTsd.mCompData.getDb();
			if (mDb != null) {
				String params [] = new String[3];
			    params[0] = String.valueOf( mTsd.mWc.id[mTsd.mCurrentHomeIndex]);			    
			    params[1] = String.valueOf( mTsd.mWc.id[mTsd.mCurrentAwayIndex]);
			    params[2] = String.valueOf( CompData.id[mTsd.mWheelIndex]);
			    Cursor c1 = mDb.rawQuery(sql, params);
			    // Iteration is driven by getCount with moveToNext at the end of each step, not by
			    // the cursor's return values.
			    for (c = 0, c1.moveToFirst(); c < c1.getCount(); c++) {
			    	score_hometeam = c1.getFloat(1);
			    	score_awayteam = c1.getFloat(2);
			    	String date = c1.getString(0);
			    	// A row is skipped only when date and both scores equal the row just before
			    	// it, e.g. rows (X,2,1),(X,2,1),(Y,0,0) give counter 2, one home win, one
			    	// draw, mTotalH 2 and mTotalA 1.
			    	if (score_hometeam != old_home_score
			    			|| score_awayteam != old_away_score
							|| old_date.compareTo(date) != 0) {
						old_home_score = score_hometeam;
						old_away_score = score_awayteam;
						old_date=date;
						counter++;
						if (score_awayteam > score_hometeam) {
							mNrWinsA++;
						} else if (score_awayteam == score_hometeam) {
							mNrDraw++;
						} else
							mNrWinsH++;
						// Compound += narrows each double sum back to int, so fractional scores
						// are truncated in the totals.
						mTotalH += score_hometeam;
						mTotalA += score_awayteam;
					
					}
					c1.moveToNext();
			    }
			    c1.close();
			    
				// Each database is closed after its pass, so the next run obtains it again from
				// mTsd.mCompData.
				if (mDb != null)
					mDb.close();
				
			    
			}
		}
		
		// counter rises exactly when one of the three outcome counters does, so mNrMatches equals
		// their sum and keeps the divisors in updateResultsInUi non-zero. If calcScores throws
		// before this line, mNrMatches stays 0.
		mNrMatches = counter;
	}

	/*-------------------------------------------------------
	 * start Long Calc Scores
	 *------------------------------------------------------*/
	protected void startLongCalcScores() {
		// A new ProgressBar is added for each run and removed by updateResultsInUi, so the
		// progress area holds one bar at a time.
		ProgressBar p = new ProgressBar(this);
		mProgressLinLeayout.addView(p);
		Button Swap = (Button) this.findViewById(R.id.Swap);
		// Swap stays hidden until the results are shown, so a second calculation cannot start and
		// add onto the same counters.
		Swap.setVisibility(View.INVISIBLE);
		Thread t = new Thread() {
			public void run() {
				try {
					calcScores();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The post follows even after an exception, so the progress bar is removed and
				// Swap comes back; with mNrMatches still 0 the no-data dialog is shown.
				mHandler.post(mUpdateResults);
			}
		};
		t.start();

	}
	/*-------------------------------------------------------
	 * update UI with results
	 *------------------------------------------------------*/
	private void updateResultsInUi() {
		mProgressLinLeayout.removeAllViews();
		Button Swap = (Button) this.findViewById(R.id.Swap);
		Swap.setVisibility(View.VISIBLE);
		if (mNrMatches == 0) {
			// The dialog is skipped when the activity is already finishing, e.g. after Back was
			// pressed during the calculation.
			if (!isFinishing())
				showDialog(1);
		} else {
			// Integer division truncates, so the three values can add up to 98 or 99 instead of
			// 100.
			int winsh_p = 100 * mNrWinsH / (mNrWinsH + mNrWinsA + mNrDraw);
			int draw_p = 100 * mNrDraw / (mNrWinsH + mNrWinsA + mNrDraw);
			int winsa_p = 100 * mNrWinsA / (mNrWinsH + mNrWinsA + mNrDraw);
			// rounding lost 1%: add it to the single largest, or to the
			// smallest when two share the largest value

			if (winsh_p + draw_p + winsa_p == 99) {
				int count = 0;
				int t = Math.max(winsh_p, Math.max(draw_p, winsa_p));

				if (t == winsh_p)
					count++;
				if (t == draw_p)
					count++;
				if (t == winsa_p)
					count++;
				if (count == 2)
					t = Math.min(winsh_p, Math.min(draw_p, winsa_p));

				if (count == 1 || count == 2) {
					if (t == winsh_p)
						winsh_p++;
					else if (t == draw_p)
						draw_p++;
					else
						winsa_p++;

				}
			}

			// rounding lost 2%: add +1 to every value that is not the smallest
			if (winsh_p + draw_p + winsa_p == 98) {
				// Example: 3 home wins, 3 draws and 1 away win give 42,42,14; both 42s become 43,
				// which makes 100.
				int t = Math.min(winsh_p, Math.min(draw_p, winsa_p));
				if (t != winsh_p)
					winsh_p++;
				if (t != draw_p)
					draw_p++;
				if (t != winsa_p)
					winsa_p++;
			}
			String s="";
			// A non-pro check appends the free-version note to the match-count line.
			if (!mTsd.mCompData.checkPro())
				s = " (free version)";

			TextView nr_matches_found = (TextView) this.findViewById(R.id.nr_matches_found);
			nr_matches_found.setText(String.valueOf(mNrMatches) + " matches found:"+s); 
			TextView nr_wins_h = (TextView) this.findViewById(R.id.nr_wins_h);
			nr_wins_h.setText(String.valueOf(mNrWinsH));
			TextView nr_wins_h_p = (TextView) this.findViewById(R.id.nr_wins_h_p);
			nr_wins_h_p.setText(String.valueOf(winsh_p) + "%");
			TextView nr_draw = (TextView) this.findViewById(R.id.nr_draw);
			nr_draw.setText(String.valueOf(mNrDraw));
			TextView nr_draw_p = (TextView) this.findViewById(R.id.nr_draw_p);
			nr_draw_p.setText(String.valueOf(draw_p) + "%");
			TextView nr_wins_a = (TextView) this.findViewById(R.id.nr_wins_a);
			nr_wins_a.setText(String.valueOf(mNrWinsA));
			TextView nr_wins_a_p = (TextView) this.findViewById(R.id.nr_wins_a_p);
			nr_wins_a_p.setText(String.valueOf(winsa_p) + "%");
			TextView total_h = (TextView) this.findViewById(R.id.total_h);
			total_h.setText(String.valueOf(mTotalH));
			TextView total_a = (TextView) this.findViewById(R.id.total_a);
			total_a.setText(String.valueOf(mTotalA));

		}
	}
	/*-------------------------------------------------------
	 * on create dialog
	 *------------------------------------------------------*/
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		switch (id) {
		case 1:
			// setCancelable(false) stops the Back key from closing the dialog, so the only way out
			// is Ok, which also finishes the activity.
			builder
					.setMessage(getResources().getString(R.string.no_data))
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									Stats.this.finish();
								}
							});
			break;

		}
		AlertDialog alert = builder.create();
		return alert;
	}

}
