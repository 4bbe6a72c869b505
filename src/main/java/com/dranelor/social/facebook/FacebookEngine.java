/*
 * Graph API client built on the HTTP engine. Each public call builds a request against the graph
 * endpoint, signs it with the session's access token, runs it through executeRequest and parses
 * the JSON body into model objects. A non-200 status becomes an UNEXPECTED SocialException and a
 * JSON parse error becomes an IOException. The list form of friends walks through pages by calling
 * the paged overload until a response has no next link.
 */
package com.dranelor.social.facebook;

import android.net.Uri;

import com.dranelor.social.HttpEngine;
import com.dranelor.social.HttpRequestBuilder;
import com.dranelor.social.SocialException;
import com.dranelor.social.SocialException.ErrorCode;
import com.dranelor.social.facebook.model.Friend;
import com.dranelor.social.facebook.model.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookEngine extends HttpEngine {

	private static final Uri ENDPOINT = Uri.parse("https://graph.facebook.com/");

	private HttpRequestBuilder createBuilder() {
		return new HttpRequestBuilder(ENDPOINT);
	}

	private HttpRequestBuilder sign(FacebookSession session, HttpRequestBuilder builder) {
		// Adds the session's current access token as access_token; every Graph request in this
		// class passes through here.
		return builder.param("access_token", session.getAccessToken(), false);
	}

	private JSONObject executeRequest(HttpUriRequest request) throws IOException, SocialException, JSONException {
		HttpResponse response = execute(request);
		StatusLine status = response.getStatusLine();
		// The entity is consumed before throwing so the connection is released. For example, a 400
		// response with reason Bad Request yields the message "HTTP 400: Bad Request".
		if (status.getStatusCode() != HttpStatus.SC_OK) {
			response.getEntity().consumeContent();
			throw new SocialException(ErrorCode.UNEXPECTED, String.format("HTTP %d: %s",
					status.getStatusCode(), status.getReasonPhrase()));
		}
		HttpEntity entity = response.getEntity();
		// finally consumes the entity even when the body is not valid JSON.
		try {
			return new JSONObject(EntityUtils.toString(entity));
		} finally {
			entity.consumeContent();
		}
	}

    public User user(FacebookSession session, String profileId) throws SocialException, IOException {
        // Asks only for the id and the three name fields that User.parse reads.
        HttpUriRequest request =  sign(session, createBuilder().get(profileId).param("fields", "id,name,first_name,last_name")).build();
        try {
            return User.parse(executeRequest(request));
        } catch (JSONException e) {
            throw new IOException("cannot parse JSON" + e);
        }
    }

    public String userPicture(FacebookSession session, String profileId) throws SocialException, IOException {
        return ENDPOINT.buildUpon().appendPath(profileId).appendPath("picture").toString();
    }

    public void post(FacebookSession session, String profileId, String message, String picture, String link, String name,
            String caption, String description, String source) throws SocialException, IOException {
        // Publishes to profileId/feed. The response must still parse as JSON or an IOException is
        // thrown, but its content is discarded.
        HttpUriRequest request =  sign(session, createBuilder().post(profileId + "/feed").param("message", message, false)
            .param("picture", picture, false).param("link", link, false).param("name", name, false)
            .param("caption", caption, false).param("description", description, false).param("source", source, false)).build();
        try {
            executeRequest(request);
        } catch (JSONException e) {
            throw new IOException("cannot parse JSON" + e);
        }
    }

	public boolean friends(FacebookSession session, List<Friend> result, String profileId, String offset, String limit)
			throws SocialException, IOException {
		HttpUriRequest request = sign(session, createBuilder().get(profileId + "/friends")
    			.param("offset", offset, false).param("limit", limit, false)).build();
		try {
			JSONObject jsonObject = executeRequest(request);
			result.addAll(Friend.parseCollection(jsonObject));
			// Returns true only when paging.next exists, which tells the caller that another page
			// follows.
			return jsonObject.has("paging") && jsonObject.getJSONObject("paging").has("next");
		} catch (JSONException e) {
			throw new IOException("cannot parse JSON" + e);
		}
	}
    
    /**
     * Starts at offset 0 with limit 5000 and adds 5000 each time a next page is reported, so
     * requests go out at offsets 0, 5000, 10000 and so on, all appending to one list.
     */
    public List<Friend> friends(FacebookSession session, String profileId) throws SocialException, IOException {
    	List<Friend> result = new ArrayList<Friend>();
    	final String defaultLimit = "5000";
    	int offset = 0;
    	while (friends(session, result, profileId, String.valueOf(offset), defaultLimit)) {
    		offset += 5000;
    	}
        return result;
    }

}
