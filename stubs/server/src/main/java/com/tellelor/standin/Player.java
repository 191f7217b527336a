package com.tellelor.standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.HashMap;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in game server: a player account.
 */
class Player {
    final long id;
    String nickName;
    String password;
    String fullName;
    boolean male;
    long chipBalance = 1000000;
    long starBalance = 1000;

    Player(long id, String nickName, String password, String fullName, boolean male) {
        this.id = id;
        this.nickName = nickName;
        this.password = password;
        this.fullName = fullName;
        this.male = male;
    }

    /** The Facebook or Google account ("facebook:token", "google:id") that logs in to this one. */
    String socialId;
    /** Whether the login reply asks the client to choose a login name and password. */
    boolean refine;
    long reconnectToken;
    /** The player's place: "Lobby", or a path below it. */
    String path = "Lobby";
    String locale = "vi";

    String text(String vi, String en) {
        return "en".equals(locale) ? en : vi;
    }
    /** The level that UPDATE_LEVEL raises, and the token of the last CREATE_LOGIN_TOKEN. */
    int level = 1;
    String loginToken;
    /** Friends, both ways; the ids of the players who asked this one to be friends. */
    final Set<Long> friendIds = ConcurrentHashMap.newKeySet();
    final Set<Long> friendRequestIds = ConcurrentHashMap.newKeySet();
    /** The connection that the player last logged in on, for pushes; null before. */
    Session session;
    /** Score and level in each game, by game code (top score, replays). */
    final Map<String, Long> scores = new HashMap<>();
    final Map<String, Short> levels = new HashMap<>();
    /** The profile: avatar path on the CDN (built-in 1 at first), birthday dd/MM/yyyy, status message, records, items, achievements. */
    String avatar = "/com/tellelor/game/images/avatar/builtin1.png";
    String birthday = "";
    String statusMessage = "";
    /** How many times the nick name was changed; the next change costs more. */
    int nickChanges;
    /** The image uploaded as avatar (PNG), served at the avatar path. */
    byte[] avatarImage;
    final List<GameRecord> gameRecords = new ArrayList<>();
    final List<Item> items = new ArrayList<>();
    final List<Achievement> achievements = new ArrayList<>();

    record GameRecord(String gameCode, String zoneName, String levelName, int win, int lose, int draw, short level,
                      long score, long previousScore, long nextScore) {
    }

    record Item(String image, String name, String desc, String position, String tour, String created) {
    }

    record Achievement(String image, String name, String desc, long transId, long time, String gameId) {
    }
}
