/*
 * Puts a WheelView showing the numbers 1 to 12, five at a time, into an activity and drags it with
 * raw touch events. The current item moves by as many whole item heights as the drag covers. A
 * downward drag brings earlier items, a drag under a full height leaves the item unchanged, and a
 * long drag stops at the first item.
 */
package com.ralrilio.android.ui.common.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralrilio.android.ui.common.wheel.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/** A slow drag by whole item heights moves the current item that many places (down brings the items above), within the items. */
	@Test
	public void dragMovesCurrentItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WheelView wheel = new WheelView(activity, null);
		wheel.setViewAdapter(new NumericWheelAdapter(activity, 1, 12));
		wheel.setVisibleItems(5);
		// Item index 5 shows "6" because the adapter starts at 1, and with five visible items the
		// centre child is index 2.
		wheel.setCurrentItem(5);
		activity.setContentView(wheel);
		shadowOf(Looper.getMainLooper()).idle();
		int height = wheel.getChildAt(2).getHeight();
		assertTrue(height > 0);
		assertEquals("6", ((TextView) wheel.getChildAt(2)).getText().toString());
		// Two heights plus one pixel downward takes index 5 to 3, which shows "4".
		drag(wheel, 2 * height + 1);
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("4", ((TextView) wheel.getChildAt(2)).getText().toString());
		drag(wheel, -3 * height - 1);
		assertEquals(6, wheel.getCurrentItem());
		// Half a height is less than one item, so the index stays at 6.
		drag(wheel, height / 2);
		assertEquals(6, wheel.getCurrentItem());
		// Twenty heights would pass index 0, and the wheel stops there.
		drag(wheel, 20 * height);
		assertEquals(0, wheel.getCurrentItem());
	}

	/**
	 * The events are a second or more apart, which keeps the gesture a slow drag. Idling
	 * afterwards lets any posted scrolling finish before the index is read.
	 */
	private static void drag(WheelView wheel, float dy) {
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 4000, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
