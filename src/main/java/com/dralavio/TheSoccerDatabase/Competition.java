/*
 * Lets the user pick a competition on a scrolling wheel and, if it may be opened, writes it as the
 * current selection and closes. The wheel's adapter takes names and logos from CompData and
 * colours each item by CompData.GetType. The scroll listener disables Select while the wheel
 * moves, italicizes the matching line of the legend when it stops, and opens a help dialog when
 * the user keeps stopping on the same item. The Select listener reads the wheel position; a
 * competition of a type other than 1 needs checkPro. An allowed pick is written with default team
 * indices, then a toast is queued and the activity finishes.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class Competition extends Activity {

	private Button select = null;
	private Competition mThis = null;
	WheelView mCompetitionWheel = null;	
	TextView text3 = null;
	TextView text4 = null;
	TextView text5 = null;
	
	protected static final int SHOW_HELP = 33;
	/**
	 * Repeated stops are tracked from -1 and 1. A first stop on item 4 sets the count to 0, a
	 * second stop on 4 raises it to 1, and a third raises it to 2, which exceeds 1 and opens the
	 * help dialog.
	 */
	int mPrevItem = -1;
	int mIncorrectCnt = 1;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.competition);  
        select = (Button) findViewById(R.id.Select);
        select.setOnClickListener(mSelectListener);
        mThis = this;
        
        mCompetitionWheel = (WheelView) findViewById(R.id.competition);        
        mCompetitionWheel.setVisibleItems(10);
        mCompetitionWheel.setViewAdapter(new CompetitionAdapter(this));
        mCompetitionWheel.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				// Select stays off while the wheel moves, so a click cannot read an item the wheel
				// is only passing through.
				select.setEnabled(false);
			}			
			@Override
			public void onScrollingFinished(WheelView wheel) {
				// When the wheel stops we enable Select button again
				select.setEnabled(true);
				// The legend line that matches this item's type is italicized and the other two
				// reset. A type outside 1 to 3 leaves all three as they were.
				int c = mCompetitionWheel.getCurrentItem();
				// Set description italic for each stopped category
				if(CompData.GetType(c)==1){
					text3.setTypeface(null, Typeface.ITALIC);		
					text4.setTypeface(null, Typeface.NORMAL);
					text5.setTypeface(null, Typeface.NORMAL);
				} else if(CompData.GetType(c)==2){
					text3.setTypeface(null, Typeface.NORMAL);
					text4.setTypeface(null, Typeface.ITALIC);
					text5.setTypeface(null, Typeface.NORMAL);
				} else if(CompData.GetType(c)==3){
					text3.setTypeface(null, Typeface.NORMAL);
					text4.setTypeface(null, Typeface.NORMAL);
					text5.setTypeface(null, Typeface.ITALIC);
				}				

				// See if user has stopped on the same competition more than once 
				// If so there will be a message box with help instruction
				if(c==mPrevItem)
					mIncorrectCnt++;
				else
					mIncorrectCnt = 0;
					
				if(mIncorrectCnt > 1)
				{
					 showDialog(SHOW_HELP);
				}
				// Stored after the comparison so that the next stop is compared with this one.
				mPrevItem = c;
			}
		});
        
		LinearLayout descr = (LinearLayout) findViewById(R.id.Description);

		TextView text2 = new TextView(this);
		text2.setText("The wheel contains 3 categories:");
		text2.setTextColor(Color.BLACK);
		text2.setTextSize(16);
		text2.setTypeface(null, Typeface.BOLD);
		descr.addView(text2);
		
		// text3 to text5 are kept in fields because the scroll listener restyles them. Their order
		// matches types 1, 2 and 3, and their colours match the item colours the adapter uses.
		text3 = new TextView(this);
		text3.setText("-National club competitions (black)");
		text3.setTextColor(Color.BLACK);
		text3.setTextSize(13);
		descr.addView(text3);
		
		text4 = new TextView(this);
		text4.setText("-International club competitions (blue)");
		text4.setTextColor(Color.BLUE);
		text4.setTextSize(13);
		descr.addView(text4);
		
		text5 = new TextView(this);
		text5.setText("-International country competitions (purple)");
		text5.setTextColor(0xFF500050);
		text5.setTextSize(13);
		descr.addView(text5);
		
		// Show welcome message when the data directory does not exist yet
	   	File pathDir   = Environment.getExternalStorageDirectory();
	    // The directory name is appended to the external storage root. exists() is also true for a
	    // plain file of that name, which then suppresses dialog 100 too.
	    File f = new File(pathDir + "/TheFootballDatabase");
	    if( !f.exists()) 
	    {
    		showDialog(100);
	    }
    }  


    @Override  
    protected Dialog onCreateDialog(int id) {  
        // Each id builds its own message. An id not in the switch yields a dialog from the bare
        // builder. Activity-managed dialogs are built once per id and then reused.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        switch(id) {
		        case 100:  
		        builder.setMessage(getResources().getString(R.string.welcom))  
		               .setCancelable(false)               
		               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
		                   public void onClick(DialogInterface dialog, int id) {  
		                        dialog.cancel();  
		                   }  
		               });  
		             
		        break;     
		          
		        case 1:                              
		        builder.setMessage(getResources().getString(R.string.no_sdcard))  
		               .setCancelable(false)  
		               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
		                   public void onClick(DialogInterface dialog, int id) {  
		                        dialog.cancel();  
		                   }  
		               });  
		        break;
		        
		        case SHOW_HELP:                              
		        builder.setMessage(getResources().getString(R.string.show_help_wheel))  
		               .setCancelable(false)  
		               .setPositiveButton("Ok", new DialogInterface.OnClickListener() {  
		                   public void onClick(DialogInterface dialog, int id) {  
		                        dialog.cancel();  
		                   }  
		               });  
		        break;		        

		      // Shown after a refused selection. Unlike the others it can be cancelled, and Yes
		      // closes this activity as well as the dialog.
		      case 2:  
		          builder.setMessage(getResources().getString(R.string.upgrade_now))  
		                 .setCancelable(true)
		                 .setPositiveButton("Yes", new DialogInterface.OnClickListener() {  
		                     public void onClick(DialogInterface dialog, int id) {  
		                          dialog.cancel();
		                          Competition.this.finish();
		                     }  
		                 });  
		      break;           
        }                 
        AlertDialog alert = builder.create();  
        return alert;  
    }
    
    
   
    /**
     * The item count comes from CompData.names, so CompData.logos must have an entry for every
     * index below names.length.
     */
    private class CompetitionAdapter extends AbstractWheelTextAdapter {   
        protected CompetitionAdapter(Context context) {  
            super(context, R.layout.country_layout, NO_RESOURCE);  
            setItemTextResource(R.id.country_name);  
        }  
        @Override  
        public View getItem(int index, View cachedView, ViewGroup parent) {  
            // super inflates or reuses country_layout and fills country_name through getItemText.
            // This override then recolours that text (type 2 blue, type 3 0xFF500050, any other
            // black) and sets the logo.
            View view = super.getItem(index, cachedView, parent);  
            ImageView img = (ImageView) view.findViewById(R.id.flag);  
            TextView t = (TextView) view.findViewById(R.id.country_name);
	        if(CompData.GetType(index)==2){
	    		t.setTextColor(Color.BLUE);
	        } 
	        else if(CompData.GetType(index)==3){
	        	t.setTextColor(0xFF500050);				
	        } 
	        else
	        {
	        	t.setTextColor(Color.BLACK);
	        }	        
            img.setImageResource(CompData.logos[index]);  
              
            return view;  
        }  
          
        @Override  
        public int getItemsCount() {  
            return CompData.names.length;  
        }       
        @Override  
        protected CharSequence getItemText(int index) {  
            return CompData.names[index];   
        }  
    } 


   View.OnClickListener mSelectListener = new View.OnClickListener() {
 	public void onClick(View v) {	    		
 		// Check if user is allowed to continue
 		CompData.getInstance().competionAllowed = true;
 		
 		// competionAllowed is set back to true on every click, so a refusal of an earlier pick
 		// does not carry over to a type 1 competition.
 		int c = mCompetitionWheel.getCurrentItem();
 		// Type 1 passes without a check. For any other type, a false checkPro clears the flag and
 		// opens dialog 2, and nothing is written.
 		if(CompData.GetType(c)!=1)
 		{
 			// Only national club competitions are available without the pro version
 			CompData c1 = new CompData();
 			if(!c1.checkPro())
 			{ 				
 				CompData.getInstance().competionAllowed = false;
 				showDialog(2); 				
 			}
 		}

 		// Write default current teams
 		if(CompData.getInstance().competionAllowed)
 		{
 			// These indices match the 1 and 0 passed to writeCurrentFile, so the shared instance
 			// and the written file agree on home and away.
 			CompData.getInstance().mCurrentHomeIndex = 1;
 			CompData.getInstance().mCurrentAwayIndex = 0;
 			// A result of -1 opens dialog 1 and keeps this screen open. Otherwise the activity
 			// finishes.
 			if(CompData.writeCurrentFile(c,1,0)==-1)
 				showDialog(1); 				
 	 		else
 	 	 	{
	 			// sendMessage only queues the message. handleMessage therefore runs on the main
	 			// thread after onClick returns, when finish() has already been called, and the
	 			// toast uses mThis as its context.
	 			Message msg = new Message();
	 			msg.arg1 = 1;
	 			handler.sendMessage(msg);
 	 			finish();
 	 	 	}
 		}
 	}
   };


    //Create the handler
	Handler handler = new Handler() {
		// Only arg1 == 1 produces the toast; other messages are ignored.
		@Override
		public void handleMessage(Message msg) { 
			if( msg.arg1 == 1)
			{
				Toast t = Toast.makeText(mThis, "Loading competition data ...", Toast.LENGTH_SHORT);
				t.show();
			}
		}
	};
}
