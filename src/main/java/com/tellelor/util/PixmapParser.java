package com.tellelor.util;

import com.badlogic.gdx.graphics.Pixmap;
import com.tellelor.game.callback.ArgCallback;

/**
 * Decodes image bytes into a {@link Pixmap} through the decoder that the platform installs.
 */
public class PixmapParser {
	public interface Decoder {
		void decode(byte[] data, ArgCallback<Pixmap> callback);
	}

	private static Decoder instance;

	public static void setInstance(Decoder decoder) {
		instance = decoder;
	}

	public static void parse(byte[] data, ArgCallback<Pixmap> callback) {
		// With no decoder installed, parse does nothing and the callback is never called, not even
		// with null.
		if (instance != null) instance.decode(data, callback);
	}
}
