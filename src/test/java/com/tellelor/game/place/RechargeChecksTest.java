/*
 * Feeds the recharge forms invalid input, one failing field at a time. After each submit it checks
 * that the field's validator marks that field invalid and that no recharge message goes out. It
 * then sends one valid scratch card and tries the gift code form with failing input only. A
 * refused form shows nothing to wait for, so each submit is followed by a one-second pause before
 * validity is checked. Here the card type box holds two types, and switching it changes the
 * lengths the PIN and serial must have.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.captchaShown;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.field;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.findAll;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static com.tellelor.game.AppDriver.typeCaptcha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.util.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recharge dialog's own checks: a scratch card's PIN and serial need the lengths of its card
 * type and the captcha is required; a gift code and its captcha are required. A form that fails
 * sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeChecksTest {
	@Test
	public void formsThatFailTheirChecksSendNothing() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showRecharge/SCRATCH_CARD"))
				.await("the scratch card form", () -> cardTypes() != null && cardTypes().getItems().size == 2 && captchaShown())
				.then(() -> {
					// The 5-digit PIN is too short for the first card type, while the 11-digit
					// serial and the captcha are valid. The PIN is therefore the only field that
					// should fail.
					type(pin(), "12345");
					type(serial(), "12345678901");
					typeCaptcha();
					click(button(GU.getString("RECHARGE_BY_SC.SUBMIT")));
				})
				.pause(1000)
				.then(() -> {
					assertFalse(pin().isInputValid());
					// The 13-digit PIN passes for the first card type, while the 3-digit serial
					// fails.
					type(pin(), "1234567890123");
					type(serial(), "123");
					click(button(GU.getString("RECHARGE_BY_SC.SUBMIT")));
				})
				.pause(1000)
				.then(() -> {
					assertFalse(serial().isInputValid());
					// After this switch, the 13-digit PIN typed earlier is too long, which the
					// next check expects. The 15-digit serial typed next is valid for this type.
					cardTypes().setSelectedIndex(1);
				})
				.then(() -> {
					type(serial(), "123456789012345");
					click(button(GU.getString("RECHARGE_BY_SC.SUBMIT")));
				})
				.pause(1000)
				.then(() -> {
					assertFalse("a Viettel PIN is too long for Mobifone", pin().isInputValid());
					// The 12-digit PIN fits the second card type, so the emptied captcha is the
					// only failure left.
					type(pin(), "123456789012");
					type(find(CaptchaTable.class, c -> true).getCaptchaField(), "");
					click(button(GU.getString("RECHARGE_BY_SC.SUBMIT")));
				})
				.pause(1000)
				.then(() -> {
					assertFalse(find(CaptchaTable.class, c -> true).getCaptchaField().isInputValid());
					// None of the four refused submits has sent a message.
					assertEquals(0, server().received("RECHARGE_BY_SC").size());
					typeCaptcha();
					click(button(GU.getString("RECHARGE_BY_SC.SUBMIT")));
				})
				.await("the Mobifone card credited", () -> shows(credited()))
				.then(() -> click(button(GU.getString("OK"))))
				.await("the alert closed", () -> !shows(credited()))
				.then(() -> click(find(VisTextButton.class, b -> "GIFT_CODE".equals(b.getName()))))
				.await("the gift code form", () -> find(GiftCodeRechargePanel.class, p -> true) != null && captchaShown())
				.then(() -> {
					// The gift code is left empty while the captcha is valid, so only the code
					// field should fail.
					typeCaptcha();
					click(button(GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT")));
				})
				.pause(1000)
				.then(() -> {
					assertFalse(giftCode().isInputValid());
					type(giftCode(), "WELCOME");
					// Now the code is filled and the captcha is cleared, so only the captcha
					// should fail. After run, the gift code message count covers both tries.
					type(find(CaptchaTable.class, c -> true).getCaptchaField(), "");
					click(button(GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT")));
				})
				.pause(1000)
				.then(() -> assertFalse(find(CaptchaTable.class, c -> true).getCaptchaField().isInputValid()))
				.run();

		// The one scratch card message carries the second card type, the 12-digit PIN and the
		// 15-digit serial that passed.
		assertEquals(List.of("MOBIFONE", "123456789012", "123456789012345"), server().received("RECHARGE_BY_SC").get(0).fields().subList(0, 3));
		assertEquals(0, server().received("RECHARGE_BY_GIFT_CODE").size());
	}

	@SuppressWarnings("rawtypes")
	private static VisSelectBox cardTypes() {
		final RechargeBySCPanel panel = find(RechargeBySCPanel.class, p -> true);
		final List<VisSelectBox> boxes = findAll(VisSelectBox.class, b -> b.isDescendantOf(panel));
		return boxes.isEmpty() ? null : boxes.get(0);
	}

	/**
	 * The field is found by its localized label. The cast to VisValidatableTextField gives access
	 * to isInputValid, which the checks read.
	 */
	private static VisValidatableTextField pin() {
		return (VisValidatableTextField) field(GU.getString("RECHARGE_BY_SC.CARD_PIN"));
	}

	private static VisValidatableTextField serial() {
		return (VisValidatableTextField) field(GU.getString("RECHARGE_BY_SC.CARD_SERIAL"));
	}

	private static VisValidatableTextField giftCode() {
		return (VisValidatableTextField) field(GU.getString("RECHARGE_BY_GIFT_CODE.INPUT_GIFT_CODE"));
	}

	/**
	 * Returns the success text with 12,000, formatted by StringUtil.formatMoney, in place of
	 * $VALUE$.
	 */
	private static String credited() {
		return StringUtil.replaceAll(GU.getString("RECHARGE_BY_SC.SUCCESS"), "$VALUE$", StringUtil.formatMoney(12000));
	}
}
