/*
 * Form validator that accepts an empty field or a whole number not above the local player's chip
 * balance. Anything that fails to parse is rejected.
 */
package com.tellelor.game.ui;

import com.tellelor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

public class ChipAmountInputValidator extends FormInputValidator {

    public ChipAmountInputValidator() {
        super(GU.getString("SHOULD_NOT_EXCEED_AVAIL_BAL"));
    }

    @Override
    protected boolean validate(String input) {
        // An empty field counts as valid, so emptiness must be checked elsewhere if it is
        // required.
        if (input == null || input.isEmpty()) return true;
        long betAmt;
        long bal;
        try {
            betAmt = Long.valueOf(input);
            bal = GU.getCPlayer().getChipBalance();
        } catch (Exception ignored) {
            return false;
        }
        return betAmt <= bal;
    }
}
