/*
 * Sends the broadcast a push message arrives as, with title and content extras, to the receiver
 * the manifest declares. It runs the main looper and checks that PushActivity is started. It then
 * builds that activity from the started intent, checks the texts it shows, and checks that its
 * last view starts the home screen.
 */
package com.ralrilio.android.ui.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** A pushed message reaches the manifest's receiver, PushActivity shows it and its button opens the app. */
	@Test
	public void pushedMessageShowsAndOpensTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.ralrilio.android")
				.putExtra("com.xtify.sdk.NOTIFICATION_TITLE", "Salon des entrepreneurs")
				.putExtra("com.xtify.sdk.NOTIFICATION_CONTENT", "<p>Rendez-vous les 3 et 4 février.</p>"));
		// The receiver runs on the main looper, so the started activity is only recorded after the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(PushActivity.class.getName(), shown.getComponent().getClassName());
		PushActivity push = Robolectric.buildActivity(PushActivity.class, shown).setup().get();
		ViewGroup screen = (ViewGroup) push.findViewById(R.id.title).getParent();
		// The text is cut at the title, so any text laid out before it is ignored. The content is
		// shown as it was sent, markup included, followed by the app's name.
		assertEquals("Salon des entrepreneurs\n<p>Rendez-vous les 3 et 4 février.</p>\n" + push.getString(R.string.app_name) + "\n",
				TestSupport.texts(screen).substring(TestSupport.texts(screen).indexOf("Salon")));
		// The last child of the title's parent is the view that opens the app.
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(push).getNextStartedActivity().getComponent().getClassName());
	}
}
