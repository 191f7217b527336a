package com.tellelor.standin;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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

    /** Friends, both ways; the ids of the players who asked this one to be friends. */
    final Set<Long> friendIds = ConcurrentHashMap.newKeySet();
    final Set<Long> friendRequestIds = ConcurrentHashMap.newKeySet();
    /** The connection that the player last logged in on, for pushes; null before. */
    Session session;
}
