package com.norneno.realvisors4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import com.norneno.c.Vars;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens settings pages as a user does and changes values on them through their own controls. */
public class SettingsPages {

	/** Vars fields the pages changed, with their values before: put back after each test. */
	static final Map<Field, Object> before = new HashMap<Field, Object>();
	static final Map<Activity, ActivityController<? extends Activity>> pages = new HashMap<Activity, ActivityController<? extends Activity>>();

	/** The page of the data string named data, as a screen of the settings opens it. */
	public static PreferenceActivity open(String data) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MyPreferencesActivity2.class)
				.setData(Uri.parse(MyU.gs(RuntimeEnvironment.getApplication(), data)));
		ActivityController<MyPreferencesActivity2> c = Robolectric.buildActivity(MyPreferencesActivity2.class, i).setup();
		pages.put(c.get(), c);
		AppRun.idle(100);
		return c.get();
	}

	/** Taps the entry key of page a and returns the page it opens. */
	public static Activity open_from(PreferenceActivity a, String entry) {
		Preference p = a.findPreference(entry);
		assertTrue(entry + " enabled", p.isEnabled());
		p.performClick(a.getPreferenceScreen());
		Activity next = AppRun.follow(a);
		pages.put(next, AppRun.last);
		return next;
	}

	/** Back from page a: it closes. */
	public static void leave(Activity a) {
		pages.remove(a).pause().stop().destroy();
		AppRun.idle(100);
	}

	/**
	 * Opens the page of entry (on parent; a data string name when parent is null), changes keys on it,
	 * then checks they show the new values on the page reopened and after the app is started again.
	 */
	public static PreferenceActivity check(PreferenceActivity parent, String entry, String... keys) {
		PreferenceActivity a = reopen(parent, entry);
		Map<String, Object> set = new LinkedHashMap<String, Object>();
		for (String k : keys) set.put(k, change(a, k));
		leave(a);
		a = reopen(parent, entry);
		for (String k : keys) assertEquals(k + " reopened", set.get(k), shown(a, k));
		leave(a);
		for (String k : keys) forget(k);
		AppRun.launch();
		a = reopen(parent, entry);
		for (String k : keys) assertEquals(k + " after a restart", set.get(k), shown(a, k));
		return a;
	}

	static PreferenceActivity reopen(PreferenceActivity parent, String entry) {
		return parent == null ? open(entry) : (PreferenceActivity) open_from(parent, entry);
	}

	/** Changes key as a user does: ticks the box, types in the field, picks the next entry, moves the bar, picks a ringtone. */
	public static Object change(PreferenceActivity a, String key) {
		Preference p = a.findPreference(key);
		assertTrue(key + " enabled", p.isEnabled());
		remember(key);
		Object v;
		if (p instanceof CheckBoxPreference) {
			v = !((CheckBoxPreference) p).isChecked();
			p.performClick(a.getPreferenceScreen());
		} else if (p instanceof EditTextPreference) {
			v = "1" + Math.abs(key.hashCode() % 10000);
			type(a, key, (String) v);
		} else if (p instanceof ListPreference) {
			ListPreference l = (ListPreference) p;
			int i = (l.findIndexOfValue(l.getValue()) + 1) % l.getEntries().length;
			v = l.getEntryValues()[i].toString();
			p.performClick(a.getPreferenceScreen());
			shadowOf((AlertDialog) l.getDialog()).clickOnItem(i);
			l.getDialog().dismiss(); // the list closes itself by a post to its window, which Robolectric does not run
		} else if (p instanceof SeekBarPreference) {
			SeekBarPreference s = (SeekBarPreference) p;
			v = s.cur_value < s.max_value ? s.cur_value + 1 : s.cur_value - 1;
			s.onProgressChanged(null, (Integer) v - s.min_value, true);
		} else {
			v = "content://media/internal/audio/media/" + Math.abs(key.hashCode() % 1000);
			p.performClick(a.getPreferenceScreen());
			Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
			shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
					new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Uri.parse((String) v)));
		}
		AppRun.idle(100);
		return v;
	}

	/** Types text into the field key and presses OK. */
	public static void type(PreferenceActivity a, String key, String text) {
		EditTextPreference e = (EditTextPreference) a.findPreference(key);
		e.performClick(a.getPreferenceScreen());
		e.getEditText().setText(text);
		e.onClick(e.getDialog(), DialogInterface.BUTTON_POSITIVE);
		e.getDialog().dismiss();
		AppRun.idle(100);
	}

	/** The value page a shows for key (a masked password: the field's text). */
	public static Object shown(PreferenceActivity a, String key) {
		Preference p = a.findPreference(key);
		if (p instanceof CheckBoxPreference) return ((CheckBoxPreference) p).isChecked();
		if (p instanceof ListPreference) return ((ListPreference) p).getValue();
		if (p instanceof SeekBarPreference) return ((SeekBarPreference) p).cur_value;
		String title = String.valueOf(p.getTitle());
		return title.equals("********") ? ((EditTextPreference) p).getText() : title;
	}

	/** The Vars field of key, null when there is none. */
	static Field field(String key) {
		try {
			return Vars.class.getField(Start.field_name_of_key(key));
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	static void remember(String key) {
		Field f = field(key);
		try {
			if (f != null && !before.containsKey(f)) before.put(f, f.get(null));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The app's memory of key is gone (as after the process ends); only the saved settings are left. */
	static void forget(String key) {
		Field f = field(key);
		Class<?> t = f.getType();
		try {
			f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : "");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void restore_vars() {
		try {
			for (Map.Entry<Field, Object> e : before.entrySet()) e.getKey().set(null, e.getValue());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		before.clear();
		pages.clear();
		Vars.what_mission = 0;
	}
}
