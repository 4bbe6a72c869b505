/*
 * Runs as a JUnit test but serves to launch the app: it resolves the launcher activity through the
 * package manager, starts it, waits for its texts, then lays the window out at 480 by 800 pixels
 * and draws it into a PNG under target/. Native graphics mode is set so that drawing fills the
 * bitmap with real pixels. The collected on-screen texts are printed at the end.
 */
package com.ralrilio.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: starts the stand-in server, launches the manifest's launcher
 * activity in Robolectric, lets its requests land, saves a screenshot under target/ and prints the
 * texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.ralrilio.android");
		final Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		final View decor = activity.getWindow().getDecorView();
		try {
			// A '<' shows up once a web view on screen holds HTML; if it never does, the failure
			// is only reported and the screenshot is still taken.
			TestSupport.waitFor(() -> TestSupport.texts(decor).contains("<"));
		} catch (AssertionError e) {
			System.out.println("(the tip of the day did not land)");
		}
		// Measure and layout are run by hand at exact sizes so the view tree has the bitmap's size
		// before it is drawn.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
		System.out.println("On screen:\n" + TestSupport.texts(decor));
	}
}
