// Stand-in for the renderer of libGDX's Android backend: a Robolectric shadow of
// com.badlogic.gdx.backends.android.AndroidApplication. Robolectric has no OpenGL ES, so
// initialize runs the app's listener on libGDX's LWJGL3 backend in a real window (window, GL,
// input, audio and files are LWJGL3's), while Gdx.net stays the Android backend's own AndroidNet:
// a URL that the app opens reaches Android as an intent. Each frame idles Android's main looper
// before render, so the main thread and the render thread are one. initialize returns when the
// app exits (Gdx.app.exit() or the window closed); the lifecycle calls that would reach the
// Android backend's graphics, input or audio only do the Activity's own part.
package com.tellelor.game.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayInputStream;

@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {
	/** Runs after each frame's render, on the render thread; a test sets it to drive the app. */
	public static Runnable onFrame;
	/** The picture (PNG) that the gallery and the camera hand over when the app asks for one; null leaves the asking to a test. */
	public static byte[] picture;

	@RealObject
	private AndroidApplication application;

	@Implementation
	protected void initialize(final ApplicationListener listener, final AndroidApplicationConfiguration config) {
		final AndroidNet net = new AndroidNet(application, config);
		ReflectionHelpers.setField(application, "net", net);

		final Lwjgl3ApplicationConfiguration windowConfig = new Lwjgl3ApplicationConfiguration();
		windowConfig.setTitle(String.valueOf(application.getTitle()));
		windowConfig.setWindowedMode(1280, 720);
		windowConfig.setBackBufferConfig(config.r, config.g, config.b, config.a, config.depth, config.stencil, config.numSamples);
		// No vsync under Xvfb: the frame rate is capped instead.
		windowConfig.useVsync(false);
		windowConfig.setForegroundFPS(60);
		// Preferences live in the app's private storage, as Android keeps them; a run keeps them
		// from one start to the next in the folder that host.prefs names.
		windowConfig.setPreferencesConfig(System.getProperty("host.prefs", application.getDir("prefs", Context.MODE_PRIVATE).getAbsolutePath()), Files.FileType.Absolute);

		new Lwjgl3Application(new ApplicationListener() {
			@Override
			public void create() {
				Gdx.net = net;
				listener.create();
			}

			@Override
			public void resize(final int width, final int height) {
				listener.resize(width, height);
			}

			@Override
			public void render() {
				shadowOf(Looper.getMainLooper()).idle();
				answerGoogleSignIn();
				answerPicture();
				listener.render();

				if (onFrame != null) {
					onFrame.run();
				}
			}

			@Override
			public void pause() {
				listener.pause();
			}

			@Override
			public void resume() {
				listener.resume();
			}

			@Override
			public void dispose() {
				listener.dispose();
			}
		}, windowConfig);
	}

	/** Answers Play services' sign-in activity as its account picker would; GoogleSignIn reads the result. */
	private void answerGoogleSignIn() {
		final IntentForResult started = peekNextStartedActivityForResult();

		if (started != null && GoogleSignIn.ACTION_SIGN_IN.equals(started.intent.getAction())) {
			getNextStartedActivityForResult();
			receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		}
	}

	/** Answers the gallery (the app's chooser) and the camera as a person would, with the picture. */
	private void answerPicture() {
		final IntentForResult started = peekNextStartedActivityForResult();

		if (picture == null || started == null) return;
		if (Intent.ACTION_CHOOSER.equals(started.intent.getAction())) {
			final Uri uri = Uri.parse("content://media/external/images/media/1");
			shadowOf(application.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
			getNextStartedActivityForResult();
			receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
		} else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
			getNextStartedActivityForResult();
			receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeByteArray(picture, 0, picture.length)));
		}
	}

	@Implementation
	protected void onResume() {
		reflector(ActivityReflector.class, application).onResume();
	}

	@Implementation
	protected void onPause() {
		reflector(ActivityReflector.class, application).onPause();
	}

	@Implementation
	public void onConfigurationChanged(final Configuration configuration) {
		reflector(ActivityReflector.class, application).onConfigurationChanged(configuration);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onResume();

		@Direct
		void onPause();

		@Direct
		void onConfigurationChanged(Configuration configuration);
	}
}
