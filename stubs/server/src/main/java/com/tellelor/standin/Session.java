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

    /** Sent on the socket; a session without one (a Peer) drops it. */
    void send(OutMessage m) {
        if (socket != null)
            socket.send(m.toByteString());
    }

    // Where the player is: no zone = the lobby.
    Zone zone;
    Room room;
    Table table;

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        PlaceCommands.closed(this);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        PlaceCommands.closed(this);
    }

    /** Closes the socket from the server's side. */
    void drop() {
        if (socket != null)
            socket.close(1001, "Server going away");
        server.sessions.remove(this);
    }

    /** Whether the player's IM is open (PM.SUBS till PM.UNSUBS): new messages are pushed as PM.CREATE. */
    boolean pmSubscribed;
}
