/*
 * A text field that records the most recently focused instance in a static field shared by all of
 * them, so that other code can reach it through getFocusEdit. BaseActivity uses it to hide the
 * soft keyboard before showing its menu.
 */
package com.ralrilio.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class APCEEditText extends EditText {

	/**
	 * This is null until an instance first gains focus, and losing focus does not clear it.
	 */
	static APCEEditText focusEdit = null;
	
	static public APCEEditText getFocusEdit() {
		return focusEdit;
	}
	
	void setup() {
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					focusEdit = (APCEEditText)v;
				}
			}
		});
	}
	
	//Call parent constructors
	public APCEEditText(Context context) {
		super(context);
		setup();
	}
	public APCEEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}
	public APCEEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}
}
