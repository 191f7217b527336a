/*
 * Handles a reply to a sent request; returning false on failure lets the client alert.
 */
package com.tellelor.game.network;

public interface ResponseHandler {
    boolean handle(InboundMessage msg, boolean success, String errorMsg) throws Exception;
}
