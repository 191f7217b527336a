/*
 * Declares Facebook login with a callback, logout, and sharing of a link or JPEG screenshot bytes.
 */
package com.tellelor.game;

public interface FacebookAuthenticator {

	void login(final FacebookAuthenticatorCallback callback);

	void logout();

	void shareLink(String url, String caption);
	
	void shareScreenShot(byte[] jpgImageData);

}
