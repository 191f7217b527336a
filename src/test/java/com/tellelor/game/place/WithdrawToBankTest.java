/*
 * Fills the bank form, waits for its cost to show, then continues and waits for three
 * WITHDRAW_BY_WALLET messages, a lower balance and a cleared amount field. The second message
 * carries the form as step 1, and the third, step 2 with an empty code, confirms it.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.field;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A withdrawal to a bank account: the rates, the form and its cost, then the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawToBankTest {
	@Test
	public void aWithdrawalIsConfirmedAndTakesItsCost() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showWithdraw/BANK"))
				.await("the rates and the form", () -> shows("1,200,000") && shows(GU.getString("WITHDRAW_TO_BANK.AVAILABLE")))
				.then(() -> {
					// The account number is typed with a leading zero, which the sent message
					// keeps as a string.
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_NUMBER")), "0123456789");
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_OWNER")), "Alice Nguyen");
					type(field(GU.getString("WITHDRAW_TO_BANK.BANK_NAME")), "Vietcombank");
					type(field(GU.getString("WITHDRAW_TO_BANK.AMOUNT")), "200000");
				})
				.await("the cost", () -> shows("240,000"))
				.then(() -> click(button(GU.getString("WITHDRAW_TO_BANK.CONTINUE"))))
				.await("the withdrawal confirmed and its cost taken", () -> server().received("WITHDRAW_BY_WALLET").size() == 3
						&& GU.getCPlayer().getChipBalance() == 760000 && field(GU.getString("WITHDRAW_TO_BANK.AMOUNT")).getText().isEmpty())
				.run();

		// The amount goes out as a long; the cost shown for 200000 was 240,000, and 760000 plus
		// 240,000 is 1,000,000.
		assertEquals(List.of("BANK", (byte) 1, "0123456789", "Alice Nguyen", "Vietcombank", 200000L),
				server().received("WITHDRAW_BY_WALLET").get(1).fields());
		// Step 2 with an empty code is the confirmation that completes the withdrawal.
		assertEquals(List.of("BANK", (byte) 2, ""), server().received("WITHDRAW_BY_WALLET").get(2).fields());
	}
}
