/*
 * Receives both the boot broadcast and the repeating alarm broadcast that SetAlarm schedules. On
 * boot it starts Service_Alarm only when a nonzero ServiceTimer is stored in DATA_FILE. On any
 * other broadcast it holds a partial wake lock, fetches the lead list on a background thread with
 * the stored UserAccount and UserPassword, replaces the stored leads with it, and posts a
 * notification when the row count grew. SetAlarm and CancelAlarm build matching PendingIntents, so
 * a cancel removes the alarm a set created.
 */
package com.dratelix.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.dratelix.cashforjunkcars.Activity_Main;
import com.dratelix.cashforjunkcars.R;

import org.json.JSONException;

public class Service_Notification extends BroadcastReceiver{
	
	private static final String TAG = "service_notification";
	private Context context;
	/**
	 * Raw reply from Service_Main.UserGetDataFromServer; null means there is nothing to apply and
	 * CheckNewData is skipped.
	 */
	private String NEW_SERVER_DATA;
    public final String DATA_FILE = "DATA_FILE";
    private String account = null;
    private String password = null;
    private int timer = 0;
    private int pastcount = 0;

	 @Override
	 public void onReceive(Context context, Intent intent) 
	 {
		 this.context = context;
		 // Any action other than boot completed is handled as an alarm tick.
		 if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) 
	     {
	         Log.d(TAG,"StartUpBootReceiver BOOT_COMPLETED");
	         CheckToStartService();
	     }
	     else
	     {
	    	 PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    	 // A partial lock keeps the CPU running without the screen after onReceive returns,
	    	 // while the thread works.
	    	 final PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
		     wl.acquire();
		     Log.d(TAG, "checking data");
		     
		     Thread SERVICE_THREAD = new Thread(new Runnable() 
		     {
                    public void run() 
                    {
                        // Credentials are read from preferences whenever this instance has none,
                        // e.g. when SetAlarm never ran on it.
                        if(account == null || password == null)
                        {
                        	setAccountAndPassword();
                        }
                        NEW_SERVER_DATA = Service_Main.UserGetDataFromServer(account,password);
                        if(NEW_SERVER_DATA != null)
                        {
                        	CheckNewData();
                        }
                        // Held until the check is done, so the device stays awake for it.
                        wl.release();
                    }
                    
                });
		        
		        SERVICE_THREAD.start(); 
	    	 
	     }
	  }

	private void CheckToStartService() 
	{
		 SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
	     int ServiceTimer = prefs.getInt("ServiceTimer", 0);
	     
	     // 0 is the stored default and means no timer is set, so nothing starts at boot.
	     if(ServiceTimer == 0) 
	     {
	    	 Log.d(TAG, "service doesn't need started");
	     }
	     else 
	     {					
	    	 StartNewService();
	     }		
	}

	private void StartNewService() 
	{
		Log.d(TAG, "service is starting");
		Intent i = new Intent(context, Service_Alarm.class);
		context.startService(i);		
	}

	// will set the alarm in the background
	public void SetAlarm(Context context)
    {
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
		account = prefs.getString("UserAccount",null);
		password = prefs.getString("UserPassword", null);
		timer = prefs.getInt("ServiceTimer",0);
		
		Log.d(TAG, "Starting alarm will wake every "+String.valueOf(timer)+" minutes");
		Intent i = new Intent(context, Service_Notification.class);	    
        // Request code 0 and an intent for this class, the same pair CancelAlarm builds, so its
        // cancel finds this alarm.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // The first tick fires at once, then every timer minutes; e.g. timer 15 gives 60000*15 =
        // 900000 ms.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis()), ((1000*60)*timer), pi); // 1000*60 = 1 minute, repeats every timer minutes
    }		

	private void setAccountAndPassword() {
		SharedPreferences prefs = context.getSharedPreferences(DATA_FILE, Context.MODE_PRIVATE);
		account = prefs.getString("UserAccount",null);
		password = prefs.getString("UserPassword", null);		
	}	
	
	// will cancel the alarm in the background
	public void CancelAlarm(Context context)
    {
		Log.d(TAG, "stopping alarm ");
		this.context = context;
	    Intent i = new Intent(context, Service_Notification.class);    
	    PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
	    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	    alarmManager.cancel(pi);
    }

	private void CheckNewData()
	{       
        Database_Main db = new Database_Main(context);        
        // openWriteDB returns null while another holder has the shared flag, so this retries every
        // 50 ms until it is free; it runs on the receiver's background thread, so the wait stays
        // off the thread that called onReceive.
        while (db.openWriteDB(TAG) == null)
        {
          try 
          {
              Thread.sleep(50);
          }catch (InterruptedException e){}
        }
        pastcount = db.getMainCount();
        // The whole table is replaced with the server's list, in one transaction, so a reply that
        // does not parse keeps the stored leads.
        db.SQL_DATABASE.beginTransaction();
        db.removeMainTable();
        try 
        {
			db.addingJsonToTable(NEW_SERVER_DATA);
			db.SQL_DATABASE.setTransactionSuccessful();
		}
        catch (JSONException e) 
        {
			e.printStackTrace();
		}
        db.SQL_DATABASE.endTransaction();
        int newcount = db.getMainCount();
        // Closed before alerting, which frees the flag for other openers.
        db.close(TAG);		
		
        // Only a net increase alerts: 10 stored and 13 received gives 3; if the server dropped 2
        // of 10 and added 4, the count is 12 and the alert gets 2; a drop or an equal count sends
        // nothing.
        if(pastcount < newcount)
        {
        	newcount=newcount-pastcount;
        	SendOutAlert(newcount);
        }
 	}

	private void SendOutAlert(int newitems) 
	{
		Log.d(TAG, "sending out alert");
		Intent i = new Intent(context, Activity_Main.class);	
		Bundle bundle = new Bundle();
		// The extra "Alarm" = "NewItems" travels with the intent that opens Activity_Main.
		bundle.putString("Alarm", "NewItems");
		i.putExtras(bundle);
		// NEW_TASK is required when starting an activity from a non-activity context such as this
		// receiver's.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
		
		String body = "New items were posted.";
		String title = "Cash For Cars";
		
		Notification n = new Notification(R.drawable.appicon,body, System.currentTimeMillis());
        n.setLatestEventInfo(context,title,body,pi);
        
        // AUTO_CANCEL removes the notification when it is tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 777, so a newer alert replaces any earlier one still shown rather
        // than stacking.
        mNotificationManager.notify(777, n);
	}
}
