/*
 * Checks that a clicked notification carrying an iaUrl opens that URL as a view activity at once
 * while the app runs, and again after the next login. The login is detected when OneSignal's
 * externalId stops being null. That moment is stamped, and the second opening is measured from it.
 */
package com.tellelor.game.android;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.onesignal.OneSignal;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.Gate;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notification's iaUrl opens at once in the running app, and again 1 s after the next login. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private static final String URL = "https://www.play-server.example/event.jsp";

	@Test
	public void clickOpensTheUrlAtOnceAndOneSecondAfterTheNextLogin() throws Exception {
		// Time the login was seen; stays 0 while OneSignal's external id is still null, which
		// keeps the await polling.
		final long[] loggedIn = {0};
		final JSONObject data = new JSONObject().put("iaUrl", URL);
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> OneSignal.clickNotification(data))
				.await("the page", () -> opened(URL))
				.logIn("alice", "alice123")
				.await("the login", () -> (loggedIn[0] = OneSignal.externalId == null ? 0 : System.currentTimeMillis()) != 0)
				.await("the page after the login", () -> opened(URL))
				.then(() -> {
					// The second opening must come at least 900 ms after the login was seen.
					assertTrue(System.currentTimeMillis() - loggedIn[0] >= 900);
					// Once opened again, no URL is left pending in AndroidLauncher.
					assertNull(AndroidLauncher.iaUrl);
				})
				.run();
	}

	/** Whether the next activity started is a view of the URL. */
	private static boolean opened(final String url) {
		// Each call consumes the next started activity, so an unrelated activity just makes the
		// await poll again.
		final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) && url.equals(intent.getDataString());
	}
}
