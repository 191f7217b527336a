// Stand-in for com.facebook.FacebookException of the Facebook Android SDK (not to be had here).
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(final String message) {
		super(message);
	}
}
