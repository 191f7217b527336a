/*
 * Prompts for a description of a player's abuse. If the text is not blank, it sends the text with
 * the player's id and name in a REPORT_ABUSE request and shows a success alert when the server
 * replies.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;

public class ReportAbuseCallback implements Callback {

    private final long playerId;
    private final String fullName;

    public ReportAbuseCallback(long playerId, String fullName) {
        this.playerId = playerId;
        this.fullName = fullName;
    }

    @Override
    public void call() throws Exception {
        GU.promptString(GU.getString("REPORT_ABUSE.VIOLATION_CONTENT"), "", text -> {
            // A null or whitespace-only answer becomes empty after nvl and trim, so nothing is
            // sent.
            text = StringUtil.nvl(text, "").trim();
            if (text.isEmpty()) {
                return;
            }

            try {
                OutboundMessage request = new OutboundMessage("REPORT_ABUSE");
                // The fields go out in the order id, name, text.
                request.writeLong(playerId);
                request.writeString(fullName);
                request.writeString(text);

                GU.send(request, new ResponseProcessor() {

                    @Override
                    public void process(InboundMessage in) throws Exception {
                        GU.alert(GU.getString("REPORT_ABUSE.SUCCESS"), 0);
                    }
                }, true, true);
            } catch (Exception ex) {
                GU.handleException(ex);
            }
        });

    }

}
