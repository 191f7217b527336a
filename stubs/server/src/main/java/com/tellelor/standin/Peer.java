package com.tellelor.standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

/**
 * Stand-in game server: another player whom the app meets, acting through the server's own
 * commands without a socket (what the server sends him is dropped), and pushes that the server's
 * operator sends. For tests, e.g. Peer.logIn(server, "bob").send("SET_CLIENT_MODE", (byte) 1).
 * Fields are written in order: Byte, Short, Integer, Long, String (ascii), str(text) (str).
 */
public final class Peer {
    private final Session session;

    private Peer(Session session) {
        this.session = session;
    }

    public static Peer logIn(StandInServer server, String nickName) {
        Session s = new Session(server);
        s.player = server.model.player(nickName);
        server.sessions.add(s);
        return new Peer(s);
    }

    /** Runs the command as if this player's client sent it. */
    public Peer send(String code, Object... fields) {
        try {
            OutMessage m = write(new OutMessage(code), fields);
            Commands.handler(code).handle(session, InMessage.decode(m.toByteString().toByteArray(), Map.of()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /** The cards in this player's hand in a card match (wire ids). */
    public byte[] hand() {
        synchronized (session.server.model) {
            return CardGameCommands.hand(session);
        }
    }

    /** The operator's push to a player's open sessions. */
    public static void push(StandInServer server, String nickName, String code, Object... fields) {
        try {
            for (Session s : server.sessions)
                if (s.player != null && s.player.nickName.equals(nickName))
                    s.send(write(new OutMessage(code), fields));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Object str(String text) {
        return new Str(text);
    }

    private record Str(String text) {
    }

    private static OutMessage write(OutMessage m, Object... fields) throws IOException {
        for (Object f : fields) {
            if (f instanceof Byte b) m.writeByte(b);
            else if (f instanceof Short v) m.writeShort(v);
            else if (f instanceof Integer v) m.writeInt(v);
            else if (f instanceof Long v) m.writeLong(v);
            else if (f instanceof Str v) m.writeString(v.text);
            else if (f instanceof byte[] v) m.writeBytes(v);
            else m.writeAscii((String) f);
        }
        return m;
    }
}
