// Stand-in for the Android device that starts the app: runs AndroidLauncher under Robolectric
// with the renderer stand-in (ShadowAndroidApplication, named in robolectric.properties), in a
// window, until the window is closed, against the stand-in game server that it starts first; where
// one already runs (a second start), the window joins it, so that two players can meet.
// Started by the README's start command (./start.sh).
package com.tellelor.game.host;

import android.hardware.Camera;

import com.tellelor.game.android.AndroidLauncher;
import com.tellelor.standin.StandInServer;

import java.net.BindException;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AndroidHost {
	@Test
	public void run() throws Exception {
		// a device with a camera, whose gallery and camera give the logo
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		try (InputStream logo = AndroidHost.class.getResourceAsStream("/img/logo.png")) {
			ShadowAndroidApplication.picture = logo.readAllBytes();
		}
		Robolectric.buildActivity(AndroidLauncher.class).setup();
	}

	public static void main(final String[] args) throws Exception {
		StandInServer server = null;
		try {
			server = StandInServer.start();
			server.printPlayers();
		} catch (BindException e) {
			System.out.println("A stand-in game server already runs here: this window joins it.");
		}
		final Result result = new JUnitCore().run(AndroidHost.class);
		if (server != null) server.close();
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
