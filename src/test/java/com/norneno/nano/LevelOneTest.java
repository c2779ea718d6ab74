package com.norneno.nano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import com.norneno.c.Vars;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelOneTest {
	static final int W = 160, H = 120;

	@Before
	public void setUp() {
		Vars.block_dtc_grid_pix = 8;
		Vars.porog_dtc_recognition_procent100 = 40;
		Vars.enable_smoke_recognition = true;
		Vars.enable_flame_recognition = true;
		Vars.enable_smoke_slow_dtc = false;
		Vars.Period_analysis_smoke_and_flame_dtc_ms = 2000;
		Vars.minimal_Continuous_duration_msec = 1000;
		Vars.fps_dtc = 10;
		LevelOne.read_file(RuntimeEnvironment.getApplication());
	}

	LevelOne new_detector() {
		LevelOne d = new LevelOne();
		d.set_params(Vars.porog_dtc_recognition_procent100, Vars.block_dtc_grid_pix, 0, Vars.enable_smoke_recognition,
				Vars.enable_flame_recognition, Vars.enable_smoke_slow_dtc, Vars.Period_analysis_smoke_and_flame_dtc_ms);
		d.initialize();
		return d;
	}

	/** Background 60 with a 24 px blob of 200 at (x, y). */
	static byte[] frame(int x, int y) {
		byte[] f = new byte[W * H];
		java.util.Arrays.fill(f, (byte) 60);
		for (int j = y; j < y + 24; j++)
			for (int i = x; i < x + 24; i++) f[j * W + i] = (byte) 200;
		return f;
	}

	/** Feeds n frames of a blob that bobs up and down with a little sideways sway, as smoke does; true once detected. */
	static boolean feed(LevelOne d, int n, boolean moving) {
		boolean detected = false;
		for (int k = 0; k < n; k++) {
			double phase = 2 * Math.PI * k / 6;
			int dy = moving ? (int) Math.round(10 * Math.sin(phase)) : 0;
			int dx = moving ? (int) Math.round(3 * Math.sin(phase / 2)) : 0;
			d.process_image(frame(68 + dx, 48 + dy), null, W, H);
			detected |= d.check_smoke_or_flame_detected();
		}
		return detected;
	}

	@Test
	public void smoke_like_motion_is_detected_and_reported() {
		LevelOne d = new_detector();
		assertTrue(feed(d, 45, true));
		assertNotNull(d.generate_dtc_info());
	}

	@Test
	public void still_scene_is_quiet() {
		LevelOne d = new_detector();
		assertFalse(feed(d, 45, false));
		assertNull(d.generate_dtc_info());
	}

	/** The table built when no saved one is read: a 2x2 cell with a bright top row is fragment 1 (top row white), a bright bottom row fragment 2. */
	@Test
	public void recognizer_table_names_the_fragment_a_cell_looks_like() throws Exception {
		boolean[] ready = {false};
		LevelOne.Create_NANO_recognizer(RuntimeEnvironment.getApplication(), false, false,
				new Handler(Looper.getMainLooper()), () -> ready[0] = true);
		for (int n = 0; n < 500 && !ready[0]; n++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ready[0]);
		int q = LevelOne.Quantized_len, base = 2 * q + 1;
		// 200,200 over 60,60: the top-minus-bottom difference 280 is 14 steps of twice the insensitivity
		assertEquals(1, LevelOne.NANO_recognizerArr[(q + 14) * base * base + q * base + q]);
		assertEquals(2, LevelOne.NANO_recognizerArr[(q - 14) * base * base + q * base + q]);
	}

	@Test
	public void integral_image_sums_every_pixel_above_and_left() {
		LevelOne d = new_detector();
		byte[] f = frame(10, 20);
		d.process_image(f, null, W, H);
		int[] ii = d.ii[0].arr;
		for (int y : new int[] {0, 19, 20, 43, 44, H - 1})
			for (int x : new int[] {0, 9, 10, 33, 34, W - 1}) {
				int sum = 0;
				for (int j = 0; j <= y; j++)
					for (int i = 0; i <= x; i++) sum += f[j * W + i] & 0xff;
				assertEquals("ii at " + x + "," + y, sum, ii[y * W + x]);
			}
	}
}
