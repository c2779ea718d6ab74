package com.norneno.realvisors4;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.norneno.c.Vars;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the selected archive recording (Vars.films[Vars.last_selected_index]): an AVI of JPEG
 * frames ('00dc' chunks in the 'movi' list), decoded one by one and drawn on the layout's PlayView.
 */
public class Player extends Activity {

	PlayView play_view = null;
	Thread play_thread = null;
	volatile boolean stop_play = false;
	int cur_frame = 0;
	String film_path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
		}
		setContentView(MyU.gl(this, "activity_player"));
		play_view = (PlayView) MyU.gv(this, "play_view");
		film_path = get_film_path();
		if (film_path == null) finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (film_path != null) start_play();
	}

	@Override
	protected void onPause() {
		stop_play();
		super.onPause();
	}

	/** The selected entry with the first extension of its type that exists on disk; null if none. */
	private String get_film_path() {
		try {
			String name = MyU.get_core_path_films(this, Vars.archive_file_index) + Vars.films[Vars.last_selected_index];
			for (String ext : MyU.get_ext_files_from_index_type(Vars.archive_file_index))
				if (MyU.check_exist_file(name + ext)) return name + ext;
		} catch (Exception e) {
		}
		return null;
	}

	private void start_play() {
		stop_play = false;
		play_thread = new Thread(new Runnable() {
			public void run() {
				play_film();
			}
		});
		play_thread.start();
	}

	private void stop_play() {
		stop_play = true;
		if (play_thread != null) {
			try {
				play_thread.join(1000);
			} catch (InterruptedException e) {
			}
			play_thread = null;
		}
	}

	/** Draws the frames from cur_frame on at the file's frame rate; a finished film replays on the next start. */
	private void play_film() {
		List<long[]> frames = get_avi_frames(film_path);
		if (cur_frame >= frames.size()) cur_frame = 0;
		int[] avih = get_avih(film_path);
		long period_ms = (avih != null && avih[0] > 0) ? avih[0] / 1000 : 100;

		// the surface must exist before anything can be drawn
		for (int i = 0; i < 150 && !stop_play && !play_view.was_created_surf; i++)
			MyU.do_sleep(20);

		try (RandomAccessFile raf = new RandomAccessFile(film_path, "r")) {
			while (!stop_play && cur_frame < frames.size()) {
				long t0 = System.currentTimeMillis();
				byte[] jpeg = read_avi_frame(raf, frames.get(cur_frame));
				Bitmap bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
				if (bm != null) play_view.try_draw_frame(bm);
				cur_frame++;
				long rest = period_ms - (System.currentTimeMillis() - t0);
				if (rest > 0) MyU.do_sleep((int) rest);
			}
		} catch (Exception e) {
		}
	}

	/** {width, height} of an AVI's frames: from its main header, else from the first frame. */
	public static int[] get_size_avi(String path) {
		int[] avih = get_avih(path);
		if (avih != null && avih[1] > 0 && avih[2] > 0) return new int[]{avih[1], avih[2]};
		try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
			List<long[]> frames = get_avi_frames(path);
			if (frames.size() > 0) {
				byte[] jpeg = read_avi_frame(raf, frames.get(0));
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, opt);
				return new int[]{opt.outWidth, opt.outHeight};
			}
		} catch (Exception e) {
		}
		return new int[]{0, 0};
	}

	/** {microseconds per frame, width, height} from the 'avih' chunk near the start of the file; null if absent. */
	static int[] get_avih(String path) {
		try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
			byte[] b = new byte[(int) Math.min(raf.length(), 4096)];
			raf.readFully(b);
			for (int i = 0; i + 48 <= b.length; i++)
				if (b[i] == 'a' && b[i + 1] == 'v' && b[i + 2] == 'i' && b[i + 3] == 'h')
					return new int[]{le_int(b, i + 8), le_int(b, i + 8 + 32), le_int(b, i + 8 + 36)};
		} catch (Exception e) {
		}
		return null;
	}

	static int le_int(byte[] b, int p) {
		return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8 | (b[p + 2] & 0xFF) << 16 | (b[p + 3] & 0xFF) << 24;
	}

	/**
	 * {offset, length} of every video frame ('##dc' / '##db' chunk inside a 'movi' list) of an AVI
	 * file, in file order. A file still being written (list sizes 0 or past the end) is read up to
	 * its last whole chunk.
	 */
	public static List<long[]> get_avi_frames(String path) {
		List<long[]> frames = new ArrayList<long[]>();
		try (RandomAccessFile raf = new RandomAccessFile(path, "r")) {
			walk_avi(raf, 0, raf.length(), false, frames);
		} catch (Exception e) {
		}
		return frames;
	}

	private static void walk_avi(RandomAccessFile raf, long pos, long end, boolean in_movi, List<long[]> frames) throws Exception {
		byte[] id = new byte[4];
		while (pos + 8 <= end) {
			raf.seek(pos);
			raf.readFully(id);
			long size = Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL;
			String sid = new String(id, "US-ASCII");
			if (sid.equals("RIFF") || sid.equals("LIST")) {
				if (pos + 12 > end) return;
				raf.readFully(id);
				long list_end = (size < 4 || pos + 8 + size > end) ? end : pos + 8 + size;
				walk_avi(raf, pos + 12, list_end, in_movi || new String(id, "US-ASCII").equals("movi"), frames);
				pos = list_end + (list_end < end ? (size & 1) : 0);
				continue;
			}
			if (pos + 8 + size > end) return;
			if (in_movi && (sid.endsWith("dc") || sid.endsWith("db")) && size > 0)
				frames.add(new long[]{pos + 8, size});
			pos += 8 + size + (size & 1);
		}
	}

	/** The bytes of one frame found by get_avi_frames. */
	public static byte[] read_avi_frame(RandomAccessFile raf, long[] frame) throws Exception {
		byte[] b = new byte[(int) frame[1]];
		raf.seek(frame[0]);
		raf.readFully(b);
		return b;
	}
}
