/*
 * Shows a league standings table for the competition chosen by mTsd.mWheelIndex, loaded over HTTP
 * on a worker thread. onCreate fills in the flag and name, then calls startLongCalcScores, which
 * shows a spinner and runs calcScores on a background thread. calcScores first reads an index page
 * to find the standings page link, then scans that page's table cells into mList. Results go back
 * to the main thread through mHandler, where updateResultsInUi builds the table rows or shows the
 * warning dialog. A shared ad view is attached in onResume and removed in onPause.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Standings extends Activity 
{
	LinearLayout mAdviewLinLeayout = null;
	LinearLayout mProgressLinLeayout = null;
	TheSoccerDatabase mTsd = CompData.getInstance();
    /**
     * The worker thread fills this in calcScores and the main thread reads and clears it in
     * updateResultsInUi, after the handler post.
     */
    ArrayList<StandingsRow> mList =  new ArrayList<StandingsRow>();
    /**
     * The Handler is bound to the thread that creates the activity, the main thread, so runnables
     * posted to it may touch views.
     */
    final Handler mHandler = new Handler();
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.standings);
        
        Button bb = (Button) findViewById(R.id.back);
        bb.setOnClickListener(mBackListener);
       
        Button refreshButton = (Button) findViewById(R.id.ButtonRefresh);
        refreshButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
           	 	startLongCalcScores();
            }
        });
       
        mAdviewLinLeayout   = (LinearLayout)findViewById(R.id.ads_linear);
        mAdviewLinLeayout.setPadding(0,6,0,6);
        mProgressLinLeayout   = (LinearLayout)findViewById(R.id.LinearLayoutProgress);
        
        // With a negative index nothing is shown or loaded when the screen opens.
        if (mTsd.mWheelIndex >= 0)
        {
        	Button flag = (Button) findViewById(R.id.Flag);
        	flag.setBackgroundDrawable( getResources().getDrawable( CompData.logos[ mTsd.mWheelIndex ] ) );
        	
        	TextView txt = (TextView) findViewById(R.id.competition_txt);
        	txt.setText( CompData.names[ mTsd.mWheelIndex] );

        	startLongCalcScores();
        }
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
    	// The shared ad view is detached and added here; onPause empties this layout again, so the
    	// view leaves this screen while it is paused.
    	mAdviewLinLeayout.removeAllViews();
    	mAdviewLinLeayout.addView(CompData.getInstance().mAdView );
    }

    OnClickListener mBackListener = new OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
    };
    
    /**
     * Pads 0..9 with a leading space and keeps 10..99 as given, so "7" gives " 7" and "120" gives
     * "EE". Input that is not a number makes parseInt throw NumberFormatException.
     */
    private String retString2Dig(String sIn)
    {
    	String s;
    	int a = Integer.parseInt(sIn);
    	
    	if (a >=0 && a <=99)
    	{
	    	if (a > 9) 
	    		s = sIn;
    		else
    			s = " " + sIn;
    	}
    	else
    			s = "EE";
    	
    	return s;    	
    }	
    
    /**
     * Finds keyStart at or after startFrom and returns the text up to the next keyStop. For
     * "a<b>X</b>" with "<b>", "</b>" and 0: s is 1, then 1+3+0=4, e is 1+4=5, and the result is
     * "X". Returns null when either key is missing or the content is empty (e is 0).
     */
    private String getSubString(String line, String keyStart, String keyStop, int startFrom)
    {
    	String r = null;
    	int s = line.substring(startFrom).indexOf(keyStart);
		
    	if (s >= 0)
    	{
			s = s + keyStart.length() + startFrom;
			int e = line.substring(s).indexOf(keyStop);
			if (e > 0)
			{
				e = e + s;
				r = line.substring(s, e);
			}
    	}
    	
    	return r;    	    	
    }
    
    /**
     * Returns the text between the first '>' and the next '<', so "<b>Hi</b>" gives "Hi". The
     * input comes back unchanged if there is no '>' after index 0 or no later '<'.
     */
    static String getText(String s)
    {    	
    	String r = s;
    	
    	int i = s.indexOf(">");
    	if (i > 0)
    	{
    		int e = s.indexOf("<",i);
    		if (e > 0) r = s.substring(i+1, e);
    	}
    	
    	return r;
    }
    
    /**
     * Runs on the worker thread. Each request has a 2000 ms connect timeout and a 2000 ms read
     * timeout. Failures are only printed, which leaves mList unchanged.
     */
    public void calcScores()
    {
		// There are ten slots to match StandingsRow. Only 0..6 are filled from the page and shown.
		String[] ss = { "", "", "", "", "", "", "", "", "", ""};
		// Parsing writes only slots 0..6, so slot 7 keeps "0" for every row. Slots 5 and 6 are
		// overwritten on each row.
		ss[7] = "0";
		ss[6] = "0";
		ss[5] = "0";
    	
		int step = 0;
    	
		String sUrl = "http://touch.fifa.com/associations/association=" + CompData.standingUrls[mTsd.mWheelIndex] + "/nationalleague/standings.html";
		String sUrl2  = null;
		
		// An empty URL entry skips both requests because sUrl2 stays null. mList then stays empty
		// and the warning dialog appears.
		if ( CompData.standingUrls[mTsd.mWheelIndex].compareTo("") != 0)
		{
			HttpURLConnection connection = null;
			try 
			{
	            connection = (HttpURLConnection) new URL(sUrl).openConnection();
		        connection.setConnectTimeout( 2000 );
		        connection.setReadTimeout( 2000 );
		        connection.connect();
		        
		        InputStream is = connection.getInputStream();

		        BufferedReader br = new BufferedReader(new InputStreamReader(is));
		        String line = null;
		        
		        // The standings page link is taken from the last line that holds one
		        while ((line = br.readLine()) != null)
		        { 
		        	// sUrl2 stays null when no line holds the key.
		        	String link = getSubString(line, "url=", ".html", 0);
		        	if (link != null)
		        		sUrl2 = "http://touch.fifa.com/" + link + ".html";
		        }	
		        br.close();
		        is.close();
			}			
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			}			
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			finally
			{
				// Releases the connection and its stream when reading fails too.
				if (connection != null)
					connection.disconnect();
			}
	    }
		
		if (sUrl2 != null)
		{
			HttpURLConnection connection = null;
			try 
			{
	            URL url = new URL(sUrl2);
	            connection = (HttpURLConnection) url.openConnection();
		        connection.setConnectTimeout( 2000 );
		        connection.setReadTimeout( 2000 );
		        connection.connect();
		        
		        InputStream is = connection.getInputStream();
		        BufferedReader br = new BufferedReader(new InputStreamReader(is));
		        String line = null;
		        	        	
		        while ((line = br.readLine()) != null)
		        { 
		        	// The whole table, up to its closing tag, must sit on one line. A match at
		        	// column 0 is ignored because the test is s > 0.
		        	int s = line.indexOf("<table id");
		    		if (s > 0)
		    		{    		
			    		int e = line.substring(s).indexOf("</table>");
			    				        	
			    		if (e > 0)
			    		{
			    			// e now counts from the start of the line instead of from s.
			    			e = e + s;
			    			
			    			int s_sub = line.substring(s).indexOf("<td class=\"rnk\">");
			    			
		    				// Makes s_sub absolute. If there is no rank cell, indexOf gives -1,
		    				// s_sub becomes s-1, and the loop test s_sub > s fails. For example,
		    				// with s=100 and a rank cell 40 characters in, s_sub is 140.
		    				s_sub = s_sub + s;
							
							while (s_sub > s && s_sub < e)
			    			{
								// Each cell is searched from the current rank cell onward, so a
								// row's cells are found after its rank.
								ss[step++] = getSubString(line, "<td class=\"rnk\">", "</td>", s_sub);
								String t = getSubString(line, "<td class=\"team\">", "</td>", s_sub);
								// A team cell that is missing or holds no link leaves the name null.
								String t2 = t == null ? null : getSubString(t, "<a href=", "/a>", 0);
								ss[step++] = t2 == null ? null : getSubString(t2, ">", "<", 0);
								
								ss[step++] = getSubString(line, "<td class=\"mp\">", "</td>", s_sub);
								ss[step++] = getSubString(line, "<td class=\"wi\">", "</td>", s_sub);
								ss[step++] = getSubString(line, "<td class=\"dr\">", "</td>", s_sub);
								ss[step++] = getSubString(line, "<td class=\"lo\">", "</td>", s_sub);
								ss[step++] = getSubString(line, "<td class=\"pts\">", "</td>", s_sub);                    
			                
								// Resetting step lets the next row overwrite slots 0..6 of the
								// same reused array.
								step = 0;
								
								// A row is kept only if all seven shown fields were found.
								// StandingsRow copies the values, so reusing ss does not change
								// rows already stored.
								boolean b = true;
			                    for (int i =0; i < 7; i++)
			                        if (ss[i] == null) b = false;
			                    	
			                    if (b == true )
			                    {
			                    	StandingsRow hh = new StandingsRow(ss);
			                    	mList.add(hh);
			                   	}
								// Moving one character past the current rank cell makes the next
								// search find the following row. The relative offset a is then
								// added to give an absolute position.
								s_sub++;
								int a = line.substring(s_sub).indexOf("<td class=\"rnk\">");
								if (a < 0)
									break;
								s_sub += a;			    					
			    			}
			    		}
		    		}
		        }
		        br.close();
		        is.close();
			}
		    catch (MalformedURLException e) 
		    {
				e.printStackTrace();
			}
	        catch (IOException e) 
	        {
	            e.printStackTrace();
	        }
	        finally
	        {
	        	if (connection != null)
	        		connection.disconnect();
	        }
		}
    }

    /**
     * Must be called on the main thread because it clears the table and adds a spinner to the
     * progress layout before starting the worker.
     */
    protected void startLongCalcScores() {

		TableLayout table = (TableLayout) findViewById(R.id.TableLayout01);
		table.removeAllViews();
		
		ProgressBar p = new ProgressBar(this);
		mProgressLinLeayout.addView(p);
		// Refresh stays hidden while the worker runs, so it cannot start a second run over mList.
		findViewById(R.id.ButtonRefresh).setVisibility(View.INVISIBLE);
        // Fire off a thread to do some work that we shouldn't do directly in the UI thread
        Thread t = new Thread() {
            public void run() {
            	calcScores();
                // Views may only be changed on the main thread, so the results are posted there
                // instead of being drawn here.
                mHandler.post(mUpdateResults);
            }
        };
        t.start();
    }

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };
    
    
    private void updateResultsInUi() 
    {
    	// Removes the spinner added by startLongCalcScores.
    	mProgressLinLeayout.removeAllViews();
    	findViewById(R.id.ButtonRefresh).setVisibility(View.VISIBLE);
    	if (mList.size() != 0)
    	{
        	addHeader();

        	for (int i =0; i < mList.size(); i++)
    		{
    			StandingsRow h = mList.get(i); 
    			addRow(h.s);
    		}
			// Adds a trailing row of blank cells below the last team.
			String[] ss = {" "," "," "," "," "," "," "," "," "," "};
			addRow(ss);
			// Clearing the list lets the next refresh start from an empty list instead of adding
			// to old rows.
			mList.clear();
    	}
    	else if (!isFinishing())
    		showDialog(1); 
    }

    protected void addRowText(TableRow row, String s )
    {
    	TextView text = new TextView(this);
		text.setText(s);
		text.setTypeface(null, Typeface.BOLD);
		text.setTextColor(Color.BLACK);
		text.setPadding(6, 0, 6, 0);
		text.setTextSize(15);
		row.addView(text); 
    }
    
	/**
	 * Holds one parsed row. The constructor copies the first ten entries, so the array passed in
	 * needs at least ten slots.
	 */
	class StandingsRow 
	{
		String[] s = new String[10];
		public StandingsRow(String[] ss)
		{
			for (int j =0; j < 10; j++)
				s[j] = ss[j];
		}
	}
	
	protected void addHeader()
	{
    	TableLayout table = (TableLayout) findViewById(R.id.TableLayout01);
    	// Column 1 holds the team name. Making it shrinkable lets long names wrap instead of
    	// pushing the other columns off screen.
    	table.setColumnShrinkable(1, true);

		TableRow row = new TableRow(this);
		row.setBackgroundDrawable( getResources().getDrawable(R.drawable.transp_bg) );				
		addRowText(row, "Rnk");
		addRowText(row,"Team ");
		addRowText(row,"MP");
		addRowText(row,"Wi");
		addRowText(row,"Dr");
		addRowText(row,"Lo");
		addRowText(row,"Pts ");
		table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
	}
    
	
	protected void addRow(String[] s)
	{
    	TableLayout table = (TableLayout) findViewById(R.id.TableLayout01);
    	TableRow row = new TableRow(this);
    	// Only the first seven slots are shown, matching the seven header labels.
    	for (int k =0; k < 7; k++)
    		addRowText(row,s[k]);
		table.addView(row, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

    /**
     * Id 1 builds a non-cancelable warning whose Ok button closes the dialog and finishes the
     * activity. Any other id gives a dialog with no message or buttons.
     */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id)
        {
            case 1:
                builder.setMessage("Warning: No internet connection or no data available.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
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
}
