/*
 * Adapts the platform-neutral game app (JavaExApp) to Android by supplying helper objects for
 * Facebook and Google sign-in, network checks, screen orientation and image picking, each of which
 * forwards its work to the AndroidLauncher held in the activity field. It also hooks lifecycle
 * events: after login it links push notifications to the player id and opens any link a tapped
 * notification left in AndroidLauncher.iaUrl, and on socket close it unlinks them. Other methods
 * show a full-screen WebView dialog, read carrier and country data from telephony services, wrap
 * asset streams in decryption, and answer platform questions with fixed values.
 */
package com.tellelor.game.android;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.tellelor.dic.DicNode;
import com.tellelor.game.ConnectivityHelper;
import com.tellelor.game.FacebookAuthenticator;
import com.tellelor.game.FacebookAuthenticatorCallback;
import com.tellelor.game.GU;
import com.tellelor.game.GalleryChooser;
import com.tellelor.game.GoogleAuthenticator;
import com.tellelor.game.GoogleAuthenticatorCallback;
import com.tellelor.game.JavaExApp;
import com.tellelor.game.OrientationHelper;
import com.tellelor.game.PhoneVerifier;
import com.tellelor.game.callback.OpenCustomizedUriCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.PhoneCodeVerifier;
import com.tellelor.util.FTL3DESCrypto;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.onesignal.OneSignal;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import net.vh2017.R;

public class AndroidApp extends JavaExApp {
	/**
	 * Facebook helper: both share methods build content and open the SDK share dialog on the
	 * activity, and login first tries a silent token refresh before falling back to an interactive
	 * login.
	 */
	private final FacebookAuthenticator facebookAuthenticator = new FacebookAuthenticator() {
		@Override
		public void shareLink(final String contentUrl, final String quote) {
			final ShareLinkContent content = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(contentUrl))
					.setQuote(quote)
					.build();

			final ShareDialog dialog = new ShareDialog(activity);
			dialog.show(content);
		}

		@Override
		public void shareScreenShot(final byte[] data) {
			// Decodes the raw image bytes into a Bitmap for the share photo builder.
			final Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
			final SharePhoto photo = new SharePhoto.Builder()
					.setBitmap(image)
					.build();

			final SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo)
					.build();

			final ShareDialog dialog = new ShareDialog(activity);
			dialog.show(content);
		}

		@Override
		public void logout() {
			final LoginManager manager = LoginManager.getInstance();
			manager.logOut();
		}

		@Override
		public void login(final FacebookAuthenticatorCallback callback) {
			final FacebookAuthenticatorCallback facebookLoginCallback = callback;

			// A successful refresh returns the existing session's token without any UI; only a
			// failed refresh goes on to _login, which shows the login screen.
			final AccessToken.AccessTokenRefreshCallback cb = new AccessToken.AccessTokenRefreshCallback() {
				@Override
				public void OnTokenRefreshed(AccessToken accessToken) {
					callback.onSuccess(accessToken.getToken());
				}

				@Override
				public void OnTokenRefreshFailed(final FacebookException e) {
					_login(facebookLoginCallback);
				}
			};

			AccessToken.refreshCurrentAccessTokenAsync(cb);
		}

		// Interactive login; the result arrives later through AndroidLauncher.onActivityResult,
		// which forwards the Facebook login request code to the activity's callbackManager, where
		// this callback is registered.
		private void _login(final FacebookAuthenticatorCallback callback) {

			final FacebookCallback<LoginResult> cb = new FacebookCallback<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					callback.onSuccess(loginResult.getAccessToken().getToken());
				}

				@Override
				public void onCancel() {
					// Cancel and error both report success with a null token, so callers must
					// treat null as "not logged in" rather than wait for a separate failure call.
					callback.onSuccess(null);
				}

				@Override
				public void onError(FacebookException error) {
					activity.complain(error.getMessage());
					callback.onSuccess(null);
				}
			};

			final LoginManager manager = LoginManager.getInstance();
			// The callback is registered before logInWithReadPermissions starts, so the result
			// routed through callbackManager can reach it.
			manager.registerCallback(activity.callbackManager, cb);
			manager.logInWithReadPermissions(activity, Arrays.asList("email", "user_birthday"));
		}
	};

	/**
	 * Google helper forwards straight to the activity, which stores the callback and runs silent,
	 * then interactive, sign-in.
	 */
	private final GoogleAuthenticator googleAuthenticator = new GoogleAuthenticator() {
		@Override
		public void logout() {
			activity.signOutFromGoogleAccount();
		}

		@Override
		public void login(final GoogleAuthenticatorCallback callback) {
			activity.signInWithGoogleAccount(callback);
		}
	};

	private final ConnectivityHelper connectivityHelper = new ConnectivityHelper() {
		@Override
		public void openNetworkSetting() {
			final Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			activity.startActivity(wifiSettingsIntent);
		}

		@Override
		public boolean isNetworkConnected() {
			final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

			// With no connectivity service the device is treated as online, so a missing service
			// never reports the game as offline.
			if (connectivityManager == null) {
				return true;
			}

			// Any active network counts as connected; whether it actually reaches the internet is
			// not checked.
			return connectivityManager.getActiveNetworkInfo() != null;
		}

		@Override
		public void turnOnWifi() {
			final WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			// Without a Wi-Fi service the request is silently ignored.
			if (wifiManager == null) {
				return;
			}

			wifiManager.setWifiEnabled(true);
		}
	};

	private final OrientationHelper orientationHelper = new OrientationHelper() {
		@Override
		public void setOrientation(final int orientation) {
			// 1 = portrait, 2 = landscape, anything else lets the system decide
			switch (orientation) {
				case 1:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					break;

				case 2:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					break;

				default:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					break;
			}
		}
	};

	private final GalleryChooser galleryChooser = new GalleryChooser() {
		@Override
		public boolean canTakeFromCamera() {
			// If querying the camera count throws, the camera option is still offered by returning
			// true.
			try {
				return Camera.getNumberOfCameras() > 0;
			} catch (final Exception e) {
				return true;
			}
		}

		@Override
		public void showChooserDialog(final String title, final boolean fromCamera, final Callback galleryChooserCallback) {
			// Stored on the activity because the picked image arrives asynchronously in
			// AndroidLauncher.onActivityResult, which calls this callback with the image bytes; a
			// newer dialog overwrites an older pending callback.
			activity.galleryChooserCallback = galleryChooserCallback;

			if (fromCamera) {
				final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera result comes back under CAMERA_REQUEST as a Bitmap in the "data"
				// extra, which the launcher re-encodes as PNG.
				activity.startActivityForResult(cameraIntent, AndroidLauncher.CAMERA_REQUEST);
			} else {
				final Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// The chooser lets the user pick from any image content provider; the result
				// returns under SELECT_IMAGE_CODE as a content URI that the launcher reads fully
				// into bytes.
				activity.startActivityForResult(Intent.createChooser(intent, title), AndroidLauncher.SELECT_IMAGE_CODE);
			}
		}
	};

	public final AndroidLauncher activity;
	/**
	 * Set by AndroidLauncher.onCreate right after construction, with a Google billing manager.
	 */
	public PurchaseManager purchaseManager;

	public AndroidApp(final AndroidLauncher activity) {
		this.activity = activity;
	}

	@Override
	public void onLoginSuccess(final InboundMessage inbound) throws Exception {
		super.onLoginSuccess(inbound);
		// Links this device's push subscription to the current player's id.
		OneSignal.login(String.valueOf(GU.getCPlayer().getId()));

		// A notification tapped earlier leaves its link in iaUrl; it is cleared before scheduling
		// so it is consumed once, then opened after a 1.0 delay.
		if (AndroidLauncher.iaUrl != null) {
			final String url = AndroidLauncher.iaUrl;
			AndroidLauncher.iaUrl = null;

			GU.schedule((com.tellelor.game.callback.Callback) () -> {
				openCustomizedURI(url);
			}, 1.0f);
		}
	}

	@Override
	public void onWebSocketClosed() {
		super.onWebSocketClosed();
		// Unlinks the player id from push notifications when the server connection closes.
		OneSignal.logout();
	}

	/**
	 * Holds the most recently shown web dialog; the URL handlers and the close button dismiss
	 * through this field.
	 */
	private Dialog webviewDialog;

	@Override
	public void openWebView(final String url) {
		// Views must be built on the UI thread, while this method itself may be called from any
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final WebView webview = new WebView(activity);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.loadUrl(url);
				webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
						// A page navigating to a closeWebView.jsp address with a msg parameter
						// just closes the dialog.
						if (url.contains("/closeWebView.jsp?msg=")) {
							webviewDialog.dismiss();
							return true;
						}

						if (url.startsWith("vh://")) {
							webviewDialog.dismiss();
							GU.safeInvoke(new OpenCustomizedUriCallback(url));
							return true;
						}

						if (url.startsWith("intent://")) {
							GU.safeInvoke(() -> {
								final Context context = view.getContext();
								final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

								if (intent == null) {
									return;
								}

								// Adding CATEGORY_BROWSABLE and clearing component and selector
								// keeps the parsed intent from naming an exact target, so only
								// activities accepting browsable links can match.
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								intent.setComponent(null);
								intent.setSelector(null);

								view.stopLoading();

								final PackageManager packageManager = context.getPackageManager();
								// MATCH_DEFAULT_ONLY matches only activities declaring the default
								// category, the ones an implicit startActivity can launch.
								final ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

								if (info != null) {
									context.startActivity(intent);
								} else {
									// When no app handles the intent, the page's own http or https
									// fallback URL is loaded in the same WebView; with no such
									// fallback the navigation is simply dropped.
									final String fallbackUrl = intent.getStringExtra("browser_fallback_url");
									final String fallbackScheme = fallbackUrl == null ? null : Uri.parse(fallbackUrl).getScheme();

									if ("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme)) {
										view.loadUrl(fallbackUrl);
									}
								}
							}, false);

							return true;
						}

						if (url.startsWith("https://openexternal/?q=")) {
							webviewDialog.dismiss();

							final String uri = url.substring("https://openexternal/?q=".length());
							Gdx.net.openURI(uri);
							return true;
						}

						return super.shouldOverrideUrlLoading(webview, url);
					}
				});

				// The full-screen, no-title theme makes the dialog cover the game; the frame below
				// stacks the close button over the top-right corner of the web content.
				webviewDialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
				final FrameLayout layout = new FrameLayout(activity);
				layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

				webview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				final ImageView closeButton = new ImageView(activity);
				closeButton.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
				closeButton.setPadding(4, 4, 4, 4);
				closeButton.setImageResource(R.drawable.close);
				closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

				closeButton.setOnClickListener(view -> {
													webviewDialog.dismiss();
												});

				// The WebView is added first so the close button is drawn above it.
				layout.addView(webview);
				layout.addView(closeButton);

				webviewDialog.setContentView(layout);

				webviewDialog.show();
			}
		});
	}

	@Override
	public String getCarrierName() {
		try {
			// On API 23 or later with phone-state permission, the names of all active
			// subscriptions are joined with commas, e.g. two SIMs give "A,B".
			if (Build.VERSION.SDK_INT > 22 && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				StringBuilder carrierName = new StringBuilder();
				List<SubscriptionInfo> list = SubscriptionManager.from(activity).getActiveSubscriptionInfoList();

				for (SubscriptionInfo info : list) {
					if (carrierName.length() > 0) {
						carrierName.append(",");
					}

					carrierName.append(info.getCarrierName());
				}

				return carrierName.toString();
			}
		} catch (final Throwable throwable) {
			throwable.printStackTrace();
		}

		try {
			final TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			return manager.getSimOperatorName();
		} catch (final Throwable t) {
			t.printStackTrace();
			// Null means the carrier could not be read.
			return null;
		}
	}

	/**
	 * Returns the SIM's ISO country code, or the current network's country when the SIM gives
	 * none; null when the telephony lookup throws.
	 */
	public String getTelephonyCountryCode() {
		try {
			final TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

			String countryCode = manager.getSimCountryIso();

			if (countryCode == null || countryCode.isEmpty()) {
				countryCode = manager.getNetworkCountryIso();
			}

			return countryCode;
		} catch (final Throwable t) {
			t.printStackTrace();
			return null;
		}
	}

	@Override
	public TextField.OnscreenKeyboard getOnScreenKeyboard(final VisTextField textField) {
		// Default keyboard extended so each show or hide also calls GU.updateKeyboardFocusPosition
		// after changing visibility.
		return new TextField.DefaultOnscreenKeyboard() {
			@Override
			public void show(final boolean enabled) {
				Gdx.input.setOnscreenKeyboardVisible(enabled, Input.OnscreenKeyboardType.Default);
				GU.updateKeyboardFocusPosition();
			}
		};
	}

	@Override
	public InputStream createInternalInputStream(final InputStream in, final String ext) {
		// mp3 and properties assets, matched case-insensitively, are read as-is; every other
		// extension is wrapped by FTL3DESCrypto.createInputStream.
		if (ext.equalsIgnoreCase("mp3") || ext.equalsIgnoreCase("properties")) {
			return in;
		}

		return FTL3DESCrypto.createInputStream(in);
	}

	@Override
	public Actor createDynamicPanel(final DicNode node, final String[] args, final int score) throws Exception {
		if (node != null) {
			// Only the "RechargeByGoogle" type is built here; a null node and every other type go
			// to the base implementation.
			switch (node.getString("Type")) {
				case "RechargeByGoogle": {
					return new RechargeByGooglePanel();
				}
			}
		}

		return super.createDynamicPanel(node, args, score);
	}

	@Override
	protected void onLobbyOpened(final Lobby lobby, final String lobbyId, final String src, final boolean firstTime) throws Exception {
		super.onLobbyOpened(lobby, lobbyId, src, firstTime);

		// Each lobby opening schedules RechargeByGooglePanel.init with a 2.0 delay.
		GU.schedule((com.tellelor.game.callback.Callback) () -> {
			RechargeByGooglePanel.init();
		}, 2.0f);
	}

	/**
	 * Returns one Base64 SHA-1 digest per signing certificate of the net.vh2017 package; flag 0 is
	 * Base64.DEFAULT, which ends each string with a line break.
	 */
	public List<String> getKeyHash() throws Exception {
		final PackageInfo info = activity.getPackageManager().getPackageInfo("net.vh2017", PackageManager.GET_SIGNATURES);
		final List<String> keyHashList = new LinkedList<String>();

		for (final Signature signature : info.signatures) {
			final MessageDigest digest = MessageDigest.getInstance("SHA");

			digest.update(signature.toByteArray());
			keyHashList.add(new String(Base64.encode(digest.digest(), 0)));
		}

		return keyHashList;
	}

	@Override
	public boolean processDebugCommand(final String command) {
		// "sendKeyHash" reports the key hashes to the server inside an exception message; errors
		// go to handleException and the command still counts as handled.
		if (command.equals("sendKeyHash")) {
			try {
				logExceptionToServer(new Exception("KeyHash: " + getKeyHash()));
			} catch (final Exception e) {
				handleException(e);
			}

			return true;
		}

		return super.processDebugCommand(command);
	}

	@Override
	public ConnectivityHelper getConnectivityHelper() {
		return connectivityHelper;
	}

	@Override
	public FacebookAuthenticator getFacebookAuthenticator() {
		return facebookAuthenticator;
	}

	@Override
	public GalleryChooser getGalleryChooser() {
		return galleryChooser;
	}

	@Override
	public GoogleAuthenticator getGoogleAuthenticator() {
		return googleAuthenticator;
	}

	@Override
	public OrientationHelper getOrientationHelper() {
		return orientationHelper;
	}

	@Override
	public PhoneVerifier getPhoneVerifier() {
		// A new verifier is created on every call, unlike the other helpers, which are shared
		// fields.
		return new PhoneCodeVerifier();
	}

	@Override
	public String getPlatform() {
		return "android";
	}

	@Override
	public String getProvider() {
		return "PS_VH";
	}

	@Override
	public boolean isInDevMode() {
		return false;
	}
}
