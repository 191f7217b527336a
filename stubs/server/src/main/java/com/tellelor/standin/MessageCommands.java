package com.tellelor.standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Stand-in game server: the commands of messages, friends, report abuse, feedback, transfer.
 * Private messages are the model's mail; friends and friend requests are kept on each player. The
 * connection that a player logged in on gets the pushes: PM.UNREAD (the unread count) at login and
 * when it changes, PM.CREATE (a new message) while the player's IM is open, BALANCE_CHANGED after a
 * transfer. Three public methods let a test act as a player who is not on a device.
 */
public class MessageCommands {
    /** Every player's avatar: built-in avatar 0, as a path on the server, which serves every image. */
    private static final String AVATAR = "/com/tellelor/game/images/avatar/builtin0.png";

    static void register(Map<String, Commands.Handler> table) {
        // a login keeps the player's connection for pushes and tells the unread count
        Commands.Handler login = table.get("LOGIN_EX");
        table.put("LOGIN_EX", (s, m) -> {
            login.handle(s, m);
            if (s.player != null) {
                s.player.session = s;
                pushUnread(s.player);
            }
        });
        // the IM's short form (byte -1); ProfileCommands serves the profile dialog's full form
        Commands.Handler profile = table.get("PLAYER_PROFILE");
        table.put("PLAYER_PROFILE", (s, m) -> {
            if (m.payload()[8] == -1)
                shortProfile(s, m);
            else
                profile.handle(s, m);
        });
        table.put("PM.SUBS", (s, m) -> s.pmSubscribed = true);
        table.put("PM.UNSUBS", (s, m) -> s.pmSubscribed = false);
        table.put("PM.LIST", MessageCommands::listMail);
        table.put("PM.NEW", (s, m) -> {
            Player to = s.server.model.player(m.readLong());
            String text = m.readString();
            if (to == null) {
                s.send(Commands.error(m, -1, "No such player."));
                return;
            }
            s.send(Commands.ok(m));
            deliver(s.server.model, s.player, to, text);
        });
        table.put("PM.DELETE", (s, m) -> {
            m.readByte();
            long other = m.readLong();
            for (Mail x : s.server.model.mail)
                if (x.in(s.player.id) && x.other(s.player.id) == other) {
                    if (x.fromId == s.player.id)
                        x.deletedBySender = true;
                    if (x.toId == s.player.id)
                        x.deletedByRecipient = true;
                }
            s.send(Commands.ok(m));
            pushUnread(s.player);
        });
        table.put("PLAYER.LIST", (s, m) -> {
            String keyword = m.readString();
            int start = m.readShort();
            int limit = m.readByte();
            s.send(page(Commands.ok(m), matching(s.server.model, s.player, keyword), start, limit, s.player, true));
        });
        table.put("FRIEND.LIST", (s, m) -> {
            byte tab = m.readByte();
            String keyword = m.readString();
            int start = m.readShort();
            int limit = m.readByte();
            Model model = s.server.model;
            List<Player> players = tab == 0 ? matching(model, s.player, keyword)
                    : model.players.stream().filter(p -> (tab == 1 ? s.player.friendIds : s.player.friendRequestIds).contains(p.id)).collect(Collectors.toList());
            s.send(page(Commands.ok(m), players, start, limit, s.player, false));
        });
        table.put("FRIEND.CREATE", (s, m) -> {
            Player other = s.server.model.player(m.readLong());
            m.readString();
            if (other == null) {
                s.send(Commands.error(m, -1, "No such player."));
                return;
            }
            befriend(s.player, other);
            s.send(Commands.ok(m));
        });
        table.put("FRIEND.DELETE", (s, m) -> {
            long other = m.readLong();
            m.readString();
            Player p = s.server.model.player(other);
            s.player.friendIds.remove(other);
            s.player.friendRequestIds.remove(other);
            if (p != null) {
                p.friendIds.remove(s.player.id);
                p.friendRequestIds.remove(s.player.id);
            }
            s.send(Commands.ok(m));
        });
        table.put("REPORT_ABUSE", (s, m) -> {
            Player p = s.server.model.player(m.readLong());
            m.readString();
            m.readString();
            s.send(p == null ? Commands.error(m, -1, "No such player.") : Commands.ok(m));
        });
        table.put("FEEDBACK", (s, m) -> {
            m.readString();
            s.send(Commands.ok(m));
        });
        table.put("TRANSFER", MessageCommands::transfer);
    }

    /**
     * For tests: a new player who has never logged in (password: the nickname and 123).
     */
    public static void addPlayer(StandInServer server, String nickName) {
        server.model.addPlayer(nickName, nickName + "123", nickName, true);
    }

    /**
     * For tests: the player with nickname from sends a message to the player with nickname to, as
     * with PM.NEW.
     */
    public static void sendMessage(StandInServer server, String from, String to, String text) throws IOException {
        deliver(server.model, server.model.player(from), server.model.player(to), text);
    }

    /**
     * For tests: the player with nickname from asks the player with nickname to to be friends, as
     * with FRIEND.CREATE.
     */
    public static void askFriend(StandInServer server, String from, String to) {
        befriend(server.model.player(from), server.model.player(to));
    }

    private static void deliver(Model model, Player from, Player to, String text) throws IOException {
        model.mail.add(new Mail(from.id, to.id, text));
        pushUnread(to);
        if (to.session != null && to.session.pmSubscribed)
            to.session.send(new OutMessage("PM.CREATE").writeLong(from.id).writeString(from.fullName).writeString(text));
    }

    /** A request already made the other way makes them friends; else it is a request. */
    private static void befriend(Player me, Player other) {
        if (me.friendRequestIds.remove(other.id) || me.friendIds.contains(other.id)) {
            me.friendIds.add(other.id);
            other.friendIds.add(me.id);
        } else {
            other.friendRequestIds.add(me.id);
        }
    }

    private static void pushUnread(Player p) throws IOException {
        if (p.session != null)
            p.session.send(new OutMessage("PM.UNREAD").writeInt((int) p.session.server.model.mail.stream().filter(x -> x.unreadBy(p.id)).count()));
    }

    /**
     * Form 2: the conversations, newest first, each with its last message. Form 4: the messages
     * with one player, newest first; those to the player count as read from then on.
     */
    private static void listMail(Session s, InMessage m) throws IOException {
        Model model = s.server.model;
        long me = s.player.id;
        List<Mail> mine = model.mail.stream().filter(x -> x.in(me)).collect(Collectors.toList());
        Collections.reverse(mine);
        if (m.readByte() == 2) {
            int offset = m.readByte();
            int limit = m.readByte();
            Map<Long, Mail> last = new LinkedHashMap<>();
            for (Mail x : mine)
                last.putIfAbsent(x.other(me), x);
            List<Mail> page = new ArrayList<>(last.values()).subList(Math.min(offset, last.size()), Math.min(offset + limit, last.size()));
            OutMessage out = Commands.ok(m).writeByte(page.size());
            for (Mail x : page) {
                Player other = model.player(x.other(me));
                boolean read = mine.stream().noneMatch(y -> y.other(me) == other.id && y.unreadBy(me));
                out.writeLong(x.time).writeLong(other.id).writeString(other.fullName).writeString(x.text).writeByte(read ? 1 : 0);
            }
            s.send(out);
            return;
        }
        long other = m.readLong();
        int from = m.readByte();
        int limit = m.readByte();
        List<Mail> talk = mine.stream().filter(x -> x.other(me) == other).collect(Collectors.toList());
        List<Mail> page = talk.subList(Math.min(from, talk.size()), Math.min(from + limit, talk.size()));
        OutMessage out = Commands.ok(m).writeByte(page.size());
        for (Mail x : page)
            out.writeLong(x.fromId).writeString(model.player(x.fromId).fullName).writeString(x.text).writeLong(x.time);
        s.send(out);
        talk.forEach(x -> x.read |= x.toId == me);
        pushUnread(s.player);
    }

    /** The players other than me whose full name or nickname holds the keyword (any case). */
    private static List<Player> matching(Model model, Player me, String keyword) {
        String k = keyword.toLowerCase();
        return model.players.stream().filter(p -> p != me && (p.fullName.toLowerCase().contains(k) || p.nickName.toLowerCase().contains(k)))
                .collect(Collectors.toList());
    }

    /**
     * The page from start (1-based) of at most limit players, then the previous and next page's
     * start, -1 where there is none. The byte after each player's chips: owner/vip (PLAYER.LIST,
     * none here); its third field is the gender (PLAYER.LIST) or online (FRIEND.LIST), the short after
     * the name 1 for a male player (FRIEND.LIST reads it as the gender, both as the built-in avatar).
     */
    private static OutMessage page(OutMessage out, List<Player> players, int start, int limit, Player me, boolean gender) throws IOException {
        int from = Math.min(Math.max(start, 1) - 1, players.size());
        List<Player> page = players.subList(from, Math.min(from + limit, players.size()));
        out.writeByte(page.size());
        for (Player p : page)
            out.writeLong(p.id).writeString(p.fullName).writeByte(gender ? (p.male ? 1 : 0) : (p.session != null ? 1 : 0))
                    .writeShort(p.male ? 1 : 0).writeAscii("").writeLong(0).writeLong(p.chipBalance).writeByte(0);
        return out.writeShort(from > 0 ? Math.max(1, from + 1 - limit) : -1).writeShort(from + page.size() < players.size() ? from + page.size() + 1 : -1);
    }

    /** PLAYER_PROFILE, the IM's form: long id, byte -1. */
    private static void shortProfile(Session s, InMessage m) throws IOException {
        Player p = s.server.model.player(m.readLong());
        m.readByte();
        s.send(p == null ? Commands.error(m, -1, "No such player.") : Commands.ok(m).writeString(p.fullName).writeAscii(AVATAR).writeByte(p.male ? 1 : 0));
    }

    /**
     * TRANSFER: long toPlayerId, long amount. The chips move; both players get their new balance.
     * Too few chips: status 17, the client's out-of-money alert.
     */
    private static void transfer(Session s, InMessage m) throws IOException {
        Player to = s.server.model.player(m.readLong());
        long amount = m.readLong();
        Player me = s.player;
        synchronized (s.server.model) {
            if (to == null || to == me || amount <= 0) {
                s.send(Commands.error(m, -1, "No such player or amount."));
                return;
            }
            if (amount > me.chipBalance) {
                s.send(Commands.error(m, 17, "Not enough chips."));
                return;
            }
            me.chipBalance -= amount;
            to.chipBalance += amount;
        }
        s.send(Commands.ok(m));
        for (Player p : List.of(me, to))
            if (p.session != null)
                p.session.send(new OutMessage("BALANCE_CHANGED").writeByte(-1).writeLong(p.chipBalance).writeLong(p.starBalance).writeLong(0).writeLong(0));
    }
}
