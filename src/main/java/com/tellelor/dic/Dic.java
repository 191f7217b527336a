package com.tellelor.dic;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * A dictionary read from UTF-8 text, one entry a line: {@code path=value} where the path is
 * dot-separated node names, a path alone makes a node with no value, {@code #} starts a comment
 * line and blank lines are skipped. {@code \n} and {@code \\} in a value are unescaped.
 */
public class Dic extends DicNode {
	public Dic(InputStream in) throws IOException {
		this(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public Dic(Reader in) throws IOException {
		super("");
		BufferedReader reader = new BufferedReader(in);
		String line;
		while ((line = reader.readLine()) != null) {
			// Drops a byte order mark, which would otherwise become part of the first path name.
			if (line.startsWith("\uFEFF")) line = line.substring(1);
			// A comment must start the line; a line with spaces before '#' is read as an entry.
			if (line.trim().isEmpty() || line.startsWith("#")) continue;

			// Only the first '=' splits, so a value may hold more '=' signs. The path is trimmed,
			// but the value keeps its spaces.
			int eq = line.indexOf('=');
			if (eq < 0) {
				getOrCreateChild(line.trim());
			}
			else {
				getOrCreateChild(line.substring(0, eq).trim()).setValue(unescape(line.substring(eq + 1)));
			}
		}
	}

	private static String unescape(String s) {
		// A lone trailing backslash, or one before any other character, is kept as written; only
		// \n and \\ change.
		if (s.indexOf('\\') < 0) return s;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char next = s.charAt(i + 1);
				if (next == 'n') { sb.append('\n'); i++; continue; }
				if (next == '\\') { sb.append('\\'); i++; continue; }
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * The text at key with p1 in place of {@code <%p0>}.
	 */
	public String getString(String key, String p1) {
		return fill(getString(key), "<%p0>", p1);
	}

	/**
	 * The text at key with p1 in place of {@code <%p0>} and p2 in place of {@code <%p1>}.
	 */
	public String getString(String key, String p1, String p2) {
		// Filled in two passes, so any <%p1> inside p1 is also replaced by p2.
		return fill(getString(key, p1), "<%p1>", p2);
	}

	/**
	 * The text under the exception's message as a key, else the message itself.
	 */
	public String getString(Exception e) {
		String message = e.getMessage();
		// A null message skips the lookup and comes back as null.
		String text = message == null ? null : getString(message);
		return text == null ? message : text;
	}

	private static String fill(String text, String placeholder, String param) {
		// A missing key stays null; a null param is written as the text "null".
		return text == null ? null : text.replace(placeholder, String.valueOf(param));
	}
}
