/*
 * Drives the article details screen's share links from end to end. Each test opens a one-article
 * NewsDetailsActivity, calls the web view's "android" JavaScript bridge the way the page's links
 * do, then waits for login pages, post dialogs and toasts. WebLogin, installed as a shadow, keeps
 * the latest login web view in WebLogin.last and lets the test read and submit its form.
 * StandInServer.posts() lists what was posted, so tests compare its size before and after to show
 * that cancelled or refused shares send nothing. Saved sessions carry over between shares within a
 * test, so a later share skips the login.
 */
package com.ralrilio.android.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dranelor.social.WebLogin;
import com.dranelor.social.facebook.Facebook;
import com.dranelor.social.facebook.FacebookSession;
import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;
import com.ralrilio.android.backend.articles.Article;
import com.ralrilio.android.ui.common.activities.TwitterActivity;
import com.ralrilio.android.ui.news.NewsDetailsActivity;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLogin.class)
public class ShareTest {

	/**
	 * The details screen, built again before each test; the helpers read its views and strings.
	 */
	private Activity details;

	@Before
	public void openDetails() {
		TestSupport.startServer();
		Article article = new Article();
		article.setTitle("Financer la création de son entreprise");
		article.setCategory("Financement");
		article.setHtmlContent("<p>Prêt d'honneur, aides et garanties.</p>");
		article.setUrl("http://www.portal.example/actualites/financer.html");
		article.setImage("http://media.portal.example/image/financer.jpg");
		ArrayList<Article> items = new ArrayList<Article>();
		items.add(article);
		// The article goes in as a one-item list under the "pois" extra, with "title_item" as the
		// other extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
				.putExtra("pois", items).putExtra("title_item", "Actualités");
		details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
	}

	/** Calls the page's bridge as its share link does. */
	private void tap(String share) throws Exception {
		// Cleared first, so loginForm waits for a login view opened by this tap and not one left
		// by an earlier share. Tests also check that it stays null to show that no login was
		// needed.
		WebLogin.last = null;
		Object bridge = shadowOf((WebView) details.findViewById(R.id.articleWebView)).getJavascriptInterface("android");
		// getMethod finds only a public no-argument method with this name, such as shareFacebook
		// or shareTwitter.
		Method method = bridge.getClass().getMethod(share);
		method.setAccessible(true);
		method.invoke(bridge);
		// Runs what the call posted to the main looper before the test checks what it did.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shares the page on Twitter, the status edited when edit is not null; gives the status sent. */
	private String tweet(String edit) throws Exception {
		tap("shareTwitter");
		// The tap only sends an intent; the test builds TwitterActivity from that intent itself.
		Activity twitter = Robolectric.buildActivity(TwitterActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
		EditText status = (EditText) twitter.findViewById(R.id.status);
		if (edit != null) {
			status.setText(edit);
		}
		// Read before the click, so it is the status as shown or as edited.
		String sent = status.getText().toString();
		button((ViewGroup) twitter.getWindow().getDecorView(), string(R.string.share)).performClick();
		// Pressing share finishes the editing screen.
		assertTrue(twitter.isFinishing());
		return sent;
	}

	/**
	 * Depth-first search for the first Button whose label equals text; gives null when none
	 * matches.
	 */
	private static View button(ViewGroup group, String text) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			View found = child instanceof Button && text.equals(((Button) child).getText().toString()) ? child
					: child instanceof ViewGroup ? button((ViewGroup) child, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void toast(String text) {
		// Polls until the latest toast has exactly this text.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String loginForm() throws Exception {
		// Waits for a login view, then gives what WebLogin.open reads from it; the tests pass this
		// back to WebLogin.submit as the form.
		TestSupport.waitFor(() -> WebLogin.last != null);
		return WebLogin.open(WebLogin.last);
	}

	private static Dialog postDialog() {
		// Waits for a dialog that holds the post share button, so the login dialog is not taken
		// for it.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.facebook_widget_post_share) != null);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Types the message, presses share, waits for the expected toast, whether success or error,
	 * and checks that the dialog closed.
	 */
	private static void post(Dialog dialog, String message, String toast) {
		((EditText) dialog.findViewById(R.id.facebook_widget_post_message)).setText(message);
		dialog.findViewById(R.id.facebook_widget_post_share).performClick();
		toast(toast);
		assertFalse(dialog.isShowing());
	}

	private String string(int id) {
		return details.getString(id);
	}

	@Test
	public void facebookShareWithLogin() throws Exception {
		tap("shareFacebook");
		String form = loginForm();
		TestSupport.waitFor(() -> WebLogin.last.isAttachedToWindow());
		assertNull(WebLogin.submit(WebLogin.last, form, "email", "camille@example.fr", "pass", "secret"));
		Dialog dialog = postDialog();
		// The post dialog shows the title and the article's HTML content as plain text on two
		// lines.
		assertTrue(TestSupport.texts(dialog.getWindow().getDecorView()).contains("Financer la création de son entreprise\nPrêt d'honneur, aides et garanties."));
		post(dialog, "À lire avant de se lancer", string(R.string.facebook_success_message));
		// The server records each post as the service name, a colon and the message.
		assertTrue(StandInServer.posts().contains("facebook: À lire avant de se lancer"));
	}

	@Test
	public void twitterShareWithLogin() throws Exception {
		String status = tweet(null);
		// The default status quotes the title and ends with a short link, captured as group 1.
		Matcher link = Pattern.compile("RT @ExampleOrg : \"Financer la création de son entreprise\"  (http://bit\\.ly/\\w+)").matcher(status);
		assertTrue(status, link.matches());
		HttpURLConnection shortLink = (HttpURLConnection) new URL(link.group(1)).openConnection();
		// Redirects are not followed, so the Location header can be read; it must be the article's
		// URL.
		shortLink.setInstanceFollowRedirects(false);
		assertEquals("http://www.portal.example/actualites/financer.html", shortLink.getHeaderField("Location"));
		String form = loginForm();
		assertNull(WebLogin.submit(WebLogin.last, form, "session[username_or_email]", "camille_cree", "session[password]", "secret"));
		toast(string(R.string.twitter_success_message));
		// The posted text equals the status read before the share click.
		assertTrue(StandInServer.posts().contains("twitter: " + status));
	}

	/** A login cancelled at its form and a cancelled post send nothing; the session saved after the login posts without a new one. */
	@Test
	public void facebookCancelsAndSavedSession() throws Exception {
		// Earlier tests leave their posts in the list, so only entries added after this count are
		// compared.
		int sent = StandInServer.posts().size();
		tap("shareFacebook");
		loginForm();
		TestSupport.waitFor(() -> WebLogin.last.isAttachedToWindow());
		// Back on the login dialog cancels the login; the next wait checks that the login view
		// left the window.
		ShadowDialog.getLatestDialog().onBackPressed();
		TestSupport.waitFor(() -> !WebLogin.last.isAttachedToWindow());
		tap("shareFacebook");
		String form = loginForm();
		WebLogin.submit(WebLogin.last, form, "email", "camille@example.fr", "pass", "secret");
		Dialog dialog = postDialog();
		// Cancelling the post dialog closes it and posts nothing.
		dialog.findViewById(R.id.facebook_widget_post_cancel).performClick();
		assertFalse(dialog.isShowing());
		// The login above saved a session, so this share goes straight to the post dialog.
		tap("shareFacebook");
		post(postDialog(), "Deuxième partage", string(R.string.facebook_success_message));
		assertNull(WebLogin.last);
		assertEquals(Arrays.asList("facebook: Deuxième partage"), StandInServer.posts().subList(sent, StandInServer.posts().size()));
	}

	/** A code the service refuses fails the login with its message; a post it refuses shows its error, not the success. */
	@Test
	public void facebookRefusals() throws Exception {
		int sent = StandInServer.posts().size();
		tap("shareFacebook");
		loginForm();
		// Loads the callback with a code the service refuses; exchanging it for a token fails with
		// HTTP 400, and that message shows as a toast.
		WebLogin.go(WebLogin.last, "http://www.backend.example/facebook/callback?code=forged", null);
		TestSupport.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("HTTP response code: 400 for URL: https://graph.facebook.com/oauth/access_token"));
		// A separate Facebook object reads the stored session to show the failed login left it
		// logged out, then stores an expired token so the next share goes straight to posting.
		Facebook facebook = new Facebook(R.array.facebook);
		facebook.create(details);
		FacebookSession session = facebook.getSession();
		assertFalse(session.isLoggedIn());
		session.setAccessToken("expired");
		facebook.saveSession(session);
		tap("shareFacebook");
		post(postDialog(), "Refusé", "HTTP 400: Bad Request");
		// After a pause the looper runs again; the error must still be the latest toast, so no
		// success toast came after it.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("HTTP 400: Bad Request", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, StandInServer.posts().size());
	}

	/** The saved session posts without a new login; a repeated status gets the duplicate toast, any other refusal the generic one. */
	@Test
	public void twitterRefusals() throws Exception {
		// The first tweet needs a login. The second, with the same text, reuses the session and
		// gets the duplicate toast. The empty status gets the generic failure toast.
		tweet("Première étape franchie");
		String form = loginForm();
		WebLogin.submit(WebLogin.last, form, "session[username_or_email]", "camille_cree", "session[password]", "secret");
		toast(string(R.string.twitter_success_message));
		tweet("Première étape franchie");
		toast(string(R.string.twitter_dublon_message));
		assertNull(WebLogin.last);
		tweet("");
		toast(string(R.string.twitter_fail_message));
	}
}
