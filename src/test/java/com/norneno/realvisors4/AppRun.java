package com.norneno.realvisors4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.view.View;
import com.norneno.c.Vars;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a launcher does, with the given number of cameras, and follows the activities it starts. */
public class AppRun {

	static final List<TextureView> shown_tiles = new ArrayList<TextureView>();
	/** The controller of the activity follow built last (to pause, resume or destroy it). */
	public static ActivityController<? extends Activity> last;

	public static void add_cameras(int n) {
		ShadowCamera.clearCameraInfo();
		for (int i = 0; i < n; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = i == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	/** Launches Start from the launcher and returns the activity it opens, set up and laid out. */
	public static Activity launch() {
		return launch(null);
	}

	/**
	 * The same, with Vars as a fresh process has them (Robolectric keeps the app's statics from one test to the
	 * next), then the given settings applied, before Start runs.
	 */
	public static Activity launch(Runnable settings) {
		fresh_vars();
		if (settings != null) settings.run();
		Start.it = null;
		shown_tiles.clear();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Start.class.getName());
		Start start = Robolectric.buildActivity(Start.class, launcher).setup().get();
		Activity a = follow(start);
		show_preview();
		return a;
	}

	/** Vars as a fresh process has them. */
	public static void fresh_vars() {
		try {
			byte[] b = Vars.class.getResourceAsStream("Vars.class").readAllBytes();
			Class<?> fresh = new ClassLoader(Vars.class.getClassLoader()) {
				Class<?> load() {
					return defineClass(Vars.class.getName(), b, 0, b.length);
				}
			}.load();
			for (Field f : Vars.class.getFields())
				if (!Modifier.isFinal(f.getModifiers())) f.set(null, fresh.getField(f.getName()).get(null));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Plays what Robolectric leaves out of the main screen's tiles (its TextureView gets no surface): a tile
	 * that left the window loses its surface, each tile on screen gets one, and each previewing camera
	 * delivers one (grey NV21) frame.
	 */
	public static void show_preview() {
		for (TextureView tv : new ArrayList<TextureView>(shown_tiles)) {
			if (!tv.isAttachedToWindow() && tv.getSurfaceTextureListener() != null) {
				shown_tiles.remove(tv);
				tv.getSurfaceTextureListener().onSurfaceTextureDestroyed(tv.getSurfaceTexture());
			}
		}
		idle(1000);
		if (Vars.surface_view_arr == null || Start.it == null) return;
		for (TextureView tv : Vars.surface_view_arr) {
			if (tv == null || !tv.isAttachedToWindow() || tv.isAvailable() || tv.getSurfaceTextureListener() == null) continue;
			SurfaceTexture st = new SurfaceTexture(false);
			tv.setSurfaceTexture(st);
			tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, tv.getWidth(), tv.getHeight());
			shown_tiles.add(tv);
		}
		for (AlarmClass.CameraObj co : Start.it.alarmObj.cameraObj) {
			if (co.camera == null || !shadowOf(co.camera).isPreviewing()) continue;
			Camera.Size sz = co.camera.getParameters().getPreviewSize();
			byte[] frame = new byte[sz.width * sz.height * 3 / 2];
			java.util.Arrays.fill(frame, (byte) 128);
			shadowOf(co.camera).invokePreviewCallback(frame);
		}
		idle(1000);
	}

	/** Builds the activity that from last started, runs the main looper 3 s on, and returns it. */
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) return null;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, next).setup();
		last = c;
		idle(3000);
		return c.get();
	}

	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper while other threads (sockets) work, until cond holds: at most 100 rounds of 50 ms. */
	public static boolean idle_until(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			idle(50);
			if (cond.getAsBoolean()) return true;
			Thread.sleep(50);
		}
		return false;
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static File screenshot(Activity a, String name) throws Exception {
		View root = a.getWindow().getDecorView();
		int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}
}
