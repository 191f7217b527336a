/*
 * Plays one phỏm turn against Bob through the UI and checks that the discard sent to the server
 * names the raised card. The steps run in order: the first REMOVE must be refused on the client
 * before TAKE draws. The raised card's id is saved in removed before REMOVE is clicked, because
 * after the click the card leaves the hand. After run returns, the stored client id is converted
 * to a server id and compared with the sent payload.
 */
package com.tellelor.game.core.playingcard.phom;

import static com.tellelor.game.core.playingcard.CardTables.command;
import static com.tellelor.game.core.playingcard.CardTables.hand;
import static com.tellelor.game.core.playingcard.CardTables.raised;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.playingcard.CardTables;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.standin.Peer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A phỏm match. REMOVE with nothing raised shows the client's message and sends nothing;
 * TAKE draws a tenth card; a tapped card is raised and REMOVE discards it; Bob eats it, discards his
 * whole hand and the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class PhomTest {
	/**
	 * A one-element array, so the lambda can store the raised card's client id. It keeps the
	 * default 0 until the step before the second REMOVE fills it.
	 */
	private final byte[] removed = new byte[1];

	@Test
	public void takeRemoveAndLose() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// The awaited hand size of 10 after a single TAKE shows that this deal gives the client
		// nine cards.
		CardTables.startMatch("0", bob, 9)
				.await("my turn", () -> table().isCPlayerTurn() && command("REMOVE") != null)
				.then(() -> AppDriver.click(command("REMOVE")))
				.await("the message of no card", () -> AppDriver.shows(GU.getString("PLAYING_CARD.NO_CARD_SELECTED")))
				.then(() -> {
					// REMOVE with nothing raised must send nothing, so no REMOVE message may have
					// reached the server at this point.
					assertTrue(AppDriver.server().received("REMOVE").isEmpty());
					AppDriver.click(command("TAKE"));
				})
				.await("the card drawn", () -> hand().size() == 10 && hand().stream().allMatch(c -> c.isOpen()))
				.then(() -> AppDriver.click(hand().get(0)))
				.await("the card raised", () -> raised() == 1)
				.then(() -> {
					// The await confirmed exactly one raised card, so the first STATE_UP card is
					// the one being discarded.
					removed[0] = hand().stream().filter(c -> c.getState() == PCCard.STATE_UP).findFirst().get().getId();
					AppDriver.click(command("REMOVE"));
				})
				.await("the card discarded and Bob's turn", () -> hand().size() == 9 && !table().isCPlayerTurn())
				.then(() -> bob.send("EAT").send("REMOVE", bob.hand()))
				.await("the end", () -> !table().isPlaying())
				.run();

		// The first two payload bytes precede the card ids, so only the bytes from index 2 on are
		// compared with the discarded card's server id.
		final byte[] p = AppDriver.server().received("REMOVE").get(0).payload();
		assertArrayEquals(CardUtil.idsToSvrIds(removed), Arrays.copyOfRange(p, 2, p.length));
	}
}
