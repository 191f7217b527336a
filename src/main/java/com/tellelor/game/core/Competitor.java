/*
 * Immutable record of a player's ids, names, avatar, gender flag, chip and star balances, score
 * and level, all set once in the constructor.
 */
package com.tellelor.game.core;

public class Competitor {

    public final long id;

    public final String nickName;

    public final String fullName;

    public final short avatarId;

    public final String avatar;

    public final boolean isMale;

    public final long chipBalance;

    public final long starBalance;

    public final int score;

    public final byte level;

    public Competitor(long id, String nickName, String fullName, short avatarId, String avatar, boolean isMale, long chipBalance, long starBalance, int score, byte level) {
        this.id = id;
        this.nickName = nickName;
        this.fullName = fullName;
        this.avatarId = avatarId;
        this.avatar = avatar;
        this.isMale = isMale;
        this.chipBalance = chipBalance;
        this.starBalance = starBalance;
        this.score = score;
        this.level = level;
    }

}
