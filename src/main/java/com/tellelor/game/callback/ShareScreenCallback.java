/*
 * Delegates screen sharing to the application object.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class ShareScreenCallback implements Callback{

    @Override
    public void call() throws Exception {
        GU.getApp().shareScreen();
    }

}
