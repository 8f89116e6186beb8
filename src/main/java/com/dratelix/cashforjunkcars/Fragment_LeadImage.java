/*
 * Runs the lead-photo screen: it inflates its layout, wires four clickable views to itself, and
 * talks to Activity_Main only through Bundles carrying "OBJECT", "TYPE" and "DATA" keys. It
 * registers with the activity in onCreateView and unregisters in onDestroyView, so messages reach
 * it only while its view exists. Tapping either photo control sends EVENT_TAKEPICTURE, and a reply
 * of the same type carries a URI string that is decoded into a downsampled bitmap for the
 * add-photo image. Back press and the action-bar views send fragment-change requests instead.
 */
package com.dratelix.cashforjunkcars;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Fragment_LeadImage extends Fragment implements Activity_Main.ObjectInterface,View.OnClickListener{

	private Activity_Main mainAct;
	private final static String TAG = "FragmentLeadImage";
	/**
	 * Static, so it is shared by every instance; it holds the application context set in
	 * onCreateView and read when a picture arrives, and is null before the first onCreateView.
	 */
	private static Context context;
	private ViewGroup viewgroup;
	
	private ImageView FRAGMENTLEADIMAGE_ACTIONBAR_RL1_Image;
	private ImageView FRAGMENTLEADIMAGE_ImageAddPhoto;
	private Button FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit;
	private Button FRAGMENTLEADIMAGE_AddPhotoButton;
	
	@Override
	public void ObjectReceiver(Bundle Data) {
		Log.d(TAG, "FragmentReceivedData");

		// Incoming Bundles must carry a non-null TYPE string; types other than the two below are
		// ignored.
		String type = Data.getString("TYPE");
		if (type.equals("EVENT_BACKPRESS")) {
			CloseEvent();
		}else if(type.equals("EVENT_TAKEPICTURE")){
			OpenPicture(Data);
		}
	}

	public void ObjectSender(Bundle Data) {
		// mainAct is assigned in onCreateView, so sending before then has no activity to call.
		this.mainAct.ObjectReciver(Data);
	}
	
	// ===========================================================================
	// REGISTER FOR OBJECT RECEIVER AND SENDER
	// ===========================================================================
	private void Instance(boolean Active) {
		if (Active) {
			mainAct.registerObject(this, 1);
		} else {
			mainAct.unregisterObject(this);
		}
	}

	// ===========================================================================
	// OVERRIDE METHOD ONDESTROYVIEW
	// ===========================================================================
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		Log.d(TAG, "onDestroyView");
		// Unregistering here stops the activity from routing events to views that are being torn
		// down.
		Instance(false);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceSate){
		Log.d(TAG, "onCreateView");
		// mainAct must be set before Instance(true), which calls into it.
		this.mainAct = (Activity_Main) getActivity();
		Instance(true);
		
		viewgroup = (ViewGroup)inflater.inflate(R.layout.fragment_lead_image, container,false);
		// The layout must be inflated before InitializeFragment, which looks up its views in
		// viewgroup.
		context = mainAct.getApplicationContext();
		InitializeFragment();
		
		return viewgroup;
			
	}

	
	private void CloseEvent(){
		
        // Sends EVENT_CLOSEAPP with false first, then asks to return to the lead form, sliding in
        // from the left.
        Bundle Data1 = new Bundle();
        Data1.putString("OBJECT","FRAGMENT_LEADIMAGE");
        Data1.putString("TYPE", "EVENT_CLOSEAPP");
        Data1.putBoolean("DATA", false);
        ObjectSender(Data1);
        
		Bundle Data = new Bundle();
        Data.putString("OBJECT","FRAGMENT_LEADIMAGE");
        Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
        Data.putStringArray("DATA", new String[] { "FRAGMENT_LEADFORM", "FRAGMENTCHANGE_INFROMLEFT", "CONTAINER"});
        ObjectSender(Data);
	}
	
	
	private void InitializeFragment(){
		// Find Views In The Fragment Of The Layout and Set OnClickListener
		
		// ImageViews
		FRAGMENTLEADIMAGE_ACTIONBAR_RL1_Image = (ImageView) viewgroup.findViewById(R.id.FRAGMENTLEADIMAGE_ACTIONBAR_RL1_Image);
		FRAGMENTLEADIMAGE_ImageAddPhoto = (ImageView) viewgroup.findViewById(R.id.FRAGMENTLEADIMAGE_ImageAddPhoto);
		FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit);
		FRAGMENTLEADIMAGE_AddPhotoButton = (Button) viewgroup.findViewById(R.id.FRAGMENTLEADIMAGE_AddPhotoButton);
		
		// Set ColorFilters
		FRAGMENTLEADIMAGE_ACTIONBAR_RL1_Image.setColorFilter(Color.WHITE);
		
		// Set OnClickListeners
		FRAGMENTLEADIMAGE_ACTIONBAR_RL1_Image.setOnClickListener(this);
		FRAGMENTLEADIMAGE_ImageAddPhoto.setOnClickListener(this);
		FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit.setOnClickListener(this);
		FRAGMENTLEADIMAGE_AddPhotoButton.setOnClickListener(this);

	}
	
	 @Override
	 public void onClick(View v) {
		 // The photo image and the add-photo button lead to the same request.
		 switch (v.getId()) {
		 case R.id.FRAGMENTLEADIMAGE_ACTIONBAR_RL1_Image:
			 Log.d(TAG, "FRAGMENTLEADIMAGE_ACTIONBAR_RL1_Image click");
			 HandleEvent("FRAGMENT_LEADFORM");
			 break;
		 case R.id.FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit:
			 Log.d(TAG, "FRAGMENTLEADFORM_ACTIONBARBOTTOM_Submit click");
			 HandleEvent("FRAGMENT_LEADCOMPLETE");
			 break;
		case R.id.FRAGMENTLEADIMAGE_ImageAddPhoto:
			 Log.d(TAG, "FRAGMENTLEADIMAGE_ImageAddPhoto click");
			 TakeAPhoto();
			 break;
		case R.id.FRAGMENTLEADIMAGE_AddPhotoButton:
			 Log.d(TAG, "FRAGMENTLEADIMAGE_AddPhotoButton click");
			 TakeAPhoto();
			 break;
		}
	 }
	 
	 
	 private void TakeAPhoto(){
		
		 Bundle Data = new Bundle();
		 Data.putString("OBJECT", "FRAGMENT_LEADIMAGE");
		 Data.putString("TYPE", "EVENT_TAKEPICTURE");
		 // The request carries no data; the activity's reply supplies the picture location.
		 Data.putString("DATA",null);
		 ObjectSender(Data);
	 }
	 
	 private void OpenPicture(Bundle data){
	final String	location = data.getString("DATA");
		
		// The view update must happen on the UI thread, and the decode runs there as well; if the
		// stream cannot be opened or read, the trace is printed and the image is left unchanged.
		mainAct.runOnUiThread(new Runnable(){

			@Override
			public void run() {
				try {
					Bitmap bitmap = getThumbnail(Uri.parse(location), context);
					FRAGMENTLEADIMAGE_ImageAddPhoto.setImageBitmap(bitmap);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
			}
			
			
		});
	 }

private static int getPowerOfTwoForSampleRatio(double ratio){
	// The ratio is floored and then rounded down to a power of two: 3.0 becomes 3 and then 2, and
	// 0.5 becomes 0, which falls back to 1.
	int k = Integer.highestOneBit((int)Math.floor(ratio));
	if(k==0) return 1;
	else return k;
	
}  


	public Bitmap getThumbnail(Uri uri, Context mContext) throws FileNotFoundException, IOException{
	    InputStream input = mContext.getContentResolver().openInputStream(uri);

	    BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	    onlyBoundsOptions.inJustDecodeBounds = true;
	    onlyBoundsOptions.inDither=true;//optional
	    onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional
	    // This first pass reads only the dimensions, and the consumed stream is reopened for the
	    // real decode.
	    BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
	    input.close();
	    
	    // A width or height of -1 means the bounds decode failed, so null is returned and the
	    // caller shows no bitmap.
	    if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)){
	        return null;
	    }
	    
	    // The longer side drives the scaling, so portrait and landscape images shrink alike.
	    int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

	    // The division is integer division: 1000 / 350 gives 2, a sample size of 2 and about 500
	    // px, while 401 gives 1, so there is no reduction; sizes of 400 or less keep a ratio of
	    // 1.0.
	    double ratio = (originalSize > 400) ? (originalSize / 350) : 1.0;

	    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	    bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
	    bitmapOptions.inDither=true;//optional
	    bitmapOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;
	    input = mContext.getContentResolver().openInputStream(uri);
	    Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
	    input.close();
	    return bitmap;
	}
	
	private void HandleEvent(String name){
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_LEADIMAGE");
		Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
	
		// Any other name leaves DATA unset, so the request still goes out with no target.
		if(name.equals("FRAGMENT_LEADFORM")){
			Data.putStringArray("DATA", new String[] { "FRAGMENT_LEADFORM", "FRAGMENTCHANGE_INFROMLEFT", "CONTAINER"});
		}else if(name.equals("FRAGMENT_LEADCOMPLETE")){
			Data.putStringArray("DATA", new String[] { "FRAGMENT_LEADCOMPLETE", "FRAGMENTCHANGE_INFROMRIGHT", "CONTAINER"});
		}
        ObjectSender(Data);

	}
	

}
