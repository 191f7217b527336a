/*
 * Checks transferring chips from another player's profile, opened by URI. Cancelling the amount
 * dialog, and confirming it with no amount picked, both send nothing and raise no confirmation.
 * Picking 1,000,000 then asks for confirmation naming the player and amount, and only Yes sends
 * the one TRANSFER. Once the balance is zero, opening the transfer by URI shows the client's own
 * not-enough-balance message.
 */
package com.tellelor.game.callback;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.idle;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.BetDialog;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.util.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Transfer chips from a player's profile; a cancel or zero amount sends nothing, a zero
 * balance gives the client's message (from vh://showTransfer).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferCallbackTest {
	@Test
	public void cancelAndZeroSendNothingTheWholeBalanceGoesThenNoneIsLeft() {
		// Time the zero amount was confirmed, for the one-second wait.
		final long[] sent = {0};
		new AppDriver().logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && idle())
				.then(() -> GU.getApp().openCustomizedURI("vh://showProfile/1002"))
				.await("Bob's profile", () -> hasButton(GU.getString("TRANSFER")) && idle())
				.then(() -> click(button(GU.getString("TRANSFER"))))
				.await("the amount", () -> find(BetDialog.class, d -> true) != null && idle())
				.then(() -> click(button(GU.getString("CANCEL"))))
				.await("the amount closed", () -> find(BetDialog.class, d -> true) == null && idle())
				.then(() -> click(button(GU.getString("TRANSFER"))))
				.await("the amount again", () -> find(BetDialog.class, d -> true) != null && idle())
				.then(() -> {
					// OK with no amount picked, the zero case, which must neither send nor ask for
					// confirmation.
					click(button(GU.getString("OK")));
					sent[0] = System.currentTimeMillis();
				})
				.await("a second", () -> System.currentTimeMillis() - sent[0] > 1000 && idle())
				.then(() -> {
					// The amount dialog has closed and no confirmation with a Yes button is
					// showing.
					assertEquals(null, find(BetDialog.class, d -> true));
					assertFalse(hasButton(GU.getString("YES")));
					click(button(GU.getString("TRANSFER")));
				})
				.await("the amount a third time", () -> find(BetDialog.class, d -> true) != null && idle())
				.then(() -> click(button(StringUtil.formatMoney(1000000))))
				.then(() -> click(button(GU.getString("OK"))))
				.await("the confirmation", () -> shows(GU.getString("TRANSFER.CONFIRM").replace("$account$", "Bob").replace("$amount$", StringUtil.formatMoney(1000000))) && idle())
				.then(() -> {
					// Nothing is sent while the confirmation waits.
					assertEquals(0, server().received("TRANSFER").size());
					click(button(GU.getString("YES")));
				})
				.await("no chips left", () -> GU.getCPlayer().getChipBalance() == 0 && idle())
				.then(() -> GU.getApp().openCustomizedURI("vh://showTransfer/1002,Bob"))
				.await("the client's message", () -> shows(GU.getString("TRANSFER.BALANCE_NOT_ENOUGH")))
				.run();

		// Fields are the receiver's id and the amount, both as longs.
		assertEquals(List.of(1002L, 1000000L), server().received("TRANSFER").get(0).fields());
		// Exactly one: opening the transfer by URI with a zero balance sends nothing more.
		assertEquals(1, server().received("TRANSFER").size());
		assertEquals(List.of(), server().crashReports());
	}

	private static boolean hasButton(final String text) {
		// Matches the whole button text, so a button whose text only contains it does not count.
		return find(TextButton.class, b -> text.contentEquals(b.getText())) != null;
	}
}
