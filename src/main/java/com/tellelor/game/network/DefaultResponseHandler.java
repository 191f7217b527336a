/*
 * Treats only successful replies as handled, leaving errors to the client's alert.
 */
package com.tellelor.game.network;

public class DefaultResponseHandler implements ResponseHandler {
    @Override
    public boolean handle(InboundMessage msg, boolean success, String errorMsg) throws Exception {
        return success;
    }
}
