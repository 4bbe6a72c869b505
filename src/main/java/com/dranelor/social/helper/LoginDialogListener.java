/*
 * Turns login events into dialog changes: a progress dialog while the form loads or is submitted,
 * the WebView in a content dialog in between, and cleanup plus an error toast on failure. One
 * cancel listener is used for every show and hide, so DialogManager's count stays paired, and
 * cancelling either dialog cancels the login helper.
 */
package com.dranelor.social.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.webkit.WebView;

import com.dranelor.social.LoginHelper;
import com.dranelor.social.LoginListener;
import com.dranelor.social.Session;
import com.dranelor.social.SocialException;

class LoginDialogListener<S extends Session> implements LoginListener<S> {

	private final DialogManager dialogManager;
	private final WebView webView;
	private final OnCancelListener onCancelListener;
	private final LoginHelper<S> loginHelper;

	public LoginDialogListener(Context context, DialogManager dialogManager, LoginHelper<S> loginHelper) {
		super();
		this.dialogManager = dialogManager;
		this.loginHelper = loginHelper;
		// This WebView is handed to LoginHelper.init and also shown as dialog content, so the
		// login form loads into the view the user sees.
		webView = new WebView(context);
		onCancelListener = new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (LoginDialogListener.this.loginHelper != null) {
					LoginDialogListener.this.loginHelper.cancel();
				}
			}
		};
	}

	public WebView getWebView() {
		return webView;
	}

	@Override
	public void onLoginStarted(S session) {
		dialogManager.showProgressDialog(onCancelListener);
	}

	@Override
	public void onLoginFormLoaded(S session) {
		// The hide only schedules a delayed dismissal, so the progress dialog can linger for up to
		// DISMISS_DELAY ms after the form appears.
		dialogManager.hideProgressDialog(onCancelListener);
		dialogManager.showContentDialog(webView, onCancelListener);
	}

	@Override
	public void onLoginFormSumbitted(S session) {
		dialogManager.hideContentDialog(webView);
		// This show is paired with the hide in onLoginFinished, just as the show in onLoginStarted
		// is paired with the hide in onLoginFormLoaded.
		dialogManager.showProgressDialog(onCancelListener);
	}

	@Override
	public void onLoginFinished(S session) {
		dialogManager.hideProgressDialog(onCancelListener);
	}

	@Override
	public void onLoginFailed(S session, SocialException exception) {
		dialogManager.hideContentDialog(webView);
		// A hide with no matching show leaves the count unchanged, so failure and cancel can clean
		// up at any stage.
		dialogManager.hideProgressDialog(onCancelListener);
		dialogManager.showException(exception);
	}

	@Override
	public void onLoginCanceled(S session) {
		dialogManager.hideContentDialog(webView);
		dialogManager.hideProgressDialog(onCancelListener);
	}
}
