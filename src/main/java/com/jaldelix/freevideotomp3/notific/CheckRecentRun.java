/*
 * A background service that does all of its work in onCreate. It reads the notification text and a
 * day interval from the "PrefsFile" preferences, and posts a reminder if the recorded last run of
 * the app is older than that interval. It then sets an alarm to start itself again after the same
 * interval and stops. Each alarm wake-up therefore repeats the check and reschedules the next one.
 */
package com.jaldelix.freevideotomp3.notific;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.jaldelix.freevideotomp3.R;
import com.jaldelix.freevideotomp3.activity.SplashActivity;

public class CheckRecentRun extends Service {
	
	private static final String TAG = "CheckRecentPlay";
		
	// Change these for different time constants
	private static Long MILLISECS_PER_DAY = 24*60*60*1000L;
	private static Long MILLISECS_PER_MIN = 60*1000L;
	
	private String content;
	private String ticker;
	private String title;
	private int days = 1;
	/**
	 * The default is three days, but onCreate overwrites it from preferences before setAlarm reads
	 * it.
	 */
	private static long delay = 3*MILLISECS_PER_DAY;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Get info from settings
	    Log.v(TAG, "Service started");
	    
		   	SharedPreferences settings = getSharedPreferences("PrefsFile", MODE_PRIVATE);
	    	content = settings.getString("content", "");
	        ticker = settings.getString("ticker", "");
	        title = settings.getString("title", "");
	        // This falls back to 3 when "days" is unset, so delay becomes 3 × 86,400,000 =
	        // 259,200,000 ms.
	        days = settings.getInt("days", 3);
	        delay = MILLISECS_PER_DAY * days;
	        
	        // Check notifications are enabled
	        if (settings.getBoolean("enabled", true))
	        {
	        	// Check how recently app has been run
	        	long last_run = settings.getLong("lastRun", Long.MAX_VALUE);
	        	// Because lastRun defaults to Long.MAX_VALUE, no notification is sent until a last
	        	// run has been recorded.
	        	if (last_run < System.currentTimeMillis() - delay)
	        	  sendNotification();
	        } else 
	        {
	        	Log.i(TAG, "Notifications are disabled");
	        }

	        
	    // The alarm is re-armed even when notifications are disabled, so the service keeps waking
	    // and will notify again once they are re-enabled.
	    setAlarm();												// Update alarm manager
	    
	    Log.v(TAG, "Service stopped");
	    stopSelf();
	}
	
	public void setAlarm()
	{
		// Create PendingIntent for alarm manager
		Intent si = new Intent(this, CheckRecentRun.class);
		// The fixed request code together with FLAG_CANCEL_CURRENT replaces any earlier pending
		// intent, so at most one alarm stays pending.
		PendingIntent pi = PendingIntent.getService(this, 131313, si, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// Set alarm to startService(si) after delay milli-seconds
		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pi);
		Log.v(TAG, "Alarm set");
	}
	
	public void sendNotification()
	{		
		// Create a notification

		Intent mainIntent = new Intent(this, SplashActivity.class);

		Notification noti = new Notification.Builder(this)
		      .setAutoCancel(true)
		      .setContentIntent(PendingIntent.getActivity(this, 131314, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT))
		      .setContentTitle(title)
		      .setContentText(content)
		      .setDefaults(Notification.DEFAULT_ALL)
		      .setSmallIcon(R.mipmap.ic_launcher)
					.setTicker(ticker)
					.setWhen(System.currentTimeMillis())
					.getNotification();

		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Because the notification id is fixed, each new reminder replaces the previous one
		// instead of stacking.
		nm.notify(131315, noti);

		Log.v(TAG, "Notification sent");
	}
		
	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

}
