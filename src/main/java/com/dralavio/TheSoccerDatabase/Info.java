/*
 * Shows an info screen that, on first resume, asks through a non-cancelable dialog whether the
 * user likes the app and reveals buttons to match the answer. onCreate wires every button and
 * hides all but back and the thank-you text. The positive answer shows sharing, review and notice
 * buttons with the thank-you text; the negative answer shows problem-report and notice buttons.
 * Each visible button then starts an intent: a store search, a share chooser, an e-mail composer
 * or the Notice activity, while back finishes the activity.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Info extends Activity {
	
	/**
	 * Set after the first dialog, so resuming from a launched intent does not ask again; a
	 * recreated activity starts with it false.
	 */
	private boolean bStartedSecondTime = false;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int YESNO = 1;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.info);
        TextView tv = (TextView)findViewById(R.id.textViewTankYou);
        // The thank-you text stays hidden until the positive answer.
        tv.setVisibility(View.GONE);
        ((Button)findViewById(R.id.Tell)).setOnClickListener(mTellListener);
        ((Button)findViewById(R.id.Tell)).setVisibility(View.GONE);
        ((Button)findViewById(R.id.Notice)).setOnClickListener(mNoticeListener);
        ((Button)findViewById(R.id.Notice)).setVisibility(View.GONE);
        ((Button)findViewById(R.id.Review)).setOnClickListener(mReviewListener);
        ((Button)findViewById(R.id.Review)).setVisibility(View.GONE);
        ((Button)findViewById(R.id.Problem)).setOnClickListener(mProblemListener);
        ((Button)findViewById(R.id.Problem)).setVisibility(View.GONE);
        ((Button)findViewById(R.id.back)).setOnClickListener(mBackListener);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        if (!bStartedSecondTime) {
        	// showDialog calls onCreateDialog the first time this id is shown.
        	showDialog(YESNO);
        	bStartedSecondTime = true;
        }
    }
    
    /**
     * An id other than YESNO yields a dialog built from an empty builder.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch(id) 
        {
        	case YESNO:
        		// setCancelable(false) means the dialog closes only through one of its two
        		// buttons.
        		builder.setMessage("Do you like this app?")
        			.setCancelable(false)
        			.setPositiveButton("I like this app!", new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog, int id) {
        					((Button)findViewById(R.id.Tell)).setVisibility(View.VISIBLE);
        					((Button)findViewById(R.id.Review)).setVisibility(View.VISIBLE);
        					((Button)findViewById(R.id.Notice)).setVisibility(View.VISIBLE);
        					((Button)findViewById(R.id.Problem)).setVisibility(View.GONE);
        					((TextView)findViewById(R.id.textViewTankYou)).setVisibility(View.VISIBLE);
        					// Closing the dialog leaves the newly visible buttons on the screen.
        					dialog.cancel();
        				}
        		}).setNegativeButton("There is a problem...", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
    					((Button)findViewById(R.id.Tell)).setVisibility(View.GONE);
    					((Button)findViewById(R.id.Review)).setVisibility(View.GONE);
    					((Button)findViewById(R.id.Problem)).setVisibility(View.VISIBLE);
    					((Button)findViewById(R.id.Notice)).setVisibility(View.VISIBLE);
    					// The negative answer leaves the share and review buttons hidden and
    					// offers problem reporting instead.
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
    
   
    OnClickListener mReviewListener = new OnClickListener() {
        public void onClick(View v) {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
        	// The market URI searches the store for this package name; startActivity throws
        	// ActivityNotFoundException when no app handles that scheme.
        	intent.setData(Uri.parse("market://search?q=pname:com.dralavio.TheSoccerDatabase"));
        	startActivity(intent);
        }
    };
    
    
    // Finish activity when pressed
    OnClickListener mBackListener = new OnClickListener() {
        public void onClick(View v) {
        	finish();	
        }
    };

	// Tell other people about this app
    OnClickListener mTellListener = new OnClickListener() {
        public void onClick(View v) {
        	Intent sendIntent = new Intent(Intent.ACTION_SEND);
        	// address and sms_body are the extras that SMS apps read; EXTRA_TEXT and EXTRA_SUBJECT
        	// serve mail and other share targets.
        	sendIntent.putExtra("address", "");
        	sendIntent.putExtra("sms_body", "Hi, do you know "+ getResources().getString(R.string.app_name) + "?. A Free soccer-app for iPhone and Android. Download it at http://www.app-site.example/tsdb");
        	sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi, Do you know " + getResources().getString(R.string.app_name) + "? It's a very cool (and free) soccer-app for iPhone and Android. \nYou can find more information about this app here: http://www.app-site.example/tsdb \nHave Fun!");
        	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Cool Football App");
        	sendIntent.setType("text/plain");
        	// The chooser lets the user pick the target app each time.
        	startActivity(Intent.createChooser(sendIntent, "Share with"));
        }
    };
    
    // Report a problem by e-mail
    OnClickListener mProblemListener = new OnClickListener() {
        public void onClick(View v) {
        	
        	Intent i = new Intent(Intent.ACTION_SEND);

        	String userName = "support";
        	String domain = "mail";
        	// The recipient address is assembled from parts at run time and passed as a
        	// one-element array, as EXTRA_EMAIL requires.
        	i.putExtra(Intent.EXTRA_EMAIL,new String[]{ userName + '@' + domain +'.' + "example" });

        	i.putExtra(Intent.EXTRA_SUBJECT, "The Football Database");
        	i.putExtra(Intent.EXTRA_TEXT, "Hi, ");
        	i.setType("plain/text");
        	// NEW_TASK starts the mail composer in its own task.
        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	startActivity(i);     	
        }
    }; 
    

    OnClickListener mNoticeListener = new OnClickListener() {
        public void onClick(View v) {
        	// Opens the Notice activity on top of this one.
        	startActivity(new Intent(Info.this, Notice.class));      
        }
    }; 
}
