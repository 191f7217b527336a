/*
 * Callback that shows a new FeedbackDialog through GU.showDialog on every call.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.FeedbackDialog;

public class FeedbackCallback implements Callback {
    @Override public void call() throws Exception {
        GU.showDialog(new FeedbackDialog());
    }
}
