package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 31: a player whom the table's owner kicks goes back to the room with the server's text. */
@RunWith(RobolectricTestRunner.class)
public class KickTest {
	@Test
	public void theKickedPlayerIsBackInTheRoomWithTheServersText() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.then(() -> bob.send("ENTER_PATH_PLACE", "Lobby.caro.1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1))
				.tap(() -> "Table 1")
				.await("the table dialog", () -> AppDriver.find(TextButton.class, b -> GU.getString("ENTER_PLAY").contentEquals(b.getText())) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("ENTER_PLAY"))))
				.await("a seat at bob's table", () -> GU.currentPlace instanceof AbstractGameTable && ((AbstractGameTable<?>) GU.currentPlace).getCPlayerSlotId() == 1)
				.then(() -> bob.send("KICK_PLAYER", 1001L))
				.await("the room, with the server's text", () -> GU.currentPlace instanceof RoomImpl && AppDriver.shows("Bob đã mời bạn ra khỏi bàn."))
				.run();

		assertEquals("1", AppDriver.server().received("ENTER_CHILD_PLACE").get(2).fields().get(0));
	}
}
