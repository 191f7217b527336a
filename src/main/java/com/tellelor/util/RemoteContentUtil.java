package com.tellelor.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads remote content, keeping a copy on disk under the app's local files.
 */
public class RemoteContentUtil {
	private static final String CACHE_DIR = "remote";
	/**
	 * Seven days in milliseconds: 7 × 86,400,000 = 604,800,000.
	 */
	private static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

	/**
	 * Hands the content at url to the callback on the render thread (callers make textures of it),
	 * from the disk copy where there is one; null when the download fails.
	 */
	public static void getContent(String url, ArgCallback<byte[]> callback) throws Exception {
		// The file name is the MD5 of the url, so the same url always maps to the same copy.
		FileHandle cached = Gdx.files.local(CACHE_DIR + "/" + new CryptoImpl().md5(url));
		byte[] data = null;
		// An existing copy is used whatever its age; only removeOldContent retires it.
		if (cached.exists()) {
			data = cached.readBytes();
		}
		else {
			try (InputStream in = new URL(url).openStream()) {
				data = StreamUtil.readStreamToByteArray(in);
				cached.writeBytes(data, false);
			}
			catch (Exception e) {
				// On failure data stays null and the callback below still runs with it.
				e.printStackTrace();
			}
		}
		final byte[] content = data;
		Gdx.app.postRunnable(() -> {
			try {
				callback.call(content);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Deletes the disk copies older than a week.
	 */
	public static void removeOldContent() {
		long now = System.currentTimeMillis();
		for (FileHandle f : Gdx.files.local(CACHE_DIR).list())
			if (now - f.lastModified() > MAX_AGE_MS) f.delete();
	}
}
