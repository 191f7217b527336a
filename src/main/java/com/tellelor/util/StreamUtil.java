/*
 * Byte helpers for blocking input streams: one reads an exact byte count and fails if the stream
 * ends early, one reads a stream to its end into a buffer that grows as needed, and one closes a
 * stream while ignoring errors.
 */
package com.tellelor.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	/**
	 * Reads exactly size bytes; a shorter stream fails.
	 */
	public static byte[] getFixedSizeBuffer(InputStream in, int size) throws IOException {
		byte[] buffer = new byte[size];
		int read = 0;
		while (read < size) {
			int n = in.read(buffer, read, size - read);
			// read returns a negative count only at end of stream, so a short stream fails here
			// instead of looping forever; with size 10 and a 6-byte stream, the message reports 6.
			if (n < 0) throw new EOFException("Expected " + size + " bytes, got " + read);
			read += n;
		}
		return buffer;
	}

	public static byte[] readStreamToByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// This is only the chunk size for each read; the output buffer grows to any length.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) >= 0) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/**
	 * Closes c where it is not null; a failure is ignored.
	 */
	public static void safeClose(Closeable c) {
		if (c != null) try {c.close();} catch (IOException ignored) {}
	}
}
