// Stand-in for com.facebook.AccessToken of the Facebook Android SDK (not to be had here): the
// current token is the one the last successful login gave (LoginManager), until logOut.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class AccessToken {
	private static AccessToken currentAccessToken;
	private final String token;

	public AccessToken(final String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(final AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	/** Answers on the main thread, as the SDK does: refreshed while a token is current, else failed. */
	public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			final AccessToken current = currentAccessToken;

			if (current != null) {
				// Gives back the current token as is; the SDK fetches a new one.
				callback.OnTokenRefreshed(current);
			} else {
				callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
			}
		});
	}

	public interface AccessTokenRefreshCallback {
		void OnTokenRefreshed(AccessToken accessToken);

		void OnTokenRefreshFailed(FacebookException exception);
	}
}
