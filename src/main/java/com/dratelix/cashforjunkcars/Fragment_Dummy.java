package com.dratelix.cashforjunkcars;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder fragment that fills a slot with the fragment_dummy layout.
 */
public class Fragment_Dummy extends Fragment{
	private static final String TAG = "DummyFragment";
	/**
	 * Static, so it holds only the view inflated most recently by any instance.
	 */
	private static ViewGroup dummyView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		dummyView = (ViewGroup)inflater.inflate(R.layout.fragment_dummy, container, false);	 
		
		return dummyView;
	}
	
	@Override
    public void onDestroyView(){
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
    }
	
}
