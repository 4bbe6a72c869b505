/*
 * Checks the Android build under Robolectric: that resource ids looked up by name equal the
 * constants compiled into R, and that the manifest's launcher intent opens HomeActivity with its
 * tip-of-the-day view.
 */
package com.ralrilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.ralrilio.android.ui.HomeActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

	/** Every resource the project defines has the id that the committed R.java holds. */
	@Test
	public void definedResourcesKeepTheIdsOfR() throws Exception {
		Resources resources = RuntimeEnvironment.getApplication().getResources();
		int defined = 0;
		for (Class<?> type : R.class.getClasses()) {
			// R.styleable holds attribute arrays and their indexes rather than resource ids, so it
			// is not compared.
			if (type == R.styleable.class) {
				continue;
			}
			for (Field field : type.getFields()) {
				int id = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.ralrilio.android");
				// A zero id means the name is not defined in the package's resources, so such a
				// field is neither compared nor counted.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					defined++;
				}
			}
		}
		// Guards against a lookup that finds nothing, which would otherwise let the loop pass
		// without comparing anything.
		assertTrue(defined > 300);
	}

	/** The manifest's launcher intent starts HomeActivity. */
	@Test
	public void launcherStartsHome() {
		TestSupport.startServer();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralrilio.android");
		assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
		assertTrue(home.findViewById(R.id.tipOfTheDay) != null);
	}
}
