// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInOptions of Google Play services
// (not to be had here): the options change nothing in the stand-in sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

	public static final class Builder {
		public Builder(final GoogleSignInOptions options) {
		}

		public Builder requestIdToken(final String serverClientId) {
			return this;
		}

		public Builder requestEmail() {
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions();
		}
	}
}
