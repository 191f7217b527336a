package com.tellelor.game.ui;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.util.form.FormInputValidator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

/**
 * vis-ui's FormValidator with the length and long-number rules the forms use; isFormInvalid()
 * tells whether the last validate() found a failing rule, and shows that rule's message.
 */
public class FormValidator extends com.kotcrab.vis.ui.util.form.FormValidator {
    private boolean formInvalid;
    private final VisLabel message = new VisLabel("", "ribbon");

    public FormValidator(Disableable disableTarget) {
        super(disableTarget);
        // The library writes the failing rule's message into this label.
        setMessageLabel(message);
        // Touches pass through the ribbon to the form beneath it.
        message.setTouchable(Touchable.disabled);
        // The validator disables its targets while the form is invalid, so this target records it.
        addDisableTarget(new Disableable() {
            @Override
            public void setDisabled(boolean isDisabled) {
                // Holds the last state the validator set; nothing else writes it.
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
                // Counts UTF-16 chars, so a character outside the BMP counts twice. The input is
                // not trimmed.
                return input.length() >= min && input.length() <= max;
            }
        });
    }

    public FormInputValidator longNumber(VisValidatableTextField field, String errorMsg) {
        return custom(field, new FormInputValidator(errorMsg) {
            @Override
            protected boolean validate(String input) {
                try {
                    // Accepts a leading sign. Spaces, decimals, an empty field and values outside
                    // the long range fail.
                    Long.parseLong(input);
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            }
        });
    }

    /** When invalid, the first failing rule's message shows for 2 s at the top, above the form. */
    public boolean isFormInvalid() {
        if (formInvalid) {
            // Packs first, so the width used for centring fits the new message.
            message.pack();
            message.setPosition((GU.clientWidth() - message.getWidth()) / 2, GU.clientHeight() - message.getHeight() - 8);
            // A repeat call restarts the 2 s wait. Alpha is reset because an earlier fade may have
            // left it at 0.
            message.clearActions();
            message.getColor().a = 1f;
            message.addAction(sequence(delay(2), fadeOut(0.5f), removeActor()));
            // addActor takes it off any parent first, so the ribbon ends up on top even when it
            // was already shown.
            GU.getStage().addActor(message);
        }
        return formInvalid;
    }
}
