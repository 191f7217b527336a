/*
 * Tries three logins from the Gate. An empty name must send nothing within a second. A wrong
 * password shows the server's error, which OK dismisses. The right password reaches the Lobby with
 * the name and a balance shown as 1M, so only the last two attempts send LOGIN_EX.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in with nickname and password from the Gate. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void emptyNameSendsNothingWrongPasswordShowsTheErrorAndTheRightOneReachesTheLobby() {
		// Time of the empty-name attempt, read by the one-second await; an array so the lambda can
		// assign it.
		final long[] pressed = {0};
		new AppDriver()
				.logIn("", "alice123")
				.then(() -> pressed[0] = System.currentTimeMillis())
				.await("a second", () -> System.currentTimeMillis() - pressed[0] > 1000)
				.then(() -> {
					assertTrue(GU.currentPlace instanceof Gate);
					// No LOGIN_EX after a second shows the empty name was stopped before reaching
					// the server.
					assertEquals(0, AppDriver.server().received("LOGIN_EX").size());
				})
				.logIn("alice", "wrong")
				.await("the server's error", () -> AppDriver.shows("Sai tên đăng nhập hoặc mật khẩu."))
				.then(() -> {
					assertTrue(GU.currentPlace instanceof Gate);
					// The error dialog is dismissed so the next login can use the Gate's form.
					AppDriver.click(AppDriver.button(GU.getString("OK")));
				})
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.await("the player's name and balance", () -> AppDriver.shows("Alice") && AppDriver.shows("1M"))
				.run();

		final List<InMessage> sent = AppDriver.server().received("LOGIN_EX");
		// Two messages, from the wrong and the right password; the empty name added none.
		assertEquals(2, sent.size());
		// Fields 3 and 4 of the second login are the name and the password as typed.
		assertEquals("alice", sent.get(1).fields().get(3));
		assertEquals("alice123", sent.get(1).fields().get(4));
	}
}
