/*
 * Declares Google login that reports through a callback, plus logout.
 */
package com.tellelor.game;

public interface GoogleAuthenticator {

	void login(final GoogleAuthenticatorCallback callback);

	void logout();

}
