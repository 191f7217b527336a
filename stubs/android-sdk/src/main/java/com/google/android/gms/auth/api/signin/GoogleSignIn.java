// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn of Google Play services (not to
// be had here). The result of the sign-in activity is read here: by default it is `account`, and a
// test sets `outcome` to make it cancel or fail.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	/** The action of Play services' sign-in activity; the host answers intents that carry it. */
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	public enum Outcome { SUCCESS, CANCEL, ERROR }

	/** What the next sign-in activity answers; tests set it. */
	public static Outcome outcome = Outcome.SUCCESS;
	/** The account that a successful sign-in gives. */
	public static GoogleSignInAccount account = new GoogleSignInAccount("stand-in-google-id", "Stand-in Player",
			"player@example.com", "stand-in-google-id-token", null);
	/** The account signed in on the device, which silent sign-in gives; null until a sign-in succeeds. */
	public static GoogleSignInAccount signedInAccount;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(final Activity activity, final GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(final Intent data) {
		// The intent is ignored here; Play services reads the sign-in result from it.
		switch (outcome) {
			case SUCCESS:
				signedInAccount = account;
				return new Task<>(account, null);

			case CANCEL:
				return new Task<>(null, new ApiException(12501, "SIGN_IN_CANCELLED"));

			default:
				return new Task<>(null, new ApiException(12500, "SIGN_IN_FAILED"));
		}
	}
}
