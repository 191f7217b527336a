package com.tellelor.standin;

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

    /** The level that UPDATE_LEVEL raises, and the token of the last CREATE_LOGIN_TOKEN (issue 15). */
    int level = 1;
    String loginToken;
}
