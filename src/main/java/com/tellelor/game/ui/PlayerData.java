/*
 * Mutable holder of one player's profile fields. The boxed balance, score and level fields stay
 * null until they are set, which keeps "not supplied" apart from zero. No constructor sets level
 * or score, and only the seven-argument form and the two-argument form set balances. avatarId is
 * set only through its setter and otherwise stays 0. An avatar left null here is the case that
 * Player.determineAvatar maps to a built-in image.
 */
package com.tellelor.game.ui;

public class PlayerData {
    private String avatar;
    private short avatarId;
    /**
     * null means the balance was not supplied, unlike 0.
     */
    private Long chipBalance = null;
    private String fullName;
    private Byte level = null;
    private boolean male;
    private boolean online;
    private long playerId;
    private Long score = null;
    private Long starBalance = null;

    public PlayerData() {
    }

    /**
     * Leaves both balances, score and level null.
     */
    public PlayerData(long playerId, String fullName, boolean male, String avatar, boolean online) {
        this.playerId = playerId;
        this.fullName = fullName;
        this.male = male;
        this.avatar = avatar;
        this.online = online;
    }

    public PlayerData(long playerId, String fullName, boolean male, String avatar, long chipBalance, long starBalance, boolean online) {
        this.playerId = playerId;
        this.fullName = fullName;
        this.male = male;
        this.avatar = avatar;
        this.chipBalance = chipBalance;
        this.starBalance = starBalance;
        this.online = online;
    }

    public PlayerData(long playerId, String fullName) {
        // Fills in defaults: male, no avatar, zero chips and stars, and online.
        this(playerId, fullName, true, null, 0, 0, true);
    }

    public String getAvatar() {
        return avatar;
    }

    public short getAvatarId() {
        return avatarId;
    }

    public Long getChipBalance() {
        return chipBalance;
    }

    public String getFullName() {
        return fullName;
    }

    public Byte getLevel() {
        return level;
    }

    public long getPlayerId() {
        return playerId;
    }

    public Long getScore() {
        return score;
    }

    public Long getStarBalance() {
        return starBalance;
    }

    public boolean isMale() {
        return male;
    }

    public boolean isOnline() {
        return online;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setAvatarId(short avatarId) {
        this.avatarId = avatarId;
    }

    public void setChipBalance(Long chipBalance) {
        this.chipBalance = chipBalance;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setLevel(Byte level) {
        this.level = level;
    }

    public void setMale(boolean male) {
        this.male = male;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPlayerId(long playerId) {
        this.playerId = playerId;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public void setStarBalance(Long starBalance) {
        this.starBalance = starBalance;
    }
}
