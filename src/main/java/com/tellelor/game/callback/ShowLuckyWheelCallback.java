/*
 * Opens a new LuckyWheelDialog on each call.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.LuckyWheelDialog;

public class ShowLuckyWheelCallback implements Callback {

    @Override
    public void call() throws Exception {
        GU.showDialog(new LuckyWheelDialog());
    }

}
