/*
 * Edits the current player's full name, gender, birthday and status message, and requires a
 * non-empty password to submit. The constructor fills the fields from the given values and
 * registers the validation rules. createUI picks a landscape or portrait layout, and call
 * validates the form and sends the update. On reply, it alerts, fades the dialog out and copies
 * the new name and gender into the local player. The birthday uses the dd/MM/yyyy pattern both
 * when parsed and when sent, and the full-name check also decides whether a Cancel button is
 * offered.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.Artist;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.DatePicker;
import com.tellelor.game.ui.FormValidator;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class UpdateProfileDialog extends AppDialog implements Callback {
	private final FormValidator validator = new FormValidator(null);
	private final VisValidatableTextField fullNameField;
	private final SelectBox<SelectBoxItem<Boolean>> genderField;
	private final DatePicker birthdayField;
	private final VisTextField messageField;
	private final VisValidatableTextField passwordField;
	private final VisLabel passwordDescLabel;

	public UpdateProfileDialog(String fullName, boolean male, String dob, String statusMessage) {
		super(GU.getString("UPDATE_PROFILE"));
		// The same non-empty full-name test decides the Cancel button in createUI.
		Artist.processAppDialog(this,
				false,
				fullName != null && !fullName.isEmpty());

		fullNameField = new VisValidatableTextField(fullName);
		validator.notEmpty(fullNameField, GU.getString("REQUIRED"));
		// Uses an exact, case-sensitive String.equals against the current nickname, so the same
		// name with different letter case passes.
		validator.custom(fullNameField, new FormInputValidator(GU.getString("DIFFER_FROM_NICKNAME")) {
			@Override
			protected boolean validate(String input) {
				return !input.equals(GU.getCPlayer().getNickName());
			}
		});

		final Array<SelectBoxItem<Boolean>> items = new Array<>();
		// The item value true stands for male, since call sends 1 for true and passes it to
		// setMale.
		items.add(new SelectBoxItem<>(GU.getString("GENDER.1"), true));
		items.add(new SelectBoxItem<>(GU.getString("GENDER.0"), false));
		genderField = UI.createSelectBox(items, male);
		birthdayField = new DatePicker();
		// With a null or empty dob, the picker keeps its own default date.
		if (dob != null && !dob.isEmpty()) {
			birthdayField.setDate(StringUtil.parseDate(dob, "dd/MM/yyyy"));
		}
		messageField = new VisTextField(statusMessage);
		passwordField = new VisValidatableTextField("");
		passwordField.setPasswordCharacter('*');
		passwordField.setPasswordMode(true);
		// Only emptiness is checked on the password; no length or strength rule applies here.
		validator.notEmpty(passwordField, GU.getString("REQUIRED"));
		passwordDescLabel = new VisLabel(GU.getString("PASSWORD_DESC"), "small");

		fullNameField.setMessageText(GU.getString("FULL_NAME"));
		birthdayField.setMessageText(GU.getString("BIRTHDAY"));
		messageField.setMessageText(GU.getString("STATUS_MESSAGE"));
	}

	@Override
	protected void createUI(Table root) {
		if (GU.landscapeMode()) {
			// In landscape, gender and birthday share one row, while the other fields span three
			// columns to line up with that row; the password note spans four.
			UI.addInputControlStraight(root, "FULL_NAME", fullNameField).colspan(3).fill().row();
			UI.addInputControl(root, "GENDER", genderField).width(200);
			UI.addInputControl(root, "BIRTHDAY", birthdayField).width(200).row();
			UI.addInputControlStraight(root, "STATUS_MESSAGE", messageField).colspan(3).fill().row();

			root.add(passwordDescLabel)
					.align(Align.right)
					.colspan(4)
					.padTop(8.0f)
					.row();
			UI.addInputControlStraight(root, "PASSWORD", passwordField).colspan(3).fill().row();
		} else {
			// In portrait, each field gets its own row at 320 by 64, and the note spans both
			// columns.
			UI.addInputControl(root, "FULL_NAME", fullNameField, 320, 64).row();
			UI.addInputControl(root, "GENDER", genderField, 320, 64).row();
			UI.addInputControl(root, "BIRTHDAY", birthdayField, 320, 64).row();
			UI.addInputControl(root, "STATUS_MESSAGE", messageField, 320, 64).row();

			root.add(passwordDescLabel)
					.align(Align.right)
					.colspan(2)
					.padTop(8.0f)
					.row();
			UI.addInputControl(root, "PASSWORD", passwordField, 320, 64).row();
		}
		addButton("UPDATE", 1, this);
		// Cancel appears only if the full-name field holds text when the layout is built.
		String fn = fullNameField.getText();
		if (fn != null && !fn.isEmpty()) {
			addButton("CANCEL", 0, null);
		}
	}

	@Override
	public void call() throws Exception {
		// As in registration, cancel keeps the dialog open so a failed validation stays visible.
		cancel();

		// Validate form
		validator.validate();
		if (validator.isFormInvalid()) {
			return;
		}
		try {
			// Gender is sent as 1 or 0; the value is kept in a final local so the reply handler
			// can reuse it.
			final int isMale = genderField.getSelected().getValue() ? 1 : 0;

			final OutboundMessage o = new OutboundMessage("UPDATE_PROFILE");
			o.writeString(fullNameField.getText());
			o.writeByte((byte) isMale);
			// Formats with the same pattern the constructor parses with, so an unchanged birthday
			// goes back in its original form.
			o.writeAscii(StringUtil.formatDate(birthdayField.getDate(), "dd/MM/yyyy"));
			o.writeString(messageField.getText());
			o.writeString(passwordField.getText());
			GU.send(o, new ResponseProcessor() {
				@Override
				public void process(InboundMessage i) {
					GU.alert(GU.getString("UPDATE_PROFILE.COMPLETE"), 0);
					// The dialog fades out only after the server replies; if sending throws, it
					// stays open.
					UpdateProfileDialog.this.fadeOut();

					// Only the full name and gender are copied to the local player here; the
					// birthday and status message are not stored on it.
					final CPlayer cPlayer = GU.getCPlayer();
					cPlayer.setFullName(fullNameField.getText());
					cPlayer.setMale(isMale == 1);
				}
			}, true, true);
		} catch (Exception e) {
			// Errors from reading the form or sending are passed to GU.handleException, and the
			// dialog stays open.
			GU.handleException(e);
		}
	}
}
