/*
 * Callback that opens the user name change dialog through its static show method.
 */
package com.tellelor.game.callback;

import com.tellelor.game.place.ChangeUserNameDialog;

public class ChangeUserNameCallback implements Callback {
    @Override public void call() throws Exception {
        ChangeUserNameDialog.show();
    }
}
