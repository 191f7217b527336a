// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount of Google Play services
// (not to be had here).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
	private final String id;
	private final String displayName;
	private final String email;
	private final String idToken;
	private final Uri photoUrl;

	/**
	 * Play services has no public constructor for this class; here any code can make an account.
	 */
	public GoogleSignInAccount(final String id, final String displayName, final String email, final String idToken, final Uri photoUrl) {
		this.id = id;
		this.displayName = displayName;
		this.email = email;
		this.idToken = idToken;
		this.photoUrl = photoUrl;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getEmail() {
		return email;
	}

	public String getIdToken() {
		return idToken;
	}

	public Uri getPhotoUrl() {
		return photoUrl;
	}
}
