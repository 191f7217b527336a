/*
 * Collects a nickname, a password typed twice and a captcha answer, and checks them locally. It
 * then sends a registration request over a socket opened through the captcha table. If the server
 * reports success, it logs in with the new credentials. The constructor wires the field rules into
 * the shared validator, createUI lays out the fields and buttons, and call runs when the execute
 * button is pressed. The captcha table owns the socket: call opens it, the reply handler closes it
 * first, and a failed reply or a connection error asks the captcha table for a fresh captcha.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.LoginCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.game.ui.FormValidator;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class RegistrationDialog extends AppDialog implements Callback {
	private final VisValidatableTextField nickNameField = new VisValidatableTextField("");
	private final VisValidatableTextField passwordField = new VisValidatableTextField("");
	private final VisValidatableTextField confirmPasswordField = new VisValidatableTextField("");
	private final FormValidator validator = new FormValidator(null);
	/**
	 * The subclass keeps at most one socket: opening closes any earlier one, the first lambda
	 * stores the created client, and the caller's callback is passed along as the second argument.
	 */
	private final CaptchaTable captchaTable = new CaptchaTable(validator) {
		private AbstractWebSocketClient websocket = null;

		@Override
		public void openWebSocket(final ArgCallback<AbstractWebSocketClient> callback) throws Exception {
			closeWebSocket();
			GU.createWebSocketClient(t -> {
				websocket = t;
			}, callback);
		}

		@Override
		public void closeWebSocket() {
			// Reads the field once so the null check and both calls act on the same reference; the
			// field is then cleared so getWebSocket returns null.
			AbstractWebSocketClient websocket = this.websocket;
			if (websocket != null) {
				websocket.pause();
				websocket.close();
				this.websocket = null;
			}
		}

		@Override
		public AbstractWebSocketClient getWebSocket() {
			return websocket;
		}
	};

	public RegistrationDialog() {
		super(GU.getString("REGISTER"), false);

		nickNameField.setMessageText(GU.getString("LOGIN_NAME"));
		passwordField.setMessageText(GU.getString("PASSWORD"));
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);
		confirmPasswordField.setMessageText(GU.getString("CONFIRM_PASSWORD"));
		confirmPasswordField.setPasswordCharacter('*');
		confirmPasswordField.setPasswordMode(true);

		validator.notEmpty(nickNameField, GU.getString("REQUIRED"));
		validator.length(nickNameField, 4, 30, GU.getString("LENGTH_VIOLATED", "4", "30"));
		validator.notEmpty(passwordField, GU.getString("REQUIRED"));
		validator.length(passwordField, 6, 30, GU.getString("LENGTH_VIOLATED", "6", "30"));
		// Rejects only passwords made of digits alone and at most 8 characters long: "123456"
		// fails, "123456789" passes by length, and "abc123" passes because it has a non-digit.
		validator.custom(passwordField, new FormInputValidator(GU.getString("WEAK_PASSWORD")) {
			@Override
			protected boolean validate(String input) {
				return input.length() > 8 || !input.matches("\\d+");
			}
		});
		validator.custom(confirmPasswordField,
				new FormInputValidator(GU.getString("CONFIRM_PASSWORD_MISMATCH")) {
					@Override
					protected boolean validate(String input) {
						// Reads the password field at validation time, so a first password edited
						// after the confirmation was typed is still caught on the next validate.
						return input.equals(passwordField.getText());
					}
				});
	}

	@Override
	protected void createUI(Table root) {
		UI.addInputControl(root, "LOGIN_NAME", nickNameField)
				.row();
		UI.addInputControl(root, "PASSWORD", passwordField)
				.row();
		UI.addInputControl(root, "CONFIRM_PASSWORD", confirmPasswordField)
				.row();
		UI.addInputControl(root, "CAPTCHA", captchaTable)
				.row();

		// The execute button's callback is this dialog, so pressing it runs call; the cancel
		// button gets no callback.
		addButton("EXECUTE", 1, this);
		addButton("CANCEL", 0, null);
	}

	@Override
	public void call() throws Exception {
		// cancel() keeps the dialog open after the button press, so an invalid form stays on show.
		cancel();

		// Validate form
		validator.validate();
		// On an invalid form nothing is sent and no socket is opened.
		if (validator.isFormInvalid()) {
			return;
		}

		try {
			captchaTable.openWebSocket(client -> {
				// Send registration request
				final OutboundMessage o = new OutboundMessage("REGISTER");
				o.writeAscii(GU.getProvider());
				o.writeAscii(nickNameField.getText());
				o.writeString(passwordField.getText());
				o.writeAscii(captchaTable.getText());
				o.writeLong(captchaTable.getClientId());
				o.writeAscii(GU.getImei());
				// The reply handler closes the socket before branching on f; a false f refreshes
				// the captcha, and a true f starts a login with the just-registered name and
				// password.
				client.send(o, (i, f, c) -> {
					// Close this web socket
					captchaTable.closeWebSocket();

					if (!f) {
						captchaTable.updateCaptcha();
					} else {
						// Log in with the new account
						new LoginCallback(nickNameField.getText(), passwordField.getText(), true).call();
					}
					return f;
				}, true, true);
			});
		} catch (Exception e) {
			// Reached when opening the socket throws; the error text is appended to the alert, and
			// the captcha is refreshed.
			GU.alert(GU.getString("CONNECT_FAIL") + ": " + e, 0);
			captchaTable.updateCaptcha();
		}
	}

	private void addNoticeLabel(Table root, String text) {
		VisLabel label = new VisLabel(text, "small");
		// libGDX reads this int as RGBA8888, so the label is white at about half opacity.
		label.setColor(new Color(0xFFFFFF80));
		root.add(label).colspan(2).align(Align.center);
		root.row();
	}
}
