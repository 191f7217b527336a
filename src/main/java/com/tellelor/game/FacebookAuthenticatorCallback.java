package com.tellelor.game;

public interface FacebookAuthenticatorCallback {
	
	/**
	 * Called only when login succeeds, with the access token.
	 */
	void onSuccess(String accessToken);

}
