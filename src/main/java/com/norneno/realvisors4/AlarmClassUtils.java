/*
 * Holds static state and helpers shared across the app: a weak handle on the "wait for the file"
 * screen, a local-only hotspot reservation and a table from mail domain to SMTP host.
 * register_activity_tracker fills the screen handle, so it has to run before
 * Activity_waite_send_file_dialog_FINISH can close that screen. On_use_my_phone_as_hotspot starts
 * or closes the hotspot to match Vars.use_my_phone_as_hotspot. The other helpers send preferences
 * over Vars.recepter, reset the start flags, label a tile's camera and look up an SMTP host.
 */
package com.norneno.realvisors4;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.norneno.c.Vars;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Static helpers around AlarmClass. */
public class AlarmClassUtils {

	/**
	 * Weak so the handle never keeps a destroyed screen in memory; it is set only by the tracker's
	 * onActivityCreated and cleared on that screen's destroy or by _FINISH.
	 */
	static WeakReference<Activity> waite_send_file_dialog = null;
	/**
	 * Stops the callbacks from being registered twice, which would apply the custom style twice to
	 * each new screen.
	 */
	static boolean tracker_registered = false;
	/**
	 * Non-null means a hotspot is up, so On_use_my_phone_as_hotspot starts no second one; closing
	 * it ends the hotspot.
	 */
	static WifiManager.LocalOnlyHotspotReservation hotspot = null;

	/**
	 * Keys are lower-case domains, matching how get_custom_smtp normalises its input.
	 */
	static final Map<String, String> SMTP_SERVERS = new HashMap<String, String>();
	static {
		SMTP_SERVERS.put("gmail.com", "smtp.gmail.com");
		SMTP_SERVERS.put("googlemail.com", "smtp.gmail.com");
		SMTP_SERVERS.put("yandex.ru", "smtp.yandex.ru");
		SMTP_SERVERS.put("yandex.com", "smtp.yandex.com");
		SMTP_SERVERS.put("ya.ru", "smtp.yandex.ru");
		SMTP_SERVERS.put("mail.ru", "smtp.mail.ru");
		SMTP_SERVERS.put("bk.ru", "smtp.mail.ru");
		SMTP_SERVERS.put("inbox.ru", "smtp.mail.ru");
		SMTP_SERVERS.put("list.ru", "smtp.mail.ru");
		SMTP_SERVERS.put("rambler.ru", "smtp.rambler.ru");
		SMTP_SERVERS.put("yahoo.com", "smtp.mail.yahoo.com");
		SMTP_SERVERS.put("outlook.com", "smtp-mail.outlook.com");
		SMTP_SERVERS.put("hotmail.com", "smtp-mail.outlook.com");
		SMTP_SERVERS.put("live.com", "smtp-mail.outlook.com");
		SMTP_SERVERS.put("icloud.com", "smtp.mail.me.com");
		SMTP_SERVERS.put("aol.com", "smtp.aol.com");
		SMTP_SERVERS.put("gmx.com", "mail.gmx.com");
		SMTP_SERVERS.put("gmx.net", "mail.gmx.net");
		SMTP_SERVERS.put("zoho.com", "smtp.zoho.com");
		SMTP_SERVERS.put("ukr.net", "smtp.ukr.net");
	}

	/** Sends the preferences to the server (mirror mission) over the running receiver's stream. */
	public static void OK_oper_send_preferences_file(AlarmClass alarmObj, boolean yes_message) {
		// With no running receiver there is no stream, so nothing is sent, shown or logged.
		if (Vars.recepter == null) return;
		Vars.recepter.invoke_send_preferences_file();
		if (yes_message && alarmObj != null) {
			MyU.Show_toast(alarmObj.context, MyU.gs(alarmObj.context, "is_server_settings"), -1);
		}
		if (alarmObj != null) alarmObj.add_log("preferences sent to the server");
	}

	/** Clears the flags of a boot / external / forced start. */
	public static void reset_all_start_flags(Context ctx) {
		Vars.started_by_bootup_receiver = 0;
		Vars.was_external_invoked = 0;
		Vars.APP_REVIZOR_FOR_SERVER_AS_CLIENT_forced = false;
		Vars.need_on_test_dtc_click = 0;
		Vars.need_test_sending_email = false;
	}

	/** Closes the "wait for the file" screen if it is open. */
	public static void Activity_waite_send_file_dialog_FINISH() {
		// The handle is read and cleared before finishing, so a second call finds nothing and does
		// nothing.
		Activity a = (waite_send_file_dialog != null) ? waite_send_file_dialog.get() : null;
		waite_send_file_dialog = null;
		if (a != null && !a.isFinishing()) a.finish();
	}

	/** Follows the app's screens: the wait screen for _FINISH, custom_style for each new screen. */
	static void register_activity_tracker(Application app) {
		// A null app leaves the flag unset, so a later call with a real app still registers.
		if (tracker_registered || app == null) return;
		tracker_registered = true;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				// The wait screen is recognised by its simple class name alone.
				if (a.getClass().getSimpleName().equals("Activity_waite_send_file_dialog"))
					waite_send_file_dialog = new WeakReference<Activity>(a);
				if (Start.it != null && Start.it.alarmObj != null)
					Start.it.alarmObj.apply_custom_style(a);
			}

			public void onActivityDestroyed(Activity a) {
				// Cleared only when the destroyed screen is the tracked one, so other screens
				// closing leave the handle intact.
				if (waite_send_file_dialog != null && waite_send_file_dialog.get() == a)
					waite_send_file_dialog = null;
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
		});
	}

	/** Short label of a tile's camera; camera_index_common -1 = the tile's camera. */
	public static String get_short_name_camera(AlarmClass alarmObj, Context ctx, int camObj_Index, int camera_index_common) {
		// With -1 the tile's own camera is looked up, for example tile 2 gives
		// alarmObj.get_camera_index_common(2); this path needs a non-null alarmObj.
		if (camera_index_common == -1) camera_index_common = alarmObj.get_camera_index_common(camObj_Index);
		return MyU.what_cam(ctx, camera_index_common);
	}

	/** SMTP server of a mail domain, null when unknown. */
	public static String get_custom_smtp(String mail_server) {
		if (mail_server == null) return null;
		// Trimming and lower-casing in Locale.US make an input with spaces or capitals match its
		// key whatever the device locale is.
		return SMTP_SERVERS.get(mail_server.trim().toLowerCase(Locale.US));
	}

	/**
	 * Applies use_my_phone_as_hotspot: a local-only hotspot of the system (Android chooses its name and
	 * password; name_my_hotspot / password_my_hotspot are only kept in the settings).
	 */
	public static void On_use_my_phone_as_hotspot(AlarmClass alarmObj) {
		if (alarmObj == null) return;
		try {
			// Turning the setting off closes any reservation, which stops the hotspot.
			if (!Vars.use_my_phone_as_hotspot) {
				if (hotspot != null) hotspot.close();
				hotspot = null;
				return;
			}
			if (hotspot != null) return;
			WifiManager wm = (WifiManager) alarmObj.context.getSystemService(Context.WIFI_SERVICE);
			// The callbacks run on the main looper, so the hotspot field is written on the main
			// thread.
			wm.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
				@Override
				public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {
					hotspot = reservation;
				}

				@Override
				public void onStopped() {
					// Cleared so the next call while the setting is on starts a new hotspot.
					hotspot = null;
				}

				@Override
				public void onFailed(int reason) {
					// A failed start leaves no reservation, so a later call tries again.
					hotspot = null;
				}
			}, new Handler(Looper.getMainLooper()));
		} catch (Exception e) {
		}
	}
}
