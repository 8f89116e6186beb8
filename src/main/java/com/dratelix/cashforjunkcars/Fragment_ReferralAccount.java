/*
 * Shows the referral account screen: a greeting built from the stored account name, a points
 * total, and a list of leads read from the local database. onCreateView registers with
 * Activity_Main and finds the views, then reads the account from shared preferences. It then loads
 * leads on a background thread and passes them to the UI thread, which either hides the list or
 * sums the points and attaches LeadAdapter. The action-bar icon toggles Menuopen and asks the
 * activity to slide the menu in or out, and a back press sends a close request. LeadAdapter shows
 * each lead's image through Picasso, with the date shown as a time for today's leads or as month
 * and day otherwise.
 */
package com.dratelix.cashforjunkcars;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratelix.helper.Database_Main;
import com.dratelix.helper.LeadItem;
import com.dratelix.helper.Service_Main;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Fragment_ReferralAccount extends Fragment implements Activity_Main.ObjectInterface, View.OnClickListener{

    private final static  String TAG="FragmentReferralAccount";
    private ViewGroup viewgroup;
    private ImageView FRAGMENTREFERRALACCOUNT_ACTIONBAR_RL1_Image;
    private  TextView FRAGMENTREFERRALACCOUNT_AccountName,FRAGMENTREFERRALACCOUNT_Points;
    /**
     * Shared preferences file read by LoadAccount under the keys UserAccount and UserPassword.
     */
    private  static  final String DATA_FILE="DATA_FILE";
    private Activity_Main mainAct;
    /**
     * Static, so every instance shares it; it holds the application context and is used by the
     * loader thread, the adapter and Picasso.
     */
    private  static Context context;
    private LeadAdapter adapter;
    private ListView listview;
    private String String_username, String_password;
    /**
     * The loader thread replaces this list wholesale before the UI thread reads it; LeadAdapter is
     * built after the swap, so it binds the loaded list.
     */
    private ArrayList<LeadItem>items=new ArrayList<LeadItem>();
    /**
     * Each lead's picture name is appended, so a picture a.jpg loads from Service_Main.getServer()
     * followed by images/a.jpg.
     */
    private String baseurl=Service_Main.getServer()+"images/";

    /**
     * Receives event data from the Activity; a back press closes the fragment.
     * */
    public void ObjectReceiver(Bundle Data) {
        Log.d(TAG, "FragmentReceivedData");
	 	if(Data.getString("TYPE").equals("EVENT_BACKPRESS")){
		 CloseEvent();
	    } 
    }

    /**
     * Sends the Data to the Activity to be processed.
     * */
    public void ObjectSender(Bundle Data){
	 mainAct.ObjectReciver(Data);
    }

    /**
     * Registers or deregisters this object with the parent.
     * */
    private void Instance(boolean register){
       if(register){
           mainAct.registerObject(this,1);
       }else{
           mainAct.unregisterObject(this);
       }
    }

    /**
     * Called when the view is destroyed, deregisters from parent.
     * */
    @Override
    public void onDestroyView() {
	 super.onDestroyView();
	 Log.d(TAG, "onDestroyView");
	 Instance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		  Bundle savedInstanceState) {
	 Log.d(TAG, "onCreateView");
	 // Order matters: mainAct and context must be set first, and InitializeFragment must run
	 // before LoadAccount and LoadData, which write to the views it finds.
	 mainAct=(Activity_Main) getActivity();
     Instance(true);
	 viewgroup=(ViewGroup) inflater.inflate(R.layout.fragment_referral_account, container, false);
	 context=mainAct.getApplicationContext();
	 InitializeFragment();
	 LoadAccount();
	 // LoadData returns at once, and the list and points are filled in later on the UI thread.
	 LoadData();  
     return viewgroup;
    }

    /**
     * Handles view click events; add a case for each view ID.
     * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FRAGMENTREFERRALACCOUNT_ACTIONBAR_RL1_Image:{
			Log.d(TAG, "menu click");
			// The flag flips before sending, so the message carries the new state; it is private
			// and changed only here.
			Menuopen=!Menuopen;
			HandleMentEvent();
			return;
		}

		}
	}
	private boolean Menuopen=false;
	/**
	 * An open flag requests FRAGMENT_MENU in CONTAINERMENU; a closed flag swaps in FRAGMENT_DUMMY,
	 * the same change that the menu's CloseEvent sends.
	 */
	private void HandleMentEvent() {
		Bundle Data = new Bundle();
		Data.putString("OBJECT", "FRAGMENT_REFERRALACCOUNT");
		Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
		if(!Menuopen){
			 Data.putStringArray("DATA", new String[] { "FRAGMENT_DUMMY","FRAGMENTCHANGE_SLIDEMENU","CONTAINERMENU"});
		}else if(Menuopen){
			Data.putStringArray("DATA", new String[] { "FRAGMENT_MENU","FRAGMENTCHANGE_SLIDEMENU","CONTAINERMENU" });
		}
		ObjectSender(Data);
	}

	private void LoadAccount() {
		SharedPreferences prefs = context.getSharedPreferences(
				DATA_FILE, Context.MODE_PRIVATE);

		String_username = prefs.getString("UserAccount", null);
		String_password = prefs.getString("UserPassword", null);

		// Missing keys return null, and only a non-null username replaces the greeting text.
		if (String_username != null) {

			FRAGMENTREFERRALACCOUNT_AccountName.setText("Welcome "+ String_username);

		}

	}
	
	/**
	 * Holds "now" as set by LoadData; the adapter compares each lead's date against it, so it is
	 * set before any adapter exists.
	 */
	private Calendar calendar=null;
	private String[] monthNames = { "Jan.", "Feb.", "Mar.", "Apr.", "May",
			"June", "July", "Aug.", "Sept.", "Oct.", "Nov.", "Dec." };
	private void LoadData(){
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		
		 // Found by tag rather than id, so the layout must tag its ListView ACCOUNTLISTVIEW.
		 listview =(ListView) viewgroup.findViewWithTag("ACCOUNTLISTVIEW");
		// Database work runs off the UI thread, and the results go back through runOnUiThread
		// because views may be changed only there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Database_Main DB= new Database_Main(context);
				// retry until the database can be opened for reading
				while(DB.openReadDB(TAG)==null){
					// Waits 50 ms between attempts; an interrupt is swallowed and the loop keeps
					// trying.
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {

					}
				}
				// Replaces the items list rather than filling it, before the database is closed.
				items=DB.getDataFromTable(false);
			
			    DB.close(TAG);
				 mainAct.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						 // An empty result hides the list and shows a total of 0 instead of
						 // attaching an adapter.
						 if(items.isEmpty()){
						 listview.setVisibility(View.GONE);	
						 FRAGMENTREFERRALACCOUNT_Points.setText("Total accumulated points: 0");
						 }else{
						
						 getPoints();
					     adapter = new LeadAdapter();
						 listview.setAdapter(adapter);
						 
						 }
						
						}
				});		
			}
			
		}).start();
	
	}
	private void getPoints(){
		// Adds points only for leads whose status is exactly PickedUp; for example, PickedUp 10,
		// Pending 5 and PickedUp 3 give 13. Each points string must parse as an int.
		int count=0;
		for(int i=0;i<items.size();i++){
			if(items.get(i).getStatus().contentEquals("PickedUp")){
				count+= Integer.valueOf(items.get(i).getPoints());
			}
		}
		
		FRAGMENTREFERRALACCOUNT_Points.setText("Total accumulated points: "+String.valueOf(count));
		
	}

	
	public class LeadAdapter extends ArrayAdapter<LeadItem> {
		public LeadAdapter() {
			// Binds to items as it stands at construction, which LoadData ensures is the loaded
			// list.
			super(context, R.layout.fragment_referral_account_item, items);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View item_View = convertView;
			Holder holder;
			// A recycled row brings its Holder in the tag, so findViewById runs only for new rows.
			if (item_View == null) {
				Log.d(TAG, "new view item creation");
				LayoutInflater inflater = (LayoutInflater) mainAct
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				item_View = inflater.inflate(
						R.layout.fragment_referral_account_item, parent, false);
				holder = new Holder();
				holder.itemimage = (ImageView) item_View.findViewById(R.id.itemimage);
				holder.itemstatus = (TextView) item_View.findViewById(R.id.itemstatus);
				holder.itempoints = (TextView) item_View.findViewById(R.id.itempoints);
				holder.itemtowernotes = (TextView) item_View.findViewById(R.id.itemtowernotes);
				holder.itemnoimage = (TextView) item_View .findViewById(R.id.itemnoimage);
				holder.itemdate = (TextView) item_View.findViewById(R.id.itemdate);
				item_View.setTag(holder);
			} else {
				Log.d(TAG, "load stored view");
				holder = (Holder) item_View.getTag();
			}
			final LeadItem currentitem = items.get(position);
			holder.CurrentItem = currentitem;
			
			// A picture name of one character or less counts as no image, and the image is made
			// INVISIBLE so the row keeps its height.
			if (currentitem.getPicture().length() > 1) {
				Log.d(TAG, "fffffffff"+ currentitem.getPicture());
				holder.itemnoimage.setText("Loading");
				holder.itemimage.setVisibility(View.VISIBLE);
				Picasso.with(context).load(baseurl+ currentitem.getPicture()).into(holder.itemimage);
			} else {
				holder.itemnoimage.setText("No Image Available");
				holder.itemimage.setVisibility(View.INVISIBLE);
			}

			/*
			 * set date: time of day for today's leads, otherwise month and day
			 */
			
			if (currentitem.getDate().length() > 1) {
				holder.itemdate.setVisibility(View.VISIBLE);
				holder.itemdate.setText(currentitem.getDate());
				try {
					// Expects the yyyy-MM-dd HH:mm:ss form; text in any other form falls through
					// to "date unknown".
					Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							Locale.ENGLISH).parse(currentitem.getDate());
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);

					// Same year and day of year as the snapshot means today, so only the time is
					// shown; for example, 00:05 becomes 12:05am and 13:07 becomes 1:07pm.
					if (calendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR)
							&& calendar.get(Calendar.DAY_OF_YEAR) == cal
							.get(Calendar.DAY_OF_YEAR)) {
						// HOUR runs from 0 to 11, so 0 is shown as 12.
						String hour = String.valueOf(cal
								.get(Calendar.HOUR));
						if (hour.equals("0")) {
							hour = "12";
						}
						String minute = String.valueOf(cal
								.get(Calendar.MINUTE));
						// Pads single-digit minutes, so 5 becomes 05.
						if (minute.length() == 1) {
							minute = "0" + minute;
						}
						String ampm = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
						// HOUR_OF_DAY runs from 0 to 23, and a value of 12 or more means pm.
						if (Integer.valueOf(ampm)>=12) {
							ampm = "pm";
						} else {
							ampm = "am";
						}

						holder.itemdate.setText(hour + ":" + minute + ampm);

					} else {
						String day = String.valueOf(cal
								.get(Calendar.DAY_OF_MONTH));
						Log.d(TAG, day);
						// MONTH is zero-based, which matches the index order of monthNames.
						String month = monthNames[cal.get(Calendar.MONTH)];
						holder.itemdate.setText(month + " " + day);
					}
				} catch (ParseException e) {
					e.printStackTrace();
					holder.itemdate.setText("date unknown");
				}
			} else {
				// INVISIBLE rather than GONE keeps the row layout stable.
				holder.itemdate.setVisibility(View.INVISIBLE);
			}
	        holder.itemstatus.setText(currentitem.getStatus());
	        holder.itempoints.setText(currentitem.getPoints());
	        holder.itemtowernotes.setText(currentitem.getTowernotes());
			return item_View;
		}
	}
	
	public class Holder{
		
		public LeadItem CurrentItem;
		public TextView itemdate; 
		public TextView itemstatus;
		public TextView itempoints;
		public TextView itemtowernotes;
		public ImageView itemimage;
		public TextView itemnoimage;
		
	}

	private void CloseEvent(){

		 // Sends DATA true, unlike the menu's CloseEvent, which sends false.
		 Bundle Data = new Bundle();
         Data.putString("OBJECT", "FRAGMENT_REFERRALACCOUNT");
         Data.putString("TYPE", "EVENT_CLOSEAPP");
         Data.putBoolean("DATA", true);
         ObjectSender(Data);
		
	}

	 private void InitializeFragment(){

		 FRAGMENTREFERRALACCOUNT_ACTIONBAR_RL1_Image =(ImageView) viewgroup.findViewById(R.id.FRAGMENTREFERRALACCOUNT_ACTIONBAR_RL1_Image);
		 // Tints the action-bar icon white and sends its taps to onClick, which toggles the menu.
		 FRAGMENTREFERRALACCOUNT_ACTIONBAR_RL1_Image.setColorFilter(Color.WHITE);
		 FRAGMENTREFERRALACCOUNT_ACTIONBAR_RL1_Image.setOnClickListener(this);
		 
		 FRAGMENTREFERRALACCOUNT_AccountName =(TextView)viewgroup.findViewById(R.id.FRAGMENTREFERRALACCOUNT_AccountName);
		 FRAGMENTREFERRALACCOUNT_Points =(TextView)viewgroup.findViewById(R.id.FRAGMENTREFERRALACCOUNT_Points);

	 }
	 

	    private void HandleEvent(String name){

		 	Bundle Data = new Bundle();
	        Data.putString("OBJECT", "FRAGMENT_REFERRALACCOUNT");
	        Data.putString("TYPE", "EVENT_FRAGMENTCHANGE");
	        // Only FRAGMENT_LEADIMAGE sets DATA, asking for that fragment in CONTAINER with the
	        // slide-in-from-right transition.
	        if(name.equals("FRAGMENT_LEADIMAGE")){
	        	  Data.putStringArray("DATA", new String[] { "FRAGMENT_LEADIMAGE","FRAGMENTCHANGE_INFROMRIGHT","CONTAINER" });
	        }
	        
	        ObjectSender(Data);		
		}
	
}
