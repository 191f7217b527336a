/*
 * Runs one scripted session in which alice's client, driven through AppDriver, shares table 1 of
 * the caro zone with bob, a second peer logged in on the same server. The small helpers read the
 * current place as a table and find its start and state buttons, and the await conditions use them
 * between steps. After the chain runs, the messages the server received are checked for alice's
 * mode changes, her ready and the single leave.
 */
package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * At a table with another player, the countdown's START readies the player and the match
 * starts with the play state's buttons; standing up during it loses the match (GAMEOVER and its
 * result dialog); the empty seat seats him again; standing and going back leaves for the room.
 */
@RunWith(RobolectricTestRunner.class)
public class AbstractGameTableTest {
	/**
	 * Null whenever the current place is not a game table, such as the room before entering, so
	 * await conditions test table() != null before calling through it.
	 */
	private static AbstractGameTable<?> table() {
		return GU.currentPlace instanceof AbstractGameTable ? (AbstractGameTable<?>) GU.currentPlace : null;
	}

	private static TextButton start() {
		// The countdown shows START_MATCH upper-cased, so the text is compared against the
		// upper-cased string; contentEquals compares it with the label's character sequence, and
		// null comes back while no such button exists.
		return AppDriver.find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText()));
	}

	/**
	 * True only when the state's map holds a button for the code and that button is attached to a
	 * stage, so a button kept in the map but off screen counts as not shown.
	 */
	private static boolean showsButton(final String code) {
		final Actor b = table().getStateButtonByCommandCode().get(code);
		return b != null && b.getStage() != null;
	}

	@Test
	public void readyStartSurrenderByStandingSitDownAndLeave() {
		// bob is logged in before alice's client starts, so he can be sent straight to table 1
		// once alice is in the room.
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// bob takes table 1 in client mode 1 before alice taps it, so her ENTER_PLAY seats her in
		// slot 1 beside him; the chain then plays the match, gives it up by exiting, sits again
		// through the empty seat and exits twice.
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.then(() -> bob.send("ENTER_PATH_PLACE", "Lobby.caro.1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1))
				.tap(() -> "Table 1")
				.await("the table dialog", () -> AppDriver.find(TextButton.class, b -> GU.getString("ENTER_PLAY").contentEquals(b.getText())) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("ENTER_PLAY"))))
				.await("the countdown's start button", () -> table() != null && table().getCPlayerSlotId() == 1 && start() != null)
				.then(() -> {
					// Before the match the state map holds no SURRENDER entry at all, not just one
					// that is off screen.
					assertNull(table().getStateButtonByCommandCode().get("SURRENDER"));
					// bob readies first, so alice's START is the second ready and the match can
					// start.
					bob.send("SET_READY");
					AppDriver.click(start());
				})
				.await("the match, with the play state's button", () -> table().isPlaying() && showsButton("SURRENDER"))
				.then(() -> AppDriver.click(GU.currentPlace.exitButton))
				.await("the result of giving up", () -> !table().isPlaying() && AppDriver.shows("Alice bỏ cuộc.") && table().getCPlayerSlotId() < 0)
				.then(() -> {
					// After the result, the play state's SURRENDER entry is gone from the map.
					assertNull(table().getStateButtonByCommandCode().get("SURRENDER"));
					// CANCEL closes the result dialog so the empty seat behind it becomes
					// reachable.
					AppDriver.click(AppDriver.button(GU.getString("CANCEL")));
				})
				.await("the result closed", () -> !AppDriver.shows("Alice bỏ cuộc."))
				.await("the empty seat free to touch", () -> AppDriver.reachable(table().getSlot((byte) 1).getChildren().first()))
				.then(() -> AppDriver.click(table().getSlot((byte) 1).getChildren().first()))
				.await("seated again", () -> table().getCPlayerSlotId() == 1)
				.then(() -> AppDriver.click(GU.currentPlace.exitButton))
				.await("standing", () -> table().getCPlayerSlotId() < 0)
				.then(() -> AppDriver.click(GU.currentPlace.exitButton))
				.await("the room", () -> GU.currentPlace instanceof RoomImpl)
				.run();

		// Four mode changes match alice's sit, stand after the surrender, sit again and last
		// stand; only the middle two are checked by value, 0 for standing and 1 for sitting.
		final List<InMessage> modes = AppDriver.server().received("SET_CLIENT_MODE");
		assertEquals(4, modes.size());
		assertEquals((byte) 0, modes.get(1).fields().get(0));
		assertEquals((byte) 1, modes.get(2).fields().get(0));
		// get(0) on an empty list would already throw, so this asserts that alice's START sent at
		// least one SET_READY.
		assertNotNull(AppDriver.server().received("SET_READY").get(0));
		// Standing up never left the table; only the final exit sent a leave.
		assertEquals(1, AppDriver.server().received("ENTER_PARENT_PLACE").size());
	}
}
