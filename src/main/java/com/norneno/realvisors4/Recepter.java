package com.norneno.realvisors4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;

import com.norneno.c.Vars;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/*
 * Receiver thread of the remote viewer (Vars.recepter), and the one place of the wire format
 * spoken over OpenSocket's DataInputStream/DataOutputStream (big-endian; String = writeUTF).
 * One message = int code, then its fields:
 *
 *  viewer -> server
 *   CMD_GET_FRAME          1  int canal                       (pull: one frame per request)
 *   CMD_ZOOM               2  int inc (+1/-1)
 *   CMD_CHANGE_CAMERA      3  int camera_index (0/1)
 *   CMD_GET_ARCHIVE_LIST   4  int days_ago (0, 1, 999 = all)
 *   CMD_GET_ARCHIVE_FILES  5  int from, int to                (rows of the last list)
 *   CMD_PREFS_FILE         6  int n, n x (String key, String typed_value)
 *                             typed_value = type char (b,i,l,f,s) + value text
 *   CMD_FINISHING          7  -                               (either side: the sender closes)
 *  server -> viewer
 *   ANS_INFO             101  int cn_canals, int cn_cameras, int zoom, cn_canals x int canal
 *                             (sent on connect and after a camera change)
 *   ANS_FRAME            102  int canal, int len, len bytes JPEG (len 0 = no frame yet)
 *   ANS_ZOOM             103  int zoom
 *   ANS_ARCHIVE_LIST     104  int n, n x String name (no extension)
 *   ANS_FILE             105  String file_name, int len, len bytes
 */
public class Recepter extends Thread {

	public static final int CMD_GET_FRAME = 1;
	public static final int CMD_ZOOM = 2;
	public static final int CMD_CHANGE_CAMERA = 3;
	public static final int CMD_GET_ARCHIVE_LIST = 4;
	public static final int CMD_GET_ARCHIVE_FILES = 5;
	public static final int CMD_PREFS_FILE = 6;
	public static final int CMD_FINISHING = 7;
	public static final int ANS_INFO = 101;
	public static final int ANS_FRAME = 102;
	public static final int ANS_ZOOM = 103;
	public static final int ANS_ARCHIVE_LIST = 104;
	public static final int ANS_FILE = 105;

	static final int MAX_LEN_BLOCK = 256 * 1024 * 1024;

	/** One message read by read_message: code and the fields of its layout. */
	public static class Msg {
		public int code;
		public int[] args = new int[0];
		public String name = null;
		public String[] names = new String[0];
		public String[] values = new String[0];
		public byte[] data = null;
	}

	// writes leave the UI thread through this one sender, in order
	static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "recepter_sender");
			t.setDaemon(true);
			return t;
		}
	});

	public boolean frames_was_opened = false;
	boolean flStop = false;
	boolean frame_requested = false;
	volatile boolean ui_post_pending = false;
	OpenSocket openSocket;
	Activity activity;

	public Recepter(OpenSocket openSocket, Activity activity) {
		this.openSocket = openSocket;
		this.activity = activity;
		setDaemon(true);
	}

	//================= reading =================
	public static Msg read_message(DataInputStream dis) throws IOException {
		Msg m = new Msg();
		m.code = dis.readInt();
		switch (m.code) {
		case CMD_GET_FRAME: case CMD_ZOOM: case CMD_CHANGE_CAMERA: case CMD_GET_ARCHIVE_LIST: case ANS_ZOOM:
			m.args = read_ints(dis, 1);
			break;
		case CMD_GET_ARCHIVE_FILES:
			m.args = read_ints(dis, 2);
			break;
		case CMD_PREFS_FILE: {
			int n = read_len(dis);
			m.names = new String[n];
			m.values = new String[n];
			for (int i = 0; i < n; i++) {
				m.names[i] = dis.readUTF();
				m.values[i] = dis.readUTF();
			}
			break;
		}
		case CMD_FINISHING:
			break;
		case ANS_INFO: {
			int[] head = read_ints(dis, 3);
			int n = head[0];
			if (n < 0) throw new IOException("bad canals");
			int[] canals = read_ints(dis, n);
			m.args = new int[3 + n];
			System.arraycopy(head, 0, m.args, 0, 3);
			System.arraycopy(canals, 0, m.args, 3, n);
			break;
		}
		case ANS_FRAME:
			m.args = read_ints(dis, 1);
			m.data = read_block(dis);
			break;
		case ANS_ARCHIVE_LIST: {
			int n = read_len(dis);
			m.names = new String[n];
			for (int i = 0; i < n; i++)
				m.names[i] = dis.readUTF();
			break;
		}
		case ANS_FILE:
			m.name = dis.readUTF();
			m.data = read_block(dis);
			break;
		default:
			throw new IOException("unknown code " + m.code);
		}
		return m;
	}

	static int[] read_ints(DataInputStream dis, int n) throws IOException {
		int[] a = new int[n];
		for (int i = 0; i < n; i++)
			a[i] = dis.readInt();
		return a;
	}

	static int read_len(DataInputStream dis) throws IOException {
		int n = dis.readInt();
		if (n < 0 || n > MAX_LEN_BLOCK) throw new IOException("bad length " + n);
		return n;
	}

	static byte[] read_block(DataInputStream dis) throws IOException {
		byte[] b = new byte[read_len(dis)];
		dis.readFully(b);
		return b;
	}

	//================= writing =================
	static void write_ints(DataOutputStream dos, int code, int... args) throws IOException {
		synchronized (dos) {
			dos.writeInt(code);
			for (int a : args)
				dos.writeInt(a);
			dos.flush();
		}
	}

	public static void write_get_frame(DataOutputStream dos, int canal) throws IOException {
		write_ints(dos, CMD_GET_FRAME, canal);
	}

	public static void write_zoom_request(DataOutputStream dos, int inc) throws IOException {
		write_ints(dos, CMD_ZOOM, inc);
	}

	public static void write_change_camera(DataOutputStream dos, int camera_index) throws IOException {
		write_ints(dos, CMD_CHANGE_CAMERA, camera_index);
	}

	public static void write_get_archive_list(DataOutputStream dos, int days_ago) throws IOException {
		write_ints(dos, CMD_GET_ARCHIVE_LIST, days_ago);
	}

	/** Oldest modification time a CMD_GET_ARCHIVE_LIST of days_ago takes: the start of that day, 0 for 999 (all). */
	public static long archive_from_ms(int days_ago) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -days_ago);
		return (days_ago >= 999) ? 0 : c.getTimeInMillis();
	}

	public static void write_get_archive_files(DataOutputStream dos, int from, int to) throws IOException {
		write_ints(dos, CMD_GET_ARCHIVE_FILES, from, to);
	}

	public static void write_finishing(DataOutputStream dos) throws IOException {
		write_ints(dos, CMD_FINISHING);
	}

	/** The preferences as key / typed value pairs. */
	public static void write_prefs_file(DataOutputStream dos, SharedPreferences prefs) throws IOException {
		Map<String, ?> all = prefs.getAll();
		synchronized (dos) {
			dos.writeInt(CMD_PREFS_FILE);
			dos.writeInt(all.size());
			for (Map.Entry<String, ?> e : all.entrySet()) {
				Object v = e.getValue();
				char t = (v instanceof Boolean) ? 'b' : (v instanceof Integer) ? 'i' : (v instanceof Long) ? 'l'
						: (v instanceof Float) ? 'f' : 's';
				dos.writeUTF(e.getKey());
				dos.writeUTF(t + String.valueOf(v));
			}
			dos.flush();
		}
	}

	/** Puts one typed value of a CMD_PREFS_FILE message into an editor. */
	public static void put_typed_pref(SharedPreferences.Editor ed, String key, String typed_value) {
		String v = typed_value.substring(1);
		switch (typed_value.charAt(0)) {
		case 'b': ed.putBoolean(key, Boolean.parseBoolean(v)); break;
		case 'i': ed.putInt(key, Integer.parseInt(v)); break;
		case 'l': ed.putLong(key, Long.parseLong(v)); break;
		case 'f': ed.putFloat(key, Float.parseFloat(v)); break;
		default: ed.putString(key, v);
		}
	}

	public static void write_info(DataOutputStream dos, int[] canals, int cn_cameras, int zoom) throws IOException {
		synchronized (dos) {
			dos.writeInt(ANS_INFO);
			dos.writeInt(canals.length);
			dos.writeInt(cn_cameras);
			dos.writeInt(zoom);
			for (int c : canals)
				dos.writeInt(c);
			dos.flush();
		}
	}

	public static void write_frame(DataOutputStream dos, int canal, byte[] jpeg) throws IOException {
		synchronized (dos) {
			dos.writeInt(ANS_FRAME);
			dos.writeInt(canal);
			dos.writeInt(jpeg == null ? 0 : jpeg.length);
			if (jpeg != null)
				dos.write(jpeg);
			dos.flush();
		}
	}

	public static void write_zoom(DataOutputStream dos, int zoom) throws IOException {
		write_ints(dos, ANS_ZOOM, zoom);
	}

	public static void write_archive_list(DataOutputStream dos, String[] names) throws IOException {
		synchronized (dos) {
			dos.writeInt(ANS_ARCHIVE_LIST);
			dos.writeInt(names.length);
			for (String s : names)
				dos.writeUTF(s);
			dos.flush();
		}
	}

	public static void write_file(DataOutputStream dos, String file_name, byte[] data) throws IOException {
		synchronized (dos) {
			dos.writeInt(ANS_FILE);
			dos.writeUTF(file_name);
			dos.writeInt(data.length);
			dos.write(data);
			dos.flush();
		}
	}

	//================= requests of the viewer (over Vars.openSocket) =================
	interface Writer {
		void write(DataOutputStream dos) throws IOException;
	}

	/** Queues one write on Vars.openSocket; null when there is no stream. */
	static Future<?> post_write(final Writer w) {
		final OpenSocket os = Vars.openSocket;
		if (os == null || os.dos == null)
			return null;
		return sender.submit(new Runnable() {
			public void run() {
				try {
					DataOutputStream dos = os.dos;
					if (dos != null)
						w.write(dos);
				} catch (Exception e) {
				}
			}
		});
	}

	public static void call_get_frame(final int canal) {
		post_write(new Writer() { public void write(DataOutputStream dos) throws IOException { write_get_frame(dos, canal); } });
	}

	public static void call_zoom(final int inc) {
		post_write(new Writer() { public void write(DataOutputStream dos) throws IOException { write_zoom_request(dos, inc); } });
	}

	public static void call_change_camera(final int camera_index) {
		post_write(new Writer() { public void write(DataOutputStream dos) throws IOException { write_change_camera(dos, camera_index); } });
	}

	public static void call_archive_list(final int days_ago) {
		post_write(new Writer() { public void write(DataOutputStream dos) throws IOException { write_get_archive_list(dos, days_ago); } });
	}

	public static void call_archive_files(final int from, final int to) {
		post_write(new Writer() { public void write(DataOutputStream dos) throws IOException { write_get_archive_files(dos, from, to); } });
	}

	/** Tells the server the viewer leaves, waiting up to 1 s for the write. */
	public static void call_finishing() {
		Future<?> f = post_write(new Writer() { public void write(DataOutputStream dos) throws IOException { write_finishing(dos); } });
		try {
			if (f != null)
				f.get(1000, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
		}
	}

	//================= members the screen calls =================
	/** The end of the stream that follows is expected: no reconnect message for it. */
	public void send_finishing() {
		flStop = true;
		call_finishing();
	}

	/** Ends the loop; shutting the input down releases a blocked read. */
	public void stopTread(int mess_code) {
		flStop = true;
		try {
			if (openSocket.sc != null)
				openSocket.sc.shutdownInput();
		} catch (Exception e) {
		}
	}

	public void invoke_send_preferences_file() {
		final SharedPreferences prefs = Vars.myprefs;
		if (prefs == null)
			return;
		post_write(new Writer() { public void write(DataOutputStream dos) throws IOException { write_prefs_file(dos, prefs); } });
	}

	/** One frame request of the current channel in flight at a time. */
	public synchronized void request_new_frame() {
		if (frame_requested)
			return;
		frame_requested = true;
		call_get_frame(get_cur_canal());
	}

	static int get_cur_canal() {
		try {
			return Vars.cur_arr_of_canals[Vars.cur_canal_index];
		} catch (Exception e) {
			return Vars.cur_canal;
		}
	}

	//================= the loop =================
	@Override
	public void run() {
		try {
			DataInputStream dis = openSocket.dis;
			while (!flStop) {
				Msg m = read_message(dis);
				if (m.code == CMD_FINISHING)
					break;
				on_message(m);
			}
		} catch (Exception e) {
		}
		if (!flStop) {
			// the server went away: offer the reconnect message
			run_on_ui(new Runnable() {
				public void run() {
					AsyncUpdate_UI.show_status_message(activity);
				}
			});
		}
	}

	void on_message(Msg m) {
		switch (m.code) {
		case ANS_INFO:
			on_info(m.args);
			break;
		case ANS_FRAME:
			on_frame(m.args[0], m.data);
			break;
		case ANS_ZOOM:
			on_zoom(m.args[0]);
			break;
		case ANS_ARCHIVE_LIST:
			on_archive_list(m.names);
			break;
		case ANS_FILE:
			on_file(m.name, m.data);
			break;
		}
	}

	/**
	 * The server's channels and cameras. The channels shown are those of the user's list
	 * (Vars.cur_stroka_of_all_canals) that the server has, else all of the server's.
	 */
	void on_info(int[] a) {
		int n = a[0];
		int[] canals = new int[n];
		System.arraycopy(a, 3, canals, 0, n);
		Vars.cn_total_canals_on_server = n;
		Vars.cn_total_cameras_at_remote_android = a[1];
		Vars.cur_zoom_camera = a[2];
		ArrayList<Integer> wanted = new ArrayList<Integer>();
		String st = (Vars.cur_stroka_of_all_canals == null) ? "" : Vars.cur_stroka_of_all_canals;
		for (String p : st.split("[,;\\s]+")) {
			try {
				int c = Integer.parseInt(p);
				for (int k : canals)
					if (k == c && !wanted.contains(c))
						wanted.add(c);
			} catch (Exception e) {
			}
		}
		if (wanted.size() > 0) {
			canals = new int[wanted.size()];
			for (int i = 0; i < canals.length; i++)
				canals[i] = wanted.get(i);
		}
		if (canals.length > 0) {
			Vars.cur_arr_of_canals = canals;
			Vars.num_cur_canals = canals.length;
			Vars.cur_canal_index = MyU.get_legal_index(canals.length, Vars.cur_canal_index);
			Vars.cur_canal = canals[Vars.cur_canal_index];
		}
		run_on_ui(new Runnable() {
			public void run() {
				MainPageActivity mpa = MainPageActivity.it;
				if (mpa != null)
					mpa.ShowControls_for_curcanal();
			}
		});
		request_new_frame();
	}

	void on_frame(int canal, byte[] jpeg) {
		synchronized (this) {
			frame_requested = false;
		}
		Bitmap bm = null;
		if (jpeg != null && jpeg.length > 0)
			bm = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		if (bm != null) {
			draw_frame(bm);
			bm.recycle();
			frames_was_opened = true;
			show_frames_opened();
		}
		if (!flStop)
			request_new_frame();
	}

	/**
	 * Shows the translation layout and the channel controls; again after the screen rebuilt its
	 * overlays (they come back hidden).
	 */
	void show_frames_opened() {
		final MainPageActivity mpa = MainPageActivity.it;
		if (mpa == null || ui_post_pending)
			return;
		boolean need = !mpa.was_incoming_frames
				|| (mpa.id_layout_translation != null && mpa.id_layout_translation.getVisibility() != View.VISIBLE);
		if (!need)
			return;
		ui_post_pending = true;
		mpa.runOnUiThread(new Runnable() {
			public void run() {
				ui_post_pending = false;
				if (mpa.id_layout_translation != null)
					mpa.id_layout_translation.setVisibility(View.VISIBLE);
				mpa.frames_was_opened__realvizor();
			}
		});
	}

	/** Draws on the viewer's surface (surf_view_webcam), else on a PlayView. */
	static void draw_frame(Bitmap bm) {
		MainPageActivity mpa = MainPageActivity.it;
		TextureView tv = (mpa != null) ? mpa.display_surface_view : null;
		boolean done = false;
		if (tv != null && tv.isAvailable()) {
			Canvas canvas = null;
			try {
				canvas = tv.lockCanvas();
				if (canvas != null) {
					canvas.drawBitmap(bm, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
					done = true;
				}
			} catch (Exception e) {
			} finally {
				if (canvas != null)
					tv.unlockCanvasAndPost(canvas);
			}
		}
		if (!done && PlayView.it != null && PlayView.it.was_created_surf)
			PlayView.it.try_draw_frame(bm);
	}

	void on_zoom(final int zoom) {
		Vars.cur_zoom_camera = zoom;
		run_on_ui(new Runnable() {
			public void run() {
				MainPageActivity mpa = MainPageActivity.it;
				if (mpa != null)
					mpa.set_enabled_zoom_buttons(zoom);
			}
		});
	}

	/** Shows the server's list in the archive screen (remote list, index 4). */
	void on_archive_list(String[] names) {
		Vars.films_for_client = names;
		Vars.Archive_Mode = 1;
		Vars.archive_file_index = 4;
		run_on_ui(new Runnable() {
			public void run() {
				Archive_Activity aa = Archive_Activity.it;
				if (aa != null) {
					aa.mHandler_films.post(aa.prep_films);
				} else {
					MyU.Call_page((MainPageActivity.it != null) ? MainPageActivity.it : activity, Archive_Activity.class, null, null, null);
				}
			}
		});
	}

	/** A downloaded recording goes to the local downloaded folder (index 3). */
	void on_file(String file_name, byte[] data) {
		Context ctx = (activity != null) ? activity : MainPageActivity.it;
		String dir = MyU.get_core_path_films(ctx, 3);
		new File(dir).mkdirs();
		MyU.save_bytearr_to_file(new File(dir, MyU.get_filename_only(file_name)).getPath(), data);
		run_on_ui(new Runnable() {
			public void run() {
				Archive_Activity aa = Archive_Activity.it;
				if (aa != null)
					aa.mHandler_films.post(aa.prep_films);
			}
		});
	}

	void run_on_ui(Runnable r) {
		Activity a = (MainPageActivity.it != null) ? MainPageActivity.it : activity;
		if (a != null)
			a.runOnUiThread(r);
	}
}
