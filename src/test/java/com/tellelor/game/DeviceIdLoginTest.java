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
 * The device-id login, which only the reconnect fallback reaches when the last login was by
 * device id. Nothing in the app logs in that way first, so the test sets the last login type.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdLoginTest {
	@Test
	public void aRefusedTokenAfterADeviceLoginLogsInByTheDevice() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> {
					((App) GU.getApp()).successLoginType = App.LOGIN_TYPE_DEVICE_ID;
					// Drops the connection so the app falls to the Offline place and reconnects
					// from there.
					server().dropConnections(true);
				})
				.await("the Offline place", () -> GU.currentPlace instanceof Offline && AppDriver.idle())
				.then(() -> click(button(GU.getString("RECONNECT"))))
				.await("the Lobby of the device's player", () -> server().received("LOGIN_EX").size() == 3 && GU.currentPlace instanceof LobbyImpl && AppDriver.idle() && AppDriver.shows("Alice"))
				.run();

		// Three logins: alice's password login, the refused token login and the device-id login.
		final List<InMessage> logins = server().received("LOGIN_EX");
		// Compared as a byte so it equals the boxed Byte in fields(); an int would not.
		assertEquals((byte) 22, logins.get(1).fields().get(2));
		assertEquals((byte) 21, logins.get(2).fields().get(2));
	}
}
