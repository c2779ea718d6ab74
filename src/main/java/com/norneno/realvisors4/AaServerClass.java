package com.norneno.realvisors4;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;

import com.norneno.c.Vars;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * "My phone as server" (MyServer_Service.myServerTask): a TCP listener on the server port that
 * serves one remote viewer at a time with this phone's cameras, in the wire format of Recepter.
 * Channel k is camera object k-1; frames are the last preview frames (GameView) as JPEG.
 */
public class AaServerClass extends Thread {

	static final int DEFAULT_PORT = 17000;
	static final int WAIT_FRAME_MS = 1000;

	Context mcontext;
	AlarmClass alarmObj;
	int port;
	volatile boolean flStop = false;
	ServerSocket server = null;
	Socket client = null;
	// full file names of the last archive list sent, for CMD_GET_ARCHIVE_FILES rows
	String[] last_list = new String[0];

	public AaServerClass(Context context, AlarmClass alarmObj, String port) {
		this.mcontext = context;
		this.alarmObj = alarmObj;
		try {
			this.port = Integer.parseInt(port.trim());
		} catch (Exception e) {
			this.port = DEFAULT_PORT;
		}
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			server = new ServerSocket(port);
			while (!flStop) {
				Socket sc = server.accept();
				client = sc;
				serve(sc);
				try {
					sc.close();
				} catch (Exception e) {
				}
				client = null;
			}
		} catch (Exception e) {
		}
		close_all();
	}

	/** Stops listening and drops the viewer; yes_wait waits up to 2 s for the thread. */
	public void do_stop(boolean yes_wait) {
		flStop = true;
		close_all();
		if (yes_wait) {
			try {
				join(2000);
			} catch (Exception e) {
			}
		}
	}

	void close_all() {
		try {
			if (client != null)
				client.close();
		} catch (Exception e) {
		}
		try {
			if (server != null)
				server.close();
		} catch (Exception e) {
		}
	}

	void serve(Socket sc) {
		try {
			DataInputStream dis = new DataInputStream(sc.getInputStream());
			DataOutputStream dos = new DataOutputStream(sc.getOutputStream());
			send_info(dos);
			long[] sent_counter = new long[GameView.MAX_CAMS];
			while (!flStop) {
				Recepter.Msg m = Recepter.read_message(dis);
				switch (m.code) {
				case Recepter.CMD_GET_FRAME: {
					int canal = m.args[0];
					int i = canal - 1;
					byte[] jpeg = null;
					if (i >= 0 && i < GameView.MAX_CAMS) {
						// waits for a frame newer than the last one sent
						long t0 = System.currentTimeMillis();
						while (!flStop && GameView.get_frame_counter(i) == sent_counter[i]
								&& System.currentTimeMillis() - t0 < WAIT_FRAME_MS) {
							MyU.do_sleep(20);
						}
						sent_counter[i] = GameView.get_frame_counter(i);
						jpeg = GameView.get_last_jpeg(i, Vars.Jpeg_Compress_Quality);
					}
					Recepter.write_frame(dos, canal, jpeg);
					break;
				}
				case Recepter.CMD_ZOOM:
					alarmObj.setzoom(m.args[0]);
					Recepter.write_zoom(dos, Vars.cur_zoom_camera);
					break;
				case Recepter.CMD_CHANGE_CAMERA:
					change_camera(m.args[0]);
					send_info(dos);
					break;
				case Recepter.CMD_GET_ARCHIVE_LIST:
					Recepter.write_archive_list(dos, make_archive_list(m.args[0]));
					break;
				case Recepter.CMD_GET_ARCHIVE_FILES:
					send_files(dos, m.args[0], m.args[1]);
					break;
				case Recepter.CMD_PREFS_FILE:
					apply_prefs(m.names, m.values);
					break;
				case Recepter.CMD_FINISHING:
					return;
				}
			}
		} catch (Exception e) {
		}
	}

	void send_info(DataOutputStream dos) throws Exception {
		int n = alarmObj.How_many_all_canals_in_gadget();
		int[] canals = new int[n];
		for (int i = 0; i < n; i++)
			canals[i] = i + 1;
		Recepter.write_info(dos, canals, Camera.getNumberOfCameras(), Vars.cur_zoom_camera);
	}

	/** The viewer's front/back choice becomes this phone's camera; the monitor is rebuilt. */
	void change_camera(int camera_index) {
		Vars.camera_index = camera_index;
		MyU.Save_preferences("camera_index", String.valueOf(camera_index));
		final Activity a = Start.it;
		if (a != null) {
			a.runOnUiThread(new Runnable() {
				public void run() {
					Start.it.restart_monitor_w_dtc_screen();
				}
			});
		}
	}

	/** Recordings (index 0) of the last days_ago days (999 = all), oldest first, without extension. */
	String[] make_archive_list(int days_ago) {
		String dir = MyU.get_core_path_films(mcontext, 0);
		String ext = MyU.get_ext_files_from_index_type(0)[0];
		long from_ms = Recepter.archive_from_ms(days_ago);
		File[] files = new File(dir).listFiles();
		ArrayList<String> full = new ArrayList<String>();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && f.getName().endsWith(ext) && f.lastModified() >= from_ms)
					full.add(f.getName());
			}
		}
		String[] arr = full.toArray(new String[0]);
		Arrays.sort(arr);
		last_list = arr;
		String[] names = new String[arr.length];
		for (int i = 0; i < arr.length; i++)
			names[i] = arr[i].substring(0, arr[i].length() - ext.length());
		return names;
	}

	void send_files(DataOutputStream dos, int from, int to) throws Exception {
		String dir = MyU.get_core_path_films(mcontext, 0);
		for (int i = Math.max(0, from); i <= to && i < last_list.length; i++) {
			File f = new File(dir, last_list[i]);
			byte[] data = new byte[(int) f.length()];
			FileInputStream in = new FileInputStream(f);
			try {
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0)
						break;
					n += r;
				}
			} finally {
				in.close();
			}
			Recepter.write_file(dos, last_list[i], data);
		}
	}

	/** The viewer's settings file is stored into this phone's preferences. */
	void apply_prefs(String[] keys, String[] values) {
		MyU.get_my_pref(mcontext, null);
		SharedPreferences.Editor ed = Vars.myprefs.edit();
		for (int i = 0; i < keys.length; i++) {
			try {
				Recepter.put_typed_pref(ed, keys[i], values[i]);
			} catch (Exception e) {
			}
		}
		ed.apply();
	}
}
