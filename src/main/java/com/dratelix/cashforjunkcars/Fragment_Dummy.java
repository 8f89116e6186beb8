/*
 * Fills a container with the fragment_dummy layout and no other behavior besides logging. The
 * activity uses it as a placeholder in the menu container at first start and in the main container
 * when that is cleared.
 */
package com.dratelix.cashforjunkcars;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment_Dummy extends Fragment{
	private static final String TAG = "DummyFragment";
	/**
	 * The view this instance inflated most recently.
	 */
	private ViewGroup dummyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container itself.
		dummyView = (ViewGroup)inflater.inflate(R.layout.fragment_dummy, container, false);	 
		
		return dummyView;
	}
	
	@Override
    public void onDestroyView(){
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }
	
}
