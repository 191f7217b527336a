/*
 * Runs a bank withdrawal that asks for a phone code. A wrong code is refused while the code stays
 * pending and the balance is unchanged; the code that the test server holds for the player
 * completes the withdrawal. That code is read through server().phoneCode and kept in a one-element
 * array, because the lambdas can only capture effectively final locals. For a 500,000 withdrawal
 * the form shows a cost of 600,000, and the balance goes from 1,000,000 to 400,000.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.field;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;

import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 62-64: a withdrawal of 500,000 asks for the code that the stand-in texts; a wrong one is refused, the texted one goes through. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCodeTest {
	private static final String CONTINUE = "WITHDRAW_TO_BANK.CONTINUE";

	@Test
	public void onlyTheTextedCodeConfirms() {
		final String[] sent = {null};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showWithdraw/BANK"))
				.await("the form", () -> shows(GU.getString("WITHDRAW_TO_BANK.AVAILABLE")))
				.then(() -> {
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_NUMBER")), "0123456789");
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_OWNER")), "Alice Nguyen");
					type(field(GU.getString("WITHDRAW_TO_BANK.BANK_NAME")), "Vietcombank");
					type(field(GU.getString("WITHDRAW_TO_BANK.AMOUNT")), "500000");
				})
				.await("the cost", () -> shows("600,000"))
				.then(() -> click(button(GU.getString(CONTINUE))))
				.await("the code asked for under the form's fields", () -> codeField() != null && shows("0123456789") && shows("Alice Nguyen")
						&& shows("Vietcombank") && shows("500000"))
				.then(() -> {
					// The code is read before the wrong one is typed, so the next wait can show
					// that the server still holds the same code after the refusal.
					sent[0] = server().phoneCode("alice");
					type(codeField(), "123");
				})
				.then(() -> click(button(GU.getString("VERIFY"))))
				.await("the wrong code refused, the withdrawal still waiting", () -> shows("Wrong code") && sent[0].equals(server().phoneCode("alice"))
						&& GU.getCPlayer().getChipBalance() == 1000000)
				.then(() -> click(button(GU.getString("OK"))))
				.then(() -> type(field(GU.getString("WITHDRAW_TO_BANK.AMOUNT")), "500000"))
				.then(() -> click(button(GU.getString(CONTINUE))))
				.await("the code asked for again", () -> codeField() != null)
				.then(() -> type(codeField(), server().phoneCode("alice")))
				.then(() -> click(button(GU.getString("VERIFY"))))
				.await("the withdrawal confirmed and its cost taken", () -> GU.getCPlayer().getChipBalance() == 400000 && server().phoneCode("alice") == null)
				.run();

		// Index 2 is the third WITHDRAW_BY_WALLET message, the one that verified the wrong code.
		// Its last field is the typed 123.
		assertEquals(List.of("BANK", (byte) 2, "123"), server().received("WITHDRAW_BY_WALLET").get(2).fields());
	}

	/** The field of the code dialog, or null. */
	static VisTextField codeField() {
		// Matches the code field by its hint text, which must start with the PHONE_CODE string
		// formatted with an empty argument. String.valueOf turns a null hint into "null", so a
		// field without a hint does not throw here.
		return find(VisTextField.class, f -> String.valueOf(f.getMessageText()).startsWith(GU.getString("PHONE_CODE", "")));
	}
}
