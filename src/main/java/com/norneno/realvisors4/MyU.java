package com.norneno.realvisors4;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/** The app's static helpers: resources by name, toasts, files. */
public class MyU {

	/** String resource by name; the name itself when there is none. */
	public static String gs(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}

	/** duration: Toast.LENGTH_SHORT / LENGTH_LONG, or -1 (short) and -2 (long), shown in the centre. */
	public static void Show_toast(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text,
				(duration == Toast.LENGTH_LONG || duration == -2) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (duration < 0) toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void do_sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Path of one of the app's own data files, in its folder on the external storage. */
	public static String get_pref_file_in_SD_CARD(Context context, String file_name) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) dir = context.getFilesDir();
		return new File(dir, file_name).getPath();
	}

	public static boolean save_bytearr_to_file(String path, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Fills dst from the file; true only when the file held dst.length bytes. */
	public static boolean read_bytearr_from_file(String path, byte[] dst) {
		if (dst == null) return false;
		File f = new File(path);
		if (f.length() != dst.length) return false;
		try (FileInputStream in = new FileInputStream(f)) {
			int n = 0;
			while (n < dst.length) {
				int r = in.read(dst, n, dst.length - n);
				if (r < 0) return false;
				n += r;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The bitmap rotated by angle and stretched to w by h, or itself when nothing is to change. */
	public static Bitmap resize_bitmap_ifneed(Bitmap src, int w, int h, int angle) {
		if (src == null || w <= 0 || h <= 0) return src;
		int sw = src.getWidth(), sh = src.getHeight();
		if (angle == 0 && sw == w && sh == h) return src;
		Matrix m = new Matrix();
		m.postRotate(angle);
		boolean turned = (angle % 180) != 0;
		m.postScale((float) w / (turned ? sh : sw), (float) h / (turned ? sw : sh));
		return Bitmap.createBitmap(src, 0, 0, sw, sh, m, true);
	}

	// ---------------- Resources by name ----------------

	/** Layout id; preference screens live under res/xml, so "xml" is looked up when no layout has the name. */
	public static int gl(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
		if (id == 0) id = context.getResources().getIdentifier(name, "xml", context.getPackageName());
		return id;
	}

	public static int gd(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int gid(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	public static int gmenu(Context context, String name) {
		return context.getResources().getIdentifier(name, "menu", context.getPackageName());
	}

	public static int garr(Context context, String name) {
		return context.getResources().getIdentifier(name, "array", context.getPackageName());
	}

	public static int ganim(Context context, String name) {
		return context.getResources().getIdentifier(name, "anim", context.getPackageName());
	}

	/** View of the activity by id name; null when there is no such id or view. */
	public static View gv(Activity activity, String name) {
		int id = gid(activity, name);
		return id == 0 ? null : activity.findViewById(id);
	}

	public static View gv(Dialog dialog, Context context, String name) {
		int id = gid(context, name);
		return id == 0 ? null : dialog.findViewById(id);
	}

	/** View by id name inside an inflated overlay. */
	public static View gv(View parent, Context context, String name) {
		int id = gid(context, name);
		return id == 0 ? null : parent.findViewById(id);
	}

	public static boolean Str_is_empty(String s) {
		return s == null || s.length() == 0;
	}

	// ---------------- Preferences ----------------

	/** name null: the app's default preferences (where the preference screens persist), also put in Vars.myprefs. */
	public static SharedPreferences get_my_pref(Context context, String name) {
		if (name != null) return context.getSharedPreferences(name, Context.MODE_PRIVATE);
		Vars.myprefs = PreferenceManager.getDefaultSharedPreferences(context);
		return Vars.myprefs;
	}

	private static SharedPreferences prefs() {
		if (Vars.myprefs == null && Start.it != null) get_my_pref(Start.it, null);
		return Vars.myprefs;
	}

	/** Keys shown by a ListPreference: the framework persists them as strings, so they are saved as strings. */
	private static final HashSet<String> LIST_KEYS = new HashSet<String>(Arrays.asList(
			"invoke_mode_public_ip", "geo_provider", "when_used_log", "email_mode", "write_mode", "ping_alg",
			"usbcam_formatsize", "usbcam_drivertype", "usbcamera_formatsize_net", "usbcam_mediatype",
			"camera_formatsize", "camera_formatsize_net", "camera_index", "sip_formatsize", "sip_video_audio",
			"pref_box_email_from", "mail_server", "dtc_mode", "what_microphone", "hidden_mode", "lockscreen_mode",
			"custom_style", "amount_netcams", "photo_formatsize", "photo_write_mode", "ringer_mode", "vpn_mode",
			"display_live_camera", "what_use_camera", "what_netcam_interface",
			"my_server_works_via_internet_or_locally", "heightimage", "FPS"));

	public static void Save_preferences(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	/** An int; as a string for a ListPreference key (or a key already stored as a string). */
	public static void Save_int_preferences(String key, int value) {
		SharedPreferences p = prefs();
		if (LIST_KEYS.contains(key) || p.getAll().get(key) instanceof String)
			p.edit().putString(key, String.valueOf(value)).commit();
		else
			p.edit().putInt(key, value).commit();
	}

	public static void Save_bool_preferences(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	// ---------------- Preference screens ----------------

	/** Localized on/off line put before a checkbox summary. */
	public static String get_state_bool(Context context, boolean value) {
		return gs(context, value ? "turn_on" : "turn_off");
	}

	/** Yes/no variant of the state line (checkboxes of the set_cbox_ver kind). */
	public static String get_state_bool_ver(Context context, boolean value) {
		return gs(context, value ? "state_yes" : "state_no");
	}

	public static void set_cbox(PreferenceActivity activity, Preference.OnPreferenceChangeListener listener, String key,
			String summary, boolean value, boolean yes_enabled, boolean show_onoff) {
		try {
			Preference p = activity.findPreference(key);
			if (!(p instanceof CheckBoxPreference)) return;
			CheckBoxPreference cbox = (CheckBoxPreference) p;
			String st = (summary == null) ? "" : summary;
			if (show_onoff) st = get_state_bool(activity, value) + "\n" + st;
			cbox.setSummary(st);
			cbox.setOnPreferenceChangeListener(listener);
			cbox.setChecked(value);
			cbox.setEnabled(yes_enabled);
		} catch (Exception e) {
		}
	}

	/**
	 * The value goes to the title (masked for a password), or to the summary with yes_value_in_summary.
	 * is_hidden keeps the value off the screen and the field disabled.
	 */
	public static void set_edit(PreferenceActivity activity, Preference.OnPreferenceChangeListener listener, String key,
			String value, String summary, boolean is_password, boolean is_hidden, boolean yes_enabled,
			boolean yes_value_in_summary) {
		try {
			Preference p = activity.findPreference(key);
			if (!(p instanceof EditTextPreference)) return;
			EditTextPreference edit = (EditTextPreference) p;
			String v = (value == null) ? "" : value;
			edit.setText(v);
			if (is_password)
				edit.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			String shown = (is_password && v.length() > 0) ? "********" : v;
			if (is_hidden) shown = " ";
			if (yes_value_in_summary) {
				edit.setSummary(shown);
			} else {
				if (shown.length() > 0) edit.setTitle(shown);
				if (summary != null) edit.setSummary(summary);
			}
			edit.setOnPreferenceChangeListener(listener);
			edit.setEnabled(yes_enabled && !is_hidden);
		} catch (Exception e) {
		}
	}

	/** Selects entry index, shows it as the title. */
	public static void set_list(PreferenceActivity activity, Preference.OnPreferenceChangeListener listener, String key,
			int index, boolean yes_enabled) {
		try {
			Preference p = activity.findPreference(key);
			if (!(p instanceof ListPreference)) return;
			ListPreference list = (ListPreference) p;
			try {
				list.setValueIndex(index);
			} catch (Exception e) {
			}
			if (list.getEntry() != null) list.setTitle(list.getEntry());
			list.setOnPreferenceChangeListener(listener);
			list.setEnabled(yes_enabled);
		} catch (Exception e) {
		}
	}

	/**
	 * A null title or summary keeps the XML text; data (non-null) becomes the data of the screen's intent
	 * (an intent to MyPreferencesActivity2 when it has none). Not visible: taken out of its group.
	 */
	public static PreferenceScreen set_screen(PreferenceActivity activity, String key, String title, String summary,
			boolean is_visible, boolean is_enabled, String data) {
		Preference p = activity.findPreference(key);
		if (!(p instanceof PreferenceScreen)) return null;
		PreferenceScreen ps = (PreferenceScreen) p;
		try {
			if (title != null) ps.setTitle(title);
			if (summary != null) ps.setSummary(summary);
			if (data != null) {
				Intent intent = ps.getIntent();
				if (intent == null) intent = new Intent(activity, MyPreferencesActivity2.class);
				intent.setData(Uri.parse(data));
				ps.setIntent(intent);
			}
			ps.setEnabled(is_enabled);
			if (!is_visible) {
				PreferenceGroup parent = ps.getParent();
				if (parent != null) parent.removePreference(ps);
			}
		} catch (Exception e) {
		}
		return ps;
	}

	/**
	 * Seekbar value: stored as the int the seekbar persists, then the seekbar is attached again so it
	 * reads it back (onSetInitialValue). The activity becomes the listener when it is one.
	 */
	public static void set_sb_pref(PreferenceActivity activity, String key, int value) {
		try {
			Preference p = activity.findPreference(key);
			if (p == null) return;
			if (activity instanceof Preference.OnPreferenceChangeListener)
				p.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) activity);
			p.getSharedPreferences().edit().putInt(key, value).commit();
			PreferenceGroup parent = p.getParent();
			if (parent != null) {
				parent.removePreference(p);
				parent.addPreference(p);
			}
		} catch (Exception e) {
		}
	}

	/** Size / percent seekbars: set the same way. */
	public static void set_sb_pref_size(PreferenceActivity activity, String key, int value) {
		set_sb_pref(activity, key, value);
	}

	// ---------------- Pages ----------------

	/** Starts cls with the data; sender (extra "sender") and flags when given. */
	public static void Call_page(Activity activity, Class<?> cls, Uri data, String sender, Integer flags) {
		try {
			Intent intent = new Intent(activity, cls);
			if (data != null) intent.setData(data);
			if (sender != null) intent.putExtra("sender", sender);
			if (flags != null) intent.addFlags(flags);
			activity.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/** Starts cls; yes_finish closes the caller. */
	public static void call_activity(Activity activity, Class<?> cls, Uri data, String sender, boolean yes_finish) {
		Call_page(activity, cls, data, sender, null);
		if (yes_finish) activity.finish();
	}

	/** Opens HelpActivity; the help page (string name or text) is the intent data. */
	public static void call_help(Context context, String help) {
		try {
			Intent intent = new Intent(context, HelpActivity.class);
			intent.setData(Uri.parse(help));
			intent.putExtra("who_sender", "help");
			if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/** Shows msg, schedules cls to start after delay_ms, then ends the process. */
	public static void restart_app(Context context, Class<?> cls, int request_code, int delay_ms, String msg) {
		try {
			if (!Str_is_empty(msg)) Show_toast(context, msg, -2);
			Intent intent = new Intent(context, cls);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, request_code, intent,
					PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC, System.currentTimeMillis() + delay_ms, pi);
			if (context instanceof Activity) ((Activity) context).finishAffinity();
			Process.killProcess(Process.myPid());
		} catch (Exception e) {
		}
	}

	private static final int DOG_REQUEST_CODE = 7301;

	/**
	 * mode 1: with "use_restart_proga" on, Start is re-opened every alarmService_interval minutes
	 * (an app that died comes back); otherwise (or mode 0) the watchdog alarm is cancelled.
	 */
	public static void turn_alarmservice_dog_If_need(Context context, int who_sender, int mode) {
		try {
			Intent intent = new Intent(context, Start.class);
			intent.putExtra("sender", who_sender);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent pi = PendingIntent.getActivity(context, DOG_REQUEST_CODE, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
			if (mode == 1 && Vars.use_restart_proga) {
				long period = Math.max(1, Vars.alarmService_interval) * 60000L;
				am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + period, period, pi);
			}
		} catch (Exception e) {
		}
	}

	// ---------------- Other apps ----------------

	/** The package's info when it is installed, else null. */
	public static Object whatsappInstalledOrNot(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean check_vpn_proga_installed(Context context) {
		return whatsappInstalledOrNot(context, "net.openvpn.openvpn") != null
				|| whatsappInstalledOrNot(context, "de.blinkt.openvpn") != null;
	}

	static final String RTSP_PLAYER = "org.rtspplr.app";
	static String installed_player = "";

	/** True when the RTSP player is installed; yes_remember keeps the answer for get_Installed_player. */
	public static boolean check_rtsp_player(Context context, boolean yes_remember) {
		boolean yes = whatsappInstalledOrNot(context, RTSP_PLAYER) != null;
		if (yes_remember) installed_player = yes ? RTSP_PLAYER : "";
		return yes;
	}

	/** Package of the installed external player ("" when none), as last checked. */
	public static String get_Installed_player() {
		return installed_player;
	}

	/** The FFMPEG conversion (and installing the HD player for it) is a full-version feature. */
	public static boolean check_zapret_convert_FFMPEG() {
		return Consts.FREE_VERSION;
	}

	// ---------------- Device and mode checks ----------------

	private static String build_text() {
		return (Build.MODEL + " " + Build.PRODUCT + " " + Build.DEVICE + " " + Build.MANUFACTURER).toLowerCase(Locale.US);
	}

	/** Khadas VIM box. */
	public static boolean Is_VIM() {
		String b = build_text();
		return b.contains("vim") || b.contains("khadas");
	}

	/** TV box (VIM included). */
	public static boolean Is_TV() {
		if (Is_VIM()) return true;
		String m = (Build.MODEL + " " + Build.PRODUCT).toLowerCase(Locale.US);
		return m.contains("tv") || m.contains("box");
	}

	public static boolean is_eng(Context context) {
		Locale l = context.getResources().getConfiguration().getLocales().get(0);
		return "en".equalsIgnoreCase(l.getLanguage());
	}

	/** Started by the boot receiver; also means the black (service) screen is on. */
	public static boolean Check_activity_started_by_bootup_receiver() {
		return Vars.started_by_bootup_receiver == 1;
	}

	public static boolean Check_use_setup_dtc_screen() {
		return Vars.yes_display_dtc_screen;
	}

	/** Camera 1 (the detector view) may not go full screen while the detector is learning. */
	public static boolean check_zapret_zoom_dtc() {
		return Vars.yes_display_dtc_screen && Vars.start_learning_dtc;
	}

	/** Zoom and camera-toggle buttons are not used on the DTC setup screen. */
	public static boolean check_use_zoom_buttons() {
		return !Vars.yes_display_dtc_screen;
	}

	/** The on-screen back button: for the USB endoscope build and VIM boxes, which run without a system back key. */
	public static boolean Back_button_is_visible() {
		return Vars.ndscp || Is_VIM();
	}

	/** what_mission 1: this phone is the client (viewer). */
	public static boolean is_client_mission() {
		return Vars.what_mission == 1;
	}

	/** what_mission 2: the client edits the server's settings as a mirror of them. */
	public static boolean now_mirrow_mission() {
		return Vars.what_mission == 2;
	}

	/** Smoke and flame detection is a full-version feature. */
	public static boolean Check_enable_smoke_and_flame() {
		return !Consts.FREE_VERSION;
	}

	/** photo_write_mode 0: photos on detection; 1: continuously. */
	public static boolean check_photo_record_by_dtc() {
		return Vars.photo_write_mode == 0;
	}

	public static boolean check_photo_record_by_continuosly() {
		return Vars.photo_write_mode == 1;
	}

	/** pref_box_email_from index 0: the app's own mailbox sends; 1: the user's custom box. */
	public static boolean check_use_CORPORATIVE_MAILBOX_FROM() {
		return Vars.index_pref_box_email_from == 0;
	}

	/** The work service can be cleared only when the app is not in work mode. */
	public static boolean can_apply_clear_work_service() {
		return !(Start.it != null && Start.it.alarmObj != null && Start.it.alarmObj.is_work_mode());
	}

	/** Domain part of an e-mail address ("" when there is none). */
	public static String extract_mail_server(String email) {
		if (email == null) return "";
		String e = email.trim();
		int at = e.lastIndexOf('@');
		return at < 0 ? "" : e.substring(at + 1).toLowerCase(Locale.US);
	}

	/** Wraps index into 0..count-1. */
	public static int get_legal_index(int count, int index) {
		if (count <= 0) return 0;
		return ((index % count) + count) % count;
	}

	/** Camera name for a toast: 0 back, 1 front. */
	public static String what_cam(Context context, int camera_index) {
		if (camera_index == 0) return gs(context, "camera_back");
		if (camera_index == 1) return gs(context, "camera_front");
		return gs(context, "camera") + " " + camera_index;
	}

	public static void show_button_on_off(Context context, Button butt, boolean on) {
		set_button_colors(context, butt, on ? "custom_button_green" : "custom_button_pink", on ? Color.BLACK : Color.WHITE);
	}

	public static void show_button_on_off_YELLOW(Context context, Button butt, boolean on) {
		set_button_colors(context, butt, on ? "custom_button_yellow" : "custom_button_green", Color.BLACK);
	}

	private static void set_button_colors(Context context, Button butt, String drawable, int text_color) {
		if (butt == null) return;
		int id = gd(context, drawable);
		if (id != 0) butt.setBackgroundResource(id);
		butt.setTextColor(text_color);
	}

	// ---------------- Camera tiles ----------------

	/** The TextureView showing camera camObj_Index: in full screen only that camera's, in view 0. */
	public static TextureView get_SurfaceView_REALLY(int camObj_Index) {
		TextureView[] arr = Vars.surface_view_arr;
		if (arr == null || camObj_Index < 0) return null;
		if (Vars.fullscreen_camera_index != -1)
			return (camObj_Index == Vars.fullscreen_camera_index && arr.length > 0) ? arr[0] : null;
		return camObj_Index < arr.length ? arr[camObj_Index] : null;
	}

	public static boolean check_visible_camera_in_screen(int camObj_Index) {
		return get_SurfaceView_REALLY(camObj_Index) != null;
	}

	/** The view's own area (its surface coordinates); null for no view or an unmeasured one. */
	public static Rect get_Rect_camera_in_screen_REALLY(TextureView sv) {
		if (sv == null || sv.getWidth() <= 0 || sv.getHeight() <= 0) return null;
		return new Rect(0, 0, sv.getWidth(), sv.getHeight());
	}

	/**
	 * The tile of camera camObj_Index in window coordinates: its view when there is one, otherwise the
	 * grid of the main_screen layouts on the display (2: right, left; 3: right, left top, left bottom;
	 * 4: right top, left top, left bottom, right bottom). Empty when the camera has no tile.
	 */
	public static Rect get_Rect_camera_in_screen(int camObj_Index) {
		TextureView sv = get_SurfaceView_REALLY(camObj_Index);
		if (sv != null && sv.getWidth() > 0) {
			int[] xy = new int[2];
			sv.getLocationInWindow(xy);
			return new Rect(xy[0], xy[1], xy[0] + sv.getWidth(), xy[1] + sv.getHeight());
		}
		int w = Consts.display_width, h = Consts.display_height;
		int n = Vars.cn_all_cameras;
		if (camObj_Index < 0 || camObj_Index >= Math.max(1, Math.min(n, 4))) return new Rect();
		if (Vars.fullscreen_camera_index != -1 || n <= 1)
			return (Vars.fullscreen_camera_index == -1 || camObj_Index == Vars.fullscreen_camera_index)
					? new Rect(0, 0, w, h) : new Rect();
		int hw = w / 2, hh = h / 2;
		if (n == 2) return camObj_Index == 0 ? new Rect(hw, 0, w, h) : new Rect(0, 0, hw, h);
		if (n == 3) {
			if (camObj_Index == 0) return new Rect(hw, 0, w, h);
			return camObj_Index == 1 ? new Rect(0, 0, hw, hh) : new Rect(0, hh, hw, h);
		}
		switch (camObj_Index) {
		case 0: return new Rect(hw, 0, w, hh);
		case 1: return new Rect(0, 0, hw, hh);
		case 2: return new Rect(0, hh, hw, h);
		default: return new Rect(hw, hh, w, h);
		}
	}

	// ---------------- Archive files ----------------

	/** A time of day; hour 24 is the end of the day. */
	public static class Hour_Min {
		public int hour;
		public int minute;

		public Hour_Min(int hour, int minute) {
			this.hour = hour;
			this.minute = minute;
		}

		public int get_minutes() {
			return hour * 60 + minute;
		}
	}

	/**
	 * Archive folder of a file type, ending in "/". The root is Vars.sdPath (set here from the app's
	 * external files folder when empty); sound files (1) lie in the root itself, videos (0) and
	 * converted videos (2) in video/ and ffmpeg/ (camN/ for a camera other than 0, by
	 * Vars.selected_camera_index), downloaded ones (3, 4) in downloaded/, logs (5) in log/.
	 */
	public static String get_core_path_films(Context context, int index_type) {
		if (Str_is_empty(Vars.sdPath)) {
			File dir = context.getExternalFilesDir(null);
			if (dir == null) dir = context.getFilesDir();
			Vars.sdPath = dir.getPath() + "/";
		}
		String root = Vars.sdPath.endsWith("/") ? Vars.sdPath : Vars.sdPath + "/";
		String cam = Vars.selected_camera_index > 0 ? "cam" + Vars.selected_camera_index + "/" : "";
		String path;
		switch (index_type) {
		case 1: path = root; break;
		case 2: path = root + "ffmpeg/" + cam; break;
		case 3:
		case 4: path = root + "downloaded/"; break;
		case 5: path = root + "log/"; break;
		default: path = root + "video/" + cam; break;
		}
		new File(path).mkdirs();
		return path;
	}

	/** File extensions of a type, with the dot, in the order they are tried. */
	public static String[] get_ext_files_from_index_type(int index_type) {
		if (index_type == 1) return new String[] { ".wav" };
		if (index_type == 5) return new String[] { ".txt" };
		return new String[] { ".avi", ".mp4" };
	}

	public static String get_filename_only(String path) {
		if (path == null) return "";
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean check_exist_file(String path) {
		return path != null && new File(path).isFile();
	}

	/** File names of a type end (before the extension) in its postfix: "__ff" converted, "__net" downloaded. */
	static final String POSTFIX_MARK = "__";

	public static String get_avi_postNameFix_from_index_type(int index_type) {
		if (index_type == 2) return POSTFIX_MARK + "ff";
		if (index_type == 3) return POSTFIX_MARK + "net";
		return "";
	}

	/** The postfix of a file name once ext is taken off its end ("" when it has none). */
	public static String get_postFixName_from_filename(String name, String ext) {
		String n = get_filename_only(name);
		if (!Str_is_empty(ext) && n.toLowerCase(Locale.US).endsWith(ext.toLowerCase(Locale.US)))
			n = n.substring(0, n.length() - ext.length());
		int i = n.lastIndexOf(POSTFIX_MARK);
		return i < 0 ? "" : n.substring(i);
	}

	public static boolean check_allow_postFixName(Context context, String cur_postFixName, String target_postFixName) {
		String a = cur_postFixName == null ? "" : cur_postFixName;
		String b = target_postFixName == null ? "" : target_postFixName;
		return a.equalsIgnoreCase(b);
	}
}
