/*
 * Inflates the lead-form layout and exchanges Bundle messages with its host Activity_Main. It
 * registers with the activity when its view is created and unregisters when the view is destroyed.
 * Incoming messages arrive in ObjectReceiver, and outgoing ones go through ObjectSender tagged
 * with OBJECT, TYPE and DATA keys.
 */
package com.dratelix.cashforjunkcars;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_Template extends Fragment implements Activity_Main.ObjectInterface{

	private static final String TAG ="FragmentTemplate";	
	/**
	 * Static, so every instance shares it; it holds the application context rather than the
	 * activity.
	 */
	private static Context context;	
	private ViewGroup viewgroup;

	//Create Activity Interface
	private Activity_Main mainAct;

	
	//Object Receiver
	@Override
	public void ObjectReceiver(Bundle Data) {
		Log.d(TAG, "FragmentReceivedData");
		
		// Data must carry a TYPE string, and only a back press is acted on, by asking the activity
		// to close the app.
		if(Data.getString("TYPE").equals("EVENT_BACKPRESS")){
			CloseEvent();
		}

	}

	/**
	 * Needs onCreateView to have run first, since mainAct is assigned there.
	 */
	public void ObjectSender(Bundle Data) {
		mainAct.ObjectReciver(Data);
		
	}
	
	
	//Register and Unregister object
	private void Instance(boolean register){
		if(register == true){
			mainAct.registerObject(this, 1);			
		}else{
			mainAct.unregisterObject(this);
			
		}
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		Log.d(TAG,"onDestroyView");
		
		Instance(false);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,"onCreateView");
		

		//Set Instance of Activity_Main
		mainAct = (Activity_Main) getActivity();
		// mainAct must be set before this call, because Instance calls through it.
		Instance(true);
		
		//Instantiate views in class
		viewgroup = (ViewGroup) inflater.inflate( R.layout.fragment_lead_form, container, false); //Initial Empty
		context = mainAct.getApplicationContext();
		
		InitializeFragment();
	    return viewgroup;

	}
	
	private void CloseEvent(){
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LEADFORM");
		Data.putString("TYPE", "EVENT_CLOSEAPP");
		Data.putBoolean("DATA", true);
		ObjectSender(Data);		
	}
	private void InitializeFragment(){
		
	}
	
	private void HandleEvent(String name){
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LEADFORM");
		Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
		// Any other name sends the change event with no DATA entry.
		if(name.equals("FRAGMENT_LEADIMAGE")){
			Data.putStringArray("DATA", new String[]{

					"FRAGMENT_LEADIMAGE",
					"FRAGMENTCHANGE_INFROMRIGHT",
					"CONTAINER"
				});
		}
			
		ObjectSender(Data);
		
		
	}

}
