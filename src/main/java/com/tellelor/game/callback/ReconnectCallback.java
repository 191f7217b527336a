/*
 * Triggers a reconnect on the application object, casting GU.getApp() to App and passing true.
 */
package com.tellelor.game.callback;

import com.tellelor.game.App;
import com.tellelor.game.GU;

public class ReconnectCallback implements Callback {

    @Override
    public void call() throws Exception {
        ((App) GU.getApp()).reconnect(true);
    }
}
