package com.norneno.realvisors4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.norneno.c.Vars;
import com.norneno.nano.LevelOne;

import java.io.ByteArrayOutputStream;

/**
 * The camera previews of the main screen. Each TextureView of Vars.surface_view_arr (or the
 * full-window GameView when the surface array scheme is off) shows one camera object of the
 * AlarmClass; every preview frame (NV21) reaches on_preview_frame. Sender 1 (remote viewer)
 * opens no camera: its frames come from Vars.recepter.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	static final int MAX_CAMS = 8;

	static MainPageActivity main_page = null;
	static AlarmClass alarm = null;
	static int sender = 2;
	// a rebuild or close makes earlier texture listeners stale
	static int generation = 0;
	static final boolean[] previewing = new boolean[MAX_CAMS];
	static final boolean[] got_1_frame = new boolean[MAX_CAMS];
	// last frame of each camera object, for the server (AaServerClass)
	static final byte[][] last_frame = new byte[MAX_CAMS][];
	static final int[] frame_w = new int[MAX_CAMS];
	static final int[] frame_h = new int[MAX_CAMS];
	static final long[] frame_counter = new long[MAX_CAMS];
	static final Handler mHandler = new Handler(Looper.getMainLooper());
	static final Runnable[] check_start_runn = new Runnable[MAX_CAMS];
	// the smoke and flame detector of each camera object, fed at Vars.fps_dtc
	static final LevelOne[] detector = new LevelOne[MAX_CAMS];
	static final long[] last_dtc_ms = new long[MAX_CAMS];
	static final boolean[] shown_dtc_info = new boolean[MAX_CAMS];
	// Vars.start_test_dtc: 1 the test pattern is to come, 2 it is crossing the frame
	static final int[] test_pass = new int[MAX_CAMS];
	static byte[] test_frame = null;
	// the detector's view of the camera under setup, drawn on tile 1 of the detector setup screen
	static int[] pixels_dtc = null;
	static Bitmap bitmap_dtc = null;
	static SurfaceTexture offscreen_texture = null;
	static final int LEARNING_SEC = 10;
	static final int LEARNING_WAIT_SEC = 2;

	MainPageActivity mcontext;
	int app_sender;

	public GameView(MainPageActivity ctx, int app_sender) {
		super(ctx);
		this.mcontext = ctx;
		this.app_sender = app_sender;
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (app_sender != 1) {
			main_page = mcontext;
			alarm = mcontext.alarmObj;
			generation++;
			if (open_camera(0)) {
				start_preview(0, null, holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (app_sender != 1) {
			on_destroysurface(mcontext.alarmObj);
		}
	}

	//=====================================================================
	/** Opens the camera of each tile of Vars.surface_view_arr and starts its preview. */
	public static void Start_Preview_2016(MainPageActivity ctx, AlarmClass alarmObj, int app_sender, TextureView vs) {
		main_page = ctx;
		alarm = alarmObj;
		sender = app_sender;
		mHandler.removeCallbacks(rebind_runn);
		if (app_sender == 1 || Vars.surface_view_arr == null) {
			return;
		}
		generation++;
		int cn_cams = alarmObj.How_many_all_canals_in_gadget();
		if (MyU.Check_use_setup_dtc_screen()) {
			// detector setup: tile 0 shows the camera under setup, tile 1 the detector's view of it
			// (draw_dtc_view); with tile 1 full screen the camera previews into a texture of its own.
			// A layout swap that takes tile 1 away binds the tiles again, as for the camera tiles.
			int cam = Vars.fullscreen_camera_index_in_DTC_SCREEN;
			TextureView tv = MyU.get_SurfaceView_REALLY(0);
			TextureView tv_dtc = MyU.get_SurfaceView_REALLY(1);
			if (cam >= cn_cams || cam >= MAX_CAMS) {
				return;
			}
			if (tv_dtc != null) {
				final int my_generation = generation;
				tv_dtc.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					}

					public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
					}

					public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
						if (my_generation == generation) {
							mHandler.removeCallbacks(rebind_runn);
							mHandler.postDelayed(rebind_runn, 400);
						}
						return true;
					}

					public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					}
				});
			}
			stop_preview(cam);
			if (tv != null) {
				bind_texture(tv, cam);
			} else if (open_camera(cam)) {
				try {
					if (offscreen_texture == null) {
						offscreen_texture = new SurfaceTexture(0);
					}
					start_preview(cam, offscreen_texture, null);
				} catch (Exception e) {
				}
			}
			return;
		}
		int len = Vars.surface_view_arr.length;
		for (int j = 0; j < len; j++) {
			int camObj_index = j;
			if (len == 1 && Vars.fullscreen_camera_index != -1) {
				camObj_index = Vars.fullscreen_camera_index;
			}
			TextureView tv = (j == 0 && vs != null) ? vs : Vars.surface_view_arr[j];
			if (tv != null && camObj_index < cn_cams && camObj_index < MAX_CAMS) {
				bind_texture(tv, camObj_index);
			}
		}
	}

	/**
	 * Opens the camera now; the preview starts when the TextureView's surface is there. A tile
	 * view that goes away while in use (the screen swapped its layout) stops its preview, and
	 * the tiles of the new layout are bound again.
	 */
	static void bind_texture(final TextureView tv, final int camObj_index) {
		if (!open_camera(camObj_index)) {
			return;
		}
		final int my_generation = generation;
		tv.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				if (my_generation == generation) {
					start_preview(camObj_index, surface, null);
				}
			}

			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				if (my_generation == generation) {
					stop_preview(camObj_index);
					mHandler.removeCallbacks(rebind_runn);
					mHandler.postDelayed(rebind_runn, 400);
				}
				return true;
			}

			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
		if (tv.isAvailable()) {
			start_preview(camObj_index, tv.getSurfaceTexture(), null);
		}
	}

	static final Runnable rebind_runn = new Runnable() {
		public void run() {
			if (main_page != null && !main_page.isFinishing() && alarm != null) {
				Start_Preview_2016(main_page, alarm, sender, null);
			}
		}
	};

	/** Opens camera object i through the AlarmClass and hooks its preview callback. */
	static boolean open_camera(final int camObj_index) {
		try {
			Camera camera = camera_of(camObj_index);
			if (camera == null) {
				alarm.open_camera(camObj_index);
				camera = camera_of(camObj_index);
			}
			if (camera == null) {
				return false;
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			frame_w[camObj_index] = size.width;
			frame_h[camObj_index] = size.height;
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera cam) {
					on_preview_frame(camObj_index, data, cam);
				}
			});
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static Camera camera_of(int camObj_index) {
		try {
			return alarm.cameraObj[camObj_index].camera;
		} catch (Exception e) {
			return null;
		}
	}

	static void start_preview(final int camObj_index, SurfaceTexture st, SurfaceHolder holder) {
		Camera camera = camera_of(camObj_index);
		if (camera == null || previewing[camObj_index]) {
			return;
		}
		try {
			if (st != null) {
				camera.setPreviewTexture(st);
			} else {
				camera.setPreviewDisplay(holder);
			}
			camera.startPreview();
			previewing[camObj_index] = true;
			got_1_frame[camObj_index] = false;
		} catch (Exception e) {
			return;
		}
		// opening bar until the first frame; no frame in time asks for a restart
		if (main_page != null) {
			main_page.reaction_running_start_preview(true, false, camObj_index);
		}
		if (check_start_runn[camObj_index] != null) {
			mHandler.removeCallbacks(check_start_runn[camObj_index]);
		}
		check_start_runn[camObj_index] = new Runnable() {
			public void run() {
				if (previewing[camObj_index] && !got_1_frame[camObj_index] && main_page != null) {
					main_page.reaction_running_start_preview(false, true, camObj_index);
				}
			}
		};
		mHandler.postDelayed(check_start_runn[camObj_index], Vars.check_running_start_preview_sec * 1000L);
	}

	static void stop_preview(int camObj_index) {
		Camera camera = camera_of(camObj_index);
		if (check_start_runn[camObj_index] != null) {
			mHandler.removeCallbacks(check_start_runn[camObj_index]);
		}
		previewing[camObj_index] = false;
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (Exception e) {
			}
		}
	}

	//=====================================================================
	/**
	 * Every preview frame of camera object camObj_index (NV21). The one place where frames of
	 * the local cameras enter the app.
	 */
	public static void on_preview_frame(final int camObj_index, byte[] data, Camera camera) {
		if (camObj_index < 0 || camObj_index >= MAX_CAMS || data == null) {
			return;
		}
		last_frame[camObj_index] = data;
		frame_counter[camObj_index]++;
		if (data.length != frame_w[camObj_index] * frame_h[camObj_index] * 3 / 2 && camera != null) {
			// the preview size changed after the camera was opened
			try {
				Camera.Size size = camera.getParameters().getPreviewSize();
				frame_w[camObj_index] = size.width;
				frame_h[camObj_index] = size.height;
			} catch (Exception e) {
			}
		}
		if (!got_1_frame[camObj_index]) {
			got_1_frame[camObj_index] = true;
			if (check_start_runn[camObj_index] != null) {
				mHandler.removeCallbacks(check_start_runn[camObj_index]);
			}
			final MainPageActivity mpa = main_page;
			if (mpa != null) {
				mpa.runOnUiThread(new Runnable() {
					public void run() {
						mpa.reaction_running_start_preview(false, false, camObj_index);
						mpa.income_1_frame_after_startpreview();
					}
				});
			}
		}
		dtc_frame(camObj_index, data);
	}

	/**
	 * Hands the frame's luma plane (the first w*h bytes of NV21) to the camera's LevelOne, at most
	 * Vars.fps_dtc frames a second, the time base of the detector. The flags of the setup screen
	 * (grid size, learning, test) are taken here; a detection is shown on the main screen and logged.
	 */
	static void dtc_frame(int camObj_index, byte[] data) {
		long now = SystemClock.uptimeMillis();
		if (now - last_dtc_ms[camObj_index] < 1000 / Math.max(1, Vars.fps_dtc)) {
			return;
		}
		last_dtc_ms[camObj_index] = now;
		int w = frame_w[camObj_index];
		int h = frame_h[camObj_index];
		if (w <= 0 || h <= 0 || data.length < w * h) {
			return;
		}
		if (detector[camObj_index] == null) {
			detector[camObj_index] = new LevelOne();
			set_dtc_params(detector[camObj_index], h);
		}
		for (int i = 0; i < MAX_CAMS; i++) {
			LevelOne d = detector[i];
			if (d == null) {
				continue;
			}
			if (Vars.was_changed_block_dtc_grid_pix) {
				set_dtc_params(d, frame_h[i]);
			}
			if (Vars.start_learning_dtc) {
				d.start_learning_dtc(LEARNING_SEC, LEARNING_WAIT_SEC);
			}
			if (Vars.start_test_dtc) {
				d.initialize();
				test_pass[i] = 1;
			}
		}
		Vars.was_changed_block_dtc_grid_pix = false;
		Vars.start_learning_dtc = false;
		Vars.start_test_dtc = false;

		LevelOne d = detector[camObj_index];
		byte[] y = data;
		if (test_pass[camObj_index] != 0 || check_test_video_pressed()) {
			if (test_frame == null || test_frame.length != w * h) {
				test_frame = new byte[w * h];
			}
			d.push_src_frame_in_testmode(test_frame, w, h);
			y = test_frame;
			if (test_pass[camObj_index] != 0) {
				// the pattern starts on a blank frame and ends on one
				boolean blank = true;
				for (int i = 0; i < w * h && blank; i++) {
					blank = test_frame[i] == 0;
				}
				test_pass[camObj_index] = !blank ? 2 : (test_pass[camObj_index] == 2 ? 0 : 1);
			}
		}
		// LevelOne holds this for 2 s after each detection: a detection without it is a new one
		boolean was_detected = d.now_delay_when_smoke_detected;
		d.process_image(y, null, w, h);

		// LevelOne may raise the flame flag with only smoke enabled: the log names what is enabled
		boolean yes_smoke = Vars.enable_smoke_recognition && d.sucsess_smoke_detected(LevelOne.SMOKE_DTC);
		boolean yes_flame = Vars.enable_flame_recognition && d.sucsess_smoke_detected(LevelOne.FLAME_DTC);
		String info = d.check_smoke_or_flame_detected() ? d.generate_dtc_info() : null;
		if (info != null && !was_detected && alarm != null) {
			String what = yes_flame ? (yes_smoke ? "smoke_and_flame_dtc_is_done" : "flame_dtc_is_done") : "smoke_dtc_is_done";
			alarm.add_log(MyU.gs(alarm.context, what) + ", " + alarm.get_name_camera(alarm.context, camObj_index, -1) + ": " + info);
		}
		if ((info != null || shown_dtc_info[camObj_index]) && main_page != null) {
			main_page.show_info_dtc(info);
		}
		shown_dtc_info[camObj_index] = info != null;

		if (MyU.Check_use_setup_dtc_screen() && camObj_index == Vars.fullscreen_camera_index_in_DTC_SCREEN) {
			draw_dtc_view(d, y, w, h);
		}
	}

	static void set_dtc_params(LevelOne d, int h) {
		d.set_params(Vars.porog_dtc_recognition_procent100, Vars.block_dtc_grid_pix,
				Vars.min_height_object_as_part_of_frame100 * h / 100, Vars.enable_smoke_recognition,
				Vars.enable_flame_recognition, Vars.enable_smoke_slow_dtc, Vars.Period_analysis_smoke_and_flame_dtc_ms);
		d.initialize();
	}

	static boolean check_test_video_pressed() {
		return Vars.test_video0_pressed || Vars.test_video1_pressed || Vars.test_video2_pressed || Vars.test_video3_pressed
				|| Vars.test_video4_pressed || Vars.test_video5_pressed || Vars.test_video6_pressed || Vars.test_video7_pressed;
	}

	/**
	 * The detector's view: the frame as LevelOne paints it (changed cells, objects), its grid at
	 * the current block size, the smoke regions and the tracks; drawn on tile 1 when it has a surface.
	 */
	static void draw_dtc_view(LevelOne d, byte[] y, int w, int h) {
		if (bitmap_dtc == null || bitmap_dtc.getWidth() != w || bitmap_dtc.getHeight() != h) {
			pixels_dtc = new int[w * h];
			bitmap_dtc = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		}
		d.fill_pixels_bitmap(pixels_dtc, y, w, h, 1, true, true);
		bitmap_dtc.setPixels(pixels_dtc, 0, w, 0, 0, w, h);
		Canvas canvas = new Canvas(bitmap_dtc);
		Rect r = new Rect(0, 0, w, h);
		d.draw_grid(canvas, r);
		d.draw_smoke_in_canvas(canvas, r);
		d.draw_long_tracks(canvas, r, false, true);
		TextureView tv = MyU.get_SurfaceView_REALLY(1);
		if (tv != null && tv.isAvailable()) {
			Canvas tc = tv.lockCanvas();
			if (tc != null) {
				tc.drawBitmap(bitmap_dtc, null, new Rect(0, 0, tv.getWidth(), tv.getHeight()), null);
				tv.unlockCanvasAndPost(tc);
			}
		}
	}

	/** How many frames camera object i delivered so far. */
	public static long get_frame_counter(int camObj_index) {
		return frame_counter[camObj_index];
	}

	/** The last frame of camera object i as JPEG, or null before the first frame. */
	public static byte[] get_last_jpeg(int camObj_index, int quality) {
		byte[] data = last_frame[camObj_index];
		int w = frame_w[camObj_index];
		int h = frame_h[camObj_index];
		if (data == null || w <= 0 || h <= 0 || data.length < w * h * 3 / 2) {
			return null;
		}
		try {
			YuvImage yuv = new YuvImage(data, ImageFormat.NV21, w, h, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			yuv.compressToJpeg(new Rect(0, 0, w, h), quality, out);
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	//=====================================================================
	/** Stops the previews, drops the callbacks and releases the cameras. */
	public static void on_destroysurface(AlarmClass alarmObj) {
		generation++;
		mHandler.removeCallbacks(rebind_runn);
		if (alarmObj == null || alarmObj.cameraObj == null) {
			return;
		}
		alarm = alarmObj;
		int n = Math.min(alarmObj.cameraObj.length, MAX_CAMS);
		for (int i = 0; i < n; i++) {
			stop_preview(i);
			got_1_frame[i] = false;
			last_frame[i] = null;
			Camera camera = camera_of(i);
			if (camera != null) {
				try {
					camera.setPreviewCallback(null);
				} catch (Exception e) {
				}
				alarmObj.close_camera(i);
			}
		}
	}

	/** Work mode: yes_start starts the main camera's preview on vs, false stops it. */
	public static void Try_start_LiveVideo(AlarmClass alarmObj, TextureView vs, boolean yes_start) {
		alarm = alarmObj;
		if (yes_start) {
			if (!previewing[0] && vs != null) {
				bind_texture(vs, 0);
			}
		} else {
			stop_preview(0);
		}
	}

	/** Remote viewer: asks the server for a frame of the current channel. */
	public static void Try_requst_new_frame() {
		if (Vars.recepter != null) {
			Vars.recepter.request_new_frame();
		}
	}
}
