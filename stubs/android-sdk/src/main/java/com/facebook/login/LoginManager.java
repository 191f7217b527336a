// Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (not to be had here):
// a login answers the registered callback on the main thread, by default with a success whose
// token is `token`; a test sets `outcome` to make it cancel or fail.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
	public enum Outcome { SUCCESS, CANCEL, ERROR }

	/** What the next logins answer; tests set it. */
	public static Outcome outcome = Outcome.SUCCESS;
	/** The token that a successful login gives. */
	public static String token = "stand-in-facebook-token";

	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		return instance;
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}

	/**
	 * The manager is ignored; the SDK answers through its onActivityResult.
	 */
	public void registerCallback(final CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(final Activity activity, final Collection<String> permissions) {
		final FacebookCallback<LoginResult> callback = this.callback;

		new Handler(Looper.getMainLooper()).post(() -> {
			switch (outcome) {
				case SUCCESS: {
					final AccessToken accessToken = new AccessToken(token);
					AccessToken.setCurrentAccessToken(accessToken);
					callback.onSuccess(new LoginResult(accessToken));
					break;
				}

				case CANCEL:
					callback.onCancel();
					break;

				default:
					callback.onError(new FacebookException("Login failed"));
					break;
			}
		});
	}
}
