/*
 * Shows error toasts, one shared progress dialog and arbitrary views in title-less dialogs. The
 * progress dialog is reference-counted by cancel listeners: each showProgressDialog adds one, and
 * each hideProgressDialog removes one and posts dismissCallback to a private HandlerThread after
 * DISMISS_DELAY ms. A show that arrives before the delay ends removes the pending callback, so
 * back-to-back tasks share one dialog without flicker. A user cancel empties the list and calls
 * every registered listener. Content dialogs are kept in a map keyed by their view so
 * hideContentDialog can find them, and release quits the thread and dismisses what is open.
 */
package com.dranelor.social.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Affiche les boites de dialogues.
 *
 * Une ProgressDialog pour faire patienter l'utilisateur lors du travail en tâche de fond d'une requête.
 *
 * Une ContentDialog pour afficher le formulaire de login à la manière des applications iphones.
 *
 */
public class DialogManager {

	/**
	 * Milliseconds between a hide and the dismissal check, giving a following show time to remove
	 * the pending callback.
	 */
	public static final int DISMISS_DELAY = 500;

	private final String logtag;
	private final Context context;
	private final HandlerThread handlerThread;
	private final Handler handler;
	private final int progressTitleResourceId;
	private final int progressMessageResourceId;
	/**
	 * One entry per outstanding show; the same listener shown twice appears twice, and each hide
	 * removes one entry.
	 */
	private final List<DialogInterface.OnCancelListener> onProgressCancelListeners;
	/**
	 * Keyed by content view; showing the same view again replaces the entry, so only the newest
	 * dialog for that view is tracked.
	 */
	private final Map<View, Dialog> contentDialogs;
	private final Runnable dismissCallback = new Runnable() {
		@Override
		public void run() {
			// Runs on the handler thread. It closes the dialog only if no caller is still
			// registered, under the lock that show and hide take.
			synchronized (DialogManager.this) {
				if (onProgressCancelListeners.size() <= 0 && progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}
	};
	private ProgressDialog progressDialog;

	public DialogManager(Context context, String logtag, int progressTitleResourceId, int progressMessageResourceId) {
		this.context = context;
		this.logtag = logtag;

		// The thread is started before getLooper is called, because a HandlerThread has no looper
		// until it runs.
		this.handlerThread = new HandlerThread("thread-" + logtag);
		this.handlerThread.start();
		this.handler = new Handler(handlerThread.getLooper());

		this.progressTitleResourceId = progressTitleResourceId;
		this.progressMessageResourceId = progressMessageResourceId;
		this.onProgressCancelListeners = new ArrayList<OnCancelListener>();
		this.contentDialogs = new HashMap<View, Dialog>();
	}

	/**
	 * Subclasses can override this to change the toast text; the default is the exception's own
	 * message.
	 */
	protected String getMessage(Exception exception) {
		return exception.getMessage();
	}

	public void showException(Exception exception) {
		Log.e(logtag, "an exception occured", exception);
		Toast.makeText(context, getMessage(exception), Toast.LENGTH_LONG).show();
	}

	public synchronized void showProgressDialog(OnCancelListener onCancelListener) {
		Log.d(logtag, "show progress dialog: " + onCancelListener);

		// The caller is registered first; a new dialog is built only when none is showing,
		// otherwise the caller just joins the existing one.
		onProgressCancelListeners.add(onCancelListener);

		if (onProgressCancelListeners.size() > 0 && (progressDialog == null || !progressDialog.isShowing())) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setTitle(progressTitleResourceId);
			progressDialog.setMessage(context.getString(progressMessageResourceId));
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					List<OnCancelListener> listeners;
					synchronized (DialogManager.this) {
						// The list is copied and cleared under the lock and the listeners run
						// outside it, so the list is empty when later hides and the dismiss check
						// look at it.
						listeners = new ArrayList<OnCancelListener>(onProgressCancelListeners);
						onProgressCancelListeners.clear();
					}
					for (OnCancelListener listener : listeners) {
						if (listener != null) {
							listener.onCancel(dialog);
						}
					}
				}
			});
			progressDialog.show();
		}

		// Cancels a dismissal scheduled by an earlier hide; for example a hide followed by a show
		// 200 ms later keeps the same dialog up.
		handler.removeCallbacks(dismissCallback);
	}

	public synchronized void hideProgressDialog(OnCancelListener onCancelListener) {
		Log.d(logtag, "hide progress dialog: " + onCancelListener);

		// Removes one matching entry; an unknown listener leaves the list unchanged, but a
		// dismissal check is still scheduled.
		onProgressCancelListeners.remove(onCancelListener);
		handler.postDelayed(dismissCallback, DISMISS_DELAY);
	}

	public void showContentDialog(View contentView) {
		showContentDialog(contentView, null);
	}

	public void showContentDialog(View contentView, OnCancelListener onCancelListener) {
		Log.d(logtag, "show content dialog: " + contentView);

		Dialog contentDialog = new Dialog(context);

		contentDialog.setCancelable(true);
		contentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A view can have only one parent, so it is detached first to let the same view, such as
		// the login WebView, be placed in a new dialog.
		if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		contentDialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// The listener may be null, in which case cancelling the dialog only closes it.
		contentDialog.setOnCancelListener(onCancelListener);

		contentDialogs.put(contentView, contentDialog);

		contentDialog.show();
	}

	public void hideContentDialog(View contentView) {
		Log.d(logtag, "hide content dialog: " + contentView);

		Dialog contentDialog = contentDialogs.remove(contentView);

		if (contentDialog != null && contentDialog.isShowing()) {
			contentDialog.setOnCancelListener(null);
			contentDialog.dismiss();
		}
	}

	public void release() {
		Log.d(logtag, "release progress and content dialogs");

		// Quitting the looper discards any dismissal still waiting on the handler thread.
		handlerThread.getLooper().quit();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Entries stay in the map; only the dialogs themselves are closed.
		for (Dialog contentDialog : contentDialogs.values()) {
			if (contentDialog != null && contentDialog.isShowing()) {
				contentDialog.dismiss();
			}
		}
	}
}
