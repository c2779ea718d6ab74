package com.norneno.realvisors4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a launcher does, with the given number of cameras, and follows the activities it starts. */
public class AppRun {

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
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Start.class.getName());
		Start start = Robolectric.buildActivity(Start.class, launcher).setup().get();
		return follow(start);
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
