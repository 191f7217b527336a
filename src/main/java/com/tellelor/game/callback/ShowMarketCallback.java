/*
 * Shows the market as a dynamic dialog built from the app's marketConfig and the given arguments;
 * a null marketConfig opens nothing, since ShowDynamicDialogCallback returns early on null.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class ShowMarketCallback implements Callback {
    private final String[] args;

    public ShowMarketCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        new ShowDynamicDialogCallback(GU.getApp().marketConfig, args).call();
    }
}
