package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * vis-ui's FormValidator with the length and long-number rules the forms use; isFormInvalid()
 * tells whether the last validate() found a failing rule.
 */
public class FormValidator extends com.kotcrab.vis.ui.util.form.FormValidator {
    private boolean formInvalid;

    public FormValidator(Disableable disableTarget) {
        super(disableTarget);
        // The validator disables its targets while the form is invalid, so this target records it.
        addDisableTarget(new Disableable() {
            @Override
            public void setDisabled(boolean isDisabled) {
                formInvalid = isDisabled;
            }

            @Override
            public boolean isDisabled() {
                return formInvalid;
            }
        });
    }

    public FormInputValidator length(VisValidatableTextField field, int min, int max, String errorMsg) {
        return custom(field, new FormInputValidator(errorMsg) {
            @Override
            protected boolean validate(String input) {
                return input.length() >= min && input.length() <= max;
            }
        });
    }

    public FormInputValidator longNumber(VisValidatableTextField field, String errorMsg) {
        return custom(field, new FormInputValidator(errorMsg) {
            @Override
            protected boolean validate(String input) {
                try {
                    Long.parseLong(input);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });
    }

    public boolean isFormInvalid() {
        return formInvalid;
    }
}
