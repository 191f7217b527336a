package com.tellelor.game;

import com.badlogic.gdx.Gdx;

public interface FacebookAuthenticatorCallback {

	/**
	 * Called on the render thread with the access token, or null when login was cancelled or failed.
	 */
	void call(String accessToken);

	/**
	 * Called by the platform, on any thread, with the access token or null; hands it to
	 * {@link #call(String)} on the render thread.
	 */
	default void onSuccess(String accessToken) {
		Gdx.app.postRunnable(() -> call(accessToken));
	}

}
