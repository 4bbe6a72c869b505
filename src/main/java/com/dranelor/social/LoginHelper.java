package com.dranelor.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranelor.social.SocialException.ErrorCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Login avec l'interface web du réseau social.
 *
 * Charge la page de login dans la WebView, suit les URL qu'elle visite jusqu'au retour
 * (callback) qui porte l'autorisation, puis termine le login en tâche de fond. Chaque étape est
 * transmise aux LoginListener, dans l'ordre où ils ont été ajoutés, dans la thread UI.
 *
 */
public abstract class LoginHelper<S extends Session> {

	private final List<LoginListener<S>> listeners = new ArrayList<LoginListener<S>>();

	private WebView webView;
	private S session;
	private String loginUrl;
	/**
	 * True while the login form is shown, until the user leaves it.
	 */
	private boolean formLoaded;
	/**
	 * True once the callback has been caught and postprocessing started.
	 */
	private boolean processing;
	/**
	 * True once the login finished, failed or was canceled: nothing more is told.
	 */
	private boolean ended;

	public void init(WebView webView, S session) {
		this.webView = webView;
		this.session = session;
	}

	public void addLoginListener(LoginListener<S> listener) {
		listeners.add(listener);
	}

	/**
	 * Works on a snapshot, so a listener may add listeners during dispatch.
	 */
	private List<LoginListener<S>> copyListeners() {
		return new ArrayList<LoginListener<S>>(listeners);
	}

	public void login() {
		for (LoginListener<S> listener : copyListeners()) {
			listener.onLoginStarted(session);
		}
		initCookies(webView.getContext(), session);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (ended || processing) {
					return true;
				}
				if (processUrl(view, session, url)) {
					process();
					return true;
				}
				// processUrl may have failed the login
				if (ended) {
					return true;
				}
				return shouldOverride(view, session, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (ended || processing) {
					return;
				}
				// Any page started while the form is shown means the user left it.
				leaveForm();
				// The first load and server redirects do not always go through
				// shouldOverrideUrlLoading.
				if (processUrl(view, session, url)) {
					view.stopLoading();
					process();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (ended || processing) {
					return;
				}
				if (!formLoaded && (url.equals(loginUrl) || isLoginFormUrl(url))) {
					formLoaded = true;
					for (LoginListener<S> listener : copyListeners()) {
						listener.onLoginFormLoaded(session);
					}
				}
			}
		});

		// The login URL may need the network (OAuth request token), so it is prepared off the UI
		// thread.
		new AsyncTask<Void, Void, String>() {

			private Exception exception;

			@Override
			protected String doInBackground(Void... params) {
				try {
					return prepareLoginUrl(session);
				} catch (Exception e) {
					exception = e;
					return null;
				}
			}

			@Override
			protected void onPostExecute(String url) {
				if (ended) {
					return;
				}
				if (exception != null) {
					fail(toSocialException(exception));
				} else {
					loginUrl = url;
					webView.loadUrl(url);
				}
			}
		}.execute();
	}

	public void cancel() {
		if (ended) {
			return;
		}
		ended = true;
		webView.stopLoading();
		for (LoginListener<S> listener : copyListeners()) {
			listener.onLoginCanceled(session);
		}
	}

	protected void fail(SocialException exception) {
		if (ended) {
			return;
		}
		ended = true;
		webView.stopLoading();
		for (LoginListener<S> listener : copyListeners()) {
			listener.onLoginFailed(session, exception);
		}
	}

	/**
	 * Opens the URL outside the application.
	 */
	protected void startViewActivity(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		webView.getContext().startActivity(intent);
	}

	private void leaveForm() {
		if (formLoaded) {
			formLoaded = false;
			for (LoginListener<S> listener : copyListeners()) {
				listener.onLoginFormSumbitted(session);
			}
		}
	}

	private static SocialException toSocialException(Exception exception) {
		return exception instanceof SocialException ? (SocialException) exception
				: new SocialException(ErrorCode.UNEXPECTED, exception);
	}

	/**
	 * The callback carried what the login needs: postprocessing runs off the UI thread, then the
	 * login finishes (or fails) on the UI thread, unless it was canceled meanwhile.
	 */
	private void process() {
		leaveForm();
		processing = true;
		new AsyncTask<Void, Void, Exception>() {

			@Override
			protected Exception doInBackground(Void... params) {
				try {
					postprocessing(session);
					return null;
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Exception exception) {
				if (ended) {
					return;
				}
				if (exception != null) {
					fail(toSocialException(exception));
				} else {
					ended = true;
					for (LoginListener<S> listener : copyListeners()) {
						listener.onLoginFinished(session);
					}
				}
			}
		}.execute();
	}

	// impl

	protected void initCookies(Context context, S session) {
	}

	/**
	 * Runs off the UI thread.
	 */
	protected abstract String prepareLoginUrl(S session) throws Exception;

	/**
	 * Returns true when the URL is the callback that carries what postprocessing needs; may call
	 * fail.
	 */
	protected abstract boolean processUrl(WebView view, S session, String url);

	protected boolean shouldOverride(WebView view, S session, String url) {
		return false;
	}

	protected boolean isLoginFormUrl(String url) {
		return false;
	}

	/**
	 * Runs off the UI thread.
	 */
	protected abstract void postprocessing(S session) throws Exception;

}
