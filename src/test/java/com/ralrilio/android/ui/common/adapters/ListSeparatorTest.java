/*
 * Drives the real create-or-start screen, whose list adapter is a ListSeparator that mixes header
 * rows and clickable rows. Positions count the headers, so the seven positions hold three headers
 * and four rows. Each child is tapped with real touch events. The next started activity is then
 * compared with the expected screen, or with null for a header.
 */
package com.ralrilio.android.ui.common.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrilio.android.R;
import com.ralrilio.android.ui.createOrStart.CreateOrStartActivity;
import com.ralrilio.android.ui.createOrStart.QRActivity;
import com.ralrilio.android.ui.createOrStart.SelfEmployedMoreActivity;
import com.ralrilio.android.ui.createOrStart.SevenStepsTakingOverActivity;
import com.ralrilio.android.ui.createOrStart.TenStepsInVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListSeparatorTest {

	/** Positions count the headers: a tap on a row opens its screen, a tap on a header (not enabled) opens nothing. */
	@Test
	public void positionsCountHeadersAndHeadersAreNotEnabled() {
		CreateOrStartActivity activity = Robolectric.buildActivity(CreateOrStartActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list_create_or_start);
		ListSeparator adapter = (ListSeparator) list.getAdapter();
		// Kept parallel to opened. Positions 5 and 6 share the same text because one is a header
		// and the other is the row below it.
		String[] texts = { "Créer une entreprise", "Les 10 étapes de la création en vidéo", "Le coin de l'auto-entrepreneur",
				"Reprendre une entreprise", "Les 7 étapes pour reprendre une entreprise", "Questions - réponses", "Questions - réponses" };
		// A null entry marks a header position, and the loop derives the header flag from it.
		Class<?>[] opened = { null, TenStepsInVideoActivity.class, SelfEmployedMoreActivity.class, null,
				SevenStepsTakingOverActivity.class, null, QRActivity.class };
		assertEquals(7, adapter.getCount());
		// All seven children are laid out without scrolling, so getChildAt(position) matches the
		// adapter position.
		assertEquals(7, list.getChildCount());
		for (int position = 0; position < 7; position++) {
			boolean header = opened[position] == null;
			assertEquals(texts[position], adapter.getItem(position));
			assertEquals(!header, adapter.isEnabled(position));
			assertEquals(header, adapter.getItemViewType(position) == 0);
			View child = list.getChildAt(position);
			// A header child is itself the TextView, while a row keeps its title in
			// row_title_create.
			TextView label = (TextView) (header ? child : child.findViewById(R.id.row_title_create));
			assertEquals(texts[position], label.getText().toString());
			tap(list, child);
			// getNextStartedActivity consumes the intent it returns, so each iteration sees only
			// what its own tap started.
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (header) {
				assertNull("position " + position, started);
			} else {
				assertEquals("position " + position, opened[position].getName(), started.getComponent().getClassName());
			}
		}
	}

	/**
	 * Sends a down and an up at the child's centre, 50 ms apart, then runs the main looper's
	 * pending tasks so that a click the ListView posts is delivered before the caller checks.
	 */
	private static void tap(ListView list, View child) {
		long now = SystemClock.uptimeMillis();
		float x = child.getWidth() / 2f;
		float y = (child.getTop() + child.getBottom()) / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}
}
