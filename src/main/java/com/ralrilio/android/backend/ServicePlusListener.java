/*
 * A callback pair: one receives a text message, the other signals failure.
 */
package com.ralrilio.android.backend;

public interface ServicePlusListener {
	void onReceivedMessage(String message);
	void onFailedReceivingMessage();
}
