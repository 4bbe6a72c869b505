package com.ralrilio.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class APCEFrameLayout extends FrameLayout {
	
	BackButtonListener backButtonListener = null;
	
	public interface BackButtonListener {
		/**
		 * @return true if the backButton was consumed, false otherwise
		 */
		public boolean processBackButton();
	}
	
	public APCEFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public APCEFrameLayout(Context context) {
		super(context);
	}
	
	public void setBackButtonListener(BackButtonListener backButtonListener) {
		this.backButtonListener = backButtonListener;
	}
	
	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// One press gives a key-down and a key-up; only the key-down is handled.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
			event.getAction() == KeyEvent.ACTION_DOWN &&
			backButtonListener != null &&
			backButtonListener.processBackButton()) {
			
			return true;
		} else {
			return super.dispatchKeyEventPreIme(event);
		}
	}
}
