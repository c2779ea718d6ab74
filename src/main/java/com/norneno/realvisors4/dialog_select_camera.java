package com.norneno.realvisors4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norneno.c.Vars;

import java.util.ArrayList;
import java.util.List;

/** Archive camera picker: lists the camera channels that have recordings of the current type. */
public class dialog_select_camera {

	/** Channels (0-based) whose archive list of type Vars.archive_file_index is not empty. */
	static List<Integer> get_avail_archive_canals(Context context) {
		List<Integer> canals = new ArrayList<Integer>();
		int keep_index = Vars.selected_camera_index;
		int cn_canals = Start.it.alarmObj.How_many_all_canals_in_gadget();
		for (int i = 0; i < cn_canals; i++) {
			// the list loader reads the camera from Vars.selected_camera_index
			Vars.selected_camera_index = i;
			String[] films = Start.it.alarmObj.get_list_files(1, new MyU.Hour_Min(0, 0), new MyU.Hour_Min(24, 0),
					false, 0, null, Vars.archive_file_index, true, 0);
			if (films != null && films.length > 0) canals.add(i);
		}
		Vars.selected_camera_index = keep_index;
		return canals;
	}

	public static int amount_avail_archive_canals(Context context) {
		return get_avail_archive_canals(context).size();
	}

	/**
	 * Shows the channels with recordings; choosing one sets Vars.selected_camera_index and runs after.
	 * checked_item: the row shown as chosen, -1 for none. Cancelling runs after with the current camera.
	 */
	public static void show(Activity activity, final Runnable after, int checked_item) {
		final List<Integer> canals = get_avail_archive_canals(activity);
		String[] items = new String[canals.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = MyU.gs(activity, "camera") + " " + (canals.get(i) + 1);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(MyU.gs(activity, "select_camera"));
		builder.setSingleChoiceItems(items, checked_item, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Vars.selected_camera_index = canals.get(which);
				dialog.dismiss();
				after.run();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				after.run();
			}
		});
		builder.show();
	}
}
