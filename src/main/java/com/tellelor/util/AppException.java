/*
 * A checked exception that carries nothing but the message given.
 */
package com.tellelor.util;

public class AppException extends Exception {
	public AppException(String message) {
		super(message);
	}
}
