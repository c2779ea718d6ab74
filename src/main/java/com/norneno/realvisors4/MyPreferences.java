/*
 * Builds the main settings screen and lays button overlays over it. The preference XML is picked
 * from mode flags, or taken from the launching intent's data string. onCreate loads that XML
 * first, then lets MyPreferencesActivity2 set up the camera and detector controls, runs setIcons,
 * and adds the overlays last so they sit above the list. onResume runs setIcons again, so enabled
 * states follow any Vars flags that changed while the screen was hidden.
 */
package com.norneno.realvisors4;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norneno.c.Consts;
import com.norneno.c.Vars;

public class MyPreferences extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	EditTextPreference editext;
	boolean testb;
	/**
	 * Both fields are set to null before the intent is read, so a null intent leaves them null.
	 */
	String senderActivity = null;
	String st_data_from_intent = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    Intent i = getIntent();
	    st_data_from_intent = null;
	    senderActivity = null;
		if (i != null){
			senderActivity = i.getStringExtra("sender");
			st_data_from_intent = i.getDataString();
		}


		// The name is picked in this order: intent data, then Vars.ndscp ("preferenceendo"), then
		// client mission ("preferenceclient"), else "preference". For example, ndscp set and no
		// intent data loads "preferenceendo" even in client mission.
		String st_pref = "preference";
		if (Vars.ndscp)
			st_pref = "preferenceendo";
		else
		if (MyU.is_client_mission())
			st_pref = "preferenceclient";
		
		// intent data overrides the preference layout name
		if (st_data_from_intent != null)
			st_pref = st_data_from_intent;
		
	    // The XML must be loaded before any findPreference call below; setIcons skips every key
	    // that comes back null, so each layout variant works with the same code.
	    addPreferencesFromResource(MyU.gl(this, st_pref));
		
	    MyPreferencesActivity2.set_controls_when_enable_camera(this);
	    this.setIcons();
		
	    PreferenceScreen ps2 = (PreferenceScreen) findPreference("PreferenceCategory__cloude");
		if (ps2 != null)
		if (Consts.FREE_VERSION)
		if (!MyU.now_mirrow_mission()){
		}

		MyPreferencesActivity2.set_controls_pref_dtc_nano(this, this);	
	    
	    add_overView_notification_bottom(this);
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	private void start_MainPageActivity_ifneed(Context context) {
	}
	
    /**
     * Walks a fixed set of preference screens by key and sets an icon, an enabled state or both on
     * each screen present. All the blocks share one try, so an exception in one block leaves the
     * later screens unchanged.
     */
    private void setIcons() {
    	try{
			//////Alarm icons
    		boolean yes_enable = true;
    		{
    			String key = "Pref_PreferenceCategory_alarm";
    			PreferenceScreen ps = (PreferenceScreen) findPreference(key);
    			if (ps != null){
    				Drawable dr = null; 
    				if (yes_enable)
    					dr = getResources().getDrawable(MyU.gd(this, "bell"));
    				ps.setIcon(dr);
    			}
    		}
				
			//////my_phone_as_sip_server
			{
				yes_enable = true;
				String key = "PreferenceCategory_my_phone_as_sip_server";
				PreferenceScreen ps = (PreferenceScreen) findPreference(key);
				if (ps != null){
					Drawable dr = getResources().getDrawable(MyU.gd(this, "sip36"));
					ps.setIcon(dr);
				}
			}
			
			//incoming calls
			{
				String key = "scr_incoming_calls";
				PreferenceScreen ps = (PreferenceScreen) findPreference(key);
				if (ps != null){
					// The incoming-calls screen is usable only while
					// Vars.enable_call_auto_answered is set, and this is checked again on each
					// resume.
					ps.setEnabled(Vars.enable_call_auto_answered);
				}
			}
			
			
			//Nsip cloude
			{
				String key = "PreferenceCategory__cloude";
				PreferenceScreen ps = (PreferenceScreen) findPreference(key);
				if (ps != null){
					Drawable dr = getResources().getDrawable(MyU.gd(this, "cloud36"));
					ps.setIcon(dr);
				}
			}
			

			
			{
				String key = "scr_youtube";
				PreferenceScreen ps = (PreferenceScreen) findPreference(key);
				if (ps != null){
					Drawable dr = getResources().getDrawable(MyU.gd(this, "youtube36"));
					ps.setIcon(dr);
				}
			}

				
			{
    			String key = "PreferenceCategory_my_phone_as_HOTSPOT";
    			PreferenceScreen ps = (PreferenceScreen) findPreference(key);
    			if (ps != null){
    				ps.setEnabled(true);
    			}
    		}
			
    		
			{
    			String key = "scr_PreferenceCategory_flash";
    			PreferenceScreen ps = (PreferenceScreen) findPreference(key);
    			if (ps != null){
    				if (Vars.can_use_camera2 && Vars.can_new_camera2){
    				}
    				// The flash screen is enabled only when PackageManager reports a camera flash
    				// on the device.
    				ps.setEnabled(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH));
    			}
    		}
			
	
			////////Smoke detector	
			{
    			String key = "Pref_PreferenceCategory_dtc_smoke";
    			PreferenceScreen ps = (PreferenceScreen) findPreference(key);
    			if (ps != null){
    				// The smoke screen is enabled when smoke and flame checking is allowed or
    				// mirror mission is on; it reuses the flame icon.
    				boolean enable2 = MyU.Check_enable_smoke_and_flame() || MyU.now_mirrow_mission();
    				ps.setEnabled(enable2);
					Drawable dr = getResources().getDrawable(MyU.gd(this, "flame36"));
					ps.setIcon(dr);
    			}
    		}
			
			////Flame detect
	   		{
    			String key = "Pref_PreferenceCategory_dtc_flame";
    			PreferenceScreen ps = (PreferenceScreen) findPreference(key);
    			if (ps != null){
    				yes_enable = true;
    				ps.setEnabled(yes_enable);

					Drawable dr = getResources().getDrawable(MyU.gd(this, "flame36"));
					ps.setIcon(dr);

    			}
    		}
    		
    	}catch(Exception e)  { 
 		}
    }

    
    /**
     * Static so any PreferenceActivity can call it. It inflates two full-screen overlays and adds
     * each on top of the activity's content. The bottom overlay's back button finishes the
     * activity and is made invisible when MyU.Back_button_is_visible() is false. The mirror
     * overlay's settings button is shown only in mirror mission and calls it_mirrow. An exception
     * ends the method, so a failure in the first overlay also skips the second.
     */
    public static void add_overView_notification_bottom( final PreferenceActivity activity) {
	    try {
	        LayoutInflater mInflater = LayoutInflater.from(activity);

		    final View overView = mInflater.inflate(MyU.gl(activity, "overlay_notif_main"), null);
		    if (overView != null){
		    	activity.addContentView(overView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		    		        RelativeLayout.LayoutParams.MATCH_PARENT));
			    Button backpress = (Button) MyU.gv(overView, activity, "backpress");
			    if (backpress != null){
			    	backpress.setTextColor(Color.BLACK);
			    	if (!MyU.Back_button_is_visible())
			    		backpress.setVisibility(View.INVISIBLE);
			    	backpress.setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
			    		activity.finish();
			    	}
			    	});
			    }
		    }
		    
		    
		    
		    final View overView2 = mInflater.inflate(MyU.gl(activity, "overlay_mirrow"), null);
		    if (overView2 != null){
		    	activity.addContentView(overView2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		    		        RelativeLayout.LayoutParams.MATCH_PARENT));
			    Button settings = (Button) MyU.gv(overView2, activity, "settings");
			    if (settings != null){
			    	settings.setTextColor(Color.WHITE);
			    	if (!MyU.now_mirrow_mission())
			    		settings.setVisibility(View.INVISIBLE);
			    	settings.setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
			    		MyPreferences.it_mirrow(activity);
			    	}
			    	});
			    }
		    }
    	}catch(Exception e)  { 
    	}
    }	
	
    /**
     * Adds a right-side overlay: its back button opens the help page start_help_page through
     * MyU.call_help, and its close button finishes the activity.
     */
    public static void add_overView_button( final PreferenceActivity activity, final String start_help_page) {
	    try {
	        LayoutInflater mInflater = LayoutInflater.from(activity);

		    final View overView = mInflater.inflate(MyU.gl(activity, "overlay_notif_right"), null);
		    if (overView != null){
		    	activity.addContentView(overView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
		    		        RelativeLayout.LayoutParams.MATCH_PARENT));
			    Button backpress = (Button) MyU.gv(overView, activity, "backpress");
			    if (backpress != null){
			    	backpress.setTextColor(Color.BLACK);
			    	backpress.setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
			    		MyU.call_help(activity, start_help_page);
			    	}
			    	});
			    }
			    Button close = (Button) MyU.gv(overView, activity, "close");
			    if (close != null){
			    	close.setTextColor(Color.BLACK);
			    	close.setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
			    		activity.finish();
			    	}
			    	});
			    }
		    }
    	}catch(Exception e)  { 
    	}
    }	

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
		MyPreferencesActivity2.onPreferenceChange_cbox_PREF_DTC_NANO(this, preference, newValue);

    	return true;
    }

    public static void it_mirrow(Context context){
    	String msg = MyU.gs(context, "is_server_settings");
    	MyU.Show_toast(context, msg, -1);
    }

   
    @Override
    public void onResume() {
        super.onResume();
        this.setIcons();
    }
    
    
}
