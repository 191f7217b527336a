/*
 * Form validator that accepts null or empty input and otherwise requires every character, once
 * spaces are removed, to be an ASCII digit; e.g. "12 34" passes, while "1.5" and "-3" fail.
 */
package com.tellelor.game.ui;

import com.tellelor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;

public class NumericInputValidator extends FormInputValidator {
    public NumericInputValidator() {
        super(GU.getString("NUMBER_ONLY"));
    }

    @Override
    protected boolean validate(String input) {
        if (input != null && !input.isEmpty()) {
            for (char c : input.replaceAll(" ", "").toCharArray())
                if (c < '0' || c > '9')
                    return false;
        }

        return true;
    }
}
