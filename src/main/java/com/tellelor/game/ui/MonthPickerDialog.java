/*
 * Dialog holding one month field preset to the given date; its OK button passes the field's date,
 * as it stands at that moment, to the supplied callback.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.callback.ArgCallback;
import com.kotcrab.vis.ui.widget.MonthField;

import java.util.Date;

public class MonthPickerDialog extends AppDialog {
    private final MonthField editMonthField = new MonthField();

    private final ArgCallback<Date> argCallback;

    public MonthPickerDialog(String title, Date initialDate, ArgCallback<Date> argCallback) {
        super(title, true);
        editMonthField.setDate(initialDate);
        this.argCallback = argCallback;
    }

    @Override
    protected void createUI(Table tab) {
        tab.add(editMonthField);
        addButton("OK", 1, () -> argCallback.call(editMonthField.getDate()));
    }
}
