package com.norneno.realvisors4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Waiting screen while a file is being sent: the settings file (data "SEND_PREF_FILE") or
 * requested archive files (data "archive_file_index"). Closed by the user, or by
 * AlarmClassUtils.Activity_waite_send_file_dialog_FINISH when the sending ends.
 */
public class Activity_waite_send_file_dialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyU.gl(this, "activity_waite_send_file_dialog"));
		String data = getIntent().getDataString();
		boolean pref_file = "SEND_PREF_FILE".equals(data);
		((TextView) MyU.gv(this, "id_text")).setText(MyU.gs(this, pref_file ? "waite_send_pref_file" : "waite_send_archive_file"));
		((Button) MyU.gv(this, "id_cancel")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
