package com.tellelor.game.core.playingcard.xito;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.core.playingcard.CardTables.command;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.CardTables;
import com.tellelor.game.core.playingcard.poker.PokerBetDialog;
import com.tellelor.standin.Peer;
import com.tellelor.util.StringUtil;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 48: a xì tố match at table 1 (bet 1000, maxBet 500, first bet 1000). Bob raises to 2000;
 * RAISE opens the bet dialog up to my 500 000 less his stake and sends my all-in; Bob raises again
 * and RAISE only shows MAX_BET_AMT_REACHED (less than one bet left); I fold and the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class XiToTest {
	@Test
	public void raiseToTheMaxAndFold() {
		final Peer bob = Peer.logIn(server(), "bob");
		CardTables.startMatch("xito", bob, 2)
				.await("Bob's turn", () -> table().getCurrentTurnSlotId() == 1)
				.then(() -> bob.send("RAISE_REQ", 1000))
				.await("my turn to call", () -> command("RAISE") != null)
				.then(() -> click(command("RAISE")))
				.await("the bet dialog", () -> find(PokerBetDialog.class, d -> true) != null)
				.then(() -> click(button(StringUtil.formatMoney(498000))))
				.then(() -> click(button(GU.getString("COMMAND_TITLE.xito.RAISE"))))
				.await("my raise sent and Bob's turn", () -> !server().received("RAISE_REQ").isEmpty() && command("RAISE") == null)
				.then(() -> {
					assertEquals(498000, ByteBuffer.wrap(server().received("RAISE_REQ").get(0).payload()).getInt());
					bob.send("RAISE_REQ", 1000);
				})
				.await("my turn again", () -> command("RAISE") != null && AppDriver.idle())
				.then(() -> click(command("RAISE")))
				.await("the maximum reached", () -> AppDriver.shows(GU.getString("MAX_BET_AMT_REACHED")))
				.then(() -> {
					assertNull(find(PokerBetDialog.class, d -> true));
					click(button(GU.getString("OK")));
				})
				.then(() -> click(command("FOLD")))
				.await("the end", () -> !table().isPlaying())
				.then(() -> assertEquals(1, server().received("RAISE_REQ").size()))
				.run();
	}
}
