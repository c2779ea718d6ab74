package com.norneno.realvisors4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norneno.c.Vars;

/**
 * "Start with the phone" (key BootUpReceiver): on boot it starts the app as the launcher does, marked as a
 * boot start (the main screen then dims itself and hides its buttons).
 */
public class BootUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!MyU.get_my_pref(context, null).getBoolean("BootUpReceiver", false)) return;
		Vars.started_by_bootup_receiver = 1;
		Intent start = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, Start.class);
		start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(start);
	}
}
