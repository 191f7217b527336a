/*
 * Recharge form that redeems a gift code. If phone verification is required and the player is not
 * verified, layoutUI shows a verification message and passes itself as the retry step, without
 * building the form. Otherwise it builds a code field with a paste button, a captcha and a submit
 * button whose callback is this panel. call validates the form, sends the code, the captcha answer
 * and the captcha client id, and on a successful reply shows the credited amount and clears the
 * field.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.game.ui.FormValidator;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class GiftCodeRechargePanel extends VisTable implements Callback {
	private final VisValidatableTextField giftCodeField = new VisValidatableTextField();
	/**
	 * The captcha table gets the same validator, so the single validate() call in call covers the
	 * captcha as well as the code.
	 */
	private final FormValidator validator = new FormValidator(null);
	private final CaptchaTable captchaTable = new CaptchaTable(validator);

	public GiftCodeRechargePanel() {
		layoutUI();
	}

	public void layoutUI() {
		final CPlayer cPlayer = GU.getCPlayer();

		if (App.phoneVerificationRequired && !cPlayer.isVerified()) {
			UI.addPhoneVerificationRequiredMessage(this, this::layoutUI);
			return;
		}

		validator.notEmpty(giftCodeField, GU.getString("REQUIRED"));
		defaults().space(12);

		final Table formPanel = new VisTable();
		formPanel.defaults().space(12);

		Table giftCodePanel = new Table();
		giftCodePanel.defaults().space(12);
		addInputControl(giftCodePanel, "INPUT_GIFT_CODE", giftCodeField).grow();
		giftCodePanel.add(UI.createTextButton(getString("PASTE"), "btn_positive", () -> {
			// Whatever is on the clipboard replaces the field text unchanged.
			String contents = Gdx.app.getClipboard().getContents();
			giftCodeField.setText(contents);
		})).size(160, 64);
		formPanel.add(giftCodePanel).grow().row();

		addInputControl(formPanel, "CAPTCHA", captchaTable).row();

		formPanel.add(UI.createTextButton(getString("SUBMIT"), "btn_positive", this)).size(160, 64);
		add(formPanel).width(480);
	}

	/**
	 * Sets the localized hint only on text fields; other actors, such as the captcha table, get no
	 * hint. It returns the cell so callers can add grow() or row().
	 */
	private Cell<Actor> addInputControl(Table table, String label, Actor filed) {
		String messageText = getString(label);
		if (filed instanceof VisTextField) {
			((VisTextField) filed).setMessageText(messageText);
		}
		return table.add(filed).height(64).growX();
	}

	private String getString(String key) {
		// Keys are namespaced: for example "SUBMIT" becomes "RECHARGE_BY_GIFT_CODE.SUBMIT".
		return GU.getString("RECHARGE_BY_GIFT_CODE." + key);
	}

	@Override
	public void call() throws Exception {
		validator.validate();
		if (validator.isFormInvalid()) {
			return;
		}

		OutboundMessage req = new OutboundMessage("RECHARGE_BY_GIFT_CODE");
		// The write order (code, captcha answer, captcha client id) is the layout of the request
		// body.
		req.writeAscii(giftCodeField.getText());

		req.writeAscii(captchaTable.getText());
		req.writeLong(captchaTable.getClientId());

		GU.send(req,
				(resp, success, message) -> {
					// The captcha is renewed on every reply, success or not, so the next submit
					// shows a fresh one.
					captchaTable.updateCaptcha();
					if (success) {
						long amount = resp.readLong();
						// The code is read into the message here, before the next line clears the
						// field.
						String m = StringUtil.replaceAll(StringUtil.replaceAll(getString("SUCCESS"), "$GIFT_CODE$", giftCodeField.getText()), "$VALUE$", StringUtil.formatMoney(amount));
						giftCodeField.setText("");
						GU.alert(m, 0);
					}
					return success;
				},
				true, true);
	}
}
