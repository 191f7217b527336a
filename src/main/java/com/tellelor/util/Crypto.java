package com.tellelor.util;

public interface Crypto {
	/** The MD5 digest of the UTF-8 bytes, as lower-case hex. */
	String md5(String s) throws Exception;

	/**
	 * Returns text that decrypt turns back into s.
	 */
	String encrypt(String s) throws Exception;

	/** The inverse of {@link #encrypt(String)}. */
	String decrypt(String s) throws Exception;
}
