package com.tellelor.standin;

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
