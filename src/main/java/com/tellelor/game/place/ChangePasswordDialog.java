/*
 * Collects the current password and a new one entered twice, checks them against local rules, and
 * sends the old and new values to the server. The constructor masks the three fields and registers
 * every rule on one validator. createUI lays out the fields and the buttons. call() runs from the
 * update button: it validates, sends the request, and closes the dialog with a notice once the
 * server answers.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.FormValidator;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class ChangePasswordDialog extends AppDialog implements Callback {

	private final VisValidatableTextField oldPasswordField = new VisValidatableTextField("");
	private final VisValidatableTextField newPasswordField = new VisValidatableTextField("");
	private final VisValidatableTextField confirmPasswordField = new VisValidatableTextField("");
	/**
	 * All rules registered in the constructor sit on this one validator, so a single validate()
	 * call in call() checks the whole form.
	 */
	private final FormValidator validator = new FormValidator(null);

	public ChangePasswordDialog() {
		super(GU.getString("CHANGE_PASSWORD.TITLE"), false);

		this.oldPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.OLD_PASSWORD"));
		this.oldPasswordField.setPasswordCharacter('*');
		this.oldPasswordField.setPasswordMode(true);

		this.newPasswordField.setMessageText(GU.getString("CHANGE_PASSWORD.NEW_PASSWORD"));
		this.newPasswordField.setPasswordCharacter('*');
		this.newPasswordField.setPasswordMode(true);

		this.confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
		this.confirmPasswordField.setPasswordCharacter('*');
		this.confirmPasswordField.setPasswordMode(true);

		this.validator.notEmpty(this.oldPasswordField, GU.getString("REQUIRED"));
		this.validator.notEmpty(this.newPasswordField, GU.getString("REQUIRED"));
		// The bounds are also passed as strings, so the error text can show the limits "6" and
		// "30".
		this.validator.length(this.newPasswordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
		this.validator.custom(this.newPasswordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
			@Override
			protected boolean validate(String input) {
				if (input.length() <= 8) {
					// A password of 8 characters or fewer must contain chars other than
					// digits.
					return !input.matches("\\d+");
				}

				// Longer passwords pass with any content, so a 9-digit all-numeric password such
				// as "123456789" is accepted while "12345678" is rejected.
				return true;
			}
		});

		this.validator.custom(this.confirmPasswordField,
				new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {
					@Override
					protected boolean validate(String input) {
						// Reads the new field's text at validation time, so editing the new
						// password after filling in the confirmation is still caught.
						return input.equals(newPasswordField.getText());
					}
				});
	}

	@Override
	protected void createUI(Table root) {
		UI.addInputControl(root, "CHANGE_PASSWORD.OLD_PASSWORD", this.oldPasswordField, 320, 64).row();
		UI.addInputControl(root, "CHANGE_PASSWORD.NEW_PASSWORD", this.newPasswordField, 320, 64).row();
		UI.addInputControl(root, "CONFIRM_PASSWORD", this.confirmPasswordField, 320, 64).row();
		// Button result 1 routes to this dialog's call(); cancel has no callback.
		addButton("UPDATE", 1, this);
		addButton("CANCEL", 0, null);
	}

	@Override
	public void call() throws Exception {
		// This runs before validation, so it happens whether or not the form passes.
		cancel();

		this.validator.validate();
		// A failing form stops here and nothing is sent.
		if (this.validator.isFormInvalid()) {
			return;
		}

		try {
			OutboundMessage message = new OutboundMessage("CHANGE_PASSWORD");
			// The message carries the old password first and the new one second.
			message.writeString(this.oldPasswordField.getText());
			message.writeString(this.newPasswordField.getText());
			GU.send(message, new ResponseProcessor() {
				@Override
				public void process(InboundMessage message) {
					GU.alert(GU.getString("CHANGE_PASSWORD.COMPLETE"), 0);
					// The dialog fades out only after a response arrives; exceptions thrown while
					// building or sending go to the handler below instead.
					fadeOut();
				}
			}, true, true);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

}
