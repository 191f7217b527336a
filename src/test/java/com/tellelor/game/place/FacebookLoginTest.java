/*
 * Sets LoginManager's outcome before each click on the Gate's facebook button: CANCEL first, then
 * SUCCESS. After the cancel the test waits one wall-clock second, because nothing on screen
 * changes that an await could watch, and then checks that there is no socket, no token and no
 * LOGIN_EX. The second click must reach the Lobby and send a LOGIN_EX carrying LoginManager's
 * token.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with Facebook from the Gate; a cancelled Facebook login leaves the Gate as it was. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
	@Test
	public void aCancelledLoginOpensNoSocketAndATokenLogsIn() {
		// Time of the first click, in an array so that the lambda can set it.
		final long[] pressed = {0};
		// Set before the driver starts, so the first click is the one cancelled.
		LoginManager.outcome = LoginManager.Outcome.CANCEL;
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> click(socialButton("facebook")))
				.then(() -> pressed[0] = System.currentTimeMillis())
				.await("a second", () -> System.currentTimeMillis() - pressed[0] > 1000)
				.then(() -> {
					assertTrue(GU.currentPlace instanceof Gate);
					assertTrue(AppDriver.idle());
					assertNull(GU.getWebSocketClient());
					assertNull(AccessToken.getCurrentAccessToken());
					assertEquals(0, server().received("LOGIN_EX").size());
					// Switched inside the same step just before the second click, so it takes
					// effect on that click.
					LoginManager.outcome = LoginManager.Outcome.SUCCESS;
					click(socialButton("facebook"));
				})
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.shows("Facebook"))
				.run();

		// Field 2 of LOGIN_EX must be 12 for this login; field 3 must be the token.
		assertEquals((byte) 12, server().received("LOGIN_EX").get(0).fields().get(2));
		assertEquals(LoginManager.token, server().received("LOGIN_EX").get(0).fields().get(3));
	}

	/** The Gate's button of a social login. */
	static VisImageTextButton socialButton(final String text) {
		// Compares the button's whole text exactly and gives null when no button has it.
		return find(VisImageTextButton.class, b -> text.equals(b.getText().toString()));
	}
}
