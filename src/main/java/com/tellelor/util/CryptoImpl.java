/*
 * Computes MD5 hex digests and encrypts or decrypts strings with AES in CBC mode under one key
 * built in the constructor. encrypt draws a fresh 16-byte IV per call and puts it ahead of the
 * ciphertext before Base64 encoding; decrypt splits the decoded bytes at 16 to recover it, so both
 * sides must keep that layout.
 */
package com.tellelor.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests, and AES-CBC encryption under a fixed key that the server shares; the random IV
 * leads the Base64 text.
 */
public class CryptoImpl implements Crypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	public CryptoImpl() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.tellelor.util.Crypto".getBytes(StandardCharsets.UTF_8));
			// The first 16 of the 32 SHA-256 bytes make an AES-128 key.
			key = new SecretKeySpec(digest, 0, 16, "AES");
		}
		catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			sb.append(String.format("%02x", b));
		return sb.toString();
	}

	@Override
	public String encrypt(String s) throws Exception {
		byte[] iv = new byte[16];
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(s.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[iv.length + encrypted.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
		return Base64.getEncoder().encodeToString(out);
	}

	@Override
	public String decrypt(String s) throws Exception {
		byte[] in = Base64.getDecoder().decode(s);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// Decoded input shorter than 16 bytes holds no full IV and throws here.
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
		return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
	}
}
