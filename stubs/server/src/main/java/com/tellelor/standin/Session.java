package com.tellelor.standin;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * Stand-in game server: one client's WebSocket. Each binary frame is one command; it is handled by
 * its entry in {@link Commands} and then kept in the server's list of received commands.
 */
class Session extends WebSocketListener {
    final StandInServer server;
    Player player;
    private WebSocket socket;

    Session(StandInServer server) {
        this.server = server;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
        server.sessions.add(this);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        InMessage m = InMessage.decode(bytes.toByteArray(), server.commandCodes);
        System.out.println("stand-in: received " + m.code());
        try {
            Commands.handler(m.code()).handle(this, m);
        } catch (Exception e) {
            e.printStackTrace();
        }
        server.received.add(m);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        server.sessions.remove(this);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        server.sessions.remove(this);
    }

    void send(OutMessage m) {
        socket.send(m.toByteString());
    }

    /** Closes the socket from the server's side. */
    void drop() {
        socket.close(1001, "Server going away");
        server.sessions.remove(this);
    }

    /** Whether the player's IM is open (PM.SUBS till PM.UNSUBS): new messages are pushed as PM.CREATE. */
    boolean pmSubscribed;
}
