/*
 * Adapts ResponseHandler so subclasses see only successful replies; a failure returns false, so
 * the client alerts the error text.
 */
package com.tellelor.game.network;

public abstract class ResponseProcessor implements ResponseHandler {
    @Override
    public boolean handle(InboundMessage msg, boolean success, String errorMsg) throws Exception {
        if (!success) {
            return false;
        }
        process(msg);
        return true;
    }

    public abstract void process(InboundMessage msg) throws Exception;
}
