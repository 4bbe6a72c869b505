// Stand-in for the Xtify push SDK's receiver (com.xtify.sdk.api.XtifyBroadcastReceiver), which
// cannot be had here. It reads the C2DM intents the way the SDK hands them to its subclasses:
// a registration gives onRegistered or onC2dmError, a message gives onMessage with the extras.
package com.xtify.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public abstract class XtifyBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "XtifyBroadcastReceiver";

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action)) {
			String error = intent.getStringExtra("error");
			String registrationId = intent.getStringExtra("registration_id");
			if (error != null) {
				onC2dmError(context, error);
			} else if (registrationId != null) {
				Log.d(TAG, "registered");
				onRegistered(context);
			}
		} else if (ACTION_RECEIVE.equals(action)) {
			onMessage(context, intent.getExtras());
		}
	}

	protected abstract void onRegistered(Context context);

	protected abstract void onC2dmError(Context context, String error);

	protected abstract void onMessage(Context context, Bundle msgExtras);
}
