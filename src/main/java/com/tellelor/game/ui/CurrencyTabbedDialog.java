/*
 * Dialog that shows a chip/star tabbed panel as its content and hands the building of each tab
 * back to the subclass by currency number. The currency given at construction picks the tab shown
 * first.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public abstract class CurrencyTabbedDialog extends TabbedDialog {
    private final String dialogName;
    private final int activeCurrency;

    public CurrencyTabbedDialog(String dialogName, int activeCurrency) {
        this.dialogName = dialogName;
        this.activeCurrency = activeCurrency;
    }

    @Override
    protected void createUI(Table contentTable) {
        super.createUI(contentTable);
        // The anonymous panel forwards each tab request to this dialog's abstract method, so
        // subclasses only map a currency number to an actor.
        showPanel(new CurrencyTabbedPanel(dialogName, activeCurrency) {
            @Override
            public Actor createTabPanel(int currencyType) {
                return CurrencyTabbedDialog.this.createTabPanel(currencyType);
            }
        });
    }

    public abstract Actor createTabPanel(int currencyType);
}
