/*
 * Loads the whole file named by the intent's data as UTF-8 text into the log view and uses the
 * file name as the title.
 */
package com.norneno.realvisors4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

/** Shows the text of a log file; intent data = the file's absolute path. */
public class Show_Log_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyU.gl(this, "activity_show_log"));
		TextView log_text = (TextView) MyU.gv(this, "id_log_text");
		String path = getIntent().getDataString();
		try {
			File file = new File(path);
			setTitle(file.getName());
			// Any failure, such as no path or an unreadable file, leaves the screen as laid out.
			log_text.setText(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		} catch (Exception e) {
		}
	}
}
