/*
 * Drives the settings pages the way a user does and checks that each change is kept. Each test
 * launches the main screen with one camera and the flash feature. It reaches pages through the
 * options menu and sub-screen clicks, using AppRun.follow to pick up each started activity. Values
 * are changed through each widget's own path, so change listeners can refuse them. Results are
 * checked after the page is closed and reopened, or after a relaunch that must read them back into
 * the static Vars fields.
 */
package com.norneno.realvisors4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.*;
import com.norneno.c.Vars;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

/** The settings pages as a user reaches them from the main screen: open, change, reopen, restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The launched main activity; restart tests replace it with a fresh launch.
	 */
	Activity main;

	@Before
	public void start() {
		// The camera and flash feature are registered before launch so that the launched app sees
		// them.
		AppRun.add_cameras(1);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		main = AppRun.launch();
	}

	/** The menu's Settings: the main settings page. */
	PreferenceActivity settings() {
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The menu item is found by its resource name; selecting it starts the settings activity
		// that follow then returns.
		main.onOptionsItemSelected(menu.findItem(MyU.gid(main, "action_settings")));
		return (PreferenceActivity) AppRun.follow(main);
	}

	/** Clicks the sub-screen key of from and returns the page it opens. */
	static PreferenceActivity open(PreferenceActivity from, String key) {
		// The click goes through the screen so the sub-screen starts its page as a tap would, and
		// follow returns that page.
		from.findPreference(key).performClick(from.getPreferenceScreen());
		return (PreferenceActivity) AppRun.follow(from);
	}

	/** Settings, then the sub-screens of keys in turn. */
	PreferenceActivity page(String... keys) {
		PreferenceActivity a = settings();
		// Each key is looked up on the page opened by the previous one, so keys must be given in
		// path order.
		for (String k : keys) a = open(a, k);
		return a;
	}

	/** Leaves the page (back) as a user does. */
	static void close() {
		// Tears down the most recently followed activity in lifecycle order, which is when the
		// page's changes must already be saved.
		AppRun.last.pause().stop().destroy();
	}

	/** Changes key the way its widget does: a click on a check box, a choice in a list or a text, a drag of a seek bar. */
	static void change(PreferenceActivity a, String key, Object v) {
		Preference p = a.findPreference(key);
		if (p instanceof CheckBoxPreference) {
			// A click toggles the box, so v is ignored; callers pass null and each call flips the
			// value once.
			p.performClick(a.getPreferenceScreen());
		} else if (p instanceof ListPreference) {
			// The value is set only if the listener accepts it, as the list dialog does; a refusal
			// leaves the old value in place.
			if (accepts(p, v)) ((ListPreference) p).setValue((String) v);
		} else if (p instanceof EditTextPreference) {
			if (accepts(p, v)) ((EditTextPreference) p).setText((String) v);
		} else {
			SeekBarPreference sb = (SeekBarPreference) p;
			// Progress counts from min_value, so a wanted value of 25 with min_value 5 is sent as
			// progress 20; the true flag marks it as a user drag.
			sb.onProgressChanged(sb.seek_bar, (Integer) v - sb.min_value, true);
		}
	}

	/** The change listener's answer, as the widget asks it before it keeps a value. */
	static boolean accepts(Preference p, Object v) {
		// With no listener every value is accepted.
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
			// Each enabled entry must start exactly the activity and data its declared intent
			// names.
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
	public void main_screen_camera_settings_button_opens_its_page() {
		// the detector settings button beside it is hidden in the free edition (DetectorTest)
		assertEquals(android.view.View.VISIBLE, MyU.gv(main, "id_camera_settings").getVisibility());
		MyU.gv(main, "id_camera_settings").performClick();
		assertNotNull(((PreferenceActivity) AppRun.follow(main)).findPreference("native_camera_scr"));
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
		// the detection mode chosen is kept when the page comes back from the background
		PreferenceActivity dtc = page("scr_dtc");
		change(dtc, "dtc_mode", "2");
		// The same page instance goes to the background and back, so the value must survive
		// without reopening.
		AppRun.last.pause().resume();
		assertEquals("2", ((ListPreference) dtc.findPreference("dtc_mode")).getValue());
	}

	@Test
	public void text_change_sticks() {
		change(page("scr_personalization"), "name_system", "Garage");
		close();
		// The page shows the saved name as the preference's title, so the title is what is
		// checked.
		assertEquals("Garage", page("scr_personalization").findPreference("name_system").getTitle());
	}

	@Test
	public void seek_bar_change_sticks() {
		change(page("scr_videorecord"), "recordleng", 25);
		close();
		assertEquals(25, sb_value(page("scr_videorecord"), "recordleng"));
	}

	@Test
	public void restart_reads_settings_back() {
		PreferenceActivity w = page("scr_work");
		change(w, "can_black_screen_for_service", null);
		change(w, "lockscreen_mode", "1");
		change(w, "brigtness_workmode", 70);
		change(page("scr_personalization"), "name_system", "Attic");
		// The fields are set to other values so the assertions after relaunch prove they were read
		// back from storage, not left from the change.
		Vars.can_black_screen_for_service = false;
		Vars.lockscreen_mode = 0;
		Vars.brigtness_workmode = 25;
		Vars.name_system = "";
		main = AppRun.launch();
		assertTrue(Vars.can_black_screen_for_service);
		assertEquals(1, Vars.lockscreen_mode);
		assertEquals(70, Vars.brigtness_workmode);
		assertEquals("Attic", Vars.name_system);
		// The reopened page must also show the saved list choice.
		assertEquals("1", ((ListPreference) page("scr_work").findPreference("lockscreen_mode")).getValue());
	}

	@Test
	public void free_edition_refusals_show_the_notice_and_keep_the_old_value() {
		PreferenceActivity cam = open(page("camera_scr"), "native_camera_scr");
		change(cam, "camera_formatsize", "3");
		// A refused choice must show the limit notice, whose text comes from a string resource.
		assertEquals(MyU.gs(cam, "oper_limit_full"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("0", ((ListPreference) cam.findPreference("camera_formatsize")).getValue());
		PreferenceActivity video = page("scr_videorecord");
		change(video, "can_videorecord_to_youtube", null);
		assertFalse(((CheckBoxPreference) video.findPreference("can_videorecord_to_youtube")).isChecked());
		close();
		// The relaunch proves the refused values were not stored either.
		main = AppRun.launch();
		assertEquals(0, Vars.camera_formatsize);
		assertFalse(Vars.can_videorecord_to_youtube);
	}

	@Test
	public void microphone_page_shows_the_live_level() throws Exception {
		// Two reads show the recorder started and kept reading after the box was ticked.
		final CountDownLatch reads = new CountDownLatch(2);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] buf, int off, int n, boolean blocking) {
				// Every sample is 16384, half of the 32768 full scale of a short, which the level
				// check expects as 50.
				Arrays.fill(buf, off, off + n, (short) 16384);
				reads.countDown();
				return n;
			}
		});
		MyPreferencesActivity2 dts = (MyPreferencesActivity2) page("scr_dts");
		change(dts, "use_sound_detector", null);
		assertTrue(reads.await(5, TimeUnit.SECONDS));
		// Run directly so the test does not wait on the timer.
		dts.get_sound.run(); // what the page's 200 ms timer posts
		SeekBarPreference_smp level = (SeekBarPreference_smp) dts.findPreference("input_sound");
		// The detector is stopped before asserting so the recording ends even when an assertion
		// fails.
		Vars.use_sound_detector = false;
		Start.it.alarmObj.stop_audioRecoderer(true);
		assertEquals(50, level.level100);
		assertTrue(level.over_porog);
	}

	/** Keys saved under another name than their Vars field reach that field. */
	@Test
	public void keys_saved_under_another_name_reach_their_field() {
		PreferenceActivity v = page("scr_videorecord");
		// These keys differ from the names of the Vars fields they set, which the assertions below
		// name.
		change(v, "prerecord_dtc", null);
		change(v, "postrecord_dtc", 12);
		change(v, "write_mode", "1");
		close();
		// The cleaner setting lives on another page, so the video page is closed first.
		change(page("scr_sd_card"), "cleaner", 500);
		close();
		assertTrue(Vars.yes_prerecord_dtc);
		assertEquals(12, Vars.postrecoding_sec);
		assertEquals(1, Vars.writemode);
		assertEquals(500, Vars.meg_need_leave_at_SD);
	}

	/** Every list's entry values are its indexes "0","1",..., as the pages parse them. */
	@Test
	public void list_values_are_indexes() throws Exception {
		// The path is relative, so the test must run from the module root where the resource XML
		// sits.
		for (File f : new File("src/main/res/xml").listFiles()) {
			// Only lists whose entries attribute is directly followed by entryValues match the
			// pattern; other attribute orders are not checked.
			Matcher m = Pattern.compile("entries=\"@array/(\\w+)\" android:entryValues=\"@array/(\\w+)\"")
					.matcher(new String(Files.readAllBytes(f.toPath())));
			while (m.find()) {
				String[] entries = main.getResources().getStringArray(MyU.garr(main, m.group(1)));
				String[] values = main.getResources().getStringArray(MyU.garr(main, m.group(2)));
				assertEquals(m.group(2), entries.length, values.length);
				// Value i must be the text of i, for example the third value must be "2", and
				// entries and values must be the same length.
				for (int i = 0; i < values.length; i++) assertEquals(m.group(2), String.valueOf(i), values[i]);
			}
		}
	}
}
