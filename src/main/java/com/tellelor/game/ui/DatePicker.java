/*
 * Button that shows a date, or a prompt text while empty, and opens a date dialog when clicked.
 * Picking a date in the dialog stores it, refreshes the label and then calls the valueChanged
 * hook.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.Date;

public class DatePicker extends VisButton {

    private Date date;
    private final VisLabel label;
    private String formatPattern = "dd/MM/yyyy";
    private String messageText;

    public DatePicker() {
        // Both no-style constructors use the "date-picker" button and label styles.
        this(null, "date-picker", "date-picker");
    }

    public DatePicker(Date fromDate) {
        this(fromDate, "date-picker", "date-picker");
    }

    public DatePicker(Date fromDate, String styleName, String labelStyle) {
        super(VisUI.getSkin().get(styleName, Button.ButtonStyle.class));
        label = new VisLabel("", labelStyle);
        add(label).grow();
        setDate(fromDate);
        GU.addClickCallback(this, () ->
                GU.showDialog(new DatePickerDialog(getMessageText(), getDate(), (date) -> {
                    setDate(date);
                    valueChanged();
                }))
        );
    }

    public void setDate(Date date) {
        // Stores a copy, so later changes to the caller's Date object do not change this picker.
        this.date = date == null ? null : new Date(date.getTime());
        updateLabel();
    }

    private String formatValue(Date date) {
        return StringUtil.formatDate(date, formatPattern);
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
        updateLabel();
    }

    public void setFormatPattern(String formatPattern) {
        this.formatPattern = formatPattern;
        updateLabel();
    }

    private void updateLabel() {
        // With no date, the message text is shown instead, so setting either one refreshes the
        // label.
        if (date == null) {
            label.setText(messageText);
        } else {
            label.setText(formatValue(date));
        }
    }

    public Date getDate() {
        return date;
    }

    public String getFormatPattern() {
        return formatPattern;
    }

    public VisLabel getLabel() {
        return label;
    }

    public String getMessageText() {
        return messageText;
    }

    /**
     * Empty hook for subclasses, called only after the user picks or deletes a date in the dialog.
     */
    protected void valueChanged() {
    }
}
