/*
 * Drives the client through one blackjack round against Bob. Bob logs in to the same in-process
 * server and seats himself before the client enters. The AppDriver chain runs its steps in order,
 * and each await polls until its condition holds, so every then acts on the state the previous
 * await confirmed. The seat bets read through bet(seat) and the hand from CardTables are read
 * across these steps. After run returns, the raw BET message the client sent is checked for its
 * unit count.
 */
package com.tellelor.game.core.playingcard.blackjack;

import static com.tellelor.game.core.playingcard.CardTables.command;
import static com.tellelor.game.core.playingcard.CardTables.hand;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.BetDialog;
import com.tellelor.standin.Peer;
import com.tellelor.util.StringUtil;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A blackjack match dealt by Bob, the table's owner. The bet state opens my bet prompt,
 * capped at 100 units although my chips cover 1000; the bet goes as units and shows at my seat;
 * the two cards come (TAKE_CARD), HIT draws a third, STAY passes to Bob, who draws and stays, and
 * the dealer takes my bet (DIVIDE_CHIP) as the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackjackTest {
	/**
	 * Chips per bet unit. The slider and the seat's bet amount are in chips, while the BET payload
	 * carries units, so 100 units show as 100 * 1000 = 100 000 chips.
	 */
	private static final int RATE = 1000;

	/**
	 * Reads the bet amount at a seat's bet slot. Seat 1 is the client, as awaited through
	 * getCPlayerSlotId() == 1, and seat 0 is the slot whose cards are awaited as the dealer's.
	 */
	private static long bet(final int seat) {
		return table().getSlot((byte) seat).betSlot.betAmount;
	}

	@Test
	public void betHitStayAndLose() {
		// Bob enters the table path and sets client mode 1 before the client logs in, so he is
		// already at the table when the client taps Table 1.
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		bob.send("ENTER_PATH_PLACE", "Lobby.blackjack.1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1);
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("blackjack")
				.tap(() -> "Table 1")
				.await("the table dialog", () -> AppDriver.find(TextButton.class, b -> GU.getString("ENTER_PLAY").contentEquals(b.getText())) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("ENTER_PLAY"))))
				.await("the countdown's start button", () -> table() != null && table().getCPlayerSlotId() == 1
						&& AppDriver.find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText())) != null)
				.then(() -> {
					// Bob's SET_READY goes out before the client's start click, inside the same
					// step.
					bob.send("SET_READY");
					AppDriver.click(AppDriver.find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText())));
				})
				.await("the bet prompt", () -> AppDriver.find(BetDialog.class, d -> true) != null)
				.then(() -> {
					// The slider maximum is the 100-unit cap in chips, which is less than the 1000
					// units the client's chips would cover.
					assertEquals(100 * RATE, AppDriver.find(VisSlider.class, s -> true).getMaxValue(), 0);
					// The button labelled with the formatted 100 000 sets the bet to the cap
					// before OK confirms it.
					AppDriver.click(AppDriver.button(StringUtil.formatMoney(100 * RATE)));
				})
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("OK"))))
				.await("my bet and my two cards", () -> bet(1) == 100 * RATE && hand().size() == 2 && command("HIT") != null)
				.then(() -> AppDriver.click(command("HIT")))
				.await("a third card", () -> hand().size() == 3 && hand().get(2).isOpen())
				.then(() -> AppDriver.click(command("STAY")))
				.await("the stay taken", () -> AppDriver.server().received("STAY").size() == 1)
				.then(() -> bob.send("HIT_REQ"))
				.await("the dealer's third card", () -> table().getSlot((byte) 0).getCardSlot().getLines().getFirst().getCards().size() == 3)
				.then(() -> bob.send("STAY"))
				.await("the dealer takes my bet and the end", () -> !table().isPlaying() && bet(1) == 0 && bet(0) == 100 * RATE)
				.run();

		// The BET payload starts with a short counting units: 100 000 chips divided by RATE gives
		// 100, so a chip count in the message would fail this check.
		assertEquals(100, ByteBuffer.wrap(AppDriver.server().received("BET").get(0).payload()).getShort());
	}
}
