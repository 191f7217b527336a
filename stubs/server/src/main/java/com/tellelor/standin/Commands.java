package com.tellelor.standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in game server: what it does for each command, one handler a code. A request the client
 * sends with a reply handler gets exactly one reply under its own code (status byte 0 and the
 * fields, or a status and an error text); a command sent without one is never answered. A code with
 * no entry here gets an error reply naming it.
 */
class Commands {
    interface Handler {
        void handle(Session s, InMessage m) throws IOException;
    }

    private static final Map<String, Handler> TABLE = new HashMap<>();

    static {
        TABLE.put("PING", (s, m) -> s.send(new OutMessage("PONG")));
        // sent without a reply handler
        for (String code : List.of("PONG", "CHAT.SEND", "EXPRESS_EMOTION", "PM.SUBS", "PM.UNSUBS", "GET_LOCAL_STORAGE"))
            TABLE.put(code, (s, m) -> {
            });
        TABLE.put("GET_CLIENT_MODE", (s, m) -> s.send(ok(m)));
        TABLE.put("LOGIN_EX", Commands::loginEx);
        TABLE.put("PLAYER_PROFILE", Commands::playerProfile);
        TABLE.put("ACTIVATE", Commands::activate);
        AccountCommands.register(TABLE);
        ProfileCommands.register(TABLE);
        PlaceCommands.register(TABLE);
        CardGameCommands.register(TABLE);
        // after the card games: at other tables, their IGNORE and DROP
        BoardGameCommands.register(TABLE);
        MessageCommands.register(TABLE);
        MarketCommands.register(TABLE);
        TopCommands.register(TABLE);
        AppCommands.register(TABLE);
        BlackjackCommands.register(TABLE);
        PokerCommands.register(TABLE);
        ChanCommands.register(TABLE);
    }

    static Handler handler(String code) {
        return TABLE.getOrDefault(code, Commands::notServed);
    }

    static OutMessage ok(InMessage m) throws IOException {
        return new OutMessage(m.code()).writeByte(0);
    }

    static OutMessage error(InMessage m, int status, String text) throws IOException {
        return new OutMessage(m.code()).writeByte(status).writeString(text);
    }

    private static void notServed(Session s, InMessage m) throws IOException {
        s.send(error(m, -1, m.code() + ": not served by the stand-in server"));
    }

    /**
     * Password login (method 0): release code, locale, method, nickname, password, then the device
     * trailer. A wrong name or password gets status 19 (sign-in) and a text the client shows. The
     * other methods are read by AccountCommands.
     */
    private static void loginEx(Session s, InMessage m) throws IOException {
        m.readAscii();
        String locale = m.readAscii();
        byte method = m.readByte();
        if (method != 0) {
            AccountCommands.loginEx(s, m, locale, method);
            return;
        }
        String nickName = m.readAscii();
        String password = m.readString();
        m.readByte();
        m.readAscii();
        String imei = m.readAscii();
        m.readAscii();
        m.readAscii();
        Player p = s.server.model.player(nickName);
        if (p == null || !p.password.equals(password)) {
            s.send(error(m, 19, "en".equals(locale) ? "Wrong nickname or password." : "Sai tên đăng nhập hoặc mật khẩu."));
            return;
        }
        AccountCommands.loggedIn(s, m, p, locale, imei);
    }

    /**
     * The basic form sent after login: long id, byte 0, ascii "".
     */
    private static void playerProfile(Session s, InMessage m) throws IOException {
        Player p = s.server.model.player(m.readLong());
        if (m.readByte() != 0 || p == null) {
            notServed(s, m);
            return;
        }
        m.readAscii();
        s.send(ok(m).writeAscii(p.nickName).writeString(p.fullName).writeAscii(p.avatar).writeByte(p.male ? 1 : 0)
                .writeLong(p.chipBalance).writeLong(p.starBalance).writeLong(0).writeLong(0));
    }

    /**
     * Always succeeds (the client reads the new device id even from an error reply): byte 0 and
     * the device's provider, imei and hash get a new device id; byte 1 and a stored id get [0].
     */
    private static void activate(Session s, InMessage m) throws IOException {
        if (m.readByte() == 1) {
            m.readLong();
            s.send(ok(m));
            return;
        }
        m.readAscii();
        m.readAscii();
        m.readAscii();
        s.send(ok(m).writeLong(s.server.model.newDeviceId()));
    }
}
