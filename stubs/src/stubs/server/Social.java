/*
 * Part of the stand-in for the web services that cannot be reached here (see StandInServer): the
 * sharing services. Facebook (m.facebook.com login dialog, graph.facebook.com token exchange, user,
 * friends, feed, picture), Twitter OAuth 1.0a (request token, authorize page, access token, status
 * update refusing duplicates) and bit.ly (shorten, and the short links themselves). It keeps the codes
 * and tokens it issued and the posts it got in memory; signatures are not checked.
 */
package stubs.server;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Social {

	private static final Pattern OAUTH_HEADER_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final JSONObject facebookUser;
	private final JSONArray facebookFriends;
	private final JSONObject twitterUser;

	private final SecureRandom random = new SecureRandom();
	/** Facebook: code -> {client_id, redirect_uri}. */
	private final Map<String, String[]> facebookCodes = new HashMap<String, String[]>();
	private final Set<String> facebookTokens = new HashSet<String>();
	/** Twitter: request token -> {secret, callback, verifier once authorized}. */
	private final Map<String, String[]> requestTokens = new HashMap<String, String[]>();
	private final Set<String> accessTokens = new HashSet<String>();
	private final Set<String> statuses = new HashSet<String>();
	/** bit.ly: long URL -> code, and back. */
	private final Map<String, String> shortCodes = new HashMap<String, String>();
	private final Map<String, String> longUrls = new HashMap<String, String>();
	private final List<String> posts = new ArrayList<String>();
	private long lastId = 290000000000000000L;

	Social(File data) throws IOException, JSONException {
		JSONObject social = StandInServer.readJson(data, "social.json");
		facebookUser = social.getJSONObject("facebook").getJSONObject("user");
		facebookFriends = social.getJSONObject("facebook").getJSONArray("friends");
		twitterUser = social.getJSONObject("twitter");
	}

	synchronized List<String> posts() {
		return new ArrayList<String>(posts);
	}

	synchronized boolean serve(Call c) throws Exception {
		switch (c.host) {
		case "m.facebook.com":
		case "www.facebook.com":
			return facebookDialog(c);
		case "graph.facebook.com":
			return graph(c);
		case "api.twitter.com":
			return twitter(c);
		case "api-ssl.bitly.com":
			if (c.path.equals("/v3/shorten")) {
				shorten(c);
				return true;
			}
			return false;
		case "www.backend.example":
			// The callback URLs of the app's Facebook and Twitter settings, for a browser that reaches them.
			if (c.path.equals("/facebook/callback") || c.path.equals("/twitter/callback")) {
				c.html(StandInServer.htmlPage("Connexion", "<p>Connexion terminée, retour à l'application.</p>"));
				return true;
			}
			return false;
		case "bit.ly":
			String longUrl = longUrls.get(c.path.substring(1));
			if (longUrl == null) {
				return false;
			}
			c.redirect(301, longUrl);
			return true;
		default:
			return false;
		}
	}

	private String newToken() {
		return new BigInteger(130, random).toString(36);
	}

	private static String encode(String text) throws UnsupportedEncodingException {
		return URLEncoder.encode(text, "UTF-8");
	}

	private static String withQuery(String url, String query) {
		return url + (url.contains("?") ? "&" : "?") + query;
	}

	// Facebook

	/**
	 * /dialog/oauth sends the browser to the login form (http://m.facebook.com/login.php, the URL the
	 * app's FacebookLoginHelper recognizes); the form's submit comes back to /login.php, which sends
	 * the browser to redirect_uri with a code, or with error=access_denied when cancelled.
	 */
	private boolean facebookDialog(Call c) throws Exception {
		if (!c.path.equals("/dialog/oauth") && !c.path.equals("/login.php")) {
			return false;
		}
		String clientId = c.value("client_id");
		String redirectUri = c.value("redirect_uri");
		if (clientId.length() == 0 || redirectUri.length() == 0) {
			c.html(400, StandInServer.htmlPage("Erreur", "<p>Paramètres client_id et redirect_uri requis.</p>"));
			return true;
		}
		String query = "client_id=" + encode(clientId) + "&redirect_uri=" + encode(redirectUri) + "&scope="
				+ encode(c.value("scope"));
		if (c.path.equals("/dialog/oauth")) {
			c.redirect(302, "http://m.facebook.com/login.php?" + query);
		} else if (!c.isPost()) {
			c.html(facebookLoginForm(c, null));
		} else if (c.param("cancel") != null) {
			c.redirect(302, withQuery(redirectUri,
					"error=access_denied&error_code=200&error_description=Permissions+error&error_reason=user_denied"));
		} else if (c.value("email").length() == 0 || c.value("pass").length() == 0) {
			c.html(facebookLoginForm(c, "Saisissez votre adresse e-mail et votre mot de passe."));
		} else {
			// Any non-empty e-mail and password sign in here, unlike Facebook, which checks them
			// against an account.
			String code = newToken();
			facebookCodes.put(code, new String[] { clientId, redirectUri });
			c.redirect(302, withQuery(redirectUri, "code=" + encode(code)));
		}
		return true;
	}

	private static String facebookLoginForm(Call c, String error) {
		String scope = c.value("scope");
		return StandInServer.htmlPage("Facebook", (error == null ? "" : "<p style=\"color:red\">" + StandInServer.escape(error) + "</p>")
				+ (scope.length() == 0 ? "" : "<p>L'application demande : " + StandInServer.escape(scope) + "</p>")
				+ "<form method=\"post\" action=\"/login.php\">"
				+ "<input type=\"hidden\" name=\"client_id\" value=\"" + StandInServer.escape(c.value("client_id")) + "\"/>"
				+ "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + StandInServer.escape(c.value("redirect_uri")) + "\"/>"
				+ "<input type=\"hidden\" name=\"scope\" value=\"" + StandInServer.escape(scope) + "\"/>"
				+ "<p>E-mail ou téléphone<br/><input type=\"text\" name=\"email\"/></p>"
				+ "<p>Mot de passe<br/><input type=\"password\" name=\"pass\"/></p>"
				+ "<p><input type=\"submit\" name=\"login\" value=\"Connexion\"/> "
				+ "<input type=\"submit\" name=\"cancel\" value=\"Annuler\"/></p></form>");
	}

	private boolean graph(Call c) throws Exception {
		if (c.path.equals("/oauth/access_token")) {
			// The client secret only has to be non-empty here, unlike the Graph API, which checks
			// that it belongs to the app named by client_id.
			String[] issued = facebookCodes.get(c.value("code"));
			if (issued == null || !issued[0].equals(c.value("client_id")) || !issued[1].equals(c.value("redirect_uri"))
					|| c.value("client_secret").length() == 0) {
				c.json(400, graphError("Invalid verification code format.", "OAuthException", 100));
				return true;
			}
			facebookCodes.remove(c.value("code"));
			String token = newToken();
			facebookTokens.add(token);
			c.text(200, "access_token=" + token + "&expires=5183999");
			return true;
		}
		String[] segments = c.path.substring(1).split("/");
		if (segments.length == 0 || segments.length > 2 || segments[0].length() == 0) {
			return false;
		}
		String id = segments[0].equals("me") ? facebookUser.getString("id") : segments[0];
		String edge = segments.length == 2 ? segments[1] : "";
		if (edge.equals("picture")) {
			c.png(StandInServer.png(id, 50, 50));
			return true;
		}
		if (!facebookTokens.contains(c.value("access_token"))) {
			c.json(400, graphError("Invalid OAuth access token.", "OAuthException", 190));
			return true;
		}
		JSONObject profile = id.equals(facebookUser.getString("id")) ? facebookUser
				: StandInServer.find(facebookFriends, "id", id);
		if (profile == null) {
			c.json(404, graphError("Unsupported get request.", "GraphMethodException", 100));
			return true;
		}
		switch (edge) {
		case "":
			JSONObject user = new JSONObject(profile.toString());
			String name = user.getString("name");
			if (!user.has("first_name")) {
				user.put("first_name", name.substring(0, name.indexOf(' '))).put("last_name", name.substring(name.indexOf(' ') + 1));
			}
			if (c.value("fields").length() > 0) {
				JSONObject selected = new JSONObject().put("id", user.getString("id"));
				for (String field : c.value("fields").split(",")) {
					if (user.has(field.trim())) {
						selected.put(field.trim(), user.get(field.trim()));
					}
				}
				user = selected;
			}
			c.json(user);
			return true;
		case "friends":
			int offset = Math.max(0, c.intParam("offset", 0));
			int limit = c.intParam("limit", 5000);
			if (limit <= 0) {
				limit = 5000;
			}
			JSONArray page = new JSONArray();
			for (int i = offset; i < Math.min(facebookFriends.length(), offset + limit); i++) {
				page.put(facebookFriends.getJSONObject(i));
			}
			String next = "https://graph.facebook.com/" + id + "/friends?access_token=" + encode(c.value("access_token"))
					+ "&limit=" + limit + "&offset=";
			JSONObject paging = new JSONObject();
			if (offset + limit < facebookFriends.length()) {
				paging.put("next", next + (offset + limit));
			}
			if (offset > 0) {
				paging.put("previous", next + Math.max(0, offset - limit));
			}
			// Like the Graph API, an empty page carries no paging object.
			c.json(new JSONObject().put("data", page).put("paging", page.length() > 0 ? paging : null));
			return true;
		case "feed":
			if (!c.isPost()) {
				return false;
			}
			if (c.value("message").length() == 0 && c.value("link").length() == 0) {
				c.json(400, graphError("(#100) Missing message or attachment", "OAuthException", 100));
				return true;
			}
			posts.add("facebook: " + c.value("message"));
			c.json(new JSONObject().put("id", id + "_" + (++lastId)));
			return true;
		default:
			return false;
		}
	}

	private static JSONObject graphError(String message, String type, int code) throws JSONException {
		return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
	}

	// Twitter

	/** The oauth_* parameters, from the Authorization header or else from the query or form. */
	private static Map<String, String> oauth(Call c) throws UnsupportedEncodingException {
		Map<String, String> oauth = new HashMap<String, String>();
		String header = c.header("Authorization");
		if (header != null && header.startsWith("OAuth ")) {
			Matcher matcher = OAUTH_HEADER_PARAM.matcher(header);
			while (matcher.find()) {
				oauth.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
			}
		}
		for (String name : new String[] { "oauth_consumer_key", "oauth_token", "oauth_verifier", "oauth_callback" }) {
			if (!oauth.containsKey(name) && c.param(name) != null) {
				oauth.put(name, c.param(name));
			}
		}
		return oauth;
	}

	private boolean twitter(Call c) throws Exception {
		Map<String, String> oauth = oauth(c);
		switch (c.path) {
		case "/oauth/request_token":
			if (!oauth.containsKey("oauth_consumer_key")) {
				c.text(401, "Failed to validate oauth signature and token");
				return true;
			}
			String token = newToken();
			String secret = newToken();
			requestTokens.put(token, new String[] { secret, oauth.get("oauth_callback"), null });
			c.text(200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
			return true;
		case "/oauth/authorize":
			authorize(c);
			return true;
		case "/oauth/access_token":
			String[] request = requestTokens.get(oauth.get("oauth_token"));
			if (request == null) {
				c.text(401, "Invalid request token.");
				return true;
			}
			if (request[2] == null || !request[2].equals(oauth.get("oauth_verifier"))) {
				c.text(401, "Invalid oauth_verifier parameter");
				return true;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String access = twitterUser.getString("user_id") + "-" + newToken();
			accessTokens.add(access);
			c.text(200, "oauth_token=" + access + "&oauth_token_secret=" + newToken() + "&user_id="
					+ twitterUser.getString("user_id") + "&screen_name=" + twitterUser.getString("screen_name"));
			return true;
		case "/1.1/statuses/update.json":
			if (!c.isPost()) {
				return false;
			}
			if (!accessTokens.contains(oauth.get("oauth_token"))) {
				c.json(401, new JSONObject().put("error", "Could not authenticate you."));
				return true;
			}
			String status = c.value("status");
			if (status.length() == 0) {
				c.json(403, new JSONObject().put("error", "Missing required parameter: status."));
				return true;
			}
			if (!statuses.add(status)) {
				c.json(403, new JSONObject().put("error", "Status is a duplicate."));
				return true;
			}
			posts.add("twitter: " + status);
			long id = ++lastId;
			c.json(new JSONObject().put("id", id).put("id_str", "" + id).put("text", status)
					.put("user", new JSONObject().put("id_str", twitterUser.getString("user_id"))
							.put("screen_name", twitterUser.getString("screen_name"))));
			return true;
		default:
			return false;
		}
	}

	/**
	 * GET: the sign-in page for a request token. Its form posts back here: "cancel" sends the browser
	 * to the callback with denied=token, a filled-in form to the callback with the token and a
	 * verifier (shown as a PIN when there is no callback).
	 */
	private void authorize(Call c) throws Exception {
		String token = c.value("oauth_token");
		String[] request = requestTokens.get(token);
		if (request == null) {
			c.html(401, StandInServer.htmlPage("Twitter", "<p>Ce jeton n'est pas valide ou a expiré.</p>"));
			return;
		}
		String callback = request[1] == null || request[1].equals("oob") ? null : request[1];
		if (c.isPost() && c.param("cancel") != null) {
			if (callback == null) {
				c.html(StandInServer.htmlPage("Twitter", "<p>Vous avez refusé l'accès à votre compte.</p>"));
			} else {
				c.redirect(302, withQuery(callback, "denied=" + encode(token)));
			}
		} else if (c.isPost() && c.value("session[username_or_email]").length() > 0 && c.value("session[password]").length() > 0) {
			// Any non-empty username and password authorize the request token here, unlike
			// Twitter, which checks them against an account.
			request[2] = newToken();
			if (callback == null) {
				c.html(StandInServer.htmlPage("Twitter", "<p>Code PIN : <b>" + request[2] + "</b></p>"));
			} else {
				c.redirect(302, withQuery(callback, "oauth_token=" + encode(token) + "&oauth_verifier=" + encode(request[2])));
			}
		} else {
			c.html(StandInServer.htmlPage("Autoriser l'application à utiliser votre compte ?",
					(c.isPost() ? "<p style=\"color:red\">Saisissez votre identifiant et votre mot de passe.</p>" : "")
					+ "<form method=\"post\" action=\"/oauth/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + StandInServer.escape(token) + "\"/>"
					+ "<p>Nom d'utilisateur ou e-mail<br/><input type=\"text\" name=\"session[username_or_email]\"/></p>"
					+ "<p>Mot de passe<br/><input type=\"password\" name=\"session[password]\"/></p>"
					+ "<p><input type=\"submit\" name=\"allow\" value=\"Autoriser l'application\"/> "
					+ "<input type=\"submit\" name=\"cancel\" value=\"Annuler\"/></p></form>"));
		}
	}

	// bit.ly

	/** login, apiKey and longUrl required; answers http://bit.ly/CODE as text, the same code for the same URL. */
	private void shorten(Call c) throws IOException, NoSuchAlgorithmException {
		String longUrl = c.value("longUrl");
		// login and apiKey only have to be non-empty here, unlike bit.ly, which checks that the
		// key belongs to the login.
		String error = c.value("login").length() == 0 ? "MISSING_ARG_LOGIN"
				: c.value("apiKey").length() == 0 ? "MISSING_ARG_APIKEY"
				: longUrl.length() == 0 ? "MISSING_ARG_URI"
				: !longUrl.matches("(?i)https?://[^\\s/]+.*") ? "INVALID_URI" : null;
		if (error != null) {
			c.text(500, error);
			return;
		}
		String code = shortCodes.get(longUrl);
		if (code == null) {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(longUrl.getBytes(StandardCharsets.UTF_8));
			code = new BigInteger(1, digest).toString(36).substring(0, 6);
			while (longUrls.containsKey(code)) {
				code = code + "x";
			}
			shortCodes.put(longUrl, code);
			longUrls.put(code, longUrl);
		}
		c.text(200, "http://bit.ly/" + code);
	}
}
