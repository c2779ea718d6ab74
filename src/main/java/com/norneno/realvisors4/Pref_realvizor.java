package com.norneno.realvisors4;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

/**
 * Remote viewer settings (server address, port, channel list), opened by a long press on the
 * channel button. Changes persist by themselves and are passed to Start, which mirrors them to Vars.
 */
public class Pref_realvizor extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(MyU.gl(this, "preference_remote_computer"));
		set_listeners(getPreferenceScreen());
	}

	/** Every preference of the page reports here; edit fields show their value as summary. */
	private void set_listeners(PreferenceGroup group) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference pref = group.getPreference(i);
			if (pref instanceof PreferenceGroup) {
				set_listeners((PreferenceGroup) pref);
				continue;
			}
			pref.setOnPreferenceChangeListener(this);
			if (pref instanceof EditTextPreference) pref.setSummary(((EditTextPreference) pref).getText());
		}
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof EditTextPreference) preference.setSummary((CharSequence) newValue);
		if (Start.it != null) Start.it.onPreferenceChange_remote_access(preference, newValue);
		return true;
	}
}
