/*
 * Shows the signed-in account's leads from a local database in a list. Each row lets the user
 * change the lead's status, mark it viewed, call or text its two numbers, enlarge its picture or
 * open a full view. onCreateView registers with the host activity, binds views, reads the stored
 * account and starts LoadData. LoadData reads leads on a worker thread, then on the UI thread
 * replaces items and attaches a new adapter built on that list. Status and viewed changes go to
 * the server on background threads. onStop writes the whole list back to the database, and
 * requests to the activity travel as Bundles with OBJECT, TYPE and DATA keys.
 */
package com.dratelix.cashforjunkcars;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.LeadItem;
import com.dratelix.helper.Service_Alarm;
import com.dratelix.helper.Service_Main;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Fragment_TowerAccount extends Fragment implements Activity_Main.ObjectInterface, OnClickListener {
	/**
	 * Shared by the adapter, the row handlers and the onStop save. It is replaced and shrunk only
	 * on the UI thread.
	 */
	private ArrayList<LeadItem> items = new ArrayList<LeadItem>();
	
	/**
	 * Read from preferences in LoadAccount and null when nothing is stored. Both are sent with
	 * every server update, and the account name also prefixes the viewed marker kept in each
	 * lead's extra text.
	 */
	private String String_account;
	private String String_password;
	
	private Activity_Main mainAct;
	/**
	 * Holds the application context set in onCreateView. The background threads, Picasso and the
	 * preference reads all use it.
	 */
	private static Context context;
	/**
	 * Name of the preferences file holding UserAccount, UserPassword and ServiceTimer.
	 */
	private static final String DATA_FILE = "DATA_FILE";
	/**
	 * Built once when the fragment is created; a lead's picture name is appended to it to form the
	 * image URL.
	 */
	private String baseurl = Service_Main.getServer() + "images/";
	private static final String TAG = "FRAGMENT_TOWERACCOUNT";
	
	/**
	 * Flipped on each menu tap; HandleMentEvent reads it to choose which fragment to request.
	 */
	private boolean Menuopen = false;
	
	private TextView FRAGMENTTOWERACCOUNT_AccountName;
	private TextView FRAGMENTTOWERACCOUNT_AccountType;
	
	private ImageView FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image;
	private ImageView FRAGMENTTOWERACCOUNT_ACTIONBAR_RL1_Image;
	
	/**
	 * Set to now on each LoadData. getView compares lead dates against it, so "today" means the
	 * day of the last load.
	 */
	private Calendar calendar = null;
	/**
	 * Indexed by Calendar.MONTH, which counts from 0, so index 0 is "Jan." and index 11 is "Dec.".
	 */
	private String[] monthNames = { "Jan.", "Feb.", "Mar.", "Apr.", "May", "June", "July", "Aug.", 
		    "Sept.", "Oct.", "Nov.", "Dec."};
	private ListView listview;
    private ViewGroup viewgroup = null;
    private ImageView blownupimagecontainer;
    
    /**
     * Passed to getDataFromTable to load either dead leads or the others. It also decides whether
     * marking a lead Dead removes it from the list.
     */
    private boolean deaditems = false;

	@Override
	public void ObjectReceiver(Bundle Data) {
		Log.d(TAG, "FragmentReceivedData");
	    if(Data.getString("TYPE").equals("EVENT_BACKPRESS")){
	    	CloseEvent();
	    }
	}
	public void ObjectSender(Bundle Data){
		mainAct.ObjectReciver(Data);
	}

	/**
	 * Called with true in onCreateView and false in onDestroyView, so registration spans the life
	 * of the view.
	 */
	private void Instance(boolean register){
		if(register){
			mainAct.registerObject(this, 1);
		}else{
			mainAct.unregisterObject(this);
		}
	}

	@Override
	public void onDestroyView() {
	  super.onDestroyView();
	  Log.d(TAG,"onDestroyView");
	  Instance(false);
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  if(items != null){
		  new Thread(new Runnable(){
				public void run() {
					Database_Main DBM = new Database_Main(context);
					while(DBM.openWriteDB(TAG) == null){
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
					DBM.UpdateMainTable(items);
				    DBM.close(TAG);
				}}).start();
	  }else{
		  Log.d(TAG,"No items to update.");
	  }
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,"onCreateView");
		mainAct = (Activity_Main)getActivity();
		Instance(true);
	    viewgroup = (ViewGroup) inflater.inflate(R.layout.fragment_tower_account, container,false);
	    context = mainAct.getApplicationContext();
	    InitializeFragment();
	    LoadAccount();
	    LoadData();
	    return viewgroup;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
	    {
		case R.id.FRAGMENTTOWERACCOUNT_ACTIONBAR_RL1_Image:
			Log.d(TAG, "menu click");
			// Flipped before sending, so the first tap requests the menu and the second requests
			// the dummy fragment.
			Menuopen = !Menuopen;
			HandleMentEvent();
			break;
		case R.id.FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image:
			Log.d(TAG, "notification click");
			StartNotifyArray();
			break;
		}
	}

	/**
	 * Offers reminder intervals. Choosing one stores its length in minutes under ServiceTimer and
	 * starts the alarm service, for example "1 hour" stores 60 and "5 hours" stores 300. OFF
	 * stores 0 and stops the service, and Cancel does nothing.
	 */
	private void StartNotifyArray(){
		final String[] notificationarray = { "1 minute", "5 minutes", "15 minutes",
				"30 minutes", "1 hour", "5 hours", "OFF", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
		builder.setItems(notificationarray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				String type = notificationarray[item];
				if(!type.contains("Cancel")){
					if(type.contains("OFF")){
						SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
						Editor prefsE = prefs.edit();
						prefsE.putInt("ServiceTimer", 0);
						// commit writes synchronously, so the 0 is stored before the service is
						// stopped.
						prefsE.commit();
						StopAlarm();
					}else{
						SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
						Editor prefsE = prefs.edit();
						// Reminder interval in minutes
						int time = 0;
						if(type.contentEquals("1 minute")){
							time = 1;
						}else if(type.contentEquals("5 minutes")){
							time = 5;
						}else if(type.contentEquals("15 minutes")){
							time = 15;
						}else if(type.contentEquals("30 minutes")){
							time = 30;
						}else if(type.contentEquals("1 hour")){
							time = 60;
						}else if(type.contentEquals("5 hours")){
							time = 300;
						}
						prefsE.putInt("ServiceTimer",time);
						// Synchronous write, so the new interval is already stored when the
						// service is started.
						prefsE.commit();
						StartAlarm();
					}
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void StartAlarm(){
		Intent i = new Intent(context,Service_Alarm.class);
		Toast.makeText(context, "Notifications are set.", Toast.LENGTH_SHORT).show();
		context.startService(i);
	}
	private void StopAlarm(){
		Intent i = new Intent(context,Service_Alarm.class);
		Toast.makeText(context, "Notifications are off.", Toast.LENGTH_SHORT).show();
		context.stopService(i);
	}

	/**
	 * Both cases target CONTAINERMENU with the slide transition. An open menu requests
	 * FRAGMENT_MENU and a closed one requests FRAGMENT_DUMMY.
	 */
	private void HandleMentEvent(){
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_TOWERACCOUNT");
	    Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
	    if(Menuopen == false){
	    	Data.putStringArray("DATA", new String[]{"FRAGMENT_DUMMY","FRAGMENTCHANGE_SLIDEMENU","CONTAINERMENU"});
	    }else if(Menuopen == true){
	    	Data.putStringArray("DATA", new String[]{"FRAGMENT_MENU","FRAGMENTCHANGE_SLIDEMENU","CONTAINERMENU"});
	    }
		ObjectSender(Data);
	}

	/**
	 * Sends the lead and the changed field's name ("status" or "extra") with the stored
	 * credentials. The reply is only logged, and the local change stays either way for onStop to
	 * save.
	 */
	private void UpdateServer(final LeadItem item,final String what){
		new Thread(new Runnable(){
			public void run(){
	            final String returned_data = Service_Main.AdminUpdateServer(String_account,String_password,item,what);
	            if(returned_data != null){
	            	Log.d(TAG, returned_data);
	            }
			}
	    }).start();
	}

	/**
	 * Asks the activity to close the app, carrying true as its DATA.
	 */
	private void CloseEvent(){
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_TOWERACCOUNT");
		Data.putString("TYPE", "EVENT_CLOSEAPP");
		Data.putBoolean("DATA",true);
		ObjectSender(Data);
	}
    
    /**
     * With no stored account the name and type labels keep the text they already have.
     */
    private void LoadAccount(){
         SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
         String_account = prefs.getString("UserAccount", null);
         String_password = prefs.getString("UserPassword", null);
         if(String_account != null){
          FRAGMENTTOWERACCOUNT_AccountName.setText("Welcome "+String_account);
          FRAGMENTTOWERACCOUNT_AccountType.setText("Super User");
         }
  	}
	 
	/**
	 * Each call starts a new read thread that retries openReadDB every 50 ms until it succeeds,
	 * like the save in onStop. The result is applied on the UI thread because the list and items
	 * are touched there.
	 */
	private void LoadData() {
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		listview = (ListView) viewgroup.findViewWithTag("TOWERLISTVIEW");
		new Thread(new Runnable() {
            public void run() {
            	Database_Main DBM = new Database_Main(context);
            	while (DBM.openReadDB(TAG) == null) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
				final ArrayList<LeadItem> loaded = DBM.getDataFromTable(deaditems);
				DBM.close(TAG);
				mainAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Replaced here, with the adapter, so the list never reads one that it was not given
						items = loaded;
						// An empty result only hides the list. No adapter is built, so the
						// previous one stays attached.
						if(items.isEmpty()){
							listview.setVisibility(View.GONE);	
						}else{
							listview.setVisibility(View.VISIBLE);
							// The adapter is built on the same list object as items, so later
							// removals from items appear after notifyDataSetChanged.
							adapter = new LeadAdapter();
							listview.setAdapter(adapter);
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Saves the single lead first, then drops it from items and refreshes the list on the UI
	 * thread. It runs only when a lead is set to Dead while active leads are shown.
	 */
	private void RemoveItemUpdateAdapter(final LeadItem currentitem){
		new Thread(new Runnable() {
            public void run() {
            	Database_Main DBM = new Database_Main(context);
            	while (DBM.openWriteDB(TAG) == null) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
				}
				DBM.UpdateMainTable(currentitem);
				DBM.close(TAG);
				mainAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						items.remove(currentitem);
						Log.d(TAG,"ITEM WAS REMOVED");
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	/**
	 * Finds and tints the two action-bar icons, routing their clicks to onClick. It also keeps the
	 * enlarged-image view for getView and hooks the account-type label to the dead/active toggle.
	 */
	private void InitializeFragment(){
		FRAGMENTTOWERACCOUNT_ACTIONBAR_RL1_Image = (ImageView) viewgroup.findViewById(R.id.FRAGMENTTOWERACCOUNT_ACTIONBAR_RL1_Image);
		FRAGMENTTOWERACCOUNT_ACTIONBAR_RL1_Image.setColorFilter(Color.WHITE);
		FRAGMENTTOWERACCOUNT_ACTIONBAR_RL1_Image.setOnClickListener(this);
		
		FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image = (ImageView) viewgroup.findViewById(R.id.FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image);
		FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image.setColorFilter(Color.WHITE);
		FRAGMENTTOWERACCOUNT_ACTIONBAR_RL3_Image.setOnClickListener(this);
		
		blownupimagecontainer = (ImageView) viewgroup.findViewById(R.id.blownupimagecontainer);
		
		FRAGMENTTOWERACCOUNT_AccountName = (TextView) viewgroup.findViewById(R.id.FRAGMENTTOWERACCOUNT_AccountName);
	    FRAGMENTTOWERACCOUNT_AccountType = (TextView) viewgroup.findViewById(R.id.FRAGMENTTOWERACCOUNT_AccountType);
	    // Toggles between showing dead leads and active leads
	    FRAGMENTTOWERACCOUNT_AccountType.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Flips the filter and reloads from the database; the labels stay as they are.
				deaditems = !deaditems;
				LoadData();
			}});
	}
	
	private LeadAdapter adapter;
	/**
	 * Backed by the items list as it was when the adapter was built.
	 */
	public class LeadAdapter extends ArrayAdapter<LeadItem> {
		public LeadAdapter() {
			super(context, R.layout.fragment_tower_account_item, items);
		}
		
		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			final View item_View;
			final Holder v_Holder;
			if (view == null) {
				Log.d(TAG,"new view item creation");
				LayoutInflater inflater = (LayoutInflater) mainAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				item_View = inflater.inflate(R.layout.fragment_tower_account_item, parent, false);
				v_Holder = new Holder();
				v_Holder.LL_contactbutton = item_View.findViewById(R.id.LL_contactbutton);
				v_Holder.itemstatusbutton = item_View.findViewById(R.id.itemstatusbutton);
				v_Holder.LL_contactbutton2 = item_View.findViewById(R.id.LL_contactbutton2);
				v_Holder.itemimage = (ImageView) item_View.findViewById(R.id.itemimage);
				v_Holder.itemnoimage = (TextView) item_View.findViewById(R.id.itemnoimage);
				v_Holder.itemalldetails = item_View.findViewById(R.id.itemalldetails);
				v_Holder.tvitem_make = (TextView) item_View.findViewById(R.id.tvitem_make);
				v_Holder.tvitem_model = (TextView) item_View.findViewById(R.id.tvitem_model);
				v_Holder.itemcustomernotes = (TextView) item_View.findViewById(R.id.itemcustomernotes);
				v_Holder.LL_contactbuttondetails = (TextView) item_View.findViewById(R.id.LL_contactbuttondetails);
				v_Holder.LL_contactbutton2details = (TextView) item_View.findViewById(R.id.LL_contactbutton2details);
				v_Holder.itemsstatus = (TextView) item_View.findViewById(R.id.itemsstatus);
				v_Holder.itemdate = (TextView) item_View.findViewById(R.id.itemdate);
				v_Holder.newleadsplash = item_View.findViewById(R.id.newleadsplash);
			    item_View.setTag(v_Holder);
			} else {
				Log.d(TAG,"load stored view");
				item_View = view;
				v_Holder = (Holder) item_View.getTag();
			}
			final LeadItem currentitem = items.get(position);
			v_Holder.CurrentItem = currentitem;
			// A picture name of length 0 or 1 counts as no picture, and the row then shows the
			// no-image text with the thumbnail hidden and not clickable.
			if(currentitem.getPicture().length()>1){
				v_Holder.itemnoimage.setText("Loading");
				v_Holder.itemimage.setVisibility(View.VISIBLE);
				Picasso.with(context).load(baseurl+currentitem.getPicture()).into(v_Holder.itemimage);
				// Tapping the thumbnail shows the picture full size until tapped again
				v_Holder.itemimage.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						Picasso.with(context).load(baseurl+currentitem.getPicture()).into(blownupimagecontainer);
						blownupimagecontainer.setVisibility(View.VISIBLE);
						blownupimagecontainer.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								// The listener is dropped when the view is hidden, so each
								// thumbnail tap sets it up again.
								blownupimagecontainer.setOnClickListener(null);
								blownupimagecontainer.setVisibility(View.INVISIBLE);
							}});
					}});
			}else{
				v_Holder.itemnoimage.setText("No Image Available");
				v_Holder.itemimage.setVisibility(View.INVISIBLE);
				v_Holder.itemimage.setOnClickListener(null);
			}
			// Only the exact status "New" gets the green button; every other status gets the
			// submit style.
			if(currentitem.getStatus().contentEquals("New")){
				v_Holder.itemstatusbutton.setBackgroundResource(R.drawable.button_green);
			}else{
				v_Holder.itemstatusbutton.setBackgroundResource(R.drawable.button_submit);
			}
			v_Holder.LL_contactbuttondetails.setText(currentitem.getPhone1());
			v_Holder.LL_contactbutton2details.setText(currentitem.getPhone2());
			v_Holder.itemsstatus.setText(currentitem.getStatus());
			v_Holder.tvitem_make.setText(currentitem.getMake());
			v_Holder.tvitem_model.setText(currentitem.getModel());
			v_Holder.itemcustomernotes.setText(currentitem.getCustomernotes());
			// The raw date text is set first and replaced below by a short form; it must parse as
			// "yyyy-MM-dd HH:mm:ss".
			if(currentitem.getDate().length()>1){
				v_Holder.itemdate.setVisibility(View.VISIBLE);
				v_Holder.itemdate.setText(currentitem.getDate());
				try {
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(currentitem.getDate());
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					// Leads from today show the time, older ones the date
	                if(calendar.get(Calendar.DAY_OF_MONTH) == cal.get(Calendar.DAY_OF_MONTH)
	                		&& calendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH)
	                		&& calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR)){	
	                	// Builds a 12-hour time. At 00:05, HOUR is 0 and becomes "12", the minute
	                	// 5 is padded to "05", and HOUR_OF_DAY 0 gives "am", showing "12:05am". At
	                	// 13:07 it shows "1:07pm".
	                	String hour = String.valueOf(cal.get(Calendar.HOUR));
	                	if(hour.equals("0")){
	                		hour = "12";
	                	}
	                	String minute = String.valueOf(cal.get(Calendar.MINUTE));
	                	if(minute.length()==1){
	                		minute = "0"+minute;
	                	}
	                	String ampm = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
	                	if(Integer.valueOf(ampm)>=12){
	                		ampm="pm";
	                	}else{
	                		ampm = "am";
	                	}
	                	v_Holder.itemdate.setText(hour+":"+minute+ampm);
	                }else{
	                	String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
	                	Log.d(TAG,day);
	                	// Older leads show the month and day, so month index 8 gives "Sept."
	                	// followed by the day number.
	                	String month = monthNames[cal.get(Calendar.MONTH)];
	                	v_Holder.itemdate.setText(month+" "+day);
	                }
				} catch (ParseException e) {
					e.printStackTrace();
					// An unparsable date replaces the raw text with this message.
					v_Holder.itemdate.setText("date unknown");
				}
			}else{
				v_Holder.itemdate.setVisibility(View.INVISIBLE);
			}
			// Leads not yet viewed by this account get a "new" splash
			if(currentitem.getExtra().contains(String_account+"__viewed") == false){
				v_Holder.newleadsplash.setVisibility(View.VISIBLE);
				v_Holder.newleadsplash.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Log.d(TAG,"newleadsplash click");
						if(String_account != null){
							currentitem.setExtra(currentitem.getExtra() + String_account + "__viewed");
							v_Holder.newleadsplash.setVisibility(View.INVISIBLE);
							v_Holder.newleadsplash.setOnClickListener(null);
							// Only the extra field is sent; the same change reaches the local
							// database when onStop saves the list.
							UpdateServer(currentitem,"extra");
						}
					}});
			}else{
				v_Holder.newleadsplash.setVisibility(View.INVISIBLE);
				v_Holder.newleadsplash.setOnClickListener(null);
			}
			// Offers text or call for the first number. Call uses ACTION_CALL, which dials
			// directly and needs the CALL_PHONE permission. Text opens an sms: URI with the body
			// "Hello".
			v_Holder.LL_contactbutton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d(TAG,"LL_contactbutton click");
					final String[] array = {"Text: "+currentitem.getPhone1(),"Call: "+currentitem.getPhone1(),"Cancel"};
					AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
					builder.setItems(array, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String type = array[item];
							if(type.contains("Call")){
								Intent callintent = new Intent(Intent.ACTION_CALL);
								callintent.setData(Uri.parse("tel:"+currentitem.getPhone1()));
								startActivity(callintent);
							}else if(type.contains("Text")){
								Intent sendIntent = new Intent(Intent.ACTION_VIEW);
								sendIntent.setData(Uri.parse("sms:"+currentitem.getPhone1()));
								sendIntent.putExtra("sms_body", "Hello");
								startActivity(sendIntent);
						    }
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}});
			
			// Choosing a status sets it on the lead, updates the row label and sends "status" to
			// the server; Cancel changes nothing. The button colour is repainted in both cases. A
			// lead set to Dead while active leads are shown is saved and removed from the list.
			v_Holder.itemstatusbutton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d(TAG,"itemstatusbutton click");
					final String[] array = {"New","Dead","Pending","NotReady","PickedUp","Cancel"};
					AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
					builder.setItems(array, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String type = array[item];
							if(type.contains("Cancel") == false){
								currentitem.setStatus(type);
								v_Holder.itemsstatus.setText(currentitem.getStatus());
								UpdateServer(currentitem,"status");
							}
							if(currentitem.getStatus().contentEquals("New")){
								v_Holder.itemstatusbutton.setBackgroundResource(R.drawable.button_green);
							}else if(currentitem.getStatus().contentEquals("Dead")){
								v_Holder.itemstatusbutton.setBackgroundResource(R.drawable.button_submit);
								if(deaditems == false){
									RemoveItemUpdateAdapter(currentitem);
								}
							}else{
								v_Holder.itemstatusbutton.setBackgroundResource(R.drawable.button_submit);
							}
						}});
					AlertDialog alert = builder.create();
					alert.show();
				}});
			
			// Same text-or-call choice as the first contact button, using the second number.
			v_Holder.LL_contactbutton2.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d(TAG,"LL_contactbutton2 click");
					final String[] array = {"Text: "+currentitem.getPhone2(),"Call: "+currentitem.getPhone2(),"Cancel"};
					AlertDialog.Builder builder = new AlertDialog.Builder(mainAct);
					builder.setItems(array, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							String type = array[item];
							if(type.contains("Call")){
								Intent callintent = new Intent(Intent.ACTION_CALL);
								callintent.setData(Uri.parse("tel:"+currentitem.getPhone2()));
								startActivity(callintent);
							}else if(type.contains("Text")){
								Intent sendIntent = new Intent(Intent.ACTION_VIEW);
								sendIntent.setData(Uri.parse("sms:"+currentitem.getPhone2()));
								sendIntent.putExtra("sms_body", "Hello");
								startActivity(sendIntent);
						    }
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}});
			// Hands the lead to the activity through its LeadFullItem field before asking for the
			// full-post fragment, so the field is set when that request is sent.
			v_Holder.itemalldetails.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Log.d(TAG,"itemalldetails click");
					mainAct.LeadFullItem = currentitem;
					HandleEvent("FRAGMENT_LEADFULLPOST");
				}});
			return item_View;
		}
	}
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	public class Holder {
		public TextView tvitem_make;
		public TextView tvitem_model;
		public TextView itemcustomernotes;
		public TextView itemsstatus;
		public LeadItem CurrentItem;
		public View LL_contactbutton2;
		public View itemstatusbutton;
		public View LL_contactbutton;
		public TextView LL_contactbuttondetails;
		public TextView LL_contactbutton2details;
		public TextView itemdate;
		public ImageView itemimage;
		public TextView itemnoimage;
		public View newleadsplash;
		public View itemalldetails;
	}

	/**
	 * Both names slide the new fragment in from the right into CONTAINER. Any other name sends the
	 * request with no DATA set.
	 */
	private void HandleEvent(String name){
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_TOWERACCOUNT");
	    Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
	    if(name.equals("FRAGMENT_LEADIMAGE")){
			Data.putStringArray("DATA", new String[]{"FRAGMENT_LEADIMAGE","FRAGMENTCHANGE_INFROMRIGHT","CONTAINER"});
	    }else if(name.equals("FRAGMENT_LEADFULLPOST")){
			Data.putStringArray("DATA", new String[]{"FRAGMENT_LEADFULLPOST","FRAGMENTCHANGE_INFROMRIGHT","CONTAINER"});
	    }
		ObjectSender(Data);
	}
}
