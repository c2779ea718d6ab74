/*
 * Shows an int setting as a seek bar with a value label under the usual title and summary, built
 * in code and found again by tag when bound. The bar uses an offset scale: progress 0..max-min
 * stands for values min..max. cur_value is the one value that is shown, persisted and restored. A
 * drag asks the change listener first and puts the bar back if the listener refuses. setValue
 * clamps and persists the value, then triggers a rebind.
 */
package com.norneno.realvisors4;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Preference with a seek bar that persists an int and reports each change (Integer) to its
 * OnPreferenceChangeListener. XML: android:max (default 100), android:defaultValue, and in the
 * namespace "http://norneno.com/seekbar": min (default 0) and units (text after the value).
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
	static final String SEEKBAR_NS = "http://norneno.com/seekbar";

	int min_value = 0;
	int max_value = 100;
	String units = "";
	/**
	 * Starts at min until onSetInitialValue restores or sets it.
	 */
	int cur_value = 0;

	SeekBar seek_bar = null;
	TextView value_text = null;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		max_value = get_int_attr(attrs, ANDROID_NS, "max", 100);
		min_value = get_int_attr(attrs, SEEKBAR_NS, "min", 0);
		String u = attrs.getAttributeValue(SEEKBAR_NS, "units");
		if (u != null) units = u;
		cur_value = min_value;
	}

	/**
	 * A missing attribute or any text that is not a plain integer gives def.
	 */
	static int get_int_attr(AttributeSet attrs, String ns, String name, int def) {
		try {
			String v = attrs.getAttributeValue(ns, name);
			return v == null ? def : Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// An android:defaultValue that can't be read as an int falls back to min_value.
		return a.getInt(index, min_value);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if (restorePersistedValue) {
			// The current value (min) is kept when nothing has been saved yet.
			cur_value = getPersistedInt(cur_value);
		} else {
			cur_value = (Integer) defaultValue;
			// The default is saved at once so later restores find it.
			persistInt(cur_value);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View base = super.onCreateView(parent);
		Context context = getContext();
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(base, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		SeekBar bar = new SeekBar(context);
		bar.setTag("seek_bar");
		// Zero width with weight 1 gives the bar all the room the label leaves.
		row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView text = new TextView(context);
		text.setTag("value_text");
		row.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		box.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return box;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		seek_bar = (SeekBar) view.findViewWithTag("seek_bar");
		value_text = (TextView) view.findViewWithTag("value_text");
		// The listener is detached so setMax and setProgress here don't report back as a change.
		seek_bar.setOnSeekBarChangeListener(null);
		seek_bar.setMax(max_value - min_value);
		// For example, min 10, max 50 and value 30 give max 40 and progress 20.
		seek_bar.setProgress(cur_value - min_value);
		seek_bar.setEnabled(isEnabled());
		seek_bar.setOnSeekBarChangeListener(this);
		show_value(cur_value);
	}

	void show_value(int value) {
		// value_text is null until the first bind. 30 with units "dB" shows "30 dB".
		if (value_text != null) value_text.setText(value + (units.length() > 0 ? " " + units : ""));
	}

	/** Sets and persists the value (clamped to min..max) and shows it. */
	public void setValue(int value) {
		// For example, with range 0..100, 150 becomes 100 and -5 becomes 0.
		cur_value = Math.max(min_value, Math.min(max_value, value));
		persistInt(cur_value);
		// The rebind moves the bar and label to the new value.
		notifyChanged();
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int new_value = progress + min_value;
		// Stops repeats, such as the call caused by the reset below.
		if (new_value == cur_value) return;
		if (!callChangeListener(Integer.valueOf(new_value))) {
			// The reset calls this method again with the old value, which the check above ends.
			seekBar.setProgress(cur_value - min_value);
			return;
		}
		cur_value = new_value;
		persistInt(new_value);
		show_value(new_value);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
