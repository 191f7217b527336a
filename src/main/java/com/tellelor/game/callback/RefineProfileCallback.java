/*
 * Opens a fresh RefineProfileDialog on each call.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.RefineProfileDialog;

public class RefineProfileCallback implements Callback {

    @Override
    public void call() throws Exception {
        GU.showDialog(new RefineProfileDialog());
    }

}
