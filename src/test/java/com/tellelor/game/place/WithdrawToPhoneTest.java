/*
 * Fills the phone form, waits for its cost to show, then continues and waits for three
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

/** A phone top-up paid with chips: the rates, the form and its cost, then the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawToPhoneTest {
	@Test
	public void aTopUpIsConfirmedAndTakesItsCost() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showWithdraw/PHONE"))
				.await("the rates and the form", () -> shows("550,000") && shows(GU.getString("WITHDRAW_TO_PHONE.AVAILABLE")))
				.then(() -> {
					// The number starts with a zero, which the sent message keeps as a string.
					type(field(GU.getString("WITHDRAW_TO_PHONE.PHONE")), "0901234567");
					type(field(GU.getString("WITHDRAW_TO_PHONE.AMOUNT")), "50000");
				})
				.await("the cost", () -> shows("55,000"))
				.then(() -> click(button(GU.getString("WITHDRAW_TO_PHONE.CONTINUE"))))
				.await("the top-up confirmed and its cost taken", () -> server().received("WITHDRAW_BY_WALLET").size() == 3
						&& GU.getCPlayer().getChipBalance() == 945000 && field(GU.getString("WITHDRAW_TO_PHONE.AMOUNT")).getText().isEmpty())
				.run();

		// The amount goes out as a long; the cost shown for 50000 was 55,000, and 945000 plus
		// 55,000 is 1,000,000.
		assertEquals(List.of("PHONE", (byte) 1, "0901234567", 50000L), server().received("WITHDRAW_BY_WALLET").get(1).fields());
		// Step 2 with an empty code is the confirmation.
		assertEquals(List.of("PHONE", (byte) 2, ""), server().received("WITHDRAW_BY_WALLET").get(2).fields());
	}
}
