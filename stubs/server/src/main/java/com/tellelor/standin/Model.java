package com.tellelor.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in game server: its in-memory model. Players (three made at start, and those who
 * register), a zone for each of the 16 games of the client's lobby, with their rooms and tables.
 */
class Model {
    /** The lobby's zone codes (place/LobbyImpl), in its tile order. */
    private static final String[] ZONE_CODES = {"1", "mystery_xiangqi", "0", "chess", "chan", "xiangqi", "maubinh",
            "caro", "sam", "checkers", "xito", "othello", "blackjack", "weiqi", "poker", "tamcuc"};

    final List<Player> players = new CopyOnWriteArrayList<>();
    final List<Zone> zones = new ArrayList<>();
    private final AtomicLong lastDeviceId = new AtomicLong();

    Model() {
        addPlayer("alice", "alice123", "Alice", true);
        addPlayer("bob", "bob123", "Bob", true);
        addPlayer("carol", "carol123", "Carol", false);
        for (String code : ZONE_CODES)
            zones.add(new Zone(code));
    }

    synchronized Player addPlayer(String nickName, String password, String fullName, boolean male) {
        Player p = new Player(1001 + players.size(), nickName, password, fullName, male);
        players.add(p);
        return p;
    }

    Player player(String nickName) {
        return players.stream().filter(p -> p.nickName.equals(nickName)).findFirst().orElse(null);
    }

    Player player(long id) {
        return players.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    String[] zoneCodes() {
        return zones.stream().map(z -> z.code).toArray(String[]::new);
    }

    long newDeviceId() {
        return lastDeviceId.incrementAndGet();
    }

    /** The market's stock and the players' market records (issue 13). */
    final Market market = new Market();

    /** The code of each captcha image given, by its client id, until a registration or a recharge uses it. */
    final Map<Long, String> captchas = new ConcurrentHashMap<>();
    private final AtomicLong lastCaptchaId = new AtomicLong();

    long newCaptchaId() {
        return lastCaptchaId.incrementAndGet();
    }
}
