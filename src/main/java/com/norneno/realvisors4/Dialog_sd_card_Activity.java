/*
 * Lists the app's folder on each mounted external storage plus its internal folder, checks the one
 * holding the current Vars.sdPath, and on a tap stores the tapped folder as Vars.sdPath, saves it
 * and closes.
 */
package com.norneno.realvisors4;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norneno.c.Vars;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the storage for the recordings: the app's folders on each external storage (SD card
 * included) and its internal folder. The choice becomes Vars.sdPath, saved under "sdPath".
 */
public class Dialog_sd_card_Activity extends Activity {

	final List<String> folders = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyU.gl(this, "activity_dialog_sd_card"));
		setTitle(MyU.gs(this, "id_change_sd_card"));

		// Entries for storage that is not available come back null and are skipped; the trailing
		// "/" lets startsWith match only whole folder names.
		for (File dir : getExternalFilesDirs(null))
			if (dir != null) folders.add(dir.getPath() + "/");
		folders.add(getFilesDir().getPath() + "/");

		ListView list = (ListView) MyU.gv(this, "id_list_storage");
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, folders));
		// A path inside a subfolder still checks its root folder; when nothing matches, no row is
		// checked.
		for (int i = 0; i < folders.size(); i++)
			if (Vars.sdPath.startsWith(folders.get(i))) list.setItemChecked(i, true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes folders directly because the adapter was built on that same
				// list.
				Vars.sdPath = folders.get(position);
				MyU.Save_preferences("sdPath", Vars.sdPath);
				finish();
			}
		});
	}
}
