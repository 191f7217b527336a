/*
 * Checks that encrypt changes a text with non-ASCII letters, that a fresh CryptoImpl turns it
 * back, and that md5 gives lowercase hex.
 */
package com.tellelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class CryptoImplTest {
	@Test
	public void encryptsReversiblyAndDigestsAsHex() throws Exception {
		Crypto crypto = new CryptoImpl();
		String secret = "nguyễn văn a:123456";

		String encrypted = crypto.encrypt(secret);
		assertNotEquals(secret, encrypted);
		assertEquals(secret, new CryptoImpl().decrypt(encrypted));
		assertEquals("5d41402abc4b2a76b9719d911017c592", crypto.md5("hello"));
	}
}
