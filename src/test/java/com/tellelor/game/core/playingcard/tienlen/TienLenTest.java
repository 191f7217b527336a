/*
 * Plays a tiến lên exchange against Bob: a sort, a refused empty fire, a pass, Bob's lowest card,
 * the client's suggested reply, and then Bob emptying his hand. Each then acts on the state its
 * await confirmed. fired collects every raised card's client id before FIRE_CARD, so it still
 * holds them after they leave the hand. After run, the first FIRE_CARD message is decoded as a
 * short count followed by that many server ids, and compared with fired converted to server ids.
 */
package com.tellelor.game.core.playingcard.tienlen;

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
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tiến lên match. The deal shows my 13 cards; SORT puts the hand in the advisor's order;
 * FIRE_CARD with nothing raised shows the client's message and sends nothing; I pass, Bob lays a
 * card, the advisor's suggestion shows, a tap raises a card and FIRE_CARD sends the raised cards;
 * Bob lays his whole hand and the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class TienLenTest {
	/**
	 * Client ids of all cards raised when FIRE_CARD is clicked, in hand order. Its size also gives
	 * the hand size awaited afterwards, 13 minus the cards laid.
	 */
	private final List<Byte> fired = new ArrayList<>();

	private static List<Byte> ids() {
		return hand().stream().map(PCCard::getId).collect(Collectors.toList());
	}

	@Test
	public void sortPassSuggestFireAndLose() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		CardTables.startMatch("1", bob, 13)
				.await("my turn", () -> table().isCPlayerTurn() && command("FIRE_CARD") != null)
				.then(() -> {
					// The expected order comes from TlmnAdvisor before the click, so the check
					// compares the button's result with the advisor's own sort.
					final List<Byte> sorted = new TlmnAdvisor().sort(ids());
					AppDriver.click(AppDriver.button(GU.getString("SORT_CARD")));
					assertEquals(sorted, ids());
					// Nothing may be raised after sorting, so the next FIRE_CARD exercises the
					// empty case.
					assertEquals(0, raised());
				})
				.then(() -> AppDriver.click(command("FIRE_CARD")))
				.await("the message of no card", () -> AppDriver.shows(GU.getString("PLAYING_CARD.NO_CARD_SELECTED")))
				.then(() -> {
					// The empty fire must stay on the client, so no FIRE_CARD message has reached
					// the server.
					assertTrue(AppDriver.server().received("FIRE_CARD").isEmpty());
					AppDriver.click(command("PASS_TURN"));
				})
				.await("Bob's turn", () -> !table().isCPlayerTurn())
				.then(() -> {
					// Bob lays his lowest card
					final List<Byte> his = new ArrayList<>();
					// bob.hand() holds server ids, but the advisor sorts client ids. They are
					// converted first, and the lowest one is converted back for Bob's message.
					for (final byte id : CardUtil.svrIdsToIds(bob.hand()))
						his.add(id);
					bob.send("FIRE_CARD", CardUtil.idsToSvrIds(new byte[] {new TlmnAdvisor().sort(his).get(0)}));
				})
				.await("my turn with the suggestion", () -> table().isCPlayerTurn() && hand().stream().anyMatch(PCCard::isHighlight))
				.then(() -> AppDriver.click(hand().stream().filter(PCCard::isHighlight).findFirst().get()))
				.await("the card raised", () -> raised() > 0)
				.then(() -> {
					// A tap on the highlighted suggestion may raise more than one card, since only
					// raised() > 0 is awaited, so every STATE_UP card is recorded.
					hand().stream().filter(c -> c.getState() == PCCard.STATE_UP).forEach(c -> fired.add(c.getId()));
					AppDriver.click(command("FIRE_CARD"));
				})
				.await("the cards laid and Bob's turn", () -> hand().size() == 13 - fired.size() && !table().isCPlayerTurn())
				.then(() -> bob.send("FIRE_CARD", bob.hand()))
				.await("the end", () -> !table().isPlaying())
				.run();

		// The payload starts with a big-endian short giving the card count, followed by that many
		// server ids from offset 2.
		final InMessage m = AppDriver.server().received("FIRE_CARD").get(0);
		final byte[] sent = new byte[ByteBuffer.wrap(m.payload()).getShort()];
		ByteBuffer.wrap(m.payload(), 2, sent.length).get(sent);
		final byte[] ids = new byte[fired.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = fired.get(i);
		assertArrayEquals(CardUtil.idsToSvrIds(ids), sent);
	}
}
