package com.norneno.realvisors4;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.norneno.c.Vars;

/**
 * Runs on the UI thread after a connect (OpenSocket) or a request (PostURL) ends.
 * MODE_CONNECT_REALVIZOR: the remote viewer's connect on Vars.openSocket; OpenSocket.result
 * tells the outcome. A connect starts the receiver thread Vars.recepter, a failed one shows
 * the screen's status message.
 */
public class AsyncUpdate_UI implements Runnable {

	public static final int MODE_CONNECT_REALVIZOR = 1;

	static final Handler mHandler = new Handler(Looper.getMainLooper());

	int mode;
	Activity activity;

	public AsyncUpdate_UI(int mode, Activity activity) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if (mode == MODE_CONNECT_REALVIZOR) {
				on_connect_realvizor();
			}
		} catch (Exception e) {
		}
	}

	void on_connect_realvizor() {
		OpenSocket os = Vars.openSocket;
		if (OpenSocket.result == 0 && os != null && !os.IS_socket_closed()) {
			if (Vars.recepter != null) {
				Vars.recepter.stopTread(0);
			}
			Vars.recepter = new Recepter(os, activity);
			Vars.recepter.start();
		} else {
			show_status_message(activity);
		}
	}

	/**
	 * The viewer's status bar (tap = reconnect). The viewer may still be opening (its overlay
	 * comes about 2 s after start): retried every 500 ms, a toast when it never shows.
	 */
	public static void show_status_message(Activity activity) {
		show_status_message(activity, 8);
	}

	static void show_status_message(final Activity activity, final int tries) {
		MainPageActivity mpa = MainPageActivity.it;
		if (mpa != null && mpa.id_Layout_message != null) {
			if (mpa.cur_status_message_remote_access != null) {
				mpa.cur_status_message_remote_access.setText(MyU.gs(mpa, "cur_status_message_remote_access"));
			}
			mpa.id_Layout_message.setVisibility(View.VISIBLE);
		} else if (tries > 0) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					show_status_message(activity, tries - 1);
				}
			}, 500);
		} else if (activity != null) {
			MyU.Show_toast(activity, MyU.gs(activity, "cur_status_message_remote_access"), Toast.LENGTH_LONG);
		}
	}
}
