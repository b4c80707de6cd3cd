/*
 * Shows the notice layout full screen with no title bar, and its back_n button closes the screen
 * by finishing the activity.
 */
package com.dralavio.TheSoccerDatabase;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

public class Notice extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView; asked for later,
        // it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice);
        ((Button)findViewById(R.id.back_n)).setOnClickListener(mBackListener);
    }

    // Finish activity when pressed
    OnClickListener mBackListener = new OnClickListener() {
        public void onClick(View v) {
        	finish();
        }
    };
}
