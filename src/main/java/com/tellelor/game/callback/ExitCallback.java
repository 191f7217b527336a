/*
 * Callback that closes the current place, passing null and false.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class ExitCallback implements Callback {
    @Override public void call() throws Exception {
        GU.currentPlace.close(null, false);
    }
}
