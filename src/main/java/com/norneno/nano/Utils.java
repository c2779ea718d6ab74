package com.norneno.nano;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

/** Static helpers of the detector: luma buffers, drawing on a Canvas, pixel fills, points and rects. */
public class Utils {

	// Per-detector thresholds: index 0 is smoke, index 1 is flame. Frequencies are fps10 values
	// (see LevelOne.TTracker), cos100 is the share of sideways motion, the power relation is
	// 100*sum(dy^2)/sum(dx^2).
	public static int[] MIN_FREQ100_FOR_SMOKE = {20, 40};
	public static int[] GRANT_FREQ100_FOR_SMOKE = {20, 60};
	public static int[] POROG_cos100 = {50, 50};
	public static int[] POROG_power_relation_Y_to_X_100 = {100, 100};

	static final int[] ROW_COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE};

	public static void clear_buffer(byte[] buf, int w, int h) {
		java.util.Arrays.fill(buf, 0, Math.min(buf.length, w * h), (byte) 0);
	}

	/**
	 * Draws test object i_test_frame: a grey square of 3 blocks that moves to the right at speed px a
	 * frame, at mid height. Returns true once it has left the frame.
	 */
	public static boolean fill_buffer(byte[] buf, int w, int h, int block_px, int grey, int i_test_frame, float speed) {
		int size = 3 * block_px;
		int x1 = (int) (i_test_frame * speed);
		if (x1 >= w) return true;
		int y1 = (h - size) / 2;
		for (int y = Math.max(0, y1); y < Math.min(h, y1 + size); y++)
			for (int x = x1; x < Math.min(w, x1 + size); x++)
				buf[y * w + x] = (byte) grey;
		return false;
	}

	/** Rebuilds the image from its integral image (row-major, stride w). */
	public static void reconstract_from_Integral_image(int w, int h, int[] ii, int[] out) {
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int v = ii[y * w + x];
				if (y > 0) v -= ii[(y - 1) * w + x];
				if (x > 0) v -= ii[y * w + x - 1];
				if (x > 0 && y > 0) v += ii[(y - 1) * w + x - 1];
				out[y * w + x] = v;
			}
	}

	static Paint pen(int width, int argb, boolean fill) {
		Paint p = new Paint();
		p.setColor(argb);
		p.setStrokeWidth(width);
		p.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
		return p;
	}

	/** A grid line every block_px frame pixels, scaled into dst. */
	public static void draw_grid(Canvas c, Rect dst, int block_px, int frame_w, int frame_h) {
		if (block_px <= 0 || frame_w <= 0 || frame_h <= 0) return;
		Paint p = pen(1, Color.GREEN, false);
		for (int x = 0; x <= frame_w; x += block_px) {
			float sx = dst.left + (float) x * dst.width() / frame_w;
			c.drawLine(sx, dst.top, sx, dst.bottom, p);
		}
		for (int y = 0; y <= frame_h; y += block_px) {
			float sy = dst.top + (float) y * dst.height() / frame_h;
			c.drawLine(dst.left, sy, dst.right, sy, p);
		}
	}

	/** Rect r, given in a src_w by src_h space, scaled into dst and drawn inset by margin. */
	public static void draw_Frame_in_canvas(Canvas c, Rect dst, Rect r, int src_w, int src_h, int pen_width, int argb, boolean fill, int margin) {
		if (r == null || src_w <= 0 || src_h <= 0) return;
		float kx = (float) dst.width() / src_w, ky = (float) dst.height() / src_h;
		c.drawRect(dst.left + r.left * kx + margin, dst.top + r.top * ky + margin,
				dst.left + r.right * kx - margin, dst.top + r.bottom * ky - margin, pen(pen_width, argb, fill));
	}

	public static void draw_line_in_canvas(Canvas c, Rect dst, int x1, int y1, int x2, int y2, int src_w, int src_h, int pen_width, int argb) {
		if (src_w <= 0 || src_h <= 0) return;
		float kx = (float) dst.width() / src_w, ky = (float) dst.height() / src_h;
		c.drawLine(dst.left + x1 * kx, dst.top + y1 * ky, dst.left + x2 * kx, dst.top + y2 * ky, pen(pen_width, argb, false));
	}

	/** Paints rect r of the frame with the brightness matrix. */
	public static void fill_pixels_bitmap_by_BRIT_MATRIX(int[] argb, byte[] bw, int w, int h, Rect r, int[][] brit) {
		for (int y = Math.max(0, r.top); y < Math.min(h, r.bottom); y++)
			for (int x = Math.max(0, r.left); x < Math.min(w, r.right); x++) {
				int b = brit[y][x] & 0xff;
				argb[y * w + x] = Color.rgb(b, b, b);
			}
	}

	public static void fill_pixels_bitmap_by_FillRect(int[] argb, byte[] bw, int w, int h, int x1, int y1, int x2, int y2, int color) {
		for (int y = Math.max(0, y1); y < Math.min(h, y2); y++)
			for (int x = Math.max(0, x1); x < Math.min(w, x2); x++)
				argb[y * w + x] = color;
	}

	/** A frame of the given thickness inside top, left, right, bottom. */
	public static void fill_pixels_bitmap_by_Frame(int[] argb, byte[] bw, int w, int h, int top, int left, int right, int bottom, int thickness, int color) {
		fill_pixels_bitmap_by_FillRect(argb, bw, w, h, left, top, right, top + thickness, color);
		fill_pixels_bitmap_by_FillRect(argb, bw, w, h, left, bottom - thickness, right, bottom, color);
		fill_pixels_bitmap_by_FillRect(argb, bw, w, h, left, top, left + thickness, bottom, color);
		fill_pixels_bitmap_by_FillRect(argb, bw, w, h, right - thickness, top, right, bottom, color);
	}

	public static int get_row_color(int i) {
		return ROW_COLORS[Math.abs(i) % ROW_COLORS.length];
	}

	public static Point get_min_Point_from_rect(Point p, Rect r) {
		return new Point(Math.min(p.x, r.left), Math.min(p.y, r.top));
	}

	public static Point get_max_Point_from_rect(Point p, Rect r) {
		return new Point(Math.max(p.x, r.right), Math.max(p.y, r.bottom));
	}

	public static Point get_diff_Point(Point a, Point b) {
		return new Point(a.x - b.x, a.y - b.y);
	}

	public static Rect get_max_rect(Rect a, Rect b) {
		Rect r = new Rect(a);
		r.union(b);
		return r;
	}

	public static Point get_center_rect(Rect r) {
		return new Point(r.centerX(), r.centerY());
	}

	public static int get_max(int a, int b) {
		return Math.max(a, b);
	}
}
