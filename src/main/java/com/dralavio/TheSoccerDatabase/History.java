/*
 * Lists past results between the current home and away clubs in the current competition, grouped
 * by season. onCreate sets the club names and icons, then starts a worker thread that runs
 * calcScores over the delta database and then the main one. calcScores fills mList with season
 * headers and match lines and sets mNrMatches. mUpdateResults is then posted to the main thread,
 * where the rows are drawn or a no-data dialog is shown. Swap exchanges home and away in the
 * shared instance and reruns the same sequence. The shared ad view is attached in onResume and
 * detached in onPause.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class History extends Activity {
	
	LinearLayout h_results;
	LinearLayout mAdviewLinLeayout = null;
	LinearLayout mProgressLinLeayout = null;
	
    int mNrMatches;
	/**
	 * Its current home, away and wheel indices choose the clubs and competition shown, and Swap
	 * writes back into it.
	 */
	TheSoccerDatabase mTsd = CompData.getInstance();	
	
	final Handler mHandler = new Handler();

	/**
	 * One output row: bHeader true marks a season header, false a match line.
	 */
	class HistoryData
	{
		String s = null;
		boolean bHeader = false;
		
		public HistoryData( String s1, boolean h)
		{
			s = s1;
			bHeader = h;
		}
	}
	/**
	 * Filled on the worker thread and read on the main thread only once mUpdateResults is
	 * delivered, which is after calcScores has returned.
	 */
	ArrayList<HistoryData> mList = new ArrayList<HistoryData>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    setContentView(R.layout.history);
	    
	    h_results = (LinearLayout) findViewById(R.id.LinearLayout_history_results);

        Button backbutton = (Button) findViewById(R.id.back);
		backbutton.setOnClickListener(mBackListener);

        Button swapbutton = (Button) findViewById(R.id.Swap);
		swapbutton.setOnClickListener(mSwapListener);
		
		mAdviewLinLeayout = (LinearLayout) findViewById(R.id.ads_linear); 
		mAdviewLinLeayout.setPadding(0, 6, 0, 6);		
		mProgressLinLeayout = (LinearLayout) findViewById(R.id.LinearLayoutProgress); 
		
		fillInfo();	    
		startLongCalcScores();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// addView throws for a view that already has a parent, so the shared ad view is detached
		// here and again just before it is re-added in onResume.
		mAdviewLinLeayout.removeAllViews();
	}	

	@Override
	protected void onResume() {
		super.onResume();
		CompData.getInstance().mSynchrAd.remove();
		mAdviewLinLeayout.removeAllViews();
		mAdviewLinLeayout.addView(CompData.getInstance().mAdView);
	}
	

	View.OnClickListener mBackListener = new View.OnClickListener() {
	 	public void onClick(View v) {	    		
	   		finish();
	 	}
	};
   
	
	View.OnClickListener mSwapListener = new View.OnClickListener() {
	 	public void onClick(View v) {	    		
			// Exchanges home and away in the shared instance, then redraws the header and queries
			// the reversed fixture.
			int t = mTsd.mCurrentAwayIndex;
			mTsd.mCurrentAwayIndex = mTsd.mCurrentHomeIndex;
			mTsd.mCurrentHomeIndex = t;
			fillInfo();
	   		
			startLongCalcScores();
	 	}
	};
	
	
	public void fillInfo() {

		Button home = (Button)findViewById(R.id.home_txt_button);
		home.setText(mTsd.mWc.club_names[mTsd.mCurrentHomeIndex]);
		
		
		Button away = (Button)findViewById(R.id.away_txt_button);
		away.setText(mTsd.mWc.club_names[mTsd.mCurrentAwayIndex]);

		Image im = mTsd.mIm;

		ImageView home_img = (ImageView) findViewById(R.id.home_icon);
		home_img.setImageBitmap(im.GetImage(home_img, false, mTsd.mCurrentHomeIndex));

		ImageView away_img = (ImageView) findViewById(R.id.away_icon);
		away_img.setImageBitmap(im.GetImage(away_img, false, mTsd.mCurrentAwayIndex));
	}

	
	/**
	 * Only rows where the current home club played at home against the current away club are read,
	 * newest first within each database.
	 */
	public void calcScores()
	{
		int previous_season = -1;
		
		mList.clear();
		mNrMatches = 0;
		double old_home_score = -1;
		double old_away_score = -1;
		String old_date = "";
		String s1 = "";
		int counter = 0;

		String sql = "SELECT m.date,m.score_hometeam, m.score_awayteam, s.name, s.id FROM matches m INNER JOIN seasons s ON m.season=s.id WHERE m.hometeam=? AND m.awayteam=? AND m.competition=? ORDER BY m.date DESC";
		
		// The old_* values and previous_season are not reset between the two passes. A main row
		// with the same date and score as the last delta row is therefore skipped too.
		for (int d = 0; d < 2; d++) {

			SQLiteDatabase mDb = null;
			if (d == 0) {
				mDb = mTsd.mCompData.mDbDelta.getDbDelta();
			} else {
				mDb = mTsd.mCompData.getDb();
			}

			if (mDb != null) {

				String[] params = new String[3];
				params[0] = String.valueOf(mTsd.mWc.id[mTsd.mCurrentHomeIndex]);
				params[1] = String.valueOf(mTsd.mWc.id[mTsd.mCurrentAwayIndex]);
				// The competition id is looked up from mWheelIndex, so only matches of that
				// competition are listed.
				params[2] = String.valueOf(CompData.id[mTsd.mWheelIndex]);
				Cursor c = mDb.rawQuery(sql, params);

				c.moveToFirst();

				for (int i = 0; i < c.getCount(); i++) {
					String date = c.getString(0);
					String season_name = c.getString(3);
					
					String dateString = date;
					if(date.compareTo("")==0)
						dateString = "????-??-??";
					
					String seasonString = season_name;
					if(season_name.compareTo("")==0)
						seasonString = "Unknown season";
					
					int score_hometeam = c.getInt(1);
					int score_awayteam = c.getInt(2);

					// Skip a result identical to the previous one (same date and score)
					if( !(score_hometeam == old_home_score && score_awayteam == old_away_score && old_date.compareTo(dateString) == 0))
					{
						// Only adjacent rows are compared, so equal results with another row
						// between them are both kept. The first row always passes, since
						// dateString is never empty while old_date starts empty.
						counter++;
						old_home_score = score_hometeam;
						old_away_score = score_awayteam;
						old_date = dateString;
					
						// A header is added whenever the season id differs from the last kept
						// row's. A season met again later, or again in the second database,
						// therefore gets a second header.
						int season = c.getInt(4);  
						if( season!=previous_season)
						{
							previous_season = season;			
							HistoryData h = new HistoryData(seasonString, true);
							mList.add(h);
						}
					
						// For example, a date followed by nine spaces and "2 - 1".
						s1 = dateString + "         " + String.valueOf(score_hometeam) + " - "+ String.valueOf(score_awayteam);
						HistoryData h = new HistoryData(s1, false);
						mList.add(h);
					}

					c.moveToNext();
				}

				c.close();

				if (mDb != null)
					mDb.close();
			}
		}
		
		// Counts kept match rows only, not season headers.
		mNrMatches = counter;
	}

	
	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			updateResultsInUi();
		}
	};

	
	protected void startLongCalcScores() {

		// The progress bar and the hidden Swap button stay until updateResultsInUi runs. Hiding
		// Swap keeps a second worker from refilling mList while this one runs, and background
		// colour 0 is transparent.
		ProgressBar p = new ProgressBar(this);
		mProgressLinLeayout.addView(p);		
		
		Button swapbutton = (Button) findViewById(R.id.Swap);
		swapbutton.setVisibility(View.INVISIBLE);
		
		h_results.removeAllViews();
		h_results.setBackgroundColor(0);
		
		
		// calcScores runs off the main thread. mHandler was created with the activity on the main
		// thread, so post delivers mUpdateResults there.
		Thread t = new Thread() {

			public void run() {
				calcScores();
				mHandler.post(mUpdateResults);
			}
		};
		t.start();
	}

	
	private void updateResultsInUi() {

		mProgressLinLeayout.removeAllViews();
		h_results.setBackgroundDrawable(getResources().getDrawable(R.drawable.transp_bg));
		Button swapbutton = (Button) findViewById(R.id.Swap);
		swapbutton.setVisibility(View.VISIBLE);
		
		// Zero matches opens the no-data dialog, whose OK button closes this screen; a screen
		// already closed by Back gets none.
		if( mNrMatches != 0)
		{
			// The summary reads, for example, "1 match found: (free version)" when checkPro is
			// false, or "12 matches found:" when it is true.
			String sFree = " (free version)";
			if( mTsd.mCompData.checkPro() )
				sFree = "";

			String matchString = " matches";
			if( mNrMatches == 1 )
				matchString = " match";
			
			addYear(String.valueOf(mNrMatches) + matchString + " found:" + sFree); 
   			
			for (int i = 0; i < mList.size(); i++) {
				HistoryData h = mList.get(i);
				if( h.bHeader )
					addYear(h.s);
				else
					addMatch(h.s);
			}			
			// Cleared once drawn; calcScores clears it again before each run anyway.
			mList.clear();
		}
		else if (!isFinishing()) {
			// Show no data found in local database
			showDialog(1); 
		}
	}
	
	
	protected void addYear(String s) {
		// An empty layout with 8 pixels of top padding spaces each header from the rows above it.
		LinearLayout l = new LinearLayout(this);
		l.setPadding(0, 8, 0, 0);
		h_results.addView(l);
		
		TextView text = new TextView(this);
		text.setText(s);
		text.setTypeface(null, Typeface.BOLD);
		text.setBackgroundDrawable( getResources().getDrawable(R.drawable.transp_bg));

		text.setTextColor(Color.BLACK);
		text.setPadding(6, 0, 6, 0);
		text.setTextSize(16);
		h_results.addView(text);
	}

	
	protected void addMatch(String s) {
		TextView text2 = new TextView(this);
		text2.setText(s);
		text2.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text2.setTextColor(Color.BLACK);
		text2.setTextSize(16);
		text2.setTypeface(null, Typeface.BOLD);
		h_results.addView(text2);
	}


	@Override  
	protected Dialog onCreateDialog(int id) {  
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		switch(id) {					               
				 // Not cancelable, so Ok is the only way out, and it closes the activity as well.
				 case 1:  
			        builder.setMessage(getResources().getString(R.string.no_data))  
			               .setCancelable(false)  
			               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
			                   public void onClick(DialogInterface dialog, int id) {  
			                        dialog.cancel(); 
			                        finish();
			                   }  
			               });
			 break;  
		}  
		AlertDialog alert = builder.create();  
		return alert;  
	}
}
