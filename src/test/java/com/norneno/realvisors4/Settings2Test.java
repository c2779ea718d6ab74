/*
 * Walks the settings pages through SettingsPages. For each page, check opens it, changes the given
 * keys through their own controls, and asserts the new values show when the page is reopened and
 * after a fresh AppRun.launch. Each test starts from a launched app, and put_back restores the
 * Vars fields that change or remember recorded. Some tests also check side effects: the server
 * service started and stopped with its socket, hotspot state applied at once, and alert dialogs.
 * Others check how typed mail recipients and SMTP servers are normalised.
 */
package com.norneno.realvisors4;

import static com.norneno.realvisors4.SettingsPages.check;
import static com.norneno.realvisors4.SettingsPages.open;
import static com.norneno.realvisors4.SettingsPages.open_from;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceActivity;
import com.norneno.c.Vars;
import java.net.ConnectException;
import java.net.Socket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings part 2: the alarm, remote access, server, SIP, hotspot, cloud and YouTube pages. */
@RunWith(RobolectricTestRunner.class)
public class Settings2Test {

	Application app;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// The app is launched first so the pages open against loaded settings.
		AppRun.launch();
	}

	@After
	public void put_back() {
		SettingsPages.restore_vars();
	}

	@Test
	public void mail_pages() {
		// A null parent opens the page by its data string name; the returned page stays open for
		// its sub-pages.
		PreferenceActivity mail = check(null, "data_EMAIL_summary", "can_email_dtc", "email_mode");
		check(mail, "scr_pref_box_email_from", "pref_box_email_from", "mail_server", "custom_box_email_from");
		check(mail, "scr_box_email_from", "box_email_from");
		check(mail, "scr_alarm_mail_series_pic", "cn_jpeg_frames");
	}

	@Test
	public void alarm_channel_pages() {
		check(null, "data_SMS_summary", "tel_sms", "can_sms_dtc");
		check(null, "data_call_summary", "tel_call", "can_call");
		PreferenceActivity sip = check(null, "data_sip_call_summary", "tel_sip_call", "can_sip_call");
		check(sip, "scr_select_ringtone_videocall", "use_vibro_videocall", "notification_videocall");
		check(null, "data_ringtone_summary", "use_ringtone_dtc", "notification");
		check(null, "data_incoming_calls", "enable_auto_reply_to_incoming_voice_ring");
	}

	@Test
	public void remote_access_pages() {
		Vars.what_mission = 2; // a client editing the server's settings: every entry is open
		PreferenceActivity remote = open("data_remote_access");
		check(remote, "PreferenceCategory_remote_computer", "ip_addr_remote_server");
		check(remote, "scr_remote_computer_inet", "send_sms_to_invoke_server_inet", "id_server");
		check(remote, "if_server_nas_no_real_ip", "invoke_mode_public_ip");
		PreferenceActivity other = (PreferenceActivity) open_from(remote, "scr_remoteaccess_another");
		check(other, "scr_remote_client_wifi", "send_sms_to_invoke_server_wifi", "tel_sms_to_invoke_server_wifi");
	}

	@Test
	public void server_pages_start_and_stop_the_server() throws Exception {
		PreferenceActivity remote = open("data_remote_access");
		PreferenceActivity type = (PreferenceActivity) open_from(remote, "PreferenceCategory_my_phone_as_server_localnet_internet");
		check(type, "PreferenceCategory_my_phone_as_server_WIFI_DIRECT", "use_my_phone_as_server_wifi");
		PreferenceActivity server = check(type, "scr_my_phone_as_server", "port_server_my_phone_as_server", "use_my_phone_as_server");
		// check has just typed a new port, a "1" followed by digits, so it parses as an int.
		int port = Integer.parseInt(Vars.my_server_port);

		// The queue of started services is drained, keeping the last MyServer_Service intent; null
		// would mean none was started.
		Intent on = next_service(true);
		assertNotNull(on);
		ServiceController<MyServer_Service> sc = Robolectric.buildService(MyServer_Service.class, on).create().startCommand(0, 1);
		sc.get().myServerTask.join(300); // listening: the thread waits for a viewer
		assertTrue(sc.get().myServerTask.isAlive());
		// Connecting only succeeds if the service thread is listening on that port.
		new Socket("127.0.0.1", port).close();

		// check already changed this box once and a start followed; changing it again must ask for
		// a stop.
		SettingsPages.change(server, "use_my_phone_as_server");
		assertNotNull(next_service(false));
		// The thread is taken before destroy so it can still be joined afterwards.
		AaServerClass task = sc.get().myServerTask;
		sc.destroy();
		task.join(2000); // the thread ends once it stops listening
		try {
			new Socket("127.0.0.1", port).close();
			fail("the server still listens");
		} catch (ConnectException e) {
		}
	}

	/** The last start (or stop) of MyServer_Service asked for. */
	Intent next_service(boolean started) {
		// The loop empties the queue and keeps the last match; for queued starts A, Server1, B,
		// Server2 it returns Server2, and a later call sees only newer ones.
		Intent found = null;
		for (Intent i; (i = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService()) != null;)
			if (i.getComponent().getClassName().equals(MyServer_Service.class.getName())) found = i;
		return found;
	}

	@Test
	public void sip_server_pages() {
		PackageInfo vpn = new PackageInfo();
		vpn.packageName = "de.blinkt.openvpn";
		// Registers a package of that name with the shadow package manager before the page opens;
		// the vpn_mode entry is then changed on it.
		shadowOf(app.getPackageManager()).installPackage(vpn);
		Vars.my_sip_addr = "100@sip.example"; // given by the SIP registration (not part of the app)
		Vars.use_my_phone_as_sip_server = true;
		PreferenceActivity sip = check(null, "data_my_phone_as_sip_server", "enable_videorecord_at_videocall", "sip_fps", "vpn_mode");
		check(sip, "scr_sip_stability", "timer_dog_sip_registed_sec");
		check(sip, "scr_change_my_sip_addr", "can_change_my_sip_addr", "my_private_sip_server");
		Vars.what_mission = 1;
		// With mission 1 the same page lists other entries: sip_fps is gone and sip_video_audio
		// appears.
		PreferenceActivity client = open("data_my_phone_as_sip_server");
		assertNull(client.findPreference("sip_fps"));
		assertNotNull(client.findPreference("sip_video_audio"));
		// my_sip_addr is not recorded by remember, so it is reset here by hand.
		Vars.my_sip_addr = "";
	}

	@Test
	public void hotspot_pages() {
		PreferenceActivity remote = open("data_remote_access");
		PreferenceActivity hotspot = check(remote, "PreferenceCategory_my_phone_as_HOTSPOT", "use_my_phone_as_hotspot", "name_my_hotspot");
		SettingsPages.change(hotspot, "use_my_phone_as_hotspot");
		// The Vars field is read right after the change, before the page is left.
		assertFalse(Vars.use_my_phone_as_hotspot); // applied at once, not only when the page is left
		Pref_wifi wifi = (Pref_wifi) open_from(hotspot, "scr_enable_wifi_spot2");
		SettingsPages.change(wifi, "select_wifi_spot");
		hotspot = (PreferenceActivity) open_from(remote, "PreferenceCategory_my_phone_as_HOTSPOT");
		String[] names = app.getResources().getStringArray(MyU.garr(app, "wifi_names"));
		// After one step from the first entry the reopened page titles the entry with names[1].
		assertEquals(names[1], hotspot.findPreference("scr_enable_wifi_spot2").getTitle());
	}

	@Test
	public void cloud_and_youtube_pages() {
		PreferenceActivity cloud = open("data_cloude");
		check(cloud, "cloud_google_disk_scr", "use_cloude_google_disk", "limit_space_for_cloude_google_folder_mb");
		assertNotNull(open("data_cloude").findPreference("cloud_google_disk_scr").getIcon());

		PreferenceActivity yandex = (PreferenceActivity) open_from(cloud, "cloud_yandex_disk_scr");
		// Opening the second cloud page raises an alert with the oper_limit_full text, and its
		// use_cloude_disk entry is absent.
		assertEquals(MyU.gs(app, "oper_limit_full"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(yandex.findPreference("use_cloude_disk"));

		PreferenceActivity youtube = check(null, "data_youtube", "use_youtube");
		check(youtube, "scr_options_youtube", "max_files_in_1_video_youtube");
	}

	@Test
	public void recipients_are_normalised() {
		PreferenceActivity mail = open("data_EMAIL_summary");
		SettingsPages.remember("box_email_to");
		SettingsPages.type(mail, "box_email_to", " Bob@Example.COM; bob@example.com, no-address ann@site.org ");
		String legal = "bob@example.com,ann@site.org";
		assertEquals(legal, mail.findPreference("box_email_to").getTitle());
		assertEquals(legal, Vars.myprefs.getString("box_email_to", null));
		// Clearing the Vars field means the title after relaunch can only come from the saved
		// preference.
		SettingsPages.forget("box_email_to");
		AppRun.launch();
		assertEquals(legal, open("data_EMAIL_summary").findPreference("box_email_to").getTitle());
	}

	@Test
	public void smtp_server_follows_the_mailbox() {
		Vars.index_pref_box_email_from = 1; // my own mailbox
		SettingsPages.remember("custom_box_email_from");
		SettingsPages.remember("custom_smtp_email_from");
		SettingsPages.remember("old_custom_box_email_from_server_KEY");
		PreferenceActivity from = open("data_pref_box_email_from");
		SettingsPages.type(from, "custom_box_email_from", "me@Yandex.RU");
		// The SMTP name is derived from the mailbox's lower-cased domain.
		assertEquals("smtp.yandex.ru", from.findPreference("custom_smtp_email_from").getTitle());
		SettingsPages.type(from, "custom_smtp_email_from", "smtp.mine.example");
		// A mailbox on the same server keeps the SMTP name typed by hand.
		SettingsPages.type(from, "custom_box_email_from", "other@yandex.ru"); // the same server: the typed SMTP stays
		assertEquals("smtp.mine.example", from.findPreference("custom_smtp_email_from").getTitle());
		// A domain with no known server clears the SMTP field to an empty string.
		SettingsPages.type(from, "custom_box_email_from", "me@unknown.example");
		assertEquals("", Vars.custom_smtp_email_from);
		// Set back by hand, since this field is not recorded by remember.
		Vars.index_pref_box_email_from = 0;
	}
}
