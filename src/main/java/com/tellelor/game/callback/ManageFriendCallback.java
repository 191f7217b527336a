/*
 * Shows a new FriendDialog each time it is called.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.FriendDialog;

public class ManageFriendCallback implements Callback {

    @Override
    public void call() throws Exception {
        GU.showDialog(new FriendDialog());
    }

}
