/*
 * A callback pair: one receives a result Bundle, the other signals failure.
 */
package com.ralrilio.android.backend;

import android.os.Bundle;

public interface APCEJSONListener {
	void onReceivedBundle(Bundle results);
	void onFailedReceivingBundle();
}
