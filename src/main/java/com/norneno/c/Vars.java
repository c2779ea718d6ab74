/*
 * Holds the app's shared state as public static fields that any class reads and writes directly,
 * with the initializers serving as starting defaults. AlarmClass writes derived values here, such
 * as the camera counts and the current zoom, and reads the switches that decide which cameras,
 * detectors, services and cloud slots are active. AaServerClass reads the JPEG quality and zoom it
 * sends to a remote viewer and writes the camera index that viewer picks. myprefs starts null, so
 * code that edits preferences through it calls MyU.get_my_pref first.
 */
package com.norneno.c;

import android.content.SharedPreferences;
import android.view.TextureView;

import com.norneno.realvisors4.AlarmClass;
import com.norneno.realvisors4.OpenSocket;
import com.norneno.realvisors4.Recepter;

public class Vars {

	// ---- Shared objects ----
	public static SharedPreferences myprefs = null;	// set by MyU.get_my_pref
	public static AlarmClass alarmObj = null;
	/**
	 * While non-null, AlarmClass forwards frame requests and stop calls to this thread; while
	 * null, disconnect_Peer sends the finishing message itself through Recepter.
	 */
	public static Recepter recepter = null;			// remote-stream receiver thread, null without a stream
	public static OpenSocket openSocket = null;

	// ---- Device and start state ----
	public static boolean hasRoot = false;
	public static boolean LTE = false;
	public static boolean My_device_is_ij5 = false;
	public static boolean My_device_is_samsung = false;
	public static boolean ndscp = false;
	public static boolean usbca = false;
	public static int what_mission = 0;					// 0 = server/camera, 1 = client
	/**
	 * AlarmClass.is_work_mode tests for exactly 1, so any other value, 2 included, counts as not
	 * in work mode.
	 */
	public static int started_by_bootup_receiver = 0;	// 1 = started by boot / black mode
	public static int was_external_invoked = 0;
	/**
	 * Cleared when the viewer closes a stream taken from a server acting as client.
	 */
	public static boolean APP_REVIZOR_FOR_SERVER_AS_CLIENT_forced = false;
	public static boolean onBackPressed_MainPageActivity = false;
	public static boolean is_finish_by_limitation_free_version = false;
	public static boolean silence_before_workmode_is_finished = false;
	public static boolean need_test_sending_email = false;
	public static int need_on_test_dtc_click = 0;
	public static boolean preferences_was_changed = false;
	public static boolean preferences_was_changed_need_restart_camera = false;
	public static int cn_read_inifile = 0;

	// ---- Cameras and screen ----
	public static TextureView[] surface_view_arr = null;
	/**
	 * The zoom buttons drive this tile; any value outside 0..cameraObj.length-1, -1 included,
	 * falls back to tile 0, so in the grid zoom acts on tile 0.
	 */
	public static int fullscreen_camera_index = -1;		// -1 = grid
	public static int fullscreen_camera_index_in_DTC_SCREEN = 0;
	/**
	 * AlarmClass.How_many_all_canals_in_gadget writes the same count into this field and the next
	 * two, and writes 0 into all three while enable_native_cam is off.
	 */
	public static int cn_all_cameras = 0;
	public static int cn_cameras = 0;
	public static int cn_native_cams_connected = 0;
	/**
	 * Physical camera shown on tile 0; it swaps places with camera 0, so with 2 cameras and
	 * camera_index 1, tile 0 opens camera 1 and tile 1 opens camera 0. An index outside 0..n-1 is
	 * read as 0. A remote viewer's camera change writes this field and saves it to preferences.
	 */
	public static int camera_index = 0;
	/**
	 * Zoom step of the on-screen tile, clamped by setzoom to 0..getMaxZoom; it is also read back
	 * when that tile's camera opens, and reported to a remote viewer in info and zoom replies.
	 */
	public static int cur_zoom_camera = 0;
	public static boolean can_use_camera2 = false;
	public static boolean can_new_camera2 = false;
	public static boolean yes_apply_display_for_camera_preview = false;
	public static int cn_show___apply_display_for_camera_preview = 0;
	public static int check_running_start_preview_sec = 20;	// divisor
	/**
	 * Paired with enable_usb_cam so only one is on: resolve_conflict_native_usb_cam clears and
	 * saves the one not just turned on, and turning the native camera off this way also closes
	 * every open camera.
	 */
	public static boolean enable_native_cam = true;		// the phone's own camera is the app's default source
	public static boolean enable_usb_cam = false;
	/**
	 * Excludes enable_dvr_cam in the same way; resolve_conflict_DVR_and_net_cam clears and saves
	 * whichever of the two was not just turned on.
	 */
	public static boolean enable_ip_cam = false;
	public static boolean enable_dvr_cam = false;
	public static boolean was_pressed_changed_usbcam_format = false;
	public static int camera_formatsize = 0;
	public static int camera_formatsize_net = 0;
	public static int usbcam_formatsize = 0;
	public static int usbcam_drivertype = 0;
	public static int usbcamera_formatsize_net = 0;
	public static int usbcam_mediatype = 0;
	/**
	 * Also the quality of each frame this phone serves to a remote viewer when it acts as a
	 * server.
	 */
	public static int Jpeg_Compress_Quality = 80;		// JPEG quality 0..100
	public static int Jpeg_Compress_Quality_usb = 80;
	public static boolean use_flash = false;
	public static int porog_flash_ON = 20;
	public static int porog_flash_OFF = 60;
	public static int period_compute_lighting = 10;

	// ---- IP / DVR cameras ----
	public static int cur_number_net_camera = 0;
	public static int amount_netcams = 0;
	public static int ping_alg = 0;
	public static boolean can_automatic_camera_ip_address = false;
	public static boolean can_automatic_camera_dvr_address = false;
	public static boolean prerecord_dtc_ipcam = false;
	public static String camera_url_rtsp = "";
	public static String camera_dvr_addr = "";

	// ---- Work mode ----
	public static boolean can_black_screen_for_service = false;
	public static int delay_before_slepping_sec = 30;	// divisor
	public static int brigtness_workmode = 25;			// 0..100
	public static boolean can_show_dtc_results = false;
	public static int hidden_mode = 0;
	/**
	 * Any non-zero value makes lock_screen_bright keep the screen on and hold a wake lock even
	 * outside work mode.
	 */
	public static int lockscreen_mode = 0;
	public static boolean need_BootUpReceiver_flag = false;
	public static boolean enable_all_alarms = false;
	public static int ringer_mode = 0;
	public static boolean use_restart_proga = false;
	public static boolean use_restart_proga2 = false;
	public static int alarmService_interval = 5;
	/**
	 * Read only while can_cleaner is on. The default 170 means 170*1024*1024 = 178,257,920 free
	 * bytes, and the oldest recordings are deleted one at a time until free space reaches that
	 * amount or the files run out.
	 */
	public static int meg_need_leave_at_SD = 170;		// same default as check_cleaner
	public static boolean can_cleaner = false;

	// ---- Motion detector (DTC) screen ----
	public static boolean yes_display_dtc_screen = false;
	public static boolean yes_show_dtc_grid = false;
	public static int block_dtc_grid_pix = 16;			// 8..20 in the UI
	public static boolean was_changed_block_dtc_grid_pix = false;
	public static boolean start_learning_dtc = false;
	public static boolean start_test_dtc = false;
	public static boolean test_video0_pressed = false;
	public static boolean test_video1_pressed = false;
	public static boolean test_video2_pressed = false;
	public static boolean test_video3_pressed = false;
	public static boolean test_video4_pressed = false;
	public static boolean test_video5_pressed = false;
	public static boolean test_video6_pressed = false;
	public static boolean test_video7_pressed = false;

	// ---- Motion detector (DTC) settings; presets of dtc_mode 0 ----
	public static int dtc_mode = 0;
	public static int sensitivity_dtc = 40;
	public static int porog_dtc_recognition_procent100 = 40;
	public static int min_width_object_as_part_of_frame100 = 10;
	public static int min_height_object_as_part_of_frame100 = 10;
	public static int max_height_object_as_part_of_frame100 = 90;
	public static int minimal_Continuous_duration_msec = 1000;
	public static int fps_dtc = 6;						// frame time base; must not be 0
	public static int delay_dtc_before_zoom_sec = 3;
	public static float sigma_of_porog_dtc_recognition = 1.5f;	// multiplies thresholds
	public static boolean enable_fluence_motion = false;
	public static int fluence_motion = 50;				// 0..100
	public static boolean enable_smoke_slow_dtc = false;
	public static boolean ready_NANO_recognizer = false;
	public static boolean was_created_NANO_recognizer = false;

	// ---- Smoke and flame (LevelOne); periods are divisors and must not be 0 ----
	public static boolean enable_smoke_recognition = true;	// with smoke and flame both off LevelOne detects nothing
	public static boolean enable_flame_recognition = false;
	public static int Period_analysis_smoke_and_flame_dtc_ms = 1000;
	public static int ALL_Period_analysis_smoke_dtc_ms = 10000;	// >= MAX_PERIOD_MOVE_SMOKE_msec
	public static int ALL_Period_analysis_flame_dtc_ms = 10000;	// >= MAX_PERIOD_MOVE_SMOKE_msec_flame
	public static int MIN_PERIOD_MOVE_SMOKE_msec = 400;
	public static int MAX_PERIOD_MOVE_SMOKE_msec = 2000;
	public static int MIN_PERIOD_MOVE_SMOKE_msec_flame = 100;
	public static int MAX_PERIOD_MOVE_SMOKE_msec_flame = 500;
	public static int amount_verification_dtc_smoke = 3;
	public static int amount_verification_dtc_flame = 3;
	public static int smallest_size_of_smoke_pix = 40;
	public static int smallest_size_of_flame_pix = 20;
	public static int smallest_size_of_smoke_proc100 = 10;
	public static int uncorrelation_size_of_smoke_procent100 = 50;
	public static int uncorrelation_size_of_flame_procent100 = 50;
	public static int min_needed_square_for_smoke_proc100 = 30;	// divisor
	public static int min_needed_square_for_flame_proc100 = 30;	// divisor
	public static int Minimal_Brit_of_SMOKE = 120;
	public static int Minimal_Brit_of_FLAME = 200;
	public static int Maximal_Brit_of_BLACK_SMOKE = 70;
	public static int Max_avail_cn_stopped_in_track_proc100 = 30;

	// ---- Sound detector ----
	public static boolean use_sound_detector = false;
	/**
	 * Index into MIC, CAMCORDER and VOICE_RECOGNITION, clamped to 0..2 when the level reader
	 * starts, so 5 picks VOICE_RECOGNITION and -1 picks MIC. The reader runs only while
	 * use_sound_detector is on.
	 */
	public static int what_microphone = 0;
	public static int dts_porog100 = 20;				// same default as the getInt read-back

	// ---- Video and photo recording ----
	public static int writemode = 0;
	public static int recordleng = 10;
	public static int Num_buffer_frames = 30;
	public static int postrecoding_sec = 5;
	public static boolean yes_prerecord_dtc = false;
	public static boolean use_raspisanie_nowrite = false;
	public static boolean enable_audio_record = false;
	public static boolean can_videorecord_to_cloud = false;
	public static boolean can_videorecord_to_youtube = false;
	public static boolean can_photo_record = false;
	public static boolean can_photorecord_to_cloud = false;
	public static boolean can_photorecord_to_mail = false;
	public static int photo_formatsize = 0;
	public static int photo_write_mode = 0;
	public static int interval_photo_record_sec = 60;
	public static int photo_record_cn_jpeg_frames = 3;
	public static int photo_record_fps_dtc = 1;

	// ---- Archive ----
	public static int Archive_Mode = 0;				// 0 local, 1 remote (LAN), 2 remote (SIP)
	public static int archive_file_index = 0;
	/**
	 * Both film lists start as empty arrays rather than null, so their length can be read before
	 * any archive is loaded.
	 */
	public static String[] films = new String[0];
	public static String[] films_for_client = new String[0];
	public static int playmode = 0;					// 0 single, 1 multi
	public static int last_selected_index = 0;
	public static int flag_zapret_show_dlg_multichoice_playmode = 0;
	public static int[] arr_selected_positions_of_archive = null;
	/**
	 * Sent unchanged when the viewer asks a server for its archive list; the server side treats
	 * 999 as all recordings.
	 */
	public static int cn_days_ago_archive = 0;		// 0, 1 or 999
	public static long Tick_when_last_film_finished = 0;	// ms, 0 = none
	public static String sdPath = "";
	public static String My_folder_to_show = "";
	public static int selected_camera_index = 0;

	// ---- Remote viewer (client) ----
	public static int remote_access_mode = 0;
	public static String cur_IPSend = "";
	public static String id_server = "";
	public static String ip_addr_remote_server = "";
	public static String port_remote_server = "17000";	// the server side's default port
	/**
	 * These channel fields start out consistent: one channel, number 1, at index 0. On the server
	 * side channel k maps to camera object k-1, so channel 1 is tile 0.
	 */
	public static String cur_stroka_of_all_canals = "1";
	public static int[] cur_arr_of_canals = {1};
	public static int num_cur_canals = 1;
	public static int cur_canal_index = 0;
	public static int cur_canal = 1;
	public static int cn_total_canals_on_server = 0;
	public static int cn_total_cameras_at_remote_android = 0;
	/**
	 * Sent to the server by call_change_camera_at_remote_server; the server stores it as its own
	 * camera_index and rebuilds its monitor.
	 */
	public static int cur_camera_index_for_localnet = 0;
	public static boolean send_sms_to_invoke_server_inet = false;
	public static boolean send_sms_to_invoke_server_wifi = false;
	public static String tel_sms_to_invoke_server_inet = "";
	public static String tel_sms_to_invoke_server_wifi = "";
	public static int invoke_mode_public_ip = 0;

	// ---- My phone as server / hotspot / VPN ----
	public static boolean use_my_phone_as_server = false;
	/**
	 * Wi-Fi Direct peer discovery runs only while both this flag and use_period_searchForPeers are
	 * on; otherwise On_use_my_phone_as_server mode 2 stops the discovery.
	 */
	public static boolean use_my_phone_as_server_wifi = false;
	public static boolean use_period_searchForPeers = false;
	/**
	 * AaServerClass trims and parses the port string; text that is not an integer falls back to
	 * 17000.
	 */
	public static String my_server_port = "17000";	// as MyServer_Service
	public static String id_server_my_phone_as_server = "";
	public static String password_my_smart_as_server = "";
	public static String IpAddr_wifi2 = "";
	public static boolean use_my_phone_as_hotspot = false;
	public static String name_my_hotspot = "";
	public static String password_my_hotspot = "";
	public static int vpn_mode = 0;

	// ---- SIP ----
	public static boolean use_my_phone_as_sip_server = false;
	public static String my_sip_addr = "";
	/**
	 * Empty when there is no call: do_HangUp resets it, and get_remote_archive_sip stores a null
	 * address as empty.
	 */
	public static String cur_sip_call = "";
	public static boolean enable_videorecord_at_videocall = false;
	public static int sip_fps = 10;
	public static int max_long_sip_session_sec = 600;
	public static int sip_formatsize = 0;
	public static int sip_video_audio = 0;
	public static boolean use_prefer_3G = false;
	public static int timer_dog_sip_registed_sec = 60;
	public static int auto_restart_sip = 0;
	public static boolean can_change_my_sip_addr = false;
	public static String my_sip_prefix = "";
	public static String my_private_identity = "";
	public static String my_private_sip_password = "";
	public static String my_private_sip_server = "";
	public static String my_private_sip_proxyserver = "";
	public static boolean use_ringtone_videocall = false;
	public static boolean use_vibro_videocall = false;
	public static String ringtone_videocall = "";
	public static boolean enable_call_auto_answered = false;
	public static boolean enable_auto_reply_to_incoming_voice_ring = false;

	// ---- Alarm: SMS, calls, SIP calls ----
	public static String tel_sms = "";
	public static String tel_sms2 = "";
	public static String tel_sms3 = "";
	public static boolean can_sms_callback = false;
	public static boolean use_sms_in_english = false;
	public static boolean can_sms_dtc = false;
	public static boolean can_sms_dts = false;
	public static boolean can_sms_dtc_smoke = false;
	public static boolean can_sms_dtc_flame = false;
	public static String tel_call = "";
	public static String tel_call2 = "";
	public static String tel_call3 = "";
	public static boolean can_call = false;
	public static boolean can_call_smoke = false;
	public static boolean can_call_flame = false;
	public static boolean use_black_scr_at_call = false;
	public static String tel_sip_call = "";
	public static String tel_sip_call2 = "";
	public static boolean can_sip_call = false;
	public static boolean can_sip_call_smoke = false;
	public static boolean can_sip_call_flame = false;
	public static boolean can_sms_by_sip_call = false;
	public static boolean can_video_by_sip_call = false;
	public static boolean can_ringtone_dtc = false;
	public static String ringtone_dtc = "";

	// ---- Alarm: e-mail ----
	public static String box_email_from = "";
	public static String box_email_to = "";
	public static String password_box_email = "";
	public static String custom_box_email_from = "";
	public static String custom_password_box_email = "";
	public static String custom_smtp_email_from = "";
	public static String old_custom_box_email_from_server = "";
	public static int index_pref_box_email_from = 0;
	public static int index_mail_server = 0;
	public static boolean can_email_dtc = false;
	public static boolean can_email_smoke_dtc = false;
	public static boolean can_express_EMAIL = false;
	public static int email_mode = 0;
	public static int cn_jpeg_frames = 3;
	public static int interval_jpeg_frames = 1;

	// ---- Alarm: battery and geo ----
	public static boolean need_sms_notification_for_battery = false;
	public static boolean need_email_notification_for_battery = false;
	public static int min_avail_Battery_Level = 20;
	public static boolean use_geo_location = false;
	public static boolean can_send_mail_geo = false;
	public static boolean can_send_sms_geo = false;
	public static int geo_provider = 0;
	public static int geo_min_interval_sec = 60;
	public static int geo_min_distance_m = 100;

	// ---- Cloud and YouTube ----
	public static boolean use_cloude_disk = false;
	/**
	 * Mirrored into CloudeObj.use_service[0], with use_youtube in [1] and use_cloude_disk in [2].
	 * The shared token is dropped once Google disk and YouTube are both off, or when
	 * use_cloude_disk goes off.
	 */
	public static boolean use_cloude_google_disk = false;
	public static boolean use_youtube = false;
	public static boolean was_changed_account_for_cloude = false;
	public static String public_url_to_cloude_drive = "";
	public static String public_url_to_cloude_google_drive = "";
	public static String public_link_to_youtube = "";
	public static int limit_space_for_cloude_folder_mb = 100;
	public static int limit_space_for_cloude_google_folder_mb = 100;
	public static int max_files_in_1_video_youtube = 10;
	public static int max_silence_between_2_files_minuts = 10;

	// ---- Log and personalization ----
	public static boolean use_log = false;
	public static int Max_Len_log_StringBuilder = 10000;
	public static int when_used_log = 0;
	public static String name_system = "";
	/**
	 * 1 gives the light device theme and 2 the dark one; any other value leaves the activity's own
	 * theme.
	 */
	public static int custom_style = 0;
	public static String Password_to_enter_to_proga_oper = "";
	public static boolean use_password_enter_to_proga = false;
}
