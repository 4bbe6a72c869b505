/*
 * Contract for a login session that can be saved to shared preferences, parceled or serialized,
 * and rebuilt from a string-array resource or from preferences through its Creator.
 */
package com.dranelor.social;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcelable;

import java.io.Serializable;

public interface Session extends Serializable, Parcelable {

	public interface Creator<T> extends
			Parcelable.Creator<T> {

		T createFromResources(Resources resources, int resourceId);

		T createFromPreferences(SharedPreferences preferences,
				String prefix);

	}

	boolean isLoggedIn();

	void clear();

	void writeToPreferences(SharedPreferences preferences,
			String prefix);

}
