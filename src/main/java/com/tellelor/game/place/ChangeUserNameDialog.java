/*
 * Lets the local player pick a new nickname, confirmed with the password, at a cost that grows
 * with the count the server reports. show() asks the server for that count, turns it into a cost
 * and only then builds the dialog, which is why the constructor is private. The constructor sets
 * up the labels, fields and validation rules, and createUI places them. call() validates, sends
 * the new name with the password, and stores the name the server sends back on the local player.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.FormValidator;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ChangeUserNameDialog extends AppDialog implements Callback {

	/**
	 * Both fields start with the current nickname, so the form stays invalid under the NOT_CHANGED
	 * rule until the user edits the new name.
	 */
	private final VisValidatableTextField oldNickNameField = new VisValidatableTextField(GU.getCPlayer().getNickName());
	private final VisValidatableTextField newNickNameField = new VisValidatableTextField(GU.getCPlayer().getNickName());
	private final VisValidatableTextField passwordField = new VisValidatableTextField("");

	private final FormValidator validator = new FormValidator(null);

	private final VisLabel costLabel;
	private final VisLabel descLabel;
	private final VisLabel passwordDescLabel;

	/**
	 * Only show() calls this, passing the cost it computed from the server's reply.
	 */
	private ChangeUserNameDialog(int cost) {
		super(GU.getString("CHANGE_NAME.TITLE"), false);

		this.costLabel = new VisLabel(GU.getString("CHANGE_NAME.COST") + " " + StringUtil.formatMoney(cost) + " " + GU.getString("MONEY_UNIT"));
		this.descLabel = new VisLabel(GU.getString("CHANGE_NAME.COST_DESC"), "small");

		this.oldNickNameField.setMessageText(GU.getString("CHANGE_NAME.OLD_NAME"));
		// Read-only because it only serves as the reference for the NOT_CHANGED rule.
		this.oldNickNameField.setReadOnly(true);

		this.newNickNameField.setMessageText(GU.getString("CHANGE_NAME.NEW_NAME"));

		this.passwordField.setMessageText(GU.getString("PASSWORD"));
		this.passwordField.setPasswordCharacter('*');
		this.passwordField.setPasswordMode(true);

		this.validator.notEmpty(this.newNickNameField, GU.getString("REQUIRED"));
		// New names must be 4 to 30 characters long.
		this.validator.length(this.newNickNameField, 4, 30, GU.getString("LENGTH_VIOLATED", "4", "30"));

		this.validator.notEmpty(this.passwordField, GU.getString("REQUIRED"));

		this.validator.custom(this.newNickNameField, new FormInputValidator(GU.getString("CHANGE_NAME.NOT_CHANGED")) {
			@Override
			protected boolean validate(String input) {
				// equals is case-sensitive, so a change in letter case alone counts as a new name.
				return !input.equals(oldNickNameField.getText());
			}
		});

		this.passwordDescLabel = new VisLabel(GU.getString("PASSWORD_DESC"), "small", new Color(0x43a6acff));
	}

	public static void show() {
		GU.send(new OutboundMessage("GET_NICK_CHANGE_COUNT"), new ResponseProcessor() {
			@Override
			public void process(InboundMessage message) throws Exception {
				short changeLeft = message.readShort();
				int cost = 0;
				// The cost sums 500 × (i+1) over the reported count, that is 250·n·(n+1). For
				// example, a count of 3 gives 500 + 1000 + 1500 = 3000, and a count of 0 gives 0.
				for (byte i = 0; i < changeLeft; i++) {
					cost += 500 * (i + 1);
				}
				GU.showDialog(new ChangeUserNameDialog(cost));
			}
		}, true, true);
	}

	@Override
	protected void createUI(Table root) {
		// colspan(2) lets the cost line and its note span the label and input columns of the rows
		// below.
		root.add(this.costLabel).align(Align.left).colspan(2).row();
		root.add(this.descLabel).align(Align.left).colspan(2).padTop(-8).padBottom(16).row();

		UI.addInputControl(root, "CHANGE_NAME.OLD_NAME", this.oldNickNameField, 320, 64).row();
		UI.addInputControl(root, "CHANGE_NAME.NEW_NAME", this.newNickNameField, 320, 64).row();

		root.add(this.passwordDescLabel).align(Align.left).colspan(2).padTop(8).padBottom(8).row();
		UI.addInputControl(root, "PASSWORD", this.passwordField, 320, 64).row();

		addButton("UPDATE", 1, this);
		addButton("CANCEL", 0, null);
	}

	@Override
	public void call() throws Exception {
		// Runs before validation, so it happens whether or not the form passes.
		cancel();

		this.validator.validate();
		if (this.validator.isFormInvalid()) {
			return;
		}

		try {
			OutboundMessage message = new OutboundMessage("CHANGE_NICK_NAME");
			// The name is written with writeAscii and the password with writeString, in that
			// order.
			message.writeAscii(this.newNickNameField.getText());
			message.writeString(this.passwordField.getText());
			GU.send(message, new ResponseProcessor() {
				@Override
				public void process(InboundMessage message) throws Exception {
					String nickname = message.readAscii();
					// The local player takes the nickname the server returns, not the typed text.
					GU.getCPlayer().setNickName(nickname);
					GU.alert(GU.getString("CHANGE_NAME.COMPLETE"), 0);
					fadeOut();
				}
			}, true, true);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

}
