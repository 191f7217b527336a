/*
 * Callback sending a KICK_PLAYER request with the stored player id written as a long and handling
 * the reply with a DefaultResponseHandler.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.OutboundMessage;

public class KickCallback implements Callback {
    private final long playerId;

    public KickCallback(long playerId) {
        this.playerId = playerId;
    }

    @Override public void call() throws Exception {
        OutboundMessage om = new OutboundMessage("KICK_PLAYER");
        om.writeLong(playerId);
        GU.send(om, new DefaultResponseHandler(), true, true);
    }
}
