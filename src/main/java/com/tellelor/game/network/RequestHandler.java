/*
 * Handles a server-initiated message for a command code registered with the client.
 */
package com.tellelor.game.network;

public interface RequestHandler {
    void handle(String commandCode, InboundMessage msg) throws Exception;
}
