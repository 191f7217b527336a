/*
 * Has alice watch table 1 while bob and carol take its seats and ready up, then bets on bob
 * through the side-bet dialog: first with the amount left at 0, which must send nothing, then with
 * 1,000. carol's surrender ends the match and the side-bet result shows the win. The helpers find
 * buttons by their plain text and read bob's total label inside the side-bet dialog.
 */
package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.Peer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A watcher's side bet when the match starts: an amount of 0 is not sent, a bet is, and its result shows. */
@RunWith(RobolectricTestRunner.class)
public class SideBetDialogTest {
	private static TextButton button(final String text) {
		return AppDriver.find(TextButton.class, b -> text.contentEquals(b.getText()));
	}

	/**
	 * Reads the label named total1002 inside the open side-bet dialog; false when either is
	 * missing, so awaits keep waiting.
	 */
	private static boolean total(final String text) {
		final SideBetDialog d = AppDriver.find(SideBetDialog.class, x -> true);
		final Label l = d == null ? null : d.findActor("total1002");
		return l != null && text.contentEquals(l.getText());
	}

	@Test
	public void aBetOnTheWinnerWins() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		final Peer carol = Peer.logIn(AppDriver.server(), "carol");
		// Start of the one-second pause after the zero-amount OK; an array so the lambdas can set
		// it.
		final long[] since = {0};
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.tap(() -> "Table 1")
				.await("the table dialog", () -> button(GU.getString("ENTER_VIEW")) != null)
				.then(() -> AppDriver.click(button(GU.getString("ENTER_VIEW"))))
				.await("the table, watching", () -> GU.currentPlace instanceof AbstractGameTable && ((AbstractGameTable<?>) GU.currentPlace).isLoaded())
				.then(() -> {
					// alice entered as a watcher first, so bob and carol fill the table's seats.
					bob.send("ENTER_PATH_PLACE", "Lobby.caro.1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1);
					carol.send("ENTER_PATH_PLACE", "Lobby.caro.1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1);
				})
				.await("the countdown to the match", () -> GU.currentPlace instanceof AbstractGameTable && GU.currentPlace.data.get("matchCountdown") != null)
				.then(() -> {
					// With both seated players ready the match starts, and only then does the
					// side-bet button appear.
					bob.send("SET_READY");
					carol.send("SET_READY");
				})
				.await("the side bets", () -> button(GU.getString("SIDE_BET.BET")) != null && total("0"))
				.then(() -> AppDriver.click(button(GU.getString("SIDE_BET.BET"))))
				.await("the amount", () -> AppDriver.find(BetDialog.class, x -> true) != null)
				.then(() -> AppDriver.click(button(GU.getString("OK"))))
				.then(() -> since[0] = System.currentTimeMillis())
				.await("a second, and the amount closed", () -> System.currentTimeMillis() - since[0] > 1000 && AppDriver.find(BetDialog.class, x -> true) == null)
				.then(() -> {
					// The OK with no amount picked sent nothing, even after a second.
					assertTrue(AppDriver.server().received("SIDE_BET.BET").isEmpty());
					AppDriver.click(button(GU.getString("SIDE_BET.BET")));
				})
				.await("the amount again", () -> AppDriver.find(BetDialog.class, x -> true) != null && button("1,000") != null)
				.then(() -> AppDriver.click(button("1,000")))
				.then(() -> AppDriver.click(button(GU.getString("OK"))))
				.await("the bet in bob's total", () -> total("1,000"))
				.then(() -> carol.send("SURRENDER"))
				.await("the side bet's result", () -> AppDriver.shows(GU.getString("SIDE_BET.RESULT")) && AppDriver.shows("+1,000"))
				.run();

		// The one bet sent carries bob's id, 1002, then the amount, 1000.
		assertEquals(Arrays.asList(1002L, 1000L), AppDriver.server().received("SIDE_BET.BET").get(0).fields());
	}
}
