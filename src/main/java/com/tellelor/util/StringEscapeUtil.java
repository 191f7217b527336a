package com.tellelor.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StringEscapeUtil {
	/**
	 * Percent-encodes s as a URL query value; null gives an empty value.
	 */
	public static String escapeUrl(String s) {
		// Spaces become "+": "a b&c" gives "a+b%26c".
		return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
	}
}
