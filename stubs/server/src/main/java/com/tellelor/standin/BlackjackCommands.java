package com.tellelor.standin;

import static com.tellelor.standin.Commands.error;
import static com.tellelor.standin.Commands.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in game server: blackjack / xì dách (zone "blackjack"). The table's owner is the
 * dealer. In the bet state each other seated player bets a number of units (BET); once all have
 * bet, everyone gets two cards (TAKE_CARD, open to their own player only), then in turn each
 * player, the dealer last, draws (HIT_REQ) or stays (STAY). When the dealer stays the hands are
 * shown and, as it counts no points, the dealer takes every bet (DIVIDE_CHIP, then GAMEOVER). It
 * knows no game rules: the client's own rules decide what may be sent.
 */
class BlackjackCommands {
    static final byte BET = 3, TURN = 4;

    /** Each player's bet (chips) by seat, of the match of the table. */
    static final Map<Table, Map<Integer, Long>> BETS = new HashMap<>();

    static final CardGameCommands.CardGame GAME = new CardGameCommands.CardGame(2, 0, "turn") {
        @Override
        public int seats(Table t) {
            return 8;
        }

        @Override
        public void writeStates(OutMessage m) throws IOException {
            m.writeByte(3).writeByte(WAIT_START).writeAscii("waitStart").writeByte(0).writeByte(0)
                    .writeByte(BET).writeAscii("bet").writeByte(0).writeByte(1)
                    .writeByte(0).writeAscii("BET").writeString("BET").writeByte(1).writeByte(0)
                    .writeByte(TURN).writeAscii("turn").writeByte(0).writeByte(2)
                    .writeByte(1).writeAscii("STAY").writeString("STAY").writeByte(0).writeByte(0)
                    .writeByte(2).writeAscii("HIT").writeString("HIT").writeByte(0).writeByte(0)
                    .writeByte(BET);
        }

        @Override
        public byte playState() {
            return BET;
        }

        /** The hands once dealt (each open to its own player only), then the bets. */
        @Override
        public void writeBoard(Table t, Session viewer, OutMessage m) throws IOException {
            CardGameCommands.Match g = CardGameCommands.MATCHES.get(t);
            Map<Integer, Long> bets = BETS.getOrDefault(t, Map.of());
            boolean dealt = g != null && t.playing && dealt(t, g);
            m.writeByte(dealt ? g.hands.size() : 0);
            if (dealt)
                for (Map.Entry<Integer, List<Byte>> e : g.hands.entrySet()) {
                    byte[] ids = new byte[e.getValue().size()];
                    for (int i = 0; i < ids.length; i++)
                        ids[i] = t.seats[e.getKey()] == viewer.player ? e.getValue().get(i) : -1;
                    m.writeByte(e.getKey()).writeBytes(ids).writeAscii("").writeAscii("").writeAscii("");
                }
            m.writeByte(bets.size());
            for (Map.Entry<Integer, Long> e : bets.entrySet())
                m.writeByte(e.getKey()).writeInt((int) (long) e.getValue());
        }

        @Override
        public void starting(Table t) {
            CardGameCommands.deal(t);
            BETS.put(t, new LinkedHashMap<>());
        }

        /** The bet time of all players (SET_TURN to no seat), unless all have bet within that second. */
        @Override
        public void started(StandInServer server, Table t) throws IOException {
            PlaceCommands.later(server, 1, () -> {
                CardGameCommands.Match g = CardGameCommands.MATCHES.get(t);
                if (g != null && !dealt(t, g))
                    CardGameCommands.turn(t, -1);
            });
        }
    };

    static {
        CardGameCommands.CARD_GAMES.put("blackjack", GAME);
        PlaceCommands.GAMES.put("blackjack", GAME);
    }

    static void register(Map<String, Commands.Handler> table) {
        PlaceCommands.put(table, "BET", BlackjackCommands::bet);
        PlaceCommands.put(table, "HIT_REQ", BlackjackCommands::hit);
        PlaceCommands.put(table, "STAY", BlackjackCommands::stay);
    }

    /** The seats in playing order: the players, then the dealer. */
    private static List<Integer> order(Table t, CardGameCommands.Match g) {
        List<Integer> seats = new ArrayList<>();
        for (int seat : g.hands.keySet())
            if (t.seats[seat] != t.owner)
                seats.add(seat);
        seats.add(t.seatOf(t.owner));
        return seats;
    }

    /** All players have bet: the cards are out. */
    private static boolean dealt(Table t, CardGameCommands.Match g) {
        return BETS.getOrDefault(t, Map.of()).size() == order(t, g).size() - 1;
    }

    /** The match at the player's table, or null after an error reply; his turn needed unless betting. */
    private static CardGameCommands.Match match(Session s, InMessage m, boolean betting) throws IOException {
        Table t = s.table;
        CardGameCommands.Match g = t == null || GAME != CardGameCommands.game(t) ? null : CardGameCommands.MATCHES.get(t);
        if (g == null || !t.playing || !g.hands.containsKey(t.seatOf(s.player))) {
            s.send(error(m, 1, "Không có ván đang chơi."));
            return null;
        }
        if (betting ? dealt(t, g) || s.player == t.owner || BETS.get(t).containsKey(t.seatOf(s.player)) : g.turn != t.seatOf(s.player)) {
            s.send(error(m, 1, betting ? "Không thể đặt cược lúc này." : "Chưa đến lượt bạn."));
            return null;
        }
        return g;
    }

    /** BET short units: the bet is units × the table's bet; all bets in, the deal. */
    private static void bet(Session s, InMessage m) throws IOException {
        CardGameCommands.Match g = match(s, m, true);
        if (g == null)
            return;
        Table t = s.table;
        int seat = t.seatOf(s.player);
        long amount = (long) m.readShort() * PlaceCommands.bet(t);
        s.send(ok(m));
        BETS.get(t).put(seat, amount);
        for (Session o : t.sessions)
            o.send(new OutMessage("SET_PLAYER_ATTR").writeByte(seat).writeAscii("bet").writeAscii(String.valueOf(amount)).writeByte(-2));
        if (!dealt(t, g))
            return;
        for (int round = 0; round < 2; round++)
            for (int i : order(t, g))
                take(t, i, g.hands.get(i).get(round));
        for (Session o : t.sessions)
            if (t.seatOf(o.player) >= 0)
                o.send(new OutMessage("ENTER_STATE").writeByte(TURN));
        CardGameCommands.turn(t, order(t, g).get(0));
    }

    /** A card from the deck to the seat, open to its own player only. */
    private static void take(Table t, int seat, byte card) throws IOException {
        for (Session o : t.sessions)
            o.send(new OutMessage("TAKE_CARD").writeByte(seat).writeByte(t.seats[seat] == o.player ? card : -1));
    }

    private static void hit(Session s, InMessage m) throws IOException {
        CardGameCommands.Match g = match(s, m, false);
        if (g == null)
            return;
        if (g.deck.isEmpty()) {
            s.send(error(m, 1, "Hết bài để rút."));
            return;
        }
        s.send(ok(m));
        byte card = g.deck.remove(0);
        g.hands.get(g.turn).add(card);
        take(s.table, g.turn, card);
    }

    /** The turn passes on; after the dealer's, the hands are shown and the dealer takes the bets. */
    private static void stay(Session s, InMessage m) throws IOException {
        CardGameCommands.Match g = match(s, m, false);
        if (g == null)
            return;
        s.send(ok(m));
        Table t = s.table;
        List<Integer> order = order(t, g);
        int i = order.indexOf(g.turn);
        if (i < order.size() - 1) {
            CardGameCommands.turn(t, order.get(i + 1));
            return;
        }
        int dealer = g.turn;
        Map<Integer, Long> bets = BETS.remove(t);
        OutMessage divide = new OutMessage("DIVIDE_CHIP").writeByte(dealer).writeByte(bets.size());
        byte[] grades = new byte[t.seats.length];
        long[] earned = new long[t.seats.length];
        for (Map.Entry<Integer, Long> e : bets.entrySet()) {
            divide.writeByte(e.getKey()).writeInt((int) -e.getValue());
            earned[e.getKey()] = -e.getValue();
            earned[dealer] += e.getValue();
        }
        grades[dealer] = 1;
        for (Session o : t.sessions) {
            for (Map.Entry<Integer, List<Byte>> e : g.hands.entrySet()) {
                byte[] ids = new byte[e.getValue().size()];
                for (int k = 0; k < ids.length; k++)
                    ids[k] = e.getValue().get(k);
                o.send(new OutMessage("SHOW_PLAYER_CARD").writeByte(e.getKey()).writeBytes(ids).writeAscii("").writeAscii(""));
            }
            o.send(divide);
        }
        CardGameCommands.MATCHES.remove(t);
        PlaceCommands.later(s.server, 2, () -> PlaceCommands.gameOver(s.server, t, grades, earned, t.owner.fullName + " thắng."));
    }
}
