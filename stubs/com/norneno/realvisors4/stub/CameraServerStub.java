package com.norneno.realvisors4.stub;

import com.norneno.realvisors4.Recepter;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/*
 * STAND-IN for the remote camera server (the REALVIZOR server the remote viewer connects to), which
 * is not part of this project. It listens on loopback only and speaks the wire format of Recepter
 * (its read_message / write_* methods). It serves what it finds in the folder it is given:
 *   FOLDER/<n>/*.jpg   the JPEG frames of channel n (a folder named by the channel number); each
 *                      frame request of a channel gets that channel's next file, in name order, round robin
 *   FOLDER/archive/*   the recordings, listed without extension and sent on request
 * It keeps a zoom level (0..MAX_ZOOM) and a current camera that the viewer's requests change, and
 * says how many channels and cameras (CN_CAMERAS) it has. A frame takes FRAME_MS; cn_viewers counts
 * the viewers connected.
 * Run: java -cp target/classes:ANDROID_ALL_JAR com.norneno.realvisors4.stub.CameraServerStub PORT FOLDER
 * (PORT 0 = any free port; the bound port is printed).
 */
public class CameraServerStub extends Thread {

	public static final int MAX_ZOOM = 10;
	public static final int CN_CAMERAS = 2;
	public static final int FRAME_MS = 100;	// a camera of 10 frames a second

	public volatile int zoom = 0;
	public volatile int camera = 0;
	public volatile int cn_viewers = 0;
	final File folder;
	final ServerSocket server;
	final ArrayList<Socket> clients = new ArrayList<Socket>();
	final int[] next_frame = new int[1000];

	public CameraServerStub(int port, File folder) throws IOException {
		this.folder = folder;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		setDaemon(true);
	}

	public static void main(String[] args) throws Exception {
		CameraServerStub s = new CameraServerStub(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("CameraServerStub on 127.0.0.1:" + s.get_port() + " serving " + args[1]);
		s.run();
	}

	public int get_port() {
		return server.getLocalPort();
	}

	@Override
	public void run() {
		try {
			while (true) {
				final Socket sc = server.accept();
				synchronized (clients) {
					clients.add(sc);
				}
				new Thread() {
					public void run() {
						serve(sc);
					}
				}.start();
			}
		} catch (IOException e) {
		}
	}

	/** Stops listening and drops the viewers. */
	public void close() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			for (Socket sc : clients)
				try {
					sc.close();
				} catch (IOException e) {
				}
		}
	}

	void serve(Socket sc) {
		cn_viewers++;
		try (Socket s = sc) {
			DataInputStream dis = new DataInputStream(sc.getInputStream());
			DataOutputStream dos = new DataOutputStream(sc.getOutputStream());
			Recepter.write_info(dos, get_canals(), CN_CAMERAS, zoom);
			String[] last_list = new String[0];
			while (true) {
				Recepter.Msg m = Recepter.read_message(dis);
				switch (m.code) {
				case Recepter.CMD_GET_FRAME:
					try {
						Thread.sleep(FRAME_MS);
					} catch (InterruptedException e) {
					}
					Recepter.write_frame(dos, m.args[0], next_frame(m.args[0]));
					break;
				case Recepter.CMD_ZOOM:
					zoom = Math.max(0, Math.min(MAX_ZOOM, zoom + m.args[0]));
					Recepter.write_zoom(dos, zoom);
					break;
				case Recepter.CMD_CHANGE_CAMERA:
					camera = m.args[0];
					Recepter.write_info(dos, get_canals(), CN_CAMERAS, zoom);
					break;
				case Recepter.CMD_GET_ARCHIVE_LIST:
					last_list = list_archive(m.args[0]);
					String[] names = new String[last_list.length];
					for (int i = 0; i < names.length; i++)
						names[i] = last_list[i].replaceFirst("\\.[^.]*$", "");
					Recepter.write_archive_list(dos, names);
					break;
				case Recepter.CMD_GET_ARCHIVE_FILES:
					for (int i = Math.max(0, m.args[0]); i <= m.args[1] && i < last_list.length; i++)
						Recepter.write_file(dos, last_list[i], Files.readAllBytes(new File(folder, "archive/" + last_list[i]).toPath()));
					break;
				case Recepter.CMD_FINISHING:
					return;
				}
			}
		} catch (IOException e) {
		}
		cn_viewers--;
	}

	/** The numbers of the channel folders, ascending. */
	int[] get_canals() {
		ArrayList<Integer> list = new ArrayList<Integer>();
		File[] dirs = folder.listFiles();
		if (dirs != null)
			for (File d : dirs)
				if (d.isDirectory() && d.getName().matches("\\d{1,3}"))
					list.add(Integer.parseInt(d.getName()));
		int[] canals = new int[list.size()];
		for (int i = 0; i < canals.length; i++)
			canals[i] = list.get(i);
		Arrays.sort(canals);
		return canals;
	}

	byte[] next_frame(int canal) throws IOException {
		String[] names = new File(folder, String.valueOf(canal)).list((d, n) -> n.toLowerCase().endsWith(".jpg"));
		if (names == null || names.length == 0 || canal < 0 || canal >= next_frame.length)
			return null;
		Arrays.sort(names);
		String name = names[next_frame[canal]++ % names.length];
		return Files.readAllBytes(new File(folder, canal + "/" + name).toPath());
	}

	/** Recordings of the last days_ago days (999 = all), in name order. */
	String[] list_archive(int days_ago) {
		long from_ms = Recepter.archive_from_ms(days_ago);
		ArrayList<String> list = new ArrayList<String>();
		File[] files = new File(folder, "archive").listFiles();
		if (files != null)
			for (File f : files)
				if (f.isFile() && f.lastModified() >= from_ms)
					list.add(f.getName());
		String[] arr = list.toArray(new String[0]);
		Arrays.sort(arr);
		return arr;
	}
}
