package com.tellelor.standin;

import static com.tellelor.standin.Commands.error;
import static com.tellelor.standin.Commands.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in game server: the matches of the board games: chess, xiangqi, mystery
 * xiangqi, caro, weiqi, checkers and othello. Each zone's Game deals the board and keeps it as the
 * moves leave it; the seats take turns from seat 0, and the server accepts each move of the player
 * whose turn it is and pushes it with the next turn to the table. It knows no game's rules (the
 * client's own rules decide which moves a player may make), so what a rule does beside the move
 * (othello's flips, weiqi's captures, castling's rook, en passant) is drawn by the clients but not
 * kept here. Checkers is the one exception: after a jump the server looks whether the same piece
 * can jump again, keeps the turn and pushes HINT. A match ends when a player surrenders
 * (PlaceCommands), runs out of turn or match time, both agree to a draw (ASK_DRAW, which the asker
 * may withdraw with DROP and the other decline with IGNORE), or both played MOVE_LIMIT moves.
 */
class BoardGameCommands {
    static final byte PLAY = Game.PLAY, ASKING = 4, ASKED = 5;
    /** Each player's moves before the match is drawn; chess, xiangqi and checkers show the rest. */
    static final int MOVE_LIMIT = 100;

    private static final Map<Table, TableMatch> MATCHES = new WeakHashMap<>();
    private static final Random RANDOM = new Random();

    static void register(Map<String, Commands.Handler> table) {
        for (String zone : new String[]{"chess", "xiangqi", "mystery_xiangqi", "caro", "weiqi", "checkers", "othello"})
            PlaceCommands.GAMES.put(zone, new Board());
        put(table, "PLAY", BoardGameCommands::play);
        put(table, "ASK_DRAW", BoardGameCommands::askDraw);
        put(table, "DROP", BoardGameCommands::drop);
        put(table, "IGNORE", BoardGameCommands::ignore);
    }

    /** At a board game's table, under the model's lock; elsewhere the code's other handler (card games share DROP and IGNORE). */
    private static void put(Map<String, Commands.Handler> table, String code, Commands.Handler h) {
        Commands.Handler other = table.get(code);
        table.put(code, (s, m) -> {
            synchronized (s.server.model) {
                if (s.table != null && PlaceCommands.game(s.table) instanceof Board)
                    h.handle(s, m);
                else if (other != null)
                    other.handle(s, m);
                else
                    s.send(error(m, 1, "Bạn không ở bàn cờ nào."));
            }
        });
    }

    /** The table's match: the one being played, else the last one (or a new board before the first). */
    static TableMatch match(Table t) {
        TableMatch x = MATCHES.get(t);
        if (x == null || t.playing && x.round != t.countdown) {
            switch (t.zone.code) {
                case "chess" -> x = new Chess();
                case "xiangqi", "mystery_xiangqi" -> x = new Xiangqi(t.zone.code.startsWith("mystery"));
                case "checkers" -> x = new Checkers();
                case "othello" -> x = new Othello();
                case "weiqi" -> x = new Weiqi(Math.max(9, Math.min(19, attr(t, "boardSize", 13))));
                default -> x = new Caro();
            }
            x.t = t;
            x.round = t.countdown;
            x.left = new long[]{minutes(t) * 60000L, minutes(t) * 60000L};
            MATCHES.put(t, x);
        }
        return x;
    }

    private static int attr(Table t, String key, int otherwise) {
        try {
            return Math.abs(Integer.parseInt(t.attrs.get(key)));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static int minutes(Table t) {
        return attr(t, "matchDuration", 10);
    }

    /** A seated player at a running match, or null after an error reply. */
    private static TableMatch playing(Session s, InMessage m) throws IOException {
        if (!s.table.playing || s.table.seatOf(s.player) < 0) {
            s.send(error(m, 1, "Không có ván đang chơi."));
            return null;
        }
        return match(s.table);
    }

    private static void play(Session s, InMessage m) throws IOException {
        TableMatch x = playing(s, m);
        if (x == null)
            return;
        int seat = x.t.seatOf(s.player);
        if (x.turn != seat) {
            s.send(error(m, 1, "Chưa đến lượt bạn."));
            return;
        }
        s.send(ok(m));
        boolean again = x.play(seat, m);
        x.moves[seat]++;
        long now = System.currentTimeMillis();
        x.left[seat] -= now - x.since - attr(x.t, "accDuration", 0) * 1000L;
        if (x.drawAsker >= 0) {
            x.drawAsker = -1;
            enterState(x.t, PLAY);
        }
        if (x.moves[0] >= MOVE_LIMIT && x.moves[1] >= MOVE_LIMIT) {
            draw(s.server, x.t, "Hòa do hết số nước.");
            return;
        }
        if (!again)
            x.turn = 1 - seat;
        turn(s.server, x);
    }

    /** The turn goes out to the table (with the moves left, where the game shows them); it is lost when the time runs out. */
    static void turn(StandInServer server, TableMatch x) throws IOException {
        x.since = System.currentTimeMillis();
        int seconds = attr(x.t, "turnDuration", 60);
        int matchSeconds = (int) Math.max(1, x.left[x.turn] / 1000);
        for (Session o : x.t.sessions) {
            o.send(new OutMessage("SET_TURN").writeByte(x.turn).writeShort(seconds).writeShort(matchSeconds));
            if (x.showsRemainingMoves() && o.player == x.t.seats[x.turn])
                o.send(new OutMessage("SET_REMAIN_TURN").writeByte(MOVE_LIMIT - x.moves[x.turn]));
        }
        int moves = x.moves[0] + x.moves[1], turn = x.turn;
        PlaceCommands.later(server, Math.min(seconds, matchSeconds), () -> {
            if (!x.t.playing || match(x.t) != x || x.moves[0] + x.moves[1] != moves || x.turn != turn)
                return;
            byte[] grades = new byte[2];
            long[] earned = new long[2];
            grades[1 - turn] = 1;
            earned[1 - turn] = PlaceCommands.bet(x.t);
            earned[turn] = -earned[1 - turn];
            PlaceCommands.gameOver(server, x.t, grades, earned, x.t.seats[turn].fullName + " hết giờ.");
        });
    }

    static void enterState(Table t, byte state) throws IOException {
        for (Session o : t.sessions)
            if (t.seatOf(o.player) >= 0)
                o.send(new OutMessage("ENTER_STATE").writeByte(state));
    }

    static void draw(StandInServer server, Table t, String title) throws IOException {
        PlaceCommands.gameOver(server, t, new byte[]{10, 10}, new long[2], title);
    }

    /** Offers a draw, or accepts the other player's offer. */
    private static void askDraw(Session s, InMessage m) throws IOException {
        TableMatch x = playing(s, m);
        if (x == null)
            return;
        int seat = x.t.seatOf(s.player);
        if (x.drawAsker == seat) {
            s.send(error(m, 1, "Bạn đã xin hòa."));
            return;
        }
        s.send(ok(m));
        if (x.drawAsker >= 0) {
            draw(s.server, x.t, "Hai bên đồng ý hòa.");
            return;
        }
        x.drawAsker = seat;
        for (Session o : x.t.sessions)
            if (x.t.seatOf(o.player) >= 0)
                o.send(new OutMessage("ENTER_STATE").writeByte(o == s ? ASKING : ASKED));
    }

    /** The asker withdraws his offer. */
    private static void drop(Session s, InMessage m) throws IOException {
        answer(s, m, true);
    }

    /** The other player declines the offer. */
    private static void ignore(Session s, InMessage m) throws IOException {
        answer(s, m, false);
    }

    private static void answer(Session s, InMessage m, boolean asker) throws IOException {
        TableMatch x = playing(s, m);
        if (x == null)
            return;
        if (x.drawAsker < 0 || (x.drawAsker == x.t.seatOf(s.player)) != asker) {
            s.send(error(m, 1, "Không có lời xin hòa nào."));
            return;
        }
        s.send(ok(m));
        x.drawAsker = -1;
        enterState(x.t, PLAY);
    }

    /** Every board game's Game: its default options, its states and its board. */
    static class Board implements Game {
        @Override
        public int seats(Table t) {
            switch (t.zone.code) {
                case "xiangqi" -> t.attrs.putIfAbsent("blockSoftware", "0");
                case "mystery_xiangqi" -> t.attrs.putIfAbsent("mysteryPolicy", "1");
                case "weiqi" -> t.attrs.putIfAbsent("boardSize", "13");
                default -> {
                }
            }
            if (!List.of("caro", "othello", "weiqi").contains(t.zone.code)) {
                t.attrs.putIfAbsent("matchDuration", "10");
                t.attrs.putIfAbsent("turnDuration", "90");
                t.attrs.putIfAbsent("accDuration", "0");
            }
            return 2;
        }

        /** waitStart; play (ASK_DRAW, SURRENDER); the asker's (DROP, SURRENDER); the other's (ASK_DRAW, IGNORE). */
        @Override
        public void writeStates(OutMessage m) throws IOException {
            m.writeByte(4).writeByte(WAIT_START).writeAscii("waitStart").writeByte(0).writeByte(0);
            state(m, PLAY, "play", "ASK_DRAW", "Xin hòa", 1, "SURRENDER", "Xin thua", 1);
            state(m, ASKING, "drawAsking", "DROP", "Rút lời xin hòa", 0, "SURRENDER", "Xin thua", 1);
            state(m, ASKED, "drawAsked", "ASK_DRAW", "Đồng ý hòa", 0, "IGNORE", "Không hòa", 0);
            m.writeByte(PLAY);
        }

        private static void state(OutMessage m, byte id, String code, String left, String leftName, int leftConfirm,
                                  String right, String rightName, int rightConfirm) throws IOException {
            m.writeByte(id).writeAscii(code).writeByte(0).writeByte(2)
                    .writeByte(1).writeAscii(left).writeString(leftName).writeByte(0).writeByte(leftConfirm)
                    .writeByte(2).writeAscii(right).writeString(rightName).writeByte(0).writeByte(rightConfirm);
        }

        @Override
        public void writeBoard(Table t, Session viewer, OutMessage m) throws IOException {
            match(t).writeBoard(m, t.seatOf(viewer.player));
        }

        @Override
        public void started(StandInServer server, Table t) throws IOException {
            turn(server, match(t));
        }
    }

    /** A table's match and its board; the subclasses know the board's wire form and their moves'. */
    abstract static class TableMatch {
        Table t;
        /** The table's countdown that started it; the seat to move; the seat that offers a draw (-1 none). */
        int round, turn, drawAsker = -1;
        /** The last move's squares (or cell), -1 before the first. */
        int from = -1, to = -1;
        /** Each seat's moves. */
        final int[] moves = new int[2];
        /** Each seat's match time left (ms), and when the turn began. */
        long[] left;
        long since;

        abstract void writeBoard(OutMessage m, int viewerSeat) throws IOException;

        /** Reads and records the seat's move and sends it to the table; true keeps the turn. */
        abstract boolean play(int seat, InMessage m) throws IOException;

        boolean showsRemainingMoves() {
            return false;
        }

        void push(OutMessage m) {
            for (Session o : t.sessions)
                o.send(m);
        }
    }

    /** A grid of cells (-1 empty, else the seat's stone), position = row·width + col from the top. */
    abstract static class Stones extends TableMatch {
        final int width, height;
        final byte[] cells;

        Stones(int width, int height) {
            this.width = width;
            this.height = height;
            cells = new byte[width * height];
            Arrays.fill(cells, (byte) -1);
        }

        @Override
        boolean play(int seat, InMessage m) throws IOException {
            to = m.readShort();
            cells[to] = (byte) seat;
            push(new OutMessage("MOVE").writeShort(to).writeByte(symbol(seat)));
            return false;
        }

        int symbol(int seat) {
            return seat;
        }

        /** Four cells a byte, two bits each from the high bits; value(cell) of each. */
        byte[] packed(int empty, int stone) {
            byte[] b = new byte[(cells.length + 3) / 4];
            for (int i = 0; i < cells.length; i++)
                b[i / 4] |= (cells[i] < 0 ? empty : cells[i] + stone) << (6 - 2 * (i % 4));
            for (int i = cells.length; i < b.length * 4; i++)
                b[i / 4] |= empty << (6 - 2 * (i % 4));
            return b;
        }
    }

    /** 15×15; the cells as a run-length list (a symbol, or minus the count of empty cells). */
    static class Caro extends Stones {
        Caro() {
            super(15, 15);
        }

        @Override
        void writeBoard(OutMessage m, int viewerSeat) throws IOException {
            List<Byte> runs = new ArrayList<>();
            int empty = 0;
            for (byte c : cells) {
                if (c < 0 && empty < 127) {
                    empty++;
                    continue;
                }
                if (empty > 0)
                    runs.add((byte) -empty);
                empty = c < 0 ? 1 : 0;
                if (c >= 0)
                    runs.add(c);
            }
            byte[] b = new byte[runs.size()];
            for (int i = 0; i < b.length; i++)
                b[i] = runs.get(i);
            m.writeByte(width).writeByte(height).writeShort(to).writeBytes(b);
        }
    }

    /** 8×8 with the four middle stones; 2 = empty; then whose turn it is. */
    static class Othello extends Stones {
        Othello() {
            super(8, 8);
            cells[27] = cells[36] = 1;
            cells[28] = cells[35] = 0;
        }

        @Override
        void writeBoard(OutMessage m, int viewerSeat) throws IOException {
            m.writeByte(width).writeByte(height).writeBytes(packed(2, 0)).writeByte(turn);
        }
    }

    /** The table's boardSize; 0 = empty, 1 = seat 0's stone, 2 = seat 1's; the captures are the clients'. */
    static class Weiqi extends Stones {
        Weiqi(int size) {
            super(size, size);
        }

        @Override
        int symbol(int seat) {
            return seat + 1;
        }

        @Override
        void writeBoard(OutMessage m, int viewerSeat) throws IOException {
            m.writeByte(height).writeByte(width).writeBytes(packed(0, 1)).writeShort(to)
                    .writeShort(moves[0] + moves[1]).writeShort(0).writeShort(0);
        }
    }

    /** Pieces by id (negative for seat 1) with their square (-1 taken) and type; moves are from, to. */
    abstract static class Pieces extends TableMatch {
        final Map<Byte, Integer> square = new LinkedHashMap<>();
        final Map<Byte, Integer> type = new HashMap<>();

        /** The piece of each side: seat 0's on the square, seat 1's on the mirrored one. */
        void add(int type, int index, int square) {
            for (int seat = 0; seat < 2; seat++) {
                byte id = (byte) ((seat == 0 ? 1 : -1) * (((type + 1) << 3) | index));
                this.square.put(id, seat == 0 ? square : mirrored(square));
                this.type.put(id, type);
            }
        }

        abstract int mirrored(int square);

        Byte at(int square) {
            for (Map.Entry<Byte, Integer> e : this.square.entrySet())
                if (e.getValue() == square)
                    return e.getKey();
            return null;
        }

        /** Moves what stands on from (if anything) and takes what stood on to; returns the taken piece. */
        Byte move() {
            Byte mover = at(from), taken = at(to);
            if (taken != null && !taken.equals(mover))
                square.put(taken, -1);
            if (mover != null)
                square.put(mover, to);
            return taken;
        }

        @Override
        boolean showsRemainingMoves() {
            return true;
        }

        /** The piece that moved blinks for the other player. */
        void highlight(int seat) throws IOException {
            for (Session o : t.sessions)
                if (o.player != t.seats[seat])
                    o.send(new OutMessage("HIGHLIGHT").writeByte(to));
        }
    }

    /** Square = col + row·8, seat 0 (white) on rows 0-1; PLAY may add the promoted type (1 queen … 4 knight). */
    static class Chess extends Pieces {
        final Set<Byte> moved = new HashSet<>();

        Chess() {
            add(0, 0, 4);
            add(1, 0, 3);
            for (int i = 0; i < 2; i++) {
                add(2, i, 7 * i);
                add(4, i, 1 + 5 * i);
                add(3, i, 2 + 3 * i);
            }
            for (int i = 0; i < 8; i++)
                add(5, i, 8 + i);
        }

        @Override
        int mirrored(int square) {
            return square + (7 - 2 * (square / 8)) * 8;
        }

        @Override
        void writeBoard(OutMessage m, int viewerSeat) throws IOException {
            m.writeByte(square.size());
            for (Map.Entry<Byte, Integer> e : square.entrySet())
                m.writeByte(e.getKey()).writeByte((type.get(e.getKey()) + 1) << 3).writeByte(e.getValue()).writeByte(moved.contains(e.getKey()) ? 1 : 0);
            m.writeByte(from).writeByte(to);
        }

        @Override
        boolean play(int seat, InMessage m) throws IOException {
            from = m.readByte();
            to = m.readByte();
            Byte mover = at(from);
            move();
            push(new OutMessage("MOVE").writeByte(from).writeByte(to));
            if (mover != null) {
                moved.add(mover);
                if (m.hasMore()) {
                    type.put(mover, (int) m.readByte());
                    push(new OutMessage("CHANGE_PIECE").writeByte(mover).writeByte((type.get(mover) + 1) << 3));
                }
            }
            highlight(seat);
            return false;
        }
    }

    /**
     * Square = col + row·9, seat 0 (red) on rows 0-3. In mystery xiangqi every piece but the
     * generals starts face down where its id's type stands and moves as that type; its own type is
     * dealt at random from its side's pieces and shown (in MOVE) when it first moves or is taken.
     */
    static class Xiangqi extends Pieces {
        final boolean mystery;
        /** The face-down pieces' own types, and the pieces taken while face down. */
        final Map<Byte, Integer> hidden = new HashMap<>();
        final List<Byte> takenHidden = new ArrayList<>();

        Xiangqi(boolean mystery) {
            this.mystery = mystery;
            add(0, 0, 4);
            // advisors, elephants, chariots, cannons, horses: type and the squares of the pair
            for (int[] p : new int[][]{{1, 3, 5}, {2, 2, 6}, {3, 0, 8}, {4, 19, 25}, {5, 1, 7}}) {
                add(p[0], 1, p[1]);
                add(p[0], 2, p[2]);
            }
            for (int i = 1; i <= 5; i++)
                add(6, i, 25 + 2 * i);
            if (mystery)
                for (int seat = 0; seat < 2; seat++) {
                    List<Byte> ids = new ArrayList<>();
                    List<Integer> types = new ArrayList<>();
                    for (Byte id : square.keySet())
                        if ((id < 0) == (seat == 1) && type.get(id) != 0) {
                            ids.add(id);
                            types.add(type.get(id));
                        }
                    Collections.shuffle(types, RANDOM);
                    for (int i = 0; i < ids.size(); i++)
                        hidden.put(ids.get(i), types.get(i));
                }
        }

        @Override
        int mirrored(int square) {
            return square + (9 - 2 * (square / 9)) * 9;
        }

        @Override
        void writeBoard(OutMessage m, int viewerSeat) throws IOException {
            m.writeByte(square.size());
            for (Map.Entry<Byte, Integer> e : square.entrySet())
                m.writeByte(e.getKey()).writeByte((type.get(e.getKey()) + 1) << 3).writeByte(e.getValue())
                        .writeByte(hidden.containsKey(e.getKey()) ? 0 : 1);
            m.writeByte(mystery ? 1 : 0).writeByte(takenHidden.size());
            for (Byte id : takenHidden)
                m.writeByte(id);
            m.writeByte(from).writeByte(to);
        }

        @Override
        boolean play(int seat, InMessage m) throws IOException {
            from = m.readByte();
            to = m.readByte();
            Byte mover = at(from), taken = move();
            List<Byte> shown = new ArrayList<>();
            for (Byte id : new Byte[]{mover, taken})
                if (id != null && hidden.containsKey(id)) {
                    type.put(id, hidden.remove(id));
                    shown.add(id);
                    if (id.equals(taken))
                        takenHidden.add(id);
                }
            OutMessage o = new OutMessage("MOVE").writeByte(from).writeByte(to).writeByte(shown.size());
            for (Byte id : shown)
                o.writeByte(id).writeByte((type.get(id) + 1) << 3);
            push(o);
            highlight(seat);
            return false;
        }
    }

    /**
     * 8×8, the 32 dark squares: square = row·4 + k, seat 0's men on rows 0-2 (1 = seat 0's man, 2
     * = seat 1's, 3 and 4 their kings). A jump takes the piece between, a man reaching the far row
     * is crowned; a piece that jumped and can jump again keeps the turn (HINT).
     */
    static class Checkers extends TableMatch {
        final byte[] cells = new byte[32];
        int locked = -1;

        Checkers() {
            for (int i = 0; i < 12; i++) {
                cells[i] = 1;
                cells[31 - i] = 2;
            }
        }

        @Override
        boolean showsRemainingMoves() {
            return true;
        }

        @Override
        void writeBoard(OutMessage m, int viewerSeat) throws IOException {
            byte[] b = new byte[16];
            for (int i = 0; i < 32; i++)
                b[i / 2] |= cells[i] << (i % 2 == 0 ? 4 : 0);
            m.writeByte(4).writeByte(8).writeBytes(b).writeByte(viewerSeat == turn ? locked : -1);
        }

        /** The square at a row and a column of the 8 (-1 off the board). */
        static int square(int row, int col) {
            return row < 0 || row > 7 || col < 0 || col > 7 ? -1 : row * 4 + col / 2;
        }

        static int col(int square) {
            return square % 4 * 2 + square / 4 % 2;
        }

        @Override
        boolean play(int seat, InMessage m) throws IOException {
            from = m.readByte();
            to = m.readByte();
            push(new OutMessage("MOVE").writeByte(from).writeByte(to));
            byte piece = cells[from];
            int row = to / 4;
            cells[from] = 0;
            boolean jumped = Math.abs(row - from / 4) == 2;
            if (jumped)
                cells[square((row + from / 4) / 2, (col(to) + col(from)) / 2)] = 0;
            boolean crowned = piece == 1 && row == 7 || piece == 2 && row == 0;
            cells[to] = (byte) (crowned ? piece + 2 : piece);
            locked = jumped && !crowned && canJump(to) ? to : -1;
            if (locked >= 0)
                t.sessionOf(t.seats[seat]).send(new OutMessage("HINT").writeByte(locked));
            return locked >= 0;
        }

        /** Whether the piece on the square has an enemy piece beside it with an empty square behind. */
        boolean canJump(int square) {
            byte piece = cells[square];
            int row = square / 4, col = col(square);
            for (int dr = -1; dr <= 1; dr += 2) {
                if (piece == 1 && dr < 0 || piece == 2 && dr > 0)
                    continue;
                for (int dc = -1; dc <= 1; dc += 2) {
                    int over = square(row + dr, col + dc), land = square(row + 2 * dr, col + 2 * dc);
                    if (land >= 0 && cells[land] == 0 && cells[over] != 0 && cells[over] % 2 != piece % 2)
                        return true;
                }
            }
            return false;
        }
    }
}
