/*
 * Receives push events from the Xtify SDK: registration does nothing, errors are only logged, and
 * each message opens PushActivity carrying its extras.
 */
package com.ralrilio.android.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xtify.sdk.api.XtifyBroadcastReceiver;

public class XtifyNotifier extends XtifyBroadcastReceiver
{
	public final static String MSG_EXTRAS_KEY = "msgExtras";
	
	@Override
	protected void onRegistered(final Context context)
	{
	}

	@Override
	protected void onC2dmError(final Context context, final String error)
	{
		Log.d("APCE", "onC2dmError: " + error);
	}

	@Override
	protected void onMessage(final Context context, final Bundle msgExtras)
	{
		Intent intent = new Intent(context, PushActivity.class);
		// Needed because the activity is started from a receiver's context, which is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(MSG_EXTRAS_KEY, msgExtras);
		context.startActivity(intent);
	}
}
