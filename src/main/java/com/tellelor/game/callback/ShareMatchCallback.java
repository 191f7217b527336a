/*
 * Shares a replay link for a match when a Facebook authenticator is present and does nothing
 * otherwise. The link points to replay.jsp, with the transaction id as pk plus the game id.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;

public class ShareMatchCallback implements Callback {

    private final long transId;
    private final String gameId;

    public ShareMatchCallback(long transId, String gameId) {
        this.transId = transId;
        this.gameId = gameId;
    }

    @Override
    public void call() throws Exception {
        if (GU.getFacebookAuthenticator() == null) {
            return;
        }

        String content = GU.getServerHttpURL() + "/replay.jsp?pk=" + transId + "&gameId=" + gameId;
        GU.getFacebookAuthenticator().shareLink(content, "");
    }

}
