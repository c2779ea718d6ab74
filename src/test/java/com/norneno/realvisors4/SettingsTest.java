package com.norneno.realvisors4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.*;
import com.norneno.c.Vars;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** The settings pages as a user reaches them from the main screen: open, change, reopen, restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Activity main;

	@Before
	public void start() {
		AppRun.add_cameras(1);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		main = AppRun.launch();
	}

	/** The menu's Settings: the main settings page. */
	PreferenceActivity settings() {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(MyU.gid(main, "action_settings")));
		return (PreferenceActivity) AppRun.follow(main);
	}

	/** Clicks the sub-screen key of from and returns the page it opens. */
	static PreferenceActivity open(PreferenceActivity from, String key) {
		from.findPreference(key).performClick(from.getPreferenceScreen());
		return (PreferenceActivity) AppRun.follow(from);
	}

	/** Settings, then the sub-screens of keys in turn. */
	PreferenceActivity page(String... keys) {
		PreferenceActivity a = settings();
		for (String k : keys) a = open(a, k);
		return a;
	}

	/** Leaves the page (back) as a user does. */
	static void close() {
		AppRun.last.pause().stop().destroy();
	}

	/** Changes key the way its widget does: a click on a check box, a choice in a list or a text, a drag of a seek bar. */
	static void change(PreferenceActivity a, String key, Object v) {
		Preference p = a.findPreference(key);
		if (p instanceof CheckBoxPreference) {
			p.performClick(a.getPreferenceScreen());
		} else if (p instanceof ListPreference) {
			if (accepts(p, v)) ((ListPreference) p).setValue((String) v);
		} else if (p instanceof EditTextPreference) {
			if (accepts(p, v)) ((EditTextPreference) p).setText((String) v);
		} else {
			SeekBarPreference sb = (SeekBarPreference) p;
			sb.onProgressChanged(sb.seek_bar, (Integer) v - sb.min_value, true);
		}
	}

	/** The change listener's answer, as the widget asks it before it keeps a value. */
	static boolean accepts(Preference p, Object v) {
		return p.getOnPreferenceChangeListener() == null || p.getOnPreferenceChangeListener().onPreferenceChange(p, v);
	}

	static int sb_value(PreferenceActivity a, String key) {
		return ((SeekBarPreference) a.findPreference(key)).cur_value;
	}

	@Test
	public void settings_page_has_icons_and_each_sub_screen_opens_its_page() {
		PreferenceActivity s = settings();
		for (String k : new String[] { "Pref_PreferenceCategory_alarm", "PreferenceCategory_my_phone_as_sip_server",
				"PreferenceCategory__cloude", "scr_youtube", "Pref_PreferenceCategory_dtc_flame" })
			assertNotNull(k, s.findPreference(k).getIcon());
		PreferenceScreen g = s.getPreferenceScreen();
		for (int i = 0; i < g.getPreferenceCount(); i++) {
			if (!g.getPreference(i).isEnabled()) continue; // the free edition's smoke page, incoming calls while off
			Intent want = g.getPreference(i).getIntent();
			g.getPreference(i).performClick(g);
			Intent got = shadowOf(s).getNextStartedActivity();
			assertEquals(want.getComponent(), got.getComponent());
			assertEquals(want.getData(), got.getData());
		}
		PreferenceActivity cams = open(s, "camera_scr");
		PreferenceActivity usb = open(cams, "USB_camera_scr");
		assertTrue(usb.findPreference("usbcam_mediatype") instanceof ListPreference);
		assertNotNull(open(s, "Pref_PreferenceCategory_alarm").findPreference("scr_battery"));
	}

	@Test
	public void main_screen_buttons_open_camera_and_detector_pages() {
		MyU.gv(main, "id_camera_settings").performClick();
		assertNotNull(((PreferenceActivity) AppRun.follow(main)).findPreference("native_camera_scr"));
		MyU.gv(main, "id_dtc_settings").performClick();
		assertNotNull(((PreferenceActivity) AppRun.follow(main)).findPreference("dtc_mode"));
	}

	@Test
	public void check_box_change_sticks() {
		change(page("scr_PreferenceCategory_flash"), "use_flash", null);
		close();
		assertTrue(((CheckBoxPreference) page("scr_PreferenceCategory_flash").findPreference("use_flash")).isChecked());
	}

	@Test
	public void list_change_sticks() {
		change(page("scr_work"), "hidden_mode", "2");
		close();
		assertEquals("2", ((ListPreference) page("scr_work").findPreference("hidden_mode")).getValue());
	}

	@Test
	public void text_change_sticks() {
		change(page("scr_personalization"), "name_system", "Garage");
		close();
		assertEquals("Garage", page("scr_personalization").findPreference("name_system").getTitle());
	}

	@Test
	public void seek_bar_change_sticks() {
		change(page("scr_videorecord"), "recordleng", 25);
		close();
		assertEquals(25, sb_value(page("scr_videorecord"), "recordleng"));
	}
}
