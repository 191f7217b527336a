package com.tellelor.standin;

import static com.tellelor.standin.Commands.error;
import static com.tellelor.standin.Commands.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in game server: the commands of lobby, zones, rooms and tables shared by every game.
 * Where each player is, the rooms and their tables, seats and owner, the match's countdown, start
 * and end, configuration, kick, invitation, chat and side bets. A game adds its seats, states and
 * board data with a Game in GAMES; sit, stand, start and gameOver are its entry points.
 */
class PlaceCommands {
    /** The bet amounts of every zone (LIST_BET_AMT); a table keeps an index into them. */
    static final int[] BET_AMOUNTS = {1000, 10000, 100000, 1000000};
    /** A player needs bet × this to play at a table. */
    static final int ENTRANCE_RATE = 10;
    static final int MAX_TABLES = 50;
    static final int COUNTDOWN_SECONDS = 10;
    static final int SIDE_BET_SECONDS = 20;

    static final Map<String, Game> GAMES = new HashMap<>();
    /** A zone whose game adds nothing (no board data). */
    static final Game PLAIN = (t, viewer, m) -> {
    };

    record ChatLine(long id, String name, String text) {
    }

    interface Work {
        void run() throws IOException;
    }

    static void register(Map<String, Commands.Handler> table) {
        put(table, "ENTER_CHILD_PLACE", PlaceCommands::enterChild);
        put(table, "ENTER_PATH_PLACE", PlaceCommands::enterPath);
        put(table, "ENTER_SIBLING_PLACE", PlaceCommands::enterSibling);
        put(table, "ENTER_PARENT_PLACE", PlaceCommands::enterParent);
        put(table, "LIST_ZONE_ROOM", PlaceCommands::listZoneRoom);
        put(table, "LIST_BET_AMT", PlaceCommands::listBetAmt);
        put(table, "LIST_ZONE_TABLE", PlaceCommands::listZoneTable);
        put(table, "GET_TABLE_DATA", PlaceCommands::getTableData);
        put(table, "QUICK_PLAY", PlaceCommands::quickPlay);
        put(table, "CREATE_RULE", PlaceCommands::createRule);
        put(table, "LIST_TABLE_PLAYER", PlaceCommands::listTablePlayer);
        put(table, "SET_CLIENT_MODE", PlaceCommands::setClientMode);
        put(table, "GET_TABLE_DATA_EX", PlaceCommands::getTableDataEx);
        put(table, "SET_READY", PlaceCommands::setReady);
        put(table, "SURRENDER", PlaceCommands::surrender);
        put(table, "CONFIG", PlaceCommands::config);
        put(table, "KICK_PLAYER", PlaceCommands::kick);
        put(table, "INVITE_REQ", PlaceCommands::invite);
        put(table, "LIST_ZONE_PLAYER", PlaceCommands::listZonePlayer);
        put(table, "EXPRESS_EMOTION", PlaceCommands::expressEmotion);
        put(table, "CHAT.SUBS", (s, m) -> {
            m.readByte();
            s.send(ok(m));
        });
        put(table, "CHAT.LOAD", PlaceCommands::chatLoad);
        put(table, "CHAT.SEND", PlaceCommands::chatSend);
        put(table, "SIDE_BET.GET_DATA", PlaceCommands::sideBetData);
        put(table, "SIDE_BET.BET", PlaceCommands::sideBet);
    }

    /** One command at a time changes the model (socket threads, Peers, the timer): a game's commands that change a table register with this too. */
    static void put(Map<String, Commands.Handler> table, String code, Commands.Handler h) {
        table.put(code, (s, m) -> {
            synchronized (s.server.model) {
                h.handle(s, m);
            }
        });
    }

    static void later(StandInServer server, double seconds, Work work) {
        server.timer.schedule(() -> {
            synchronized (server.model) {
                try {
                    work.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, (long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    /** The socket closed: the player leaves his table. */
    static void closed(Session s) {
        synchronized (s.server.model) {
            try {
                if (s.table != null)
                    leaveTable(s);
            } catch (IOException e) {
                e.printStackTrace();
            }
            s.server.sessions.remove(s);
        }
    }

    // ---- places

    static String path(Session s) {
        if (s.table != null)
            return s.table.path();
        return "Lobby" + (s.zone == null ? "" : "." + s.zone.code + (s.room == null ? "" : "." + s.room.id));
    }

    static Zone zone(Session s, String code) {
        return s.server.model.zones.stream().filter(z -> z.code.equals(code)).findFirst().orElse(null);
    }

    static Room room(Zone z, String id) {
        return z == null ? null : z.rooms.stream().filter(r -> String.valueOf(r.id).equals(id)).findFirst().orElse(null);
    }

    static Table table(Zone z, Room r, String id) {
        return r == null ? null : r.tables.stream().filter(t -> String.valueOf(t.id).equals(id)).findFirst().map(t -> link(z, r, t)).orElse(null);
    }

    /** The table at a path "Lobby.zone.room.table" ("Lobby." may be left out), or null. */
    static Table tableAt(Session s, String path) {
        String[] p = path.startsWith("Lobby.") ? path.substring(6).split("\\.") : path.split("\\.");
        if (p.length != 3)
            return null;
        Zone z = zone(s, p[0]);
        return table(z, room(z, p[1]), p[2]);
    }

    static Table link(Zone z, Room r, Table t) {
        t.zone = z;
        t.room = r;
        if (t.seats == null)
            t.seats = new Player[game(t).seats(t)];
        return t;
    }

    /** The names along a place path, for a profile's "currently at" row: "" for the lobby. */
    static String placeName(Model model, String path) {
        String[] p = path.split("\\.");
        Zone z = p.length > 1 ? model.zones.stream().filter(x -> x.code.equals(p[1])).findFirst().orElse(null) : null;
        Room r = p.length > 2 ? room(z, p[2]) : null;
        Table t = p.length > 3 ? table(z, r, p[3]) : null;
        return z == null ? "" : z.code + (r == null ? "" : ", " + r.name) + (t == null ? "" : ", " + t.name);
    }

    static Game game(Table t) {
        return GAMES.getOrDefault(t.zone.code, PLAIN);
    }

    static int bet(Table t) {
        return BET_AMOUNTS[t.betAmtId];
    }

    static boolean affords(Player p, Table t) {
        return p.chipBalance >= (long) bet(t) * ENTRANCE_RATE;
    }

    /** Every ENTER_* reply: the currency (chips) and the entrance rate in tenths. */
    private static void entered(Session s, InMessage m) throws IOException {
        s.send(ok(m).writeByte(0).writeShort(ENTRANCE_RATE * 10));
    }

    /** Moves the session to a place (no zone = the lobby), leaving its table if it is another. */
    static void move(Session s, Zone z, Room r, Table t) throws IOException {
        if (s.table != null && s.table != t)
            leaveTable(s);
        s.zone = z;
        s.room = r;
        if (t != null && s.table != t) {
            for (Session o : t.sessions)
                o.send(playerEntered(s.player));
            t.sessions.add(s);
            s.table = t;
        }
        // kept when the socket closes: the login takes the player back to his table
        s.player.path = path(s);
    }

    static void leaveTable(Session s) throws IOException {
        Table t = s.table;
        t.sessions.remove(s);
        s.table = null;
        if (t.seatOf(s.player) >= 0)
            stand(s.server, t, s.player);
        for (Session o : t.sessions)
            o.send(new OutMessage("PLAYER_EXITED").writeByte(4).writeLong(s.player.id));
        if (t.created && t.sessions.isEmpty())
            t.room.tables.remove(t);
        roomChanged(s.server, t);
    }

    /** A room of the current zone; else a zone code, from anywhere. */
    private static void enterChild(Session s, InMessage m) throws IOException {
        String id = m.readAscii();
        Room r = room(s.zone, id);
        Zone z = r == null ? zone(s, id) : null;
        if (z == null && r == null) {
            s.send(error(m, 1, "Không tìm thấy " + id));
            return;
        }
        entered(s, m);
        move(s, z == null ? s.zone : z, r, null);
    }

    private static void enterPath(Session s, InMessage m) throws IOException {
        String path = m.readAscii();
        String password = m.readString();
        String[] p = path.split("\\.");
        Zone z = p.length > 1 ? zone(s, p[1]) : null;
        Room r = p.length > 2 ? room(z, p[2]) : null;
        Table t = p.length > 3 ? table(z, r, p[3]) : null;
        if (!p[0].equals("Lobby") || p.length > 1 && z == null || p.length > 2 && r == null || p.length > 3 && t == null) {
            s.send(error(m, 1, "Không tìm thấy " + path));
            return;
        }
        if (t != null && t != s.table && !t.password.isEmpty() && !t.password.equals(password)) {
            s.send(error(m, 1, "Sai mật khẩu bàn."));
            return;
        }
        entered(s, m);
        move(s, z, r, t);
    }

    private static void enterSibling(Session s, InMessage m) throws IOException {
        String id = m.readAscii();
        Room r = room(s.zone, id);
        if (r == null) {
            s.send(error(m, 1, "Không tìm thấy phòng " + id));
            return;
        }
        entered(s, m);
        move(s, s.zone, r, null);
    }

    private static void enterParent(Session s, InMessage m) throws IOException {
        entered(s, m);
        if (s.table != null)
            move(s, s.zone, s.room, null);
        else if (s.room != null)
            move(s, s.zone, null, null);
        else
            move(s, null, null, null);
    }

    private static void listZoneRoom(Session s, InMessage m) throws IOException {
        Zone z = zone(s, m.readAscii());
        if (z == null) {
            s.send(error(m, 1, "Không tìm thấy khu vực."));
            return;
        }
        OutMessage o = ok(m).writeByte(z.rooms.size());
        for (Room r : z.rooms)
            o.writeByte(r.id).writeString(r.name).writeShort((int) s.server.sessions.stream().filter(c -> c.room == r).count())
                    .writeShort(r.tables.size()).writeShort(MAX_TABLES);
        for (Room r : z.rooms)
            o.writeByte(0);
        s.send(o.writeShort(ENTRANCE_RATE * 100));
    }

    private static void listBetAmt(Session s, InMessage m) throws IOException {
        m.readAscii();
        OutMessage o = ok(m).writeByte(BET_AMOUNTS.length);
        for (int b : BET_AMOUNTS)
            o.writeInt(b);
        s.send(o);
    }

    /** Filters of the room screen: 0 all, 1 with a free seat, 2 waiting, 3 playing. */
    static boolean shown(Table t, int filter) {
        switch (filter) {
            case 1:
                return t.seatedCount() < t.seats.length;
            case 2:
                return !t.playing;
            case 3:
                return t.playing;
            default:
                return true;
        }
    }

    private static void listZoneTable(Session s, InMessage m) throws IOException {
        byte filter = m.readByte();
        m.readAscii();
        List<Table> list = new ArrayList<>();
        if (s.room != null)
            for (Table t : s.room.tables)
                if (shown(link(s.zone, s.room, t), filter))
                    list.add(t);
        OutMessage o = ok(m).writeInt(list.size());
        for (Table t : list)
            o.writeShort(t.id).writeString(t.name).writeByte(0).writeByte(t.betAmtId).writeByte(t.seats.length)
                    .writeByte(t.playing ? 0 : 1).writeByte(t.password.isEmpty() ? 0 : 1);
        s.send(o);
    }

    /** The table's card changed (or it is gone): pushed to the players in its room. */
    static void roomChanged(StandInServer server, Table t) throws IOException {
        boolean gone = !t.room.tables.contains(t);
        for (Session o : server.sessions)
            if (o.room == t.room && o.table == null)
                o.send(new OutMessage("TABLE_IN_ROOM_CHANGED").writeShort(t.id).writeString(gone ? "" : t.name).writeByte(0)
                        .writeByte(t.betAmtId).writeByte(gone ? 0 : t.seats.length).writeByte(t.playing ? 0 : 1)
                        .writeByte(t.password.isEmpty() ? 0 : 1).writeByte(t.seatedCount() == t.seats.length ? 1 : 0));
    }

    /** The name, the game's attributes and, for those at the table, the password (shown masked). */
    static OutMessage writeAttrs(OutMessage o, Table t, boolean password) throws IOException {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("formattedName", t.name);
        a.putAll(t.attrs);
        if (password)
            a.put("password", t.password);
        o.writeByte(a.size());
        for (Map.Entry<String, String> e : a.entrySet())
            o.writeAscii(e.getKey()).writeString(e.getValue());
        return o;
    }

    private static void getTableData(Session s, InMessage m) throws IOException {
        Table t = tableAt(s, m.readAscii());
        if (t == null) {
            s.send(error(m, 1, "Không tìm thấy bàn."));
            return;
        }
        OutMessage o = ok(m).writeLong(t.owner == null ? 0 : t.owner.id).writeByte(t.seatedCount());
        for (Player p : t.seats)
            if (p != null)
                o.writeLong(p.id).writeString(p.fullName).writeAscii("").writeShort(1).writeByte(p.male ? 1 : 0)
                        .writeLong(p.chipBalance).writeLong(p.starBalance).writeLong(0).writeByte(1);
        s.send(writeAttrs(o, t, false).writeByte(0).writeByte(t.betAmtId));
    }

    /** A table of the zone with a player waiting for more, open and affordable; else an error. */
    private static void quickPlay(Session s, InMessage m) throws IOException {
        if (s.zone != null)
            for (Room r : s.zone.rooms)
                for (Table t : r.tables)
                    if (link(s.zone, r, t).password.isEmpty() && t.seatedCount() > 0 && t.seatedCount() < t.seats.length
                            && t.seatOf(s.player) < 0 && affords(s.player, t)) {
                        s.send(writeAttrs(ok(m).writeAscii(t.path()).writeString(""), t, false).writeByte(0).writeByte(t.betAmtId));
                        return;
                    }
        s.send(error(m, 1, "Không có bàn phù hợp."));
    }

    /** A new table in the player's room, with him seated as its owner. */
    private static void createRule(Session s, InMessage m) throws IOException {
        byte betAmtId = m.readByte();
        int n = m.readByte();
        Map<String, String> a = new LinkedHashMap<>();
        for (int i = 0; i < n; i++)
            a.put(m.readAscii(), m.readString());
        if (s.room == null || betAmtId < 0 || betAmtId >= BET_AMOUNTS.length) {
            s.send(error(m, 1, "Không tạo được bàn ở đây."));
            return;
        }
        if (s.player.chipBalance < (long) BET_AMOUNTS[betAmtId] * ENTRANCE_RATE) {
            s.send(error(m, 17, "Bạn không đủ tiền để tạo bàn với mức cược này."));
            return;
        }
        short id = (short) (s.room.tables.stream().mapToInt(t -> t.id).max().orElse(0) + 1);
        String name = a.remove("formattedName");
        Table t = new Table(id, name == null || name.isEmpty() ? "Table " + id : name);
        t.betAmtId = betAmtId;
        t.password = a.getOrDefault("password", "");
        a.remove("password");
        t.attrs.putAll(a);
        t.created = true;
        s.room.tables.add(link(s.zone, s.room, t));
        s.send(ok(m).writeAscii(String.valueOf(id)));
        move(s, s.zone, s.room, t);
        sit(s.server, t, s.player);
    }

    private static void listTablePlayer(Session s, InMessage m) throws IOException {
        List<Session> at = s.table == null ? List.of() : s.table.sessions;
        OutMessage o = ok(m).writeShort(at.size());
        for (Session c : at)
            o.writeLong(c.player.id).writeString(c.player.fullName).writeByte(c.player.male ? 1 : 0).writeLong(c.player.chipBalance)
                    .writeLong(c.player.starBalance).writeLong(0).writeShort(1).writeAscii("").writeShort(1).writeByte(1);
        s.send(o);
    }

    private static OutMessage playerEntered(Player p) throws IOException {
        return new OutMessage("PLAYER_ENTERED").writeByte(4).writeLong(p.id).writeString(p.fullName).writeLong(p.chipBalance)
                .writeLong(0).writeAscii("").writeInt(1).writeInt(1).writeByte(1).writeLong(p.starBalance);
    }

    /** Mode 1 seats the player at a free seat, mode 0 stands him up. */
    private static void setClientMode(Session s, InMessage m) throws IOException {
        byte mode = m.readByte();
        Table t = s.table;
        boolean seated = t != null && t.seatOf(s.player) >= 0;
        if (t != null && mode == 1 && !seated) {
            if (t.seatedCount() == t.seats.length)
                s.send(error(m, 1, "Bàn đã đủ người chơi."));
            else if (!affords(s.player, t))
                s.send(error(m, 17, "Bạn không đủ tiền để chơi ở bàn này."));
            else {
                s.send(ok(m));
                sit(s.server, t, s.player);
            }
            return;
        }
        s.send(ok(m));
        if (mode == 0 && seated)
            stand(s.server, t, s.player);
    }

    /** Pushes a seat as it is now to everyone at the table. */
    static void pushSeat(Table t, int seat) throws IOException {
        Player p = t.seats[seat];
        for (Session o : t.sessions)
            o.send(new OutMessage("SLOT_IN_TABLE_CHANGED").writeString(p == null ? "" : p.fullName).writeByte(seat)
                    .writeLong(p == null ? 0 : p.chipBalance).writeLong(0).writeByte(1).writeShort(1).writeAscii("")
                    .writeByte(p != null && p.male ? 1 : 0).writeByte(p != null && p == t.owner ? 1 : 0)
                    .writeLong(p == null ? 0 : p.id).writeLong(p == null ? 0 : p.starBalance));
    }

    /** Seats the player at the first free seat (the first seated owns the table); a countdown follows. */
    static int sit(StandInServer server, Table t, Player p) throws IOException {
        int seat = t.seatOf(null);
        t.seats[seat] = p;
        if (t.owner == null)
            t.owner = p;
        pushSeat(t, seat);
        roomChanged(server, t);
        later(server, 1, () -> countdown(server, t));
        return seat;
    }

    /** Empties the player's seat; during a match he gives it up first. */
    static void stand(StandInServer server, Table t, Player p) throws IOException {
        if (t.playing)
            quit(server, t, p);
        int seat = t.seatOf(p);
        t.seats[seat] = null;
        t.ready.remove(p.id);
        pushSeat(t, seat);
        if (t.owner == p) {
            t.owner = null;
            for (Player o : t.seats)
                if (o != null && t.owner == null)
                    t.owner = o;
            if (t.owner != null)
                for (Session o : t.sessions)
                    o.send(new OutMessage("OWNER_CHANGED").writeByte(t.seatOf(t.owner)));
        }
        if (t.counting && t.seatedCount() < 2) {
            t.counting = false;
            for (Session o : t.sessions)
                o.send(new OutMessage("SET_TURN").writeByte(-2).writeShort(0));
        }
        roomChanged(server, t);
    }

    /** With two players seated and no match, the countdown to the start (SET_TURN -2). */
    static void countdown(StandInServer server, Table t) throws IOException {
        if (t.playing || t.counting || t.seatedCount() < 2 || !t.room.tables.contains(t))
            return;
        t.counting = true;
        t.ready.clear();
        int n = ++t.countdown;
        for (Session o : t.sessions)
            o.send(new OutMessage("SET_TURN").writeByte(-2).writeShort(COUNTDOWN_SECONDS));
        later(server, COUNTDOWN_SECONDS, () -> {
            if (t.counting && t.countdown == n)
                start(server, t);
        });
    }

    private static void setReady(Session s, InMessage m) throws IOException {
        Table t = s.table;
        if (t == null || !t.counting || t.seatOf(s.player) < 0) {
            s.send(error(m, 1, "Chưa thể bắt đầu."));
            return;
        }
        t.ready.add(s.player.id);
        s.send(ok(m));
        if (t.ready.size() == t.seatedCount())
            start(s.server, t);
    }

    /** The match starts: START_MATCH with the game's board data, side bets open for the watchers. */
    static void start(StandInServer server, Table t) throws IOException {
        t.counting = false;
        t.playing = true;
        t.ready.clear();
        t.bets.clear();
        t.betsClose = System.currentTimeMillis() + SIDE_BET_SECONDS * 1000L;
        Game g = game(t);
        g.starting(t);
        for (Session o : t.sessions) {
            OutMessage om = new OutMessage("START_MATCH").writeByte(0);
            g.writeBoard(t, o, om);
            o.send(om);
        }
        g.started(server, t);
        for (Session o : t.sessions)
            if (t.seatOf(o.player) < 0)
                o.send(new OutMessage("SIDE_BET.STARTED"));
        roomChanged(server, t);
    }

    private static void surrender(Session s, InMessage m) throws IOException {
        Table t = s.table;
        if (t == null || !t.playing || t.seatOf(s.player) < 0) {
            s.send(error(m, 1, "Không có ván đang chơi."));
            return;
        }
        s.send(ok(m));
        quit(s.server, t, s.player);
    }

    /** The player gives up: he loses the bet to each other player. */
    static void quit(StandInServer server, Table t, Player loser) throws IOException {
        byte[] grades = new byte[t.seats.length];
        long[] earned = new long[t.seats.length];
        for (int i = 0; i < t.seats.length; i++) {
            grades[i] = (byte) (t.seats[i] == loser ? 0 : 1);
            earned[i] = t.seats[i] == loser ? -(long) bet(t) * (t.seatedCount() - 1) : bet(t);
        }
        gameOver(server, t, grades, earned, loser.fullName + " bỏ cuộc.");
    }

    /**
     * The match ends: GAMEOVER with each seated player's grade (1 win, 0 loss, 10 draw) and
     * earnings, the side bets paid, and a countdown to the next match.
     */
    static void gameOver(StandInServer server, Table t, byte[] grades, long[] earned, String title) throws IOException {
        t.playing = false;
        OutMessage o = new OutMessage("GAMEOVER").writeByte(t.seatedCount());
        String winner = "";
        for (int i = 0; i < t.seats.length; i++)
            if (t.seats[i] != null) {
                o.writeByte(i).writeByte(grades[i]).writeLong(earned[i]);
                t.seats[i].chipBalance += earned[i];
                if (grades[i] == 1 && winner.isEmpty())
                    winner = t.seats[i].fullName;
            }
        o.writeString(title).writeLong(System.currentTimeMillis());
        for (Session c : t.sessions)
            c.send(o);
        Map<Long, Long> sums = new LinkedHashMap<>();
        for (long[] b : t.bets) {
            int seat = -1;
            for (int i = 0; i < t.seats.length; i++)
                if (t.seats[i] != null && t.seats[i].id == b[1])
                    seat = i;
            long won = seat < 0 || grades[seat] == 10 ? 0 : grades[seat] == 1 ? b[2] : -b[2];
            sums.merge(b[0], won, Long::sum);
        }
        for (Map.Entry<Long, Long> e : sums.entrySet())
            for (Session c : server.sessions)
                if (c.player != null && c.player.id == e.getKey()) {
                    c.player.chipBalance += e.getValue();
                    c.send(new OutMessage("SIDE_BET.RESULT").writeLong(e.getValue()).writeString(winner));
                }
        t.bets.clear();
        roomChanged(server, t);
        later(server, 3, () -> countdown(server, t));
    }

    private static void getTableDataEx(Session s, InMessage m) throws IOException {
        m.readAscii();
        Table t = s.table;
        if (t == null) {
            s.send(error(m, 1, "Bạn không ở bàn nào."));
            return;
        }
        Game g = game(t);
        int mine = t.seatOf(s.player);
        OutMessage o = ok(m);
        g.writeStates(o);
        o.writeByte(mine).writeByte(t.playing ? 1 : 0).writeByte(t.seatedCount());
        for (int i = 0; i < t.seats.length; i++) {
            Player p = t.seats[i];
            if (p != null)
                o.writeByte(i).writeLong(p.id).writeString(p.fullName).writeShort(1).writeAscii("").writeByte(p.male ? 1 : 0)
                        .writeLong(p.chipBalance).writeLong(p.starBalance).writeLong(0).writeByte(1).writeByte(p == t.owner ? 1 : 0);
        }
        o.writeByte(-1).writeShort(0).writeShort(0).writeByte(!t.playing ? Game.WAIT_START : mine >= 0 ? g.playState() : 1);
        o.writeByte(0);
        g.writeBoard(t, s, o);
        o.writeByte(0).writeByte(0);
        s.send(writeAttrs(o, t, true));
        // the client takes table pushes only once it has applied this reply
        later(s.server, 1, () -> countdown(s.server, t));
    }

    /** The owner changes the name and password; everyone at the table gets the new attributes. */
    private static void config(Session s, InMessage m) throws IOException {
        int n = m.readByte();
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i < n; i++)
            a.put(m.readAscii(), m.readString());
        Table t = s.table;
        if (t == null || t.owner != s.player) {
            s.send(error(m, 1, "Chỉ chủ bàn mới đổi được cấu hình bàn."));
            return;
        }
        if (!a.getOrDefault("formattedName", "").isEmpty())
            t.name = a.get("formattedName");
        t.password = a.getOrDefault("password", t.password);
        s.send(ok(m));
        OutMessage attrs = writeAttrs(new OutMessage("CONFIG"), t, true);
        for (Session o : t.sessions)
            o.send(attrs);
        roomChanged(s.server, t);
    }

    private static void kick(Session s, InMessage m) throws IOException {
        long id = m.readLong();
        Table t = s.table;
        Session v = t == null ? null : t.sessions.stream().filter(c -> c.player.id == id && c != s).findFirst().orElse(null);
        if (v == null || t.owner != s.player) {
            s.send(error(m, 1, "Không mời được người chơi này ra khỏi bàn."));
            return;
        }
        s.send(ok(m));
        move(v, v.zone, v.room, null);
        v.send(new OutMessage("KICK_PLAYER").writeByte(0).writeString(s.player.fullName + " đã mời bạn ra khỏi bàn."));
    }

    /** To a player of the same zone who is not at this table. */
    private static void invite(Session s, InMessage m) throws IOException {
        long id = m.readLong();
        Table t = s.table;
        Session v = s.server.sessions.stream().filter(c -> c.player != null && c.player.id == id && c.zone != null
                && c.zone == s.zone && c.table != t).findFirst().orElse(null);
        if (t == null || v == null) {
            s.send(error(m, 1, "Người chơi này không ở trong khu vực."));
            return;
        }
        s.send(ok(m));
        v.send(new OutMessage("INVITE").writeString(s.player.fullName).writeByte(t.room.id).writeShort(t.id).writeString(t.password));
    }

    /** The players of the zone who are not at the asker's table. */
    private static void listZonePlayer(Session s, InMessage m) throws IOException {
        List<Player> ps = new ArrayList<>();
        for (Session c : s.server.sessions)
            if (c.player != null && c.player != s.player && s.zone != null && c.zone == s.zone
                    && (c.table == null || c.table != s.table) && !ps.contains(c.player))
                ps.add(c.player);
        OutMessage o = ok(m).writeShort(ps.size());
        for (Player p : ps)
            o.writeLong(p.id).writeString(p.fullName).writeByte(p.male ? 1 : 0).writeLong(p.chipBalance).writeLong(p.starBalance)
                    .writeLong(0).writeShort(1).writeAscii("").writeShort(1);
        s.send(o);
    }

    private static void expressEmotion(Session s, InMessage m) throws IOException {
        byte id = m.readByte();
        Table t = s.table;
        int seat = t == null ? -1 : t.seatOf(s.player);
        if (seat >= 0)
            for (Session o : t.sessions)
                o.send(new OutMessage("SHOW_EMOTION").writeByte(seat).writeByte(id));
    }

    // ---- chat: each place (lobby, room, table) has its channel and its lines

    private static void chatLoad(Session s, InMessage m) throws IOException {
        m.readByte();
        int skip = m.readByte();
        int limit = m.readByte();
        List<ChatLine> all = s.server.model.chat.getOrDefault(path(s), List.of());
        int from = all.size() - 1 - skip;
        int n = Math.max(0, Math.min(limit, from + 1));
        OutMessage o = ok(m).writeByte(n);
        for (int i = 0; i < n; i++) {
            ChatLine l = all.get(from - i);
            o.writeLong(l.id()).writeString(l.name()).writeString(l.text());
        }
        s.send(o);
    }

    /** Kept and sent to everyone at the sender's place, the sender too. */
    private static void chatSend(Session s, InMessage m) throws IOException {
        String text = m.readString();
        byte channel = m.readByte();
        byte dataType = m.readByte();
        String data = m.readAscii();
        if (text.isEmpty())
            return;
        String place = path(s);
        s.server.model.chat.computeIfAbsent(place, k -> new ArrayList<>()).add(new ChatLine(s.player.id, s.player.fullName, text));
        for (Session o : s.server.sessions)
            if (o.player != null && path(o).equals(place))
                o.send(new OutMessage("CHAT.MSG").writeByte(channel).writeString(s.player.fullName).writeString(text)
                        .writeAscii(data).writeByte(dataType).writeLong(s.player.id));
    }

    // ---- side bets: watchers bet on a seated player while the match is young

    private static long betSum(Table t, long bettor, long target) {
        return t.bets.stream().filter(b -> (bettor == 0 || b[0] == bettor) && b[1] == target).mapToLong(b -> b[2]).sum();
    }

    private static void sideBetData(Session s, InMessage m) throws IOException {
        Table t = s.table;
        if (t == null) {
            s.send(error(m, 1, "Bạn không ở bàn nào."));
            return;
        }
        long left = t.betsClose - System.currentTimeMillis();
        OutMessage o = ok(m).writeInt(0).writeByte(t.playing && left > 0 ? (int) (left / 1000) : -1).writeByte(t.seatedCount());
        for (Player p : t.seats)
            if (p != null) {
                long mine = betSum(t, s.player.id, p.id);
                o.writeLong(p.id).writeString(p.fullName).writeAscii("").writeShort(1).writeLong(p.chipBalance).writeLong(p.starBalance)
                        .writeLong(0).writeByte(1).writeLong(betSum(t, 0, p.id)).writeLong(mine).writeLong(mine);
            }
        s.send(o);
    }

    private static void sideBet(Session s, InMessage m) throws IOException {
        long target = m.readLong();
        long amount = m.readLong();
        Table t = s.table;
        Player p = s.server.model.player(target);
        if (t == null || !t.playing || System.currentTimeMillis() > t.betsClose || t.seatOf(s.player) >= 0
                || amount <= 0 || amount > s.player.chipBalance || p == null || t.seatOf(p) < 0) {
            s.send(error(m, 1, "Không đặt cược được."));
            return;
        }
        t.bets.add(new long[]{s.player.id, target, amount});
        s.send(ok(m));
        for (Session o : t.sessions)
            o.send(new OutMessage("SIDE_BET.CREATED").writeLong(s.player.id).writeLong(target).writeLong(amount));
    }
}
