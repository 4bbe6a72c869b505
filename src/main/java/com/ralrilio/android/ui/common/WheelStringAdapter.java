/*
 * A wheel adapter for string items. Each label is drawn right-aligned in sans-serif at 20sp, with
 * a right inset of 90dp.
 */
package com.ralrilio.android.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.ralrilio.android.ui.common.wheel.adapters.ArrayWheelAdapter;

public class WheelStringAdapter extends ArrayWheelAdapter<String> {

	int rightPadding = 0;
	
	public WheelStringAdapter(Context context, String[] items) {
		super(context, items);
		// The 90dp inset is converted to pixels once for the screen density; at a density of 2.0
		// it gives 180 pixels.
		rightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources().getDisplayMetrics());
	}
	
	@Override
	protected void configureTextView(TextView view) {
		super.configureTextView(view);
		view.setPadding(0, 0, 0, 0);
		view.setTypeface(Typeface.SANS_SERIF);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		view.setGravity(Gravity.RIGHT);
		// This replaces the zero padding set just above, so only the right inset remains.
		view.setPadding(0, 0, rightPadding, 0);
	}
}
