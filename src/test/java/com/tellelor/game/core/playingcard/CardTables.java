/*
 * Shared steps for the card-game tests, built on AppDriver chains. start logs Alice in, enters the
 * zone and takes the seat at Table 1 through the ENTER_PLAY dialog. The Peer bob then sends the
 * messages that seat him and mark him ready, and after that Alice presses start. startMatch adds a
 * wait for the deal, and raiseToTheMaxAndFold drives a betting round on a started match. The
 * lookups read the current screen on each call. table and command return null where the table or
 * button is absent, so they fit await conditions.
 */
package com.tellelor.game.core.playingcard;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.playingcard.poker.PokerBetDialog;
import com.tellelor.standin.Peer;
import com.tellelor.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.List;

/** The card-game tests' shared steps: Alice takes seat 0 of table 1 of the zone, Bob seat 1, and the match starts. */
public final class CardTables {
	private CardTables() {
	}

	public static PCTable<?> table() {
		// Null while the current place is not a card table, for example before the seat is taken;
		// the seat-0 await checks this first.
		return GU.currentPlace instanceof PCTable ? (PCTable<?>) GU.currentPlace : null;
	}

	/** My hand line's cards. */
	public static List<PCCard> hand() {
		// Throws a NullPointerException when no card table is shown; the hand is the first line of
		// the player's own seat.
		return table().getSlot(table().getCPlayerSlotId()).getCardSlot().getLines().getFirst().getCards();
	}

	public static long raised() {
		return hand().stream().filter(c -> c.getState() == PCCard.STATE_UP).count();
	}

	public static Actor command(final String code) {
		final Actor b = table().getStateButtonByCommandCode().get(code);
		// A button still in the map but off the stage counts as absent, so an await on
		// command(code) != null waits until the button is shown.
		return b != null && b.getStage() != null ? b : null;
	}

	public static AppDriver startMatch(final String zone, final Peer bob, final int cards) {
		// cards is the hand size dealt to the player; the first card must also be face up and the
		// driver idle.
		return start(zone, bob)
				.await("the deal and my turn", () -> table().isPlaying() && hand().size() == cards && hand().get(0).isOpen() && AppDriver.idle());
	}

	/** Up to the start button's touch: the match starts. */
	public static AppDriver start(final String zone, final Peer bob) {
		// Table 1's tile is tapped by its label, and ENTER_PLAY is clicked only after the await
		// finds its button.
		return new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom(zone)
				.tap(() -> "Table 1")
				.await("the table dialog", () -> AppDriver.find(TextButton.class, b -> GU.getString("ENTER_PLAY").contentEquals(b.getText())) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("ENTER_PLAY"))))
				.await("seat 0", () -> table() != null && table().getCPlayerSlotId() == 0)
				.then(() -> bob.send("ENTER_PATH_PLACE", "Lobby." + zone + ".1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1))
				.await("the countdown's start button", () -> AppDriver.find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText())) != null)
				.then(() -> {
					// Bob is ready before Alice clicks START_MATCH, which is matched in upper case
					// as the countdown button shows it.
					bob.send("SET_READY");
					AppDriver.click(AppDriver.find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText())));
				});
	}

	/**
	 * Poker and xì tố: Bob raises; RAISE opens the bet dialog, whose preset is sent; Bob raises again,
	 * and RAISE now shows the maximum reached and sends nothing; the player folds.
	 */
	public static AppDriver raiseToTheMaxAndFold(final AppDriver driver, final Peer bob, final String game, final int bobsRaise, final int preset) {
		// Starts with Bob to act in slot 1; bobsRaise is the amount sent in his RAISE_REQ.
		return driver.await("Bob's turn", () -> table().getCurrentTurnSlotId() == 1)
				.then(() -> bob.send("RAISE_REQ", bobsRaise))
				.await("my turn to call", () -> command("RAISE") != null)
				.then(() -> AppDriver.click(command("RAISE")))
				.await("the bet dialog", () -> AppDriver.find(PokerBetDialog.class, d -> true) != null)
				.then(() -> AppDriver.click(AppDriver.button(StringUtil.formatMoney(preset))))
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("COMMAND_TITLE." + game + ".RAISE"))))
				.await("my raise sent and Bob's turn", () -> !AppDriver.server().received("RAISE_REQ").isEmpty() && command("RAISE") == null)
				.then(() -> {
					// The first RAISE_REQ's payload begins with the preset as a big-endian 4-byte
					// int, read by ByteBuffer.getInt.
					assertEquals(preset, ByteBuffer.wrap(AppDriver.server().received("RAISE_REQ").get(0).payload()).getInt());
					// After Bob's 1000 the next RAISE click shows MAX_BET_AMT_REACHED instead of
					// opening the bet dialog.
					bob.send("RAISE_REQ", 1000);
				})
				.await("my turn again", () -> command("RAISE") != null && AppDriver.idle())
				.then(() -> AppDriver.click(command("RAISE")))
				.await("the maximum reached", () -> AppDriver.shows(GU.getString("MAX_BET_AMT_REACHED")))
				.then(() -> {
					// No bet dialog opened at the maximum, and the message is dismissed with OK
					// before FOLD is clicked.
					assertNull(AppDriver.find(PokerBetDialog.class, d -> true));
					AppDriver.click(AppDriver.button(GU.getString("OK")));
				})
				.then(() -> AppDriver.click(command("FOLD")));
	}
}
