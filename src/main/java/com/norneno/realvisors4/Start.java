package com.norneno.realvisors4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norneno.c.Vars;
import com.norneno.nano.LevelOne;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Launcher and hub: creates the AlarmClass, loads the saved settings into Vars and opens the
 * viewer. It finishes after that, but Start.it stays set for the other screens.
 */
public class Start extends Activity {

	public static Start it = null;
	public AlarmClass alarmObj = null;
	// 2 local viewer, 1 remote viewer (client mission); passed to the watchdog, which reopens Start with it as "sender"
	public int who_sender_proga = 2;

	int last_shown_zoom = 0;

	// Keys saved under another name than their Vars field (the rest: key = field name; "_KEY" is dropped)
	static final Map<String, String> KEY_TO_FIELD = new HashMap<String, String>();
	static {
		KEY_TO_FIELD.put("use_ringtone_dtc", "can_ringtone_dtc");
		KEY_TO_FIELD.put("prerecord_dtc", "yes_prerecord_dtc");
		KEY_TO_FIELD.put("postrecord_dtc", "postrecoding_sec");
		KEY_TO_FIELD.put("write_mode", "writemode");
		KEY_TO_FIELD.put("BootUpReceiver", "need_BootUpReceiver_flag");
		KEY_TO_FIELD.put("can_use_new_camera2", "can_new_camera2");
		KEY_TO_FIELD.put("pref_box_email_from", "index_pref_box_email_from");
		KEY_TO_FIELD.put("mail_server", "index_mail_server");
		KEY_TO_FIELD.put("AlarmService_interval", "alarmService_interval");
		KEY_TO_FIELD.put("smallest_size_of_smoke_proc", "smallest_size_of_smoke_proc100");
		KEY_TO_FIELD.put("cleaner", "meg_need_leave_at_SD");
		KEY_TO_FIELD.put("port_server_my_phone_as_server", "my_server_port");
		KEY_TO_FIELD.put("notification", "ringtone_dtc");
		KEY_TO_FIELD.put("notification_videocall", "ringtone_videocall");
		KEY_TO_FIELD.put("apply_display_for_camera_preview", "yes_apply_display_for_camera_preview");
	}

	// Keys of the remote-access pages whose change is only saved there: mirrored into Vars here
	static final String[] REMOTE_ACCESS_KEYS = { "ip_addr_remote_server", "port_remote_server", "id_server",
			"cur_stroka_of_all_canals", "send_sms_to_invoke_server_inet", "send_sms_to_invoke_server_wifi",
			"tel_sms_to_invoke_server_inet", "tel_sms_to_invoke_server_wifi", "use_my_phone_as_server",
			"use_my_phone_as_server_wifi", "use_period_searchForPeers", "id_server_my_phone_as_server",
			"password_my_smart_as_server", "port_server_my_phone_as_server", "name_my_hotspot" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Start prev = it;
		it = this;
		super.onCreate(savedInstanceState);

		MyU.get_my_pref(this, null);
		read_saved_settings();
		// the detector's recognizer: read from its file, else built (and saved) on a thread of its own
		if (!Vars.was_created_NANO_recognizer) {
			boolean ok = LevelOne.read_file(this);
			LevelOne.Create_NANO_recognizer(this, false, ok, new Handler(Looper.getMainLooper()), recognizer_ready_runn);
		}

		// a relaunch (watchdog) keeps the cameras and state of the running AlarmClass
		alarmObj = (prev != null && prev.alarmObj != null) ? prev.alarmObj : new AlarmClass(this);
		Vars.alarmObj = alarmObj;
		AlarmClassUtils.register_activity_tracker(getApplication());

		Intent i = getIntent();
		int sender = (i != null) ? i.getIntExtra("sender", -1) : -1;
		if (sender != 1 && sender != 2) {
			sender = (Vars.what_mission == 1) ? 1 : 2;
		}
		who_sender_proga = sender;

		if (who_sender_proga == 1) {
			invoke_client();
		} else {
			open_MainPageActivity(this, 2);
		}
		finish();
	}

	static final Runnable recognizer_ready_runn = new Runnable() {
		public void run() {
			if (LevelOne.code_return == LevelOne.CODE_NANO_RECOGNIZE_MAKER_IS_FINISHED) {
				Vars.was_created_NANO_recognizer = true;
				Vars.ready_NANO_recognizer = true;
			}
		}
	};

	//================= settings =================

	/** Every saved key that names a Vars field (directly or through KEY_TO_FIELD), typed as the field. */
	public static void read_saved_settings() {
		if (Vars.myprefs == null) return;
		Map<String, ?> all = Vars.myprefs.getAll();
		for (Map.Entry<String, ?> e : all.entrySet()) {
			set_vars_field(e.getKey(), e.getValue());
		}
		set_canals_from_stroka();
	}

	static String field_name_of_key(String key) {
		String name = KEY_TO_FIELD.get(key);
		if (name != null) return name;
		if (key.endsWith("_KEY")) return key.substring(0, key.length() - 4);
		return key;
	}

	/** Puts value into the Vars field of key, converted to the field's type; false when there is none. */
	static boolean set_vars_field(String key, Object value) {
		if (key == null || value == null) return false;
		try {
			Field f = Vars.class.getField(field_name_of_key(key));
			int mod = f.getModifiers();
			if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) return false;
			Class<?> t = f.getType();
			String s = String.valueOf(value).trim();
			if (t == boolean.class) {
				f.setBoolean(null, (value instanceof Boolean) ? (Boolean) value : Boolean.parseBoolean(s));
			} else if (t == int.class) {
				f.setInt(null, (value instanceof Number) ? ((Number) value).intValue() : Integer.parseInt(s));
			} else if (t == long.class) {
				f.setLong(null, (value instanceof Number) ? ((Number) value).longValue() : Long.parseLong(s));
			} else if (t == float.class) {
				f.setFloat(null, (value instanceof Number) ? ((Number) value).floatValue() : Float.parseFloat(s));
			} else if (t == String.class) {
				f.set(null, String.valueOf(value));
			} else {
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/** Vars.cur_stroka_of_all_canals ("1,2,3") into cur_arr_of_canals / num_cur_canals. */
	static void set_canals_from_stroka() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		String st = Vars.cur_stroka_of_all_canals;
		if (st != null) {
			for (String p : st.split("[,;\\s]+")) {
				try {
					if (p.length() > 0) list.add(Integer.parseInt(p));
				} catch (Exception e) {
				}
			}
		}
		if (list.size() == 0) return;
		int[] arr = new int[list.size()];
		for (int i = 0; i < arr.length; i++) arr[i] = list.get(i);
		Vars.cur_arr_of_canals = arr;
		Vars.num_cur_canals = arr.length;
		Vars.cur_canal_index = MyU.get_legal_index(arr.length, Vars.cur_canal_index);
		Vars.cur_canal = arr[Vars.cur_canal_index];
	}

	/** Mirrors a changed remote-access setting into Vars (the page only saves these). */
	public boolean onPreferenceChange_remote_access(Preference preference, Object newValue) {
		String key = preference.getKey();
		if (key == null) return false;
		boolean found = false;
		for (String k : REMOTE_ACCESS_KEYS) {
			if (k.equalsIgnoreCase(key)) {
				found = set_vars_field(k, newValue);
				if (k.equals("cur_stroka_of_all_canals")) set_canals_from_stroka();
				break;
			}
		}
		return found;
	}

	public void On_can_sip_call(boolean yes) {
		Vars.can_sip_call = yes;
	}

	/** Settings left: a camera setting changed closes the cameras, the viewer's resume reopens them. */
	public void do__destroy_MyPreferencesActivity() {
		try {
			if (Vars.preferences_was_changed_need_restart_camera) {
				Vars.preferences_was_changed_need_restart_camera = false;
				alarmObj.do_close_camera();
			}
			// the pages save most changes without setting Vars: read them back; the running detectors take them on their next frame
			if (Vars.preferences_was_changed) {
				read_saved_settings();
				Vars.was_changed_block_dtc_grid_pix = true;
			}
			Vars.preferences_was_changed = false;
			alarmObj.On_use_Audio_recorderer(false);
		} catch (Exception e) {
		}
	}

	//================= opening the viewer =================

	static void open_MainPageActivity(Context ctx, int sender) {
		Intent intent = new Intent(ctx, MainPageActivity.class);
		intent.putExtra("sender", sender);
		if (!(ctx instanceof Activity) || ((Activity) ctx).isFinishing()) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx = ctx.getApplicationContext();
		}
		ctx.startActivity(intent);
	}

	/** The live viewer if any, else this (finished) hub. */
	Context get_launch_context() {
		MainPageActivity mpa = MainPageActivity.it;
		if (mpa != null && !mpa.isFinishing()) return mpa;
		return this;
	}

	/** Relaunches the viewer so it rebuilds with the current DTC / camera state. */
	public void restart_monitor_w_dtc_screen() {
		MainPageActivity mpa = MainPageActivity.it;
		int sender = 2;
		if (mpa != null) sender = mpa.app_sender;
		open_MainPageActivity(get_launch_context(), sender);
		if (mpa != null) mpa.finish();
	}

	/** Connects the remote viewer to the server in the settings and opens the viewer (sender 1). */
	public void invoke_client() {
		open_MainPageActivity(get_launch_context(), 1);

		String ip = Vars.ip_addr_remote_server == null ? "" : Vars.ip_addr_remote_server.trim();
		int port = AaServerClass.DEFAULT_PORT;
		try {
			port = Integer.parseInt(Vars.port_remote_server.trim());
		} catch (Exception e) {
		}
		if (MyU.Str_is_empty(ip)) {
			// nothing to connect to: report a failed connect
			OpenSocket.result = 1;
			runOnUiThread(new AsyncUpdate_UI(AsyncUpdate_UI.MODE_CONNECT_REALVIZOR, this));
			return;
		}
		OpenSocket os = new OpenSocket();
		Vars.openSocket = os;
		os.do_open(ip, port, this, null, AsyncUpdate_UI.MODE_CONNECT_REALVIZOR, 3000);
	}

	/** After the remote archive: a fresh connection to the same server. */
	public void reopen_LAN_connection() {
		MainPageActivity.close_video_translation();
		invoke_client();
	}

	//================= main screen =================

	/** true when the main screen's buttons are to be hidden: an unattended (boot) start or black service mode. */
	public static boolean zapret_show_button_in_MainePageScreen(boolean yes_check) {
		if (!yes_check) return false;
		return Vars.started_by_bootup_receiver == 1;
	}

	/** Shows the recording state of the camera on screen. */
	public void on_status_recording() {
		boolean rec = alarmObj.check_yes_now_writing_avi();
		String mess = MyU.gs(this, "status_recording") + ": " + MyU.get_state_bool(this, rec);
		Show_toast(mess, android.view.Gravity.CENTER, Toast.LENGTH_SHORT);
	}

	/** Shows the zoom level: in view when it is a TextView, else a toast when the level changed. */
	public void show_cur_zoom(int cur_zoom, Object view) {
		String mess = "zoom " + cur_zoom;
		if (view instanceof TextView) {
			((TextView) view).setText(mess);
		} else if (cur_zoom != last_shown_zoom) {
			MyU.Show_toast(get_launch_context(), mess, Toast.LENGTH_SHORT);
		}
		last_shown_zoom = cur_zoom;
	}

	/** Camera info: per camera its name, preview size, fps range and zoom. */
	public String What_stroka_fps_camera() {
		StringBuilder sb = new StringBuilder();
		int n = alarmObj.How_many_all_canals_in_gadget();
		sb.append(MyU.gs(this, "camera")).append(": ").append(n);
		for (int i = 0; i < alarmObj.cameraObj.length; i++) {
			AlarmClass.CameraObj co = alarmObj.cameraObj[i];
			if (co == null) continue;
			sb.append("\n").append(alarmObj.get_name_camera(this, i, -1));
			if (co.camera == null) continue;
			try {
				Camera.Parameters p = co.camera.getParameters();
				Camera.Size sz = p.getPreviewSize();
				if (sz != null) sb.append("  ").append(sz.width).append("x").append(sz.height);
				int[] r = new int[2];
				p.getPreviewFpsRange(r);
				sb.append("  fps ").append(r[0] / 1000).append("-").append(r[1] / 1000);
				if (co.isZoomSupported) sb.append("  zoom ").append(p.getZoom()).append("/").append(p.getMaxZoom());
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}

	public void Show_toast(String text, int gravity, int duration) {
		Toast toast = Toast.makeText(get_launch_context(), text,
				duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}

	/** Test message to box_email_to through the phone's mail app (SMTP is not part of the app). */
	public void test_email_2() {
		Vars.need_test_sending_email = false;
		String to = MyU.Str_is_empty(Vars.box_email_to) ? MyU.gs(this, "box_email_to_DEFAULT") : Vars.box_email_to;
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
			intent.putExtra(Intent.EXTRA_SUBJECT, Vars.name_system + " test");
			intent.putExtra(Intent.EXTRA_TEXT, What_stroka_fps_camera());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
		} catch (Exception e) {
		}
		alarmObj.add_log("test email to " + to);
	}

	//================= shared by other screens =================

	/** The bottom overlay with the back button (no caller asks for the mirror's settings button). */
	public static void add_overView_notification_bottom(final Activity activity, boolean yes_settings) {
		try {
			LayoutInflater mInflater = LayoutInflater.from(activity);
			View overView = mInflater.inflate(MyU.gl(activity, "overlay_notif_main"), null);
			if (overView != null) {
				activity.addContentView(overView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				Button backpress = (Button) MyU.gv(overView, activity, "backpress");
				if (backpress != null) {
					backpress.setTextColor(Color.BLACK);
					if (!MyU.Back_button_is_visible())
						backpress.setVisibility(View.INVISIBLE);
					backpress.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							activity.finish();
						}
					});
				}
			}
		} catch (Exception e) {
		}
	}

	/** Opens the store page of the RTSP/HD player. */
	public static void setup_HD_PLAYER(Activity activity) {
		String pkg = MyU.RTSP_PLAYER;
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
			} catch (Exception e_web) {
			}
		}
	}

	/**
	 * Runs the operation op names; a string resource of that name is shown as the notice.
	 * oper_usbcam_formatsize_def: USB format back to the default; oper_hdd_info: storage of the archive.
	 */
	public static void submit(Context ctx, String op) {
		String mess = MyU.gs(ctx, op);
		boolean has_notice = !mess.equals(op);

		if (op.equals("oper_usbcam_formatsize_def")) {
			Vars.usbcam_formatsize = AlarmClass.usbcam_formatsize_def;
			MyU.Save_preferences("usbcam_formatsize", String.valueOf(Vars.usbcam_formatsize));
			Vars.preferences_was_changed_need_restart_camera = true;
		} else if (op.equals("oper_hdd_info")) {
			mess = (has_notice ? mess + "\n" : "") + get_hdd_info(ctx);
			has_notice = true;
		}
		if (has_notice) show_notice(ctx, mess);
	}

	static String get_hdd_info(Context ctx) {
		String path = MyU.get_core_path_films(ctx, Vars.archive_file_index);
		try {
			StatFs st = new StatFs(path);
			long mb = 1024L * 1024L;
			long free = st.getAvailableBytes() / mb;
			long total = st.getTotalBytes() / mb;
			return path + "\n" + free + " / " + total + " MB";
		} catch (Exception e) {
		}
		return path;
	}

	static void show_notice(Context ctx, String mess) {
		if (ctx instanceof Activity && !((Activity) ctx).isFinishing()) {
			try {
				AlertDialog dialog = new AlertDialog.Builder(ctx).create();
				dialog.setTitle(MyU.gs(ctx, "attention"));
				dialog.setMessage(mess);
				dialog.setCancelable(true);
				dialog.setButton(AlertDialog.BUTTON_NEUTRAL, MyU.gs(ctx, "command_continue"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				dialog.show();
				return;
			} catch (Exception e) {
			}
		}
		MyU.Show_toast(ctx, mess, -2);
	}
}
