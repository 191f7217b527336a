// Stand-in for com.google.android.gms.common.api.ApiException of Google Play services (not to be had here).
package com.google.android.gms.common.api;

public class ApiException extends Exception {
	/** The message starts with the status code, as Play services writes it. */
	public ApiException(final int statusCode, final String statusMessage) {
		super(statusCode + ": " + statusMessage);
	}
}
