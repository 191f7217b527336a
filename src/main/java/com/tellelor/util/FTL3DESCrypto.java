package com.tellelor.util;

import java.io.InputStream;

/**
 * The decrypting stream of the project's hidden internal assets. Per the project's rules no
 * working decoder is written for them, so this refuses.
 */
public class FTL3DESCrypto {
	public static InputStream createInputStream(InputStream in) {
		// Always throws, so a caller must not send internal assets here.
		throw new UnsupportedOperationException("Encrypted internal assets are not supported in this build");
	}
}
