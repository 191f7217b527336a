package com.tellelor.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in game server: a table of a room (id = a short). Its seats, owner, password, attributes
 * and match; the flow that changes them (seat, start, game over) is in PlaceCommands.
 */
class Table {
    final short id;
    String name;

    Table(short id, String name) {
        this.id = id;
        this.name = name;
        betAmtId = (byte) Math.min(id - 1, 3);
    }

    // the shared table flow
    Zone zone;
    Room room;
    /** Index into the zone's bet amounts (LIST_BET_AMT). */
    byte betAmtId;
    String password = "";
    /** The game's own attributes from CREATE_RULE (the name and password aside). */
    final Map<String, String> attrs = new LinkedHashMap<>();
    /** A table that a player created: removed when its last player leaves. */
    boolean created;
    /** Everyone at the table, seated or watching. */
    final List<Session> sessions = new ArrayList<>();
    /** The seat's player, or null; sized by the game when first used; seatOf(null) is the first free seat. */
    Player[] seats;
    Player owner;
    boolean playing;
    /** A countdown to the match start runs; its number tells a later countdown from it. */
    boolean counting;
    int countdown;
    final Set<Long> ready = new HashSet<>();
    /** Side bets of this match: {bettor id, target id, amount}; open until betsClose (ms). */
    final List<long[]> bets = new ArrayList<>();
    long betsClose;

    String path() {
        return "Lobby." + zone.code + "." + room.id + "." + id;
    }

    int seatOf(Player p) {
        for (int i = 0; i < seats.length; i++)
            if (seats[i] == p)
                return i;
        return -1;
    }

    int seatedCount() {
        int n = 0;
        for (Player p : seats)
            if (p != null)
                n++;
        return n;
    }

    Session sessionOf(Player p) {
        return sessions.stream().filter(s -> s.player == p).findFirst().orElse(null);
    }
}
