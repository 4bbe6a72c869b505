/*
 * Drives the Facebook login dialog end to end under Robolectric, with WebLogin shadowing WebView
 * so the test fetches the login form from the server started by TestSupport and submits it itself.
 * A listener records each callback as a word in stages, so a test compares the whole callback
 * order as one string. login() clears WebLogin.last and stages before starting, and form() must
 * come after it: it waits for the dialog's web view to be told a URL, loads that page, then waits
 * for the view to be attached before anything is submitted.
 */
package com.dranelor.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dranelor.social.facebook.Facebook;
import com.dranelor.social.facebook.FacebookSession;
import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLogin.class)
public class LoginHelperTest {

	/**
	 * Filled by the listener and emptied by each login(), so one assertion checks every callback
	 * of one login in order.
	 */
	private final StringBuilder stages = new StringBuilder();
	private Facebook facebook;

	@Before
	public void create() {
		TestSupport.startServer();
		facebook = new Facebook(R.array.facebook);
		facebook.create(Robolectric.buildActivity(Activity.class).setup().get());
	}

	private void login() {
		// Reset so the wait in form() only sees the web view of this login, not one kept from an
		// earlier login.
		WebLogin.last = null;
		stages.setLength(0);
		facebook.getLoginHelper(new LoginListener<FacebookSession>() {
			public void onLoginStarted(FacebookSession session) {
				stages.append("started ");
			}

			public void onLoginFormLoaded(FacebookSession session) {
				stages.append("form ");
			}

			public void onLoginFormSumbitted(FacebookSession session) {
				stages.append("submitted ");
			}

			public void onLoginFinished(FacebookSession session) {
				stages.append("finished ");
			}

			public void onLoginFailed(FacebookSession session, SocialException exception) {
				stages.append("failed:" + exception.getErrorCode() + " ");
			}

			public void onLoginCanceled(FacebookSession session) {
				stages.append("canceled ");
			}
		}).login();
	}

	private static String form() throws Exception {
		TestSupport.waitFor(() -> WebLogin.last != null);
		String page = WebLogin.open(WebLogin.last);
		// The form is submitted only once the dialog's web view is in a window, after the page
		// load has run the client's started and finished callbacks.
		TestSupport.waitFor(() -> WebLogin.last.isAttachedToWindow());
		return page;
	}

	/** The form shown again after an empty submit is loaded and submitted again; the login then finishes and is saved. */
	@Test
	public void successfulLogin() throws Exception {
		login();
		String page = form();
		// An empty email and password bring back the form with an error text; this counts as a
		// second form load and submit, hence "form submitted" twice in the expected stages.
		page = WebLogin.submit(WebLogin.last, page, "email", "", "pass", "");
		assertTrue(page.contains("Saisissez votre adresse e-mail et votre mot de passe."));
		TestSupport.waitFor(() -> WebLogin.last.isAttachedToWindow());
		assertNull(WebLogin.submit(WebLogin.last, page, "email", "camille@example.fr", "pass", "secret"));
		TestSupport.waitFor(() -> stages.toString().endsWith("finished "));
		assertEquals("started form submitted form submitted finished ", stages.toString());
		assertTrue(facebook.loadSession().isLoggedIn());
	}

	/** A cancel before the form or at it ends the login and nothing more is told; a refusal at the form fails it in processUrl. */
	@Test
	public void refusedAndCancelledLogins() throws Exception {
		login();
		// Cancels the dialog before its form is fetched; the sleep and idle let any load started
		// meanwhile set WebLogin.last, and opening that page checks that it reports no further
		// stage.
		ShadowDialog.getLatestDialog().cancel();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		if (WebLogin.last != null) {
			WebLogin.open(WebLogin.last);
		}
		assertEquals("started canceled ", stages.toString());
		login();
		String page = form();
		// The cancel button is submitted instead of credentials, which the listener receives as a
		// USER_DENIED failure, followed by a toast.
		assertNull(WebLogin.submit(WebLogin.last, page, "cancel", "Annuler"));
		assertEquals("started form submitted failed:USER_DENIED ", stages.toString());
		assertEquals("Permissions error", ShadowToast.getTextOfLatestToast());
		login();
		page = form();
		// Back pressed while the form is shown cancels the login; credentials submitted after that
		// neither log in nor report another stage, and no logged-in session is stored.
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(WebLogin.submit(WebLogin.last, page, "email", "camille@example.fr", "pass", "secret"));
		assertEquals("started form canceled ", stages.toString());
		assertTrue(!facebook.loadSession().isLoggedIn());
	}
}
