/*
 * Shows a dialog where the current player sets a nickname and a password, starting with the
 * current nickname filled in. The constructor registers every validator; createUI lays out the
 * three fields with UPDATE, handled by call, and CANCEL buttons. call validates the form and sends
 * the nickname and password, then alerts and fades the dialog out once the server replies.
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

public class RefineProfileDialog extends AppDialog implements Callback {

	private final VisValidatableTextField nickNameField = new VisValidatableTextField("");
	private final VisValidatableTextField passwordField = new VisValidatableTextField("");
	private final VisValidatableTextField confirmPasswordField = new VisValidatableTextField("");

	private final FormValidator validator = new FormValidator(null);

	public RefineProfileDialog() {
		super(GU.getString("REFINE_PROFILE"), false);

		nickNameField.setText(GU.getCPlayer().getNickName());
		nickNameField.setMessageText(GU.getString("LOGIN_NAME"));

		passwordField.setMessageText(GU.getString("PASSWORD"));
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);

		confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
		confirmPasswordField.setPasswordCharacter('*');
		confirmPasswordField.setPasswordMode(true);

		validator.notEmpty(nickNameField, GU.getString("REQUIRED"));
		// Nicknames must be 4 to 30 characters; the same bounds fill the message arguments.
		validator.length(nickNameField, 4, 30, GU.getString("LENGTH_VIOLATED", "4", "30"));

		validator.notEmpty(passwordField, GU.getString("REQUIRED"));
		validator.length(passwordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
		validator.custom(passwordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {

			@Override
			protected boolean validate(String input) {
				// Rejects only all-digit passwords of 8 characters or fewer: "123456" fails, while
				// "1234567890" and "abc123" pass.
				return input.length() > 8 || !input.matches("\\d+");
			}
		});

		validator.custom(confirmPasswordField,
				new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {

					@Override
					protected boolean validate(String input) {
						// Compared against the password field's text at validation time, so
						// editing either field is checked on the next validate.
						return input.equals(passwordField.getText());
					}
				});
	}

	@Override
	protected void createUI(Table table) {
		UI.addInputControl(table, "LOGIN_NAME", nickNameField).row();
		UI.addInputControl(table, "PASSWORD", passwordField).row();
		UI.addInputControl(table, "CONFIRM_PASSWORD", confirmPasswordField).row();

		addButton("UPDATE", 1, this);
		addButton("CANCEL", 0, null);
	}

	@Override
	public void call() throws Exception {
		cancel();
		validator.validate();
		if (validator.isFormInvalid()) return;
		try {
			OutboundMessage msg = new OutboundMessage("REFINE_PROFILE");
			msg.writeAscii(nickNameField.getText());
			msg.writeString(passwordField.getText());
			// Request failures raised while building or sending are passed to the shared exception
			// handler in the catch below.
			GU.send(msg, new ResponseProcessor() {

				@Override
				public void process(InboundMessage response) throws Exception {
					GU.alert(GU.getString("REFINE_PROFILE.COMPLETE"), 0);
					fadeOut();
				}
			}, true, true);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

}
