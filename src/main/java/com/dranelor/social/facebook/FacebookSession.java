/*
 * Holds the Facebook app id, secret, callback URL, permission list and current access token, and
 * moves them between resources, shared preferences, Parcels and Java serialization. Only the token
 * can change: login sets it, clear drops it, and isLoggedIn reports whether a non-empty one is
 * present. Permissions are stored as one comma-joined string in resources and preferences, and as
 * a counted string array in Parcels.
 */
package com.dranelor.social.facebook;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcel;
import android.text.TextUtils;

import com.dranelor.social.Session;

public final class FacebookSession implements Session {

	public static final Creator<FacebookSession> CREATOR = new Creator<FacebookSession>() {

		@Override
		public FacebookSession createFromResources(Resources resources,
				int resourceId) {
			return new FacebookSession(resources, resourceId);
		}

		@Override
		public FacebookSession createFromPreferences(
				SharedPreferences preferences, String prefix) {
			// Returns null when nothing was saved under this prefix, judged by the application id
			// key alone.
			return preferences.contains(prefix + APPLICATION_ID) ? new FacebookSession(
					preferences, prefix) : null;
		}

		@Override
		public FacebookSession createFromParcel(Parcel source) {
			return new FacebookSession(source);
		}

		@Override
		public FacebookSession[] newArray(int size) {
			return new FacebookSession[size];
		}

	};

	/**
	 * Key suffixes appended to the caller's prefix, so prefix "fb." stores the id under
	 * "fb.application-id".
	 */
	private static final String APPLICATION_ID = "application-id";
	private static final String APPLICATION_SECRET = "application-secret";
	private static final String CALLBACK_URL = "callback-url";
	private static final String PERMISSIONS = "permissions";
	private static final String ACCESS_TOKEN = "access-token";

	private final String applicationId;
	private final String applicationSecret;
	private final String callbackUrl;
	private final String[] permissions;
	private String accessToken;

	public FacebookSession(String applicationId, String applicationSecret, String callbackUrl, String ...permissions) {
		this.applicationId = applicationId;
		this.applicationSecret = applicationSecret;
		this.callbackUrl = callbackUrl;
		// Varargs permissions are kept by reference, so an array passed in explicitly is shared
		// with the caller.
		this.permissions = permissions;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getApplicationSecret() {
		return applicationSecret;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public String[] getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	@Override
	public void clear() {
		accessToken = null;
	}

	@Override
	public boolean isLoggedIn() {
		// An empty string counts as logged out, the same as null.
		return accessToken != null && accessToken.length() > 0;
	}

	/**
	 * Read order must mirror writeToParcel exactly: three strings, the permission count, the
	 * permission array, then the token.
	 */
	private FacebookSession(Parcel source) {
		applicationId = source.readString();
		applicationSecret = source.readString();
		callbackUrl = source.readString();
		permissions = new String[source.readInt()];
		source.readStringArray(permissions);
		accessToken = source.readString();
	}

	private FacebookSession(SharedPreferences preferences, String prefix) {
		applicationId = preferences.getString(prefix + APPLICATION_ID, null);
		applicationSecret = preferences
				.getString(prefix + APPLICATION_SECRET, null);
		callbackUrl = preferences.getString(prefix + CALLBACK_URL, null);
		// Splits the comma-joined value written by writeToPreferences; an empty stored string
		// yields an empty array.
		permissions = TextUtils.split(
				preferences.getString(prefix + PERMISSIONS, null), ",");
		accessToken = preferences.getString(prefix + ACCESS_TOKEN, null);
	}

	private FacebookSession(Resources resources, int resourceId) {
		// The resource must hold at least four items in this order: app id, secret, callback URL
		// and comma-separated permissions. The token starts null, so a session built from
		// resources is logged out until login.
		String[] values = resources.getStringArray(resourceId);
		int i = 0;
		applicationId = values[i++];
		applicationSecret = values[i++];
		callbackUrl = values[i++];
		permissions = TextUtils.split(values[i++], ",");
		accessToken = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(applicationId);
		dest.writeString(applicationSecret);
		dest.writeString(callbackUrl);
		// The length goes first so the Parcel constructor can size the array before reading it.
		dest.writeInt(permissions.length);
		dest.writeStringArray(permissions);
		dest.writeString(accessToken);
	}

	@Override
	public void writeToPreferences(SharedPreferences preferences, String prefix) {
		// commit writes synchronously. A null token, as after clear, is passed to putString as
		// null, which the editor treats as removing the key.
		preferences.edit()
				.putString(prefix + APPLICATION_ID, applicationId)
				.putString(prefix + APPLICATION_SECRET, applicationSecret)
				.putString(prefix + CALLBACK_URL, callbackUrl)
				.putString(prefix + PERMISSIONS,
						TextUtils.join(",", permissions))
				.putString(prefix + ACCESS_TOKEN, accessToken).commit();
	}

}
