package com.tellelor.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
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
        matches.addAll(Match.recorded(this));
        addProfiles();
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

    /** Chat lines of each place (its path), oldest first. */
    final Map<String, List<PlaceCommands.ChatLine>> chat = new HashMap<>();

    /** The code of each captcha image given, by its client id, until a registration or a recharge uses it. */
    final Map<Long, String> captchas = new ConcurrentHashMap<>();
    private final AtomicLong lastCaptchaId = new AtomicLong();
    /** The player who last logged in on each device (its imei). */
    final Map<String, Player> devices = new ConcurrentHashMap<>();

    long newCaptchaId() {
        return lastCaptchaId.incrementAndGet();
    }

    /**
     * A new account with no login name chosen yet (guest, device, Facebook or Google): its
     * nickname is the prefix and its id, its password one that nobody knows.
     */
    synchronized Player addUnrefinedPlayer(String prefix, String fullName) {
        Player p = addPlayer("", UUID.randomUUID().toString(), fullName, true);
        p.nickName = prefix + p.id;
        p.refine = true;
        return p;
    }

    synchronized Player socialPlayer(String socialId, String prefix, String fullName) {
        for (Player p : players)
            if (socialId.equals(p.socialId))
                return p;
        Player p = addUnrefinedPlayer(prefix, fullName);
        p.socialId = socialId;
        return p;
    }
    /** Private messages, oldest first. */
    final List<Mail> mail = new CopyOnWriteArrayList<>();
    /** The recorded matches, newest first (match history and replays). */
    final List<Match> matches = new ArrayList<>();
    /**
     * The profile of alice: birthday, status message, a chess record, a cup and an achievement.
     */
    private void addProfiles() {
        Player alice = player("alice");
        alice.birthday = "15/03/1990";
        alice.statusMessage = "Chơi cờ vua mỗi tối";
        alice.gameRecords.add(new Player.GameRecord("chess", "Cờ vua", "Kiện tướng", 12, 3, 1, (short) 4, 1500, 1000, 2000));
        alice.items.add(new Player.Item("/com/tellelor/game/images/item/cup1.png", "Cúp vàng", "Vô địch giải cờ vua", "1", "Giải mùa xuân", "01/04/2024"));
        alice.achievements.add(new Player.Achievement("/com/tellelor/game/images/achm/win10.png", "Mười ván thắng",
                "Thắng mười ván cờ vua", 100001, 1712000000000L, "chess"));
    }

    /** The market's stock and the players' market records. */
    final Market market = new Market();
}
