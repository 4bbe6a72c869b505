/*
 * Checks the article text size steps in UserSettings on a fresh Robolectric application. The size
 * is read through a context and starts at 14. Each decrease or increase returns whether it moved,
 * and the can-checks take no context. One test walks to both ends and then reads the stored
 * preference directly.
 */
package com.ralrilio.android.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSettingsTest {

	/** The text size starts in the middle (14), steps down to 10 and up to 24 and no further, and is kept in the preferences. */
	@Test
	public void textSizeBounds() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(14, UserSettings.readArticlesTextSize(context));
		assertTrue(UserSettings.canDecreaseArticlesTextSize() && UserSettings.canIncreaseArticlesTextSize());
		// Three decreases reach the bottom; a fourth returns false and leaves 10.
		for (int i = 0; i < 3; i++) {
			assertTrue(UserSettings.decreaseArticlesTextSize(context));
		}
		assertFalse(UserSettings.canDecreaseArticlesTextSize());
		assertFalse(UserSettings.decreaseArticlesTextSize(context));
		assertEquals(10, UserSettings.readArticlesTextSize(context));
		// Six increases go from 10 to 24, so the range has ten sizes.
		for (int i = 0; i < 6; i++) {
			assertTrue(UserSettings.increaseArticlesTextSize(context));
		}
		assertFalse(UserSettings.canIncreaseArticlesTextSize());
		assertFalse(UserSettings.increaseArticlesTextSize(context));
		// The preference holds a step index, not pixels: 14 is index 3, because three steps down
		// reach 10 at index 0, and six steps up give 6 for 24.
		assertEquals(6, context.getSharedPreferences("user_settings", Context.MODE_PRIVATE).getInt("article_text_size_v1_5", -1));
		assertEquals(24, UserSettings.readArticlesTextSize(context));
	}
}
