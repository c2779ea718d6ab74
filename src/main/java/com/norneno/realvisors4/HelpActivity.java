package com.norneno.realvisors4;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows a help text. Intent data: the name of a string resource (its text is shown) or the text
 * itself; without data the general help "help_main".
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyU.gl(this, "activity_help"));
		String data = getIntent().getDataString();
		if (data == null) data = "help_main";
		// gs gives the resource's text, or the name itself when there is no such resource
		((TextView) MyU.gv(this, "id_help_text")).setText(MyU.gs(this, data));
	}
}
