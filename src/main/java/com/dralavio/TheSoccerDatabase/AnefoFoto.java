/*
 * Shows one picture record: a worker thread downloads the image named by field 2 of record
 * AnefoCompData.Index, then a runnable posted to the UI thread shows it with a date-and-caption
 * heading and a credit line. Prev and next step through AnefoCompData.mAnefoList, the list built
 * by the picture list screen, to a neighbouring picture entry, set Index and start a new download.
 * The worker and UI code share mBm; each run goes startLongCalcScores, then calcScores on the
 * worker, then updateResultsInUi through mHandler.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class AnefoFoto extends Activity {
	LinearLayout h_results;
	LinearLayout mAdviewLinLeayout = null;
	LinearLayout mProgressLinLeayout = null;
	TheSoccerDatabase mTsd = CompData.getInstance();
	/**
	 * Created on the UI thread with the activity, so runnables the worker posts to it run on that
	 * thread, where views may be changed.
	 */
	final Handler mHandler = new Handler();
	AnefoFoto mThis = null;
	/**
	 * Set by the worker in calcScores and read by updateResultsInUi; an IOException before
	 * decoding leaves the previous bitmap in place.
	 */
	Bitmap mBm = null;
		
	View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
	         finish();
		}
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    setContentView(R.layout.anefo_foto);
	    
	    h_results = (LinearLayout)findViewById(R.id.LinearLayout_history_results);
	    
	    mThis = this;

	    Button back = (Button)findViewById(R.id.back);
	    back.setOnClickListener(mBackListener);

		mAdviewLinLeayout = (LinearLayout) findViewById(R.id.ads_linear);
		mAdviewLinLeayout.setPadding(0, 6, 0, 6);
		
		mProgressLinLeayout = (LinearLayout) findViewById(R.id.LinearLayoutProgress);

		Button prev = (Button)findViewById(R.id.prev);
		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < AnefoCompData.mAnefoList.size(); i++) {
					AnefoPictures.HistoryData h = AnefoCompData.mAnefoList.get(i);
					// Header rows are left out of the search because they carry i 0, which would
					// otherwise match when Index is 0.
					if (!h.bHeader) {
						if (AnefoCompData.Index == h.i) {
							// Position 0 always holds a date header, so position 1 is the first
							// picture; in [header, pic 5, pic 9], from pic 9 at position 2 the
							// step lands on pic 5.
							if (i > 1) {
								AnefoPictures.HistoryData h2 = AnefoCompData.mAnefoList.get(i - 1);
								// An i of 0 marks a date header, so the step goes one further: in
								// [header, pic 5, header, pic 12], from position 3 it passes the
								// header at 2 and sets Index to 5.
								if (h2.i == 0) h2 = AnefoCompData.mAnefoList.get(i - 2);
								AnefoCompData.Index = h2.i;
								startLongCalcScores();
							} else {
								Toast t = Toast.makeText(mThis, "This is the first picture.", Toast.LENGTH_SHORT);
								t.show();
							}
							break;
						}
					}
				}
			}
		});

		Button next = (Button)findViewById(R.id.next);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (int i = 0; i < AnefoCompData.mAnefoList.size(); i++) {
					AnefoPictures.HistoryData h = AnefoCompData.mAnefoList.get(i);
					if (!h.bHeader) {
						if (AnefoCompData.Index == h.i) {
							if (i < AnefoCompData.mAnefoList.size() - 1) {
								AnefoPictures.HistoryData h2 = AnefoCompData.mAnefoList.get(i + 1);
								// Same header step going forward: in [header, pic 5, header, pic
								// 12], from position 1 it passes position 2 and sets Index to 12.
								if (h2.i == 0 && i < AnefoCompData.mAnefoList.size()) h2 = AnefoCompData.mAnefoList.get(i + 2);
								AnefoCompData.Index = h2.i;
								startLongCalcScores();
							} else {
								Toast t = Toast.makeText(mThis, "This is the last picture.", Toast.LENGTH_SHORT);
								t.show();
							}
							break;
						}
					}
				}
			}
		});		
		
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
		// The one shared ad view can have only one parent, so it is detached on pause and attached
		// again here after the container is cleared.
		mAdviewLinLeayout.addView(CompData.getInstance().mAdView);
	}	

	public void fillInfo() {
	}
	
	public void calcScores() {
		try
		{
		   URL aURL = new URL("http://afbeeldingen.gahetna.nl/naa/thumb/800x600"+AnefoCompData.getData(AnefoCompData.Index, 2));

		   URLConnection conn = aURL.openConnection();
		   // A connect or read timeout ends in the IOException branch, which only logs it.
		   conn.setConnectTimeout(2000);
		   conn.setReadTimeout(12000);
		   conn.connect();
		   InputStream is = conn.getInputStream();

		   
		   BitmapFactory.Options options = new BitmapFactory.Options();
		   BufferedInputStream bis = new BufferedInputStream(is);
		   options.inJustDecodeBounds = false;
		   // The wrapper makes the decoder's skip calls pass as many bytes as asked, even when one
		   // skip on the network stream moves fewer.
		   mBm = BitmapFactory.decodeStream(new PatchInputStream(bis), null, options);		   
		   bis.close();
		   
		   is.close();
		}
		catch (IOException e)
		{
		   Log.v("FOTO", "Image Exception!!", e);
		}
	}
	
	protected void startLongCalcScores()
	{
		// Each call adds a spinner; updateResultsInUi removes all of them at once.
		ProgressBar p = new ProgressBar(this);
		mProgressLinLeayout.addView(p);
		// Prev and next stay hidden while the worker runs, so two downloads cannot race for mBm.
		findViewById(R.id.prev).setVisibility(View.INVISIBLE);
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		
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
		findViewById(R.id.prev).setVisibility(View.VISIBLE);
		findViewById(R.id.next).setVisibility(View.VISIBLE);
		h_results.setBackgroundDrawable(getResources().getDrawable(R.drawable.transp_bg));

		ImageView foto = (ImageView)findViewById(R.id.foto);
		// When mBm is null the ImageView keeps whatever it showed before.
		if (null != mBm)
			foto.setImageBitmap(mBm);

		addYear(AnefoCompData.getData(AnefoCompData.Index, 0) + ": " + AnefoCompData.getData(AnefoCompData.Index, 3));
		// The credit line ends with field 1 of the same record, while the heading above uses
		// fields 0 and 3.
		String s = "Bron: Nationaal Archief, Den Haag, Rijksfotoarchief: Fotocollectie Algemeen Nederlands Fotopersbureau (ANEFO), 1945-1989 – negatiefstroken zwart/wit, nummer toegang 2.24.01.05, bestanddeelnummer "+AnefoCompData.getData(AnefoCompData.Index, 1); 
		addMatch(s);
	}	

	
	protected void addYear(String s)
	{
		LinearLayout l = new LinearLayout(this);
		l.setPadding(0, 8, 0, 0);
		h_results.addView(l);
		TextView text = new TextView(this);
		text.setText(s);
		text.setTypeface(null, Typeface.BOLD);	    
	    text.setBackgroundDrawable(getResources().getDrawable(R.drawable.transp_bg));
	    text.setTextColor(Color.BLACK);
	    text.setPadding(6, 0, 6, 0);
	    text.setTextSize(16);
	    h_results.addView(text);
	}
	
	protected void addMatch(String s)
	{
		TextView text2 = new TextView(this);
		text2.setText(s);
		text2.setGravity(Gravity.CENTER);
		text2.setTextColor(Color.BLACK);
		text2.setPadding(0, 6, 0, 0);
		text2.setTextSize(12);
		text2.setTypeface(null, Typeface.BOLD);
		h_results.addView(text2);
	}	
	
	  public class PatchInputStream extends FilterInputStream{ 
	        public PatchInputStream(InputStream in) { 
	            super(in); 
	        } 

	        @Override 
	        public long skip(long n) throws IOException 
	        { 
	            // Repeats skip until n bytes are passed, stopping when a call returns 0 so the end
	            // of the stream cannot loop forever; for n 1000, skips of 400 then 600 return
	            // 1000.
	            long m = 0L; 
	            while (m < n) 
	            { 
	                long _m = in.skip(n-m); 
	                if (_m == 0L) break; 
	                m += _m; 
	            } 
	            return m; 
	        } 
	    } 
}
