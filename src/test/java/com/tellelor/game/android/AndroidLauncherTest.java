package com.tellelor.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.tellelor.game.AbstractApp;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.host.ShadowAndroidApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start through the host: AndroidLauncher's onCreate builds an AndroidApp, which libGDX creates
 * and renders in a window until the app exits.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	private static final int FRAMES = 30;

	@Test
	public void launcherRunsItsAppInAWindowUntilTheAppExits() {
		// the server's trust store is the JVM's before anything connects
		AppDriver.server();
		final int[] frames = {0};
		final AbstractApp[] running = new AbstractApp[1];
		final Stage[] stage = new Stage[1];

		ShadowAndroidApplication.onFrame = () -> {
			if (++frames[0] == FRAMES) {
				// Captured before the exit, since GU.getApp() is null once the app is disposed.
				running[0] = GU.getApp();
				stage[0] = running[0].stage;
				Gdx.app.exit();
			}
		};

		final AndroidLauncher launcher;

		try {
			launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
		} finally {
			// Cleared even when setup throws, so the callback cannot reach another test.
			ShadowAndroidApplication.onFrame = null;
		}

		// Exactly 30 shows that no frame ran after the exit, though onFrame stayed set until here.
		assertEquals(FRAMES, frames[0]);
		assertTrue(running[0] instanceof AndroidApp);
		// The AndroidApp holds the very activity that launched it.
		assertSame(launcher, ((AndroidApp) running[0]).activity);
		assertNotNull(stage[0]);
		// libGDX disposed the app when it exited
		assertTrue(running[0].disposed);
		assertNull(GU.getApp());
	}
}
