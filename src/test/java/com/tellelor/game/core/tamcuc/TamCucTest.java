/*
 * Runs a three-seat tam cúc match through the CardTables helpers in one AppDriver chain, where
 * each await holds the next step back until its condition is true. The test fires once with
 * nothing raised, then raises the first card of the hand and fires it, then has the second peer
 * fold. The fired field carries the raised card's id from the chain to the checks after run(),
 * where it is compared with the bytes of the first FIRE_CARD the server got.
 */
package com.tellelor.game.core.tamcuc;

import static com.tellelor.game.core.playingcard.CardTables.command;
import static com.tellelor.game.core.playingcard.CardTables.hand;
import static com.tellelor.game.core.playingcard.CardTables.raised;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.playingcard.CardTables;
import com.tellelor.standin.Peer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tam cúc match at a table of three seats (maxNumberOfSlot 3). FIRE_CARD with nothing
 * raised shows the client's message and sends nothing; a raised card is fired; Bob folds his whole
 * hand and the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class TamCucTest {
	/**
	 * A one-element array, so the lambda can store the raised card's id while the field stays
	 * final; it is read only after run() returns.
	 */
	private final byte[] fired = new byte[1];

	@Test
	public void fireAndLose() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		CardTables.startMatch("tamcuc", bob, 8)
				.await("my turn", () -> table().isCPlayerTurn() && command("FIRE_CARD") != null)
				.then(() -> {
					assertEquals(3, table().getSlots().size());
					AppDriver.click(command("FIRE_CARD"));
				})
				.await("the message of no card", () -> AppDriver.shows(GU.getString("CHAN.NO_CARD_SELECTED")))
				.then(() -> {
					// With nothing raised, the client stops the command on its own side: no
					// FIRE_CARD reaches the server before OK closes the message.
					assertTrue(AppDriver.server().received("FIRE_CARD").isEmpty());
					AppDriver.click(AppDriver.button(GU.getString("OK")));
				})
				.then(() -> AppDriver.click(hand().get(0)))
				.await("the card raised", () -> raised() == 1)
				.then(() -> {
					// The raised card is the one in STATE_UP after the click; get() would throw if
					// none were up, which the await on raised() == 1 rules out.
					fired[0] = hand().stream().filter(c -> c.getState() == PCCard.STATE_UP).findFirst().get().getId();
					AppDriver.click(command("FIRE_CARD"));
				})
				.await("the card laid and Bob's turn", () -> hand().size() == 7 && !table().isCPlayerTurn())
				.then(() -> bob.send("FOLD", bob.hand()))
				.await("the end", () -> !table().isPlaying())
				.run();

		// The first two payload bytes are skipped and the rest must equal the single fired id, so
		// a one-card payload is 3 bytes long.
		final byte[] p = AppDriver.server().received("FIRE_CARD").get(0).payload();
		assertArrayEquals(fired, Arrays.copyOfRange(p, 2, p.length));
	}
}
