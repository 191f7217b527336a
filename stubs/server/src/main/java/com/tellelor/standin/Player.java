package com.tellelor.standin;

/**
 * Stand-in game server: a player account.
 */
class Player {
    final long id;
    String nickName;
    String password;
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
    /** The level that UPDATE_LEVEL raises, and the token of the last CREATE_LOGIN_TOKEN (issue 15). */
    int level = 1;
    String loginToken;
}
