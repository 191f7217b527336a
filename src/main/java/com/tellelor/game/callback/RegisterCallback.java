/*
 * Opens the registration dialog when the network is reachable and otherwise calls
 * GU.notifyNetworkUnreached; a missing connectivity helper counts as connected.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.RegistrationDialog;

public class RegisterCallback implements Callback {

    @Override
    public void call() throws Exception {
        if ((GU.getConnectivityHelper() == null) || (GU.getConnectivityHelper().isNetworkConnected())) {
            GU.showDialog(new RegistrationDialog());
        } else {
            GU.notifyNetworkUnreached();
        }
    }

}
