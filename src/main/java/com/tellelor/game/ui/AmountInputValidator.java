/*
 * Form validator that passes an empty field and otherwise requires the typed whole number to be no
 * more than the current player's available chip balance.
 */
package com.tellelor.game.ui;

import com.tellelor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

public class AmountInputValidator extends FormInputValidator {

	public AmountInputValidator() {
		super(GU.getString("SHOULD_NOT_EXCEED_AVAIL_BAL"));
	}

	@Override
	protected boolean validate(String input) {
		if (input == null || input.isEmpty()) {
			return true;
		}
		long amount;
		long balance;
		// A non-numeric entry such as "12a", or any failure reading the balance, ends in the catch
		// and marks the field invalid.
		try {
			amount = Long.valueOf(input);
			balance = GU.getCPlayer().getChipAvailableBalance();
		} catch (Exception e) {
			return false;
		}
		return amount <= balance;
	}
}
