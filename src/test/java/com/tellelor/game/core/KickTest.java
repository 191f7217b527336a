/*
 * Plays two kicks between alice's AppDriver client and bob's peer: alice, in slot 0 of table 1
 * where KICK is offered to the owner, kicks bob from his profile, then joins table 2 where bob
 * sits and is kicked by him. The local button and table lookups feed the await conditions, and the
 * server's record of KICK_PLAYER is checked last.
 */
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

/** The table's owner kicks a seated player from his profile; a player who is kicked goes back to the room with the server's text. */
@RunWith(RobolectricTestRunner.class)
public class KickTest {
	/**
	 * Finds a text button by the localized string of a key; null while it is absent, which the
	 * awaits rely on.
	 */
	private static TextButton button(final String key) {
		return AppDriver.find(TextButton.class, b -> GU.getString(key).contentEquals(b.getText()));
	}

	private static AbstractGameTable<?> table() {
		return GU.currentPlace instanceof AbstractGameTable ? (AbstractGameTable<?>) GU.currentPlace : null;
	}

	@Test
	public void theOwnerKicksFromTheProfileAndTheKickedPlayerIsBackInTheRoom() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// bob joins only after alice holds slot 0, so he lands in slot 1; his player actor must be
		// reachable before the click opens his profile.
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.tap(() -> "Table 1")
				.await("the table dialog", () -> button("ENTER_PLAY") != null)
				.then(() -> AppDriver.click(button("ENTER_PLAY")))
				.await("the first seat at table 1", () -> table() != null && table().isLoaded() && table().getCPlayerSlotId() == 0)
				.then(() -> bob.send("ENTER_PATH_PLACE", "Lobby.caro.1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1))
				.await("bob seated", () -> table().getSlot((byte) 1).getPlayer() != null && AppDriver.reachable(table().getSlot((byte) 1).getPlayer()))
				.then(() -> AppDriver.click(table().getSlot((byte) 1).getPlayer()))
				.await("bob's profile, with KICK for the owner", () -> button("KICK") != null)
				.then(() -> AppDriver.click(button("KICK")))
				.await("bob's seat empty", () -> table().getSlot((byte) 1).getPlayer() == null)
				.then(() -> {
					// Closes bob's profile, then sends bob to table 2 in play mode so that table
					// shows in the room for alice to join.
					GU.closeLastWindow();
					bob.send("ENTER_PATH_PLACE", "Lobby.caro.1.2", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1);
				})
				.then(() -> AppDriver.click(GU.currentPlace.exitButton))
				.await("the room", () -> GU.currentPlace instanceof RoomImpl && AppDriver.shows("Table 2"))
				.tap(() -> "Table 2")
				.await("the dialog of bob's table", () -> button("ENTER_PLAY") != null)
				.then(() -> AppDriver.click(button("ENTER_PLAY")))
				.await("a seat at bob's table", () -> table() != null && table().getCPlayerSlotId() == 1)
				.then(() -> bob.send("KICK_PLAYER", 1001L))
				.await("the room, with the server's text", () -> GU.currentPlace instanceof RoomImpl && AppDriver.shows("Bob đã mời bạn ra khỏi bàn."))
				.run();

		// The first recorded KICK_PLAYER is alice's, naming bob by the id 1002.
		assertEquals(1002L, AppDriver.server().received("KICK_PLAYER").get(0).fields().get(0));
	}
}
