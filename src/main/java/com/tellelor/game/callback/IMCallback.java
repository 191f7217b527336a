/*
 * Callback that passes the PlayerData given at construction to IM.show on every call.
 */
package com.tellelor.game.callback;

import com.tellelor.game.place.IM;
import com.tellelor.game.ui.PlayerData;

public class IMCallback implements Callback {
    private final PlayerData pd;

    public IMCallback(PlayerData pd) {
        this.pd = pd;
    }

    @Override public void call() throws Exception {
        IM.show(pd);
    }
}
