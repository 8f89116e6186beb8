/*
 * Clears the saved lead fields from private shared preferences and shows a screen whose close
 * button sends the user back to the lead form. It registers itself with Activity_Main when its
 * view is created and unregisters when the view is destroyed. Messages in both directions are
 * Bundles keyed by OBJECT, TYPE and DATA.
 */
package com.dratelix.cashforjunkcars;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class Fragment_LeadComplete extends Fragment implements Activity_Main.ObjectInterface {

	private static final String TAG = "FragmentLeadComplete";
	private static final String DATA_FILE = "DATA_FILE";
	
	private Activity_Main mainAct;
	private ViewGroup viewgroup;
	/**
	 * Static, so every instance shares it; it is set from the application context in onCreateView
	 * before InitializeFragment reads preferences through it.
	 */
	private static Context context;
	
	//ActionBar Elements
	private Button 	FRAGMENTLEADFORM_ACTIONBARBOTTOM_Close;

	
	/**
	 * Only a TYPE of EVENT_BACKPRESS is acted on; any other TYPE is ignored.
	 */
	public void ObjectReceiver(Bundle Data) {
		
		Log.d(TAG,"FragmentReceivedData");
		
		if (Data.getString("TYPE").equals("EVENT_BACKPRESS")) {
			CloseEvent();
		}
	}
	
	public void ObjectSender(Bundle Data) {
		mainAct.ObjectReciver(Data);
	}
	
	// true registers this fragment with the activity, false unregisters it
	private void Instance(boolean register) {
		if (register) {
			mainAct.registerObject(this, 1);
		} else {
			mainAct.unregisterObject(this);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG,"onDestroyView");
		// Pairs with Instance(true) in onCreateView, so each created view is registered once and
		// unregistered once.
		Instance(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,"onCreateView");
		
		// The cast throws ClassCastException if the host activity is not an Activity_Main.
		mainAct = (Activity_Main) getActivity();
		
		Instance(true);
		
		viewgroup = (ViewGroup) inflater.inflate(R.layout.fragment_lead_complete, container, false);
		 // Must be set before InitializeFragment runs, because it opens SharedPreferences through
		 // this context.
		 context = mainAct.getApplicationContext();  
		
		// Call InitializeFragment()
		InitializeFragment();
		
		// Return Fragment
		return viewgroup; 
	}
	
	private void CloseEvent () {
        
        // Tell the activity not to close the app
        Bundle Data = new Bundle();
    	Data.putString("OBJECT", "FRAGMENT_LEADCOMPLETE");
    	Data.putString("TYPE", "EVENT_CLOSEAPP");
    	Data.putBoolean("DATA", false);
		ObjectSender(Data);
		
        // Move to FragmentLeadForm
		Data = new Bundle();
    	Data.putString("OBJECT", "FRAGMENT_LEADCOMPLETE");
    	Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
    	Data.putStringArray("DATA", new String[] {"FRAGMENT_LEADFORM", "FRAGMENTCHANGE_FADE", "CONTAINER"});
		ObjectSender(Data);
	}
	
	private void InitializeFragment() {

		// Putting null for a key removes it, so these nine lead fields are erased each time the
		// view is created.
		SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsE = prefs.edit();
		prefsE.putString("String_make",null);
		prefsE.putString("String_model",null);
		prefsE.putString("String_year",null);
		prefsE.putString("String_whatisbroken",null);
		prefsE.putString("String_title",null);
		prefsE.putString("String_otherinfo",null);
		prefsE.putString("String_location",null);
		prefsE.putString("String_phone1",null);
		prefsE.putString("String_phone2",null);
		// commit writes synchronously, so the fields are already cleared when this method returns.
		prefsE.commit();
		
		// Button Set OnClick Listener: Button Close
		FRAGMENTLEADFORM_ACTIONBARBOTTOM_Close = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Close);
		FRAGMENTLEADFORM_ACTIONBARBOTTOM_Close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HandleEvent("FRAGMENT_LEADFORM");
			}
		});
	}
	
	/**
	 * Only FRAGMENT_LEADFORM fills DATA; any other value sends the change event with no DATA
	 * entry.
	 */
	private void HandleEvent(String Object) {
		Bundle Data = new Bundle();
    	Data.putString("OBJECT", "FRAGMENT_LEADCOMPLETE");
    	Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
    	
    	if (Object.equals("FRAGMENT_LEADFORM")) {
    		Data.putStringArray("DATA", new String[] {"FRAGMENT_LEADFORM", "FRAGMENTCHANGE_FADE", "CONTAINER"});
    	} 

		ObjectSender(Data);
	}
	
}
