package com.norneno.realvisors4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.view.WindowManager;

import com.norneno.c.Vars;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The camera side and the services of the app: the cameras (android.hardware.Camera) per screen
 * tile, zoom, the log, work mode, the remote requests of the viewer, the microphone and the
 * settings-page actions. Reached as Start.it.alarmObj.
 */
public class AlarmClass {

	/** Default index of the USB camera format list. */
	public static int usbcam_formatsize_def = 0;

	/** One camera tile: camObj index i shows physical camera camera_index. */
	public static class CameraObj {
		public Camera camera = null;
		public boolean isZoomSupported = false;
		public int camera_index = 0;
		public int max_zoom = 0;
	}

	/** Microphone level reader (sound detector). */
	public static class AudioRecoderer extends Thread {
		AudioRecord rec = null;
		volatile boolean flStop = false;
		volatile int level100 = 0;
		int buf_len = 4096;

		AudioRecoderer(int audio_source) {
			int rate = 8000;
			int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (min > 0) buf_len = Math.max(min, 1024);
			rec = new AudioRecord(audio_source, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buf_len * 2);
		}

		@Override
		public void run() {
			short[] buf = new short[buf_len];
			try {
				rec.startRecording();
				while (!flStop) {
					int n = rec.read(buf, 0, buf.length);
					if (n <= 0) {
						MyU.do_sleep(20);
						continue;
					}
					int peak = 0;
					for (int i = 0; i < n; i++) {
						int a = Math.abs(buf[i]);
						if (a > peak) peak = a;
					}
					level100 = conver100(peak);
				}
			} catch (Exception e) {
			} finally {
				try {
					rec.stop();
				} catch (Exception e) {
				}
				rec.release();
			}
		}

		/** An amplitude 0..32767 as 0..100; -1 gives the current level. */
		public int conver100(int amplitude) {
			if (amplitude < 0) return level100;
			return Math.min(100, amplitude * 100 / 32767);
		}

		public void stop_rec() {
			flStop = true;
		}
	}

	/** Cloud account state (the cloud services themselves are not part of the app). */
	public static class CloudeObj_class {
		public String token = null;
		public boolean[] use_service = new boolean[3]; // 0 google disk, 1 youtube, 2 yandex disk

		public void make_null_Token() {
			token = null;
		}
	}

	Context context;
	public CameraObj[] cameraObj = new CameraObj[0];
	public AudioRecoderer audioRecoderer = null;
	public CloudeObj_class CloudeObj = new CloudeObj_class();
	/** Set by the recorder while an AVI is written. */
	public boolean yes_now_writing_avi = false;

	final Handler mHandler = new Handler(Looper.getMainLooper());
	FileWriter log_writer = null;
	String log_path = null;
	PowerManager.WakeLock wakeLock = null;
	Timer autotest_timer = null;
	static final int AUTOTEST_PERIOD_MS = 60000;

	public AlarmClass(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		How_many_all_canals_in_gadget();
		probe_cameras();
		if (Vars.use_sound_detector) On_use_Audio_recorderer(false);
	}

	//================= cameras =================

	/** Cameras of this device (the phone's own ones); 0 when the native camera is off. */
	public int How_many_all_canals_in_gadget() {
		int n = 0;
		try {
			if (Vars.enable_native_cam) n = Camera.getNumberOfCameras();
		} catch (Exception e) {
		}
		if (n != cameraObj.length) {
			CameraObj[] arr = new CameraObj[n];
			for (int i = 0; i < n; i++) {
				arr[i] = (i < cameraObj.length && cameraObj[i] != null) ? cameraObj[i] : new CameraObj();
			}
			for (int i = n; i < cameraObj.length; i++) close_camera_obj(cameraObj[i]);
			cameraObj = arr;
		}
		for (int i = 0; i < n; i++) {
			if (cameraObj[i].camera == null) cameraObj[i].camera_index = get_camera_index_common(i);
		}
		Vars.cn_all_cameras = n;
		Vars.cn_cameras = n;
		Vars.cn_native_cams_connected = n;
		return n;
	}

	/** Zoom support of each camera, read once with a short open. */
	void probe_cameras() {
		for (int i = 0; i < cameraObj.length; i++) {
			Camera c = null;
			try {
				c = Camera.open(cameraObj[i].camera_index);
				read_zoom_params(cameraObj[i], c.getParameters());
			} catch (Exception e) {
			} finally {
				if (c != null) c.release();
			}
		}
	}

	static void read_zoom_params(CameraObj co, Camera.Parameters p) {
		co.isZoomSupported = p.isZoomSupported();
		co.max_zoom = co.isZoomSupported ? p.getMaxZoom() : 0;
	}

	/** Physical camera of a tile: tile 0 shows Vars.camera_index, which swaps places with camera 0. */
	public int get_camera_index_common(int camObj_Index) {
		int n = 0;
		try {
			n = Camera.getNumberOfCameras();
		} catch (Exception e) {
		}
		int first = (Vars.camera_index >= 0 && Vars.camera_index < n) ? Vars.camera_index : 0;
		if (camObj_Index == 0) return first;
		if (camObj_Index == first) return 0;
		return camObj_Index;
	}

	/** Full camera name; camera_index -1 = the camera of the tile. */
	public String get_name_camera(Context ctx, int camObj_Index, int camera_index) {
		if (camera_index == -1) camera_index = get_camera_index_common(camObj_Index);
		return MyU.gs(ctx, "camera") + " " + (camObj_Index + 1) + ": " + MyU.what_cam(ctx, camera_index);
	}

	/** Opens the camera of a tile (Camera.open) if it is not open; null when it cannot be opened. */
	public Camera open_camera(int camObj_index) {
		if (camObj_index < 0) return null;
		if (camObj_index >= cameraObj.length) How_many_all_canals_in_gadget();
		if (camObj_index >= cameraObj.length) return null;
		CameraObj co = cameraObj[camObj_index];
		if (co.camera != null) return co.camera;
		try {
			co.camera_index = get_camera_index_common(camObj_index);
			co.camera = Camera.open(co.camera_index);
			read_zoom_params(co, co.camera.getParameters());
			if (camObj_index == get_screen_camObj_index()) Vars.cur_zoom_camera = co.camera.getParameters().getZoom();
		} catch (Exception e) {
			co.camera = null;
			add_log("camera " + co.camera_index + " open failed: " + e.getMessage());
		}
		return co.camera;
	}

	public void close_camera(int camObj_index) {
		if (camObj_index >= 0 && camObj_index < cameraObj.length) close_camera_obj(cameraObj[camObj_index]);
	}

	static void close_camera_obj(CameraObj co) {
		if (co == null || co.camera == null) return;
		try {
			co.camera.setPreviewCallback(null);
			co.camera.stopPreview();
		} catch (Exception e) {
		}
		try {
			co.camera.release();
		} catch (Exception e) {
		}
		co.camera = null;
	}

	/** Closes every camera. */
	public void do_close_camera() {
		for (int i = 0; i < cameraObj.length; i++) close_camera_obj(cameraObj[i]);
		yes_now_writing_avi = false;
	}

	/** The tile whose camera the zoom buttons drive: the full-screen one, else tile 0. */
	int get_screen_camObj_index() {
		int i = Vars.fullscreen_camera_index;
		return (i >= 0 && i < cameraObj.length) ? i : 0;
	}

	/** One zoom step (+1/-1) of the camera on screen within 0..max; sets Vars.cur_zoom_camera. */
	public void setzoom(int inc) {
		int idx = get_screen_camObj_index();
		if (idx >= cameraObj.length) return;
		CameraObj co = cameraObj[idx];
		if (co.camera == null) return;
		try {
			Camera.Parameters p = co.camera.getParameters();
			if (!p.isZoomSupported()) return;
			int max = p.getMaxZoom();
			int z = Math.max(0, Math.min(max, p.getZoom() + inc));
			p.setZoom(z);
			co.camera.setParameters(p);
			co.max_zoom = max;
			Vars.cur_zoom_camera = z;
		} catch (Exception e) {
		}
	}

	public boolean check_Next_zoom_enabled(int cur_zoom) {
		int idx = get_screen_camObj_index();
		if (idx >= cameraObj.length) return false;
		CameraObj co = cameraObj[idx];
		return co.isZoomSupported && cur_zoom < co.max_zoom;
	}

	public boolean check_Prev_zoom_enabled(int cur_zoom) {
		return cur_zoom > 0;
	}

	public boolean check_yes_now_writing_avi() {
		return yes_now_writing_avi;
	}

	/** Unattended work mode: started by the boot receiver (or put in black service mode). */
	public boolean is_work_mode() {
		return Vars.started_by_bootup_receiver == 1;
	}

	/** Keeps the screen on and bright while in work mode or with a lock-screen mode; releases otherwise. */
	public void lock_screen_bright(Context ctx, boolean yes_lock, int mode) {
		boolean need = yes_lock && (is_work_mode() || Vars.lockscreen_mode != 0);
		Activity a = (ctx instanceof Activity && !((Activity) ctx).isFinishing()) ? (Activity) ctx : MainPageActivity.it;
		int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		try {
			if (a != null) {
				if (need) a.getWindow().addFlags(flags);
				else a.getWindow().clearFlags(flags);
			}
		} catch (Exception e) {
		}
		try {
			if (need) {
				if (wakeLock == null) {
					PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
					int level = (mode == 1) ? PowerManager.SCREEN_BRIGHT_WAKE_LOCK : PowerManager.SCREEN_DIM_WAKE_LOCK;
					wakeLock = pm.newWakeLock(level | PowerManager.ACQUIRE_CAUSES_WAKEUP, "realvisors4:screen");
				}
				if (!wakeLock.isHeld()) wakeLock.acquire();
			} else if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
		}
	}

	/** Every minute the autotest writes the state of the cameras to the log. */
	public void start_stop_autotesttimer(boolean start) {
		if (autotest_timer != null) {
			autotest_timer.cancel();
			autotest_timer = null;
		}
		if (!start) return;
		autotest_timer = new Timer();
		autotest_timer.schedule(new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						do_autotest();
					}
				});
			}
		}, AUTOTEST_PERIOD_MS, AUTOTEST_PERIOD_MS);
	}

	void do_autotest() {
		int open = 0;
		for (int i = 0; i < cameraObj.length; i++) {
			if (cameraObj[i] != null && cameraObj[i].camera != null) open++;
		}
		add_log("autotest: cameras " + open + "/" + cameraObj.length + " open, zoom " + Vars.cur_zoom_camera
				+ (is_work_mode() ? ", work mode" : ""));
	}

	//================= log =================

	/** Appends a timestamped line to today's log file (log folder of the archive) while use_log is on. */
	public synchronized void add_log(String mess) {
		if (!Vars.use_log) return;
		try {
			Date now = new Date();
			String path = MyU.get_core_path_films(context, 5) + "log_"
					+ new SimpleDateFormat("yyyyMMdd", Locale.US).format(now) + ".txt";
			if (log_writer == null || !path.equals(log_path)) {
				close_log_file_if_Can();
				new File(path).getParentFile().mkdirs();
				log_writer = new FileWriter(path, true);
				log_path = path;
			}
			log_writer.write(new SimpleDateFormat("HH:mm:ss", Locale.US).format(now) + " " + mess + "\n");
			log_writer.flush();
		} catch (Exception e) {
		}
	}

	public synchronized void close_log_file_if_Can() {
		try {
			if (log_writer != null) log_writer.close();
		} catch (Exception e) {
		}
		log_writer = null;
		log_path = null;
	}

	/** use_log changed: the log starts with a line, or its file is closed. */
	public void ON_use_log() {
		if (Vars.use_log) add_log("log on");
		else close_log_file_if_Can();
	}

	//================= remote viewer requests (wire format: Recepter) =================

	public void call_remote_zoom(int app_sender, int inc) {
		Recepter.call_zoom(inc);
	}

	/** Asks the server for its archive list; the reply opens the archive (Recepter). */
	public void call_remote_archive(int app_sender, boolean yes) {
		Recepter.call_archive_list(Vars.cn_days_ago_archive);
	}

	/** Downloads rows pos_start..pos_end of the server's list. */
	public void call_remote_archive_avi(int pos_start, int pos_end, boolean yes) {
		Recepter.call_archive_files(pos_start, pos_end);
	}

	/** The server is to show camera Vars.cur_camera_index_for_localnet. */
	public void call_change_camera_at_remote_server(int app_sender, boolean yes) {
		Recepter.call_change_camera(Vars.cur_camera_index_for_localnet);
	}

	/** Tells the server the viewer leaves (the receiver does it itself when it runs). */
	public void disconnect_Peer() {
		if (Vars.recepter == null) Recepter.call_finishing();
	}

	public void close_video_translation_from_server_as_client() {
		disconnect_Peer();
		Vars.APP_REVIZOR_FOR_SERVER_AS_CLIENT_forced = false;
	}

	/** Mirror mission: the stream stays open, the frames stop. */
	public void zapret_video_translation(int app_sender, boolean yes_message) {
		if (Vars.recepter != null) Vars.recepter.stopTread(0);
		if (yes_message) MyU.Show_toast(context, MyU.gs(context, "finish_translation"), -1);
	}

	public void invoke_live_video_translation(boolean yes_start) {
		if (Vars.recepter == null) return;
		if (yes_start) Vars.recepter.request_new_frame();
		else Vars.recepter.stopTread(0);
	}

	public void show_unlegal_translate_video_my_server_to_client_warning() {
		MyU.Show_toast(context, MyU.gs(context, "unlegal_translate_video_my_server_to_client"), -2);
	}

	//================= SIP (not part of the app: state only) =================

	/** Ends the current call / session. */
	public void do_HangUp(int reason, int mode) {
		add_log("hang up " + Vars.cur_sip_call);
		Vars.cur_sip_call = "";
	}

	public void zapros_remote_archive_avi_sip(int pos_start, int pos_end) {
		add_log("sip archive files " + pos_start + ".." + pos_end + " from " + Vars.cur_sip_call);
	}

	public void get_remote_archive_sip(int cn_days_ago, String sip_addr) {
		Vars.cur_sip_call = sip_addr == null ? "" : sip_addr;
		add_log("sip archive list " + cn_days_ago + " days from " + Vars.cur_sip_call);
	}

	public void On_use_my_phone_as_sip_server(boolean yes, boolean b2, boolean b3, int mode, boolean b5) {
		Vars.use_my_phone_as_sip_server = yes;
		add_log("sip server " + (yes ? "on" : "off"));
	}

	//================= my phone as server =================

	/** mode 1: the LAN/internet server service; mode 2: Wi-Fi Direct peer search. */
	public void On_use_my_phone_as_server(int mode, int arg) {
		try {
			if (mode == 1) {
				Intent intent = new Intent(context, MyServer_Service.class);
				if (Vars.use_my_phone_as_server) context.startService(intent);
				else context.stopService(intent);
			} else if (mode == 2) {
				WifiP2pManager p2p = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
				WifiP2pManager.Channel ch = p2p.initialize(context, Looper.getMainLooper(), null);
				if (Vars.use_my_phone_as_server_wifi && Vars.use_period_searchForPeers) p2p.discoverPeers(ch, null);
				else p2p.stopPeerDiscovery(ch, null);
			}
		} catch (Exception e) {
		}
	}

	//================= cloud (not part of the app: account state only) =================

	/** Yandex disk (ind 1 from the page). */
	public void On_use_cloude(boolean yes, int ind) {
		CloudeObj.use_service[2] = Vars.use_cloude_disk;
		if (!Vars.use_cloude_disk) CloudeObj.make_null_Token();
	}

	/** ind 0 Google disk, 1 YouTube. */
	public void On_use_cloude_google(Context ctx, boolean yes, int ind, Object o1, Object o2) {
		boolean on = (ind == 1) ? Vars.use_youtube : Vars.use_cloude_google_disk;
		if (ind == 0 || ind == 1) CloudeObj.use_service[ind] = on;
		if (!CloudeObj.use_service[0] && !CloudeObj.use_service[1]) CloudeObj.make_null_Token();
	}

	//================= microphone =================

	/** Starts the level reader while the sound detector is on, stops it otherwise; yes_restart restarts it. */
	public void On_use_Audio_recorderer(boolean yes_restart) {
		if (yes_restart || !Vars.use_sound_detector) stop_audioRecoderer(false);
		if (!Vars.use_sound_detector || audioRecoderer != null) return;
		try {
			int[] sources = { MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.CAMCORDER,
					MediaRecorder.AudioSource.VOICE_RECOGNITION };
			int src = sources[Math.max(0, Math.min(sources.length - 1, Vars.what_microphone))];
			audioRecoderer = new AudioRecoderer(src);
			audioRecoderer.start();
		} catch (Exception e) {
			audioRecoderer = null;
		}
	}

	public void post_On_use_Audio_recorderer() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				On_use_Audio_recorderer(false);
			}
		}, 500);
	}

	public void stop_audioRecoderer(boolean yes_wait) {
		AudioRecoderer ar = audioRecoderer;
		audioRecoderer = null;
		if (ar == null) return;
		ar.stop_rec();
		if (yes_wait) {
			try {
				ar.join(1000);
			} catch (Exception e) {
			}
		}
	}

	//================= settings pages =================

	/** The app's own sender mailbox (its password is the system one). */
	public boolean is_my_camvizor_emailaddr(Context ctx, String addr) {
		if (MyU.Str_is_empty(addr)) return false;
		String own = MyU.gs(ctx, "box_email_from_DEFAULT");
		return own.contains("@") && own.trim().equalsIgnoreCase(addr.trim());
	}

	/** The recipients as "a@b.c,d@e.f": trimmed, lower case, no repeats; yes_only_valid drops entries that are no address. */
	public String make_legal_box_email_to(String st, boolean yes_only_valid) {
		if (st == null) return "";
		LinkedHashSet<String> set = new LinkedHashSet<String>();
		for (String p : st.split("[,;\\s]+")) {
			String a = p.trim().toLowerCase(Locale.US);
			if (a.length() == 0) continue;
			if (yes_only_valid) {
				int at = a.indexOf('@');
				if (at <= 0 || a.indexOf('.', at) < 0 || a.endsWith(".")) continue;
			}
			set.add(a);
		}
		StringBuilder sb = new StringBuilder();
		for (String a : set) {
			if (sb.length() > 0) sb.append(",");
			sb.append(a);
		}
		return sb.toString();
	}

	/** Theme of custom_style: 0 the app's own, 1 light, 2 dark. */
	int get_custom_style_theme() {
		switch (Vars.custom_style) {
		case 1:
			return android.R.style.Theme_DeviceDefault_Light_NoActionBar;
		case 2:
			return android.R.style.Theme_DeviceDefault_NoActionBar;
		default:
			return 0;
		}
	}

	void apply_custom_style(Activity a) {
		int theme = get_custom_style_theme();
		if (a != null && theme != 0) a.setTheme(theme);
	}

	/** Applies custom_style to the viewer (the screens opened later get it when created). */
	public void check_custom_style() {
		apply_custom_style(MainPageActivity.it);
	}

	/** IP camera and DVR exclude each other: the one just turned on wins. */
	public void resolve_conflict_DVR_and_net_cam(boolean prima_is_net_cam) {
		if (prima_is_net_cam && Vars.enable_ip_cam && Vars.enable_dvr_cam) {
			Vars.enable_dvr_cam = false;
			MyU.Save_bool_preferences("enable_dvr_cam", false);
		} else if (!prima_is_net_cam && Vars.enable_dvr_cam && Vars.enable_ip_cam) {
			Vars.enable_ip_cam = false;
			MyU.Save_bool_preferences("enable_ip_cam", false);
		}
	}

	/** The phone's camera and the USB camera exclude each other: the one just turned on wins. */
	public void resolve_conflict_native_usb_cam(boolean prima_is_native) {
		if (prima_is_native && Vars.enable_native_cam && Vars.enable_usb_cam) {
			Vars.enable_usb_cam = false;
			MyU.Save_bool_preferences("enable_usb_cam", false);
		} else if (!prima_is_native && Vars.enable_usb_cam && Vars.enable_native_cam) {
			Vars.enable_native_cam = false;
			MyU.Save_bool_preferences("enable_native_cam", false);
			do_close_camera();
		}
	}

	/**
	 * Storage check: true when the storage is there. With can_cleaner on, the oldest recordings are
	 * deleted until meg_need_leave_at_SD MB are free.
	 */
	public boolean check_presence_SD_CARD(Object o, int mode) {
		boolean present = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (!Vars.can_cleaner) return present;
		try {
			String dir = MyU.get_core_path_films(context, 0);
			File[] files = new File(dir).listFiles();
			if (files == null) return present;
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			long need = Vars.meg_need_leave_at_SD * 1024L * 1024L;
			for (File f : files) {
				if (new StatFs(dir).getAvailableBytes() >= need) break;
				if (f.isFile() && f.delete()) add_log("cleaner: deleted " + f.getName());
			}
		} catch (Exception e) {
		}
		return present;
	}

	//================= archive =================

	/**
	 * Names (extension dropped when yes_delete_film_ext) of the files of index_type in its folder,
	 * changed from cn_back_days days ago until today, at a time of day between t_from and t_to.
	 * Newest first (oldest first with yes_old_first); max_files 0 = all; hide_films_w_same_name 1
	 * keeps one entry of names that differ only in the extension.
	 */
	public String[] get_list_files(int cn_back_days, MyU.Hour_Min t_from, MyU.Hour_Min t_to, boolean yes_old_first,
			int max_files, Archive_Activity.Get_films_Task task, int index_type, boolean yes_delete_film_ext,
			int hide_films_w_same_name) {
		ArrayList<String> res = new ArrayList<String>();
		try {
			String dir = MyU.get_core_path_films(context, index_type);
			String[] exts = MyU.get_ext_files_from_index_type(index_type);
			File[] files = new File(dir).listFiles();
			if (files == null) return new String[0];

			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DAY_OF_MONTH, -Math.max(0, cn_back_days));
			long from_ms = cal.getTimeInMillis();
			int min_from = (t_from == null) ? 0 : t_from.get_minutes();
			int min_to = (t_to == null) ? 24 * 60 : t_to.get_minutes();

			ArrayList<File> list = new ArrayList<File>();
			for (int i = 0; i < files.length; i++) {
				if (task != null) {
					if (task.isCancelled()) break;
					task.doProgress(i * 100 / files.length);
				}
				File f = files[i];
				if (!f.isFile()) continue;
				if (get_ext(f.getName(), exts) == null) continue;
				long t = f.lastModified();
				if (t < from_ms) continue;
				cal.setTimeInMillis(t);
				int m = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
				if (m < min_from || m > min_to) continue;
				list.add(f);
			}
			final int sign = yes_old_first ? 1 : -1;
			java.util.Collections.sort(list, new Comparator<File>() {
				public int compare(File a, File b) {
					return sign * Long.compare(a.lastModified(), b.lastModified());
				}
			});
			LinkedHashSet<String> seen = new LinkedHashSet<String>();
			for (File f : list) {
				String name = f.getName();
				String base = name.substring(0, name.length() - get_ext(name, exts).length());
				if (hide_films_w_same_name == 1 && !seen.add(base)) continue;
				res.add(yes_delete_film_ext ? base : name);
				if (max_files > 0 && res.size() >= max_files) break;
			}
			if (task != null) task.doProgress(100);
		} catch (Exception e) {
		}
		return res.toArray(new String[0]);
	}

	/** The extension of exts that name ends with (case-insensitive), else null. */
	static String get_ext(String name, String[] exts) {
		String low = name.toLowerCase(Locale.US);
		for (String e : exts) {
			if (low.endsWith(e.toLowerCase(Locale.US))) return name.substring(name.length() - e.length());
		}
		return null;
	}
}
