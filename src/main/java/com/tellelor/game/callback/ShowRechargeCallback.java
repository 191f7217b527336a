/*
 * Fetches the RECHARGE child of the app's market config and runs a dynamic-dialog callback on it
 * at once, passing along the stored arguments.
 */
package com.tellelor.game.callback;

import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;

public class ShowRechargeCallback implements Callback {
    private final String[] args;

    public ShowRechargeCallback(String[] args) {
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        DicNode rechargeConf = GU.getApp().marketConfig.getChild("Children.RECHARGE");
        new ShowDynamicDialogCallback(rechargeConf, args).call();
    }
}
