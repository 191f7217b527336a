/*
 * Base app that installs Locale.US date, number and text helpers, an image decoder and an HTTP
 * client in create, and clears them again in dispose. Assets can be replaced at runtime:
 * updateLocalAssets downloads a zip on its own thread, unpacks each file under tmp/ with an
 * MD5-derived name, then rebuilds the preloaded assets through localAssetsUpdated. The one crypto
 * instance names those files and is returned by getCrypto. It also fits images into a square,
 * builds the WebSocket client once a server domain is known, shares screenshots and uploads
 * avatars.
 */
package com.tellelor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.network.WebSocketClient;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.TextureCache;
import com.tellelor.util.Crypto;
import com.tellelor.util.CryptoImpl;
import com.tellelor.util.NumberFormatter;
import com.tellelor.util.PixmapParser;
import com.tellelor.util.RemoteContentUtil;
import com.tellelor.util.StreamUtil;
import com.tellelor.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class JavaExApp extends App {
	public OkHttpClient client;
	private final Crypto crypto = new CryptoImpl();

	@Override
	public void submit(Runnable runnable) {
		// Each runnable gets its own new thread; nothing pools or limits them.
		new Thread(runnable).start();
	}

	@Override
	public void create() {
		// Formatting is pinned to Locale.US so output does not vary with the device locale; a null
		// date yields null.
		StringUtil.setDateFormatter((date, pattern) -> {
			if(date == null) return null;

			return new SimpleDateFormat(pattern, Locale.US).format(date);
		});

		StringUtil.setDateParser((text, pattern) -> {
			if(text == null) return null;

			Date date;
			SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);

			// Unparseable text returns null rather than throwing.
			try {
				date = formatter.parse(text);
			}
			catch(ParseException e) {
				date = null;
			}

			return date;
		});

		StringUtil.setNumberFormatter(new NumberFormatter() {
			@Override
			public String format(double number, String pattern) {
				return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(number);
			}

			@Override
			public String format(long number, String pattern) {
				return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(number);
			}
		});

		// Composes text to NFC so equal-looking strings compare equal, e.g. 'e' plus a combining
		// accent becomes the single character 'é'.
		StringUtil.setTextNormalizer(text -> Normalizer.normalize(text, Normalizer.Form.NFC));

		// Decodes encoded image bytes into a Pixmap for the callback; with a null callback nothing
		// is decoded, and decode errors are only printed.
		PixmapParser.setInstance((data, callback) -> {
			if(callback != null) {
				try {
					callback.call(new Pixmap(data, 0, data.length));
				}
				catch(Exception e) { e.printStackTrace(); }
			}
		});

		tc = new TextureCache() {
			@Override
			public void loadExternalImage(String url, ArgCallback<Pixmap> callback) throws Exception {
				// A null download result reaches the callback as a null Pixmap.
				RemoteContentUtil.getContent(url, data -> {
					GU.safeInvoke(callback, data == null ? null : new Pixmap(data, 0, data.length), false);
				});
			}
		};

		GU.safeInvoke(() -> {
			// Shared client with a 10-second read timeout; dispose shuts down its dispatcher's
			// executor.
			client = createOkHttpClient(10L);

			// Reads buildNumber from the bundled version.properties.
			try(InputStream is = Gdx.files.internal("version.properties").read()) {
				Properties prop = new Properties();
				prop.load(is);
				super.buildNumber = prop.getProperty("buildNumber");
			}
		}, false);

		super.create();

		GU.safeInvoke(RemoteContentUtil::removeOldContent, false);
	}

	@Override
	public void dispose() {
		super.dispose();

		client.dispatcher().executorService().shutdown();

		// Clearing each hook undoes what create installed.
		StringUtil.setDateFormatter(null);
		StringUtil.setDateParser(null);
		StringUtil.setNumberFormatter(null);
		StringUtil.setTextNormalizer(null);

		PixmapParser.setInstance(null);
	}

	@Override
	public int getTimeZoneOffset() {
		// Raw offset in milliseconds, so daylight saving time is not included.
		return TimeZone.getDefault().getRawOffset();
	}

	@Override
	public String getPreferredLocale() {
		// Only the language code, e.g. "en", without a country.
		return Locale.getDefault().getLanguage();
	}

	@Override
	public Pixmap fitImageData(byte[] data, int maxComplexion) {
		Pixmap pixmap = new Pixmap(data, 0, data.length);

		// Images no larger than maxComplexion on both sides are returned unscaled.
		if(pixmap.getWidth() <= maxComplexion && pixmap.getHeight() <= maxComplexion) return pixmap;

		int dw, dh;

		// Otherwise the shorter side becomes maxComplexion and the longer side keeps the aspect
		// ratio, so the image covers the square; e.g. 200x400 with 96 gives 96x192.
		if(pixmap.getWidth() < pixmap.getHeight()) {
			dw = maxComplexion;
			dh = maxComplexion * pixmap.getHeight() / pixmap.getWidth();
		}
		else {
			dh = maxComplexion;
			dw = maxComplexion * pixmap.getWidth() / pixmap.getHeight();
		}

		Pixmap scaled = new Pixmap(maxComplexion, maxComplexion, Pixmap.Format.RGBA8888);
		// Drawing at a negative offset crops the overflow: for 96x192 the y offset is (96 - 192) /
		// 2 = -48, cutting equal strips from top and bottom. The source is disposed because only
		// the scaled copy is returned.
		scaled.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), (maxComplexion - dw) / 2, (maxComplexion - dh) / 2, dw, dh);
		pixmap.dispose();

		return scaled;
	}

	@Override
	public void createWebSocketClient(ArgCallback<AbstractWebSocketClient> initCallback, ArgCallback<AbstractWebSocketClient> openCallback) throws Exception {
		// Without a known domain, the domain is resolved first behind a progress bar, and the
		// client is built only on success.
		if(getServerDomain() == null) {
			GU.showProgressBar(10f);

			determineActiveDomain(() -> {
				GU.hideProgressBar();

				GU.safeInvoke(() -> {
					AbstractWebSocketClient retVal = new WebSocketClient(getServerWsURL(), openCallback);

					initCallback.call(retVal);
				});
			}, () -> {
				GU.hideProgressBar();

				GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
					@Override
					protected void createUI(Table root) {
						// Retry calls this method again, repeating domain resolution.
						addButton("RETRY", 1, () -> JavaExApp.this.createWebSocketClient(initCallback, openCallback));

						Artist.addDialogMessage(root, GU.getString("CONNECT_FAIL"), "default");
					}
				});
			});
		}
		else {
			AbstractWebSocketClient retVal = new WebSocketClient(getServerWsURL(), openCallback);

			initCallback.call(retVal);
		}
	}

	public static OkHttpClient createOkHttpClient(long readTimeout) throws Exception {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// These specs let the client use modern or compatible TLS and also plain-text HTTP.
		builder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
		builder.connectTimeout(5, TimeUnit.SECONDS);
		builder.readTimeout(readTimeout, TimeUnit.SECONDS);
		builder.writeTimeout(5, TimeUnit.SECONDS);

		return builder.build();
	}

	public void showUpdateLocalAssetsProgressBar() {
		GU.showProgressBar(3600f);
	}

	public void hideUpdateLocalAssetsProgressBar() {
		GU.hideProgressBar();
	}

	@Override
	public void updateLocalAssets(String url, Callback callback) {
		new Thread(() -> {
			showUpdateLocalAssetsProgressBar();

			try {
				Request request = new Request.Builder().url(url).build();
				// A separate client with a 3600-second read timeout is used for the archive
				// download.
				Call call = createOkHttpClient(3600L).newCall(request);
				Response response = call.execute();

				if(response.isSuccessful()) {
					// The archive is written to local storage in full before unpacking.
					FileHandle dest = Gdx.files.local("assets.zip");

					try(InputStream inputStream = response.body().byteStream()) {
						dest.write(inputStream, false);
					}

					try(InputStream is = dest.read();
						ZipInputStream zis = new ZipInputStream(is);) {

						while(true) {
							ZipEntry zipEntry = zis.getNextEntry();

							if(zipEntry == null) break;
							// Directory entries are skipped; only files are written.
							if(zipEntry.isDirectory()) continue;

							// Paths are normalised to forward slashes before hashing, so
							// music\a.mp3 and music/a.mp3 both map to tmp/<md5 of
							// music/a.mp3>.local; MusicManager.getMusic builds the same name for
							// its lookup.
							String path = crypto.md5(zipEntry.getName().replace('\\', '/')) + ".local";

							try(OutputStream os = Gdx.files.local("tmp/" + path).write(false)) {
								StreamUtils.copyStream(zis, os);
							}

							zis.closeEntry();
						}
					}

					// The zip is deleted only after every entry was extracted; an exception skips
					// this.
					dest.delete();

					// Success and failure handlers are passed to GU.postRunnable instead of
					// running on this download thread.
					GU.postRunnable(()->{
						try {
							localAssetsUpdated();
							if(callback != null)callback.call();
						}
						catch(Exception e) { e.printStackTrace(); }
					});
				}
				else throw new Exception("Error occurred when requesting url: " + url + " , code: " + response.code());
			}
			catch(Exception e) {
				GU.postRunnable(()->{
					localAssetsUpdatedFailed(e);
					GU.handleException(e);
				});
			}
		}).start();
	}

	protected void localAssetsUpdatedFailed(Exception e){
		hideUpdateLocalAssetsProgressBar();
	}

	/**
	 * Disposes existing assets, loads every entry from listPreloadAssets into a new AssetManager,
	 * blocks in finishLoading until all are loaded, and only then runs initAsset and
	 * loadingCompleted.
	 */
	protected void localAssetsUpdated() throws Exception {
		hideUpdateLocalAssetsProgressBar();

		disposeAsset();

		am = new AssetManager();

		// preload generic assets
		for(Map.Entry<String,Class<?>> entry:listPreloadAssets().entrySet()) {
			am.load(entry.getKey(), entry.getValue());
		}

		am.finishLoading();

		// initialise all assets
		initAsset();

		loadingCompleted();
	}

	@Override
	public void shareScreen() {
		// Does nothing without a Facebook authenticator; the capture is scheduled through
		// GU.schedule with 1f.
		if(getFacebookAuthenticator() == null) return;

		GU.schedule((Runnable) ()->{
			// Pixels are read flipped vertically, so the PNG writer's own flip is turned off below
			// to keep the image upright.
			byte[] pixels = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
			Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
			BufferUtils.copy(pixels, 0, pixmap.getPixels(), pixels.length);
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			try {
				// Initial PNG buffer of 1.5 bytes per pixel, e.g. 1280x720 gives 1,382,400.
				int bufSize = (int)(pixmap.getWidth() * pixmap.getHeight() * 1.5f);
				PixmapIO.PNG png = new PixmapIO.PNG(bufSize);

				try {
					png.setFlipY(false);
					png.write(out, pixmap);
				}
				finally { png.dispose(); }
			}
			catch(Exception e) { e.printStackTrace(); }
			finally { StreamUtil.safeClose(out); }

			pixmap.dispose();

			byte[] data = out.toByteArray();

			getFacebookAuthenticator().shareScreenShot(data);
		}, 1f);
	}

	@Override
	public void uploadAvatar(boolean allowCrop, Callback cb){
		// Uploading needs a chip balance of at least 250; otherwise only an alert is shown.
		if(GU.getCPlayer().getChipBalance() < 250L){
			GU.alert(GU.getString("CHANGE_AVATAR.BALANCE_NOT_ENOUGH"), 0);
			return;
		}

		GU.confirm(GU.getString("CHANGE_AVATAR.CONFIRM_UPLOAD"),"YES","NO",()->{
			GalleryChooser.Callback uploadCb = data->{
				// A null result from the chooser ends the flow without sending anything.
				if(data == null){
					return;
				}

				// The image is fitted into a 96x96 square and re-encoded as PNG, replacing the raw
				// bytes before sending.
				Pixmap scaled = fitImageData(data,96);

				ByteArrayOutputStream out = new ByteArrayOutputStream();

				// encode image data with png
				try {
					int bufSize = (int)(scaled.getWidth() * scaled.getHeight() * 1.5f);
					PixmapIO.PNG png = new PixmapIO.PNG(bufSize);

					try {
						png.setFlipY(false);
						png.write(out, scaled);

						StreamUtil.safeClose(out);

						data = out.toByteArray();
					}
					finally { png.dispose(); }
				}
				catch(Exception e) { e.printStackTrace(); }

				scaled.dispose();

				try {
					OutboundMessage msg = new OutboundMessage("BUY_AVATAR");
					// The message carries a short -1 followed by the PNG bytes.
					msg.writeShort((short)-1);
					msg.write(data);
					GU.send(msg, new ResponseProcessor() {
						@Override
						public void process(InboundMessage received) throws Exception {
							// The reply's ASCII string becomes the player's avatar path before cb
							// runs.
							String path = received.readAscii();
							GU.getCPlayer().setAvatar(path);

							if(cb!= null) cb.call();
						}
					}, true, true);
				}
				catch(Exception e) { GU.handleException(e); }
			};

			String title = GU.getString("CHANGE_AVATAR.UPLOAD_TITLE");
			getGalleryChooser().showChooserDialog(title, allowCrop, uploadCb);
		});
	}

	@Override
	public Crypto getCrypto() {
		return crypto;
	}


}
