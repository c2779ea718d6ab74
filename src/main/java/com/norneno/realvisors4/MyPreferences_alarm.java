/*
 * Loads the alarm settings XML that fits the device and mode, then adds the shared bottom overlay
 * from MyPreferences.
 */
package com.norneno.realvisors4;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;

import com.norneno.c.Vars;

@SuppressWarnings("deprecation")
public class MyPreferences_alarm extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String xml_preference_alarm = "preference_alarm";
		// Later checks override earlier ones, so client mission beats Vars.ndscp, which beats TV.
		// For example, a TV box in client mission loads "preference_alarmclient".
		if (MyU.Is_TV()){
			xml_preference_alarm = "preference_alarm_tvbox";
		}
		if (Vars.ndscp)
			xml_preference_alarm = "preference_alarmendo";
		if (MyU.is_client_mission())
			xml_preference_alarm = "preference_alarmclient";
		
		addPreferencesFromResource(MyU.gl(this, xml_preference_alarm));
		MyPreferences.add_overView_notification_bottom(this);

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(MyU.gmenu(this, "my_preferences_alarm"), menu);
		return true;
	}

}
