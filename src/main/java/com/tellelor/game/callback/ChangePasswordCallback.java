/*
 * Callback that shows a new ChangePasswordDialog through GU.showDialog on every call.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.ChangePasswordDialog;

public class ChangePasswordCallback implements Callback {
    @Override public void call() throws Exception {
        GU.showDialog(new ChangePasswordDialog());
    }
}
