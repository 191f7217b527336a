/*
 * Requests a player's profile from the server and opens a profile dialog from the reply. With no
 * game id it opens the exclusive profile dialog; otherwise it opens the per-game one. An optional
 * friend-status callback, set through the setter, is handed to whichever dialog opens.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.PlayerProfileDialog;
import com.tellelor.game.place.PlayerProfileExclusiveDialog;

public class ShowProfileCallback implements Callback {

    private final long id;
    private final String gameId;
    /**
     * Optional; stays null unless the setter is called.
     */
    private ArgCallback<Boolean> friendStatusCallback;

    public ShowProfileCallback(long id, String gameId) {
        this.id = id;
        this.gameId = gameId;
    }

    @Override
    public void call() throws Exception {
        OutboundMessage request = new OutboundMessage("PLAYER_PROFILE");
        request.writeLong(id);
        // The request carries id, the constant 15, gameId and an empty ASCII string, in that
        // order.
        request.writeByte((byte) 15);
        request.writeAscii(gameId);
        request.writeAscii("");

        GU.send(request, new ResponseProcessor() {

            @Override
            public void process(InboundMessage in) throws Exception {
                // A null or empty gameId selects the exclusive dialog.
                if ((gameId == null) || gameId.isEmpty()) {
                    // The callback is read when the reply arrives, so a setter call made after
                    // call() but before the response still takes effect.
                    GU.showDialog(new PlayerProfileExclusiveDialog(id, in, getFriendStatusCallback()));
                } else {
                    GU.showDialog(new PlayerProfileDialog(id, in, getFriendStatusCallback(), gameId));
                }
            }
        }, true, true);
    }

    public ArgCallback<Boolean> getFriendStatusCallback() {
        return friendStatusCallback;
    }

    public void setFriendStatusCallback(ArgCallback<Boolean> friendStatusCallback) {
        this.friendStatusCallback = friendStatusCallback;
    }

}
