// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient of Google Play services
// (not to be had here): silent sign-in gives the account signed in before (GoogleSignIn
// .signedInAccount) or fails with SIGN_IN_REQUIRED; the sign-in intent carries Play services' own
// action, which the host answers as the account picker would (see GoogleSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	public Task<GoogleSignInAccount> silentSignIn() {
		final GoogleSignInAccount account = GoogleSignIn.signedInAccount;

		if (account == null) {
			return new Task<>(null, new ApiException(4, "SIGN_IN_REQUIRED"));
		}

		return new Task<>(account, null);
	}

	public Intent getSignInIntent() {
		return new Intent(GoogleSignIn.ACTION_SIGN_IN);
	}

	public Task<Void> signOut() {
		GoogleSignIn.signedInAccount = null;
		return new Task<>(null, null);
	}
}
