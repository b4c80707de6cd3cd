/*
 * Drives the main selection screen: it reads a small file on external storage holding a
 * competition index and the home and away wheel positions, queries that competition's clubs from
 * the SQLite database and shows them on two scrolling wheels. Buttons then open history,
 * statistics, prediction and picture screens for the chosen pair of clubs. onCreate wires the
 * listeners and calls updateClubWheels, and onActivityResult either reloads the wheels after a
 * competition is chosen or restores the wheel positions after a detail screen. Non-pro users get a
 * delayed banner ad, a hosts-file check for ad blocking and periodic upgrade prompts, and a
 * purchase result arrives through mTransactionHandler. Dialogs are built on demand in
 * onCreateDialog, and several of them read the shared mMessage field.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * State shared between callbacks lives in fields: mWheelIndex picks the competition in the
 * CompData arrays, mWc holds the club lists that both adapters read, and mCurrentHomeIndex and
 * mCurrentAwayIndex carry the wheel positions across round trips to other activities.
 */
public class TheSoccerDatabase extends Activity {

	/**
	 * Log tag for wheel and club-loading messages; TAG below is used for the billing messages.
	 */
	final static String tag = "Wheel";
	static final String TAG = "Billing";

	/**
	 * Opened through CompData in updateClubWheels and closed in onPause; onResume does not reopen
	 * it, so only a later updateClubWheels call obtains a new handle.
	 */
	SQLiteDatabase mDb = null;
	
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog; each must stay distinct
	 * from the others and from WEBDIALOG.
	 */
	private static final int NO_SDCARD          = 1;
	private static final int UPGRADE_NOW        = 2;
	private static final int UPGRADE_ERROR      = 3;
	private static final int UPGRADE_OK         = 4;
	private static final int AD_BLOCKER         = 5; 
	private static final int UPGRADE_REMINDER   = 6;
	private static final int SCREEN_EXIT        = 8;
	private static final int PLEASE_WRITE_REVIEW = 9;
	
	/**
	 * Dialog id whose text, title and link come from WebDialog's static fields.
	 */
	final int WEBDIALOG=100;
	
	/**
	 * Text for the UPGRADE_NOW and UPGRADE_ERROR dialogs, set just before showDialog; confirming
	 * either dialog resets it to null, and each case falls back to its default text when it is
	 * null.
	 */
	private String mMessage = null;
	
	/**
	 * Request codes told apart in onActivityResult: the first reloads the wheels or starts a
	 * purchase, the second restores wheel positions and counts a view.
	 */
	static final int ON_ACTIVITY_GET_COMP = 1;
	static final int ON_ACTIVITY_HISTOR_OR_PREDICT = 2;


	/**
	 * Set at the end of the first updateClubWheels pass, so the calls that follow from
	 * onActivityResult skip the web dialog and the delta download.
	 */
	private boolean bStartedSecondTime = false;      // to check if customWebdialog ( + getDeltaFile) should be started first time or not
	
	
	// Upgrading Pro version
	boolean competionAllowed = true;		
	/**
	 * Set when the hosts file mentions admob for a non-pro user; while it is true,
	 * updateClubWheels finishes the activity instead of loading, and a successful purchase clears
	 * it.
	 */
	boolean adBlockerDetectedAndFree = false;

	/**
	 * True while the home wheel (scrolling) or the away wheel (scrolling2) is moving; the action
	 * buttons are enabled again only when both have stopped.
	 */
	private boolean scrolling = false;
	private boolean scrolling2 = false;
		
	/**
	 * Kept as fields so the scroll listeners can disable and re-enable them; upgrade is also
	 * relabelled and made unclickable once the pro flag is set.
	 */
	private Button history = null;
	private Button anefo = null;
	private Button statistics = null;
	private Button predict = null;
	private Button upgrade = null;
	
	
	WheelView homeWheel;
	WheelView awayWheel;
	
	/**
	 * Supplies logo bitmaps to ClubAdapter through GetImage and is cleared before each new club
	 * list is loaded.
	 */
	Image mIm = null;

	/**
	 * Source of the pro flag, the view counter, the database handle and the delta download.
	 */
	CompData mCompData = null;
    
	/**
	 * Index into the parallel CompData arrays (countries, names, logos, standingUrls, id), read
	 * from the first line of the current-competition file; it stays -1 until a file supplies it.
	 */
	int mWheelIndex = -1;
	
	AdView mAdView = null;
    /**
     * Gates ad loading so that a delayed load and a removal cannot interleave on the ad layout.
     */
    SynchronizedAdFunctions mSynchrAd = null;
    
	// Set current index in wheel when coming back to wheel from Prediction-activity.
	int mCurrentHomeIndex = -1;
	/**
	 * -1 means no position is known yet; updateClubWheels takes a position from the file only
	 * while it is -1, so a position saved by a button click wins over the file.
	 */
	int mCurrentAwayIndex = -1;
	
	/**
	 * Container the banner is added to and removed from; SynchronizedAdFunctions works only
	 * through this layout.
	 */
	LinearLayout mAdviewLinLeayout = null;

	/**
	 * Club names, logos and ids for the current competition; rebuilt after each successful query
	 * and read by index by both ClubAdapter instances.
	 */
	wheelContainer mWc=null;

	
	
	// Handle completed transaction
	public Handler mTransactionHandler = new Handler()
	{
		// Runs when BillingHelper reports a finished transaction. Only a purchased state calls
		// setPro, where a return of 0 unlocks the app: it clears the ad-blocker block, removes the
		// ads and greys out the upgrade button. Any other return value or purchase state shows
		// UPGRADE_ERROR with mMessage set first.
		public void handleMessage(Message message)
		{
			// Handle transaction results here
			Log.i(TAG, "Transaction complete");
			Log.i(TAG, "Transaction status: "+BillingHelper.latestPurchase.purchaseState);
			Log.i(TAG, "Item purchased is: "+BillingHelper.latestPurchase.productId);
			if(BillingHelper.latestPurchase.isPurchased())
			{
				int r = mCompData.setPro();
				if( r == 0 )
				{
					if( adBlockerDetectedAndFree )
					{
						// Cleared before updateClubWheels runs, because that method finishes the
						// activity while the flag is set.
						adBlockerDetectedAndFree = false;			
						updateClubWheels();
					}
					// Remove ads
					mAdView.removeAllViews();

					// Change button
					upgrade.setClickable(false);
					upgrade.setText("Upgraded to Pro");
					upgrade.setTypeface(null, Typeface.ITALIC);
					upgrade.setTextColor(Color.DKGRAY);

					showDialog( UPGRADE_OK );					
				}
				else
				{
					mMessage = "Error: Internal memory problem!";
					showDialog( UPGRADE_ERROR );										
				}
			}
			else
			{
				mMessage = "Something went wrong during the transaction." +
			    "\nTransaction status: "+BillingHelper.latestPurchase.purchaseState;
				showDialog( UPGRADE_ERROR );		
			}
		}
	};

	
	
	
	
	/**
	 * Opens the competition chooser; its return is handled under ON_ACTIVITY_GET_COMP in
	 * onActivityResult.
	 */
	View.OnClickListener mCompetitionListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			startActivityForResult(new Intent(TheSoccerDatabase.this, Competition.class), ON_ACTIVITY_GET_COMP);
		}
	};

	View.OnClickListener mAnefoListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			// Positions are saved before leaving so that onActivityResult can put the wheels back;
			// nothing starts while either wheel reports a negative current item.
			mCurrentHomeIndex = homeWheel.getCurrentItem();
			mCurrentAwayIndex = awayWheel.getCurrentItem();
			if( mCurrentHomeIndex >= 0 && mCurrentAwayIndex >= 0 )
				startActivityForResult(new Intent(TheSoccerDatabase.this, AnefoPictures.class), ON_ACTIVITY_HISTOR_OR_PREDICT);
		}
	};

	View.OnClickListener mHistoryListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			// The same save-then-launch pattern as the picture button, used for the history screen
			// and likewise below for statistics and prediction.
			mCurrentHomeIndex = homeWheel.getCurrentItem();
			mCurrentAwayIndex = awayWheel.getCurrentItem();
			if( mCurrentHomeIndex >= 0 && mCurrentAwayIndex >= 0 )
				startActivityForResult(new Intent(TheSoccerDatabase.this, History.class), ON_ACTIVITY_HISTOR_OR_PREDICT);
		}
	};

	View.OnClickListener mStatisticsListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			mCurrentHomeIndex = homeWheel.getCurrentItem();
			mCurrentAwayIndex = awayWheel.getCurrentItem();
			if( mCurrentHomeIndex >= 0 && mCurrentAwayIndex >= 0 )
				startActivityForResult(new Intent(TheSoccerDatabase.this, Stats.class), ON_ACTIVITY_HISTOR_OR_PREDICT);
		}
	};

	View.OnClickListener mPredictListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			mCurrentHomeIndex = homeWheel.getCurrentItem();
			mCurrentAwayIndex = awayWheel.getCurrentItem();
			if( mCurrentHomeIndex >= 0 && mCurrentAwayIndex >= 0 )
				startActivityForResult(new Intent(TheSoccerDatabase.this, Prediction.class), ON_ACTIVITY_HISTOR_OR_PREDICT);
		}
	};

	View.OnClickListener mInfoListener = new View.OnClickListener(){
		public void onClick(View v)
		{
			startActivity(new Intent(TheSoccerDatabase.this, Info.class));
		}
	};

	View.OnClickListener mUpgradeListener = new View.OnClickListener(){
		public void onClick(View v)
		{
            // Set here because UPGRADE_NOW reads it when the dialog is first built; showDialog
            // reuses a built dialog, so later changes to mMessage do not reach it.
            mMessage = getResources().getString( R.string.upgrade_now );
			
			// Notify user with a pop-up window
            showDialog( UPGRADE_NOW );
		}
	};

	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_selection);

		// Images
		mIm = new Image( this );
		
		// Competition data
		mCompData = new CompData();
		// Registers this activity; purchase later passes CompData.getInstance() to
		// requestPurchase.
		CompData.setInstance( this );
		
		// Ads
		mSynchrAd = new SynchronizedAdFunctions();
		
		
		// Wheel
		homeWheel = (WheelView) findViewById(R.id.country1);
        // Five rows are visible on each wheel.
        homeWheel.setVisibleItems(5);
        
        awayWheel = (WheelView) findViewById(R.id.country2);        
        awayWheel.setVisibleItems(5);
        
        Button b;
        b = (Button) findViewById( R.id.change );
        b.setOnClickListener( mCompetitionListener );
        b = (Button) findViewById( R.id.Flag );
        b.setOnClickListener( mCompetitionListener );
        b = (Button) findViewById( R.id.History );
        b.setOnClickListener( mHistoryListener );
        b = (Button) findViewById( R.id.Anefo );
        b.setOnClickListener( mAnefoListener );
        b = (Button) findViewById( R.id.Statistics );
        b.setOnClickListener( mStatisticsListener );
        b = (Button) findViewById( R.id.Predict );
        b.setOnClickListener( mPredictListener );
        b = (Button) findViewById( R.id.Info );
        b.setOnClickListener( mInfoListener );
        b = (Button) findViewById( R.id.Upgrade );
        b.setOnClickListener( mUpgradeListener );
        
        // The same views are fetched again and kept as fields for the scroll listeners and the
        // upgrade handling.
        history = ((Button) findViewById( R.id.History ) );
        anefo = ((Button) findViewById( R.id.Anefo ) );
        statistics = ((Button) findViewById( R.id.Statistics ) );
        predict = ((Button) findViewById( R.id.Predict ) );
        upgrade = ((Button) findViewById( R.id.Upgrade ) );
        
        ((Button) findViewById( R.id.ButtonStandings  )).setOnClickListener(
			new View.OnClickListener(){public void onClick(View v) { startActivity( new Intent(TheSoccerDatabase.this, Standings.class) );} }
		);
        
        homeWheel.addScrollingListener(new OnWheelScrollListener() {
        	
			// Disables every action while the home wheel moves. The picture button is shown, but
			// disabled, only when the competition id is 4 and is hidden otherwise.
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
				history.setEnabled( false );
				if( CompData.id[mWheelIndex] == 4 )
				{
					anefo.setEnabled( false );
					anefo.setVisibility(View.VISIBLE);
				}
				else
				{
					anefo.setVisibility( View.INVISIBLE );
				}
				statistics.setEnabled( false );
				predict.setEnabled( false );
			}
			// Re-enables the buttons only if the away wheel is also still and the two wheels point
			// at different items of the same club list, so a club is never paired with itself.
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				if( scrolling2 == false )
				{
					if( homeWheel.getCurrentItem() != awayWheel.getCurrentItem() )
					{
						history.setEnabled( true );
						if( CompData.id[mWheelIndex] == 4 )
							anefo.setEnabled( true );
						statistics.setEnabled( true );
						predict.setEnabled( true );
					}
				}
			}
		});
        // Mirror of the home wheel listener with the two scrolling flags swapped.
        awayWheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView wheel) {
				scrolling2 = true;
				history.setEnabled( false );
				if( CompData.id[mWheelIndex] == 4 )
				{
					anefo.setEnabled( false );
					anefo.setVisibility(View.VISIBLE);
				}
				else
				{
					anefo.setVisibility( View.INVISIBLE );
				}
				statistics.setEnabled( false );
				predict.setEnabled( false );
			}
			public void onScrollingFinished(WheelView wheel) {
				scrolling2 = false;
				if( scrolling == false )
				{
					if( homeWheel.getCurrentItem() != awayWheel.getCurrentItem() )
					{
						history.setEnabled( true );
						if( CompData.id[mWheelIndex] == 4 )
							anefo.setEnabled( true );
						statistics.setEnabled( true );
						predict.setEnabled( true );
					}
				}
			}
		});

        // --- Ads ---
        mAdView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID" );
        // The top and bottom padding are set here on the ad container.
        mAdviewLinLeayout = (LinearLayout) findViewById( R.id.ads_linear );
        // Set the top and bottom padding to 6.
        mAdviewLinLeayout.setPadding(0, 6, 0, 6);

        // The billing service and the completion handler are set up only for users without the pro
        // flag.
        if(!mCompData.checkPro())
        {
	        // Start the Transaction-Service
	        startService(new Intent(this, BillingService.class));
	    
	        // Now call the BillingHelper and set the Activity to receive messages about completed transactions
	        BillingHelper.setCompletedHandler(mTransactionHandler);
        }
        
        // Loads the competition and its clubs; it may instead open the competition chooser or a
        // NO_SDCARD dialog.
        updateClubWheels();
	}
	
    /**
     * Closes the database each time the activity leaves the foreground.
     */
    protected void onPause() {
		super.onPause();
		if( mDb != null )
			mDb.close();
	}

	/**
	 * For non-pro users this schedules a banner load after a random delay and may run the
	 * ad-blocker check; for pro users it removes any ad and shows the button as upgraded. The
	 * picture button stays hidden until a wheel starts scrolling.
	 */
	protected void onResume() {
		super.onResume();

		int ViewCounter = mCompData.getViewCounter();
		
		if( !mCompData.checkPro() )
		{
			  Handler myHandler = new LoadAd();
              Message m = new Message();
              m.obj = 1;
              // Math.random() lies in [0,1), so the delay runs from 630 ms to just under 1530 ms;
              // for example 0.3 gives (0.3+0.7)*900 = 900 ms.
              long time = (long)( ( Math.random() + 0.7 )*900 );    // short delay before loading the ad
              // Must come before the delayed message, because loadAd does nothing unless loading
              // has been enabled.
              mSynchrAd.enable();
              myHandler.sendMessageDelayed( m, time );
            
			
			// Check for ad blocker once the view counter has passed 10
			if( ViewCounter > 10 )
			{
				checkAdBlockerFreeVersion();
			}
		}
		else
		{
			mSynchrAd.remove();
			
			upgrade.setClickable(false);
			upgrade.setText("Upgraded to Pro");
			upgrade.setTypeface(null, Typeface.ITALIC);
			upgrade.setTextColor(Color.DKGRAY);
		}

		anefo.setVisibility(View.INVISIBLE);
	}
    
    
    /**
     * Back asks for confirmation through SCREEN_EXIT and consumes the key; other keys get the
     * default handling, but the method still reports false for them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean result = true;
    	
    	switch( keyCode )
    	{
    		case KeyEvent.KEYCODE_BACK:
    		{
    			showDialog( SCREEN_EXIT );
    			break;
    		}
    		default:
    			super.onKeyDown(keyCode, event);
    			result = false;
    	}
    	
    	return result;
    }
    
    // In-App Billing - Upgrade Pro
    public void purchase()
    {
    	// Requests the pro item when billing is supported, and the outcome arrives later in
    	// mTransactionHandler; otherwise UPGRADE_ERROR is shown with the upgrade_error text.
    	if( BillingHelper.isBillingSupported() == true )
		{
			BillingHelper.requestPurchase( CompData.getInstance(), "tsd2.pro" );
			
			// Change button
			upgrade.setText("Upgrading..");
	  	}
	  	else
	  	{
	  		Log.i(TAG, "Can't purchase on this device");
	  		mMessage = getResources().getString( R.string.upgrade_error );
	  		showDialog( UPGRADE_ERROR );
	  	}
    }
    
    /**
     * resultCode and data are ignored, so each request code acts the same whether the started
     * screen finished normally or was cancelled.
     */
    protected void onActivityResult( int requestCode, int resultCode, Intent data)
    {
    	if( requestCode == ON_ACTIVITY_GET_COMP )
    	{    	
        	
        	// Decides between reloading the wheels with the newly chosen competition and starting
        	// a purchase.
        	if( competionAllowed )
        	{
        		updateClubWheels();
        	}
        	else
        	{
        		purchase();
        	}
    	}
    	if( requestCode == ON_ACTIVITY_HISTOR_OR_PREDICT )
    	{    		
    		// Puts back the positions that the button listeners saved before the detail screen
    		// opened.
    		homeWheel.setCurrentItem(mCurrentHomeIndex);
    		awayWheel.setCurrentItem(mCurrentAwayIndex);

    		
			// Each return from a detail screen adds one view. For example, counts 6, 16 and so on
			// up to 96 remind non-pro users to upgrade, while from 101 on only the count of 111
			// shows anything.
			int c = mCompData.incViewCounter( 1 );
			
	        // Recommend people to write review on market after 100 views,
			// ( will only pop up once since count just increments )
			if( c > 100 )
			{
				// Only the exact value 111 shows the review request, so later counts never repeat
				// it.
				if( c == 111 )
					showDialog( PLEASE_WRITE_REVIEW );
			}
			else
			{
		        // Remind non-pro users to upgrade now and then.
				if(!mCompData.checkPro() && c%10 == 6 )
					showDialog( UPGRADE_REMINDER );
			}
    	}
    }
    
    // Shows the ad blocker dialog if the hosts file blocks admob
	private void checkAdBlockerFreeVersion()
	{
		// Reads the hosts file line by line, and try-with-resources closes the reader on every
		// path. The first line containing admob shows AD_BLOCKER and sets the flag that makes
		// updateClubWheels finish the activity; a read failure is only printed.
		try( BufferedReader in = new BufferedReader(new InputStreamReader( new FileInputStream("/etc/hosts") ) ) )
		{
			String line = null;
			do{
				line = in.readLine();
				if( line != null )
				{
					if( line.contains("admob"))
					{
						mMessage = getResources().getString( R.string.ad_blocker );
						showDialog( AD_BLOCKER );
						
						adBlockerDetectedAndFree = true;
						// Stops at the first match so the dialog is requested once.
						break;
					}
				}
				
			} while( line != null );

		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the current-competition file, queries the clubs of that competition and fills both
	 * wheels. A failure while reading deletes the file and shows NO_SDCARD, and a query failure
	 * deletes the database file too; a missing file or an index out of range opens the competition
	 * chooser.
	 */
	private void updateClubWheels()
	{
		// An ad-blocked free user is stopped here, before any file or database access.
		if( adBlockerDetectedAndFree )
		{
			finish();
			return;
		}

			boolean fileCorrupt = false;
			
			Environment.getExternalStorageState();
			
			// The file holds up to three lines: the competition index, the home wheel position and
			// the away wheel position.
			File f2 = new File( Environment.getExternalStorageDirectory() + CompData.CURRENT_COMP );		
			if( f2.exists() )
			{
				// The file is closed on every path, a corrupt one too.
				try( FileInputStream fIn = new FileInputStream( Environment.getExternalStorageDirectory() + CompData.CURRENT_COMP ) ){
					InputStreamReader isr = new InputStreamReader(fIn); 
			    	BufferedReader in = new BufferedReader( isr );
			    	String inLine;
			    	
			    	// A missing line leaves its field unchanged, and a non-numeric line throws
			    	// NumberFormatException, which is caught below like an I/O error.
			    	inLine = in.readLine();
			    	if( inLine != null )
			    		mWheelIndex = Integer.parseInt( inLine );
			    	
			    	inLine = in.readLine();
			    	// Positions from the file are used only when none was saved earlier in this
			    	// activity.
			    	if( inLine != null && mCurrentHomeIndex == -1 )
			    		mCurrentHomeIndex = Integer.parseInt( inLine );
			    	
			    	inLine = in.readLine();
			    	if( inLine != null && mCurrentAwayIndex == -1 )
			    		mCurrentAwayIndex = Integer.parseInt( inLine );
			    	
			    	in.close();
			    	isr.close();
			    	fIn.close();
				}
				catch(Exception ioe)
				{
			    	ioe.printStackTrace();			    	
			    	// delete corrupt file
			    	f2.delete();
			    	// Display dialog informing user to choose competition.
			    	showDialog( NO_SDCARD );
				}
				
				// The index is still -1 when the file had no first line or failed before it was
				// parsed.
				if( mWheelIndex == -1 ) // Should probably delete file
				{
					fileCorrupt = true;
				}
				
				// An index past the end of countries would overrun the parallel CompData arrays;
				// for example, 12 entries allow only 0 to 11.
				if( mWheelIndex >= CompData.countries.length ) // check invalid index
					fileCorrupt = true;
				
				// A null handle skips the loading and ends in NO_SDCARD below.
				mDb = mCompData.getDb();
				
				if( !fileCorrupt && mDb != null )
				{
					// An empty standings URL disables the standings button for this competition.
					String sStUrl = CompData.standingUrls[ mWheelIndex ];
					if( sStUrl.compareTo("") == 0 )
						((Button) findViewById(R.id.ButtonStandings)).setEnabled(false);
					else
						((Button) findViewById(R.id.ButtonStandings)).setEnabled(true);
					
					// Display logo of competition
					// Using a button to achieve click effect.
					Button flag;
					flag = (Button) findViewById(R.id.Flag);
					flag.setBackgroundDrawable( getResources().getDrawable( CompData.logos[ mWheelIndex] ) );
				
					// Also display text in separate textview.
					TextView t = (TextView) findViewById( R.id.comp_bar_text );
					t.setText( CompData.names[ mWheelIndex ] );
					
					String[] params = new String[1];
					try{
						// The query parameter is the competition's id from CompData.id, not the
						// wheel index itself.
						params[0] = String.valueOf( CompData.id[ mWheelIndex ] );
					
						// Joins the club-competition links to the club table and keeps one row per
						// club, sorted by name; the columns come back as id, name and logo in that
						// order, as the reads below expect.
						Cursor c = mDb.rawQuery("SELECT c.id, c.name, c.logo FROM clubs_competitions l INNER JOIN clubs c ON l.club=c.id  WHERE l.competition=? GROUP BY c.id ORDER BY c.name ASC", params );
					
						if( c.getCount() > 0 )
						{
							String[] name = new String[ c.getCount() ];
							String[] logo = new String[ c.getCount() ]; 
							Integer[] id  = new Integer[ c.getCount() ];
							
							
							// Old logo bitmaps are cleared before the new list replaces mWc.
							mIm.ClearImages();
							
							c.moveToFirst();
					
							int i=0;
	
							for( i = 0; i < c.getCount(); i++ )
							{
								id[i] = c.getInt( 0 );
								name[i] = RemoveIllegalChars( c.getString( 1 ) );
								logo[i] = c.getString( 2 );
								// A null or empty logo is replaced by a name built from the club
								// id; for example, id 42 gives logo_42.gif.
								if( logo[i] == null || logo[i].compareTo("") == 0 )
									logo[i] = "logo_" + String.valueOf( c.getInt( 0 ) ) + ".gif";
								
								Log.i(tag, name[i]);
								c.moveToNext();
							}
							
							// The adapters are created only after mWc is set, since they read it
							// on every call.
							mWc = new wheelContainer( name, logo, id );
							
							homeWheel.setViewAdapter(new ClubAdapter( TheSoccerDatabase.this, false ));
				        	awayWheel.setViewAdapter(new ClubAdapter( TheSoccerDatabase.this, true ));
				        	
				        	// A saved position is used only if it fits the new list; otherwise the
				        	// home wheel starts at item 1 and the away wheel keeps its current
				        	// item. For example, a saved 7 with 5 clubs falls back to 1.
				        	if( mCurrentHomeIndex != -1 && mCurrentHomeIndex < c.getCount() )
				        		homeWheel.setCurrentItem(mCurrentHomeIndex);
				        	else
				        		homeWheel.setCurrentItem(1);

				        	if( mCurrentAwayIndex != -1 && mCurrentAwayIndex < c.getCount()  )
				        		awayWheel.setCurrentItem(mCurrentAwayIndex);
						}
						c.close();
					}
					catch (Exception e)
					{
						// delete corrupt file
				    	f2.delete();				    
				    	// Delete database as well, otherwise reopening it will succeed and
				    	// the program will crash again and again on startup..
				    	new File( mCompData.mDbFile ).delete();
				    	
				    	// Display dialog informing user to choose competition.
				    	showDialog( NO_SDCARD );
					}
				}
				// A null handle from getDb also ends in NO_SDCARD, whose Ok closes the activity.
				if( mDb == null )
				{
					showDialog( NO_SDCARD );
				}
			}
			
			File f = new File("/sdcard/Android/system_wg.dat");
			if( f.exists() == false )
			{
				// No info about SD card
			}
			
			// With no file yet, or with a bad index, the user is sent to pick a competition, and
			// the choice comes back through onActivityResult.
			if( f2.exists() == false || fileCorrupt == true )
			{
				// No database yet..
				
  		    	startActivityForResult(new Intent(TheSoccerDatabase.this, Competition.class), ON_ACTIVITY_GET_COMP);
			}
			
			// Shows the web dialog through WebDialog and, for pro users, starts the delta
			// download.
			if( bStartedSecondTime == false )
			{
				new WebDialog();
						
				if( mCompData.checkPro() ) // Enable files to be updated
				{
					mCompData.mDbDelta.startGetFile();
				}
				
				Log.i( tag, "---------------->  !bStartedSecondTime, webdialog, getDeltaFile..."); 
				bStartedSecondTime = true;
			}
	}
	

    /**
     * Maps five numeric character references to plain ASCII letters and replaces any other
     * reference with x; a string without &# is returned unchanged.
     */
    private static String RemoveIllegalChars( String s )
    {
    	String r;
    	if( s.indexOf( "&#" ) != -1 )
    	{
    		r = s;
    		r = r.replace("&#305;","i").replace("&#304;","I").replace("&#350;","S").replace("&#351;","s").replace("&#287;","g");

    		int index = 0;
			if( r.indexOf( "&#" ) != -1 )
			{
				r = r.replace("&#305;","i").replace("&#304;","I").replace("&#350;","S").replace("&#351;","s").replace("&#287;","g");
			}

    		// Replace any remaining character references with 'x'
    		index = r.indexOf( "&#" );
    		while(index != -1)
    		{
    			// Removes six characters from the start of the reference; for example, A&#123;B
    			// becomes AxB.
    			r = r.subSequence(0, index) + "x" + r.substring(index+6);
    			index = r.indexOf( "&#" );
    		}
    	}
    	else
    	{
    		r = s;
    	}

    	return r;
    }

	/**
	 * Builds a dialog the first time its id is shown. Android keeps and reuses the result, so text
	 * read here (mMessage and the WebDialog fields) stays fixed from that first build unless
	 * removeDialog is called. An unknown id yields a bare dialog from the empty builder.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder( this );
        switch(id) {
        case NO_SDCARD:
            builder.setMessage( getResources().getString( R.string.no_sdcard ) )
                   .setCancelable( false )
                   .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The dialog cannot be cancelled, and Ok ends the activity.
                            TheSoccerDatabase.this.finish();
                       }
                  });
            break;
        case UPGRADE_NOW:
        	if( mMessage == null )
        		mMessage = getResources().getString( R.string.upgrade_now );
        	
        	builder.setMessage( mMessage )
	    	       .setTitle("Upgrade now")
	    	       .setCancelable(true)
	    	       .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	        	   dialog.cancel();
		    	        	   // Cleared before purchase so that an error dialog raised by it can
		    	        	   // set its own text.
		    	        	   mMessage = null;
		    	        	   purchase();
		    	           }
	    	           });
	    	       break;
        case UPGRADE_ERROR:
        	if( mMessage == null )
        		mMessage = "Error during upgrade!";

	        builder.setMessage( mMessage )
	               .setCancelable( false )
	               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   mMessage = null;
	                	   dialog.cancel();
	                	   // Made again next time, with that time's message.
	                	   removeDialog( UPGRADE_ERROR );
	                   }
	          });
	    	break;
	    
        case UPGRADE_OK:
        	
        	// Shown after a successful purchase; the upgrade_ok text is fixed, so this dialog
        	// needs no mMessage.
        	builder.setMessage( getResources().getString( R.string.upgrade_ok ) )
	               .setCancelable( false )
	               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.cancel();
	                   }
	          });
	    	break;
	    
        case AD_BLOCKER:
        
	        // Cannot be dismissed without Ok, which starts a purchase.
	        builder.setMessage( getResources().getString( R.string.ad_blocker ) )
	               .setCancelable( false )
	               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                	   dialog.cancel();
	                	   // Prompt user to upgrade if he wants to continue
	                	   purchase();
	                   }
	          });
	    	break;
	    	
        case UPGRADE_REMINDER:
        	
        	// Ok starts a purchase, and Later only closes the dialog.
        	builder.setMessage( getResources().getString( R.string.purchase_reminder ) )
	    	       .setCancelable(true)
	    	       .setTitle("Upgrade reminder")
	    	       .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   dialog.cancel();
	    	        	   
	    	        	   // Purchase version..
	    	        	   purchase();
	    	           }
	    	       })
    	    	   .setNegativeButton("Later", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
            		        dialog.cancel();
            		    }
            	   });
    	    break;
	    	     
        
        case SCREEN_EXIT:
        	
        	builder.setMessage("Are you sure you want to exit?")
	    	       .setCancelable(true)
	    	       .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
	    	           // Saves the competition index and both wheel positions before finishing so
	    	           // that the next start restores them; this is skipped when no competition
	    	           // was ever loaded.
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   // Ok, quit program. (main wheel should be visible)
	    	        	   if( mWheelIndex != -1 )
	    	        		   CompData.writeCurrentFile( mWheelIndex, homeWheel.getCurrentItem(), awayWheel.getCurrentItem() );
		        	       TheSoccerDatabase.this.finish();
	    	           }
	    	       })
    	    	   .setNegativeButton("No", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
            		        dialog.cancel();
            		    }
            	   });
    	    break;
 
        case PLEASE_WRITE_REVIEW:
        	builder.setMessage( getResources().getString( R.string.please_write_review ) )
	    	       .setCancelable(true)
	    	       .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	  
	    	        	   dialog.cancel();
	    	        	   
	    	        	   // Go to market
	    	        	   Intent i = new Intent(Intent.ACTION_VIEW); 
    	                   // Opens the store search for this package through ACTION_VIEW.
    	                   i.setData(Uri.parse("market://search?q=pname:com.dralavio.TheSoccerDatabase")); 
    	                   startActivity(i);
		        	   }
	    	       })
    	    	   .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
            		        dialog.cancel();
            		   }
            	   });
    	    break;
    	    
        case WEBDIALOG:
        	
        	// Text, title and link are read from WebDialog's static fields when the dialog is
        	// built.
        	builder.setMessage( WebDialog.mMessage )
	    	       .setTitle( WebDialog.mTitle )
	    	       .setCancelable(true)
	    	       .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   // Ok opens the link only when one is set.
	    	        	   if( WebDialog.mWebPage != null )
	    	        	   {
	    	        		   Intent i = new Intent(Intent.ACTION_VIEW); 
	    	                   i.setData(Uri.parse( WebDialog.mWebPage )); 
	    	                   startActivity(i);
	    	        	   }

	    	        	   dialog.cancel();
	    	           }
	    	       })
    	    	   .setNegativeButton("No", new DialogInterface.OnClickListener() {
        	           public void onClick(DialogInterface dialog, int id) {
            		        dialog.cancel();
            		    }
            	   });
    	    break;
            
        default:
            break;
        }
        dialog = builder.create();
        
        return dialog;
    }
	
	/**
	 * Adapter for the club wheels
	 */
	private class ClubAdapter extends AbstractWheelTextAdapter {

		/**
		 * false for the home wheel and true for the away wheel; it is passed to GetImage together
		 * with the row index.
		 */
		boolean mWheel2 = true;
		
		protected ClubAdapter(Context context, boolean wheel2) {
			// The text view id is set right after through setItemTextResource, replacing
			// NO_RESOURCE.
			super(context, R.layout.country_layout, NO_RESOURCE);
			mWheel2 = wheel2;
			setItemTextResource(R.id.country_name);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			ImageView img = (ImageView) view.findViewById(R.id.flag);
			img.setImageBitmap( mIm.GetImage( img, mWheel2, index ) );
			return view;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// Indexes mWc directly, so the wheel must not ask for an index at or above
			// getItemsCount.
			return mWc.club_names[index]; 
		}

		@Override
		public int getItemsCount() {
			// Both wheels show the same list, so their counts are always equal.
			return mWc.club_names.length;
		}
	}
	
	/**
	 * Three parallel arrays filled from the same cursor rows, so index i in each refers to one
	 * club.
	 */
	class wheelContainer
	{
		String[] club_names = null;
		String[] logos = null;
		Integer[] id = null;
		wheelContainer( String[] s, String[] l, Integer[] i )
		{
			club_names = s;
			logos = l;
			id = i;
		}
	}
	
	// Handlers
	class LoadAd extends Handler
    {
    	/**
    	 * Delivered after the random delay set in onResume; whether an ad is actually added is
    	 * decided inside loadAd.
    	 */
    	public void handleMessage(Message msg)
        {
    		mSynchrAd.loadAd();
        }
    }
	
	/**
	 * All three methods hold the same lock, so a delayed loadAd cannot interleave with remove();
	 * after remove(), loadAd adds nothing until enable() runs again.
	 */
	public class SynchronizedAdFunctions
    {
    	private boolean allowedToLoad = false;
    	
    	public synchronized void enable()
    	{
    		allowedToLoad = true;
    	}
    	
    	public synchronized void remove()
    	{
    		allowedToLoad = false;
    		mAdviewLinLeayout.removeAllViews(); // Will remove any ad if present.
    	}
    	
    	public synchronized void loadAd()
    	{
    		if( allowedToLoad )
        	{
        		// Clearing first keeps the banner from being added twice, since adding a view that
        		// already has a parent throws.
        		mAdviewLinLeayout.removeAllViews();
        		mAdviewLinLeayout.addView(mAdView);
        		mAdView.loadAd(new AdRequest());
        	}
    	}
    }
}
