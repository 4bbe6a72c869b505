/*
 * Checks that HttpRequestBuilder leaves out optional parameters whose value is null or empty, both
 * in a GET URL's query and in a POST's form body, and keeps a required parameter even when its
 * value is empty.
 */
package com.dranelor.social;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestBuilderTest {

	/** Optional parameters without a value are left out of the query and of the form; required ones stay. */
	@Test
	public void optionalParametersWithoutValueAreLeftOut() throws Exception {
		HttpRequestBuilder builder = new HttpRequestBuilder(Uri.parse("https://graph.facebook.com/")).get("me/feed")
				.param("message", "Bonjour à tous", false).param("picture", null, false).param("link", "", false)
				.param("caption", "");
		assertEquals("https://graph.facebook.com/me/feed?message=Bonjour+%C3%A0+tous&caption=", builder.build().getURI().toString());
		// The same builder is switched to POST on the same path, so the parameters move out of the
		// URI into the URL-encoded entity, with à sent as its UTF-8 bytes %C3%A0 and spaces as +.
		HttpPost post = (HttpPost) builder.post("me/feed").build();
		assertEquals("https://graph.facebook.com/me/feed", post.getURI().toString());
		assertEquals("message=Bonjour+%C3%A0+tous&caption=", EntityUtils.toString(post.getEntity()));
	}
}
