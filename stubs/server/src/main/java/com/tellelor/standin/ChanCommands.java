package com.tellelor.standin;

import static com.tellelor.standin.CardGameCommands.MATCHES;
import static com.tellelor.standin.CardGameCommands.bytes;
import static com.tellelor.standin.CardGameCommands.move;
import static com.tellelor.standin.CardGameCommands.next;
import static com.tellelor.standin.CardGameCommands.turn;
import static com.tellelor.standin.Commands.error;
import static com.tellelor.standin.Commands.ok;

import com.tellelor.standin.CardGameCommands.CardGame;
import com.tellelor.standin.CardGameCommands.Command;
import com.tellelor.standin.CardGameCommands.Match;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in game server: the matches of chắn (zone chan) and tam cúc (zone tamcuc), on
 * CardGameCommands' deal, turn, move and end. It knows no game rules: the client's own rules decide
 * what may be sent. Chắn: a seat's line 1 is its hand, line 2 what it ate, line 3 the card it laid
 * or drew. Each seat has a state of its own, so that one of the buttons that share a place shows:
 * wait (GRAB the last laid card out of turn), turn (EAT it, TAKE a card from the deck, IGNORE:
 * pass), drawn (DROP, sent as DROP_REQ: leave the drawn card, pass), discard (REMOVE: lay a card,
 * pass). The first seated gets the turned-up card (20) and discards first. After each eat or grab
 * the eater is asked for a declaration (push DROP): a declaration (DROP_BAND or
 * DROP_AVAILABLE_BAND) is shown to all (SPREAD) and wins the match; closing the board plays on.
 * Tam cúc: cards laid (open, or face down to the others with FOLD) go to the centre; an empty hand
 * wins.
 */
class ChanCommands {
    private static final byte WAIT = 3, TURN = 4, DRAWN = 5, DISCARD = 6;

    /** Chắn: each seat's state; the card turned up at the deal, until the match started; who may declare. */
    private static final Map<Table, byte[]> STATES = new HashMap<>();
    private static final Map<Table, Byte> REVEALED = new HashMap<>();
    private static final Map<Table, Integer> DECLARER = new HashMap<>();

    private static final List<String> CHAN = List.of("GRAB", "EAT", "TAKE", "IGNORE", "DROP_REQ", "REMOVE", "DROP_BAND", "DROP_AVAILABLE_BAND");
    private static final List<String> TAM_CUC = List.of("FOLD", "PASS_TURN", "OPEN", "FIRE_CARD");

    static {
        CardGameCommands.CARD_GAMES.put("chan", new CardGame(19, 0, "turn") {
            /** 25 faces (values 2-9 of the three letters, and 1 of the first for the chi chi), four of each. */
            @Override
            List<Byte> deck() {
                List<Byte> d = new ArrayList<>();
                for (int s = 0; s < 4; s++) {
                    d.add((byte) (s * 30 + 3));
                    for (int v = 2; v <= 9; v++)
                        for (int c = 0; c < 3; c++)
                            d.add((byte) (s * 30 + v * 3 + c));
                }
                return d;
            }

            /** Four seats; the stand-in's own tables get the attributes the client needs. */
            @Override
            public int seats(Table t) {
                t.attrs.putIfAbsent("pigType", "1");
                t.attrs.putIfAbsent("restriction", "1");
                return 4;
            }

            @Override
            public void writeStates(OutMessage m) throws IOException {
                m.writeByte(5).writeByte(WAIT_START).writeAscii("waitStart").writeByte(0).writeByte(0);
                state(m, WAIT, "wait", "GRAB", 1);
                state(m, TURN, "turn", "EAT", 1, "TAKE", 0, "IGNORE", 0);
                state(m, DRAWN, "drawn", "DROP", 0);
                state(m, DISCARD, "discard", "REMOVE", 1);
                m.writeByte(WAIT);
            }

            /** START_MATCH: the deal (the turned-up card goes to the first player's pile, deal slot seat + 1) and my hand. */
            @Override
            public void writeBoard(Table t, Session viewer, OutMessage m) throws IOException {
                Byte revealed = REVEALED.get(t);
                if (revealed == null) {
                    super.writeBoard(t, viewer, m);
                    return;
                }
                Match g = MATCHES.get(t);
                m.writeByte(revealed).writeByte(g.turn + 1).writeByte(g.hands.size());
                for (int seat : g.hands.keySet())
                    m.writeByte(seat + 1).writeByte(seat);
                m.writeBytes(bytes(g.hands.getOrDefault(t.seatOf(viewer.player), List.of())));
            }

            /** The first player gets the turned-up card, a twentieth. */
            @Override
            public void starting(Table t) {
                Match g = CardGameCommands.deal(t);
                byte c = g.deck.remove(0);
                g.hands.get(g.turn).add(c);
                REVEALED.put(t, c);
                byte[] states = new byte[t.seats.length];
                Arrays.fill(states, WAIT);
                STATES.put(t, states);
                DECLARER.remove(t);
            }

            @Override
            public void started(StandInServer server, Table t) throws IOException {
                REVEALED.remove(t);
                Match g = MATCHES.get(t);
                PlaceCommands.later(server, 2, () -> {
                    if (t.playing && MATCHES.get(t) == g) {
                        turn(t, g.turn);
                        enter(t, g.turn, DISCARD);
                    }
                });
            }
        });
        CardGameCommands.CARD_GAMES.put("tamcuc", new CardGame(8, 0, "turn", new Command("FOLD", 1, null),
                new Command("PASS_TURN", 0, null), new Command("OPEN", 1, null), new Command("FIRE_CARD", 1, null)) {
            /** 32 cards: of each colour 5 tốt (id 0/1), 2 each of mã, pháo, xe, tượng, sĩ, 1 tướng (12/13). */
            @Override
            List<Byte> deck() {
                List<Byte> d = new ArrayList<>();
                for (int k = 0; k < 7; k++)
                    for (int n = 0; n < (k == 0 ? 5 : k == 6 ? 1 : 2); n++)
                        for (int c = 0; c < 2; c++)
                            d.add((byte) (k * 2 + c));
                return d;
            }

            @Override
            public int seats(Table t) {
                t.attrs.putIfAbsent("maxNumberOfSlot", "3");
                return super.seats(t);
            }

            /** Eight cards a seat; the cards left over are set aside. */
            @Override
            public void starting(Table t) {
                CardGameCommands.deal(t).deck.clear();
            }
        });
        for (String zone : List.of("chan", "tamcuc"))
            PlaceCommands.GAMES.put(zone, CardGameCommands.CARD_GAMES.get(zone));
    }

    /** At a chắn or tam cúc table; elsewhere the code's other handler (other games share these codes). */
    static void register(Map<String, Commands.Handler> table) {
        for (String code : CHAN)
            put(table, code);
        for (String code : TAM_CUC)
            put(table, code);
    }

    private static void put(Map<String, Commands.Handler> table, String code) {
        Commands.Handler other = table.get(code);
        table.put(code, (s, m) -> {
            synchronized (s.server.model) {
                if (s.table != null && List.of("chan", "tamcuc").contains(s.table.zone.code))
                    command(s, m);
                else if (other != null)
                    other.handle(s, m);
                else
                    s.send(error(m, 1, "Không có ván đang chơi."));
            }
        });
    }

    /** A state: its commands as (code, fill) pairs, at positions 1, 2, … */
    private static void state(OutMessage m, byte id, String code, Object... commands) throws IOException {
        m.writeByte(id).writeAscii(code).writeByte(0).writeByte(commands.length / 2);
        for (int i = 0; i < commands.length; i += 2)
            m.writeByte(i / 2 + 1).writeAscii((String) commands[i]).writeString((String) commands[i]).writeByte((Integer) commands[i + 1])
                    .writeByte(0);
    }

    /** The seat's player goes to the state. */
    private static void enter(Table t, int seat, byte state) throws IOException {
        STATES.get(t)[seat] = state;
        Session s = t.sessionOf(t.seats[seat]);
        if (s != null)
            s.send(new OutMessage("ENTER_STATE").writeByte(state));
    }

    /** The sent cards (short count, bytes), or null if one is not in the hand. */
    private static byte[] cards(InMessage m, List<Byte> hand) {
        byte[] cards = m.readBytes();
        for (byte b : cards)
            if (!hand.contains(b))
                return null;
        for (byte b : cards)
            hand.remove((Byte) b);
        return cards;
    }

    private static void command(Session s, InMessage m) throws IOException {
        Table t = s.table;
        Match g = MATCHES.get(t);
        int seat = t.seatOf(s.player);
        String code = m.code();
        boolean chan = t.zone.code.equals("chan");
        if (g == null || !t.playing || seat < 0 || !g.hands.containsKey(seat) || !(chan ? CHAN : TAM_CUC).contains(code)) {
            s.send(error(m, 1, "Không có ván đang chơi."));
            return;
        }
        int state = switch (code) {
            case "GRAB" -> WAIT;
            case "EAT", "TAKE", "IGNORE" -> TURN;
            case "DROP_REQ" -> DRAWN;
            case "REMOVE" -> DISCARD;
            default -> -1;
        };
        if (!chan ? seat != g.turn : state < 0 ? !Integer.valueOf(seat).equals(DECLARER.get(t)) : STATES.get(t)[seat] != state) {
            s.send(error(m, 1, "Chưa đến lượt bạn."));
            return;
        }
        if (code.equals("TAKE") && g.deck.isEmpty()) {
            s.send(error(m, 1, "Hết bài để bốc."));
            return;
        }
        if ((code.equals("EAT") || code.equals("GRAB")) && g.laid.length == 0) {
            s.send(error(m, 1, "Không có lá bài để ăn."));
            return;
        }
        List<Byte> hand = g.hands.get(seat);
        byte[] cards = List.of("REMOVE", "EAT", "GRAB", "FOLD", "OPEN", "FIRE_CARD").contains(code) ? cards(m, hand) : new byte[0];
        if (cards == null) {
            s.send(error(m, 1, "Lá bài không có trên tay bạn."));
            return;
        }
        byte[] spreads = code.equals("DROP_BAND") ? m.readBytes() : new byte[0];
        s.send(ok(m));
        switch (code) {
            case "REMOVE" -> {
                g.laid = cards;
                g.laidBy = seat;
                move(t, cards, seat, 1, seat, 3);
                pass(t, g, seat);
            }
            case "TAKE" -> {
                g.laid = new byte[] {g.deck.remove(0)};
                g.laidBy = seat;
                move(t, g.laid, -1, 1, seat, 3);
                enter(t, seat, DRAWN);
            }
            case "IGNORE", "DROP_REQ" -> pass(t, g, seat);
            case "EAT", "GRAB" -> {
                move(t, g.laid, g.laidBy, 3, seat, 2);
                move(t, cards, seat, 1, seat, 2);
                g.laid = new byte[0];
                if (g.turn != seat)
                    enter(t, g.turn, WAIT);
                turn(t, seat);
                enter(t, seat, DISCARD);
                DECLARER.put(t, seat);
                s.send(new OutMessage("DROP"));
            }
            case "DROP_BAND", "DROP_AVAILABLE_BAND" -> {
                DECLARER.remove(t);
                OutMessage spread = new OutMessage("SPREAD").writeByte(seat).writeByte(spreads.length);
                for (byte id : spreads)
                    spread.writeByte(id).writeByte(1);
                spread.writeString("").writeString("");
                for (Session o : t.sessions)
                    o.send(spread);
                PlaceCommands.later(s.server, 3, () -> {
                    if (t.playing && MATCHES.get(t) == g)
                        CardGameCommands.end(s.server, t, seat);
                });
            }
            // tam cúc: the cards go to the centre, face down to the others with FOLD
            case "PASS_TURN" -> turn(t, next(g, seat));
            default -> {
                byte[] closed = new byte[cards.length];
                Arrays.fill(closed, (byte) -1);
                for (Session o : t.sessions)
                    o.send(new OutMessage("MOVE").writeBytes(code.equals("FOLD") && o != s ? closed : cards)
                            .writeByte(seat).writeByte(1).writeByte(-1).writeByte(1).writeByte(0).writeByte(0));
                if (hand.isEmpty())
                    CardGameCommands.end(s.server, t, seat);
                else
                    turn(t, next(g, seat));
            }
        }
    }

    /** The seat's turn ends: it waits, the next seat's turn begins. */
    private static void pass(Table t, Match g, int seat) throws IOException {
        DECLARER.remove(t);
        int n = next(g, seat);
        enter(t, seat, WAIT);
        turn(t, n);
        enter(t, n, TURN);
    }
}
