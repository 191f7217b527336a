/*
 * Submits two scratch cards through the recharge dialog, one credited at once and one left
 * waiting, then opens the rate table. Afterwards it checks the RECHARGE_BY_SC messages the server
 * received. The value box with its 6 items, the panel's guide image and the captcha must all be
 * present before typing starts. The first form's captcha client id is kept so the first message
 * can be matched to it. The second form gets a new captcha once the success alert closes.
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

import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;
import com.tellelor.util.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recharge with a scratch card: the card types and rates, the card type's guide image,
 * the captcha, and the result: the amount credited, or waiting when the server credits it later.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeBySCTest {
	@Test
	public void aCardIsCreditedOrLeftWaitingAndTheRatesShow() {
		// A one-element array lets the lambda store the id. It stays 0 until the first form's
		// captcha is read.
		final long[] captchaId = {0};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showRecharge/SCRATCH_CARD"))
				.await("the card types, the guide image and the captcha", () -> valueBox() != null && valueBox().getItems().size == 6
						&& find(VisImage.class, i -> i.getParent() instanceof RechargeBySCPanel) != null && captchaShown())
				.then(() -> {
					// The first guide request must name the first card type, the one shown when
					// the panel opens.
					assertEquals("VIETTEL", server().received("GET_SC_CARD_TYPE_GUIDE").get(0).fields().get(0));
					type(field(GU.getString("RECHARGE_BY_SC.CARD_PIN")), "1234567890123");
					type(field(GU.getString("RECHARGE_BY_SC.CARD_SERIAL")), "12345678901");
					typeCaptcha();
					// The id is read before submitting, because a new captcha replaces this one
					// after the success alert. Field 4 of the first message must carry this id.
					captchaId[0] = find(com.tellelor.game.ui.CaptchaTable.class, c -> true).getClientId();
				})
				.then(() -> click(button(GU.getString("RECHARGE_BY_SC.SUBMIT"))))
				.await("the amount credited", () -> shows(text("SUCCESS", 12000)))
				.then(() -> click(button(GU.getString("OK"))))
				.await("a new captcha", () -> captchaShown() && !shows(text("SUCCESS", 12000)))
				.then(() -> {
					// With index 4 of the value box, field 5 of the second message is expected to
					// be 200,000. The first message, sent with the default index, carries 10,000.
					valueBox().setSelectedIndex(4);
					type(field(GU.getString("RECHARGE_BY_SC.CARD_PIN")), "1234567890124");
					type(field(GU.getString("RECHARGE_BY_SC.CARD_SERIAL")), "12345678902");
					typeCaptcha();
				})
				.then(() -> click(button(GU.getString("RECHARGE_BY_SC.SUBMIT"))))
				.await("the card waiting for its check", () -> shows(GU.getString("RECHARGE_BY_SC.WAITING_FOR_PROGRESSING")))
				.then(() -> click(button(GU.getString("OK"))))
				.await("the alert closed", () -> !shows(GU.getString("RECHARGE_BY_SC.WAITING_FOR_PROGRESSING")))
				.then(() -> click(button(GU.getString("RECHARGE_BY_SC.RATE"))))
				.await("the rates", () -> shows(GU.getString("RECHARGE_BY_SC.EXCHANGE_RATE_TITLE")) && shows("600,000"))
				.run();

		// Exactly two messages arrive, one for each submitted card. Opening the rate table adds
		// none.
		final List<InMessage> sent = server().received("RECHARGE_BY_SC");
		assertEquals(2, sent.size());
		assertEquals(List.of("VIETTEL", "1234567890123", "12345678901"), sent.get(0).fields().subList(0, 3));
		assertEquals(captchaId[0], sent.get(0).fields().get(4));
		assertEquals(10000L, sent.get(0).fields().get(5));
		assertEquals(200000L, sent.get(1).fields().get(5));
	}

	/**
	 * The second select box of the panel is the card value box. It returns null until at least two
	 * boxes exist, so the first wait can poll while the panel is still being built.
	 */
	@SuppressWarnings("unchecked")
	private static VisSelectBox<?> valueBox() {
		final RechargeBySCPanel panel = find(RechargeBySCPanel.class, p -> true);
		final List<VisSelectBox> boxes = findAll(VisSelectBox.class, b -> b.isDescendantOf(panel));
		return boxes.size() < 2 ? null : boxes.get(1);
	}

	/**
	 * Builds the expected alert text by putting the money-formatted amount in place of $VALUE$ in
	 * the RECHARGE_BY_SC string for the key. An amount of 12000 gives the success text the first
	 * waits look for.
	 */
	private static String text(final String key, final long amount) {
		return StringUtil.replaceAll(GU.getString("RECHARGE_BY_SC." + key), "$VALUE$", StringUtil.formatMoney(amount));
	}
}
