package com.norneno.realvisors4;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Level meter for the microphone (key input_sound): shows the live input level 0..100 given by
 * on_change_seekbar2, red while it is above the sound detector's threshold, green otherwise.
 * The level is shown only: it is neither persisted nor changed by touch.
 */
public class SeekBarPreference_smp extends SeekBarPreference {

	int level100 = 0;
	boolean over_porog = false;

	public SeekBarPreference_smp(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		seek_bar.setOnSeekBarChangeListener(null);
		seek_bar.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		show_level();
	}

	public void on_change_seekbar2(int level) {
		level100 = level;
		show_level();
	}

	public void set_right_seekbar_color(boolean over) {
		over_porog = over;
		show_level();
	}

	void show_level() {
		if (seek_bar == null) return;
		seek_bar.setProgress(level100 - min_value);
		seek_bar.setProgressTintList(ColorStateList.valueOf(over_porog ? Color.RED : Color.GREEN));
		show_value(level100);
	}
}
