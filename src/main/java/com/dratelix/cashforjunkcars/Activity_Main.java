/*
 * Hosts a menu container and a main container of fragments and acts as a message hub between them
 * and any registered objects. Messages are Bundles keyed OBJECT, TYPE and DATA. ObjectSender
 * starts one new thread per registered object, and ObjectBackPress notifies a single one.
 * Fragments send requests back through ObjectReciver, which dispatches on TYPE to swap fragments,
 * clear the main container, close, store a Bundle or open the camera. A capture stores its target
 * Uri in shared preferences so InitializeNeeded can reload it. An OK result uploads the image in
 * the background and broadcasts its Uri to every registered object.
 */
package com.dratelix.cashforjunkcars;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dratelix.helper.LeadItem;
import com.dratelix.helper.ObjectItem;
import com.dratelix.helper.Service_Main;

import java.io.File;
import java.util.ArrayList;

public class Activity_Main extends Activity {

	/**
	 * Sent as the OBJECT value of messages this activity starts itself, and used as a log tag.
	 */
	public static final String ACTIVITY_MAIN = "ACTIVITY_MAIN"; 
	private static final String TAG = "ACTIVITY_MAIN";
	public static final String OBJECT = "OBJECT";
	public static final String DATA = "DATA";
	public static final String TYPE = "TYPE";
	/**
	 * Values for the TYPE key. ObjectReciver acts on EVENT_REMOVEMENU, EVENT_FRAGMENTCHANGE,
	 * EVENT_CLEARFRAGMENTS, EVENT_CLOSEAPP, BUNDLE and EVENT_TAKEPICTURE, and only logs any other
	 * value.
	 */
	public static final String EVENT_BACKPRESS = "EVENT_BACKPRESS";  
	public static final String EVENT_CLOSEAPP = "EVENT_CLOSEAPP"; 
	public static final String EVENT_REMOVEMENU = "EVENT_REMOVEMENU";  
	public static final String EVENT_ACTIONBAR_BUTTONS = "EVENT_ACTIONBAR_BUTTONS"; 
	public static final String EVENT_FRAGMENTCHANGE = "EVENT_FRAGMENTCHANGE"; 
	public static final String BUNDLE = "BUNDLE"; 
	public static final String EVENT_CLEARFRAGMENTS = "EVENT_CLEARFRAGMENTS"; 
	public static final String EVENT_TAKEPICTURE = "EVENT_TAKEPICTURE"; 
	public static final String EXTRA = "EXTRA"; 
	public static final String ACTIONBAR_EXTRA_OFF = "ACTIONBAR_EXTRA_OFF"; 
	public static final String ACTIONBAR_SEARCH_OFF = "ACTIONBAR_SEARCH_OFF"; 
	public static final String ACTIONBAR_EXTRA_ON = "ACTIONBAR_EXTRA_ON"; 
	public static final String ACTIONBAR_SEARCH_ON = "ACTIONBAR_SEARCH_ON"; 
	
	/**
	 * Fragment names that FragmentChange turns into a new fragment instance when given as the
	 * first element of the DATA array.
	 */
	public static final String FRAGMENT_MENU = "FRAGMENT_MENU";
	public static final String FRAGMENT_LEADFORM = "FRAGMENT_LEADFORM";
	public static final String FRAGMENT_LEADIMAGE = "FRAGMENT_LEADIMAGE";
	public static final String FRAGMENT_LEADCOMPLETE = "FRAGMENT_LEADCOMPLETE";
	public static final String FRAGMENT_DUMMY = "FRAGMENT_DUMMY";
	public static final String FRAGMENT_LOGIN = "FRAGMENT_LOGIN";
	public static final String FRAGMENT_CREATEACCOUNT = "FRAGMENT_CREATEACCOUNT";
	public static final String FRAGMENT_REFERRALACCOUNT = "FRAGMENT_REFERRALACCOUNT";
	public static final String FRAGMENT_TOWERACCOUNT = "FRAGMENT_TOWERACCOUNT";
	public static final String FRAGMENT_LEADFULLPOST = "FRAGMENT_LEADFULLPOST";
	/**
	 * Third DATA element of a fragment change, naming which container is replaced.
	 */
	public static final String CONTAINERMENU = "CONTAINERMENU";
	public static final String CONTAINER = "CONTAINER";
	/**
	 * Second DATA element of a fragment change; any other value leaves the transaction without
	 * custom animations.
	 */
	public static final String FRAGMENTCHANGE_INFROMTOP = "FRAGMENTCHANGE_INFROMTOP";
	public static final String FRAGMENTCHANGE_FADE = "FRAGMENTCHANGE_FADE";
	public static final String FRAGMENTCHANGE_FLIP_FORWARD = "FRAGMENTCHANGE_FLIP_FORWARD";
	public static final String FRAGMENTCHANGE_FLIP_BACK = "FRAGMENTCHANGE_FLIP_BACK";
	public static final String FRAGMENTCHANGE_INFROMRIGHT = "FRAGMENTCHANGE_INFROMRIGHT";
	public static final String FRAGMENTCHANGE_INFROMLEFT = "FRAGMENTCHANGE_INFROMLEFT";
	public static final String FRAGMENTCHANGE_SLIDEMENU = "FRAGMENTCHANGE_SLIDEMENU";
	public static final String INITIALIZE_LOCATION = "INITIALIZE_LOCATION";
	public static final String CATEGORY_LOOKUP = "CATEGORY_LOOKUP";
	public static final String FULL_CATEGORY_LOOKUP = "FULL_CATEGORY_LOOKUP";
	public static final String RESET_CATEGORY_LOOKUP = "RESET_CATEGORY_LOOKUP";

	public static final String TEMPLATE_COMPLETE = "TEMPLATE_COMPLETE";
	public static final String FULL_TEMPLATE_SCRAPE = "FULL_TEMPLATE_SCRAPE";
	public static final String FULL_TEMPLATE_SCRAPE_SUCCESSFUL = "FULL_TEMPLATE_SCRAPE_SUCCESSFUL";
	public static final String UPLOADCRAIGSLISTIMAGES = "UPLOADCRAIGSLISTIMAGES";
	public static final String LOGINTOCRAIGSLISTACCOUNT = "LOGINTOCRAIGSLISTACCOUNT";
	
	/**
	 * Private shared-preferences file holding the captured image Uri and the current lead id and
	 * phone read for the upload.
	 */
	private static final String DATA_FILE = "DATA_FILE";
	
	/**
	 * Holds Bundles by the sending object's name; a later BUNDLE message from the same name
	 * replaces the earlier one.
	 */
	private Bundle STOREDBUNDLE = new Bundle();
	//where all data is sent
	private ArrayList<ObjectItem> Objects = new ArrayList<ObjectItem>();
	/**
	 * Fragments currently placed in the main and menu containers; FragmentChange replaces either
	 * one, and ClearFragments replaces the main one.
	 */
	private Fragment Container;
	private Fragment ContainerMenu;
	
	/**
	 * Written into the saved instance state under SAVED_MENU_CONTAINER and SAVED_CONTAINER.
	 */
	private String SAVED_CONTAINERMENU = FRAGMENT_DUMMY;
	private String SAVED_CONTAINER  = FRAGMENT_LEADFORM;
	private Context MainActivityContext;
	
	//////////////////////////////////////////Image Handling
	 public File IMAGEFILE;
     private String imageName = null;
     private static  String root = null;
     private static  String imageFolderPath = null;
     /**
      * Request code that onActivityResult matches to recognise the camera result.
      */
     private static final int CAMERA_IMAGE_REQUEST = 1;
	 /**
	  * Static and also saved in preferences, so the camera output location, and IMAGEFILE with it,
	  * can be reloaded by InitializeNeeded on a fresh start or a recreation.
	  */
	 private static Uri fileUri = null;
	 /**
	  * Counts upload retries across calls to AddImageToServer; a new retry starts only while it is
	  * below 5.
	  */
	 private int RetryCount = 0;
	 ////////////////////////////////////////////////
	 public LeadItem LeadFullItem;
	 
	 
	 //////////////////////////////////////////////OBJECTS ///////////////////////////////////////////////////////////
	 /** 
	  * Object Interface is set to where an interface can called to implement data to identified classes
	  * DO NOT FORGET TO IMPLEMENT.
	  * @param Data {String OBJECT, String TYPE, DATA}
	  */
	public interface ObjectInterface {
			/**
			 * Called from ObjectSender and ObjectBackPress on background threads, so any view work
			 * in an implementation has to be posted to the UI thread.
			 */
			void ObjectReceiver(Bundle Data);
	}
	 /** 
	  * registerObject is called anytime an object is detected in a class.
	  * Every registered object receives sent data. On back press the first
	  * object of type 2 is notified, or if there is none, the first of type 1.
	  * @param type int
	  */
	public void registerObject(ObjectInterface object, int type) {
	     // Duplicates are not checked, so registering the same object twice makes it receive each
	     // broadcast twice.
	     this.Objects.add(new ObjectItem(object,type));
	}
	 /** 
	  * This unRegisterObject is called anytime an object is destroyed in a class.
	  * @param object ObjectInterface
	  */
	public void unregisterObject(ObjectInterface object) {
	    // Removes only the first matching entry; an object registered twice keeps one entry.
	    for (int i = 0; i < Objects.size(); i++) {
	        if(Objects.get(i).getObject().equals(object)){
	            Objects.remove(i);
	            break;
	        }
	     }
	 }
	/** 
	  * This ObjectSender is a subroutine to post data to all objects
	  * @param data Bundle
	  */
	private void ObjectSender(final Bundle data) {
	    Log.d(ACTIVITY_MAIN, "SENDING DATA");
	    // Each receiver gets its own thread and the same Bundle instance, so the order in which
	    // receivers run is not fixed.
	    for (final ObjectItem Object : Objects) {
	        new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    Object.getObject().ObjectReceiver(data);
	                }           
	        }).start(); 
	    }
	}
	/** 
	  * This is a back press subroutine that begins and runs on a new Thread. 
	  * Implementation is required to setup OBJECT with string. 
	  * @param {String OBJECT, String TYPE, String DATA}
	  */
	private void ObjectBackPress(final Bundle data) {
		   new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	boolean found = false;
	            	// Exactly one object is notified: the first type 2 entry in registration
	            	// order, else the first type 1 entry. For example, with [A type 1, B type 2, C
	            	// type 2] only B is told. With neither type registered, the back press does
	            	// nothing.
	            	for(int type = 2; type > 0; type--){
	            		for(int item = 0; item < Objects.size(); item++) {
			                ObjectItem OBJ = Objects.get(item);
			                if(OBJ.getType() == type) {
			                    OBJ.getObject().ObjectReceiver(data);
			                    found = true;
			                    break;
			                } 
			            }
			            // Ends the outer loop so a type 1 object is not also notified after a type
			            // 2 one was.
			            if(found) { 
		                    break;
		                } 
	            	}  
	            }        
	    }).start(); 
	}
	 /** 
	  * This ObjectReceiver is a place to handle data coming from a sent object. 
	  * Implementation is required to setup OBJECT with string. 
	  * @param {String OBJECT, String TYPE, String DATA}
	  */
	public void ObjectReciver(Bundle Data) {
		   // TYPE must be set; if it is missing, type is null and the equals calls below throw.
		   String object = Data.getString(OBJECT);
		   String type = Data.getString(TYPE);
		   Log.d(ACTIVITY_MAIN, object+" sent data to Activity_Main");
		   Log.d(ACTIVITY_MAIN, "DataType = "+type);
		   
		   if(type.equals(EVENT_REMOVEMENU)){
			   EventMenuRemoved();
		   } else if (type.equals(EVENT_FRAGMENTCHANGE)) {
			   FragmentChange(Data);
		   } else if (type.equals(EVENT_CLEARFRAGMENTS)) {
			   ClearFragments(Data);
		   } else if (type.equals(EVENT_CLOSEAPP)) { 
			   CloseEvent(Data);
		   }
		   else if (type.equals(BUNDLE)) {
			   // The sender's OBJECT name is the key, so GetBundle with that name later returns
			   // this whole Bundle, including its OBJECT and TYPE entries.
			   StoreBundle(object, Data);
		   } else if (type.equals(EVENT_TAKEPICTURE)){
			  CaptureImage();
		   }
	}
	 /** 
	  * StoreBundle can be used to retain data
	  * @param String Object
	  * @param Bundle Data
	  */
	public void StoreBundle(String object, Bundle Data){
		STOREDBUNDLE.putBundle(object, Data);
	}
	 /**
	  * GetBundle can be used to retrieve data from a bundle 
	  * @param String Object
	  * @return Bundle Data
	  */
	public Bundle GetBundle(String object){
		// Returns null when nothing was stored under that name.
		return STOREDBUNDLE.getBundle(object);
	}
	
	
	
	
	
	/////////////////////////////////////////////ACTIVITY LIFE EVENTS///////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreateActivity");
		InitializeCore();
		
		// A launch intent carrying an Alarm extra opens the tower account fragment, and only the
		// other branch reloads the saved image Uri.
		Bundle b = getIntent().getExtras(); 
		if(b != null && b.getString("Alarm") != null) {
			OpenTowerFragment();
		} else {
			// After a recreation the fragment manager restores the earlier fragments, so adding
			// new ones here would stack duplicates.
			if (savedInstanceState!=null) {
				Log.d(TAG, "RestoreInstanceOfActivity Data");
			}else {
				InitializeFragments();
			}
			// Also after a recreation, when the camera may still be open and the statics are gone.
			InitializeNeeded();
		}
	}

	
	/**
	 * Rebuilds fileUri and IMAGEFILE from the Uri string that CaptureImage stored; with no stored
	 * value both keep their current values.
	 */
	private void InitializeNeeded(){
		// The same DATA_FILE is read and written by the image methods.
		SharedPreferences prefs = getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
		String temp = prefs.getString("String_imageURI", null);
		if(temp != null) {
			fileUri = Uri.parse(temp); 
			IMAGEFILE = new File(fileUri.getPath());
		} 
	}
	/**
	 * This is a called to set animations to onStart event. 
	 */
	@Override
	protected void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.fadein,R.anim.fadeout);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState){  
	   super.onSaveInstanceState(savedInstanceState);
	   Log.d(TAG, "onSaveInstanceState");
	   savedInstanceState.putString("SAVED_MENU_CONTAINER", SAVED_CONTAINERMENU);
	   savedInstanceState.putString("SAVED_CONTAINER", SAVED_CONTAINER);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    Log.d(TAG, "RestoreInstanceOfActivity");
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    Log.d(TAG, "onDestroy ");
	}
	/**
	 * This is a called to overrides the back press.
	 */	
	@Override
	 public void onBackPressed() {
		// The framework's back handling is not called; the event goes to one registered object,
		// which decides whether to navigate or close.
		Bundle Data = new Bundle();
		Data.putString(OBJECT, ACTIVITY_MAIN);
		Data.putString(TYPE, Activity_Main.EVENT_BACKPRESS);
		Data.putString(DATA, null);
		ObjectBackPress(Data);
 		
 	}
	/**
	 * This is a called to close the activity.
	 */	
	public void finish() {	
	   super.finish(); 
	}

	//////////////////////////////////Initialize//////////////////////////////////////////////////////
	
	/**
	 * This is used to set the main layout and context.
	 */	
	private void InitializeCore() {
		// Must run before any fragment transaction so that the fragment_menu and
		// fragment_container views exist.
		setContentView(R.layout.activity_main);
		MainActivityContext = getApplicationContext();
		
	}
	/**
	 * This is a called on first load to initialize requested fragments.
	 */	
	private void InitializeFragments(){
		    ContainerMenu = new Fragment_Dummy();
		    Container = new Fragment_LeadForm();
			getFragmentManager().beginTransaction().add(R.id.fragment_menu, ContainerMenu).commit();
			getFragmentManager().beginTransaction().add(R.id.fragment_container, Container).commit();
	}
	
	private void OpenTowerFragment(){
		// Routed through ObjectReciver as a fade into the main container; on this path nothing is
		// placed in the menu container.
		Bundle Data = new Bundle();
		Data.putString(OBJECT, ACTIVITY_MAIN);
		Data.putString(TYPE, EVENT_FRAGMENTCHANGE);
		Data.putStringArray(DATA, new String[]{FRAGMENT_TOWERACCOUNT,FRAGMENTCHANGE_FADE,CONTAINER});
		ObjectReciver(Data);
	}
	
/////////////////////////////////EVENTS/////////////////////////////////////////////
	private void CloseEvent(Bundle Data) {
		// A message without a DATA boolean closes the activity because the default is true; only
		// an explicit false keeps it open.
		boolean data = Data.getBoolean(DATA, true);
		if(data){
			finish();
		}
	}

	private void FragmentChange(Bundle Data) {
		// DATA must hold at least three strings: fragment name, animation name and container name.
		// For example, {FRAGMENT_LEADIMAGE, FRAGMENTCHANGE_INFROMRIGHT, CONTAINER} slides a new
		// Fragment_LeadImage into the main container.
		String[] data = Data.getStringArray(DATA);
		for(int i = 0; i < data.length; i++){
			Log.d(TAG,data[i]);
		}
		String fragmenttype = data[0];
		String animationtype = data[1];
		String containertype = data[2];
		Fragment fragment = null;
		
		// Each change creates a new instance rather than reusing an earlier fragment.
		if(fragmenttype.contentEquals(FRAGMENT_LEADFORM)) {
			  fragment = new Fragment_LeadForm();
		} else if(fragmenttype.contentEquals(FRAGMENT_DUMMY)){
		  	  fragment = new Fragment_Dummy();
		} else if(fragmenttype.contentEquals(FRAGMENT_LEADIMAGE)) {
		  	  fragment = new Fragment_LeadImage();
		} else if(fragmenttype.contentEquals(FRAGMENT_MENU)) {
			  fragment = new Fragment_Menu();
		} else if(fragmenttype.contentEquals(FRAGMENT_LEADCOMPLETE)) {
			  fragment = new Fragment_LeadComplete();
		} else if(fragmenttype.contentEquals(FRAGMENT_LOGIN)) {
			  fragment = new Fragment_Login();
		} else if(fragmenttype.contentEquals(FRAGMENT_CREATEACCOUNT)) {
		  	  fragment = new Fragment_CreateAccount();
		} else if(fragmenttype.contentEquals(FRAGMENT_REFERRALACCOUNT)){
		      fragment = new Fragment_ReferralAccount();
		} else if(fragmenttype.contentEquals(FRAGMENT_TOWERACCOUNT)){
			  fragment = new Fragment_TowerAccount();
		} else if(fragmenttype.contentEquals(FRAGMENT_LEADFULLPOST)){
			  fragment = new Fragment_LeadFullPost();
		}
		
		// The transaction is committed only in the two container branches below, so an unknown
		// container name leaves both containers unchanged.
		FragmentTransaction fragmenttransaction = getFragmentManager().beginTransaction();
		//animation
		fragmenttransaction = FragmentChangeAnimation(fragmenttransaction, animationtype);
		//replace
		if(containertype.equals(CONTAINERMENU)) {
			ContainerMenu = fragment;
			fragmenttransaction.replace(R.id.fragment_menu, ContainerMenu).commit();
		}
		else if(containertype.equals(CONTAINER)) {
			Container = fragment;
			fragmenttransaction.replace(R.id.fragment_container, Container).commit();
		}
	}
	
	private FragmentTransaction FragmentChangeAnimation(FragmentTransaction FT, String type) {
		if(type.equals(FRAGMENTCHANGE_INFROMTOP)){
			FT.setCustomAnimations(R.animator.slidein_from_top, R.animator.slideout_to_top);
		} else if(type.equals(FRAGMENTCHANGE_FADE)){
			FT.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
		} else if(type.equals(FRAGMENTCHANGE_FLIP_FORWARD)){
			FT.setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out);
		} else if(type.equals(FRAGMENTCHANGE_FLIP_BACK)){
			FT.setCustomAnimations(R.animator.card_flip_left_in, R.animator.card_flip_left_out);
		} else if(type.equals(FRAGMENTCHANGE_INFROMRIGHT)){
			FT.setCustomAnimations(R.animator.slidein_from_right, R.animator.slideout_to_left);
		} else if(type.equals(FRAGMENTCHANGE_INFROMLEFT)){
			FT.setCustomAnimations(R.animator.slidein_from_left, R.animator.slideout_to_right);
		} else if(type.equals(FRAGMENTCHANGE_SLIDEMENU)){
			// The menu enters from the left and, when replaced, leaves to the left.
			FT.setCustomAnimations(R.animator.slidein_from_left, R.animator.slideout_to_left);
		}
		return FT;
	}
	
	/**
	 * Rebroadcasts the remove-menu request to every registered object with this activity as
	 * sender; nothing is removed here.
	 */
	private void EventMenuRemoved() {
		Bundle Data = new Bundle();
		Data.putString(OBJECT, ACTIVITY_MAIN);
		Data.putString(TYPE, Activity_Main.EVENT_REMOVEMENU);
		Data.putString(DATA, null);
		ObjectSender(Data);
	}
	
	private void ClearFragments(Bundle data) {
		// Each entry equal to 1 puts a new Fragment_Dummy in the main container, and other values
		// are ignored. For example, {1, 0, 1} commits two replacements; the menu container is
		// never touched.
		int[] integers = data.getIntArray(DATA);
		for(int i=0; i<integers.length; i++){
			if(integers[i] == 1){
				Container = new Fragment_Dummy(); 
				getFragmentManager().beginTransaction().replace(R.id.fragment_container, Container).commit();
			}
		}
	}
	
	private void CaptureImage() {
		
        // The path and name are fixed, so every capture writes to the same file and replaces the
        // previous image.
        root = Environment.getExternalStorageDirectory().toString() + "/DRATELIX";
        imageFolderPath = root + "/saved_images";
        File imagesFolder = new File(imageFolderPath);
        // Creates any missing parent folders; an existing folder is left as it is.
        imagesFolder.mkdirs();
        imageName = "Vehicle.png";
        IMAGEFILE = new File(imageFolderPath, imageName);

        fileUri = Uri.fromFile(IMAGEFILE);
        
        // Stored synchronously before the camera opens, so InitializeNeeded can recover the path
        // if the activity is recreated while the camera runs.
        SharedPreferences prefs = getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);  
    	SharedPreferences.Editor prefsE = prefs.edit();
   	 	prefsE.putString("String_imageURI", fileUri.toString());
   	 	prefsE.commit();
        
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the image to IMAGEFILE, so onActivityResult uses
        // fileUri rather than the returned Intent.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(takePictureIntent, CAMERA_IMAGE_REQUEST);
	}
	
	
	private void AddImageToServer(){
		SharedPreferences prefs = getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);  
   	 	// Both values come from the same preferences file; if either is missing, no upload starts.
   	 	final String leadid = prefs.getString("String_CurrentLead", null);
   	 	final String phone = prefs.getString("String_phone1", null);
   	 	Log.d(TAG, "adding image = "+leadid+"      "+phone);
   	 	if(leadid != null && phone != null){
   	 		new Thread(new Runnable(){
   	 			public void run(){
   	 				// A null reply counts as a failure, and each retry calls this method again,
   	 				// which rereads the preferences and starts a new thread. Starting from
   	 				// RetryCount 0, five null replies give five retries, six attempts in all.
   	 				String data = Service_Main.Addleadimage(leadid, phone, IMAGEFILE);
   	 				if(data == null) {data = "Data was null";
   	 					Log.d(TAG, data);
   	 					if(RetryCount < 5) {
   	 						RetryCount++;
   	 						AddImageToServer();
   	 					}
   	 				} else {
   	 					Log.d(TAG, data);
   	 				}
   	 	   	 	}
   	 		}).start();
   	 	}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored silently; the toast appears only for an OK
		// result with an unknown request code.
		if (resultCode == RESULT_OK) {
	         switch (requestCode) {
	            case CAMERA_IMAGE_REQUEST:
	            	  // The upload runs in the background while the Uri is broadcast at once, so
	            	  // receivers get the image path before the upload finishes.
	            	  AddImageToServer();
	                  Bundle Data = new Bundle();
	             	  Data.putString(OBJECT, Activity_Main.ACTIVITY_MAIN);
	                  Data.putString(TYPE, EVENT_TAKEPICTURE);
	                  Data.putString(DATA, fileUri.toString());
	                  ObjectSender(Data);
	                  break;
	            default:
	                  Toast.makeText(this, "Something went wrong...", Toast.LENGTH_SHORT).show();
	                  break;
	         }
	      }
	}
}
