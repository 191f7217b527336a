/*
 * Abstract on-screen player widget holding a player's profile and balance values. Each setter
 * compares the new value with the stored one; only on a change does it store the value and call
 * the matching abstract update hook, so a subclass refreshes just the affected piece. The
 * constructor stores values without calling any hook. The currency helpers choose chips or stars
 * from the current player's currency setting, where 0 selects chips.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;

public abstract class Player extends Group implements Disposable {
    protected long playerId;
    protected String fullName;
    protected boolean isMale;
    protected String avatar;
    protected long score;
    /**
     * A byte, so level runs from -128 to 127.
     */
    protected byte level;
    protected long chipBalance;
    protected long starBalance;
    protected boolean isOwner;

    public Player(long playerId, String fullName, boolean isMale, String avatar, long score, byte level, long chipBalance, long starBalance, boolean isOwner) {
        this.playerId = playerId;
        this.fullName = fullName;
        this.isMale = isMale;
        this.avatar = avatar;
        this.score = score;
        this.level = level;
        this.chipBalance = chipBalance;
        this.starBalance = starBalance;
        this.isOwner = isOwner;
    }

    public void setFullName(String fullName) {
        // The comparison calls equals on the stored name, so the stored value must not be null;
        // the incoming value may be.
        if (!this.fullName.equals(fullName)) {
            this.fullName = fullName;
            updateFullNameLabel();
        }
    }

    public void setMale(boolean male) {
        if (isMale != male) {
            isMale = male;
            updateGenderImage();
        }
    }

    public void setAvatar(String avatar) {
        // Same rule as setFullName: the stored avatar must be non-null for the comparison.
        if (!this.avatar.equals(avatar)) {
            this.avatar = avatar;
            updateAvatarImage();
        }
    }

    public void setScore(long score) {
        if (this.score != score) {
            this.score = score;
            updateScoreLabel();
        }
    }

    public void setLevel(byte level) {
        if (this.level != level) {
            this.level = level;
            updateLevelImage();
        }
    }

    public void setChipBalance(long chipBalance) {
        if (this.chipBalance != chipBalance) {
            this.chipBalance = chipBalance;
            updateChipBalanceLabel();
        }
    }

    public void setStarBalance(long starBalance) {
        if (this.starBalance != starBalance) {
            this.starBalance = starBalance;
            updateStarBalanceLabel();
        }
    }

    public void setOwner(boolean owner) {
        if (isOwner != owner) {
            isOwner = owner;
            updateOwnerImage();
        }
    }

    public long getCurrentCurrencyBalance() {
        // Currency 0 selects chips; any other value selects stars.
        return GU.getCPlayer().getCurrency() == 0 ? chipBalance : starBalance;
    }

    /**
     * Goes through the setters so the label hook fires; e.g. chips 1000 with delta -250 stores 750
     * and calls updateChipBalanceLabel, while a delta of 0 changes nothing and calls no hook.
     */
    public void increaseCurrentCurrencyBalance(long delta) {
        if (GU.getCPlayer().getCurrency() == 0)
            setChipBalance(getChipBalance() + delta);
        else
            setStarBalance(getStarBalance() + delta);
    }

    public static String determineAvatar(String avatar, short avatarId) {
        // A null or empty avatar falls back to a built-in image; e.g. avatarId 3 gives imageUrl +
        // "/avatar/builtin3.png".
        return avatar == null || avatar.isEmpty() ? GU.imageUrl + "/avatar/builtin" + avatarId + ".png" : avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getChipBalance() {
        return chipBalance;
    }

    public String getFullName() {
        return fullName;
    }

    public byte getLevel() {
        return level;
    }

    public long getPlayerId() {
        return playerId;
    }

    public long getScore() {
        return score;
    }

    public long getStarBalance() {
        return starBalance;
    }

    public boolean isMale() {
        return isMale;
    }

    public boolean isOwner() {
        return isOwner;
    }

    /**
     * The only setter with no update hook, since no displayed element depends on the id.
     */
    public void setPlayerId(long playerId) {
        if (this.playerId == playerId)
            return;

        this.playerId = playerId;
    }

    protected abstract void updateAvatarImage();

    protected abstract void updateChipBalanceLabel();

    protected abstract void updateFullNameLabel();

    protected abstract void updateGenderImage();

    protected abstract void updateLevelImage();

    protected abstract void updateOwnerImage();

    protected abstract void updateScoreLabel();

    protected abstract void updateStarBalanceLabel();

}
