/*
 * Callback that opens the avatar purchase dialog through BuyAvatarDialog.show.
 */
package com.tellelor.game.callback;

import com.tellelor.game.place.BuyAvatarDialog;

public class BuyAvatarCallback implements Callback {
    @Override public void call() throws Exception {
        BuyAvatarDialog.show();
    }
}
