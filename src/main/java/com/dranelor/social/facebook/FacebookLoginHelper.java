/*
 * Runs the Facebook OAuth code flow inside a WebView for LoginHelper. prepareLoginUrl builds the
 * mobile dialog URL, and shouldOverride and processUrl watch navigation until the callback URL
 * arrives. processUrl then stores the returned code in a field or reports a failure.
 * postprocessing exchanges that code, together with the app id, secret and callback URL, for an
 * access token that it stores on the session, so it depends on processUrl having captured a code
 * first.
 */
package com.dranelor.social.facebook;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.dranelor.social.LoginHelper;
import com.dranelor.social.SocialException;
import com.dranelor.social.SocialException.ErrorCode;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.util.EntityUtils;

public class FacebookLoginHelper extends LoginHelper<FacebookSession> {

    /**
     * Authorization code set by processUrl and read by postprocessing; it is null until a callback
     * carrying a code is seen.
     */
    private String code;

    @SuppressWarnings("deprecation")
    @Override
    protected void initCookies(Context context, FacebookSession session) {
        CookieSyncManager.createInstance(context);
        Locale locale = Locale.getDefault();
        // Builds a cookie such as locale=en_US for m.facebook.com from the default locale. The
        // sync manager is created first so that sync can be called after the cookie is set.
        String localeString = "locale=" + locale.getLanguage() + "_" + locale.getCountry();
        CookieManager.getInstance().setCookie("m.facebook.com", localeString);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected String prepareLoginUrl(FacebookSession session) {
        String[] permissions = session.getPermissions();
        Uri.Builder uriBuilder = new Uri.Builder()
                .scheme("https")
                .authority("m.facebook.com")
                .appendPath("dialog")
                .appendPath("oauth")
                .appendQueryParameter(
                        "client_id",
                        session.getApplicationId())
                .appendQueryParameter(
                        "redirect_uri",
                        session.getCallbackUrl());
        // With permissions {"email","user_friends"} the query gets scope=email,user_friends; a
        // null or empty array leaves scope out.
        if ((permissions != null) && (permissions.length > 0)) {
            uriBuilder.appendQueryParameter("scope", TextUtils.join(",", permissions));
        }
        return uriBuilder.build().toString();
    }
    
    @Override
    protected boolean processUrl(WebView view, FacebookSession session,
            String url) {
        // URLs outside the callback return false and are ignored. A callback carrying a code
        // returns true, and any other callback reports a failure and also returns false.
        if (!url.startsWith(session.getCallbackUrl())) return false;
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        if (code != null) {
            this.code = code;
            return true;
        }
        String errorCode = uri.getQueryParameter("error");
        // access_denied means the user declined, so it maps to USER_DENIED with Facebook's error
        // description as the message.
        if ("access_denied".equals(errorCode)) {
            fail(new SocialException(ErrorCode.USER_DENIED, uri.getQueryParameter("error_description")));
        } else {
            String reason = uri.getQueryParameter("error_reason");
            String description = uri.getQueryParameter("error_description");
            // Any other error is packed into three labelled lines, with "null" shown where a
            // parameter is missing.
            fail(new SocialException(ErrorCode.UNEXPECTED, String.format("error:%s\nreason:%s\ndescription:%s", errorCode, reason, description)));
        }
        return false;
    }
    
    @Override
    protected boolean shouldOverride(WebView view, FacebookSession session,
            String url) {
        Uri uri = Uri.parse(url);
        // Links off m.facebook.com are handed to an external viewer and false is returned. The
        // post-login home page is replaced by reloading the OAuth dialog, which moves the flow on
        // to the callback.
        if (!"m.facebook.com".equals(uri.getAuthority())) {
            startViewActivity(uri);
        } else if ("/home.php".equals(uri.getPath())) {
            view.loadUrl(prepareLoginUrl(session));
            return true;
        }
        return false;
    }
    
    @Override
    protected boolean isLoginFormUrl(String url) {
        // Matches the mobile login page over either scheme.
        return url.startsWith("http://m.facebook.com/login.php") || url.startsWith("https://m.facebook.com/login.php");
    }
    
    @Override
    protected void postprocessing(FacebookSession session) throws Exception {
        // redirect_uri must match the value sent in prepareLoginUrl for the code exchange to
        // succeed.
        Uri uri = Uri.parse("https://graph.facebook.com/oauth/access_token").buildUpon()
                .appendQueryParameter("client_id", session.getApplicationId())
                .appendQueryParameter("client_secret", session.getApplicationSecret())
                .appendQueryParameter("redirect_uri", session.getCallbackUrl())
                .appendQueryParameter("code", code)
                .build();
        InputStream stream = null;
        try {
            stream = new URL(uri.toString()).openStream();
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(stream);
            String body = EntityUtils.toString(entity);
            Uri.Builder builder = new Uri.Builder();
            // The body is form-encoded, so it is parsed by loading it as a URI query. For example,
            // access_token=abc&expires=60 stores abc.
            builder.encodedQuery(body);
            session.setAccessToken(builder.build().getQueryParameter("access_token"));
        } finally {
            // The stream is closed even when reading or parsing throws.
            if (stream != null) {
                stream.close();
            }
        }
    }
    
}
