/*
 * Drives the logged-in app through the three withdraw tabs, each time first entering input that
 * the form's checks reject and then input they accept. Each accepted form opens the code dialog,
 * which is dismissed with BACK, so every withdrawal stops after its first step. The fixed pauses
 * give a message that should not be sent a second to arrive before a count is checked. At the end
 * the test compares what the server received with what should have got through.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.field;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.findAll;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static com.tellelor.game.place.PhoneCodeTest.codeField;
import static org.junit.Assert.assertEquals;

import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The withdraw dialog's own checks. Scratch cards: the quantity offered is the stock, at most 5,
 * and nothing is sent without all three choices. Bank: every field required, the account number
 * and the amount numeric, the owner and the bank 3 to 50 characters. Phone: both fields required
 * and numeric. Where the server asks for the phone's code, the code dialog dismissed (BACK)
 * confirms nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawChecksTest {
	/**
	 * String key of the scratch-card form's continue button; GU.getString turns it into the label
	 * the button is found by.
	 */
	private static final String CONTINUE = "WITHDRAW_BY_SC.CONTINUE";

	@Test
	public void formsThatFailTheirChecksSendNothing() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showWithdraw/SCRATCH_CARD"))
				.await("five of the 50 cards in stock to choose", () -> boxes().size() == 3 && quantities() == 5)
				.then(() -> boxes().get(1).setSelectedIndex(1))
				.await("the 3 cards in stock to choose", () -> quantities() == 3)
				.then(() -> boxes().get(1).setSelectedIndex(2))
				.await("no card in stock", () -> quantities() == 0)
				.then(() -> click(button(GU.getString(CONTINUE))))
				.pause(1000)
				.then(() -> {
					// There is still only the one message the panel sent when it opened, whose
					// first field is 3, so touching continue while no card was in stock sent
					// nothing.
					assertEquals(1, server().received("WITHDRAW_BY_SC").size());
					// Index 3 of the second box offers a value with 20 cards in stock, which gives
					// 5 quantity choices; index 4 of the third box below then picks a quantity of
					// 5.
					boxes().get(1).setSelectedIndex(3);
				})
				.await("five of the 20 in stock to choose", () -> quantities() == 5)
				.then(() -> boxes().get(2).setSelectedIndex(4))
				.then(() -> click(button(GU.getString(CONTINUE))))
				.await("the code asked for", () -> codeField() != null)
				.then(AppDriver::back)
				.await("the code dialog closed", () -> codeField() == null)
				.then(() -> click(tab("BANK")))
				.await("the bank form", () -> shows(GU.getString("WITHDRAW_TO_BANK.AVAILABLE")))
				.then(() -> click(button(GU.getString("WITHDRAW_TO_BANK.CONTINUE"))))
				.pause(1000)
				.then(() -> {
					// An untouched bank form marks all four of its fields invalid.
					assertEquals(4, invalid().size());
					// Each value below breaks one rule: letters in the account number, a
					// two-character owner and bank name, and a letter in the amount, so the count
					// stays at 4.
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_NUMBER")), "12ab34");
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_OWNER")), "Al");
					type(field(GU.getString("WITHDRAW_TO_BANK.BANK_NAME")), "VC");
					type(field(GU.getString("WITHDRAW_TO_BANK.AMOUNT")), "1x");
					click(button(GU.getString("WITHDRAW_TO_BANK.CONTINUE")));
				})
				.pause(1000)
				.then(() -> {
					assertEquals(4, invalid().size());
					// Valid values; the account number keeps its leading zero because it is sent
					// as a string, as the final check shows.
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_NUMBER")), "0123456789");
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_OWNER")), "Alice Nguyen");
					type(field(GU.getString("WITHDRAW_TO_BANK.BANK_NAME")), "Vietcombank");
					type(field(GU.getString("WITHDRAW_TO_BANK.AMOUNT")), "500000");
					click(button(GU.getString("WITHDRAW_TO_BANK.CONTINUE")));
				})
				.await("the code asked for", () -> codeField() != null)
				.then(AppDriver::back)
				.await("the code dialog closed", () -> codeField() == null)
				.then(() -> click(tab("PHONE")))
				.await("the phone form", () -> shows(GU.getString("WITHDRAW_TO_PHONE.AVAILABLE")))
				.then(() -> click(button(GU.getString("WITHDRAW_TO_PHONE.CONTINUE"))))
				.pause(1000)
				.then(() -> {
					// Both empty phone fields are invalid.
					assertEquals(2, invalid().size());
					// The phone number has the letter O in place of a zero and the amount ends in
					// k, so both fields stay invalid.
					type(field(GU.getString("WITHDRAW_TO_PHONE.PHONE")), "09O1234567");
					type(field(GU.getString("WITHDRAW_TO_PHONE.AMOUNT")), "50k");
					click(button(GU.getString("WITHDRAW_TO_PHONE.CONTINUE")));
				})
				.pause(1000)
				.then(() -> {
					assertEquals(2, invalid().size());
					type(field(GU.getString("WITHDRAW_TO_PHONE.PHONE")), "0901234567");
					type(field(GU.getString("WITHDRAW_TO_PHONE.AMOUNT")), "500000");
					click(button(GU.getString("WITHDRAW_TO_PHONE.CONTINUE")));
				})
				.await("the code asked for", () -> codeField() != null)
				.then(AppDriver::back)
				.await("the code dialog closed", () -> codeField() == null)
				.pause(1000)
				.run();

		// The first field of each WITHDRAW_BY_SC message is 3 for the message sent when the panel
		// opened and 1 for the one withdrawal. The withdrawal's next three fields are the
		// provider, the value 100000 and the quantity as a short 5.
		final List<InMessage> cards = server().received("WITHDRAW_BY_SC");
		assertEquals(List.of((byte) 3, (byte) 1), cards.stream().map(m -> m.fields().get(0)).collect(Collectors.toList()));
		assertEquals(List.of("VIETTEL", 100000, (short) 5), cards.get(1).fields().subList(1, 4));
		// Wallet messages whose second field is 3 are dropped. What remains are the two first-step
		// requests, with no second step after them, since both code dialogs were dismissed.
		final List<List<Object>> wallet = server().received("WITHDRAW_BY_WALLET").stream().map(InMessage::fields)
				.filter(f -> !f.get(1).equals((byte) 3)).collect(Collectors.toList());
		// The amount goes out as a long, 500000L, for the bank and the phone alike.
		assertEquals(List.of(List.of("BANK", (byte) 1, "0123456789", "Alice Nguyen", "Vietcombank", 500000L),
				List.of("PHONE", (byte) 1, "0901234567", 500000L)), wallet);
	}

	@SuppressWarnings("rawtypes")
	private static List<VisSelectBox> boxes() {
		final WithdrawBySCPanel panel = find(WithdrawBySCPanel.class, p -> true);
		return findAll(VisSelectBox.class, b -> b.isDescendantOf(panel));
	}

	private static int quantities() {
		// The quantity box's item count, which is 0 when the chosen value has no stock.
		return boxes().get(2).getItems().size;
	}

	private static VisTextButton tab(final String name) {
		// Tab buttons are found by actor name, such as "BANK" or "PHONE", not by their label.
		return find(VisTextButton.class, b -> name.equals(b.getName()));
	}

	private static List<VisValidatableTextField> invalid() {
		// Searches the whole stage, so invalid fields of any other open form count too.
		return findAll(VisValidatableTextField.class, f -> !f.isInputValid());
	}
}
