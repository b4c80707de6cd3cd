/*
 * Predicts a result between the selected home and away clubs by averaging earlier results of that
 * pairing in the current competition, weighting each by its age. onCreate and the swap button fill
 * in names and logos, then startLongCalcScores runs calcScores on a background thread. calcScores
 * reads up to 15 matches from each of two databases and stores rounded scores and a match count in
 * fields. mUpdateResults brings control back to the UI thread, where updateResultsInUi shows the
 * scores and an explanation, or a no-data dialog. The selected clubs and competition live on the
 * shared instance from CompData.getInstance(), which the swap button modifies.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Prediction extends Activity {
    LinearLayout		mAdviewLinLeayout    	= null;
	LinearLayout		mProgressLinLeayout    	= null;
    
	TheSoccerDatabase 	mTsd 					= CompData.getInstance();
	
	/**
	 * -1 means no score was computed, and updateResultsInUi then leaves the "..." placeholder.
	 */
	double 				mScoreHome 				= -1;
	double 				mScoreAway				= -1;
	/**
	 * Written by the background thread and read on the UI thread after mUpdateResults is posted.
	 */
	int					mNrMatches				= 0;	
    
	/**
	 * Created on the UI thread during construction, so runnables posted to it run there.
	 */
	final Handler 		mHandler 				= new Handler();
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.prediction);
        ((Button)findViewById(R.id.back)).setOnClickListener(mBackListener);
        ((Button)findViewById(R.id.Swap)).setOnClickListener(mSwapListener);

        // Get ad view
    	mAdviewLinLeayout	= (LinearLayout)findViewById(R.id.ads_linear);
    	mAdviewLinLeayout.setPadding(0, 6, 0, 6);
    	mProgressLinLeayout	=	(LinearLayout)findViewById(R.id.LinearLayoutProgress);
        fillInfo();
        startLongCalcScores();
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		// The shared ad view is detached on pause and attached again in onResume, because a view
		// can have only one parent.
		mAdviewLinLeayout.removeAllViews();
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    CompData.getInstance().mSynchrAd.remove();
	    mAdviewLinLeayout.removeAllViews();
	    mAdviewLinLeayout.addView(CompData.getInstance().mAdView);
	}


    // Swap home and away
    OnClickListener mSwapListener = new OnClickListener() {
        public void onClick(View v) {
        	// Swaps the shared home and away indices, then redraws and recalculates for the new
        	// order.
        	int t = mTsd.mCurrentAwayIndex;
        	mTsd.mCurrentAwayIndex = mTsd.mCurrentHomeIndex;
        	mTsd.mCurrentHomeIndex = t;
        	fillInfo();
        	startLongCalcScores();
        }
    };

    // Finish activity when pressed
    OnClickListener mBackListener = new OnClickListener() {
        public void onClick(View v) {
        	finish();	
        }
    };
    
	public void fillInfo() { 
    	Button b = (Button)findViewById(R.id.home_txt_button);
    	b.setText(mTsd.mWc.club_names[mTsd.mCurrentHomeIndex]);
    	b = (Button)findViewById(R.id.away_txt_button);
    	b.setText(mTsd.mWc.club_names[mTsd.mCurrentAwayIndex]);
    	Image im			= mTsd.mIm;
       	ImageView home_img	= (ImageView)findViewById(R.id.home_icon);
       	// GetImage may return the default bitmap and set the real logo on this view later, when
       	// its download finishes.
       	home_img.setImageBitmap(im.GetImage(home_img, false, mTsd.mCurrentHomeIndex));
       	ImageView away_img	= (ImageView)findViewById(R.id.away_icon);
       	away_img.setImageBitmap(im.GetImage(away_img, false, mTsd.mCurrentAwayIndex));
       	TextView sc = (TextView)findViewById(R.id.home_score);
       	// Placeholders until updateResultsInUi writes the computed scores.
       	sc.setText("...");
       	sc = (TextView)findViewById(R.id.away_score);
       	sc.setText("...");
    }

	
    /**
     * Weights are cumulative: each row multiplies factor_* further, so a row counts with the
     * product of all factors so far. Example: 2-1 played 0 years ago gets 1.2; a 0-0 two years old
     * then gets 1.2*0.8=0.96. Home is (2*1.2)/(2.16)=1.11, rounded to 1; away is
     * (1*1.2)/2.16=0.56, rounded to 1.
     */
    public void calcScores() throws Exception {
    	double hometeam_total       = 0;
    	double awayteam_total       = 0;
    	
    	double hometeam_counter     = 0;
    	double awayteam_counter     = 0;

    	double factor_hometeam      = 1;
    	double factor_awayteam      = 1;
    	
    	double old_home_score		= -1;
    	double old_away_score		= -1;
    	String old_date				= "";
    	
    	// Counts rows actually used, not the rows skipped as duplicates.
    	int counter                 = 0; // counting matches
    	
    	String sql	= "SELECT date,score_hometeam, score_awayteam FROM matches WHERE hometeam=? AND awayteam=? AND competition=? ORDER BY date DESC";
    	
    	// Pass 0 reads the delta database and pass 1 the main one; the weights and the duplicate
    	// check carry over between the passes.
    	for (int d = 0; d < 2; d++) 
    	{
        	SQLiteDatabase mDb = null;
        	if (d == 0) {
        		mDb = mTsd.mCompData.mDbDelta.getDbDelta();
        	} 
        	else {
        		mDb = mTsd.mCompData.getDb();
        	}
        	
        	if (mDb != null) {
            	String[] params = {String.valueOf(mTsd.mWc.id[mTsd.mCurrentHomeIndex]), 
            	 					String.valueOf(mTsd.mWc.id[mTsd.mCurrentAwayIndex]),
            	 					String.valueOf(CompData.id[mTsd.mWheelIndex])};
            	Cursor c = mDb.rawQuery(sql, params);
            	
            	c.moveToFirst();
            	// At most 15 rows per database, and a skipped duplicate row still uses up one of
            	// the 15.
            	for (int i = 0; i < c.getCount() && i < 15; i++) {
            		double score_hometeam = c.getFloat(1);
            		double score_awayteam = c.getFloat(2);
            		String date = c.getString(0);
            		// Only a row equal to the one just before it (same date and both scores) is
            		// treated as a duplicate.
            		if (score_hometeam == old_home_score && score_awayteam == old_away_score && old_date.compareTo(date) == 0) {
            			// same. skip.
            			c.moveToNext();
            			continue;
            		}
            		else {
            			old_home_score = score_hometeam;
            			old_away_score = score_awayteam;
            			old_date = date;
            			counter++;
            		}
            		if (date.compareTo("") == 0) {
            			// no date: lower influence
            			factor_hometeam *= 0.2;
            			factor_awayteam *= 0.2;
            		}
            		else {
            			String myFormatString = "yyyy-MM-dd"; // for example, "MM/dd/yyyy" 
            			// A date in any other format throws ParseException out of calcScores; the
            			// thread catches it and still posts the UI update.
            			Date date1 = new SimpleDateFormat(myFormatString).parse(date);
            			
            			// Long integer division leaves whole years, so a match 11 months old gives
            			// 0.
            			double years_since = ((new Date().getTime() - date1.getTime())/1000)/(60*60*24*365);
            			
            			// Under one year the factor gains 1.2 here, and the else branch below then
            			// multiplies by 1 - 0 = 1.
            			if (years_since < 1) {
            				factor_hometeam *= 1.2;
            				factor_awayteam *= 1.2;
            			}
            			if (years_since > 5) {
            				factor_hometeam *= 0.1;
                			factor_awayteam *= 0.1;
            			}
            			else {
            				// Between 1 and 5 years this takes 10% per year, e.g. 3 years gives
            				// 0.7 and 5 years gives 0.5.
            				factor_hometeam *= 1 - (years_since * 0.1); 
                			factor_awayteam *= 1 - (years_since * 0.1);    
            			}
            		}
            		
            		hometeam_counter += factor_hometeam;	
            		awayteam_counter += factor_awayteam;
            		
            		hometeam_total += factor_hometeam * score_hometeam;	
            		awayteam_total += factor_awayteam * score_awayteam;
            		c.moveToNext();
            	}
                
            	c.close();
            	if (mDb != null) { mDb.close();}
        	}
    	}
    	
    	// round to single number
    	DecimalFormat DForm	= new DecimalFormat("0");
         	
    	// With no rows used the counters stay 0, so the score fields keep their previous values.
    	if (hometeam_counter > 0)  {
    		mScoreHome = Double.valueOf(DForm.format(hometeam_total / hometeam_counter));
    	}
    	if (awayteam_counter > 0) {
    		mScoreAway = Double.valueOf(DForm.format(awayteam_total / awayteam_counter));
    	}
    	mNrMatches = counter;
    }

    
    
    /* UI call back, long calculation */
    protected void startLongCalcScores() {
    	//
    	// By starting a new Thread, long calc task runs in background. 
    	// This makes that UI is not blocked.
    	//
    	ProgressBar p = new ProgressBar(this);
        // Removed again in updateResultsInUi once the result arrives.
        mProgressLinLeayout.addView(p);
        ((Button)findViewById(R.id.Swap)).setVisibility(View.INVISIBLE);
        ((TextView)findViewById(R.id.Explenation)).setText("");
        LinearLayout expl = (LinearLayout)findViewById(R.id.expl);
        expl.setBackgroundColor(0);
        Thread t = new Thread() {
    		public void run() {
    			try {
    				calcScores();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
                //Send result to UI thread
                mHandler.post(mUpdateResults);
    		}
    	};
    	t.start();
    }
    
    /* invoked from main UI thread to get score from new Thread */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };
 	
    /* invoked from main UI thread to get score from new Thread */
    private void updateResultsInUi() {
		LinearLayout expl = (LinearLayout)findViewById(R.id.expl);
        expl.setBackgroundDrawable(getResources().getDrawable(R.drawable.transp_bg));
		if (mScoreHome != -1) {
			TextView home_score = (TextView)findViewById(R.id.home_score);
			String s		= String.valueOf(mScoreHome);
			// String.valueOf gives a form like "2.0", and only its first character is shown.
			home_score.setText(s.substring(0, 1));	
		}
		if (mScoreAway != -1) {	
			TextView away_score = (TextView)findViewById(R.id.away_score);
			String s		= String.valueOf(mScoreAway);
			away_score.setText(s.substring(0, 1));	
		}
		mProgressLinLeayout.removeAllViews();
		
		Button swap = (Button)findViewById(R.id.Swap);
	    swap.setVisibility(View.VISIBLE);

		
		if (mNrMatches == 0) {
			// Skipped when the activity is finishing, so no dialog is shown for an activity that
			// is closing.
			if (!isFinishing())
				showDialog(NO_DATA);
		}
		else {
			// set explanation
			String matchString;
			if (mNrMatches == 1) {
				matchString	=  "match.\n";
			}
			else {
				matchString = "matches.\n";
			}
			String proStr	= "";
			// Only when checkPro returns false is the note about the free version added.
			if (!mTsd.mCompData.checkPro()) {
				// free version only
				proStr		= "\nNote that you have the free version which might have an incomplete prediction.";
			}
			String ExplText =  "The predicted match result is based on " + String.valueOf(mNrMatches) + " " + matchString +
			"The formula to calculate the prediction takes previous results into account with a lower influence for older results."
			+ proStr;
			TextView Expl = (TextView)findViewById(R.id.Explenation);
			Expl.setText(ExplText);
		}
    }

	/**
	 * Dialog id for showDialog; its OK button closes both the dialog and the activity.
	 */
	private static final int NO_DATA = 1;
	
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) 
        {
        	case NO_DATA:
        		builder.setMessage(getResources().getString(R.string.no_data))
        			.setCancelable(false)
        			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					dialog.cancel();
        					// Finishing returns the user to the previous screen, since there is no
        					// prediction to show.
        					finish();	
        				}
        		});
         	break; 
         default:
        	break;
         }
         dialog = builder.create();
         return dialog;
    }

}
