package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.click;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.network.AbstractWebSocketClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Back from the Lobby closes the socket and shows the Gate; BACK on the Gate ends the app. */
@RunWith(RobolectricTestRunner.class)
public class LogOutAndQuitTest {
	@Test
	public void backFromTheLobbyLogsOutAndBackOnTheGateEndsTheApp() {
		// Kept so that the old socket can be checked after the Lobby has dropped it.
		final AbstractWebSocketClient[] socket = {null};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> {
					socket[0] = GU.getWebSocketClient();
					click(GU.currentPlace.exitButton);
				})
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> {
					assertFalse(socket[0].isOpen());
					// BACK goes straight to the input processor, as a key press on the Gate.
					Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK);
				})
				// no frame comes after the app ends, so this waits until then, or fails after its time
				.await("the app to end", () -> false)
				.run();
	}
}
