/*
 * Lists the pictures whose captions mention both the selected home club and the selected away
 * club. A worker thread scans every record from AnefoCompData, fills the shared static mAnefoList
 * with date headers and picture entries and counts the pictures in mNrMatches. A runnable posted
 * to the UI thread then draws a count line, the headers and one clickable entry per picture, or
 * shows a dialog when nothing matched. Tapping an entry sets AnefoCompData.Index and opens
 * AnefoFoto, which walks the same list; Swap exchanges the two club indices and runs the search
 * again.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AnefoPictures extends Activity {
	
	LinearLayout h_results;
	int mNrMatches;
	LinearLayout mAdviewLinLeayout = null;
	LinearLayout mProgressLinLeayout = null;
	TheSoccerDatabase mTsd = CompData.getInstance();
	final Handler mHandler = new Handler();
	/**
	 * Lowercase names searched for in lowercased captions; each is picked with the same index that
	 * selects the club's entry in club_names.
	 */
	static String[] clubs = {"ado", "az", "ajax", "cambuur", "graafschap", "bosch", "dordrecht", "excelsior", "feyenoord", "fortuna",
							"ahead", "groningen", "heerenveen", "heracles", "mvv", "nac", "nec", "zwolle", "psv", "rbc",
							"rkc", "roda", "sparta", "twente", "utrecht", "vvv", "vitesse", "volendam", "willem"};
		
	View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
	         finish();
		}
	};	

	View.OnClickListener mSwapListener = new View.OnClickListener() {
		public void onClick(View v) {
			int t = mTsd.mCurrentAwayIndex;
			mTsd.mCurrentAwayIndex = mTsd.mCurrentHomeIndex;
			mTsd.mCurrentHomeIndex = t;
			// Both names must appear for a match, so after the swap the same records are found;
			// only the two club buttons trade places.
			fillInfo();
			startLongCalcScores();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.history);
	    
	    h_results = (LinearLayout)findViewById(R.id.LinearLayout_history_results);

	    Button back = (Button)findViewById(R.id.back);
	    back.setOnClickListener(mBackListener);

	    Button swap = (Button)findViewById(R.id.Swap);
	    swap.setOnClickListener(mSwapListener);
	    
	    TextView text = (TextView)findViewById(R.id.TitleText);
	    text.setText("Anefo Pictures");	   

		mAdviewLinLeayout = (LinearLayout) findViewById(R.id.ads_linear);
		mAdviewLinLeayout.setPadding(0, 6, 0, 6);
		
		mProgressLinLeayout = (LinearLayout) findViewById(R.id.LinearLayoutProgress);
		
		fillInfo();
		startLongCalcScores();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		mAdviewLinLeayout.removeAllViews();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		CompData.getInstance().mSynchrAd.remove();
		mAdviewLinLeayout.removeAllViews();
		mAdviewLinLeayout.addView(CompData.getInstance().mAdView);
	}	

	public void fillInfo() {
		Button home = (Button)findViewById(R.id.home_txt_button);
		home.setText(mTsd.mWc.club_names[mTsd.mCurrentHomeIndex]);
		Button away = (Button)findViewById(R.id.away_txt_button);
		away.setText(mTsd.mWc.club_names[mTsd.mCurrentAwayIndex]);
		Image im = mTsd.mIm;
		ImageView home_img = (ImageView)findViewById(R.id.home_icon);
		home_img.setImageBitmap(im.GetImage(home_img, false, mTsd.mCurrentHomeIndex));
		ImageView away_img = (ImageView)findViewById(R.id.away_icon);
		away_img.setImageBitmap(im.GetImage(away_img, false, mTsd.mCurrentAwayIndex));
	}
	
	public void calcScores() {
		String previous_season = "";
		// Cleared on every run, including one started by Swap, so AnefoFoto only sees the latest
		// search.
		AnefoCompData.mAnefoList.clear();
		mNrMatches = 0;
		if (AnefoCompData.mListAll.isEmpty())//static list so this only has to be done the first time
			AnefoCompData.getData(1, 0);
		for (int i = 0; i < AnefoCompData.mListAll.size(); i++) {
			String date = AnefoCompData.getData(i, 0);
			String txt = AnefoCompData.getData(i, 3);
			// s2 is only looked up when the home club is found; either name may open the caption.
			int s = txt.toLowerCase().indexOf(clubs[mTsd.mCurrentHomeIndex]), s2=0;
			if (s>=0) s2 = txt.toLowerCase().indexOf(clubs[mTsd.mCurrentAwayIndex]);
			if (s>=0 && s2>=0) {
				// A header is added whenever a match's date differs from the previous match's, so
				// only consecutive matches with equal dates share one; dates A, A, B give header
				// A, pic, pic, header B, pic.
				if (date.compareTo(previous_season) != 0) {
					previous_season = date;
					// Headers carry index 0, which AnefoFoto's prev and next treat as the mark of
					// a header row.
					HistoryData h = new HistoryData(date, 0, true); 
					AnefoCompData.mAnefoList.add(h);
				}
				HistoryData h = new HistoryData(txt, i, false); 
				AnefoCompData.mAnefoList.add(h);
				mNrMatches++;
			}
		}
	}
	
	protected void startLongCalcScores()
	{
		ProgressBar p = new ProgressBar(this);
		mProgressLinLeayout.addView(p);
		
		Button swap = (Button)findViewById(R.id.Swap);
	    // Hidden while the worker runs so Swap cannot start a second search that clears mAnefoList
	    // during the first.
	    swap.setVisibility(View.INVISIBLE);
	    
		h_results.removeAllViews();
        h_results.setBackgroundColor(0);
	    
	    Thread t = new Thread() {
	        public void run() {
				calcScores();
	            mHandler.post(mUpdateResults);
	        }
	    };
	    t.start();   
	}

    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };

	private void updateResultsInUi()
	{
		mProgressLinLeayout.removeAllViews();
		h_results.setBackgroundDrawable(getResources().getDrawable(R.drawable.transp_bg));

	    Button swap = (Button)findViewById(R.id.Swap);
	    swap.setVisibility(View.VISIBLE);
		
		if (mNrMatches == 0) {
			// Skipped when the activity is already closing, such as after Back during the search.
			if (!isFinishing())
				showDialog(1);
			
		} else {
			String plural = " picture";
			if (mNrMatches!=1) plural += "s";
			// Count heading: 1 gives "1 picture found:", 3 gives "3 pictures found:".
			new AddYear(String.valueOf(mNrMatches) + plural + " found:", 0, this);
			for (int i = 0; i < AnefoCompData.mAnefoList.size(); i++) {
				HistoryData h = AnefoCompData.mAnefoList.get(i);
				if (h.bHeader) {
					new AddYear(h.s, 0, this);
				} else {
					new AddMatch(h.s, h.i, this);
				}
			}
		}
	}	
	
    /**
     * Only id 1 gets a message; it cannot be dismissed with Back, and its OK button closes the
     * dialog and finishes the activity.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) {
        case 1:
            builder.setMessage("No pictures available, please make a different selection!")
                   .setCancelable(false)
                   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                       }
                   });
            break;
        default:
            break;
        }
        AlertDialog alert = builder.create();
        return alert;
    }    	
	
	/**
	 * Each entry keeps its own record index, so its listener opens AnefoFoto on that record.
	 */
	private class AddMatch
	{
		int m_index = 0;
		AnefoPictures m_pictures = null;
		TextView text2 = null;
		
		public AddMatch(String s, int index, AnefoPictures pictures)
		{
			m_index = index;
			m_pictures = pictures;
			addMatch(s);
		}
		
		View.OnClickListener mListener = new View.OnClickListener() {
			public void onClick(View v) {
				// The colour change marks the entry as visited.
				text2.setTextColor(0xFF660066);
				AnefoCompData.Index = m_index;
			    Intent h = new Intent(AnefoPictures.this, AnefoFoto.class);
			    startActivity(h);
			}
		};

		protected void addMatch(String s)
		{
			text2 = new TextView(m_pictures);
			text2.setGravity(Gravity.CENTER);
			text2.setTextSize(12);
			text2.setTypeface(null, Typeface.BOLD);
			SpannableString content = new SpannableString(s);
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			text2.setText(content);
			text2.setTextColor(Color.BLUE);	
			text2.setClickable(true);
			text2.setOnClickListener(mListener);
			h_results.addView(text2);
		}			
	}
	/**
	 * Adds a padded spacer and then bold black header text to h_results.
	 */
	private class AddYear
	{
		int m_index = 0;
		AnefoPictures m_pictures = null;
		TextView text = null;
	
		public AddYear(String s, int index, AnefoPictures pictures)
		{
			m_index = index;
			m_pictures = pictures;
			addYear(s);
		}
		
		protected void addYear(String s)
		{
			LinearLayout l = new LinearLayout(m_pictures);
			l.setPadding(0, 8, 0, 0);
			h_results.addView(l);
			text = new TextView(m_pictures);
			text.setText(s);
			text.setTypeface(null, Typeface.BOLD);	    
		    text.setBackgroundDrawable(m_pictures.getResources().getDrawable(R.drawable.transp_bg));
		    text.setTextColor(Color.BLACK);
		    text.setPadding(6, 0, 6, 0);
		    text.setTextSize(16);
		    h_results.addView(text);
		}			
	}	
	
	/**
	 * One row of mAnefoList: for a header, s is the date and i is 0; for a picture, s is the
	 * caption and i its record number in mListAll.
	 */
	class HistoryData {
			String s = null;
			boolean bHeader = false;
			int i = 0;
			public HistoryData(String text, int index, boolean header) {
				s = text;
				i = index;
				bHeader = header;
			}
		}	
}
