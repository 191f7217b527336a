package com.tellelor.game.core.playingcard.xito;

import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.core.playingcard.CardTables;
import com.tellelor.standin.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A xì tố match at table 1 (bet 1000, maxBet 500, first bet 1000). Bob raises to 2000;
 * RAISE opens the bet dialog up to my 500 000 less his stake and sends my all-in; Bob raises again
 * and RAISE only shows MAX_BET_AMT_REACHED (less than one bet left); I fold and the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class XiToTest {
	@Test
	public void raiseToTheMaxAndFold() {
		final Peer bob = Peer.logIn(server(), "bob");
		// 498 000 is my 500 000 less Bob's stake of 2000.
		CardTables.raiseToTheMaxAndFold(CardTables.startMatch("xito", bob, 2), bob, "xito", 1000, 498000)
				.await("the end", () -> !table().isPlaying())
				.then(() -> assertEquals(1, server().received("RAISE_REQ").size()))
				.run();
	}
}
