/*
 * Exercises the main camera screen after a launcher start, with cameras whose zoom range each test
 * sets through cameras(), which writes zoom-supported and max-zoom into each shadow camera's
 * parameters. Tests tap tiles and buttons, use AppRun.show_preview to replay the surface and frame
 * events Robolectric does not produce, and then check Vars, each camera's preview state and zoom,
 * window brightness and the activities started. Start.it.alarmObj.cameraObj gives the camera
 * behind each tile.
 */
package com.norneno.realvisors4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Camera;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import com.norneno.c.Vars;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The main camera screen, started from the launcher with two cameras that zoom 0..2. */
@RunWith(RobolectricTestRunner.class)
public class MainPageScreenTest {
	MainPageActivity a;

	static void cameras(int n, int max_zoom) {
		AppRun.add_cameras(n);
		for (int i = 0; i < n; i++) {
			Camera.Parameters p = Camera.open(i).getParameters(); // the shadow keeps these per camera
			p.set("zoom-supported", String.valueOf(max_zoom > 0));
			p.set("max-zoom", max_zoom);
		}
	}

	@Before
	public void start() {
		cameras(2, 2);
		a = (MainPageActivity) AppRun.launch();
	}

	View v(String name) {
		return MyU.gv(a, name);
	}

	Camera camera(int camObj) {
		return Start.it.alarmObj.cameraObj[camObj].camera;
	}

	@Test
	public void opens_with_a_previewing_tile_per_camera_and_its_buttons() {
		assertEquals(2, Vars.surface_view_arr.length);
		for (int i = 0; i < 2; i++) {
			assertTrue(Vars.surface_view_arr[i].isShown());
			assertTrue(shadowOf(camera(i)).isPreviewing());
		}
		for (String b : new String[] { "Next_zoom", "Prev_zoom", "id_Toggle_cam", "id_archive", "id_camera_settings", "Test", "Cur_fps_camera" })
			assertTrue(b, v(b).isShown());
	}

	@Test
	public void tapping_a_tile_shows_it_full_screen_and_again_returns_to_the_grid() {
		Vars.surface_view_arr[1].performClick();
		AppRun.show_preview();
		assertEquals(1, Vars.surface_view_arr.length);
		// Tapping tile 1 leaves a single tile showing camera 1, and camera 0 stops previewing;
		// tapping that tile again restores the two-tile grid with fullscreen_camera_index back at
		// -1.
		assertEquals(1, Vars.fullscreen_camera_index);
		assertTrue(Vars.surface_view_arr[0].isShown());
		assertTrue(shadowOf(camera(1)).isPreviewing());
		assertFalse(shadowOf(camera(0)).isPreviewing());

		Vars.surface_view_arr[0].performClick();
		AppRun.show_preview();
		assertEquals(2, Vars.surface_view_arr.length);
		assertEquals(-1, Vars.fullscreen_camera_index);
		assertTrue(shadowOf(camera(0)).isPreviewing());
	}

	@Test
	public void zoom_steps_within_its_limits_and_each_button_stops_at_its_end() {
		View next = v("Next_zoom"), prev = v("Prev_zoom");
		// At zoom 0 Prev_zoom starts disabled; with max-zoom 2, two Next clicks reach the top and
		// disable Next.
		assertFalse(prev.isEnabled());
		next.performClick();
		next.performClick();
		assertEquals(2, camera(0).getParameters().getZoom());
		assertEquals(2, Vars.cur_zoom_camera);
		assertFalse(next.isEnabled());
		assertTrue(prev.isEnabled());
		prev.performClick();
		assertEquals(1, camera(0).getParameters().getZoom());
		assertTrue(next.isEnabled());
		prev.performClick();
		assertEquals(0, camera(0).getParameters().getZoom());
		assertFalse(prev.isEnabled());
	}

	@Test
	public void camera_switch_flips_between_camera_0_and_1() {
		v("id_Toggle_cam").performClick();
		// The switch finishes this screen and starts a new one, which follow builds.
		assertTrue(a.isFinishing());
		a = (MainPageActivity) AppRun.follow(a);
		AppRun.show_preview();
		assertEquals(1, Vars.camera_index);
		// The choice is saved in the preferences as a string.
		assertEquals("1", Vars.myprefs.getString("camera_index", null));
		assertEquals(1, Start.it.alarmObj.cameraObj[0].camera_index);
		assertTrue(shadowOf(camera(0)).isPreviewing());
		// The button's label names the camera now in use.
		assertEquals(MyU.what_cam(a, 1), ((Button) v("id_Toggle_cam")).getText().toString());

		v("id_Toggle_cam").performClick();
		a = (MainPageActivity) AppRun.follow(a);
		AppRun.show_preview();
		assertEquals(0, Vars.camera_index);
		assertEquals(0, Start.it.alarmObj.cameraObj[0].camera_index);
	}

	@Test
	public void black_screen_dialog_turns_black_mode_on_and_the_same_control_turns_it_off() {
		v("Cur_fps_camera").performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		MyU.gv(d, a, "id_positive2").performClick();
		assertFalse(d.isShowing());
		// Black mode is the same state a boot start sets: the check reports it on and brightness
		// drops to 0.4.
		assertTrue(MyU.Check_activity_started_by_bootup_receiver());
		assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 0.001f);

		v("Cur_fps_camera").performClick();
		assertFalse(MyU.Check_activity_started_by_bootup_receiver());
		// The same control turns it off again and brightness returns to 0.95.
		assertEquals(0.95f, a.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void menu_opens_settings_and_help() {
		Menu m = new RoboMenu(a); // as the window builds the options panel, then a tap on an item
		a.onCreateOptionsMenu(m);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(MyU.gid(a, "action_settings")));
		assertTrue(AppRun.follow(a) instanceof MyPreferences);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.findItem(MyU.gid(a, "action_help")));
		assertTrue(AppRun.follow(a) instanceof HelpActivity);
	}

	@Test
	public void camera_info_opens_the_parameters_page() {
		a.show_camera_info();
		Activity p = AppRun.follow(a);
		assertTrue(p instanceof ParamActivity);
		assertNotNull(MyU.gv(p, "id_dtc_param"));
	}

	@Test
	public void back_leaves_the_screen_and_releases_the_cameras() {
		Camera c = camera(0);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Leaving the screen releases the camera it used.
		assertTrue(shadowOf(c).isReleased());
	}

	@Test
	public void zoom_goes_no_further_than_its_ends() {
		// setzoom steps by its argument and stays within 0 and max-zoom: a step below 0 leaves 0,
		// and three steps up from 0 stop at 2.
		Start.it.alarmObj.setzoom(-1);
		assertEquals(0, camera(0).getParameters().getZoom());
		for (int i = 0; i < 3; i++) Start.it.alarmObj.setzoom(+1);
		assertEquals(2, camera(0).getParameters().getZoom());
		assertEquals(2, Vars.cur_zoom_camera);
	}

	@Test
	public void without_zoom_the_zoom_buttons_stay_hidden() {
		// A fresh launch after setting max-zoom 0 hides both zoom buttons.
		cameras(2, 0);
		a = (MainPageActivity) AppRun.launch();
		assertFalse(v("Next_zoom").isShown());
		assertFalse(v("Prev_zoom").isShown());
	}

	@Test
	public void the_layout_has_a_tile_per_camera_up_to_four() {
		// Pairs of camera count and expected tiles: no camera still shows one tile, and five
		// cameras are capped at four.
		int[][] cams_tiles = { { 0, 1 }, { 1, 1 }, { 3, 3 }, { 5, 4 } };
		for (int[] ct : cams_tiles) {
			cameras(ct[0], 2);
			a = (MainPageActivity) AppRun.launch();
			assertEquals("cameras " + ct[0], ct[1], Vars.surface_view_arr.length);
			for (android.view.TextureView tv : Vars.surface_view_arr) assertTrue(tv.isShown());
		}
	}
}
