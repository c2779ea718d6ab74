package com.norneno.realvisors4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The app's static helpers: resources by name, toasts, files. */
public class MyU {

	/** String resource by name; the name itself when there is none. */
	public static String gs(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}

	/** duration: Toast.LENGTH_SHORT / LENGTH_LONG, or -1 (short) and -2 (long), shown in the centre. */
	public static void Show_toast(Context context, String text, int duration) {
		Toast toast = Toast.makeText(context, text,
				(duration == Toast.LENGTH_LONG || duration == -2) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		if (duration < 0) toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void do_sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Path of one of the app's own data files, in its folder on the external storage. */
	public static String get_pref_file_in_SD_CARD(Context context, String file_name) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) dir = context.getFilesDir();
		return new File(dir, file_name).getPath();
	}

	public static boolean save_bytearr_to_file(String path, byte[] data) {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Fills dst from the file; true only when the file held dst.length bytes. */
	public static boolean read_bytearr_from_file(String path, byte[] dst) {
		if (dst == null) return false;
		File f = new File(path);
		if (f.length() != dst.length) return false;
		try (FileInputStream in = new FileInputStream(f)) {
			int n = 0;
			while (n < dst.length) {
				int r = in.read(dst, n, dst.length - n);
				if (r < 0) return false;
				n += r;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The bitmap rotated by angle and stretched to w by h, or itself when nothing is to change. */
	public static Bitmap resize_bitmap_ifneed(Bitmap src, int w, int h, int angle) {
		if (src == null || w <= 0 || h <= 0) return src;
		int sw = src.getWidth(), sh = src.getHeight();
		if (angle == 0 && sw == w && sh == h) return src;
		Matrix m = new Matrix();
		m.postRotate(angle);
		boolean turned = (angle % 180) != 0;
		m.postScale((float) w / (turned ? sh : sw), (float) h / (turned ? sw : sh));
		return Bitmap.createBitmap(src, 0, 0, sw, sh, m, true);
	}
}
