package com.tellelor.standin;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in game server: a player account.
 */
class Player {
    final long id;
    final String nickName;
    final String password;
    final String fullName;
    final boolean male;
    long chipBalance = 1000000;
    long starBalance = 1000;

    Player(long id, String nickName, String password, String fullName, boolean male) {
        this.id = id;
        this.nickName = nickName;
        this.password = password;
        this.fullName = fullName;
        this.male = male;
    }

    /** Score and level in each game, by game code (top score, replays). */
    final Map<String, Long> scores = new HashMap<>();
    final Map<String, Short> levels = new HashMap<>();
}
