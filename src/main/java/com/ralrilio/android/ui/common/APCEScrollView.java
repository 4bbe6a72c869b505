package com.ralrilio.android.ui.common;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/*
 * ScrollView that takes focus itself when touched, so that focus can leave its children.
 */

public class APCEScrollView extends ScrollView {

	public APCEScrollView(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		init();
		
	}

	public APCEScrollView(final Context context, final AttributeSet attrs) {
		
		super(context, attrs);
		init();
		
	}

	public APCEScrollView(final Context context) {
		
		super(context);
		init();
		
	}

	void init() {
		/*
		 * The scroll view gets focus before its descendants.
		 */
		this.setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		/*
		 * Allow the scroll view to be focused, also in touch mode.
		 */
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		/*
		 * Request focus on every touch, without consuming the event.
		 */
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.requestFocusFromTouch();
				return false;
			}
		});
	}
	
	
	/**
	 * scrolls vertically from the current position to the bottom of the content
	 * @param milliseconds scroll animation speed in milliseconds, or instant scroll for 0
	 */
	public void scrollToBottom(final int milliseconds) {
		
		final int end = getChildAt(0).getHeight() - getHeight();
		
		if (end > 0) {
			if (milliseconds <= 0) {
				scrollTo(0, end);
			} else {
				final int start = getScrollY();
				CountDownTimer timer = new CountDownTimer(milliseconds, 20) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						double t = millisUntilFinished;
						t /= milliseconds;

						scrollTo(0, (int) (start * t + (1 - t) * end));
					}

					@Override
					public void onFinish() {
						scrollTo(0, end);
					}
				};

				timer.start();
			}
		}
	}
	
}
