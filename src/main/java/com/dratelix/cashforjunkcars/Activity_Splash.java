package com.dratelix.cashforjunkcars;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Shows the splash layout for about 500 ms, then opens Activity_Main and finishes itself.
 */
public class Activity_Splash extends Activity {
	private static final String TAG = "ACTIVITY_SPLASH";
	private static Context ActivitySplashContext; 
	/**
	 * Set in onDestroy and checked when the timer's launch runs, so Activity_Main is not opened
	 * once the splash is gone.
	 */
	private boolean activitydead = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		ActivitySplashContext = getBaseContext();
		setContentView(R.layout.activity_splash);
		InitializeActivity();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    Log.d(TAG, "onDestroy ");
	    activitydead = true;
	}
	
	@Override
	 public void onBackPressed() {
		// Closing here cancels the pending launch: it checks isFinishing, and activitydead, which
		// onDestroy sets.
		finish();
 		
 	}
	
	public void finish() {	
	   super.finish(); 
	}
	
	private void InitializeActivity() {
		new Thread(new Runnable() {
            @Override
            public void run() {
            	try {
            	    // An interrupt just ends the wait early.
            	    Thread.sleep(500);
            	} catch (InterruptedException e) {}
            		runOnUiThread(new Runnable() {
                        @Override
                        public void run() {   
                        	// Checked here, on the UI thread, where onDestroy and a back press run.
                        	if(!activitydead && !isFinishing()) {
                        		Intent openmain = new Intent(ActivitySplashContext, Activity_Main.class);
                        		startActivity(openmain);
                        		finish();
                        	}
                        }
                     });
            }
		}).start();
	}

}
