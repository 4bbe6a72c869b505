package com.dranelor.social.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.dranelor.social.SocialException;
import com.dranelor.social.WebLogin;
import com.dranelor.social.facebook.model.Friend;
import com.dranelor.social.facebook.model.User;
import com.ralrilio.android.R;
import com.ralrilio.android.TestSupport;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Logs in through the locally served web login form, then calls FacebookEngine against the same
 * server: the user, the friends three at a time, the picture URL and a request for an unknown id.
 * WebLogin shadows WebView so the test submits the login form itself, and waitFor idles the main
 * looper until the session is logged in before the engine is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebLogin.class)
public class FacebookEngineTest {

	/** After a login: the user, the friends page after page (an empty page has no paging), the picture; a refused request leaves the engine usable. */
	@Test
	public void userFriendsAcrossPagesAndPicture() throws Exception {
		TestSupport.startServer();
		final Facebook facebook = new Facebook(R.array.facebook);
		facebook.create(Robolectric.buildActivity(Activity.class).setup().get());
		WebLogin.last = null;
		facebook.getLoginHelper().login();
		TestSupport.waitFor(() -> WebLogin.last != null);
		WebLogin.submit(WebLogin.last, WebLogin.open(WebLogin.last), "email", "camille@example.fr", "pass", "secret");
		TestSupport.waitFor(() -> facebook.getSession().isLoggedIn());
		FacebookSession session = facebook.getSession();
		FacebookEngine engine = facebook.getEngine();
		User user = engine.user(session, "me");
		assertEquals("100004213587 Camille Martin Camille Martin", user.getId() + " " + user.getName() + " " + user.getFirstName() + " " + user.getLastName());
		List<Friend> friends = new ArrayList<Friend>();
		int offset = 0;
		// friends appends one page to the list and returns whether more pages follow; with four
		// friends and a page size of 3, offset 0 reports more and offset 3 does not, so offset
		// stops at 3.
		while (engine.friends(session, friends, "me", String.valueOf(offset), "3")) {
			offset += 3;
		}
		assertEquals(3, offset);
		StringBuilder names = new StringBuilder();
		for (Friend friend : friends) {
			names.append(friend.getName()).append(", ");
		}
		assertEquals("Julien Bernard, Sophie Petit, Nicolas Durand, Élodie Moreau, ", names.toString());
		// The overload without paging gathers all four friends in one call.
		assertEquals(4, engine.friends(session, "me").size());
		// Offset 6 is past the fourth friend, so the empty page reports no more.
		assertFalse(engine.friends(session, friends, "me", "6", "3"));
		String picture = engine.userPicture(session, "me");
		assertEquals("https://graph.facebook.com/me/picture", picture);
		assertEquals("image/png", new URL(picture).openConnection().getContentType());
		try {
			// The server answers this unknown id with 404, which the engine raises as a
			// SocialException carrying the status and reason; the next request on the same engine
			// and session still succeeds.
			engine.user(session, "100009999999");
			fail();
		} catch (SocialException e) {
			assertEquals("HTTP 404: Not Found", e.getMessage());
		}
		assertEquals("Sophie Petit", engine.user(session, "100003374652").getName());
	}
}
