/*
 * Android activity that starts the game: before initializing libGDX it sets up the security
 * provider, Facebook and Google sign-in, push notifications and a layout listener, then builds an
 * AndroidApp bound to itself. It is the shared endpoint for asynchronous results: onActivityResult
 * routes Facebook login, Google sign-in, gallery and camera results to callbacks that AndroidApp's
 * helpers stored in its public fields. The static iaUrl carries a link from a tapped notification
 * to AndroidApp, which opens it after login.
 */
package com.tellelor.game.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl;
import com.tellelor.game.GU;
import com.tellelor.game.GalleryChooser;
import com.tellelor.game.GoogleAuthenticatorCallback;
import com.tellelor.util.StreamUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.tasks.Task;
import com.onesignal.OneSignal;

import hm.mod.update.HotUpdater;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class AndroidLauncher extends AndroidApplication {
	/**
	 * Request codes that tell gallery, camera and Google sign-in results apart in
	 * onActivityResult; they must differ from each other and from the Facebook login code.
	 */
	public static final int SELECT_IMAGE_CODE = 9021;
	public static final int CAMERA_REQUEST = 9022;
	/**
	 * Link from the latest tapped notification; static so it stays until AndroidApp.onLoginSuccess
	 * reads and clears it.
	 */
	public static String iaUrl;
	private static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
	public CallbackManager callbackManager;
	public GalleryChooser.Callback galleryChooserCallback;
	public GoogleAuthenticatorCallback googleLoginCallback;
	private GoogleSignInClient googleSignInClient;
	private static final int GOOGLE_SIGN_IN = 9001;
	/**
	 * Window size first measured after layout, the reference for scaling the visible area into
	 * game units.
	 */
	private float fullWidth;
	private float fullHeight;
	/**
	 * Last scaled size passed to AndroidApp.onViewLayoutChange.
	 */
	private int height;
	private int width;
	private View rootView;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		HotUpdater.process(this);
		super.onCreate(savedInstanceState);

		GU.safeInvoke(() -> {
					ProviderInstaller.installIfNeeded(getApplicationContext());
				}
				, false
		);

		this.callbackManager = CallbackManager.Factory.create();

		// Requesting an ID token lets handleGoogleSignInSuccess pass it to the game with an
		// "idtoken:" prefix.
		final GoogleSignInOptions gso = new GoogleSignInOptions
				.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
				.requestEmail()
				.build();

		googleSignInClient = GoogleSignIn.getClient(this, gso);

		OneSignal.initWithContext(this, ONESIGNAL_APP_ID);

		// Each tap first clears iaUrl, then sets it from the "iaUrl" field of the extra data if
		// present; if a live app exists the link opens now, and it also stays in iaUrl for
		// AndroidApp.onLoginSuccess.
		OneSignal.getNotifications().addClickListener(event -> {
			AndroidLauncher.iaUrl = null;

			final JSONObject data = event.getNotification().getAdditionalData();

			if (data != null) {
				try {
					AndroidLauncher.iaUrl = data.getString("iaUrl");
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}

			if (GU.getApp() != null && !GU.getApp().disposed) {
				if (AndroidLauncher.iaUrl != null) {
					GU.openCustomizedURI(AndroidLauncher.iaUrl);
				}
			}
		});

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useAccelerometer = false;
		config.useCompass = false;
		// Four samples turn on 4x multisample anti-aliasing for the GL surface.
		config.numSamples = 4;

		// A previous app that is still live, e.g. after the activity is recreated, is disposed
		// before the new one is built.
		if (GU.getApp() != null && !GU.getApp().disposed) {
			GU.getApp().dispose();
		}

		final AndroidApp app = new AndroidApp(this);
		app.purchaseManager = new PurchaseManagerGoogleBilling(this);
		// The secure Android ID is stored as the app's device identifier.
		app.imei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		this.rootView = getWindow().getDecorView().getRootView();

		// Posting defers the read until the view has been laid out; until then fullWidth and
		// fullHeight stay 0 and the listener below returns early.
		rootView.post(() -> {
			fullWidth = rootView.getWidth();
			fullHeight = rootView.getHeight();
		});

		// When the visible frame changes, e.g. the soft keyboard covers half the screen, its size
		// is scaled to game units: clientHeight 1280, fullHeight 2000 and visible height 1000 give
		// height 640.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			final Rect r = new Rect();
			rootView.getWindowVisibleDisplayFrame(r);

			if (fullWidth == 0 || fullHeight == 0) {
				return;
			}

			if (width != r.width() || height != r.height()) {
				width = (int) (GU.clientWidth() * r.width() / fullWidth);
				height = (int) (GU.clientHeight() * r.height() / fullHeight);
				app.onViewLayoutChange(width, height);
			}
		});

		// Starts libGDX with the app only after its purchase manager, id and listeners are set.
		this.initialize(app, config);
	}

	public void complain(final String message) {
		this.runOnUiThread(() -> Toast.makeText(this, message, Toast.LENGTH_LONG).show());
	}

	@Override
	public void exit() {
		// Ends the whole process instead of only finishing the activity.
		System.exit(0);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook's login request code goes to callbackManager, which invokes the callback
		// registered in AndroidApp's _login.
		if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
			this.callbackManager.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == GOOGLE_SIGN_IN) {
			// Sign-in results with no waiting callback are dropped.
			if (googleLoginCallback != null) {
				final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleGoogleSignInResult(task);
			}
		} else if (resultCode == RESULT_OK && requestCode == SELECT_IMAGE_CODE) {
			if (data == null) {
				return;
			}

			final Uri uri = data.getData();

			if (uri == null) {
				return;
			}

			GU.safeInvoke(() -> {
				// The picked content is read fully into memory, and try-with-resources closes the
				// stream.
				try (final InputStream is = getContentResolver().openInputStream(uri)) {
					galleryChooserCallback.call(StreamUtil.readStreamToByteArray(is));
				}
			}, false);
		} else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			if (data == null || data.getExtras() == null) {
				return;
			}

			// Without a requested output file the camera app returns a small Bitmap under "data";
			// it is re-encoded as PNG, where quality 100 has no effect.
			final Bitmap image = (Bitmap) data.getExtras().get("data");

			if (image == null) {
				return;
			}

			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.PNG, 100, stream);

			galleryChooserCallback.call(stream.toByteArray());
		}
	}

	/**
	 * Tries silent sign-in with the last account; on failure launches the interactive sign-in
	 * screen, whose result returns under GOOGLE_SIGN_IN to onActivityResult.
	 */
	public void signInWithGoogleAccount(final GoogleAuthenticatorCallback callback) {
		this.googleLoginCallback = callback;

		final Task<GoogleSignInAccount> task = googleSignInClient.silentSignIn();
		task.addOnSuccessListener(this, this::handleGoogleSignInSuccess).addOnFailureListener(this, (e) -> {
			e.printStackTrace();
			final Intent signInIntent = googleSignInClient.getSignInIntent();
			startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
		});
	}

	public void signOutFromGoogleAccount() {
		if (googleSignInClient != null) {
			googleSignInClient.signOut();
		}
	}

	private void handleGoogleSignInResult(final Task<GoogleSignInAccount> task) {
		try {
			final GoogleSignInAccount account = task.getResult(ApiException.class);

			if (account == null) {
				// A null account and an ApiException both report success with all ten values null.
				googleLoginCallback.onSuccess(null, null, null, null, null, null, null, null, null, null);
			} else {
				handleGoogleSignInSuccess(account);
			}
		} catch (final ApiException e) {
			complain("Failed: " + e.getMessage());
			googleLoginCallback.onSuccess(null, null, null, null, null, null, null, null, null, null);
		}
	}

	private void handleGoogleSignInSuccess(final GoogleSignInAccount account) {
		// The photo URL's query is replaced by "?sz=64", so ".../p.jpg?sz=96" becomes
		// ".../p.jpg?sz=64"; with no photo it stays "".
		String photoUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();

		if (!photoUrl.isEmpty()) {
			final int index = photoUrl.indexOf("?");

			if (index >= 0) {
				photoUrl = photoUrl.substring(0, index);
			}

			photoUrl = photoUrl + "?sz=64";
		}

		// The display name fills two slots, fixed "M" and empty strings fill others, and the ID
		// token is sent with an "idtoken:" prefix.
		googleLoginCallback.onSuccess(account.getId(), account.getDisplayName(), account.getDisplayName(), "M", "", photoUrl, "", account.getEmail(), "", "idtoken:" + account.getIdToken());
	}
}
