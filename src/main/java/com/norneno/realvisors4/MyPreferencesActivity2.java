/*
 * Builds one settings page at a time. onCreate takes the intent's data string, and
 * updatePreferences compares it case-insensitively with a long run of resource strings, inflates
 * the matching preference XML and fills each control from the shared static Vars fields. The
 * activity registers itself as the change listener, so onPreferenceChange receives every edit,
 * copies the new value into Vars, saves it through MyU helpers and redraws dependent controls.
 * onResume re-applies icons and enabled states from Vars. On the data_dts page a Timer posts to a
 * main-thread Handler every 200 ms to refresh a microphone level seekbar, and onDestroy stops it.
 */
package com.norneno.realvisors4;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;

import com.norneno.c.Consts;
import com.norneno.c.Vars;
import com.norneno.google.drive.CloudUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MyPreferencesActivity2 extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	/**
	 * Set to this in onCreate and cleared in onDestroy only while it still refers to the same
	 * instance. A newer instance created before an older one is destroyed therefore keeps its
	 * reference when the older one goes away.
	 */
	public static 	MyPreferencesActivity2 it = null; 

	/**
	 * Scratch reference for whichever ListPreference is being filled. updatePreferences and
	 * show_controls_for_remote_my_phone_as_sip_server overwrite it on each lookup, so it holds no
	 * lasting state between pages.
	 */
	ListPreference list = null;
	ListPreference list2 = null;

	/**
	 * Kept as a field because setcontrols enables raspisanie_nowrite_screen only when this
	 * checkbox was found. It is assigned only on the data_videorecord page and stays null on every
	 * other page, including the cloud pages that also call setcontrols.
	 */
	CheckBoxPreference cbox_use_raspisanie_nowrite=null;
	EditTextPreference editext;
	/**
	 * Like editext, a scratch reference overwritten by each findPreference call.
	 * onPreferenceChange also reassigns it to the preference that just changed before setting that
	 * preference's summary.
	 */
	CheckBoxPreference cbox;
	/**
	 * Holds whichever ringtone picker the current page found, either notification or
	 * notification_videocall. Its title is set to the stored ringtone text from Vars when the page
	 * is built.
	 */
	RingtonePreference ringlist ;
	boolean testb;
	String tests;

	/**
	 * True only after updatePreferences inflated the data_dts page. start_control_microphone does
	 * nothing while it is false, so the calls from onResume and onPreferenceChange cannot start
	 * microphone polling on any other page.
	 */
	boolean page_dts=false;

	boolean was_changed_preferces=false;

	/**
	 * Null while no polling runs. start_stop_microphone_timer creates it only when it is null and
	 * sets it back to null after cancelling, so repeated start calls never stack timers.
	 */
	Timer timer_microphone=null;	 
	/**
	 * Constructed with the activity on the main thread, so its Looper is the main one and
	 * Runnables posted from the Timer thread run where preference views may be touched.
	 */
	final Handler mHandler = new Handler();
	/**
	 * The single Runnable the timer posts; keeping one instance lets each tick remove a queued
	 * copy before posting again.
	 */
	final Runnable get_sound = new Runnable() {
		public void run() {
			do_get_sound();
		} 
	};
	String senderActivity=null; 
	/**
	 * The intent's data string, used as the page selector. It stays null when the activity was
	 * started without data, and then updatePreferences adds no preferences at all.
	 */
	String st_data_from_intent=null; 



	SeekBarPreference sb=null;
	SeekBarPreference sb_dts=null;
	/**
	 * Filled by start_control_microphone on the data_dts page. do_get_sound writes the live level
	 * into it and skips the update while it is null.
	 */
	SeekBarPreference_smp sb_microphone=null;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// super.onCreate runs before any preference is inflated, since addPreferencesFromResource
		// needs the activity already created.
		super.onCreate(savedInstanceState);
		it = this;

		was_changed_preferces = false;
		page_dts = false;
		st_data_from_intent = null;
		// getDataString gives the intent's data URI as a string, or null when the intent carries
		// none.
		Intent i = getIntent();
		if (i != null) {
			st_data_from_intent = i.getDataString();
		}
		// Must follow the assignment of st_data_from_intent; it is the only place that decides
		// which preference XML this activity shows.
		updatePreferences();
		
		MyPreferences.add_overView_notification_bottom(this);
	}

	/**
	 * Static so any PreferenceActivity that shows the invoke_mode_public_ip list can reuse it. The
	 * stored Vars.invoke_mode_public_ip selects the entry, and the caller's title text replaces
	 * the title instead of the selected entry's text used by other lists here. When the page lacks
	 * the key nothing happens.
	 */
	public static void when_invoke_mode_public_ip(PreferenceActivity pr, Preference.OnPreferenceChangeListener listener, 
			String title) {	
		ListPreference listPreference1 = (ListPreference)pr.findPreference("invoke_mode_public_ip");
		if (listPreference1 != null) {
			// Vars.invoke_mode_public_ip must be a valid index into the list's entry values;
			// setValueIndex indexes that array directly and nothing in this helper catches a
			// failure.
			listPreference1.setValueIndex(Vars.invoke_mode_public_ip);
			listPreference1.setTitle(title);	
			listPreference1.setOnPreferenceChangeListener(listener) ;
		}
	}

	/**
	 * Redraws the summary of the SIP call test screen when the page is built and again after
	 * tel_sip_call changes. It passes false, so the summary is the short form without the number.
	 */
	private void show_PreferenceCategory_sip_call_test_summary() {
		PreferenceScreen ps1=(PreferenceScreen) findPreference("PreferenceCategory_sip_call_test");
		if (ps1!=null) {
			ps1.setSummary(get_summary_test_sip(this, false));					
		}
	}

	/**
	 * Returns the summary3 text alone, or with yes_add_summary true, summary3 followed by a blank
	 * line, the summary2 text, a space and Vars.tel_sip_call. Example: with tel_sip_call 1001 the
	 * tail appended is two newlines, the summary2 text, a space and 1001. Static so it can be
	 * called with any Context.
	 */
	public static String get_summary_test_sip(Context context, boolean yes_add_summary) {
		 String add= "\n\n"+
		MyU.gs(context, "PreferenceCategory_sip_call_test_summary2")+
		" "+
		Vars.tel_sip_call; 
		String res=MyU.gs(context, "PreferenceCategory_sip_call_test_summary3");
		if (yes_add_summary) res+=add;
		return res;
	}

	/**
	 * Fills the three custom sender fields from Vars with their summaries. is_hidden comes from
	 * MyU.check_use_CORPORATIVE_MAILBOX_FROM and goes in the same argument slot for all three, so
	 * they change together; only the password field passes true in the first flag. Called when the
	 * page is built, after mail_server and custom field changes, and from onResume.
	 */
	private void set_controls_when_from_email_mode2() {
		boolean is_hidden = MyU.check_use_CORPORATIVE_MAILBOX_FROM();

		MyU.set_edit(this, this, "custom_box_email_from", Vars.custom_box_email_from,
				MyU.gs(this, "custom_box_email_from_summary"), false, is_hidden, true, false);

		MyU.set_edit(this, this, "custom_password_box_email", Vars.custom_password_box_email, 
				MyU.gs(this, "password_box_email_summary"), true, is_hidden, true, false);
		
		MyU.set_edit(this, this, "custom_smtp_email_from", Vars.custom_smtp_email_from, 
				MyU.gs(this, "custom_smtp_email_from_summary"), false, is_hidden, true, false);

	}

	/**
	 * Chooses the texts and data string for what_ip_cam_scr. With automatic camera addressing on
	 * it uses the what_ip_cam strings; off, it uses manual_ip_address and passes the
	 * data_ip_address string, the same string updatePreferences matches to load
	 * preference_camera_net_manual. is_visible is never changed here, so both screens are passed
	 * visible and enabled.
	 */
	private void set_controls_on_can_automatic_camera_ip_address() {
		String s_title = "what_ip_cam";
		String s_summ = "what_ip_cam_summary";
		String s_data = "data_what_ip_cam";
		boolean is_visible = true;
		if (!Vars.can_automatic_camera_ip_address) {
			s_title = "manual_ip_address";
			s_summ = "manual_ip_address_summary";
			s_data = "data_ip_address";
		}
		MyU.set_screen(this, "what_ip_cam_scr", MyU.gs(this,s_title), MyU.gs(this, s_summ), 
				is_visible, is_visible, MyU.gs(this, s_data));

		MyU.set_screen(this, "prokladka_scr", " ", " ", is_visible, is_visible, null);		
	}

	/**
	 * Passes Vars.can_automatic_camera_dvr_address as is_hidden, so the manual DVR address field
	 * follows that checkbox. It is rerun after the checkbox or the address changes and from
	 * onResume, with the field filled from Vars.camera_dvr_addr each time.
	 */
	private void set_controls_on_can_automatic_camera_dvr_address() {
		boolean is_hidden = Vars.can_automatic_camera_dvr_address;
		MyU.set_edit(this, this, "camera_dvr_addr", Vars.camera_dvr_addr, MyU.gs(this, "NETCAM_getIP_dvr"), 
				false, is_hidden, true, false);

	}	

	private void set_scr_alarm_mail_series_pic() {
	}

	/**
	 * yes_enabled is fixed at true here, so the sender mailbox screen gets the icon and stays
	 * enabled whenever it is present. onPreferenceChange reruns it after mail-related edits and
	 * onResume reruns it on every return.
	 */
	private void set_controls__alarm_mail() {
		boolean yes_enabled = true; 

		PreferenceScreen ps = (PreferenceScreen) findPreference("scr_pref_box_email_from");
		if (ps!=null) {
			set_icon(ps, yes_enabled);
			if (ps!=null) ps.setEnabled(yes_enabled );	
		}			
	}	

	/**
	 * With is_selected true the icon is the drawable whose id MyU.gd gives for the name free;
	 * otherwise null is set, which removes the icon.
	 */
	private void set_icon(PreferenceScreen ps, boolean is_selected) {	
		Drawable d = null;
		if (is_selected) {
			d = getResources( ).getDrawable(MyU.gd(this, "free"));	
		}

		if (ps!=null) ps.setIcon(d);	
	}

	/**
	 * Returns true when MyU.check_vpn_proga_installed is true. In that case the entry is disabled,
	 * its summary gets the implemented text and a newline in front, and the icon is shown;
	 * otherwise it stays enabled with the plain summary and no icon.
	 * show_controls_for_remote_my_phone_as_sip_server passes the result to the vpn_mode list, and
	 * onResume reruns this on every return.
	 */
	private boolean set_controls_vpn() {
		boolean is_enabled = ! MyU.check_vpn_proga_installed(this);
		boolean is_visible = true;
		String summ = MyU.gs(this, "load_vpn_app_summary");
		String summary = summ;
		if (!is_enabled) {
			summary = MyU.gs(this, "implemented") + "\n" + summ;
		} 
		PreferenceScreen ps = MyU.set_screen(this, "scr_load_vpn_app", 
				MyU.gs(this,"load_vpn_app"), summary , is_visible, is_enabled, null);
		set_icon(ps, !is_enabled);
		if (ps!=null) 		ps.setSummary(summary);

		return !is_enabled;
	}

	/**
	 * Builds the service functions page. For each package checked here a non-null result from
	 * MyU.whatsappInstalledOrNot turns is_enabled false, which replaces the summary with the
	 * implemented text and shows the icon. Each screen is still passed true for enabled, so only
	 * the summary and icon change.
	 */
	private void set_controls_Service_funs() {
		String pac = MyU.RTSP_PLAYER;
		boolean is_enabled = (MyU.whatsappInstalledOrNot(this, pac)==null);
		boolean is_visible = true;

		String summary = MyU.gs(this, "load_HDplayer_app_summary");
		if (!is_enabled) {
			summary = MyU.gs(this, "implemented");
		} 		
		PreferenceScreen ps = MyU.set_screen(this, "scr_load_HDplayer_app", 
				MyU.gs(this,"load_HDplayer_app"), summary, is_visible, true, null);
		set_icon(ps, !is_enabled);

		// Reuses the VPN entry setup on this page; its return value is not needed here.
		set_controls_vpn();

		pac = "com.kingouser.com";
		is_enabled = (MyU.whatsappInstalledOrNot(this, pac)==null);
		is_visible = true;

		summary = MyU.gs(this, "load_root_app_summary");
		if (!is_enabled) {
			summary = MyU.gs(this, "implemented");
		} 
		ps = MyU.set_screen(this, "scr_load_root_app", 
				MyU.gs(this,"load_root_app"), summary, is_visible, true, null);
		set_icon(ps, !is_enabled);

		is_enabled = true;
		// Clear_all_settings is disabled only when both Consts.FREE_VERSION and Vars.ndscp are
		// true; any other combination leaves it enabled.
		if (Consts.FREE_VERSION && Vars.ndscp) is_enabled = false;
		MyU.set_screen(this, "scr_Clear_all_settings", 
				MyU.gs(this,"Clear_all_settings"), MyU.gs(this, "Clear_all_settings_summary"), true, is_enabled, null);


		
		
		 pac = "com.teamviewer.host.market";
		is_enabled = (MyU.whatsappInstalledOrNot(this, pac)==null);
		is_visible = true;

		summary = MyU.gs(this, "oper_load_Teamviewer_app2");
		if (!is_enabled) {
			summary = MyU.gs(this, "implemented");
		} 		
		ps = MyU.set_screen(this, "scr_load_Teamviewer_app", 
				MyU.gs(this,"oper_load_Teamviewer_app"), summary, is_visible, true, null);
		set_icon(ps, !is_enabled);

	
		
		 pac = "com.mymobiler.android";
		is_enabled = (MyU.whatsappInstalledOrNot(this, pac)==null);	
		summary = MyU.gs(this, "my_mobiler_app_summary");
		if (!is_enabled) {
			summary = MyU.gs(this, "implemented");
		} 		
		ps = MyU.set_screen(this, "scr_my_mobiler_app", 
				MyU.gs(this,"my_mobiler_app"), summary, is_visible, true, null);
		set_icon(ps, !is_enabled);		
		
		// The reboot entry is made visible only when Vars.hasRoot is true; it is always passed
		// enabled.
		is_visible = Vars.hasRoot;
		MyU.set_screen(this, "scr_reboot_fun", 
				MyU.gs(this,"reboot_fun"), MyU.gs(this, "reboot_fun_summary"), is_visible, true, null);
		
	}

	/**
	 * Each branch compares st_data_from_intent with a resource string ignoring case, inflates that
	 * page's XML and fills its controls from Vars with this activity as listener. The branches
	 * form two chains: the first if/else-if runs up to data_change_my_sip_addr, and a separate
	 * chain starts at data_geo and is evaluated after the first whether or not it matched. Any
	 * exception ends the method silently, leaving whatever was already added on screen.
	 */
	@SuppressWarnings("deprecation")
	private void updatePreferences() { 
		try {
			// With no data nothing is inflated, and the activity shows an empty list.
			if (st_data_from_intent==null) return;
			if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_remote_computer"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_remote_computer"));
				show_controls_for_remote_access() ;
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_select_ringtone_videocall"))) {		
				addPreferencesFromResource(MyU.gl(this, "preference_alarm_sip_call_melody"));	
				String summary = MyU.gs(this, "use_ringtone_videocall_summary");
				MyU.set_cbox(this, this, "use_ringtone_videocall", summary, Vars.use_ringtone_videocall, true, false);

				summary = MyU.gs(this, "use_vibro_videocall_summary");
				MyU.set_cbox(this, this, "use_vibro_videocall", summary, Vars.use_vibro_videocall, true, false);
				
				// The picker's change arrives in onPreferenceChange under notification_videocall,
				// where only the title is set and the text saved; Vars.ringtone_videocall is not
				// updated there.
				ringlist = (RingtonePreference) findPreference("notification_videocall");
				if (ringlist!=null) {
					ringlist.setTitle(Vars.ringtone_videocall);						

					ringlist.setOnPreferenceChangeListener(this) ;
				}
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_flash"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_flash"));

				MyU.set_cbox(this, this, "use_flash", MyU.gs(this, "use_flash_summary"), Vars.use_flash, true, true);

				MyU.set_sb_pref(this, "porog_flash_ON", Vars.porog_flash_ON);
				MyU.set_sb_pref(this, "porog_flash_OFF", Vars.porog_flash_OFF);
				MyU.set_sb_pref(this, "period_compute_lighting", Vars.period_compute_lighting);

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_remote_computer_inet"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_remote_computer_inet"));
				show_controls_for_remote_access() ;
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_youtube"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_youtube"));
				show_controls_for_youtube() ;
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_cloude"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_cloud_common"));
				show_icons_for_cloude() ;



			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_cloud_yandex_disk"))) {
				boolean Enabled = true;
				// In the free build this page is never inflated; Start.submit is called with
				// oper_limit_full instead and the activity stays empty.
				if (Consts.FREE_VERSION ) Enabled = false;
				if (!Enabled) {
					Start.submit(this, "oper_limit_full");						
				} else {
					addPreferencesFromResource(MyU.gl(this, "preference_cloude"));
					show_controls_for_cloude_yandex();
				}
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_cloud_google_disk"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_cloude_google"));
				show_controls_for_cloude_google();
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_ip_address"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_camera_net_manual"));

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_options_youtube"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_youtube_options"));


				MyU.set_sb_pref(this, "max_files_in_1_video_youtube", Vars.max_files_in_1_video_youtube);
				MyU.set_sb_pref(this, "max_silence_between_2_files_minuts", Vars.max_silence_between_2_files_minuts);
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_my_phone_as_server_type"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_server"));


				PreferenceScreen ps2 = (PreferenceScreen) this.findPreference("PreferenceCategory_my_phone_as_server_WIFI_DIRECT");
				// On this page the Wi-Fi Direct entry is enabled unconditionally.
				if (ps2!=null) ps2.setEnabled( true);	
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_my_phone_as_server_WIFI_DIRECT"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_my_phone_as_server_wifi_direct"));
				// The inner try keeps a missing checkbox from ending the whole method.
				// findPreference returns null for an absent key, the first call on it throws, and
				// only the rest of this block is skipped.
				try { 
					cbox = (CheckBoxPreference) findPreference("use_my_phone_as_server_wifi" );
					// get_on_off_bool returns a leading space plus the on or off text, so the
					// summary starts with that space before the newline and the description.
					String summary=get_on_off_bool(Vars.use_my_phone_as_server_wifi);  
					cbox.setSummary(summary+"\n"+MyU.gs(this, "use_my_phone_as_server_wifi_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.use_my_phone_as_server_wifi);

					cbox = (CheckBoxPreference) findPreference("use_period_searchForPeers" );
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.use_period_searchForPeers);	
				} catch (Exception e) {
				}			
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_my_phone_as_server"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_remote_my_phone_as_server"));
				try { 
					cbox = (CheckBoxPreference) findPreference("use_my_phone_as_server" );
					String summary=get_on_off_bool(Vars.use_my_phone_as_server);  
					cbox.setSummary(summary+"\n"+MyU.gs(this, "use_my_phone_as_server_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.use_my_phone_as_server);

				} catch (Exception e) {
				}			

				show_controls_for_remote_my_phone_as_server() ;

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_sip_stability"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_sip_server_stability"));

				MyU.set_sb_pref(this, "timer_dog_sip_registed_sec", Vars.timer_dog_sip_registed_sec);
				MyU.set_sb_pref(this, "auto_restart_sip", Vars.auto_restart_sip);


			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_my_phone_as_sip_server"))) {
				boolean Enabled = true;			

				if (!Enabled) {
					Start.submit(this, "oper_limit_full");						
				} else {	

					// The XML name depends on MyU.is_client_mission: it switches to
					// preference_sip_serverclient when that returns true, and both layouts then go
					// through the same setup call.
					String xml_file = "preference_sip_server";
					if (MyU.is_client_mission()) {
						xml_file = "preference_sip_serverclient";
					}

					addPreferencesFromResource(MyU.gl(this, xml_file));

					show_controls_for_remote_my_phone_as_sip_server() ;

					// Without Consts.ENABLE_VIDEOCALL_VERSION the page is still built first;
					// Start.submit then gets oper_NO_VIDEOCALL_VERSION and the return skips the
					// second chain.
					if (!Consts.ENABLE_VIDEOCALL_VERSION) {
						Start.submit(this, "oper_NO_VIDEOCALL_VERSION");						
						return;
					}			
				}				
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_setup_enable_dvr_cam"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_camera_dvr"));
				String summary = MyU.gs(this, "enable_dvr_cam_summary");
				boolean showon_of = false;

				// showon_of false is passed for the enable checkbox, while the address and
				// prerecord checkboxes below pass literal false in the same slot.
				MyU.set_cbox(this, this, "enable_dvr_cam", summary, Vars.enable_dvr_cam, true, showon_of);

				MyU.set_cbox(this, this, "can_automatic_camera_dvr_address", MyU.gs(this, "can_automatic_camera_dvr_address_summary"), 
						Vars.can_automatic_camera_dvr_address, true, false);

				MyU.set_cbox(this, this, "prerecord_dtc_ipcam", MyU.gs(this, "prerecord_dtc_summary"), Vars.prerecord_dtc_ipcam, true, false);

				// Runs after the checkboxes are filled, so the address field's visibility matches
				// Vars.can_automatic_camera_dvr_address from the start.
				set_controls_on_can_automatic_camera_dvr_address();
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_PreferenceCategory_my_phone_as_HOTSPOT"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_hotspot"));

				// The hotspot title is set before the checkbox and the two edit fields are filled;
				// yes_enabled is true for all three.
				set_controls_hotspot();

				boolean yes_enabled = true;
				MyU.set_cbox(this, this, "use_my_phone_as_hotspot", MyU.gs(this, "use_my_phone_as_hotspot_summary"), 
						Vars.use_my_phone_as_hotspot, yes_enabled, false);
				MyU.set_edit(this, this, "name_my_hotspot", Vars.name_my_hotspot, 
						MyU.gs(this, "name_my_hotspot_summary"), false, false, yes_enabled, false);

				MyU.set_edit(this, this, "password_my_hotspot", Vars.password_my_hotspot, 
						MyU.gs(this, "password_my_hotspot_summary"), true, false, yes_enabled, false);

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_stability"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_stability"));
				try { 
					cbox = (CheckBoxPreference) findPreference("use_restart_proga" );
					String summary=get_on_off_bool(Vars.use_restart_proga);
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.use_restart_proga);						
				} catch (Exception e) {
				}

				try { 
					cbox = (CheckBoxPreference) findPreference("use_restart_proga2" );
					if (cbox!=null) {
						String summary=get_on_off_bool(Vars.use_restart_proga2);
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.use_restart_proga2);						
					}
				} catch (Exception e) {
				}

				// The preference key and the Vars field differ only in the case of the first
				// letter.
				MyU.set_sb_pref(this, "AlarmService_interval", Vars.alarmService_interval);
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_sd_card"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_sd_card"));				

				// The cleaner seekbar shows Vars.meg_need_leave_at_SD. check_cleaner in onDestroy
				// reads the saved cleaner value back, with 170 when absent, and compares it with
				// this field.
				MyU.set_sb_pref(this, "cleaner", Vars.meg_need_leave_at_SD);

				// show_onoff false drops the state line, so the summary is just the
				// can_cleaner_summary text.
				set_cbox_ver("can_cleaner", MyU.gs(this, "can_cleaner_summary"),
						Vars.can_cleaner, true, false); 
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_pref_box_email_from"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_alarm_mail4_from"));

				// Both lists are filled from their stored indices; a later mail_server change
				// reruns set_controls_when_from_email_mode2 from onPreferenceChange.
				MyU.set_list(this, this, "pref_box_email_from", Vars.index_pref_box_email_from, true);	

				MyU.set_list(this, this, "mail_server", Vars.index_mail_server, true);

				set_controls_when_from_email_mode2();		
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_change_my_sip_addr"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_change_my_sip_addr"));

				// No null check here: findPreference returns null for a missing key, so a missing
				// checkbox throws into the outer catch and the SIP fields below stay unfilled.
				cbox = (CheckBoxPreference) findPreference("can_change_my_sip_addr" );
				String summary=MyU.get_state_bool(this, Vars.can_change_my_sip_addr) ;
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_change_my_sip_addr_summary"));
				cbox.setOnPreferenceChangeListener(this);
				cbox.setChecked(Vars.can_change_my_sip_addr);		

				// Each edit field's title shows its Vars value. Changes reach the shared branch in
				// onPreferenceChange that copies the new text into the title and saves it under
				// the same key.
				editext = (EditTextPreference) findPreference("my_sip_prefix" );
				if (editext!=null) {
					editext.setTitle(Vars.my_sip_prefix );
					editext.setOnPreferenceChangeListener(this) ;	
				}
				editext = (EditTextPreference) findPreference("my_private_identity" );
				if (editext!=null) {
					editext.setTitle(Vars.my_private_identity );								
					editext.setOnPreferenceChangeListener(this) ;	
				}

				editext = (EditTextPreference) findPreference("my_private_sip_password" );
				if (editext!=null) {
					editext.setTitle(Vars.my_private_sip_password );
					editext.setOnPreferenceChangeListener(this) ;	
				}		

				editext = (EditTextPreference) findPreference("my_private_sip_server" );
				if (editext!=null) {
					editext.setTitle(Vars.my_private_sip_server);
					editext.setDefaultValue(Vars.my_private_sip_server);
					editext.setOnPreferenceChangeListener(this) ;	
				}
				editext = (EditTextPreference) findPreference("my_private_sip_proxyserver" );
				if (editext!=null) {
					editext.setTitle(Vars.my_private_sip_proxyserver);								
					editext.setOnPreferenceChangeListener(this) ;	
				}								
			} 

			// Starts the second chain, evaluated after the first one even when that one matched.
			if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_geo"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_geo"));

				cbox = (CheckBoxPreference) findPreference("use_geo_location" );
				String summary=MyU.get_state_bool(this, Vars.use_geo_location) ;
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_geo_location_summary"));
				cbox.setOnPreferenceChangeListener(this);
				cbox.setChecked(Vars.use_geo_location);		

				set_cbox_ver("can_send_mail_geo", MyU.gs(this, "can_send_mail_geo_summary"), Vars.can_send_mail_geo, 
						true, true);	

				MyU.set_cbox(this, this, "can_send_sms_geo", MyU.gs(this, "can_send_sms_geo_summary"), Vars.can_send_sms_geo, 
						true, true);	

				list = (ListPreference)findPreference("geo_provider");
				if (list!=null) {
					String value = list.getValue();
					// The title is taken from getEntry after setValueIndex, so it shows the entry
					// at Vars.geo_provider rather than any title from the XML.
					list.setValueIndex(Vars.geo_provider);		
					list.setTitle(list.getEntry() );
					list.setOnPreferenceChangeListener(this) ;  	
				}	

				MyU.set_sb_pref(this, "geo_min_interval_sec", Vars.geo_min_interval_sec);

				MyU.set_sb_pref(this, "geo_min_distance_m", Vars.geo_min_distance_m);			
				
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_photo_record_common"))) {
				// MyU.check_photo_record_by_dtc picks one of two layouts; no controls are filled
				// in either case.
				boolean yes_dtc = MyU.check_photo_record_by_dtc();
				if (yes_dtc) {
					addPreferencesFromResource(MyU.gl(this, "preference_photo_dtc"));
				} else {
					addPreferencesFromResource(MyU.gl(this, "preference_photo_record_continuosly"));			
				}
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_photo_record_continuosly"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_photo_record_continuosly"));	
				MyU.set_sb_pref(this, "interval_photo_record_sec", Vars.interval_photo_record_sec);			
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_photo_record_dtc"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_photo_dtc"));	
				MyU.set_sb_pref(this, "photo_record_cn_jpeg_frames", Vars.photo_record_cn_jpeg_frames);			
				MyU.set_sb_pref_size(this, "photo_record_fps_dtc", Vars.photo_record_fps_dtc);			
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_dtc"))) {

				// Consts.ENABLE_NEW_DTC_VERSION picks the layout. The older page gets its seekbars
				// and the dtc_mode list here; the newer one gets only the dtc_mode list through
				// set_controls_pref_dtc_nano.
				if (!Consts.ENABLE_NEW_DTC_VERSION) {				
					addPreferencesFromResource(MyU.gl(this, "preference_dtc"));	

					MyU.set_sb_pref(this, "sensitivity_dtc", Vars.sensitivity_dtc);			
					MyU.set_sb_pref_size(this, "min_width_object_as_part_of_frame100", Vars.min_width_object_as_part_of_frame100);			
					MyU.set_sb_pref(this, "minimal_Continuous_duration_msec", Vars.minimal_Continuous_duration_msec);			
					MyU.set_sb_pref(this, "fps_dtc", Vars.fps_dtc);	

					MyU.set_sb_pref(this, "delay_dtc_before_zoom_sec", Vars.delay_dtc_before_zoom_sec);		

					MyU.set_list(this, this, "dtc_mode", Vars.dtc_mode, true);	

				} else {
					addPreferencesFromResource(MyU.gl(this, "preference_dtc_nano"));	
					set_controls_pref_dtc_nano(this, this);
				}

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_dtc_options"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_dtc_nano_options"));					

				MyU.set_cbox(this, this, "enable_fluence_motion", MyU.gs(this, "enable_fluence_motion_summary"), 
						Vars.enable_fluence_motion, true, false);
				
				MyU.set_cbox(this, this, "enable_smoke_slow_dtc", MyU.gs(this, "enable_smoke_slow_dtc_summary"), 
						Vars.enable_smoke_slow_dtc, true, false);

				MyU.set_sb_pref(this, "fluence_motion", Vars.fluence_motion);
				
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_change_dtc"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_dtc_nano2"));	
				set_controls_pref_dtc_nano2(this, this);
				MyU.set_sb_pref_size(this, "max_height_object_as_part_of_frame100", Vars.max_height_object_as_part_of_frame100);						 						
			} 
			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_dtc_smoke"))) {
				// The page opens when MyU.Check_enable_smoke_and_flame or MyU.now_mirrow_mission
				// returns true; otherwise only Start.submit with oper_limit_full_smoke runs. is_ok
				// is also passed as the smoke checkbox's enabled flag.
				boolean is_ok = MyU.Check_enable_smoke_and_flame() || MyU.now_mirrow_mission();

				if (!is_ok) {
					Start.submit(this, "oper_limit_full_smoke");						
				} else {
					addPreferencesFromResource(MyU.gl(this, "preference_dtc_smoke_and_flame"));	

					MyU.set_cbox(this, this, "enable_smoke_recognition", MyU.gs(this, "enable_smoke_recognition_summary"), 
							Vars.enable_smoke_recognition, is_ok, false);	

					// The flame checkbox is passed enabled false in the free build and true
					// otherwise.
					boolean new_value = !Consts.FREE_VERSION;
					MyU.set_cbox(this, this, "enable_flame_recognition", MyU.gs(this, "enable_flame_recognition_summary"), 
							Vars.enable_flame_recognition, new_value, false);	

					MyU.set_sb_pref(this, "Period_analysis_smoke_and_flame_dtc_ms", Vars.Period_analysis_smoke_and_flame_dtc_ms);				
					MyU.set_sb_pref_size(this, "smallest_size_of_smoke_proc", Vars.smallest_size_of_smoke_proc100);											
				}
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_dtc_flame"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_dtc_flame"));	

				String beta_version_dtc_flame = MyU.gs(this, "beta_version_dtc_flame");

				MyU.set_sb_pref_size(this, "smallest_size_of_flame_pix", Vars.smallest_size_of_flame_pix);	 					
				MyU.set_sb_pref(this, "Minimal_Brit_of_FLAME", Vars.Minimal_Brit_of_FLAME);	 					
				MyU.set_sb_pref(this, "ALL_Period_analysis_flame_dtc_ms", Vars.ALL_Period_analysis_flame_dtc_ms);	 	

				MyU.set_sb_pref(this, "MIN_PERIOD_MOVE_SMOKE_msec_flame", Vars.MIN_PERIOD_MOVE_SMOKE_msec_flame);	 	
				MyU.set_sb_pref(this, "MAX_PERIOD_MOVE_SMOKE_msec_flame", Vars.MAX_PERIOD_MOVE_SMOKE_msec_flame);	 

				MyU.set_sb_pref(this, "min_needed_square_for_flame_proc100", Vars.min_needed_square_for_flame_proc100);	 		

				MyU.set_sb_pref(this, "amount_verification_dtc_flame", Vars.amount_verification_dtc_flame);


				MyU.set_cbox(this, this, "enable_flame_recognition", MyU.gs(this, "enable_flame_recognition_summary"), 
						Vars.enable_flame_recognition, true, true);	
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_dts"))) {				
				// Set before inflating, so the start_control_microphone call at the end of this
				// branch, and later calls from onResume and onPreferenceChange, act on this page.
				page_dts = true;
				addPreferencesFromResource(MyU.gl(this, "preference_dts"));

				cbox = (CheckBoxPreference) findPreference("use_sound_detector" );
				String summary=MyU.get_state_bool(this, Vars.use_sound_detector) ;
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_voice_detector_summary"));
				cbox.setOnPreferenceChangeListener(this);
				cbox.setChecked(Vars.use_sound_detector);		

				MyU.set_list(this, this, "what_microphone", Vars.what_microphone, true);		

				// Starts or stops level polling to match the stored use_sound_detector flag when
				// the page opens.
				start_control_microphone(Vars.use_sound_detector);


			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_remote_access"))){
				addPreferencesFromResource(MyU.gl(this, "preference_remote_access"));				

				show_controls_for_remote_access_all(this);

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_remoteaccess_another"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_remote_access_another"));

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_remote_client_wifi"))){
				addPreferencesFromResource(MyU.gl(this, "preference_remote_client_wifi"));				

				cbox = (CheckBoxPreference) findPreference("send_sms_to_invoke_server_wifi" );
				String summary=get_on_off_bool(Vars.send_sms_to_invoke_server_wifi);
				cbox.setSummary(summary+"\n"+MyU.gs(this, "send_sms_to_invoke_server_wifi_summary"));	
				cbox.setOnPreferenceChangeListener(this);
				cbox.setChecked(Vars.send_sms_to_invoke_server_wifi);			

				editext = (EditTextPreference) findPreference("tel_sms_to_invoke_server_wifi" );
				editext.setTitle(Vars.tel_sms_to_invoke_server_wifi );
				editext.setDefaultValue(Vars.tel_sms_to_invoke_server_wifi) ;
				editext.setOnPreferenceChangeListener(this) ;																

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_ringtone_summary"))){
				// This try also covers addPreferencesFromResource, so a failure while inflating or
				// filling the checkbox does not end the method; the ringtone picker lookup after
				// it still runs.
				try { 	
					addPreferencesFromResource(MyU.gl(this, "preference_alarm_ringtone"));				

					cbox = (CheckBoxPreference) findPreference("use_ringtone_dtc" );
					String summary=MyU.get_state_bool(this, Vars.can_ringtone_dtc) ;
					if (cbox!=null) {
						cbox.setSummary(summary+"\n"+MyU.gs(this, "use_ringtone_dtc_summary"));	
						cbox.setOnPreferenceChangeListener(this);
						cbox.setChecked(Vars.can_ringtone_dtc);							
					}

				} catch (Exception e) {
				} 	

				ringlist = (RingtonePreference) findPreference("notification");
				if (ringlist!=null) {
					ringlist.setTitle(Vars.ringtone_dtc);						

					ringlist.setOnPreferenceChangeListener(this) ;
				} 
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_incoming_calls"))){
				addPreferencesFromResource(MyU.gl(this, "preference_data_incoming_calls"));				

				cbox = (CheckBoxPreference) findPreference("enable_auto_reply_to_incoming_voice_ring" );
				String summary=MyU.get_state_bool(this, Vars.enable_auto_reply_to_incoming_voice_ring) ;
				if (cbox!=null) {
					cbox.setSummary(summary+"\n"+MyU.gs(this, "enable_auto_reply_to_incoming_voice_ring_summary"));	
					cbox.setChecked(Vars.enable_auto_reply_to_incoming_voice_ring);
					cbox.setOnPreferenceChangeListener(this);									
				}

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_battery"))){   
				addPreferencesFromResource(MyU.gl(this, "preference_battery"));				
				
				// The SMS battery checkbox is disabled while Vars.ndscp is true; the e-mail one is
				// always passed enabled.
				boolean yes_enabled = ! Vars.ndscp;
				MyU.set_cbox(this, this, "need_sms_notification_for_battery", 
						MyU.gs(this, "need_sms_notification_for_battery_summary"), Vars.need_sms_notification_for_battery, 
						yes_enabled, true);	
				
				MyU.set_cbox(this, this, "need_email_notification_for_battery", 
						MyU.gs(this, "need_email_notification_for_battery_summary"), Vars.need_email_notification_for_battery, 
						true, true);	
				

				MyU.set_sb_pref(this, "min_avail_Battery_Level", Vars.min_avail_Battery_Level);

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_if_server_nas_no_real_ip"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_remote_access_w_public_ip"));		

				// Reuses the static helper with this activity as both page and listener and the
				// invoke_mode_public_ip text as title.
				when_invoke_mode_public_ip(this, this, MyU.gs(this, "invoke_mode_public_ip"));

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_mylog"))){   
				addPreferencesFromResource(MyU.gl(this, "preference_log"));				

				cbox = (CheckBoxPreference) findPreference("use_log" );
				String summary=MyU.get_state_bool(this, Vars.use_log) ;
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_log_summary"));	
				cbox.setChecked(Vars.use_log);		
				cbox.setOnPreferenceChangeListener(this) ;

				MyU.set_sb_pref(this, "Max_Len_log_StringBuilder", Vars.Max_Len_log_StringBuilder);	

				list = (ListPreference)findPreference( "when_used_log");
				if (list!=null) {
					list.setValueIndex(Vars.when_used_log);		
					list.setTitle(list.getEntry() );
					list.setOnPreferenceChangeListener(this) ;
				}			
			} 

			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_work"))){  			 
				addPreferencesFromResource(MyU.gl(this, "preference_work_mode"));
								
				boolean yes_enabled = MyU.can_apply_clear_work_service();
				
				yes_enabled = true;
				MyU.set_cbox(this, this, "can_show_dtc_results", MyU.gs(this, "can_show_dtc_results_summary"), 
						Vars.can_show_dtc_results, yes_enabled, true);	
								
				yes_enabled = true;
				MyU.set_cbox(this, this, "can_black_screen_for_service", MyU.gs(this, "can_black_screen_for_service_summary"), 
						Vars.can_black_screen_for_service, yes_enabled, true);	
				
				// The checkbox shows Vars.can_new_camera2 but is enabled only when
				// Vars.can_use_camera2 is true.
				yes_enabled =  Vars.can_use_camera2;
				MyU.set_cbox(this, this, "can_use_new_camera2", MyU.gs(this, "can_use_new_camera2_summary"), Vars.can_new_camera2,
						yes_enabled, false);	
				
				MyU.set_list(this, this, "hidden_mode", Vars.hidden_mode, true);

				MyU.set_list(this, this, "lockscreen_mode", Vars.lockscreen_mode, true);


				MyU.set_sb_pref(this, "brigtness_workmode", Vars.brigtness_workmode);


				MyU.set_sb_pref(this, "delay_before_slepping_sec", Vars.delay_before_slepping_sec);

			} 

			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_box_email_from"))){   
				addPreferencesFromResource(MyU.gl(this, "preference_alarm_mail3_from"));				

				editext = (EditTextPreference) findPreference( "box_email_from");
				if (editext!=null) {
					editext.setDefaultValue(Vars.box_email_from) ;
					editext.setTitle(Vars.box_email_from );								
					editext.setOnPreferenceChangeListener(this) ;
				}
				editext = (EditTextPreference) findPreference( "password_box_email");
				if (editext!=null) {
					editext.setTitle( Vars.password_box_email );
					editext.setOnPreferenceChangeListener(this) ;
				}

				// The address check on Vars.box_email_from decides the password field: when it
				// returns true, set_enabled_for_password_box_emai masks and disables the field.
				boolean use_system_password = Start.it.alarmObj.is_my_camvizor_emailaddr( this, Vars.box_email_from);
				set_enabled_for_password_box_emai( !use_system_password, Vars.password_box_email);
			}
			// ----------- email options
			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_EMAIL_summary"))){  			 
				addPreferencesFromResource(MyU.gl(this, "preference_alarm_mail2")); 	
				editext = (EditTextPreference) findPreference("box_email_to" );
				if (editext!=null) {
					// Falls back to the box_email_to_DEFAULT text when Vars.box_email_to is empty.
					// The chosen text is written as default, title and current text, so all three
					// agree when the page opens.
					String st__default = MyU.gs(this, "box_email_to_DEFAULT");
					if (!MyU.Str_is_empty(Vars.box_email_to)) {
						st__default = Vars.box_email_to;
					}

					editext.setDefaultValue(st__default);
					editext.setTitle(st__default );
					editext.setText(st__default);
					editext.setOnPreferenceChangeListener(this) ;			
				}

				boolean yes_enabled;

				yes_enabled = true;
				set_cbox_ver("can_email_dtc", MyU.gs(this, "can_email_dtc_summary"), Vars.can_email_dtc, yes_enabled, false);

				// The smoke e-mail checkbox is disabled in the free build; can_email_dtc above is
				// always passed enabled.
				if (Consts.FREE_VERSION) {
					yes_enabled =false;
				} else {
					yes_enabled = true;
				}
				set_cbox_ver("can_email_smoke_dtc", MyU.gs(this, "can_email_smoke_dtc_summary"), Vars.can_email_smoke_dtc, 
						yes_enabled, false);


				cbox = (CheckBoxPreference) findPreference("can_express_EMAIL");
				String summary=MyU.get_state_bool_ver(this, Vars.can_express_EMAIL);
				if (cbox!=null) {
					cbox.setSummary(summary+"\n"+MyU.gs(this, "can_express_EMAIL_summary"));	
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.can_express_EMAIL);								
				}

				// This local list shadows the field of the same name; the field keeps whatever it
				// held before.
				ListPreference list = (ListPreference)findPreference( "email_mode");
				if (list!=null) {
					list.setValueIndex(Vars.email_mode);		
					list.setTitle(list.getEntry() );
					list.setOnPreferenceChangeListener(this) ;								
				}	

				set_scr_alarm_mail_series_pic();

				set_controls__alarm_mail();
			}
			// --------------END   email options   

			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_personalization"))){   
				addPreferencesFromResource(MyU.gl(this, "preference_personalization"));				

				editext = (EditTextPreference) findPreference("name_system" );
				editext.setTitle(Vars.name_system);
				editext.setDefaultValue(Vars.name_system) ;
				editext.setOnPreferenceChangeListener(this) ;

				MyU.set_list(this, this, "custom_style", Vars.custom_style, true);				
				
				editext = (EditTextPreference) findPreference("Password_to_enter_to_proga_oper" );
				if (editext!=null) {
					editext.setDefaultValue(Vars.Password_to_enter_to_proga_oper) ;
					editext.setTitle(Vars.Password_to_enter_to_proga_oper );
					editext.setOnPreferenceChangeListener(this) ;
				}
				cbox = (CheckBoxPreference) findPreference("use_password_enter_to_proga" );
				if (cbox!=null) {
					String summary=MyU.get_state_bool(this, Vars.use_password_enter_to_proga) ;
					cbox.setSummary(summary+"\n"+MyU.gs(this, "use_password_enter_to_proga_summary"));	
					cbox.setOnPreferenceChangeListener(this) ;				
					cbox.setChecked(Vars.use_password_enter_to_proga);
				}
				

			}  

			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_SMS_summary"))){   
				addPreferencesFromResource(MyU.gl(this, "preference_alarm_sms"));				

				editext = (EditTextPreference) findPreference( "tel_sms") ;
				String tel_sms_default=MyU.gs(this, "tel_sms_default");
				if (editext!=null) {
					editext.setDefaultValue(Vars.tel_sms) ;
					editext.setTitle(Vars.tel_sms );								
					editext.setOnPreferenceChangeListener(this) ;
				}
				editext = (EditTextPreference) findPreference( "tel_sms2") ;
				if (editext!=null) {
					editext.setDefaultValue(Vars.tel_sms2) ;
					editext.setTitle(Vars.tel_sms2 );								
					editext.setOnPreferenceChangeListener(this) ;
				}	
				editext = (EditTextPreference) findPreference( "tel_sms3") ;
				if (editext!=null) {
					editext.setDefaultValue(Vars.tel_sms3) ;
					editext.setTitle(Vars.tel_sms3 );								
					editext.setOnPreferenceChangeListener(this) ;
				}

				cbox = (CheckBoxPreference) findPreference("can_sms_callback" );
				String summary=MyU.get_state_bool(this, Vars.can_sms_callback) ;
				if (cbox!=null) {
					cbox.setSummary(summary+"\n"+MyU.gs(this, "can_sms_callback_summary"));	
					cbox.setChecked(Vars.can_sms_callback);
					cbox.setOnPreferenceChangeListener(this);						
				}


				// The English SMS option is enabled only when MyU.is_eng returns false.
				boolean Enabled = ! MyU.is_eng(this);

				MyU.set_cbox(this, this, "use_sms_in_english", MyU.gs(this, "use_sms_in_english_summary"), Vars.use_sms_in_english, 
						Enabled, true);	

				MyU.set_cbox(this, this, "can_sms_dtc", MyU.gs(this, "can_sms_dtc_summary"), 
						Vars.can_sms_dtc, true, true);	

				MyU.set_cbox(this, this, "can_sms_dts", MyU.gs(this, "can_sms_dts_summary"), 
						Vars.can_sms_dts, true, true);	

				// One result from MyU.Check_enable_smoke_and_flame enables both the smoke and the
				// flame SMS checkboxes.
				boolean enable_smoke = MyU.Check_enable_smoke_and_flame();
				MyU.set_cbox(this, this, "can_sms_dtc_smoke", MyU.gs(this, "can_sms_dtc_smoke_summary"), 
						Vars.can_sms_dtc_smoke, enable_smoke, false);

				MyU.set_cbox(this, this, "can_sms_dtc_flame", MyU.gs(this, "can_sms_dtc_flame_summary"), 
						Vars.can_sms_dtc_flame, enable_smoke, false);					
			} 

			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_call_summary"))){   
				addPreferencesFromResource(MyU.gl(this, "preference_alarm_call"));				
				try { 	
					editext = (EditTextPreference) findPreference( "tel_call") ;
					if (editext!=null) {
						editext.setDefaultValue(Vars.tel_call) ;
						editext.setTitle(Vars.tel_call );								
						editext.setOnPreferenceChangeListener(this) ;


					}
				} catch (Exception e) {
				}  
				editext = (EditTextPreference) findPreference( "tel_call2") ;
				if (editext!=null) {
					editext.setDefaultValue(Vars.tel_call2) ;
					editext.setTitle(Vars.tel_call2 );								
					editext.setOnPreferenceChangeListener(this) ;
				}	
				editext = (EditTextPreference) findPreference( "tel_call3") ;
				if (editext!=null) {
					editext.setDefaultValue(Vars.tel_call3) ;
					editext.setTitle(Vars.tel_call3 );								
					editext.setOnPreferenceChangeListener(this) ;
				}							

				cbox = (CheckBoxPreference) findPreference("can_call" );
				String summary=MyU.get_state_bool(this, Vars.can_call) ;
				if (cbox!=null) {
					cbox.setSummary(summary+"\n"+MyU.gs(this, "can_call_summary"));	
					cbox.setChecked(Vars.can_call);
					cbox.setOnPreferenceChangeListener(this);	
				}

				// As on the SMS page, a single smoke-and-flame check enables both call checkboxes.
				boolean enable_smoke = MyU.Check_enable_smoke_and_flame();
				MyU.set_cbox(this, this, "can_call_smoke", 
						MyU.gs(this, "can_call_smoke_summary"), Vars.can_call_smoke, enable_smoke, false);	
				MyU.set_cbox(this, this, "can_call_flame", 
						MyU.gs(this, "can_call_flame_summary"), Vars.can_call_flame, enable_smoke, false);	

				MyU.set_cbox(this, this, "use_black_scr_at_call", 
						MyU.gs(this, "use_black_scr_at_call_summary"), Vars.use_black_scr_at_call, true, false);				


			}

			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_sip_call_summary"))) {   
				addPreferencesFromResource(MyU.gl(this, "preference_alarm_sip_call"));	
				MyU.set_cbox(this, this, "can_sip_call", MyU.gs(this, "can_sip_call_summary"), Vars.can_sip_call, true, true);	


				boolean enable_smoke = MyU.Check_enable_smoke_and_flame();				
				MyU.set_cbox(this, this, "can_sip_call_smoke", MyU.gs(this, "can_sip_call_smoke_summary"), Vars.can_sip_call_smoke, enable_smoke, true);					
				MyU.set_cbox(this, this, "can_sip_call_flame", MyU.gs(this, "can_sip_call_flame_summary"), Vars.can_sip_call_flame, enable_smoke, true);					

				MyU.set_cbox(this, this, "can_sms_by_sip_call", 
						MyU.gs(this, "can_sms_by_sip_call_summary"), Vars.can_sms_by_sip_call, true, false);	


				boolean Enabled;
				// Video over SIP call is disabled in the free build.
				if (Consts.FREE_VERSION ) {
					Enabled = false;
				} else {
					Enabled = true;
				}
				MyU.set_cbox(this, this, "can_video_by_sip_call", 
						MyU.gs(this, "can_video_by_sip_call_summary"), Vars.can_video_by_sip_call, Enabled, false);	

				try {
					editext = (EditTextPreference) findPreference("tel_sip_call" ) ;
					String tel_sip_default=MyU.gs(this, "tel_sip_default");							
					if (editext!=null) {
						editext.setDefaultValue(Vars.tel_sip_call) ;
						editext.setTitle(Vars.tel_sip_call );								
						editext.setOnPreferenceChangeListener(this) ;
					}		
				} catch (Exception e) {
				}

				try {
					editext = (EditTextPreference) findPreference("tel_sip_call2" ) ;
					String tel_sip2_default=MyU.gs(this, "tel_sip2_default");							
					if (editext!=null) {
						editext.setDefaultValue(Vars.tel_sip_call2) ;
						editext.setTitle(Vars.tel_sip_call2 );								
						editext.setOnPreferenceChangeListener(this) ;
					}		
				} catch (Exception e) {
				}			

				show_PreferenceCategory_sip_call_test_summary();								

				// The videocall ringtone entry is set up only when MyU.is_client_mission returns
				// false, with single spaces as title and summary.
				if (!MyU.is_client_mission()) {
				MyU.set_screen(this, "scr_select_ringtone_videocall", " ", " ", true, true, null);
				}


				// Unlike the SIP server branch, this one does not return after Start.submit; the
				// method simply continues to the end.
				if (!Consts.ENABLE_VIDEOCALL_VERSION) {
					Start.submit(this, "oper_NO_VIDEOCALL_VERSION");						
				}			

			} 
			else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_videorecord"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_videorecord"));

				try {
					list = (ListPreference)findPreference( "write_mode" );
					if (list!=null) {
						list.setValueIndex(Vars.writemode);		
						list.setTitle(list.getEntry() );
						list.setOnPreferenceChangeListener(this) ;
					}	
				} catch (Exception e) {
				}

				try {
					sb = (SeekBarPreference)findPreference("recordleng" )  ;
					MyU.set_sb_pref(this, "recordleng", Vars.recordleng);			

					MyU.set_sb_pref(this, "Num_buffer_frames", Vars.Num_buffer_frames);	

					MyU.set_sb_pref(this, "postrecord_dtc", Vars.postrecoding_sec);			
				} catch (Exception e) {
				}

				cbox = (CheckBoxPreference) findPreference("prerecord_dtc");					 
				String summary=MyU.get_state_bool(this, Vars.yes_prerecord_dtc) ;
				if (cbox!=null) {
					cbox.setSummary(summary+"\n"+MyU.gs(this, "prerecord_dtc_summary"));
					cbox.setChecked(Vars.yes_prerecord_dtc);						
					cbox.setOnPreferenceChangeListener(this);					
				}

				// setcontrols, called right after, reads this field and enables the schedule
				// screen only when the checkbox was found.
				cbox_use_raspisanie_nowrite = (CheckBoxPreference) findPreference("use_raspisanie_nowrite");	
				summary = MyU.get_state_bool(this, Vars.use_raspisanie_nowrite);
				if (cbox_use_raspisanie_nowrite!=null) {
					cbox_use_raspisanie_nowrite.setSummary(summary+"\n"+MyU.gs(this, "use_raspisanie_nowrite_summary"));							
					cbox_use_raspisanie_nowrite.setOnPreferenceChangeListener(this);							
					cbox_use_raspisanie_nowrite.setChecked(Vars.use_raspisanie_nowrite);							
				}
				setcontrols(Vars.use_raspisanie_nowrite);

				cbox = (CheckBoxPreference) findPreference("enable_audio_record");
				summary= MyU.get_state_bool(this, Vars.enable_audio_record);
				if (cbox!=null) {
					cbox.setSummary( summary+"\n"+MyU.gs(this, "enable_audio_record_summary") );
					cbox.setOnPreferenceChangeListener(this);					
					cbox.setChecked(Vars.enable_audio_record);						
				}

				cbox = (CheckBoxPreference) findPreference("can_videorecord_to_cloud");
				// An empty prefix, so the summary is only the description without a state line.
				summary="";	
				if (cbox!=null) {
					cbox.setSummary(summary+MyU.gs(this, "can_videorecord_to_cloud_summary"));
					cbox.setOnPreferenceChangeListener(this);					
					cbox.setChecked(Vars.can_videorecord_to_cloud);	

					MyU.set_cbox(this, this, "can_videorecord_to_youtube", 
							MyU.gs(this, "can_videorecord_to_youtube_summary"), Vars.can_videorecord_to_youtube,
							true, false);	
				}				
				
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_setup_enable_ip_cam"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_camera_net"));
				String summary = MyU.gs(this, "enable_ip_cam_summary"); 
				boolean showon_of = false;

				MyU.set_cbox(this, this, "enable_ip_cam", summary, Vars.enable_ip_cam, true, showon_of);

				
				// Resets the current network camera index to 0 each time this page opens; nothing
				// here saves it.
				Vars.cur_number_net_camera = 0;
				
				MyU.set_cbox(this, this, "can_automatic_camera_ip_address", MyU.gs(this, "can_automatic_camera_ip_address_summary"), 
						Vars.can_automatic_camera_ip_address, true, false);

				MyU.set_cbox(this, this, "prerecord_dtc_ipcam", MyU.gs(this, "prerecord_dtc_summary"), Vars.prerecord_dtc_ipcam, true, false);

				set_controls_on_can_automatic_camera_ip_address();
				
				
				MyU.set_list(this, this, "amount_netcams", Vars.amount_netcams, true);		

				list = (ListPreference)findPreference( "ping_alg" );
				if (list!=null) {
					list.setValueIndex(Vars.ping_alg);		
					list.setTitle(list.getEntry() );
					list.setOnPreferenceChangeListener(this) ;
				}				

				// With ENABLE_IPCAM_VERSION false the page is already built when Start.submit is
				// called with oper_NO_VIDEOCALL_VERSION; the return then skips nothing but the
				// closing catch.
				if (!Consts.ENABLE_IPCAM_VERSION) {
					Start.submit(this, "oper_NO_VIDEOCALL_VERSION");						
					return;
				}						
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_camera"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_camera_common"));				
				set_controls_when_enable_camera(this) ;
			} else  if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_Service_funs"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_common_service_fun"));
				set_controls_Service_funs();
			}
			else	if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_USB_camera"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_camera_usb"));

				MyU.set_cbox(this, this, "enable_usb_cam", MyU.gs(this, "enable_usb_cam_summary"), Vars.enable_usb_cam, true, false);		



				list = (ListPreference)findPreference("usbcam_formatsize" ) ;
				if (list!=null) {
					list.setValueIndex(Vars.usbcam_formatsize);		
					list.setTitle(list.getEntry() );
					list.setOnPreferenceChangeListener(this) ;
				}											

				list = (ListPreference)findPreference("usbcam_drivertype" ) ;
				if (list!=null) {

					list.setValueIndex(Vars.usbcam_drivertype);		
					list.setTitle(list.getEntry() );
					list.setOnPreferenceChangeListener(this) ;
					// The driver type list is editable only with root; a changed driver type
					// restarts the app from onPreferenceChange.
					list.setEnabled( Vars.hasRoot );										

				}	



				list = (ListPreference)findPreference("usbcamera_formatsize_net" ) ;
				if (list!=null) {
					list.setValueIndex(Vars.usbcamera_formatsize_net);		
					list.setTitle(list.getEntry() );
					list.setOnPreferenceChangeListener(this) ;
				}											


				list = (ListPreference)findPreference("usbcam_mediatype" ) ;
				if (list!=null) {
					list.setValueIndex(Vars.usbcam_mediatype);		

					list.setTitle(list.getEntry() );
					list.setOnPreferenceChangeListener(this) ;
				}

				MyU.set_sb_pref(this, "Jpeg_Compress_Quality_usb", Vars.Jpeg_Compress_Quality_usb);	



			}  else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_photorecord"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_photo_record"));				
				cbox = (CheckBoxPreference) findPreference("can_photo_record");
				String summary= "";
				if (cbox!=null) {
					cbox.setSummary(summary+MyU.gs(this, "can_photo_record_summary"));
					cbox.setOnPreferenceChangeListener(this);
					cbox.setChecked(Vars.can_photo_record);		
				}				
				
				cbox = (CheckBoxPreference) findPreference("can_photorecord_to_cloud");
				summary = MyU.get_state_bool_ver(this, Vars.can_photorecord_to_cloud);
				if (cbox!=null) {
					cbox.setSummary(	summary+"\n"+	MyU.gs(this, "can_photorecord_to_cloud_summary"));
					cbox.setOnPreferenceChangeListener(this);						
					cbox.setChecked(Vars.can_photorecord_to_cloud);									
				}				

				
				cbox = (CheckBoxPreference) findPreference("can_photorecord_to_mail");
				summary= MyU.get_state_bool_ver(this, Vars.can_photorecord_to_mail);
				if (cbox!=null) {
					cbox.setSummary( summary+"\n"+MyU.gs(this, "can_photorecord_to_mail_summary") );
					cbox.setOnPreferenceChangeListener(this);					
					cbox.setChecked(Vars.can_photorecord_to_mail);						
				}
				
				MyU.set_list(this, this, "photo_formatsize", Vars.photo_formatsize, true);		

				MyU.set_list(this, this, "photo_write_mode", Vars.photo_write_mode, true);
				
				set_controls_when_photo_write_mode( );				

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_native_camera"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_camera"));				

				MyU.set_cbox(this, this, "enable_native_cam", MyU.gs(this, "enable_native_cam_summary"), Vars.enable_native_cam, true, false);	

				try {
					list = (ListPreference)findPreference("camera_formatsize" ) ;
					if (list!=null) {
						list.setValueIndex(Vars.camera_formatsize);
						list.setTitle(list.getEntry() );
						list.setOnPreferenceChangeListener(this) ;
						list.setEnabled(true);
					}
				} catch (Exception e) {
				}

				try {
					list = (ListPreference)findPreference("camera_formatsize_net" ) ;
					if (list!=null) {
						list.setValueIndex(Vars.camera_formatsize_net);
						list.setTitle(list.getEntry() );
						list.setOnPreferenceChangeListener(this) ;
					}
				} catch (Exception e) {
				}	
				
				try {
					list = (ListPreference)findPreference("camera_index" ) ;	
					if (list!=null) {
						list.setValueIndex(Vars.camera_index);
						list.setTitle(list.getEntry() );
						list.setOnPreferenceChangeListener(this) ;
					}
				} catch (Exception e) {
				}	

				MyU.set_sb_pref(this, "Jpeg_Compress_Quality", Vars.Jpeg_Compress_Quality);					

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_common"))) {
				addPreferencesFromResource(MyU.gl(this, "preference_common"));				
				cbox = (CheckBoxPreference) findPreference("BootUpReceiver");
				cbox.setChecked(Vars.need_BootUpReceiver_flag);					
				cbox.setChecked(Vars.need_BootUpReceiver_flag);	
				cbox.setOnPreferenceChangeListener(this);						

				// The enable_all_alarms checkbox keeps its XML summary; its changes are handled by
				// onPreferenceChange_cbox, which sets enable_all_alarms_summary as the whole
				// summary.
				cbox = (CheckBoxPreference) findPreference("enable_all_alarms");
				cbox.setChecked(Vars.enable_all_alarms);	
				String summary=MyU.get_state_bool(this, Vars.enable_all_alarms) ;

				cbox.setOnPreferenceChangeListener(this);

				MyU.set_list(this, this, "ringer_mode", Vars.ringer_mode, true);				
				MyU.set_list(this, this, "what_mission", Vars.what_mission, true);

			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_raspisanie_nowrite"))) {				
				addPreferencesFromResource(MyU.gl(this, "preference_raspisanie"));				

				
			} else if (st_data_from_intent.equalsIgnoreCase(MyU.gs(this, "data_alarm_mail_series_pic"))) {				
				addPreferencesFromResource(MyU.gl(this, "preference_alarm_mail_series_pic"));				
				
				MyU.set_sb_pref(this, "cn_jpeg_frames", Vars.cn_jpeg_frames);			

				MyU.set_sb_pref(this, "interval_jpeg_frames", Vars.interval_jpeg_frames);			
				
			} 



		} catch (Exception e) {
		}
	}

	/**
	 * Shared by the two remote computer pages. Each control sits in its own try with a null check,
	 * so a page lacking some keys still gets the rest. Edit field changes reach the generic
	 * edit-text branch of onPreferenceChange, and the checkbox has its own branch there.
	 */
	private void show_controls_for_remote_access() {
		try { 
			editext = (EditTextPreference) findPreference("id_server" );
			if (editext!=null) {
				editext.setDefaultValue(Vars.id_server);
				editext.setTitle(Vars.id_server );
				editext.setOnPreferenceChangeListener(this) ;																		
			}
		} catch (Exception e) {
		}				

		try { 
			cbox = (CheckBoxPreference) findPreference("send_sms_to_invoke_server_inet" );
			if (cbox!=null) {
				String summary=MyU.get_state_bool(this, Vars.send_sms_to_invoke_server_inet) ;
				cbox.setSummary(summary+"\n"+MyU.gs(this, "send_sms_to_invoke_server_inet_summary"));	
				cbox.setChecked(Vars.send_sms_to_invoke_server_inet);
				cbox.setOnPreferenceChangeListener(this) ;																										
			}
		} catch (Exception e) {
		}				

		try { 
			editext = (EditTextPreference) findPreference("tel_sms_to_invoke_server_inet"); 
			if (editext!=null) {
				editext.setTitle(Vars.tel_sms_to_invoke_server_inet);	
				editext.setDefaultValue(Vars.tel_sms_to_invoke_server_inet) ;
				editext.setOnPreferenceChangeListener(this) ;
			}
		} catch (Exception e) {
		}				

		try { 
			editext = (EditTextPreference) findPreference("cur_stroka_of_all_canals");
			if (editext!=null) {
				editext.setTitle(Vars.cur_stroka_of_all_canals); 
				editext.setDefaultValue(Vars.cur_stroka_of_all_canals) ;
				editext.setOnPreferenceChangeListener(this) ;
			}
		} catch (Exception e) {
		}				

		try { 
			editext = (EditTextPreference) findPreference("ip_addr_remote_server");
			if (editext!=null) {
				editext.setTitle(Vars.ip_addr_remote_server); 
				editext.setDefaultValue(Vars.ip_addr_remote_server) ;
				editext.setOnPreferenceChangeListener(this) ;

			}
		} catch (Exception e) {
		}				

		try { 	  
			editext = (EditTextPreference) findPreference("port_remote_server") ;
			if (editext!=null) {
				editext.setTitle(Vars.port_remote_server ); 
				editext.setDefaultValue(Vars.port_remote_server) ;
				editext.setOnPreferenceChangeListener(this);
			}

		} catch (Exception e) {
		}			
	}

	/**
	 * Static so another PreferenceActivity can reuse it. The local or internet server entry is
	 * enabled when Vars.what_mission is 0 or MyU.now_mirrow_mission is true; the remote computer
	 * and public IP entries when what_mission is 1 or the same check holds. Example: what_mission
	 * 1 without that check disables the first entry and enables the other two. The hotspot entry
	 * is enabled in every case.
	 */
	public static void show_controls_for_remote_access_all(PreferenceActivity pref) {
		try {
			boolean yes_enable = true;
			if (!(Vars.what_mission==0 || MyU.now_mirrow_mission())) {
				yes_enable = false;
			}
			PreferenceScreen ps2 = (PreferenceScreen) pref.findPreference("PreferenceCategory_my_phone_as_server_localnet_internet");
			if (ps2!=null) ps2.setEnabled(yes_enable);	


			ps2 = (PreferenceScreen) pref.findPreference("PreferenceCategory_my_phone_as_HOTSPOT");
			if (ps2!=null) ps2.setEnabled(true);	

			yes_enable = true;
			if (!(Vars.what_mission==1 || MyU.now_mirrow_mission())) {
				yes_enable = false;
			}
			PreferenceScreen ps = (PreferenceScreen) pref.findPreference("PreferenceCategory_remote_computer");
			if (ps!=null) ps.setEnabled(yes_enable);	

			ps = (PreferenceScreen) pref.findPreference("if_server_nas_no_real_ip");
			if (ps!=null) ps.setEnabled(yes_enable);	

		} catch (Exception e) {
		}	
	}

	/**
	 * Common builder for the cloud-style pages. It fills the on/off checkbox, enables the logout
	 * and test screens only when user_name is non-empty, and enables the public link screen only
	 * when the link is non-empty. Null keys skip their parts. The seekbar step sits outside the
	 * try, so it still runs when the checkbox lookup threw.
	 */
	private void show_controls_for_cloude(boolean Vars_use_cloude_disk,
			String Consts_use_cloude_disk_KEY, String use_cloude_disk_summary,
			String Vars_public_url_to_cloude_drive,
			String Consts_public_link_to_cloude_KEY,
			String PreferenceCategory_public_link_to_cloude_summary,
			String Consts_limit_space_for_cloude_folder_mb_KEY,
			int Vars_limit_space_for_cloude_folder_mb,
			String scr_public_link_to_cloude_KEY,
			String scr_logout_cloud_KEY, 
			String user_name,
			String scr_test_KEY) {
		try {			
			String st_summary = "";
			cbox = (CheckBoxPreference) findPreference( Consts_use_cloude_disk_KEY );
			String summary="";
			cbox.setSummary(summary+MyU.gs(this, use_cloude_disk_summary));
			cbox.setOnPreferenceChangeListener(this);					
			boolean enabled = true;
			cbox.setEnabled(enabled);
			cbox.setChecked(Vars_use_cloude_disk);	

			boolean yes_enable_user = false;
			PreferenceScreen ps_log = null;
			if (!MyU.Str_is_empty(user_name)) {
				yes_enable_user = true;
			}
			if (scr_logout_cloud_KEY!=null) {
				ps_log = (PreferenceScreen) findPreference(scr_logout_cloud_KEY);
			} 
			// The logout screen's summary shows user_name when present and is blanked otherwise.
			if (ps_log!=null) {
				ps_log.setEnabled( yes_enable_user );
				String st_summ = "";
				if (yes_enable_user) st_summ = user_name;
				ps_log.setSummary(st_summ);
			}

			if (scr_test_KEY!=null) {
				PreferenceScreen ps_test = (PreferenceScreen) findPreference(scr_test_KEY);
				if (ps_test!=null) {
					ps_test.setEnabled( yes_enable_user );

				}						
			}			

			boolean	yes_enable = false;
			if (!MyU.Str_is_empty(Vars_public_url_to_cloude_drive)) {
				yes_enable = true;
			}	
			PreferenceScreen ps = (PreferenceScreen) findPreference(scr_public_link_to_cloude_KEY);					
			if (ps!=null) {
				ps.setEnabled( yes_enable );
				// Example: with link abc the summary is abc, a newline, then the summary text;
				// with an empty link it is the url_path_no_taken text, a newline, then the same
				// summary text.
				if (!yes_enable) {
					st_summary = MyU.gs(this, "url_path_no_taken") + "\n";
				}

				if (yes_enable) {
					st_summary = Vars_public_url_to_cloude_drive;
					st_summary += "\n";
				}
				st_summary += MyU.gs(this, PreferenceCategory_public_link_to_cloude_summary);
				ps.setSummary(st_summary);
			}		
		} catch (Exception e) {
		}

		// Only a null key skips this. show_controls_for_youtube passes an empty key and -1, which
		// still reach MyU.set_sb_pref.
		if (Consts_limit_space_for_cloude_folder_mb_KEY!=null) {
			MyU.set_sb_pref(this, Consts_limit_space_for_cloude_folder_mb_KEY, Vars_limit_space_for_cloude_folder_mb);	
		}
	}

	/**
	 * Fills the SIP server page. Enabled starts true and becomes true only when Vars.my_sip_addr
	 * is non-empty and Vars.use_my_phone_as_sip_server is set; it then governs the address screen,
	 * both seekbars and the sip_video_audio list. If the address screen is missing, Enabled stays
	 * true. The sip_formatsize list is always shown disabled.
	 */
	public void show_controls_for_remote_my_phone_as_sip_server() {
		boolean yes_vpn = set_controls_vpn();
		// The VPN mode list is enabled only when set_controls_vpn reported the VPN check true.
		MyU.set_list(this, this, "vpn_mode", Vars.vpn_mode, yes_vpn);							

		boolean Enabled = true;


		try { 
			cbox = (CheckBoxPreference) findPreference("use_my_phone_as_sip_server" );
			String summary="";
			cbox.setSummary(summary+MyU.gs(this, "use_my_phone_as_sip_server_summary"));
			cbox.setOnPreferenceChangeListener(this);
			cbox.setChecked(Vars.use_my_phone_as_sip_server);	

			MyU.set_cbox(this, this, "enable_videorecord_at_videocall", MyU.gs(this, "enable_videorecord_at_videocall_summary"), Vars.enable_videorecord_at_videocall,
					true, false);

			MyU.set_sb_pref(this, "sip_fps", Vars.sip_fps);	

			MyU.set_sb_pref(this, "max_long_sip_session_sec", Vars.max_long_sip_session_sec);	

		} catch (Exception e) {
		}

		boolean enable = true;
		try { 
			PreferenceScreen ps2 = (PreferenceScreen) findPreference("PreferenceCategory_my_sip_addr");
			if (ps2!=null) {
				try {			  				
					Enabled = !MyU.Str_is_empty(Vars.my_sip_addr) && Vars.use_my_phone_as_sip_server  ;

					ps2.setEnabled( Enabled  );
					String my_sip=MyU.gs(this, "PreferenceCategory_my_sip_addr");
					// Example: with address 100 the title is the label, a colon, two spaces and
					// 100; an empty address gives the label, a space and the sip_addr_not_defined2
					// text.
					String out_sip = my_sip+":  "+Vars.my_sip_addr;
					if (MyU.Str_is_empty(Vars.my_sip_addr)) out_sip=my_sip+" "+MyU.gs(this, "sip_addr_not_defined2");
					ps2.setTitle(out_sip);
					ps2.setSummary(MyU.gs(this, "PreferenceCategory_my_sip_addr_summary"));									
				} catch (Exception e) {
				}
			}

			enable = true;

			sb = (SeekBarPreference)findPreference("max_long_sip_session_sec")  ;
			if (sb!=null) sb.setEnabled( enable && Enabled); 

			list = (ListPreference)findPreference( "sip_formatsize" );
			if (list!=null) {

				// A negative stored index is clamped to 0 and written back before use, because
				// setValueIndex cannot take it; an index past the entries throws and the catch
				// just leaves the list as it was.
				if (Vars.sip_formatsize<0) {
					Vars.sip_formatsize = 0;
				}
				// Saved as an int, matching onPreferenceChange, which saves the two SIP list keys
				// with Save_int_preferences while every other list key is saved as a string.
				MyU.Save_int_preferences("sip_formatsize",  Vars.sip_formatsize);
				try {
					list.setValueIndex(Vars.sip_formatsize);	
				} catch (Exception e) {
				}

				list.setTitle(list.getEntry().toString() );
				list.setOnPreferenceChangeListener(this) ;																
				list.setEnabled(false);
			}										

			list = (ListPreference)findPreference( "sip_video_audio" );
			if (list!=null) {

				if (Vars.sip_video_audio<0) {
					Vars.sip_video_audio = 0;
				}
				MyU.Save_int_preferences("sip_video_audio",  Vars.sip_video_audio);
				try {
				list.setValueIndex(Vars.sip_video_audio);	

				} catch (Exception e) {
				}

				list.setTitle(list.getEntry() );
				list.setOnPreferenceChangeListener(this) ;
				list.setEnabled(Enabled);
			}

			sb = (SeekBarPreference)findPreference("sip_fps")  ;
			if (sb!=null) sb.setEnabled( Enabled); 

		} catch (Exception e) {
		}

		// Passed false as the enabled flag, so this checkbox shows its stored value but cannot be
		// changed here.
		MyU.set_cbox(this, this, "use_prefer_3G", MyU.gs(this, "use_prefer_3G_summary"), Vars.use_prefer_3G, false, false);	


	}

	private void set_enabled_for_cloude(boolean yes_enable) {
		PreferenceScreen ps = (PreferenceScreen) findPreference("public_link_to_cloude");
		if (ps!=null) ps.setEnabled( yes_enable );		
	}

	/**
	 * With yes_enable false the field shows eight asterisks as title and default and cannot be
	 * edited, while Vars still holds the real password. Callers pass the negation of the address
	 * check, so a true result masks the field.
	 */
	private void set_enabled_for_password_box_emai(boolean yes_enable, String passwrd) {
		try { 
			editext = (EditTextPreference) findPreference("password_box_email");
			if (editext!=null) {

				String st_pass = passwrd;
				if (!yes_enable) st_pass = "********";

				editext.setTitle( st_pass );
				editext.setDefaultValue(st_pass);
				editext.setOnPreferenceChangeListener(this) ;

				editext.setEnabled( yes_enable ); 
			}
		} catch (Exception e) {
		}		
	}

	/**
	 * A local editext shadows the field. The port field is filled only inside the id block, so it
	 * is skipped when id_server_my_phone_as_server is missing. The IP field shows
	 * Vars.IpAddr_wifi2, or a placeholder string when that is empty, and is disabled so it only
	 * displays.
	 */
	private void show_controls_for_remote_my_phone_as_server() {
		EditTextPreference editext;

		editext = (EditTextPreference) findPreference("id_server_my_phone_as_server");
		if (editext!=null) {
			try {						
				editext.setTitle(Vars.id_server_my_phone_as_server);
				editext.setDefaultValue(Vars.id_server_my_phone_as_server) ;
				editext.setOnPreferenceChangeListener(this) ;

				editext = (EditTextPreference) findPreference("port_server_my_phone_as_server") ;
				editext.setTitle(Vars.my_server_port);
				editext.setDefaultValue(Vars.my_server_port) ;
				editext.setOnPreferenceChangeListener(this);	

			} catch (Exception e) {
			}
		}

		try {
			editext = (EditTextPreference) findPreference("password_my_smart_as_server");
			if (editext!=null) {
				editext.setTitle(Vars.password_my_smart_as_server);
				editext.setDefaultValue(Vars.password_my_smart_as_server) ;
				editext.setOnPreferenceChangeListener(this);	
			}								
		} catch (Exception e) {
		}

		try {
			editext = (EditTextPreference) findPreference("IPaddress_my_phone_as_server"); 
			if (editext!=null) {
				String	st_ip = Vars.IpAddr_wifi2; 
				// A null Vars.IpAddr_wifi2 throws here and is caught, leaving the IP field
				// untouched.
				if (st_ip.equalsIgnoreCase("")) st_ip = MyU.gs(this, "PreferenceCategory_IPaddress_my_phone_as_server");


				editext.setTitle(st_ip);	
				editext.setDefaultValue(st_ip) ;	
				editext.setEnabled(false);						
			}

		} catch (Exception e) {
		}				
	}

	/**
	 * Enables raspisanie_nowrite_screen to match yes_enable, but only after the video record page
	 * set cbox_use_raspisanie_nowrite; everywhere else it does nothing.
	 */
	private void setcontrols(boolean yes_enable) {
		if (cbox_use_raspisanie_nowrite!=null) {						
			PreferenceScreen ps = (PreferenceScreen) findPreference("raspisanie_nowrite_screen");
			if (ps!=null) ps.setEnabled( yes_enable );					
		}
	}

	/**
	 * Example: true gives a space followed by the turn_on text.
	 */
	private String get_on_off_bool(boolean src) {
		String res = (src)?(MyU.gs(this, "turn_on") ): (MyU.gs(this, "turn_off"));
		return " "+res;
	}

	/**
	 * Single listener for every control on every page, chosen by key. It first sets the changed
	 * flags, then runs a list branch that returns early, an edit-text chain, a forward to
	 * Start.it.onPreferenceChange_remote_access, and several checkbox chains. Returning true lets
	 * the framework store newValue. False is returned for a refused list change, after
	 * box_email_to writes its own text, and when the free build refuses the upload checkbox. Any
	 * exception is swallowed and true returned.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		was_changed_preferces=true;
		// Set before anything else, so even a change that is later refused marks the preferences
		// as changed.
		Vars.preferences_was_changed=true;
		try {

			// These seekbar keys only update Vars; newValue must be an Integer, or the cast throws
			// into the catch, which still returns true. They then also reach the forward to
			// Start.it below.
			if (preference.getKey().equalsIgnoreCase("porog_dtc_recognition_procent100")) {
				Vars.porog_dtc_recognition_procent100 = (Integer) newValue;
			}
			else if (preference.getKey().equalsIgnoreCase("min_height_object_as_part_of_frame100")) {
				Vars.min_height_object_as_part_of_frame100 = (Integer) newValue;
			}
			else if (preference.getKey().equalsIgnoreCase("max_height_object_as_part_of_frame100")) {
				Vars.max_height_object_as_part_of_frame100 = (Integer) newValue;
			}
			else if (preference.getKey().equalsIgnoreCase("minimal_Continuous_duration_msec")) {
				Vars.minimal_Continuous_duration_msec = (Integer) newValue;
			}

			else if (preference.getKey().equalsIgnoreCase("fps_dtc")) {
				Vars.fps_dtc = (Integer) newValue;
			}

			else if ((preference.getKey().equalsIgnoreCase("write_mode")) || (preference.getKey().equalsIgnoreCase("when_used_log"))

					|| (preference.getKey().equalsIgnoreCase("custom_style"))

					|| (preference.getKey().equalsIgnoreCase("vpn_mode"))


					|| (preference.getKey().equalsIgnoreCase("ringer_mode"))

					|| (preference.getKey().equalsIgnoreCase("hidden_mode"))


					|| (preference.getKey().equalsIgnoreCase("invoke_mode_public_ip"))


					|| (preference.getKey().equalsIgnoreCase("mail_server"))


					|| (preference.getKey().equalsIgnoreCase("email_mode"))
					|| (preference.getKey().equalsIgnoreCase("pref_box_email_from"))

					|| (preference.getKey().equalsIgnoreCase("lockscreen_mode"))


					|| (preference.getKey().equalsIgnoreCase("display_live_camera"))     

					|| (preference.getKey().equalsIgnoreCase("camera_formatsize"))
					|| (preference.getKey().equalsIgnoreCase("photo_formatsize"))
					|| (preference.getKey().equalsIgnoreCase("photo_write_mode"))
					
					|| (preference.getKey().equalsIgnoreCase("usbcam_formatsize"))
					|| (preference.getKey().equalsIgnoreCase("usbcam_drivertype"))

					|| 	(preference.getKey().equalsIgnoreCase("ping_alg"))
					
					|| 	(preference.getKey().equalsIgnoreCase("what_use_camera"))
					|| 	(preference.getKey().equalsIgnoreCase("what_netcam_interface"))  
					|| 	(preference.getKey().equalsIgnoreCase("amount_netcams"))  

					||  (preference.getKey().equalsIgnoreCase("camera_formatsize_net"))
					||  (preference.getKey().equalsIgnoreCase("usbcamera_formatsize_net"))

					|| 	(preference.getKey().equalsIgnoreCase("usbcam_mediatype") ) 
					|| 	(preference.getKey().equalsIgnoreCase("sip_formatsize"))
					|| 	(preference.getKey().equalsIgnoreCase("sip_video_audio"))  

					|| 	(preference.getKey().equalsIgnoreCase("my_server_works_via_internet_or_locally"))   

					|| 	(preference.getKey().equalsIgnoreCase("camera_index"))   

					|| (preference.getKey().equalsIgnoreCase("geo_provider"))  

					|| (preference.getKey().equalsIgnoreCase("dtc_mode"))  

					|| (preference.getKey().equalsIgnoreCase("what_microphone"))  

					|| (preference.getKey().equalsIgnoreCase("heightimage"))  
					|| (preference.getKey().equalsIgnoreCase("FPS"))

					)

			{
				// res starts at 0, so a value that fails to parse becomes index 0 for everything
				// below.
				int res = 0;
				String my_key = preference.getKey();

				// These two keys decide the save call at the end: ints for them, strings for every
				// other list key.
				boolean yes_sip_formatsize_KEY = preference.getKey().equalsIgnoreCase("sip_formatsize");
				boolean yes_sip_video_audio_KEY = preference.getKey().equalsIgnoreCase("sip_video_audio");
				boolean yes_sip = yes_sip_formatsize_KEY || yes_sip_video_audio_KEY;

				boolean yes_camera_formatsize_KEY = preference.getKey().equalsIgnoreCase("camera_formatsize");
				boolean yes_camera_formatsize_Enabled = yes_camera_formatsize_KEY
						&&  Consts.FREE_VERSION;

				boolean what_microphone_KEY = preference.getKey().equalsIgnoreCase("what_microphone");

				// the free version keeps the stored camera format size
				boolean zapret_change = yes_camera_formatsize_Enabled 
				;

				// Every key in this branch must be a ListPreference; any other type throws here
				// and the outer catch returns true.
				ListPreference listPreference = (ListPreference)preference;
				// Refused change: the list is put back to Vars.camera_formatsize, that index is
				// saved, and Start.submit gets oper_limit_full.
				if (zapret_change) {
					res = Vars.camera_formatsize;
					listPreference.setValueIndex(res);	
					MyU.Save_preferences(preference.getKey(), String.valueOf(res)) ;
					Start.submit(this, "oper_limit_full") ;	

				} else {
					try {
						// List values arrive as strings; Integer.parseInt turns an entry value of
						// 2 into index 2, and a non-numeric value leaves res at 0.
						String stroka = (String) newValue;
						res = Integer.parseInt(stroka);
						preference.setPersistent(true);						
					} catch (Exception e) {
					}

					if (preference.getKey().equalsIgnoreCase("ringer_mode")) {
						Vars.ringer_mode = res;
					} 

					if (preference.getKey().equalsIgnoreCase("vpn_mode")) {
						Vars.vpn_mode = res;
					} 

					try {
						// setValueIndex throws for an index outside the entry values; the catch
						// leaves the list unchanged and the method goes on.
						listPreference.setValueIndex(res);
					} catch (Exception e) {
					}

					// A microphone change takes effect at once: Vars is updated first, then
					// restart_microphone stops and reposts the recorder.
					if (what_microphone_KEY) {
						Vars.what_microphone = res;
						restart_microphone();
					}

				}



				// These keys only raise Vars.preferences_was_changed_need_restart_camera; nothing
				// in this method restarts the camera for them.
				if (
						(my_key.equalsIgnoreCase("camera_index")) ||
						(my_key.equalsIgnoreCase("camera_formatsize")) ||

						(my_key.equalsIgnoreCase("usbcam_formatsize")) ||
						(my_key.equalsIgnoreCase("usbcam_mediatype")) 

						||
						(my_key.equalsIgnoreCase("amount_netcams")) 
						){ 
					Vars.preferences_was_changed_need_restart_camera=true;
				}

				if (my_key.equalsIgnoreCase("usbcam_drivertype")) {
					// Only a different driver type saves the value at once and restarts the app
					// through MyU.restart_app with Start.class; picking the current index does
					// nothing extra.
					boolean need_restart = Vars.usbcam_drivertype != res;
					if (need_restart) {
						Vars.preferences_was_changed_need_restart_camera=true;
						MyU.Save_preferences(my_key, String.valueOf(res));

						MyU.restart_app(Start.it, Start.class, 0, 300, MyU.gs(this, "restart_app")); 
					}
				}


				if ((preference.getKey().equalsIgnoreCase("photo_write_mode")) ) {
					Vars.photo_write_mode = res;	
					
					set_controls_when_photo_write_mode();

				} else if ( preference.getKey().equalsIgnoreCase("email_mode") ) {
					Vars.email_mode     = res;	
					set_scr_alarm_mail_series_pic();

				} else if ( preference.getKey().equalsIgnoreCase("pref_box_email_from") ) {
					Vars.index_pref_box_email_from = res;	
					
				}  else if ( preference.getKey().equalsIgnoreCase("custom_style") ) {
					// The list is redrawn with set_list after check_custom_style, from
					// Vars.custom_style as it stands after that call.
					Vars.custom_style = res;	
										
					Start.it.alarmObj.check_custom_style();
					
					MyU.set_list(this, this, "custom_style", Vars.custom_style, true );
					
				} else if ( preference.getKey().equalsIgnoreCase("geo_provider") ) {
					Vars.geo_provider = res;	
				} 

				else if ( preference.getKey().equalsIgnoreCase("mail_server") ) {
					Vars.index_mail_server  = res;	
	
					set_controls_when_from_email_mode2();
				}


				try {
					// Example: res 3 is saved as the string 3 for write_mode but as the int 3 for
					// sip_formatsize.
					if (!yes_sip) { 
						MyU.Save_preferences(my_key, String.valueOf(res)) ;
					} else {
						MyU.Save_int_preferences(my_key, res) ;
					}
				} catch (Exception e) {
				}

				{
					// The title shows the selected entry's text; for a refused camera_formatsize
					// change that is the restored entry.
					preference.setTitle(listPreference.getEntry() );
					preference.setPersistent(true);
				}
				
				// Runs after the index is saved; when_changed_dtc_mode then overwrites the
				// detection seekbars for the preset modes.
				if ( preference.getKey().equalsIgnoreCase("dtc_mode") ) {
					Vars.dtc_mode = res;
					when_changed_dtc_mode(res);    
				} 				
				
				// List keys return here. Start.it.onPreferenceChange_remote_access is never called
				// for them, unlike every other key. A refused change returns false, so the list
				// keeps the old index.
				return !zapret_change;
			} 


			else if (preference.getKey().equalsIgnoreCase("tel_sms") ) {
				// Phone number edits become the title and are saved under the key; Vars.tel_sms is
				// not updated here.
				String legal = (String) newValue;
				preference.setTitle(legal) ;
				preference.setPersistent(true);

				MyU.Save_preferences(preference.getKey(), legal);							
			} 

			else if (preference.getKey().equalsIgnoreCase("tel_sms2") ) {
				String legal = (String) newValue;
				preference.setTitle(legal) ;
				preference.setPersistent(true);

				MyU.Save_preferences(preference.getKey(), legal);							
			} 
			else if (preference.getKey().equalsIgnoreCase("tel_sms3") ) {
				String legal = (String) newValue;
				preference.setTitle(legal) ;
				preference.setPersistent(true);

				MyU.Save_preferences(preference.getKey(), legal);							
			}


			else if (( preference.getKey().equalsIgnoreCase("tel_call") 
					|| preference.getKey().equalsIgnoreCase("tel_call2")

					|| preference.getKey().equalsIgnoreCase("my_sip_prefix")
					|| preference.getKey().equalsIgnoreCase("my_private_identity")
					|| preference.getKey().equalsIgnoreCase("my_private_sip_password")
					|| preference.getKey().equalsIgnoreCase("my_private_sip_server")
					|| preference.getKey().equalsIgnoreCase("Password_to_enter_to_proga_oper")
					|| preference.getKey().equalsIgnoreCase("my_private_sip_proxyserver")


					|| preference.getKey().equalsIgnoreCase("tel_call3")

					) )  
			{							
				// Every key in this group is handled the same way: the new text becomes the title
				// and is saved under the key.
				String legal = (String) newValue;
				preference.setTitle(legal) ;
				preference.setPersistent(true);

				MyU.Save_preferences(preference.getKey(), legal);	


			} 

			else if (preference.getKey().equalsIgnoreCase("tel_sip_call")) {
				String legal = (String) newValue;
				preference.setTitle(legal) ;
				preference.setPersistent(true);

				// Vars is updated before the test screen summary is redrawn.
				Vars.tel_sip_call = legal;
				show_PreferenceCategory_sip_call_test_summary();

				MyU.Save_preferences(preference.getKey(), legal);	
			}
			else if (preference.getKey().equalsIgnoreCase("tel_sip_call2")) {
				String legal = (String) newValue;
				preference.setTitle(legal) ;
				preference.setPersistent(true);

				Vars.tel_sip_call2 = legal;

				MyU.Save_preferences(preference.getKey(), legal);	
			}


			else if (preference.getKey().equalsIgnoreCase("box_email_to")) { 
				// The normalised text from make_legal_box_email_to, not newValue, is what gets
				// shown, saved and written back into the field.
				String new_stroka = Start.it.alarmObj.make_legal_box_email_to((String) newValue, true);						

				preference.setTitle( new_stroka  );
				preference.setPersistent(true);	

				MyU.Save_preferences(preference.getKey(), new_stroka);						

				set_controls__alarm_mail();
				// false: the field keeps the normalised text, not the typed one the framework would store
				((EditTextPreference) preference).setText(new_stroka);
				return false;


			}
			else if (preference.getKey().equalsIgnoreCase("camera_url_rtsp")) { 
				Vars.camera_url_rtsp = (String) newValue; 
				// Vars.camera_url_rtsp is set first, then the camera address screen is redrawn.
				set_controls_on_can_automatic_camera_ip_address();	
				preference.setPersistent(true);	

				MyU.Save_preferences(preference.getKey(), Vars.camera_url_rtsp);		
			}

			else if ((preference.getKey().equalsIgnoreCase("id_server_my_phone_as_server")   
					|| preference.getKey().equalsIgnoreCase("password_my_smart_as_server")
					|| preference.getKey().equalsIgnoreCase("port_server_my_phone_as_server")
					)) { 
				// Checked before the next branch, which lists id_server_my_phone_as_server again;
				// that key is always handled here. The saved text is read back from the title just
				// set.
				preference.setTitle(  (CharSequence) newValue  );
				MyU.Save_preferences(preference.getKey(), preference.getTitle().toString());
			} else if ( (preference.getKey().equalsIgnoreCase("id_server_my_phone_as_server")   
					|| preference.getKey().equalsIgnoreCase("ip_addr_remote_server")
					|| preference.getKey().equalsIgnoreCase("port_remote_server")

					|| preference.getKey().equalsIgnoreCase("custom_box_email_from")

					|| preference.getKey().equalsIgnoreCase("custom_password_box_email")

					|| preference.getKey().equalsIgnoreCase("custom_smtp_email_from")

					|| preference.getKey().equalsIgnoreCase("password_my_hotspot")
					|| preference.getKey().equalsIgnoreCase("name_my_hotspot")

					|| preference.getKey().equalsIgnoreCase("camera_dvr_addr")

					|| preference.getKey().equalsIgnoreCase("cur_stroka_of_all_canals")
					|| preference.getKey().equalsIgnoreCase("tel_sms_to_invoke_server_wifi") 
					|| preference.getKey().equalsIgnoreCase("tel_sms_to_invoke_server_inet") 
					|| preference.getKey().equalsIgnoreCase("id_server") 
					|| preference.getKey().equalsIgnoreCase("notification") 
					|| preference.getKey().equalsIgnoreCase("notification_videocall") 
					|| preference.getKey().equalsIgnoreCase("name_system")

					)) { 	
				// The title takes newValue, and the saved string is read back from that title, so
				// both hold the same text.
				preference.setTitle(  (CharSequence) newValue  );	

				String new_str = preference.getTitle().toString();
				MyU.Save_preferences(preference.getKey(), new_str);
				
				// Order matters: on_change_custom_box_email_from may replace
				// Vars.custom_smtp_email_from, and set_controls_when_from_email_mode2 runs
				// afterwards so the SMTP field shows that value.
				if ( preference.getKey().equalsIgnoreCase("custom_box_email_from") ) {
					Vars.custom_box_email_from = new_str;
					
					on_change_custom_box_email_from();
					
					set_controls__alarm_mail();
					
					set_controls_when_from_email_mode2();					
					
				} else	if (preference.getKey().equalsIgnoreCase("camera_dvr_addr")) { 
					Vars.camera_dvr_addr = new_str; 
					set_controls_on_can_automatic_camera_dvr_address();		
				} 
				else	if (preference.getKey().equalsIgnoreCase("password_my_hotspot")) { 
					// Vars is updated before On_use_my_phone_as_hotspot is called, so that call
					// sees the new password.
					Vars.password_my_hotspot = new_str; 
					AlarmClassUtils.On_use_my_phone_as_hotspot( Start.it.alarmObj);	
				} 
				else if ( preference.getKey().equalsIgnoreCase("custom_password_box_email") ) {
					Vars.custom_password_box_email = new_str;
					set_controls__alarm_mail();					
				} 

				else if ( preference.getKey().equalsIgnoreCase("custom_smtp_email_from") ) {
					Vars.custom_smtp_email_from = new_str;
					set_controls__alarm_mail();					
				} 

				// id_server is also copied into Vars and saved a second time under the same key.
				if (preference.getKey().equalsIgnoreCase("id_server")   
				) { 
					Vars.id_server = preference.getTitle().toString();		
					MyU.Save_preferences("id_server", Vars.id_server);
				}
			}

			else if (preference.getKey().equalsIgnoreCase("box_email_from")) { 

				preference.setTitle(  (CharSequence) newValue  );
				MyU.Save_preferences(preference.getKey(), preference.getTitle().toString());

				// The password field's editability follows the new address, while the field keeps
				// showing Vars.password_box_email unless the check masks it.
				boolean use_system_password = Start.it.alarmObj.is_my_camvizor_emailaddr( this, (String) newValue);				
				set_enabled_for_password_box_emai( !use_system_password, Vars.password_box_email);

			} else if (preference.getKey().equalsIgnoreCase("password_box_email")) { 

				preference.setTitle(  (CharSequence) newValue  );
				MyU.Save_preferences(preference.getKey(), preference.getTitle().toString());

				String st_new_stroka = (String) newValue;
				Start.it.alarmObj.is_my_camvizor_emailaddr(this, st_new_stroka);
				Vars.password_box_email = st_new_stroka; 
			} 


			// Every change that did not return above, meaning all keys except list keys and
			// box_email_to, is forwarded here when Start.it exists. The checkbox chains below run
			// after this call.
			if (Start.it!=null) {
				Start.it.onPreferenceChange_remote_access(preference, newValue);
			}


			// Checkbox branches cast newValue to Boolean; the summary becomes the state text from
			// MyU.get_state_bool, a newline and the description, and the value is saved under the
			// key.
			if (preference.getKey().equalsIgnoreCase("can_sms")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_SMS_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			} 

			else if (preference.getKey().equalsIgnoreCase("can_sms_callback")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_sms_callback_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			}
			else if (preference.getKey().equalsIgnoreCase("use_password_enter_to_proga")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_password_enter_to_proga_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			} 




			else if (preference.getKey().equalsIgnoreCase("can_EMAIL")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference; 
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_EMAIL_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			}

			else	if (preference.getKey().equalsIgnoreCase("can_express_EMAIL")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference; 
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_express_EMAIL_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

				// Unlike the branches around it, this one also copies the new value into Vars.
				Vars.can_express_EMAIL = (Boolean) newValue;
			}

			else	if (preference.getKey().equalsIgnoreCase("can_call")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference; 
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_call_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			}

			else	if (preference.getKey().equalsIgnoreCase("can_sip_call")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference; 
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_sip_call_summary"));	
				boolean new_val = (Boolean) newValue;
				MyU.Save_bool_preferences(preference.getKey(), new_val);

				// If Start.it is null this call throws, the outer catch swallows it and the change
				// is still accepted.
				Start.it.On_can_sip_call(new_val);

			}			
			else if (preference.getKey().equalsIgnoreCase("prerecord_dtc")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "prerecord_dtc_summary"));
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
			} 

			else if (preference.getKey().equalsIgnoreCase("can_show_dtc_results")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_show_dtc_results_summary"));
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			} 
 
			else if (preference.getKey().equalsIgnoreCase("can_black_screen_for_service")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_black_screen_for_service_summary"));
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			} else if (preference.getKey().equalsIgnoreCase("can_use_new_camera2")) {
				Vars.can_new_camera2 = (Boolean) newValue;
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
			}
			else if (preference.getKey().equalsIgnoreCase("can_change_my_sip_addr")) {					
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "can_change_my_sip_addr_summary"));
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			}
			else if (onPreferenceChange_cbox(preference, newValue, "need_sms_notification_for_battery", 
					MyU.gs(this, "need_sms_notification_for_battery_summary"))) {	
			}
			else if (onPreferenceChange_cbox(preference, newValue, "need_email_notification_for_battery", 
					MyU.gs(this, "need_email_notification_for_battery_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_email_dtc", MyU.gs(this, "can_email_dtc_summary"))) {	
				Vars.can_email_dtc = (Boolean) newValue;
			}		
			else if (onPreferenceChange_cbox(preference, newValue, "can_email_smoke_dtc", MyU.gs(this, "can_email_smoke_dtc_summary"))) {	
				Vars.can_email_smoke_dtc = (Boolean) newValue;			
			}

			// A new chain starts here, so these keys are tested even when a branch above already
			// matched.
			if (preference.getKey().equalsIgnoreCase("enable_auto_reply_to_incoming_voice_ring")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "enable_auto_reply_to_incoming_voice_ring_summary"));					
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			} else if (preference.getKey().equalsIgnoreCase("use_log")) {					 
				boolean new_val = (Boolean) newValue;
				String summary=MyU.get_state_bool(this, new_val) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_log_summary"));					
				MyU.Save_bool_preferences(preference.getKey(), new_val);

				Vars.use_log = new_val;

				Start.it.alarmObj.ON_use_log();
			} 

			else if (preference.getKey().equalsIgnoreCase("BootUpReceiver")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "need_BootUpReceiver_summary"));					
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);

			} else 	if (onPreferenceChange_cbox(preference, newValue, "can_sms_dtc", MyU.gs(this, "can_sms_dtc_summary"))) {
			}
			else if (onPreferenceChange_cbox(preference, newValue, "use_sms_in_english", MyU.gs(this, "use_sms_in_english_summary"))) {	
				Vars.use_sms_in_english = (Boolean) newValue;
			} 
			else if (onPreferenceChange_cbox(preference, newValue, "can_sms_dtc_smoke", MyU.gs(this, "can_sms_dtc_smoke_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_call_smoke", MyU.gs(this, "can_call_smoke_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_call_flame", MyU.gs(this, "can_call_flame_summary"))) {	
			}
			else if (onPreferenceChange_cbox(preference, newValue, "use_black_scr_at_call", MyU.gs(this, "use_black_scr_at_call_summary"))) {	
				Vars.use_black_scr_at_call = (Boolean) newValue;
			}



			else if (onPreferenceChange_cbox(preference, newValue, "can_sip_call_smoke", MyU.gs(this, "can_sip_call_smoke_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "enable_videorecord_at_videocall", MyU.gs(this, "enable_videorecord_at_videocall_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_sip_call_flame", MyU.gs(this, "can_sip_call_flame_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_sms_by_sip_call", MyU.gs(this, "can_sms_by_sip_call_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_video_by_sip_call", MyU.gs(this, "can_video_by_sip_call_summary"))) {	
				Vars.can_video_by_sip_call = (Boolean) newValue;
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_sms_dtc_flame", MyU.gs(this, "can_sms_dtc_flame_summary"))) {	
			}
			else if (onPreferenceChange_cbox(preference, newValue, "use_prefer_3G", MyU.gs(this, "use_prefer_3G_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_sms_dts", MyU.gs(this, "can_sms_dts_summary"))) {	
			}  	
			else if (onPreferenceChange_cbox(preference, newValue, "enable_ip_cam", MyU.gs(this, "enable_ip_cam_summary"))) {	
				// enable_ip_cam passes true to resolve_conflict_DVR_and_net_cam, and the
				// enable_dvr_cam branch passes false; both then flag a camera restart and redraw
				// the camera icons.
				Vars.enable_ip_cam = (Boolean) newValue;
				
				boolean prima_is_net_cam = true;

				Vars.preferences_was_changed_need_restart_camera = true;
				Start.it.alarmObj.resolve_conflict_DVR_and_net_cam( prima_is_net_cam);
				
				set_controls_when_enable_camera(this);
			}	
			else if (onPreferenceChange_cbox(preference, newValue, "enable_dvr_cam", MyU.gs(this, "enable_dvr_cam_summary"))) {	
				Vars.enable_dvr_cam = (Boolean) newValue;
				
				boolean prima_is_net_cam = false;

				Vars.preferences_was_changed_need_restart_camera = true;
				Start.it.alarmObj.resolve_conflict_DVR_and_net_cam( prima_is_net_cam);
				
				set_controls_when_enable_camera(this);
			}	
			else if (onPreferenceChange_cbox(preference, newValue, "enable_native_cam", MyU.gs(this, "enable_native_cam_summary"))) {	
				// The native camera passes true to resolve_conflict_native_usb_cam, and the USB
				// branch below passes false.
				Vars.enable_native_cam = (Boolean) newValue;

				Start.it.alarmObj.resolve_conflict_native_usb_cam(true);

				Vars.preferences_was_changed_need_restart_camera = true;

				set_controls_when_enable_camera(this);

			}	
			else if (onPreferenceChange_cbox(preference, newValue, "enable_usb_cam", MyU.gs(this, "enable_usb_cam_summary"))) {	
				Vars. enable_usb_cam = (Boolean) newValue;

				Start.it.alarmObj.resolve_conflict_native_usb_cam(false);		

				set_controls_when_enable_camera(this);

				Vars.preferences_was_changed_need_restart_camera = true;

				// Turning the USB camera on sets cn_read_inifile to 2 and saves it; turning it off
				// leaves that value alone.
				if (Vars.enable_usb_cam) {
					Vars.cn_read_inifile = 2;
					MyU.Save_int_preferences("cn_read_inifile", Vars.cn_read_inifile);
				}			
			}		       

			else if (preference.getKey().equalsIgnoreCase("use_ringtone_dtc")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_ringtone_dtc_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
			}
			

			
			// Another chain starts here, tested regardless of the branches above.
			if (preference.getKey().equalsIgnoreCase("use_ringtone_videocall")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_ringtone_videocall_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
			} 

			else if (preference.getKey().equalsIgnoreCase("send_sms_to_invoke_server_wifi")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+ "\n"+MyU.gs(this, "send_sms_to_invoke_server_wifi_summary"));					
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
			}
			else if (preference.getKey().equalsIgnoreCase("send_sms_to_invoke_server_inet")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "send_sms_to_invoke_server_inet_summary"));					
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
			}



			// use_restart_proga stands alone; use_restart_proga2 starts the next chain, which
			// continues with the server checkboxes.
			if (preference.getKey().equalsIgnoreCase("use_restart_proga")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
			} 
			if (preference.getKey().equalsIgnoreCase("use_restart_proga2")) {
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
			} 			

			else	if (preference.getKey().equalsIgnoreCase("use_my_phone_as_server")) {
				String summary=get_on_off_bool( (Boolean) newValue) ;
				try {
					cbox = (CheckBoxPreference)preference;	
					cbox.setSummary(summary+ "\n" +MyU.gs(this, "use_my_phone_as_server_summary"));						
				} catch (Exception e) {
				}
				MyU.Save_bool_preferences(preference.getKey(),  (Boolean) newValue);

				// Called with 1 here and with 2 for the two Wi-Fi Direct keys below.
				Start.it.alarmObj.On_use_my_phone_as_server(1, 0);						
			} else	if (preference.getKey().equalsIgnoreCase("use_my_phone_as_sip_server")) {
				boolean new_val = (Boolean) newValue; 

				String summary=get_on_off_bool( new_val);
				try {
					cbox = (CheckBoxPreference)preference;	
					cbox.setSummary(summary+ "\n" +MyU.gs(this, "use_my_phone_as_sip_server_summary"));						
				} catch (Exception e) {
				}
				MyU.Save_bool_preferences(preference.getKey(),  (Boolean) newValue);							
				Vars.use_my_phone_as_sip_server = new_val;

				// Vars.use_my_phone_as_sip_server is set before this call, so the handler sees the
				// new value.
				Start.it.alarmObj.On_use_my_phone_as_sip_server(new_val,
						true, true, 0, true);													
			} 

			else	if (preference.getKey().equalsIgnoreCase("use_my_phone_as_server_wifi")) {
				String summary=get_on_off_bool( (Boolean) newValue) ;
				try {
					cbox = (CheckBoxPreference)preference;	
					cbox.setSummary(summary+ "\n" +MyU.gs(this, "use_my_phone_as_server_wifi_summary"));							
				} catch (Exception e) {
				}

				MyU.Save_bool_preferences(preference.getKey(),  (Boolean) newValue);	
				Start.it.alarmObj.On_use_my_phone_as_server(2, 0);		
			}

			else	if (preference.getKey().equalsIgnoreCase("use_period_searchForPeers")) { 
				MyU.Save_bool_preferences(preference.getKey(),  (Boolean) newValue);	
				Start.it.alarmObj.On_use_my_phone_as_server(2, 0);						
			}  

			else if (onPreferenceChange_cbox(preference, newValue, "use_sound_detector", MyU.gs(this, "use_voice_detector_summary"))) {	
				Vars.use_sound_detector = (Boolean) newValue;
				// Polling restarts or stops at once, but only on the data_dts page, since
				// start_control_microphone checks page_dts.
				start_control_microphone(Vars.use_sound_detector);
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_use_black_color_smoke", MyU.gs(this, "can_use_black_color_smoke_summary"))) {	
			}
			else if (onPreferenceChange_cbox(preference, newValue, "enable_smoke_recognition", MyU.gs(this, "enable_smoke_recognition_summary"))) {	
			}

			else if (onPreferenceChange_cbox_PREF_DTC_NANO(this, preference, newValue)) {	
			}
			else if (onPreferenceChange_cbox(preference, newValue, "enable_flame_recognition", MyU.gs(this, "enable_flame_recognition_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "use_my_phone_as_hotspot", MyU.gs(this, "use_my_phone_as_hotspot_summary"))) {	
				Vars.use_my_phone_as_hotspot = (Boolean) newValue;
				AlarmClassUtils.On_use_my_phone_as_hotspot( Start.it.alarmObj);
			}
			
			else if (onPreferenceChange_cbox(preference, newValue, "use_geo_location", MyU.gs(this, "use_geo_location_summary"))) {	
			}			
			else if (onPreferenceChange_cbox(preference, newValue, "use_vibro_videocall", MyU.gs(this, "use_vibro_videocall_summary"))) {	
			}			
			
			else if (onPreferenceChange_cbox(preference, newValue, "can_send_mail_geo", MyU.gs(this, "can_send_mail_geo_summary"))) {	
			}

			else if (onPreferenceChange_cbox(preference, newValue, "can_send_sms_geo", MyU.gs(this, "can_send_sms_geo_summary"))) {	
			}		

			else if (onPreferenceChange_cbox(preference, newValue, "can_cleaner", MyU.gs(this, "can_cleaner_summary"))) {	
				Vars.can_cleaner = (Boolean) newValue;
			}	

			else if (onPreferenceChange_cbox(preference, newValue, "use_raspisanie_nowrite", MyU.gs(this, "use_raspisanie_nowrite_summary"))) {					
				setcontrols((Boolean) newValue);
			} 

			else if (onPreferenceChange_cbox(preference, newValue, "can_use_USB_cam", MyU.gs(this, "can_use_USB_cam_summary"))) {
			} 


			else if (onPreferenceChange_cbox(preference, newValue, "can_photo_record", MyU.gs(this, "can_photo_record_summary"))) {
			}
			else if (onPreferenceChange_cbox(preference, newValue, "can_photorecord_to_cloud", MyU.gs(this, "can_photorecord_to_cloud_summary"))) {
			}							
			else if (onPreferenceChange_cbox(preference, newValue, "can_photorecord_to_mail", MyU.gs(this, "can_photorecord_to_mail_summary"))) {
			}		

			else if  ( onPreferenceChange_cbox(preference, newValue, "enable_all_alarms", MyU.gs(this, "enable_all_alarms_summary"))) {					
			} 

			else	if (onPreferenceChange_cbox(preference, newValue, "enable_audio_record", MyU.gs(this, "enable_audio_record_summary"))) {	
			} 
			else if (onPreferenceChange_cbox(preference, newValue, "can_automatic_camera_ip_address", 
					MyU.gs(this, "can_automatic_camera_ip_address_summary"))) {	
				Vars.can_automatic_camera_ip_address = (Boolean) newValue;	
				set_controls_on_can_automatic_camera_ip_address();
			} 			
			else if (onPreferenceChange_cbox(preference, newValue, "can_automatic_camera_dvr_address", 
					MyU.gs(this, "can_automatic_camera_dvr_address_summary"))) {	
				Vars.can_automatic_camera_dvr_address = (Boolean) newValue;
				set_controls_on_can_automatic_camera_dvr_address();
			} 
			else if (onPreferenceChange_cbox(preference, newValue, "can_videorecord_to_cloud", 
					MyU.gs(this, "can_videorecord_to_cloud_summary"))) {	}			

				else if (onPreferenceChange_cbox(preference, newValue, "can_videorecord_to_youtube", 
						MyU.gs(this, "can_videorecord_to_youtube_summary"))) { 						
					boolean new_val = (Boolean) newValue;
					// Enabled is false only in the free build without MyU.now_mirrow_mission.
					// Switching on is then refused: false is saved, Start.submit gets
					// oper_limit_full, and returning false keeps the box unchecked. Switching off
					// is always accepted.
					boolean   Enabled = !Consts.FREE_VERSION || MyU.now_mirrow_mission();
					if (!Enabled && new_val) {		
						MyU.Save_bool_preferences(preference.getKey(), false);

						Start.submit(this, "oper_limit_full");						
						return false;
					} else	Vars.can_videorecord_to_youtube = new_val;	
				}
			    else if (onPreferenceChange_cbox(preference, newValue, "prerecord_dtc_ipcam", 
						MyU.gs(this, "prerecord_dtc_summary"))) { }		
			
				else if (onPreferenceChange_cbox(preference, newValue, "can_use_native_cam", 
						MyU.gs(this, "can_use_native_cam_summary"))) {	}			
				else if (onPreferenceChange_cbox(preference, newValue, "use_flash", 
						MyU.gs(this, "use_flash_summary"))) {	}			
							
			else if (preference.getKey().equalsIgnoreCase("use_cloude_disk")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_cloude_disk_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
				// After saving, Vars is updated, setcontrols runs but acts only on the video
				// record page, the cloud handler is called, and the list icons are redrawn from
				// the new value.
				Vars.use_cloude_disk = (Boolean) newValue;
				setcontrols((Boolean) newValue);
				
				Start.it.alarmObj.On_use_cloude( true, 1 );	
				
				show_icons_for_cloude();
			}
			else if (preference.getKey().equalsIgnoreCase("use_cloude_google_disk")) {					 
				String summary=MyU.get_state_bool(this, (Boolean) newValue) ;
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+"\n"+MyU.gs(this, "use_cloude_disk_summary"));	
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
				Vars.use_cloude_google_disk = (Boolean) newValue;
				setcontrols((Boolean) newValue);								
				
				// The index passed is 0 here and 1 for use_youtube, the same indices
				// show_controls_for_cloud_service and CloudUtils.cloud_core use for these two
				// services.
				Start.it.alarmObj.On_use_cloude_google( MyPreferencesActivity2.this, true, 0, null, null);
				
				show_icons_for_cloude();	
			} 


			else if (preference.getKey().equalsIgnoreCase("use_youtube")) { 
				MyU.get_state_bool(this, (Boolean) newValue);
				cbox = (CheckBoxPreference)preference;
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
				Vars.use_youtube = (Boolean) newValue;
				Start.it.alarmObj.On_use_cloude_google( MyPreferencesActivity2.this, true, 1, null, null);	
			} 		
			else if (preference.getKey().equalsIgnoreCase("public_link_to_cloude")) { 
			} 
		} 
		catch (Exception e) {

		}
		// Reached by every key that did not return earlier, matched or not, and after a swallowed
		// exception.
		return true; 
	}

	private void start_MainPageActivity_ifneed(Context context) {  

	}

	/**
	 * Re-applies state from Vars on each return: VPN entry, microphone polling, a cloud token
	 * reset when Vars.was_changed_account_for_cloude is set, camera icons, DVR address, cloud
	 * icons, mail fields, hotspot title and the dtc_mode list. The helpers in this class
	 * null-check their lookups, so on any page they only touch controls that exist. Everything
	 * sits in one try, so a failure stops the rest.
	 */
	@Override 
	public void onResume() {
		super.onResume();
		try {
			set_controls_vpn();
			// Does nothing except on the data_dts page.
			start_control_microphone(Vars.use_sound_detector);

			if (Vars.was_changed_account_for_cloude) {
				On_was_changed_account_for_cloude();
			}

			show_my_telephone();

			set_controls_when_enable_camera(this);
			set_controls_on_can_automatic_camera_dvr_address();
			show_icons_for_cloude();


			set_controls__alarm_mail();

			set_controls_when_from_email_mode2();

			set_controls_hotspot(); 
			
			MyU.set_list(this, this, "dtc_mode", Vars.dtc_mode, true); 				

		}  catch (Exception e) {
		}

	}

	/**
	 * Start.it or its objects being null throws here and is swallowed, leaving the token
	 * unchanged.
	 */
	private void On_was_changed_account_for_cloude() {
		try { 
			Start.it.alarmObj.CloudeObj.make_null_Token();
		}  catch (Exception e) {
		}	
	}

	/**
	 * Only on the data_dts page: stores the flag in Vars, calls On_use_Audio_recorderer(false),
	 * refreshes the threshold seekbar, and enables the microphone list, level and threshold
	 * controls together with the flag. It then starts or stops the 200 ms timer to match.
	 */
	private void start_control_microphone(boolean yes_use_sound_detector) {
		if (page_dts) {
			Vars.use_sound_detector = yes_use_sound_detector;		

			if (Start.it!=null) Start.it.alarmObj.On_use_Audio_recorderer(false); 
			boolean vis = yes_use_sound_detector;
			sb_microphone =(SeekBarPreference_smp)findPreference("input_sound")  ;
			sb_dts =(SeekBarPreference)findPreference("dts_porog100")  ;
			MyU.set_sb_pref(this, "dts_porog100", Vars.dts_porog100);
			
			ListPreference what_microphone = (ListPreference)findPreference("what_microphone");
			if (what_microphone!=null)      what_microphone.setEnabled(vis);
			
			if (sb_microphone!=null) sb_microphone.setEnabled(vis);	

			if (sb_dts!=null) sb_dts.setEnabled(vis);	

			start_stop_microphone_timer(vis);
		}
	}

	/**
	 * Runs on the main thread through mHandler. It returns at once when MyU.now_mirrow_mission is
	 * true, when Start.it is null or when its audioRecoderer is null; otherwise conver100(-1)
	 * gives the level shown on the seekbar and compared with the threshold to pick its colour.
	 */
	private void do_get_sound() {
		if (MyU.now_mirrow_mission()) return;
		boolean escape = false;
		if (Start.it==null)  				escape = true;
		if (!escape) if (Start.it.alarmObj.audioRecoderer==null) escape = true;

		if (!escape) {
			try {
				int signal100 = Start.it.alarmObj.audioRecoderer.conver100(-1);
				if (sb_microphone!=null) {
					sb_microphone.on_change_seekbar2(signal100);

					// The threshold is re-read from preferences on every tick (default 20), so
					// seekbar moves show up without a change event. Example: signal 35 with
					// threshold 20 gives over_porog true.
					Vars.dts_porog100 = Vars.myprefs.getInt("dts_porog100", 20);
					boolean over_porog = (signal100>Vars.dts_porog100);
					sb_microphone.set_right_seekbar_color(over_porog);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * With yes_start true a timer is created only if none exists; it fires at once and then every
	 * 200 ms on the timer thread. Each tick removes any queued get_sound before posting one, so at
	 * most one update waits in the queue. With false the timer is cancelled and cleared.
	 */
	public void start_stop_microphone_timer(boolean yes_start)  {
		try {
			if (yes_start) {
				if  (timer_microphone==null) {
					timer_microphone = new Timer();
					int interval_timer = 200;
					timer_microphone.scheduleAtFixedRate(new TimerTask() {
						@Override
						public void run() {
							mHandler.removeCallbacks(get_sound);
							mHandler.post(get_sound);
						}
					}, 0, interval_timer );					
				}
			} else {
				if (timer_microphone!=null) {
					timer_microphone.cancel(); 	
					timer_microphone=null;
				}
			}
		} catch (Exception e) {
		}	
	} 

	/**
	 * yes_enable is fixed at false, so the telephone screen is disabled whenever the page has it.
	 */
	private void show_my_telephone(  ) {
		boolean yes_enable = false;


		PreferenceScreen ps2 = (PreferenceScreen) findPreference("telephone");
		if (ps2!=null) ps2.setEnabled(yes_enable);		
	}

	/**
	 * Shows the drawable whose id MyU.gd gives for shop when yes_enable is true, clears the icon
	 * otherwise; a null screen returns at once.
	 */
	private void setIcon(PreferenceScreen ps, boolean yes_enable) {
		if (ps==null) return;
		try { 				  	
			Drawable d = null;
			if (yes_enable) {
				d = getResources( ).getDrawable(MyU.gd(this, "shop"));
			} 			

			ps.setIcon(d);

		} catch (Exception e) {
		}
	}

	/**
	 * Always sets the shop icon and enables photo_record_common_scr. The drawable is loaded before
	 * the lookup, so it is loaded even when the screen is absent.
	 */
	private void set_controls_when_photo_write_mode() {
		boolean yes_enabled = true; 

		Drawable d = getResources( ).getDrawable(MyU.gd(this, "shop"));		

		PreferenceScreen ps = (PreferenceScreen) findPreference("photo_record_common_scr");
		if (ps!=null) {
			ps.setIcon(d);

			ps.setEnabled(yes_enabled);		
		}			

	}	
	private void set_controls_when_photo_write_mode22222(  ) {
		boolean  yes_enable = MyU.check_photo_record_by_dtc();					
		PreferenceScreen ps2 = (PreferenceScreen) findPreference("photo_record_dtc_scr");
		if (ps2!=null) {
			ps2.setEnabled(yes_enable);			
			setIcon(ps2, yes_enable);				
		}

		boolean yes_enable_continously = MyU.check_photo_record_by_continuosly();
		PreferenceScreen ps21 = (PreferenceScreen) findPreference("photo_record_continuosly_scr");
		if (ps21!=null) {
			ps21.setEnabled(yes_enable_continously);			
			setIcon(ps21, yes_enable_continously);										
		}
	}	

	/**
	 * Disabled fields show a single space instead of the value. Example: yes_enable false with abc
	 * sets the text to a space and disables the field.
	 */
	private void fill_edit(EditTextPreference edit, String s_var, boolean yes_enable ) {
		if (edit!=null) {				
			edit.setEnabled(yes_enable);
			String st = " ";
			if (yes_enable) st = s_var;

			edit.setText(st);
		}	
	}

	private void set_controls_when_from_email_mode22222222222() {
		boolean use_CORPORATIVE_MAILBOX_FROM = MyU.check_use_CORPORATIVE_MAILBOX_FROM();

		{
			EditTextPreference edit = 	(EditTextPreference) findPreference("custom_box_email_from");
			fill_edit(edit,Vars.custom_box_email_from,  ! use_CORPORATIVE_MAILBOX_FROM);									
		}
		{
			EditTextPreference edit = 	(EditTextPreference) findPreference("custom_password_box_email");
			fill_edit(edit,Vars.custom_password_box_email,  ! use_CORPORATIVE_MAILBOX_FROM);									
		}

		{
			EditTextPreference edit = 	(EditTextPreference) findPreference("custom_smtp_email_from");
			fill_edit(edit, Vars.custom_smtp_email_from,  ! use_CORPORATIVE_MAILBOX_FROM);									
		}
	}

	/**
	 * Static icon toggle for any PreferenceActivity: the screen gets the given icon when
	 * yes_enable is true and none otherwise. Returns the screen found, even when loading the
	 * drawable threw after the lookup, or null when the key is absent.
	 */
	public static  PreferenceScreen set_controls_when_enable(PreferenceActivity it, boolean yes_enable, 
			String scr_KEY, int resource_icon) {
		PreferenceScreen ps=null;
		try { 
			ps = (PreferenceScreen) it.findPreference(scr_KEY);
			if (ps!=null) {
				Drawable d = it.getResources( ).getDrawable(resource_icon);
				if (!yes_enable) {
					d=null; 
				}
				ps.setIcon(d);
			}

		} catch (Exception e) {
		}
		return ps;
	}

	/**
	 * Icons follow the four enable flags; the DVR icon also needs Consts.DAHUA_DVR_VERSION, and
	 * when that constant is false the DVR screen is disabled and blanked. The USB and IP camera
	 * screens are then enabled only when Vars.LTE is false; that runs after the icon calls, so the
	 * enabled state is set last.
	 */
	public static void set_controls_when_enable_camera(PreferenceActivity it) {


		set_controls_when_enable(it, Vars.enable_usb_cam,  "USB_camera_scr", MyU.gd(it, "shop"));
		
		set_controls_when_enable(it, Vars.enable_ip_cam, "setup_enable_ip_cam_scr", MyU.gd(it, "shop"));

		set_controls_when_enable(it, Vars.enable_native_cam, "native_camera_scr", MyU.gd(it, "shop"));

		boolean Enabled = Vars.enable_dvr_cam && Consts.DAHUA_DVR_VERSION;
		 PreferenceScreen ps = set_controls_when_enable(it, Enabled, "setup_enable_dvr_cam_scr", MyU.gd(it, "shop"));
		 if (ps!=null) {
			 	Enabled = Consts.DAHUA_DVR_VERSION;
		 			ps.setEnabled( Enabled );	
		 			
		 			if (!Enabled) MyU.set_screen(it, "setup_enable_dvr_cam_scr", "", "", Enabled, Enabled, null);
		 }


		Enabled = !Vars.LTE;
		ps = MyU.set_screen(it, "USB_camera_scr", null, null, Enabled, Enabled, null);
		if (ps!=null)     	ps.setEnabled( Enabled );
		
		ps = MyU.set_screen(it, "setup_enable_ip_cam_scr", null, null, Enabled, Enabled, null);
		if (ps!=null)     	ps.setEnabled( Enabled );
	}

	/**
	 * Reloads preferences into Vars.myprefs and reads cleaner, with 170 when absent. Only when it
	 * differs from Vars.meg_need_leave_at_SD is an SD card check requested. Example: a saved 200
	 * against 170 in Vars triggers check_presence_SD_CARD; equal values only reassign the field.
	 */
	private void check_cleaner() {
		try {			
			boolean was_changed = false; 
			Vars.myprefs = MyU.get_my_pref(this, null);					
			int Vars_meg_need_leave_at_SD = Vars.myprefs.getInt("cleaner", 170);

			if (Vars_meg_need_leave_at_SD!=Vars.meg_need_leave_at_SD) {
				was_changed =  true;
			}
			Vars.meg_need_leave_at_SD = Vars_meg_need_leave_at_SD;

			if (was_changed) Start.it.alarmObj.check_presence_SD_CARD(null, 0);
		}
		catch (Exception e) {
		} 
	}

	/**
	 * Order: the cleaner check first, then the static reference cleanup and the call to Start.it,
	 * then the timer stop so no task posts to mHandler afterwards, and super.onDestroy last. Each
	 * step has its own catch, so one failure does not skip the rest.
	 */
	@Override
	public void onDestroy() {
		check_cleaner();		

		try {
			if (this==it) {
				it = null; 
			}

			if (Start.it!=null)  Start.it.do__destroy_MyPreferencesActivity();

		} catch (Exception e) {
		}

		try {		
			start_stop_microphone_timer(false);
		} catch (Exception e) {
		} 

		super.onDestroy();


	}

	/**
	 * Like the checkbox fill in updatePreferences but with the state text from get_state_bool_ver.
	 * With show_onoff false the state line is dropped and the summary is just st_summary; the
	 * checkbox is also enabled or disabled by yes_enabled.
	 */
	private void set_cbox_ver(String key,  String st_summary, boolean s_var, boolean yes_enabled, boolean show_onoff ) {
		try {		  
			cbox = (CheckBoxPreference) findPreference(key);						
			String summary=MyU.get_state_bool_ver(this, s_var) + "\n";
			if (!show_onoff) summary = "";
			if (cbox!=null) {
				cbox.setSummary(summary+ st_summary);
				cbox.setOnPreferenceChangeListener(this);
				cbox.setChecked(s_var); 	  
				cbox.setEnabled(yes_enabled);
			} 
		} catch (Exception e) {
		}
	}


	/**
	 * Static matcher used as a condition. It sets Vars.preferences_was_changed on every call, even
	 * when the key differs. On a matching key it makes s_summary the whole summary, saves the
	 * Boolean and returns true. A non-checkbox preference or non-Boolean value throws inside and
	 * it returns false.
	 */
	public  static boolean onPreferenceChange_cbox(Preference preference, Object newValue, String key, String s_summary ) {
		boolean res = false;
		CheckBoxPreference cbox;
		try {
			Vars.preferences_was_changed = true;
			if (preference.getKey().equalsIgnoreCase(key)) {					 
				String summary="";
				cbox = (CheckBoxPreference)preference;	
				cbox.setSummary(summary+ s_summary);								
				MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);	
				res = true;
			} 
		} catch (Exception e) {
		}	
		return res;
	}

	/**
	 * True when the key is enable_smoke_slow_dtc or enable_fluence_motion; the && short-circuit
	 * checks the second key only when the first did not match. On a match the value is saved again
	 * under the same key after the helper already saved it.
	 */
	public static boolean onPreferenceChange_cbox_PREF_DTC_NANO(PreferenceActivity pref, Preference preference,
			Object newValue) {
		boolean res = true;
		if (!onPreferenceChange_cbox(preference, newValue, "enable_smoke_slow_dtc", MyU.gs(pref, "enable_smoke_slow_dtc_summary"))
				&& !onPreferenceChange_cbox(preference, newValue, "enable_fluence_motion", MyU.gs(pref, "enable_fluence_motion_summary"))) {
			res = false;
		}
		if (res) MyU.Save_bool_preferences(preference.getKey(), (Boolean) newValue);
		return res;
	}

	/**
	 * Preset table: mode 0 gives 40, 10, 1000 ms and 6 fps; mode 2 gives 30, 8, 80 ms and 5; mode
	 * 3 gives 45, 15, 1200 ms and 7. Any mode other than 0 to 3 falls back to the mode 0 values
	 * set before the switch. In set_new_dtc_mode the first value goes to
	 * porog_dtc_recognition_procent100 and the second to min_height_object_as_part_of_frame100,
	 * then a toast follows.
	 */
	private void  when_changed_dtc_mode(int dtc_mode)  {	
		int sensitivity_dtc = 40;
		int min_width_object_as_part_of_frame100 = 10;
		int minimal_Continuous_duration_msec = 1000;
		int fps_dtc = 6;

		switch (dtc_mode) {
		case 0:
			sensitivity_dtc = 40; 
			min_width_object_as_part_of_frame100 = 10; 
			minimal_Continuous_duration_msec = 1000;  
			fps_dtc = 6;
			break;

		case 2:
			sensitivity_dtc = 30;
			min_width_object_as_part_of_frame100 = 8;  
			minimal_Continuous_duration_msec = 80;  
			fps_dtc = 5;
			break;

		case 3:
			sensitivity_dtc = 45;
			min_width_object_as_part_of_frame100 = 15;  
			minimal_Continuous_duration_msec = 1200; 
			fps_dtc = 7;
			break;
		}

		// mode 1 keeps the user's own settings
		if (dtc_mode != 1) {
				set_new_dtc_mode(sensitivity_dtc, min_width_object_as_part_of_frame100,
						minimal_Continuous_duration_msec,
						fps_dtc
						);

				MyU.Show_toast(this, MyU.gs(this, "dtc_settings_changed"), -2);
		}

	}

	private void set_new_dtc_mode222(int sensitivity_dtc, int min_width_object_as_part_of_frame100,
			int minimal_Continuous_duration_msec,
			int fps_dtc
			) {  
		Vars.sensitivity_dtc = sensitivity_dtc;
		MyU.set_sb_pref(this, "sensitivity_dtc", Vars.sensitivity_dtc);			

		Vars.min_width_object_as_part_of_frame100 = min_width_object_as_part_of_frame100;
		MyU.set_sb_pref_size(this, "min_width_object_as_part_of_frame100", Vars.min_width_object_as_part_of_frame100);			

		Vars.minimal_Continuous_duration_msec = minimal_Continuous_duration_msec;
		MyU.set_sb_pref(this, "minimal_Continuous_duration_msec", Vars.minimal_Continuous_duration_msec);

		Vars.fps_dtc = fps_dtc;
		MyU.set_sb_pref(this, "fps_dtc", Vars.fps_dtc);	
	}



	/**
	 * Each value is stored in Vars, shown in its seekbar and saved as an int.
	 * max_height_object_as_part_of_frame100 is only redrawn from Vars, not changed.
	 */
	private void set_new_dtc_mode(int sensitivity_dtc, int min_width_object_as_part_of_frame100,
			int minimal_Continuous_duration_msec,
			int fps_dtc
			) {  
		Vars.porog_dtc_recognition_procent100 = sensitivity_dtc;
		MyU.set_sb_pref(this, "porog_dtc_recognition_procent100", Vars.porog_dtc_recognition_procent100);	
		MyU.Save_int_preferences("porog_dtc_recognition_procent100", Vars.porog_dtc_recognition_procent100) ;

		Vars.min_height_object_as_part_of_frame100 = min_width_object_as_part_of_frame100;
		MyU.set_sb_pref_size(this, "min_height_object_as_part_of_frame100", Vars.min_height_object_as_part_of_frame100);	
		MyU.Save_int_preferences("min_height_object_as_part_of_frame100", Vars.min_height_object_as_part_of_frame100) ;

		MyU.set_sb_pref_size(this, "max_height_object_as_part_of_frame100", Vars.max_height_object_as_part_of_frame100);	

		Vars.minimal_Continuous_duration_msec = minimal_Continuous_duration_msec;
		MyU.set_sb_pref(this, "minimal_Continuous_duration_msec", Vars.minimal_Continuous_duration_msec);	
		MyU.Save_int_preferences("minimal_Continuous_duration_msec", Vars.minimal_Continuous_duration_msec) ;		

		Vars.fps_dtc = fps_dtc;
		MyU.set_sb_pref(this, "fps_dtc", Vars.fps_dtc);	
		MyU.Save_int_preferences("fps_dtc", Vars.fps_dtc) ;		
	}

	/**
	 * Static so another PreferenceActivity can fill the dtc_mode list with its own listener.
	 */
	public static void set_controls_pref_dtc_nano(PreferenceActivity pref, Preference.OnPreferenceChangeListener listener) {
		MyU.set_list(pref, listener, "dtc_mode", Vars.dtc_mode, true);	
	}	

	/**
	 * Fills the threshold, size, duration, fps and zoom delay seekbars from Vars and gives
	 * PreferenceScreen_dtc_setup the free icon. An exception anywhere leaves the later controls
	 * unset.
	 */
	public static void set_controls_pref_dtc_nano2(PreferenceActivity pref, Preference.OnPreferenceChangeListener listener) {
		try { 
			MyU.set_sb_pref(pref, "porog_dtc_recognition_procent100", Vars.porog_dtc_recognition_procent100);				

			MyU.set_sb_pref_size(pref, "min_height_object_as_part_of_frame100", Vars.min_height_object_as_part_of_frame100);										
			MyU.set_sb_pref_size(pref, "max_height_object_as_part_of_frame100", Vars.max_height_object_as_part_of_frame100);										
			MyU.set_sb_pref(pref, "minimal_Continuous_duration_msec", Vars.minimal_Continuous_duration_msec);				
			MyU.set_sb_pref(pref, "fps_dtc", Vars.fps_dtc);	
			MyU.set_sb_pref(pref, "delay_dtc_before_zoom_sec", Vars.delay_dtc_before_zoom_sec);	

			String key = "PreferenceScreen_dtc_setup" ;
			PreferenceScreen    ps=(PreferenceScreen) pref.findPreference(key);
			if (ps!=null) {
				Drawable d = pref.getResources( ).getDrawable(MyU.gd(pref, "free"));
				ps.setIcon(d);
			}	
		}  catch (Exception e) {
		}			
	}

	/**
	 * Each cloud screen shows its icon only while its Vars flag is on; use_cloude_disk and
	 * use_cloude_google_disk each drive one screen.
	 */
	private void show_icons_for_cloude() {	
		{
			String key = "cloud_yandex_disk_scr";		
			PreferenceScreen ps = (PreferenceScreen) findPreference(key);
			if (ps!=null) {
				Drawable d = getResources( ).getDrawable(MyU.gd(this, "yandex_disk32"));
				if (!Vars.use_cloude_disk) d = null;
				ps.setIcon(d);
			}		
		}
		{
			String key = "cloud_google_disk_scr";		
			PreferenceScreen ps = (PreferenceScreen) findPreference(key);
			if (ps!=null) {
				Drawable d = getResources( ).getDrawable(MyU.gd(this, "google32"));
				if (!Vars.use_cloude_google_disk) d = null;
				ps.setIcon(d);
			}	

		}
	}

	/**
	 * Passes null for the logout key, user name and test key, so only the checkbox, public link
	 * screen and space seekbar are set.
	 */
	public void show_controls_for_cloude_yandex() {
		show_controls_for_cloude( Vars.use_cloude_disk, 
				"use_cloude_disk",
				"use_cloude_disk_summary",
				Vars.public_url_to_cloude_drive, 
				"public_link_to_cloude",
				"PreferenceCategory_public_link_to_cloude_summary",
				"limit_space_for_cloude_folder_mb", 
				Vars.limit_space_for_cloude_folder_mb,
				"scr_public_link_to_cloude", null, null, 
				null );		
	}

	/**
	 * Takes user_name from CloudUtils.cloud_core slot 0 when that slot is filled; a null slot
	 * leaves user_name null, which disables the logout screen.
	 */
	public void show_controls_for_cloude_google() {
		String user_name = null;
		int ind_service = 0;
		if (CloudUtils.cloud_core[ind_service] != null) {
			user_name = CloudUtils.cloud_core[ind_service].user_name;
		}		

		show_controls_for_cloude( Vars.use_cloude_google_disk, 
				"use_cloude_google_disk",
				"use_cloude_disk_summary",
				Vars.public_url_to_cloude_google_drive, 
				"public_url_to_cloude_google_drive",
				"PreferenceCategory_public_link_to_cloude_summary",
				"limit_space_for_cloude_google_folder_mb", 
				Vars.limit_space_for_cloude_google_folder_mb,
				"scr_public_link_to_cloude_google", 
				"scr_logout_cloud",
				user_name,
				null );				
	}


	/**
	 * Inflates the same XML as the data_cloud_google_disk branch and fills it the same way.
	 */
	public  void start_google_disk_settings( ) {
		addPreferencesFromResource(MyU.gl(this, "preference_cloude_google")); 
		show_controls_for_cloude_google() ;
	}

	/**
	 * Uses slot 1 of CloudUtils.cloud_core and passes the test screen key, so the test screen is
	 * enabled together with the logout screen when a user name exists.
	 */
	public void show_controls_for_youtube() {
		String user_name = null;
		int ind_service = 1;
		if (CloudUtils.cloud_core[ind_service]!=null ) {
			user_name = CloudUtils.cloud_core[ind_service].user_name;
		}


		show_controls_for_cloude( Vars.use_youtube, 
				"use_youtube",
				"youtube_summary",
				Vars.public_link_to_youtube, 
				"public_link_to_youtube",
				"PreferenceCategory_public_link_to_youtube_summary",
				"", 
				-1,
				"scr_public_link_to_youtube", 
				"scr_logout_youtube",
				user_name,
				"scr_test_youtube"  );
	}



	/**
	 * Index 0 and 1 match the CloudUtils.cloud_core slots read by the two methods; any other index
	 * does nothing.
	 */
	public void show_controls_for_cloud_service(int ind_service) {
		switch (ind_service) {
		case 0 :
			show_controls_for_cloude_google() ;
			break;
		case 1 :
			show_controls_for_youtube();
			break;

		}
	}

	/**
	 * Derives the mail server from the custom sender address. If it matches
	 * Vars.old_custom_box_email_from_server ignoring case nothing changes, so an address on the
	 * same server keeps the current SMTP host. Otherwise the host from
	 * AlarmClassUtils.get_custom_smtp, or an empty string when that returns null, replaces
	 * Vars.custom_smtp_email_from, and both values are saved; the old server's key carries a _KEY
	 * suffix.
	 */
	public static void on_change_custom_box_email_from( ) {


		String mail_server = MyU.extract_mail_server(Vars.custom_box_email_from);
		boolean can_abort = mail_server.equalsIgnoreCase( Vars.old_custom_box_email_from_server ); 
		if (can_abort) return;
		Vars.old_custom_box_email_from_server = mail_server;

		String new_custom_smtp_email_from = AlarmClassUtils.get_custom_smtp(mail_server);
		if (new_custom_smtp_email_from==null) new_custom_smtp_email_from = "";
		Vars.custom_smtp_email_from = new_custom_smtp_email_from;
		
		MyU.Save_preferences("custom_smtp_email_from", Vars.custom_smtp_email_from);
		MyU.Save_preferences("old_custom_box_email_from_server_KEY", Vars.old_custom_box_email_from_server);
		
	}
	
	/**
	 * The title comes from the wifi_names array at the index Pref_wifi.get_select_wifi_spot
	 * returns for Vars.what_mission; an index outside the array throws and is caught, leaving the
	 * title as it was.
	 */
	private void set_controls_hotspot() {
		PreferenceScreen ps = (PreferenceScreen) findPreference("scr_enable_wifi_spot2");	
		if (ps==null) return;
		
		try {
			String[] wifi_arr = getResources().getStringArray( MyU.garr(this, "wifi_names")); 
			 
			int select_wifi_spot = Pref_wifi.get_select_wifi_spot( Vars.what_mission);
			
			ps.setTitle(wifi_arr[select_wifi_spot]);
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Needs Start.it; it shows a toast, stops the recorder with false and then calls
	 * post_On_use_Audio_recorderer.
	 */
	private void restart_microphone() {
		if (Start.it == null) return;		
		
		
		try { 
			MyU.Show_toast(this, MyU.gs(this, "restart_microphone"), -2);
			
			Start.it.alarmObj.stop_audioRecoderer ( false);	
			
			Start.it.alarmObj.post_On_use_Audio_recorderer();
			
		} catch (Exception e) {
		}
	}	
	
}
