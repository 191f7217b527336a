/*
 * Fetches the WITHDRAW child of the app's market config and runs a dynamic-dialog callback on it
 * at once, passing along the stored arguments.
 */
package com.tellelor.game.callback;

import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;

public class ShowWithdrawCallback implements Callback {
    private final String[] args;

    public ShowWithdrawCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        DicNode withdrawConf = GU.getApp().marketConfig.getChild("Children.WITHDRAW");
        new ShowDynamicDialogCallback(withdrawConf, args).call();
    }
}
