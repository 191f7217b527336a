/*
 * Walks the client through a poker table's buy-in and hands the raise-and-fold part of the match
 * to CardTables.raiseToTheMaxAndFold. It then checks how the buy-in dialog recalls the saved
 * choice and how the buy-in button acts at the minimum balance. Each await polls until its
 * condition holds. Several of them also wait for AppDriver.idle(), so the next step clicks widgets
 * that have settled. The helpers buyIn, slider and auto look up the open BuyInDialog on every
 * call, so they follow the dialog when it closes and reopens.
 */
package com.tellelor.game.core.playingcard.poker;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.core.playingcard.CardTables.hand;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.BuyInDialog;
import com.tellelor.game.core.playingcard.CardTables;
import com.tellelor.standin.Peer;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 46 and 47: a poker match. Seated at table 1 (bet 1000, maxBet 50) I am asked to buy in
 * between 10 000 and 50 000; I buy 11 000 without auto buy-in. Bob raises; RAISE opens the bet
 * dialog up to my 11 000 less his stake and sends my all-in; Bob raises again and RAISE only shows
 * MAX_BET_AMT_REACHED; I fold and the match ends. Asked to buy in again, the dialog shows my saved
 * choice; with my balance down to the minimum the buy-in button asks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PokerTest {
	/**
	 * Finds any open buy-in dialog, or null when none is shown. The awaits use the null case to
	 * tell an open dialog from a closed one.
	 */
	private static BuyInDialog buyIn() {
		return find(BuyInDialog.class, d -> true);
	}

	/**
	 * Searches only inside the dialog, so no other slider on the screen is picked up.
	 */
	private static VisSlider slider() {
		final BuyInDialog d = buyIn();
		return find(VisSlider.class, s -> s.isDescendantOf(d));
	}

	/**
	 * The auto buy-in checkbox inside the dialog. One click turns auto buy-in off, which the step
	 * after OK checks in both the message and the saved preference.
	 */
	private static VisCheckBox auto() {
		final BuyInDialog d = buyIn();
		return find(VisCheckBox.class, c -> c.isDescendantOf(d));
	}

	@Test
	public void buyInRaiseToTheMaxAndFold() {
		final Peer bob = Peer.logIn(server(), "bob");
		// The last argument, 9000, equals the 11 000 bought in less 2000, matching the raise cap
		// the class comment describes.
		CardTables.raiseToTheMaxAndFold(new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("poker")
				.tap(() -> "Table 1")
				.await("the table dialog", () -> find(TextButton.class, b -> GU.getString("ENTER_PLAY").contentEquals(b.getText())) != null)
				.then(() -> click(button(GU.getString("ENTER_PLAY"))))
				.await("the buy-in dialog", () -> buyIn() != null && AppDriver.idle())
				.then(() -> {
					// 50 000 is maxBet 50 times the table bet of 1000, and 10 000 is ten bets.
					assertEquals(10000, slider().getMinValue(), 0);
					assertEquals(50000, slider().getMaxValue(), 0);
					click(auto());
					// The single plus press must leave the slider at 11 000, the amount the later
					// checks expect both in the message and in the reopened dialog.
					click(AppDriver.iconButton("btn_plus"));
				})
				.then(() -> click(button(GU.getString("OK"))))
				.await("the buy-in sent", () -> !server().received("SET_BUY_IN_AMOUNT").isEmpty())
				.then(() -> {
					// SET_BUY_IN_AMOUNT carries a long amount and then one byte for auto buy-in,
					// read here in that order. Bob later sends the same layout with 20000L and 1.
					final ByteBuffer sent = ByteBuffer.wrap(server().received("SET_BUY_IN_AMOUNT").get(0).payload());
					assertEquals(11000, sent.getLong());
					assertEquals(0, sent.get());
					// The default of true makes this check fail if nothing was saved, so it proves
					// the unticked box was stored as false.
					assertFalse(Gdx.app.getPreferences("buyin").getBoolean("auto", true));
					bob.send("ENTER_PATH_PLACE", "Lobby.poker.1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1)
							.send("SET_BUY_IN_AMOUNT", 20000L, (byte) 1);
				})
				.await("the countdown's start button", () -> find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText())) != null)
				.then(() -> {
					bob.send("SET_READY");
					click(find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText())));
				})
				.await("the deal", () -> table().isPlaying() && hand().size() == 2 && hand().get(0).isOpen() && AppDriver.idle()), bob, "poker", 2000, 9000)
				.await("the end and the buy-in asked again", () -> !table().isPlaying() && buyIn() != null && AppDriver.idle())
				.then(() -> {
					// Only one RAISE_REQ reaches the server, because the second RAISE stops on the
					// client with MAX_BET_AMT_REACHED.
					assertEquals(1, server().received("RAISE_REQ").size());
					assertFalse(auto().isChecked());
					assertEquals(11000, slider().getValue(), 0);
					// Going back closes the dialog without buying in again, which the next await
					// confirms.
					AppDriver.back();
				})
				.await("the dialog closed", () -> buyIn() == null && AppDriver.idle())
				.then(() -> {
					// The pushed balance of 10 000 equals the buy-in minimum checked earlier, so
					// tapping ic_buy_in must open no dialog. The one-second pause gives any dialog
					// time to appear before the null check.
					Peer.push(server(), "alice", "BALANCE_CHANGED", (byte) -1, 10000L, 1000L, 0L, 0L);
					click(AppDriver.iconButton("ic_buy_in"));
				})
				.pause(1000)
				.then(() -> assertNull(buyIn()))
				.run();
	}
}
