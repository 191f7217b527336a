/*
 * Starts the app with GoogleSignIn's outcome set to cancel and taps the google button on the Gate.
 * After a second it checks that nothing changed: still the Gate, idle, no socket, no signed-in
 * account and no LOGIN_EX. It then switches the outcome to success, taps again and waits for the
 * Lobby with the player's name. Finally it checks chosen fields of the LOGIN_EX that was sent.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with Google from the Gate; a cancelled sign-in leaves the Gate as it was. */
@RunWith(RobolectricTestRunner.class)
public class GoogleLoginTest {
	@Test
	public void aCancelledSignInOpensNoSocketAndAnAccountLogsIn() {
		// Holds the time of the first tap so the next await passes once more than 1000 ms have
		// gone by; an array because lambdas cannot assign captured locals.
		final long[] pressed = {0};
		// The outcome is static and is set before the app starts, so the first tap cancels; it
		// becomes SUCCESS only after the checks of the cancelled attempt.
		GoogleSignIn.outcome = GoogleSignIn.Outcome.CANCEL;
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> click(FacebookLoginTest.socialButton("google")))
				.then(() -> pressed[0] = System.currentTimeMillis())
				.await("a second", () -> System.currentTimeMillis() - pressed[0] > 1000)
				.then(() -> {
					assertTrue(GU.currentPlace instanceof Gate);
					assertTrue(AppDriver.idle());
					assertNull(GU.getWebSocketClient());
					assertNull(GoogleSignIn.signedInAccount);
					assertEquals(0, server().received("LOGIN_EX").size());
					GoogleSignIn.outcome = GoogleSignIn.Outcome.SUCCESS;
					click(FacebookLoginTest.socialButton("google"));
				})
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.shows("Stand-in Player"))
				.run();

		final List<Object> fields = server().received("LOGIN_EX").get(0).fields();
		// Field 2 is the login type byte, 11 for this Google login; field 3 is the id token with
		// an idtoken: prefix, field 6 the e-mail and field 12 the account id.
		assertEquals((byte) 11, fields.get(2));
		assertEquals("idtoken:stand-in-google-id-token", fields.get(3));
		assertEquals("player@example.com", fields.get(6));
		assertEquals("stand-in-google-id", fields.get(12));
	}
}
