/*
 * Started service that, on each start command, schedules the repeating broadcast alarm through
 * Service_Notification.SetAlarm and returns START_STICKY so the system restarts it after killing
 * it. Destroying the service cancels that alarm, and binding gets null.
 */
package com.dratelix.helper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class Service_Alarm extends Service {

	
	private static final String TAG = "ServiceAlarm";
	Service_Notification ServiceNotify = new Service_Notification();
	
	@Override
	public void onCreate() 
	{
		super.onCreate();		
		Log.d(TAG, "service created");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d(TAG, "starting service");
		ServiceNotify.SetAlarm(Service_Alarm.this);
		return Service.START_STICKY;
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		ServiceNotify.CancelAlarm(Service_Alarm.this);
		Log.d(TAG, "destroy");
	}
	
	@Override
	public boolean onUnbind(Intent intent) 
	{
		Log.d(TAG, "unbind");
		return super.onUnbind(intent);
	}


	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.d(TAG, "binding service");
		return null;
	}
}
