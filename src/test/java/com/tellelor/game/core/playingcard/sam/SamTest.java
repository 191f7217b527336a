/*
 * Plays one sâm turn against Bob and checks the deal, the client's sort and the message for the
 * fired card. ids() reads the current hand on every call, so the comparison after SORT sees the
 * reordered hand. The fired id is stored before FIRE_CARD removes the card from the hand. After
 * run, sent() drops the first two bytes of the message, and the rest is compared with the stored
 * card as a server id.
 */
package com.tellelor.game.core.playingcard.sam;

import static com.tellelor.game.core.playingcard.CardTables.command;
import static com.tellelor.game.core.playingcard.CardTables.hand;
import static com.tellelor.game.core.playingcard.CardTables.raised;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.playingcard.CardTables;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.sam.ai.SamAdvisor;
import com.tellelor.standin.Peer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A sâm match. The deal shows my 10 cards, none of them in Bob's hand; SORT puts them in
 * SamAdvisor's order; a tapped card is raised and FIRE_CARD sends it; Bob lays his whole hand and
 * the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class SamTest {
	/**
	 * Holds the client id of the raised card. The value is written inside a lambda, hence the
	 * one-element array.
	 */
	private final byte[] fired = new byte[1];

	/**
	 * The hand's client ids in on-screen order, the same ids SamAdvisor.sort takes.
	 */
	private static List<Byte> ids() {
		return hand().stream().map(PCCard::getId).collect(Collectors.toList());
	}

	@Test
	public void sortFireAndLose() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		CardTables.startMatch("sam", bob, 10)
				.await("my turn", () -> table().isCPlayerTurn() && command("FIRE_CARD") != null)
				.then(() -> {
					// bob.hand() gives server ids, so they are converted to client ids before
					// being looked up in the client's hand.
					for (byte id : CardUtil.svrIdsToIds(bob.hand()))
						assertFalse("Bob holds my card " + id, ids().contains(id));
					// The expected order is computed from the hand as dealt, before the click, and
					// then compared with the hand after SORT.
					final List<Byte> sorted = new SamAdvisor().sort(ids());
					AppDriver.click(AppDriver.button(GU.getString("SORT_CARD")));
					assertEquals(sorted, ids());
				})
				.then(() -> AppDriver.click(hand().get(0)))
				.await("the card raised", () -> raised() == 1)
				.then(() -> {
					fired[0] = hand().stream().filter(c -> c.getState() == PCCard.STATE_UP).findFirst().get().getId();
					AppDriver.click(command("FIRE_CARD"));
				})
				.await("the card laid and Bob's turn", () -> hand().size() == 9 && !table().isCPlayerTurn())
				.then(() -> bob.send("FIRE_CARD", bob.hand()))
				.await("the end", () -> !table().isPlaying())
				.run();

		assertArrayEquals(CardUtil.idsToSvrIds(fired), sent());
	}

	/**
	 * Drops the first two payload bytes, which precede the card ids.
	 */
	private static byte[] sent() {
		final byte[] p = AppDriver.server().received("FIRE_CARD").get(0).payload();
		return java.util.Arrays.copyOfRange(p, 2, p.length);
	}
}
