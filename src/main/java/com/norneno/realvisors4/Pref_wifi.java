package com.norneno.realvisors4;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.norneno.c.Vars;

/**
 * Chooses the Wi-Fi spot (an entry of the wifi_names array) for the current mission. The choice is
 * kept per mission under "select_wifi_spot" + mission.
 */
public class Pref_wifi extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	/** Index into wifi_names chosen for this mission, 0 when none is saved. */
	public static int get_select_wifi_spot(int what_mission) {
		try {
			return Integer.parseInt(Vars.myprefs.getString("select_wifi_spot" + what_mission, "0"));
		} catch (Exception e) {
			return 0;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(MyU.gl(this, "preference_wifi"));
		ListPreference list = (ListPreference) findPreference("select_wifi_spot");
		try {
			list.setValueIndex(get_select_wifi_spot(Vars.what_mission));
		} catch (Exception e) {
		}
		list.setTitle(list.getEntry());
		list.setOnPreferenceChangeListener(this);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		ListPreference list = (ListPreference) preference;
		MyU.Save_preferences("select_wifi_spot" + Vars.what_mission, (String) newValue);
		list.setTitle(list.getEntries()[list.findIndexOfValue((String) newValue)]);
		return true;
	}
}
