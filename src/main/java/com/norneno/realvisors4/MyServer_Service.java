/*
 * Runs a server thread for as long as the service lives. Each start command re-reads the sender
 * flag and port from preferences, picks the alarm object, and starts an AaServerClass thread if
 * none is running. onDestroy resets the static flag and stops that thread. START_STICKY asks
 * Android to recreate the service after it is killed.
 */
package com.norneno.realvisors4;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.view.Gravity;
import android.widget.Toast;

import com.norneno.c.Vars;

public class MyServer_Service extends Service {
	
	Context mcontext;
	SharedPreferences myprefs = null;
	AlarmClass alarmObj = null;
	static int what_sender_flag = 0;
	
	AaServerClass myServerTask = null;
	static String my_server_port = "17000";
	boolean paused = false;
	
	NotificationManager nm;	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		on_start_service();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		paused = false;
	}

	private void on_start_service() {
		mcontext = this;
		read_prefs(mcontext.getApplicationContext());

		// A flag of 1 takes the alarm object from Vars; otherwise it comes from Start.it when that
		// exists, and is left unchanged when neither applies.
		if (what_sender_flag == 1)
			alarmObj = Vars.alarmObj;
		else
		if (Start.it != null)
			alarmObj = Start.it.alarmObj;
		
		start_myServerTask_if_need();

		nm = (NotificationManager) getSystemService(
			Context.NOTIFICATION_SERVICE);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		try {
			paused = true;
			zero_vars();
			kill_myServerTask_if_need();
		} catch (Exception e) {
		}
	}
	
	void zero_vars() {
		what_sender_flag = 0;
	}

	

	
	@SuppressWarnings("deprecation")
	public void Show_toast(CharSequence text){
		Context context = getApplicationContext();
	
		int duration = Toast.LENGTH_LONG;
	
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(Gravity.TOP|Gravity.RIGHT, 0, 0);
		toast.show();
	}	
	
	
	public static void read_prefs(Context mcontext){
		try{
			MyU.get_my_pref(mcontext, null);
			what_sender_flag=Vars.myprefs.getInt("what_sender_flag", 0);
			// The port is kept as a string and defaults to "17000". If reading fails, the earlier
			// flag and port stay.
			my_server_port=Vars.myprefs.getString("port_server_my_phone_as_server", "17000");
		}catch(Exception e){
		}
	}
	
	void start_myServerTask_if_need() {
		// The null check keeps repeated start commands from creating a second server on the same
		// port.
		if (myServerTask == null) {
			myServerTask = new AaServerClass(mcontext, alarmObj, my_server_port);
			myServerTask.start();
		}
	}

	void kill_myServerTask_if_need() {
		try {
			if (myServerTask != null) {
				myServerTask.do_stop(false);
				myServerTask = null;
			}
		} catch (Exception e) {
		}

	
	}				
}
