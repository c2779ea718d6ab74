/*
 * Runs the smoke and flame detector inside the app: start clears the detector state kept in
 * GameView and MainPageActivity, launches with one camera and detector settings, and sets the
 * preview size to 160x120 so frames passed to the camera's preview callback reach the detector at
 * that size. feed builds NV21 frames, idles 100 ms after each to match 10 fps, and keeps the text
 * of the info_dtc button whenever it is visible. Other tests open the setup screen through the
 * Test button and read GameView.bitmap_dtc, the rendered detector view, or the detector's private
 * threshold by reflection.
 */
package com.norneno.realvisors4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.Button;
import com.norneno.c.Vars;
import com.norneno.nano.LevelOne;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The smoke and flame detector on the camera's frames (160x120, fed at 10 fps) and its setup screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetectorTest {
	static final int W = 160, H = 120;
	Activity screen;
	Camera camera;

	@Before
	public void start() {
		// GameView and MainPageActivity hold static state that outlives a test, so it is cleared
		// before each launch.
		MainPageActivity.reset_test_video_pressed(-1);
		Arrays.fill(GameView.detector, null);
		Arrays.fill(GameView.last_dtc_ms, 0);
		AppRun.add_cameras(1);
		screen = AppRun.launch(() -> {
			Vars.block_dtc_grid_pix = 8;
			Vars.porog_dtc_recognition_procent100 = 40;
			Vars.Period_analysis_smoke_and_flame_dtc_ms = 2000;
			Vars.minimal_Continuous_duration_msec = 1000;
			Vars.fps_dtc = 10;
			Vars.enable_smoke_recognition = true;
			Vars.enable_flame_recognition = false;
			Vars.use_log = true;
		});
		// The preview size is set on the camera Start opened, once the launch has finished.
		camera = Start.it.alarmObj.cameraObj[0].camera;
		Camera.Parameters p = camera.getParameters();
		p.setPreviewSize(W, H);
		camera.setParameters(p);
	}

	/** NV21 frames of a bright blob on grey: moving bobs up and down with a little sway, as smoke does. The detection text the main screen showed, if any. */
	String feed(int n, boolean moving) {
		String shown = null;
		for (int k = 0; k < n; k++) {
			double phase = 2 * Math.PI * k / 6;
			int x = 68 + (moving ? (int) Math.round(3 * Math.sin(phase / 2)) : 0);
			int y = 48 + (moving ? (int) Math.round(10 * Math.sin(phase)) : 0);
			byte[] f = new byte[W * H * 3 / 2];
			// Only the luma plane, the first W*H bytes, gets the scene; the chroma half stays 0.
			Arrays.fill(f, 0, W * H, (byte) 60);
			for (int j = y; j < y + 24; j++) Arrays.fill(f, j * W + x, j * W + x + 24, (byte) 200);
			shadowOf(camera).invokePreviewCallback(f);
			AppRun.idle(100);
			if (view("info_dtc").getVisibility() == View.VISIBLE) shown = ((Button) view("info_dtc")).getText().toString();
		}
		return shown;
	}

	View view(String id) {
		return screen.findViewById(MyU.gid(screen, id));
	}

	void click(String id) {
		view(id).performClick();
		AppRun.idle(300);
	}

	void open_setup() {
		click("Test");
		screen = AppRun.follow(screen);
		// The setup screen is a new activity, so the camera is looked up again from Start.it.
		camera = Start.it.alarmObj.cameraObj[0].camera;
	}

	/** Columns of detector-view row 4 that the green grid crosses. */
	static int grid_columns() {
		int n = 0;
		for (int x = 0; x < W; x++) {
			int c = GameView.bitmap_dtc.getPixel(x, 4);
			// A pixel counts as grid when green exceeds red by more than 40; the grey scene has
			// equal channels.
			if (Color.green(c) > Color.red(c) + 40) n++;
		}
		return n;
	}

	@Test
	public void smoke_like_motion_shows_the_detection_and_logs_it() throws Exception {
		assertTrue(feed(45, true).startsWith(MyU.gs(screen, "cn_track")));
		String log = new String(Files.readAllBytes(Paths.get(Start.it.alarmObj.log_path)));
		assertTrue(log, log.contains(MyU.gs(screen, "smoke_dtc_is_done")));
	}

	@Test
	public void still_scene_shows_nothing() {
		assertNull(feed(45, false));
	}

	@Test
	public void test_button_opens_the_setup_screen_with_the_detector_view() {
		open_setup();
		assertTrue(Vars.yes_display_dtc_screen);
		assertEquals(1, Vars.surface_view_arr.length);	// the detector's tile is zoomed
		feed(1, false);
		assertEquals(Color.rgb(60, 60, 60), GameView.bitmap_dtc.getPixel(2, 2));
		// (2,2) is background 60 and (70,50) lies inside the 24 px blob at (68,48), so the
		// detector view shows the frame's luma as grey.
		assertEquals(Color.rgb(200, 200, 200), GameView.bitmap_dtc.getPixel(70, 50));
		click("dtc_control");
		assertEquals(2, Vars.surface_view_arr.length);	// live tile and detector tile
	}

	@Test
	public void grid_buttons_change_the_grid_within_8_and_20() {
		open_setup();
		assertTrue(view("seekBarPrefUnitsLeft").isShown());
		feed(1, false);
		int at8 = grid_columns();
		click("seekBarPrefUnitsLeft");
		// One click left from 8 leaves it at 8 and disables the button; fifteen clicks right reach
		// 20 and stop there.
		assertEquals(8, Vars.block_dtc_grid_pix);
		assertFalse(view("seekBarPrefUnitsLeft").isEnabled());
		for (int i = 0; i < 15; i++) click("seekBarPrefUnitsRight");
		assertEquals(20, Vars.block_dtc_grid_pix);
		assertFalse(view("seekBarPrefUnitsRight").isEnabled());
		feed(1, false);
		// A coarser grid crosses fewer columns of row 4.
		assertTrue(at8 + " " + grid_columns(), grid_columns() < at8);
	}

	@Test
	public void test_video_feeds_the_test_pattern_and_a_second_press_stops_it() {
		open_setup();
		click("test_video0");
		click("test_video3");
		assertFalse(Vars.test_video0_pressed);
		assertTrue(Vars.test_video3_pressed);
		boolean reacted = false;
		for (int i = 0; i < 30; i++) {
			feed(1, false);
			assertEquals(Color.BLACK, GameView.bitmap_dtc.getPixel(2, 2));	// the pattern's background, not the camera's grey
			// The test pattern alone must make the detector report at least once within 30 frames.
			reacted |= GameView.detector[0].cur_result_dtc;
		}
		assertTrue(reacted);
		click("test_video3");
		assertFalse(Vars.test_video3_pressed);
		feed(1, false);
		assertNotEquals(Color.BLACK, GameView.bitmap_dtc.getPixel(2, 2));	// the camera's frames again
	}

	@Test
	public void learning_starts_when_asked_and_lowers_its_flag() {
		open_setup();
		((MainPageActivity) screen).start_dtc_learning();
		assertTrue(Vars.start_learning_dtc);
		assertNull(feed(45, true));	// while it learns the detector reports nothing
		assertFalse(Vars.start_learning_dtc);
	}

	static int threshold(LevelOne d) throws Exception {
		// The threshold field is private, so it is read by reflection.
		Field f = LevelOne.class.getDeclaredField("porog_dtc_recognition_procent");
		f.setAccessible(true);
		return f.getInt(d);
	}

	@Test
	public void threshold_changed_in_settings_reaches_the_running_detector_when_left() throws Exception {
		feed(1, false);
		assertEquals(40, threshold(GameView.detector[0]));
		PreferenceActivity page = (PreferenceActivity) SettingsPages.open_from(SettingsPages.open("data_dtc"), "scr_change_dtc");
		SeekBarPreference bar = (SeekBarPreference) page.findPreference("porog_dtc_recognition_procent100");
		// The bar's progress counts up from min_value, so passing 55 - min_value sets 55.
		bar.onProgressChanged(null, 55 - bar.min_value, true);
		SettingsPages.leave(page);
		// The new threshold shows on the running detector at the first frame after the settings
		// page is left.
		feed(1, false);
		assertEquals(55, threshold(GameView.detector[0]));
	}

	@Test
	public void free_edition_hides_the_detector_settings_button() {
		open_setup();
		assertNotEquals(View.VISIBLE, view("id_dtc_settings").getVisibility());
	}
}
