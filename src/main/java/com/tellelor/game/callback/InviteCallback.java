/*
 * Callback inviting a player by id. If the current place already has a table the invitation goes
 * out at once; otherwise it enters a suitable room in the current zone, shows the table creation
 * form and sends the invitation from the form's callback. Without a zone it does nothing.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.core.Zone;

public class InviteCallback implements Callback {
    private final long playerId;

    public InviteCallback(long playerId) {
        this.playerId = playerId;
    }

    @Override public void call() throws Exception {
        if (GU.currentPlace.findTable() != null) {
            GU.getApp().sendInvitation(playerId);
            return;
        }
        Zone zone = GU.currentPlace.findZone();
        if (zone == null) {
            return;
        }
        zone.enterSuitableRoomIfNotInRoom(markId -> zone.tb.showCreationForm(markId, () -> GU.getApp().sendInvitation(playerId)));
    }
}
