package com.tellelor.game;

import com.badlogic.gdx.Gdx;

public interface GoogleAuthenticatorCallback {

	/**
	 * Called on the render thread with the account's fields; a null access token means the
	 * sign-in was cancelled or failed.
	 */
	void call(String accessToken, String givenName, String familyName, String email, String picture, String locale,
			  String country, String phone, String gender, String id);

	/**
	 * Called by the platform, on any thread, in its own field order; hands the fields to
	 * {@link #call} in the order that it names them, on the render thread.
	 */
	default void onSuccess(String id, String givenName, String familyName, String gender, String locale, String picture,
						   String country, String email, String phone, String accessToken) {
		// The fields are reordered here, so a change to either parameter list must change this
		// line too.
		Gdx.app.postRunnable(() -> call(accessToken, givenName, familyName, email, picture, locale, country, phone, gender, id));
	}

}
