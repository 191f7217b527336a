/*
 * Callback that shows a new ListRoomDialog, through GU.showDialog, for the zone fixed at
 * construction, each time it is called.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.core.ListRoomDialog;
import com.tellelor.game.core.Zone;

public class ChangeRoomCallback implements Callback {
    private final Zone zone;

    public ChangeRoomCallback(Zone zone) {
        this.zone = zone;
    }

    @Override public void call() throws Exception {
        GU.showDialog(new ListRoomDialog(zone));
    }
}
