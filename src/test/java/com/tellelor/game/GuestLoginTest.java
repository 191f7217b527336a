package com.tellelor.game;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.server;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.Offline;
import com.tellelor.standin.InMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guest login, which only the reconnect fallback reaches when the last login was as a
 * guest. Nothing in the app logs in that way first, so the test sets the last login type.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
	@Test
	public void aRefusedTokenAfterAGuestLoginLogsInAsANewGuest() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> {
					((App) GU.getApp()).successLoginType = App.LOGIN_TYPE_ANONYMOUS;
					// The login type is set before the drop, since the reconnect reads it.
					server().dropConnections(true);
				})
				.await("the Offline place", () -> GU.currentPlace instanceof Offline && AppDriver.idle())
				.then(() -> click(button(GU.getString("RECONNECT"))))
				.await("the Lobby of a guest", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.shows("Guest"))
				.run();

		final List<InMessage> logins = server().received("LOGIN_EX");
		// The password login, the refused token login and the guest login.
		assertEquals(3, logins.size());
		// A byte, to match the boxed Byte that fields() holds.
		assertEquals((byte) -1, logins.get(2).fields().get(2));
	}
}
