package com.tellelor.standin;

import static com.tellelor.standin.Commands.error;
import static com.tellelor.standin.Commands.ok;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stand-in game server: the betting card games, poker and xì tố. It deals
 * the hands (CardGameCommands' deal), keeps each seat's stake and what it may bet, gives the
 * player on turn the state of his commands (CHECK/OPEN when his stake is the highest, else
 * FOLD/CALL/RAISE), pushes each bet to the table, deals the next street once every player still
 * in has acted and the stakes are even, and ends the match when one player is left or after the
 * last street (the first player still in wins: no hand ranking). Poker players buy in: the chips
 * they bring are held apart from their wallet (for any poker table, until spent). It checks no
 * limits: the client's own rules decide what may be bet.
 */
class PokerCommands {
    /** The states of the turn: no command (waiting), CHECK/OPEN, FOLD/CALL/RAISE. */
    static final byte WAIT = Game.PLAY, OPEN = 4, CALL = 5;

    /** A match's money: what each seat may stake in all, its stake, who folded, who acted in this street. */
    static final class Bets {
        final Map<Integer, Long> available = new TreeMap<>(), stake = new TreeMap<>();
        final Set<Integer> folded = new HashSet<>(), acted = new HashSet<>();
        final List<Byte> board = new ArrayList<>();
        int dealer, street;
    }

    static final Map<Table, Bets> BETS = new HashMap<>();
    /** Poker: the chips that each player holds at his table (bought in), and his auto buy-in amount (0: none). */
    static final Map<Player, Long> HELD = new HashMap<>(), AUTO = new HashMap<>();

    /** A betting game: 2 cards dealt; streets after the first deal; its table attributes' defaults. */
    abstract static class BetGame extends CardGameCommands.CardGame {
        final int streets;
        final String[] attrs;

        BetGame(int streets, String... attrs) {
            super(2, 0, "wait");
            this.streets = streets;
            this.attrs = attrs;
        }

        /** The tables made at start get the attributes that the game's table builder gives by default. */
        @Override
        public int seats(Table t) {
            for (int i = 0; i < attrs.length; i += 2)
                t.attrs.putIfAbsent(attrs[i], attrs[i + 1]);
            return super.seats(t);
        }

        @Override
        public void writeStates(OutMessage m) throws IOException {
            m.writeByte(4).writeByte(WAIT_START).writeAscii("waitStart").writeByte(0).writeByte(0)
                    .writeByte(WAIT).writeAscii("wait").writeByte(0).writeByte(0)
                    .writeByte(OPEN).writeAscii("open").writeByte(0).writeByte(2);
            command(m, 1, "CHECK", 0);
            command(m, 2, "OPEN", 0);
            m.writeByte(CALL).writeAscii("call").writeByte(0).writeByte(3);
            command(m, 1, "FOLD", 0);
            command(m, 2, "CALL", 0);
            command(m, 3, "RAISE", 1);
            m.writeByte(WAIT);
        }

        private static void command(OutMessage m, int position, String code, int fill) throws IOException {
            m.writeByte(position).writeAscii(code).writeString(code).writeByte(fill).writeByte(0);
        }

        /** What a seated player may stake in a match. */
        abstract long available(Table t, Player p);

        /** The seat's cards as the viewer sees them. */
        abstract void writeHand(Table t, Session viewer, int seat, List<Byte> hand, OutMessage m) throws IOException;

        /** Deals the next street's cards. */
        abstract void street(Table t, CardGameCommands.Match g, Bets b) throws IOException;

        /** Shows a hand at the showdown. */
        abstract OutMessage show(int seat, byte[] hand) throws IOException;

        abstract OutMessage raise(int seat, long total, long now) throws IOException;

        abstract OutMessage divide(Table t, Bets b, int winner) throws IOException;

        @Override
        public void starting(Table t) {
            CardGameCommands.Match g = CardGameCommands.deal(t);
            Bets b = new Bets();
            b.dealer = g.turn;
            for (int seat : g.hands.keySet()) {
                b.available.put(seat, available(t, t.seats[seat]));
                b.stake.put(seat, 0L);
            }
            BETS.put(t, b);
        }

        @Override
        public void started(StandInServer server, Table t) throws IOException {
            Bets b = BETS.get(t);
            PlaceCommands.later(server, 2, () -> turn(t, next(b, b.dealer)));
        }
    }

    static final Map<String, BetGame> BET_GAMES = new HashMap<>();

    static {
        BET_GAMES.put("poker", new BetGame(3, "maxBet", "50") {
            @Override
            public int seats(Table t) {
                super.seats(t);
                return 6;
            }

            @Override
            long available(Table t, Player p) {
                return HELD.getOrDefault(p, 0L);
            }

            @Override
            public void writeBoard(Table t, Session viewer, OutMessage m) throws IOException {
                CardGameCommands.Match g = CardGameCommands.MATCHES.get(t);
                Bets b = BETS.get(t);
                if (g == null || b == null || !t.playing) {
                    m.writeInt(0).writeByte(0).writeByte(0).writeByte(0).writeByte(0);
                    return;
                }
                m.writeInt(0).writeByte(g.hands.size() + (b.board.isEmpty() ? 0 : 1));
                for (Map.Entry<Integer, List<Byte>> e : g.hands.entrySet()) {
                    m.writeByte(e.getKey()).writeByte(1).writeByte(1);
                    writeHand(t, viewer, e.getKey(), e.getValue(), m);
                    m.writeInt((int) (long) b.available.get(e.getKey())).writeInt((int) (long) b.stake.get(e.getKey())).writeInt(0);
                }
                if (!b.board.isEmpty()) {
                    m.writeByte(-1).writeByte(1).writeByte(1);
                    CardGameCommands.writeLine(m, b.board, true);
                    m.writeInt(0).writeInt(0).writeInt(0);
                }
                m.writeByte(0).writeByte(0).writeByte(b.dealer);
            }

            @Override
            void writeHand(Table t, Session viewer, int seat, List<Byte> hand, OutMessage m) throws IOException {
                CardGameCommands.writeLine(m, hand, t.seats[seat] == viewer.player);
            }

            /** The flop (3 cards), the turn and the river (1 each) on the table. */
            @Override
            void street(Table t, CardGameCommands.Match g, Bets b) throws IOException {
                List<Byte> cards = new ArrayList<>(g.deck.subList(0, b.street == 1 ? 3 : 1));
                g.deck.removeAll(cards);
                b.board.addAll(cards);
                for (Session o : t.sessions)
                    o.send(new OutMessage("DEAL").writeBytes(CardGameCommands.bytes(cards)));
            }

            @Override
            OutMessage show(int seat, byte[] hand) throws IOException {
                return new OutMessage("SHOW_PLAYER_CARD").writeByte(seat).writeBytes(hand).writeBytes(new byte[0])
                        .writeString("").writeByte(0).writeByte(0);
            }

            @Override
            OutMessage raise(int seat, long total, long now) throws IOException {
                return new OutMessage("RAISE").writeByte(seat).writeAscii("").writeInt((int) total).writeInt((int) now);
            }

            /** Each other seat's stake goes to the winner's seat. */
            @Override
            OutMessage divide(Table t, Bets b, int winner) throws IOException {
                OutMessage m = new OutMessage("DIVIDE_CHIP").writeByte(b.stake.size() - 1);
                for (Map.Entry<Integer, Long> e : b.stake.entrySet())
                    if (e.getKey() != winner)
                        m.writeByte(e.getKey()).writeByte(winner).writeLong(e.getValue());
                return m;
            }
        });
        BET_GAMES.put("xito", new BetGame(3, "maxBet", "500", "firstBet", "1") {
            /** At most the table's max bet (its bet × maxBet). */
            @Override
            long available(Table t, Player p) {
                return Math.min(p.chipBalance, (long) PlaceCommands.bet(t) * Integer.parseInt(t.attrs.getOrDefault("maxBet", "500")));
            }

            /** Everyone's first stake: the table's bet × firstBet. */
            long first(Table t) {
                return (long) PlaceCommands.bet(t) * Integer.parseInt(t.attrs.getOrDefault("firstBet", "1"));
            }

            @Override
            public void starting(Table t) {
                super.starting(t);
                BETS.get(t).stake.replaceAll((seat, v) -> first(t));
            }

            @Override
            public void writeBoard(Table t, Session viewer, OutMessage m) throws IOException {
                CardGameCommands.Match g = CardGameCommands.MATCHES.get(t);
                Bets b = BETS.get(t);
                if (g == null || b == null || !t.playing) {
                    m.writeInt(0).writeByte(0);
                    return;
                }
                m.writeInt((int) first(t)).writeByte(g.hands.size());
                for (Map.Entry<Integer, List<Byte>> e : g.hands.entrySet()) {
                    m.writeByte(e.getKey()).writeByte(1).writeByte(1);
                    writeHand(t, viewer, e.getKey(), e.getValue(), m);
                    m.writeInt((int) (long) b.available.get(e.getKey())).writeInt((int) (long) b.stake.get(e.getKey()));
                }
            }

            /** The first card is closed to the others, the rest are open. */
            @Override
            void writeHand(Table t, Session viewer, int seat, List<Byte> hand, OutMessage m) throws IOException {
                List<Byte> seen = new ArrayList<>(hand);
                if (t.seats[seat] != viewer.player)
                    seen.set(0, (byte) -1);
                CardGameCommands.writeLine(m, seen, true);
            }

            /** One open card to each player still in. */
            @Override
            void street(Table t, CardGameCommands.Match g, Bets b) throws IOException {
                for (Map.Entry<Integer, List<Byte>> e : g.hands.entrySet())
                    if (!b.folded.contains(e.getKey())) {
                        byte card = g.deck.remove(0);
                        e.getValue().add(card);
                        for (Session o : t.sessions)
                            o.send(new OutMessage("MOVE").writeBytes(new byte[] {card}).writeByte(-1).writeByte(1)
                                    .writeByte(e.getKey()).writeByte(1).writeByte(0));
                    }
            }

            @Override
            OutMessage show(int seat, byte[] hand) throws IOException {
                return new OutMessage("SHOW_PLAYER_CARD").writeByte(seat).writeBytes(hand).writeString("");
            }

            @Override
            OutMessage raise(int seat, long total, long now) throws IOException {
                return new OutMessage("RAISE").writeByte(seat).writeAscii("").writeInt((int) total);
            }

            /** The winner gets the others' stakes: his share positive, theirs negative. */
            @Override
            OutMessage divide(Table t, Bets b, int winner) throws IOException {
                long pot = b.stake.values().stream().mapToLong(Long::longValue).sum();
                OutMessage m = new OutMessage("DIVIDE_CHIP").writeByte(b.stake.size());
                for (Map.Entry<Integer, Long> e : b.stake.entrySet())
                    m.writeByte(e.getKey()).writeInt((int) (e.getKey() == winner ? pot - e.getValue() : -e.getValue()));
                return m;
            }
        });
        for (Map.Entry<String, BetGame> e : BET_GAMES.entrySet()) {
            CardGameCommands.CARD_GAMES.put(e.getKey(), e.getValue());
            PlaceCommands.GAMES.put(e.getKey(), e.getValue());
        }
    }

    static void register(Map<String, Commands.Handler> table) {
        for (String code : List.of("FOLD_REQ", "CHECK_REQ", "CALL_REQ", "OPEN_REQ", "RAISE_REQ"))
            PlaceCommands.put(table, code, PokerCommands::command);
        PlaceCommands.put(table, "SET_BUY_IN_AMOUNT", PokerCommands::buyIn);
        // a player seated at a poker table without chips held there is asked to buy in, once his table takes pushes
        Commands.Handler load = table.get("GET_TABLE_DATA_EX");
        PlaceCommands.put(table, "GET_TABLE_DATA_EX", (s, m) -> {
            load.handle(s, m);
            Table t = s.table;
            PlaceCommands.later(s.server, 1, () -> {
                if (t != null && t == s.table && "poker".equals(t.zone.code) && t.seatOf(s.player) >= 0 && HELD.getOrDefault(s.player, 0L) <= 0)
                    s.send(new OutMessage("REQUEST_BUY_IN"));
            });
        });
    }

    /** long amount, byte auto: the chips move from the wallet to the table. */
    private static void buyIn(Session s, InMessage m) throws IOException {
        long amount = m.readLong();
        boolean auto = m.readByte() == 1;
        Table t = s.table;
        if (t == null || !"poker".equals(t.zone.code) || t.seatOf(s.player) < 0) {
            s.send(error(m, 1, "Bạn không ngồi ở bàn poker nào."));
            return;
        }
        if (amount <= 0 || amount > s.player.chipBalance) {
            s.send(error(m, 17, "Bạn không đủ tiền."));
            return;
        }
        s.send(ok(m));
        AUTO.put(s.player, auto ? amount : 0);
        hold(t, s.player, amount);
    }

    private static void hold(Table t, Player p, long amount) throws IOException {
        p.chipBalance -= amount;
        HELD.merge(p, amount, Long::sum);
        for (Session o : t.sessions)
            o.send(new OutMessage("BALANCE_CHANGED").writeByte(t.seatOf(p)).writeLong(p.chipBalance).writeLong(p.starBalance)
                    .writeLong(HELD.get(p)).writeLong(0));
    }

    private static int next(Bets b, int seat) {
        List<Integer> in = new ArrayList<>(b.stake.keySet());
        for (int i = 1; i <= in.size(); i++) {
            int n = in.get((in.indexOf(seat) + i) % in.size());
            if (!b.folded.contains(n))
                return n;
        }
        return seat;
    }

    /** The turn: the player on turn gets the state of his commands, the others wait. */
    private static void turn(Table t, int seat) throws IOException {
        Bets b = BETS.get(t);
        if (b == null || !t.playing)
            return;
        CardGameCommands.turn(t, seat);
        long max = b.stake.values().stream().mapToLong(Long::longValue).max().orElse(0);
        for (Session o : t.sessions)
            if (t.seatOf(o.player) >= 0)
                o.send(new OutMessage("ENTER_STATE").writeByte(t.seatOf(o.player) != seat ? WAIT : b.stake.get(seat) < max ? CALL : OPEN));
    }

    /** A bet command of the player on turn: FOLD_REQ, CHECK_REQ, CALL_REQ, OPEN_REQ (the table's bet), RAISE_REQ (int amount above the highest stake). */
    private static void command(Session s, InMessage m) throws IOException {
        Table t = s.table;
        BetGame game = t == null ? null : BET_GAMES.get(t.zone.code);
        CardGameCommands.Match g = game == null ? null : CardGameCommands.MATCHES.get(t);
        Bets b = game == null ? null : BETS.get(t);
        int seat = t == null ? -1 : t.seatOf(s.player);
        if (g == null || b == null || !t.playing || !b.stake.containsKey(seat) || b.folded.contains(seat)) {
            s.send(error(m, 1, "Không có ván đang chơi."));
            return;
        }
        if (seat != g.turn) {
            s.send(error(m, 1, "Chưa đến lượt bạn."));
            return;
        }
        long max = b.stake.values().stream().mapToLong(Long::longValue).max().orElse(0), stake = b.stake.get(seat);
        long to = switch (m.code()) {
            case "CALL_REQ" -> max;
            case "OPEN_REQ" -> max + PlaceCommands.bet(t);
            case "RAISE_REQ" -> max + m.readInt();
            default -> stake;
        };
        s.send(ok(m));
        if (m.code().equals("FOLD_REQ")) {
            b.folded.add(seat);
            for (Session o : t.sessions)
                o.send(new OutMessage("FOLD").writeByte(seat));
            if (b.folded.size() == b.stake.size() - 1) {
                end(s.server, t, next(b, seat));
                return;
            }
        } else if (m.code().equals("CHECK_REQ")) {
            for (Session o : t.sessions)
                o.send(new OutMessage("CHECK").writeByte(seat));
        } else {
            b.stake.put(seat, to);
            OutMessage raise = game.raise(seat, to, to - stake);
            for (Session o : t.sessions)
                o.send(raise);
        }
        if (to > max)
            b.acted.clear();
        b.acted.add(seat);
        long in = b.stake.keySet().stream().filter(x -> !b.folded.contains(x)).count();
        boolean even = b.stake.entrySet().stream().filter(e -> !b.folded.contains(e.getKey())).mapToLong(Map.Entry::getValue).distinct().count() == 1;
        if (b.acted.stream().filter(x -> !b.folded.contains(x)).count() < in || !even) {
            turn(t, next(b, seat));
            return;
        }
        b.acted.clear();
        if (++b.street <= game.streets) {
            game.street(t, g, b);
            turn(t, next(b, b.dealer));
            return;
        }
        // the showdown: nobody's turn
        g.turn = -1;
        for (Session o : t.sessions)
            if (t.seatOf(o.player) >= 0)
                o.send(new OutMessage("ENTER_STATE").writeByte(WAIT));
        int winner = b.stake.keySet().stream().filter(x -> !b.folded.contains(x)).findFirst().get();
        for (Map.Entry<Integer, List<Byte>> e : g.hands.entrySet())
            if (!b.folded.contains(e.getKey())) {
                OutMessage show = game.show(e.getKey(), CardGameCommands.bytes(e.getValue()));
                for (Session o : t.sessions)
                    o.send(show);
            }
        PlaceCommands.later(s.server, 3, () -> end(s.server, t, winner));
    }

    /** The winner takes the others' stakes; a poker player's winnings stay held at the table. */
    private static void end(StandInServer server, Table t, int winner) throws IOException {
        Bets b = BETS.remove(t);
        BetGame game = BET_GAMES.get(t.zone.code);
        boolean poker = "poker".equals(t.zone.code);
        CardGameCommands.MATCHES.remove(t);
        OutMessage divide = game.divide(t, b, winner);
        for (Session o : t.sessions)
            o.send(divide);
        byte[] grades = new byte[t.seats.length];
        long[] earned = new long[t.seats.length];
        long pot = b.stake.values().stream().mapToLong(Long::longValue).sum();
        for (Map.Entry<Integer, Long> e : b.stake.entrySet()) {
            int seat = e.getKey();
            grades[seat] = (byte) (seat == winner ? 1 : 0);
            earned[seat] = seat == winner ? pot - e.getValue() : -e.getValue();
            if (poker && t.seats[seat] != null) {
                t.seats[seat].chipBalance -= earned[seat];
                HELD.merge(t.seats[seat], earned[seat], Long::sum);
            }
        }
        PlaceCommands.gameOver(server, t, grades, earned, t.seats[winner].fullName + " thắng.");
        if (!poker)
            return;
        // whose held chips fell below the table's entrance: auto buy-in again, or asked
        for (Player p : t.seats) {
            Session o = p == null ? null : t.sessionOf(p);
            if (o == null || HELD.getOrDefault(p, 0L) >= (long) PlaceCommands.bet(t) * PlaceCommands.ENTRANCE_RATE)
                continue;
            long auto = AUTO.getOrDefault(p, 0L);
            if (auto > 0 && auto <= p.chipBalance)
                hold(t, p, auto);
            else
                o.send(new OutMessage("REQUEST_BUY_IN"));
        }
    }
}
