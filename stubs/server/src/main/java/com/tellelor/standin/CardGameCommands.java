package com.tellelor.standin;

import static com.tellelor.standin.Commands.error;
import static com.tellelor.standin.Commands.ok;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in game server: the commands of the card games' matches. It deals a shuffled
 * deck, takes each command of the player whose turn it is, pushes the move to everyone at the
 * table, passes the turn on and ends the match when a hand is empty. It knows no game rules: the
 * client's own rules decide what may be sent. Card ids are the wire ids.
 */
class CardGameCommands {
    /** What a command does: lay the sent cards on the table, pass, draw from the deck, eat the last laid card, submit or hint lines. */
    enum Act { FIRE, SEND, PASS, DRAW, EAT, SUBMIT, HINT }

    /** A state command; line: the 1-based line that its cards go to, of the seat's own (0: the centre). */
    record Command(String code, int fill, Act act, int line) {
        Command(String code, int fill, Act act) {
            this(code, fill, act, 0);
        }
    }

    /** A card match in play at a table. */
    static final class Match {
        final Map<Integer, List<Byte>> hands = new TreeMap<>();
        final List<Byte> deck = new ArrayList<>();
        /** The last cards laid and the seat that laid them. */
        byte[] laid = new byte[0];
        int laidBy = -1, laidLine;
        int turn;
        final Map<Integer, byte[][]> submitted = new LinkedHashMap<>();
    }

    static final Map<Table, Match> MATCHES = new HashMap<>();

    static final int TURN_SECONDS = 30;

    /** A game played with cards dealt into a hand line: its hand size, its turn state's mode and commands, its deck. */
    static class CardGame implements Game {
        final int hand;
        final int mode;
        final String state;
        final Command[] commands;

        CardGame(int hand, int mode, String state, Command... commands) {
            this.hand = hand;
            this.mode = mode;
            this.state = state;
            this.commands = commands;
        }

        List<Byte> deck() {
            List<Byte> d = new ArrayList<>();
            for (int i = 0; i < 52; i++)
                d.add((byte) i);
            return d;
        }

        @Override
        public int seats(Table t) {
            String n = t.attrs.get("maxNumberOfSlot");
            return n == null || n.isEmpty() ? 4 : Integer.parseInt(n);
        }

        @Override
        public void writeStates(OutMessage m) throws IOException {
            m.writeByte(2).writeByte(WAIT_START).writeAscii("waitStart").writeByte(0).writeByte(0)
                    .writeByte(PLAY).writeAscii(state).writeByte(mode).writeByte(commands.length);
            for (int i = 0; i < commands.length; i++)
                m.writeByte(i + 1).writeAscii(commands[i].code).writeString(commands[i].code).writeByte(commands[i].fill).writeByte(0);
            m.writeByte(PLAY);
        }

        /** Each seat's hand (open to its own player only), the deck face down and the last laid cards. */
        @Override
        public void writeBoard(Table t, Session viewer, OutMessage m) throws IOException {
            Match g = MATCHES.get(t);
            if (g == null || !t.playing) {
                m.writeByte(0);
                return;
            }
            m.writeByte(g.hands.size() + 1);
            for (Map.Entry<Integer, List<Byte>> e : g.hands.entrySet()) {
                m.writeByte(e.getKey()).writeByte(1).writeByte(1);
                writeLine(m, e.getValue(), t.seats[e.getKey()] == viewer.player);
            }
            m.writeByte(-1).writeByte(g.laid.length > 0 && g.laidLine == 0 ? 2 : 1).writeByte(1).writeByte(g.deck.size());
            if (g.laid.length > 0 && g.laidLine == 0)
                m.writeByte(1).writeByte(-g.laid.length).writeBytes(g.laid);
        }

        @Override
        public void starting(Table t) {
            deal(t);
        }

        @Override
        public void started(StandInServer server, Table t) throws IOException {
            // the client lays out START_MATCH's cards after its collect animation
            PlaceCommands.later(server, 2, () -> turn(t, MATCHES.get(t).turn));
        }
    }

    static final Map<String, CardGame> CARD_GAMES = new LinkedHashMap<>();

    static {
        Command fire = new Command("FIRE_CARD", 1, Act.FIRE), pass = new Command("PASS_TURN", 0, Act.PASS);
        CARD_GAMES.put("1", new CardGame(13, 0, "turn", pass, fire));
        CARD_GAMES.put("sam", new CardGame(10, 0, "turn", pass, fire));
        // phỏm: a seat's line 2 holds its bands and eaten cards, line 4 its discards
        CARD_GAMES.put("0", new CardGame(9, 0, "turn", new Command("TAKE", 0, Act.DRAW),
                new Command("EAT", 0, Act.EAT), new Command("REMOVE", 1, Act.FIRE, 4), new Command("DROP_BAND", 1, Act.FIRE, 2),
                new Command("SEND_CARD", 1, Act.SEND, 2), new Command("DROP_AVAILABLE_BAND", 0, Act.PASS)));
        CARD_GAMES.put("maubinh", new CardGame(13, 0, "prepare", new Command("SUBMIT", 1, Act.SUBMIT),
                new Command("IGNORE", 0, Act.PASS), new Command("HINT", 0, Act.HINT)) {
            @Override
            public void writeBoard(Table t, Session viewer, OutMessage m) throws IOException {
                Match g = MATCHES.get(t);
                if (g == null || !t.playing) {
                    m.writeByte(0);
                    return;
                }
                m.writeByte(g.hands.size());
                for (Map.Entry<Integer, List<Byte>> e : g.hands.entrySet()) {
                    boolean open = t.seats[e.getKey()] == viewer.player;
                    List<Byte> h = e.getValue();
                    m.writeByte(e.getKey()).writeByte(3);
                    for (int l = 0; l < 3; l++) {
                        m.writeByte(l + 1);
                        writeLine(m, h.subList(l * 5, Math.min(h.size(), l * 5 + 5)), open);
                    }
                }
            }

            /** Everyone arranges his lines at once: the turn of all seats. */
            @Override
            public void started(StandInServer server, Table t) throws IOException {
                PlaceCommands.later(server, 2, () -> turn(t, -1));
            }
        });
        for (Map.Entry<String, CardGame> e : CARD_GAMES.entrySet())
            PlaceCommands.GAMES.put(e.getKey(), e.getValue());
    }

    static void register(Map<String, Commands.Handler> table) {
        for (CardGame game : CARD_GAMES.values())
            for (Command c : game.commands)
                table.put(c.code, (s, m) -> {
                    synchronized (s.server.model) {
                        command(s, m);
                    }
                });
    }

    static void writeLine(OutMessage m, List<Byte> cards, boolean open) throws IOException {
        if (!open) {
            m.writeByte(cards.size());
            return;
        }
        m.writeByte(-cards.size()).writeBytes(bytes(cards));
    }

    static byte[] bytes(List<Byte> l) {
        byte[] b = new byte[l.size()];
        for (int i = 0; i < b.length; i++)
            b[i] = l.get(i);
        return b;
    }

    static CardGame game(Table t) {
        return CARD_GAMES.get(t.zone.code);
    }

    /** Deals the shuffled deck, a hand to each seated player; the first seated starts. */
    static Match deal(Table t) {
        CardGame game = game(t);
        Match g = new Match();
        g.deck.addAll(game.deck());
        Collections.shuffle(g.deck);
        for (int i = 0; i < t.seats.length; i++)
            if (t.seats[i] != null) {
                List<Byte> dealt = g.deck.subList(0, game.hand);
                g.hands.put(i, new ArrayList<>(dealt));
                dealt.clear();
            }
        g.turn = g.hands.keySet().iterator().next();
        MATCHES.put(t, g);
        return g;
    }

    /** The cards in the hand of the player's seat, or none. */
    static byte[] hand(Session s) {
        Match g = s.table == null ? null : MATCHES.get(s.table);
        return g == null ? new byte[0] : bytes(g.hands.getOrDefault(s.table.seatOf(s.player), List.of()));
    }

    static void turn(Table t, int seat) throws IOException {
        Match g = MATCHES.get(t);
        if (g == null || !t.playing)
            return;
        g.turn = seat;
        for (Session o : t.sessions)
            o.send(new OutMessage("SET_TURN").writeByte(seat).writeShort(TURN_SECONDS).writeShort(0));
    }

    static int next(Match g, int seat) {
        List<Integer> seats = new ArrayList<>(g.hands.keySet());
        return seats.get((seats.indexOf(seat) + 1) % seats.size());
    }

    static void move(Table t, byte[] cards, int from, int fromLine, int to, int toLine) throws IOException {
        for (Session o : t.sessions)
            o.send(new OutMessage("MOVE").writeBytes(cards).writeByte(from).writeByte(fromLine).writeByte(to)
                    .writeByte(toLine).writeByte(0));
    }

    /** A state command of the player whose turn it is; its payload: the selected cards (bytes, or one byte in mode 1). */
    private static void command(Session s, InMessage m) throws IOException {
        Table t = s.table;
        CardGame game = t == null ? null : game(t);
        Match g = game == null ? null : MATCHES.get(t);
        int seat = t == null ? -1 : t.seatOf(s.player);
        Command c = game == null ? null : java.util.Arrays.stream(game.commands).filter(x -> x.code.equals(m.code())).findFirst().orElse(null);
        if (g == null || !t.playing || c == null || seat < 0 || !g.hands.containsKey(seat)) {
            s.send(error(m, 1, "Không có ván đang chơi."));
            return;
        }
        if (g.turn >= 0 && seat != g.turn) {
            s.send(error(m, 1, "Chưa đến lượt bạn."));
            return;
        }
        List<Byte> hand = g.hands.get(seat);
        ByteBuffer in = ByteBuffer.wrap(m.payload());
        switch (c.act) {
            case FIRE, SEND -> {
                byte[] cards;
                if (game.mode == 1)
                    cards = new byte[] {in.get()};
                else {
                    cards = new byte[in.getShort()];
                    in.get(cards);
                }
                for (byte b : cards)
                    if (!hand.contains(b)) {
                        s.send(error(m, 1, "Lá bài không có trên tay bạn."));
                        return;
                    }
                s.send(ok(m));
                for (byte b : cards)
                    hand.remove((Byte) b);
                if (c.act == Act.SEND) {
                    move(t, cards, seat, 1, next(g, seat), c.line);
                } else {
                    g.laid = cards;
                    g.laidBy = seat;
                    g.laidLine = c.line;
                    move(t, cards, seat, 1, c.line == 0 ? -1 : seat, Math.max(1, c.line));
                }
                if (hand.isEmpty()) {
                    end(s.server, t, seat);
                    return;
                }
                // only a card laid on the table (in phỏm: a discard) ends the turn
                if (c.act == Act.FIRE && (c.line == 0 || c.line == 4))
                    turn(t, next(g, seat));
            }
            case PASS -> {
                s.send(ok(m));
                if (g.turn >= 0)
                    turn(t, next(g, seat));
            }
            case DRAW -> {
                if (g.deck.isEmpty()) {
                    s.send(error(m, 1, "Hết bài để bốc."));
                    return;
                }
                s.send(ok(m));
                byte card = g.deck.remove(0);
                hand.add(card);
                for (Session o : t.sessions)
                    o.send(new OutMessage("MOVE").writeBytes(new byte[] {o == s ? card : -1}).writeByte(-1).writeByte(1)
                            .writeByte(seat).writeByte(1).writeByte(0));
            }
            case EAT -> {
                if (g.laid.length == 0 || g.laidBy == seat) {
                    s.send(error(m, 1, "Không có lá bài để ăn."));
                    return;
                }
                s.send(ok(m));
                byte card = g.laid[g.laid.length - 1];
                hand.add(card);
                move(t, new byte[] {card}, g.laidBy, Math.max(1, g.laidLine), seat, 2);
                g.laid = new byte[0];
            }
            case SUBMIT -> {
                int n = in.get();
                byte[][] lines = new byte[n][];
                for (int i = 0; i < n; i++) {
                    lines[i] = new byte[in.getShort()];
                    in.get(lines[i]);
                }
                s.send(ok(m));
                g.submitted.put(seat, lines);
                if (g.submitted.size() == g.hands.size())
                    compare(s.server, t, g);
            }
            case HINT -> {
                // a plain hint, no rules: the hand by face value (ace high), the highest cards in the first line
                s.send(ok(m));
                List<Byte> sorted = new ArrayList<>(hand);
                sorted.sort(java.util.Comparator.comparingInt(b -> -((b % 13 + 12) % 13)));
                s.send(new OutMessage("SHOW_PLAYER_CARD").writeByte(seat).writeBytes(bytes(sorted)).writeAscii("").writeShort(0));
            }
        }
    }

    /** Mậu binh: every hand shown, the comparison's one round (each line by the order of submission), then the end. */
    private static void compare(StandInServer server, Table t, Match g) throws IOException {
        OutMessage drop = new OutMessage("DROP").writeByte(1).writeByte(g.submitted.size());
        int first = g.submitted.keySet().iterator().next();
        for (Map.Entry<Integer, byte[][]> e : g.submitted.entrySet()) {
            byte[] all = new byte[13];
            int k = 0;
            for (byte[] l : e.getValue())
                for (byte b : l)
                    all[k++] = b;
            for (Session o : t.sessions)
                o.send(new OutMessage("SHOW_PLAYER_CARD").writeByte(e.getKey()).writeBytes(all).writeAscii("").writeShort(0));
            int point = e.getKey() == first ? 3 : -3;
            drop.writeByte(e.getKey()).writeAscii("").writeAscii("").writeByte(point).writeByte(3);
            // the client titles each line with its band name: here the line's own name
            for (int b = 1; b <= 3; b++)
                drop.writeByte(b).writeString("Chi " + b).writeByte(point / 3);
        }
        for (Session o : t.sessions)
            o.send(drop);
        PlaceCommands.later(server, 3, () -> end(server, t, first));
    }

    /** The match ends: the winner takes the bet from each other player. */
    static void end(StandInServer server, Table t, int winner) throws IOException {
        MATCHES.remove(t);
        byte[] grades = new byte[t.seats.length];
        long[] earned = new long[t.seats.length];
        int bet = PlaceCommands.bet(t);
        for (int i = 0; i < t.seats.length; i++) {
            grades[i] = (byte) (i == winner ? 1 : 0);
            earned[i] = i == winner ? (long) bet * (t.seatedCount() - 1) : -bet;
        }
        PlaceCommands.gameOver(server, t, grades, earned, t.seats[winner].fullName + " thắng.");
    }
}
