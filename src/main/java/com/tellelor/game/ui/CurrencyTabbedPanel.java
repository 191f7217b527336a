/*
 * Two-tab panel for chip and star that turns tab names into currency numbers for subclasses.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class CurrencyTabbedPanel extends TabbedPanel {

    // currency types: 0 = chip, 1 = star
    public CurrencyTabbedPanel(String title, int activeCurrency) {
        // Any other value passes null as the active tab name.
        super(title, activeCurrency == 1 ? "STAR" : activeCurrency == 0 ? "CHIP" : null,
                "STAR");
    }

    @Override
    public String[] getTabNames() {
        return new String[]{"CHIP", "STAR"};
    }

    @Override
    public Actor createTabPanel(String name) {
        // Every name other than "STAR" maps to chip, 0.
        return createTabPanel(name.equals("STAR") ? 1 : 0);
    }

    public abstract Actor createTabPanel(int currencyType);
}
