/*
 * Stores sessions in one private SharedPreferences file, with keys prefixed by the configuration
 * resource's name and a slot id. A boolean stored under the bare prefix marks a slot as saved;
 * loadSession trusts the stored values only when that flag is true and otherwise builds the
 * session from the configuration resource. Each session class must expose a static CREATOR field
 * that reflection can read.
 */
package com.dranelor.social.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranelor.social.Session;

/**
 * Helper pour la gestion de session.
 *
 */
class SessionManager {

	private static final String PREFERENCES_NAME = SessionManager.class.getName();

	private static <S extends Session> Session.Creator<S> getCreator(Class<S> sessionClass) {
		try {
			@SuppressWarnings("unchecked")
			Session.Creator<S> creator = (Session.Creator<S>) sessionClass.getDeclaredField("CREATOR").get(null);
			return creator;
		} catch (Exception exception) {
			throw new RuntimeException("cannot access session CREATOR", exception);
		}
	}

	private static String prefix(Context context, int resourceId, int id) {
		// For a resource named app:raw/conf in slot 0 this gives "app:raw/conf#0#".
		return String.format("%s#%d#", context.getResources().getResourceName(resourceId), id);
	}

	public static <S extends Session> void clearSession(Context context, int resourceId, int id, Class<S> sessionClass) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String prefix = prefix(context, resourceId, id);
		S session = getCreator(sessionClass).createFromResources(context.getResources(), resourceId);
		session.writeToPreferences(sharedPreferences, prefix);
		// Setting the flag to false after writing the defaults makes the next load fall back to
		// the resource.
		sharedPreferences.edit().putBoolean(prefix, false).commit();
	}

	public static <S extends Session> S loadSession(Context context, int resourceId, int id, Class<S> sessionClass) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String prefix = prefix(context, resourceId, id);
		S session = getCreator(sessionClass).createFromPreferences(sharedPreferences, prefix);
		// A slot that was never saved has no flag, which reads as false, so the session is built
		// from the resource even if stored values exist.
		if (session == null || !sharedPreferences.getBoolean(prefix(context, resourceId, id), false)) {
			session = getCreator(sessionClass).createFromResources(context.getResources(), resourceId);
		}
		return session;
	}

	public static <S extends Session> void saveSession(Context context, int resourceId, int id, S session) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String prefix = prefix(context, resourceId, id);
		session.writeToPreferences(sharedPreferences, prefix);
		// The flag is set to true only after the values are written, and commit writes it
		// synchronously.
		sharedPreferences.edit().putBoolean(prefix(context, resourceId, id), true).commit();
	}
}
