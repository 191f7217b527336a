package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.captchaShown;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.field;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.typeCaptcha;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A gift code pasted from the clipboard, with the captcha, is redeemed and its value shown. */
@RunWith(RobolectricTestRunner.class)
public class GiftCodeRechargeTest {
	@Test
	public void aPastedCodeIsRedeemed() {
		// The key, not its text: the awaited message is GU.getString of it with $GIFT_CODE$ and
		// $VALUE$ replaced, here WELCOME and 50000 as formatted by formatMoney.
		final String success = "RECHARGE_BY_GIFT_CODE.SUCCESS";
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showRecharge/GIFT_CODE"))
				.await("the gift code form and its captcha", () -> captchaShown())
				.then(() -> {
					// The clipboard is set before the paste button is clicked, so the code field
					// receives this text, which the next step checks.
					Gdx.app.getClipboard().setContents("WELCOME");
					click(button(GU.getString("RECHARGE_BY_GIFT_CODE.PASTE")));
				})
				.then(() -> {
					assertEquals("WELCOME", field(GU.getString("RECHARGE_BY_GIFT_CODE.INPUT_GIFT_CODE")).getText());
					typeCaptcha();
				})
				.then(() -> click(button(GU.getString("RECHARGE_BY_GIFT_CODE.SUBMIT"))))
				.await("the code's value", () -> shows(StringUtil.replaceAll(StringUtil.replaceAll(GU.getString(success),
						"$GIFT_CODE$", "WELCOME"), "$VALUE$", StringUtil.formatMoney(50000))))
				.run();

		// The code goes out as the first field of the first RECHARGE_BY_GIFT_CODE message,
		// matching what was pasted.
		assertEquals("WELCOME", server().received("RECHARGE_BY_GIFT_CODE").get(0).fields().get(0));
	}
}
