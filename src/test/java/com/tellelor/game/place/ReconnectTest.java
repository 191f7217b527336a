package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.server;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A dropped socket shows the Offline place; RECONNECT logs in again with the token, back to
 * the Lobby; a token that the server no longer knows falls back to the Gate after a password login.
 */
@RunWith(RobolectricTestRunner.class)
public class ReconnectTest {
	@Test
	public void theTokenLogsInAgainAndARefusedOneFallsBackToTheGate() {
		// dropConnections(false) leaves the token usable. After dropConnections(true), RECONNECT
		// is refused and ends at the Gate.
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> server().dropConnections(false))
				.await("the Offline place", () -> GU.currentPlace instanceof Offline && AppDriver.idle())
				.then(() -> click(button(GU.getString("RECONNECT"))))
				.await("the Lobby again", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle() && AppDriver.shows("Alice"))
				.then(() -> server().dropConnections(true))
				.await("the Offline place again", () -> GU.currentPlace instanceof Offline && AppDriver.idle())
				.then(() -> click(button(GU.getString("RECONNECT"))))
				.await("the Gate with the server's error", () -> GU.currentPlace instanceof Gate && AppDriver.shows("Phiên đăng nhập đã hết. Xin đăng nhập lại."))
				.run();

		final List<InMessage> logins = server().received("LOGIN_EX");
		// One password login plus one per RECONNECT. The refused reconnect is still sent and
		// carries the same fields as the accepted one.
		assertEquals(3, logins.size());
		for (int i = 1; i < 3; i++) {
			assertEquals((byte) 22, logins.get(i).fields().get(2));
			// the last login type (password) and the player
			assertEquals((byte) 1, logins.get(i).fields().get(3));
			assertEquals(1001L, logins.get(i).fields().get(4));
		}
	}
}
