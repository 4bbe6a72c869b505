/*
 * Binds the Twitter session, engine and login helper types to the generic Helper.
 */
package com.dranelor.social.twitter;

import com.dranelor.social.LoginHelper;
import com.dranelor.social.helper.Helper;

public class Twitter extends Helper<TwitterSession, TwitterEngine> {

	/**
	 * The three resource ids are passed unchanged to Helper.
	 */
	public Twitter(int configurationResourceId, int progressTitleResourceId,
			int progressMessageResourceId) {
		super(configurationResourceId, progressTitleResourceId, progressMessageResourceId);
	}

	@Override
	protected Class<TwitterSession> getSessionClass() {
		return TwitterSession.class;
	}

	@Override
	protected TwitterEngine newEngine() {
		return new TwitterEngine();
	}

	@Override
	public LoginHelper<TwitterSession> newLoginHelper() {
		// Returns a fresh instance, since each one holds the OAuth state of one login.
		return new TwitterLoginHelper();
	}

}
