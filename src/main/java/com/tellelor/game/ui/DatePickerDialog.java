/*
 * Modal-style dialog with a date field and two buttons, returning the picked date or null to a
 * callback.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.callback.ArgCallback;
import com.kotcrab.vis.ui.widget.DateField;

import java.util.Date;

public class DatePickerDialog extends AppDialog {

    private final DateField editDateField = new DateField();
    private final ArgCallback<Date> argCallback;

    public DatePickerDialog(String messageText, Date fromDate, ArgCallback<Date> callback) {
        super(messageText, true);
        editDateField.setDate(fromDate);
        argCallback = callback;
    }

    @Override
    protected void createUI(Table contentTable) {
        contentTable.add(editDateField);
        // OK passes the field's date, and DELETE passes null, which DatePicker shows as its
        // message text.
        addButton("OK", 1, () -> argCallback.call(editDateField.getDate()));
        addButton("DELETE", 0, () -> argCallback.call(null));
    }
}
