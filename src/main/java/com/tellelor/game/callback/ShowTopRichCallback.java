/*
 * Builds a new top-rich dialog and shows it through GU each time the callback runs.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.TopRichDialog;

public class ShowTopRichCallback implements Callback {

    @Override
    public void call() throws Exception {
        TopRichDialog topRichDialog = new TopRichDialog();
        GU.showDialog(topRichDialog);
    }
}
