/*
 * Checks starting on boot: boot resets Vars, saves the BootUpReceiver preference, broadcasts
 * BOOT_COMPLETED and returns whatever activity the application was asked to start. The test then
 * builds Start and MainPageActivity by hand from those intents and follows the window brightness
 * over time and after a tap on a tile.
 */
package com.norneno.realvisors4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import com.norneno.c.Vars;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** "Start with the phone": the phone boots and the manifest's receivers get BOOT_COMPLETED. */
@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {
	final Application app = RuntimeEnvironment.getApplication();

	/** A fresh process with the setting saved as on: the phone boots; the activity it starts, if any. */
	Intent boot(boolean on) {
		AppRun.fresh_vars();
		Start.it = null;
		// commit writes the value synchronously, so it is saved before the broadcast is handled.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("BootUpReceiver", on).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.idle(100);
		return shadowOf(app).getNextStartedActivity();
	}

	static float brightness(Activity a) {
		return a.getWindow().getAttributes().screenBrightness;
	}

	@Test
	public void boot_opens_the_camera_screen_which_dims_and_a_tap_brightens_only_with_the_setting_on() {
		AppRun.add_cameras(2);
		// With the setting off, the boot starts no activity.
		assertNull(boot(false));

		Intent start = boot(true);
		assertEquals(Start.class.getName(), start.getComponent().getClassName());
		assertTrue(start.hasCategory(Intent.CATEGORY_LAUNCHER));
		Start s = Robolectric.buildActivity(Start.class, start).setup().get();
		Intent main = shadowOf(s).getNextStartedActivity();
		assertEquals(MainPageActivity.class.getName(), main.getComponent().getClassName());
		MainPageActivity mpa = Robolectric.buildActivity(MainPageActivity.class, main).setup().get();
		AppRun.idle(2800);
		// At 2.8 s the screen is not yet dimmed to a partial brightness; by 3.2 s it is at 0.4.
		assertFalse(brightness(mpa) > 0 && brightness(mpa) < 0.9f);
		AppRun.idle(400);
		assertEquals(0.4f, brightness(mpa), 0.001f); // the work-mode brightness, 25 of 100
		// The main screen records that it was started by the boot receiver.
		assertEquals(1, Vars.started_by_bootup_receiver);

		Vars.surface_view_arr[0].performClick();
		AppRun.idle(100);
		// A tap on a tile brings the brightness back to 0.95.
		assertEquals(0.95f, brightness(mpa), 0.001f);
	}
}
