/*
 * Shows a bet as a pile of chip actors plus an amount label, animating chips flying in from a
 * stage point when the bet grows and flying out when it shrinks. setBetAmount is the entry point:
 * it records the new amount, picks the increase or decrease path, and schedules the label refresh
 * after the staggered chip starts. Increases split the difference into denominations with
 * Chip.divide and launch each chip through animateBetChipFired. Decreases pull chips off the end
 * of betChips and, when no exact match exists, break one chip into change. betChips is the live
 * pile, and lastChips records the chips touched by the latest change.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.GU;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BetSlot extends Group {

    public static final float CHIP_FIRE_DURATION = 0.3f;
    public static final float CHIP_DELTA_DELAY = 0.015f;
    /**
     * Static, so shared by every slot; animateBetChipFired reads labelW directly for the
     * left/right chip offset, while the label itself is sized through getLabelWidth and
     * getLabelHeight.
     */
    public static int labelW = 104;
    public static int labelH = 28;
    /**
     * Align.left or Align.right pushes chips beside the label and pads that side of the label
     * background in getLabelStyle; any other value keeps chips horizontally centred.
     */
    public int chipAlign = Align.left;
    public long betAmount = 0;
    /**
     * Chips currently owned by the slot, in the order they were added; decreases take from the
     * end, so the most recent chips leave first.
     */
    public final LinkedList<Chip> betChips = new LinkedList<>();
    /**
     * Cleared at the start of each setBetAmount call and filled with chips fired or collected
     * during it.
     */
    public final LinkedList<Chip> lastChips = new LinkedList<>();
    public VisLabel chipLabel;
    /**
     * chipTX/chipTY are per-chip stacking offsets, with x growing leftward; chipRW/chipRH, when
     * non-zero, replace the stacking on that axis with a random spread of that width or height
     * centred on zero.
     */
    public int chipTX = 0, chipTY = 1, chipRW = 0, chipRH = 0;

    public BetSlot() {

    }

    /**
     * Keeps the label in step with amount: created lazily on the first positive amount and
     * retitled afterwards. On zero or less it is removed and dropped, so the next positive amount
     * builds a fresh one.
     */
    protected void updateBetChipLabel(long amount) {
        if (amount > 0) {
            String text = formatBetChipAmount(amount);
            if (chipLabel == null) {
                Label.LabelStyle labelStyle = getLabelStyle();
                chipLabel = new VisLabel(text, (Label.LabelStyle) labelStyle);
                chipLabel.setTouchable(Touchable.disabled);
                chipLabel.setSize(getLabelWidth(), getLabelHeight());
                chipLabel.setAlignment(Align.center);
                chipLabel.setOrigin(Align.center);
                updateChipLabelPosition();
            } else {
                chipLabel.setText(text);
            }
            // Index 0 puts the label behind the chips.
            addActorAt(0, chipLabel);
            // With a random spread, chips may land over the text, so the label is brought in front
            // of them instead.
            if (chipRW != 0 || chipRH != 0) {
                chipLabel.toFront();
            }
        } else if (chipLabel != null) {
            chipLabel.remove();
            chipLabel = null;
        }
    }

    protected String formatBetChipAmount(long amount) {
        return StringUtil.formatMoney(amount);
    }

    /**
     * Centres the label on the point (0, 1) of the slot, the same origin the chip targets are
     * measured from.
     */
    protected void updateChipLabelPosition() {
        chipLabel.setPosition(0, 1, Align.center);
    }

    protected float getLabelWidth() {
        return labelW;
    }

    protected float getLabelHeight() {
        return labelH;
    }

    /**
     * burstDelay postpones the whole change via GU.schedule, while delay is passed on as the
     * per-chip stagger; with burstDelay 0 or less the change runs at once.
     */
    public void setBetAmountWithDelay(long amount, Vector2 flyingChipPos, float chipDuration, float burstDelay, float delay, Runnable callback) {
        Runnable runnable = () -> setBetAmount(amount, null, flyingChipPos, chipDuration, delay, callback);
        if (burstDelay > 0)
            GU.schedule(runnable, burstDelay);
        else runnable.run();
    }

    /**
     * Form with no reused chips and no callback; returns the same stagger total as the full
     * overload.
     */
    public float setBetAmount(long amount, Vector2 flyingChipPos, float chipDuration, float delay) {
        return setBetAmount(amount, null, flyingChipPos, chipDuration, delay, null);
    }

    /**
     * Returns the delay before the label refresh, which is the stagger accumulated over all
     * animated chips. Negative amounts are clamped to 0, and an unchanged amount returns 0 without
     * animating or touching the label. A null flyingChipPos makes chips start from the centre of
     * the parent (or this slot if it has no parent) and marks them selfChip, which adds the
     * grow-and-bounce scale effects. callback is handed to every chip, so it runs once per chip
     * animated.
     */
    public float setBetAmount(long amount, List<Chip> chips, Vector2 flyingChipPos, float chipDuration, float delay, Runnable callback) {
        if (amount < 0) amount = 0;
        lastChips.clear();

        if (betAmount == amount) {
            return 0;
        }
        // This is a float, so the fractional delay returned by the animators is kept when added
        // here; for example, 0.3 stays 0.3.
        float totalDelay = 0;

        boolean selfChip = false;
        if (flyingChipPos == null) {
            selfChip = true;
            Group group = getParent();
            if (group == null) group = this;
            flyingChipPos = group.localToStageCoordinates(new Vector2(group.getWidth() / 2, group.getHeight() / 2));
        }
        // betAmount is updated before any animation starts, so readers see the target at once
        // while chips are still flying.
        long delta = amount - betAmount;
        betAmount = amount;
        synchronized (betChips) {
            if (delta > 0) {
                GU.playSound("chip_throw");
                // The 0 is the first chip's start delay, and delay becomes the step added per
                // chip. For example, four chips with delay 0.015 start at 0, 0.015, 0.03 and
                // 0.045, and the call returns 0.06.
                totalDelay += animateBetAmountIncreased(delta, chips, selfChip, flyingChipPos, chipDuration, 0, delay, callback);
            } else if (delta < 0) {
                GU.playSound("chip_take");
                totalDelay += animateBetAmountDecreased(-delta, selfChip, flyingChipPos, chipDuration, 0, delay, callback);
            }
        }
        float finalTotalDelay = totalDelay;
        // The label reads betAmount when the scheduled task fires, so a later change made before
        // then shows the newer value.
        GU.schedule((Callback) () -> updateBetChipLabel(betAmount), finalTotalDelay);
        return finalTotalDelay;
    }

    /**
     * Creates a chip of value at the stage point pos, converted into slot-local coordinates, with
     * a random tilt of 0 to 180 degrees, then hands it to the general animator.
     */
    protected void animateBetChipFired(int value, boolean selfChip, Vector2 pos, float chipDuration, float delay, Runnable callback) {
        Chip chip = new Chip(value);
        chip.setTouchable(Touchable.disabled);
        chip.setOrigin(Align.center);
        Vector2 vec = stageToLocalCoordinates(new Vector2(pos));
        chip.setPosition(vec.x, vec.y, Align.center);
        chip.setRotation((float) (180 * Math.random()));
        animateBetChipFired(chip, selfChip, chipDuration, delay, callback);
    }

    /**
     * The chip is registered in betChips before its target is computed, so betChips.size() already
     * counts it. With the defaults chipTX 0 and chipTY 1, the nth chip sits at y = n - 1, one unit
     * above the previous one. With chipAlign left and a chip 40 wide, x shifts by -(52 - 20 + 2) =
     * -34, so the pile sits left of the 104-wide label.
     */
    protected void animateBetChipFired(Chip chip, boolean selfChip, float chipDuration, float delay, Runnable callback) {
        betChips.add(chip);
        lastChips.add(chip);

        float targetX, targetY;
        if (chipRW != 0) {
            // Math.random gives [0, 1), so the spread covers -chipRW/2 up to just under chipRW/2.
            targetX = Math.round(chipRW * Math.random() - chipRW / 2f);
        } else if (chipTX != 0) {
            targetX = Math.round(-(betChips.size() - 1) * chipTX);
        } else {
            targetX = 0;
        }
        if (chipRH != 0) {
            targetY = Math.round(chipRH * Math.random() - chipRH / 2f);
        } else if (chipTY != 0) {
            targetY = Math.round((betChips.size() - 1) * chipTY);
        } else {
            targetY = 0;
        }

        if (chipAlign == Align.left) {
            targetX -= labelW / 2f - chip.getWidth() / 2f + 2;
        } else if (chipAlign == Align.right) {
            targetX += labelW / 2f - chip.getWidth() / 2f + 2;
        }

        // With no duration and no delay, the chip is placed on the slot immediately and callback
        // runs synchronously.
        if (chipDuration <= 0 && delay <= 0) {
            addActor(chip);
            chip.setPosition(targetX, targetY, Align.center);
            if (callback != null) {
                callback.run();
            }
            return;
        }

        Stage stage = getStage();
        // toScale multiplies this slot's scale through every ancestor below the stage root, giving
        // the on-screen scale the chip must reach while it flies as a direct stage child.
        float toScale = getScaleX(), chipToScale = 0;
        Group p = getParent();
        while (p != null && p != (stage == null ? null : stage.getRoot())) {
            toScale *= p.getScaleX();
            p = p.getParent();
        }
        Vector2 vec = localToStageCoordinates(new Vector2(targetX, targetY));
        // The chip's current centre, still in slot-local coordinates here, is converted to stage
        // coordinates so moving the chip to the stage root does not make it jump.
        Vector2 chipPos = localToStageCoordinates(new Vector2(chip.getX() + chip.getWidth() / 2, chip.getY() + chip.getHeight() / 2));
        // chipToScale combines the chip's own scale with any parent chain, so the chip keeps its
        // visible size after being reparented to the stage.
        if (stage != null) {
            chipToScale = chip.getScaleX();
            p = chip.getParent();
            while (p != null && p != (stage == null ? null : stage.getRoot())) {
                chipToScale *= p.getScaleX();
                p = p.getParent();
            }
            stage.addActor(chip);
            chip.setScale(chipToScale);
            chip.setPosition(chipPos.x, chipPos.y, Align.center);
        }
        SequenceAction action = new SequenceAction();
        // A delayed chip is hidden while it waits its turn in the stagger and reappears when its
        // flight starts.
        if (delay > 0) {
            action.addAction(Actions.alpha(0));
            action.addAction(Actions.delay(delay));
            action.addAction(Actions.alpha(1));
        }
        // Chips thrown from the slot's own area start at double size and shrink back during the
        // flight.
        if (selfChip) {
            action.addAction(Actions.scaleTo(2, 2));
            action.addAction(Actions.run(() -> chip.addAction(Actions.scaleTo(1, 1, chipDuration))));
        }
        action.addAction(Actions.parallel(
                Actions.scaleTo(toScale, toScale, chipDuration),
                Actions.moveTo(vec.x - chip.getWidth() / 2, vec.y - chip.getHeight() / 2, chipDuration)));
        // callback runs when this chip lands, before any bounce.
        if (callback != null) {
            action.addAction(Actions.run(callback));
        }
        if (selfChip) {
            // Landing overshoot: up to 1.25 times the target scale in a quarter of the duration,
            // then back with a bounce.
            action.addAction(Actions.scaleTo(toScale * 1.25f, toScale * 1.25f, chipDuration / 4));
            action.addAction(Actions.scaleTo(toScale, toScale, chipDuration, Interpolation.bounceOut));
        }
        float finalTargetX = targetX;
        float finalTargetY = targetY;
        // Reparents the chip to the slot at its local target with scale 1, since the slot's own
        // transform now provides the scaling.
        action.addAction(Actions.run(() -> {
            addActor(chip);
            chip.setPosition(finalTargetX, finalTargetY, Align.center);
            chip.setScale(1);
            reorderChip();
        }));
        // Clearing first stops any earlier animation on a reused chip from running alongside this
        // sequence.
        chip.clearActions();
        chip.addAction(action);
    }

    /**
     * Brings landed chips to the front in betChips order, so later chips draw over earlier ones;
     * chips still on the stage are skipped.
     */
    private void reorderChip() {
        for (Chip c : betChips) {
            if (c.getParent() != this) continue;
            c.toFront();
        }
    }

    /**
     * Moves a chip from the slot to the stage at the same screen spot and flies it to pos, where
     * it is removed. The caller has already taken it out of betChips. With no duration and no
     * delay, callback runs and the chip disappears at once.
     */
    private void animateBetChipCollected(Chip chip, boolean selfChip, Vector2 pos, float chipDuration, float delay, Runnable callback) {
        Stage stage = getStage();
        Vector2 vec = localToStageCoordinates(new Vector2(chip.getX(), chip.getY()));
        chip.setPosition(vec.x, vec.y);
        if (stage != null) {
            stage.addActor(chip);
        }
        if (chipDuration <= 0 && delay <= 0) {
            if (callback != null) callback.run();
            chip.remove();
            return;
        }
        SequenceAction action = new SequenceAction();
        if (delay > 0)
            action.addAction(Actions.delay(delay));
        if (callback != null)
            action.addAction(Actions.run(callback));
        if (selfChip) {
            action.addAction(Actions.run(() -> chip.addAction(Actions.scaleTo(2, 2, chipDuration))));
        }
        // pos is treated as the chip's centre, so half the size is subtracted for moveTo, which
        // places the bottom-left corner.
        action.addAction(Actions.moveTo(pos.x - chip.getWidth() / 2, pos.y - chip.getHeight() / 2, chipDuration));
        action.addAction(Actions.removeActor());
        chip.clearActions();
        chip.addAction(action);
    }

    /**
     * Reused chips are consumed in list order until one exceeds what is left of delta. Their
     * getX/getY are read as stage coordinates and converted to local before flying. The remainder
     * is split into new chips, fired from flyingChipPos smallest denomination first because
     * chipValues is ascending. Returns the start delay after the last chip.
     */
    private float animateBetAmountIncreased(long delta, List<Chip> chips, boolean selfChip, Vector2 flyingChipPos, float chipDuration, float delay, float delayDelta, Runnable callback) {
        if (chips != null) {
            for (Chip chip : chips) {
                if (delta < chip.denomination) {
                    break;
                }
                chip.setTouchable(Touchable.disabled);
                Vector2 vec = stageToLocalCoordinates(new Vector2(chip.getX(), chip.getY()));
                chip.setPosition(vec.x, vec.y);
                animateBetChipFired(chip, selfChip, chipDuration, delay, callback);
                delay += delayDelta;
                delta -= chip.denomination;
            }
        }
        // For delta 10 the cap is 5, giving two 5 chips; for delta 1 the cap is 0, which
        // Chip.divide treats as no cap.
        Map<Integer, Integer> split = Chip.divide(delta, getMaxChipDenomination(delta));
        for (int value : Chip.chipValues) {
            Integer count = split.get(value);
            if (count == null || count <= 0) {
                continue;
            }
            for (int i = 0; i < count; ++i) {
                animateBetChipFired(value, selfChip, flyingChipPos, chipDuration, delay, callback);
                delay += delayDelta;
            }
        }
        return delay;
    }

    /**
     * Integer half of delta, used as the largest allowed denomination.
     */
    public int getMaxChipDenomination(long delta) {
        return (int) (delta / 2);
    }

    /**
     * Collects chips worth exactly delta when possible, taking them from the end of betChips. A
     * chip that would overshoot is set aside, and the largest of those is remembered. The loop
     * stops once the collected total reaches delta or the pile is empty. Set-aside chips go back
     * to the head of betChips in their original relative order, except the chosen one when some
     * amount is still owed.
     */
    private float animateBetAmountDecreased(long delta, boolean selfChip, Vector2 flyingChipPos, float chipDuration, float delay, float delayDelta, Runnable callback) {
        LinkedList<Chip> tmpChips = new LinkedList<>();
        long totalBetAmount = 0, removedAmount;
        Chip removedChip = null;
        while (totalBetAmount < delta && !betChips.isEmpty()) {
            Chip chip = betChips.pollLast();
            if (chip == null)
                break;
            if (chip.denomination + totalBetAmount > delta) {
                // 把该chip放回
                tmpChips.add(chip);
                if (removedChip == null || removedChip.denomination < chip.denomination) {
                    removedChip = chip; // 选择面额最大的进行分割
                }
                continue;
            }
            lastChips.add(chip);
            totalBetAmount += chip.denomination;
            animateBetChipCollected(chip, selfChip, flyingChipPos, chipDuration, delay, callback);
            delay += delayDelta;
        }
        // Trace: a pile of one 100 chip with delta 30 sets the 100 aside, so 30 is still owed.
        long remainedAmount = delta - totalBetAmount;
        for (Chip chip : tmpChips) {
            if (remainedAmount > 0 && removedChip == chip) {
                continue;
            }
            betChips.addFirst(chip);
        }
        // The set-aside chip is broken into change. The kept part (100 - 30 = 70, cap 35) becomes
        // three 20s and a 10, placed instantly at the chip's spot and added to betChips. The owed
        // part (30, cap 15) becomes three 10s that fly to flyingChipPos.
        if (remainedAmount > 0 && removedChip != null) {
            removedChip.remove();
            removedAmount = removedChip.denomination - remainedAmount;
            // 剩余的金额的最大面额
            int maxDenomination = getMaxChipDenomination(removedAmount);
            Map<Integer, Integer> split = Chip.divide(removedAmount, maxDenomination);
            Chip copyChip;
            for (int value : Chip.chipValues) {
                Integer count = split.get(value);
                if (count == null || count <= 0) {
                    continue;
                }
                for (int i = 0; i < count; ++i) {
                    copyChip = new Chip(value);
                    copyChip.setTouchable(Touchable.disabled);
                    copyChip.setPosition(removedChip.getX(), removedChip.getY());
                    copyChip.setRotation((float) (180 * Math.random()));
                    // Zero duration and delay place each change chip on the slot at once, so only
                    // the collected part animates.
                    animateBetChipFired(copyChip, false, 0, 0, callback);
                }
            }
            // 收走分割出的部分
            split = Chip.divide(remainedAmount, getMaxChipDenomination(remainedAmount));
            for (int value : Chip.chipValues) {
                Integer count = split.get(value);
                if (count == null || count <= 0) {
                    continue;
                }
                for (int i = 0; i < count; ++i) {
                    copyChip = new Chip(value);
                    copyChip.setTouchable(Touchable.disabled);
                    copyChip.setPosition(removedChip.getX(), removedChip.getY());
                    copyChip.setRotation((float) (180 * Math.random()));
                    // These chips never enter betChips; they leave the stage when their flight
                    // ends.
                    animateBetChipCollected(copyChip, selfChip, flyingChipPos, chipDuration, delay, callback);
                    delay += delayDelta;
                }
            }
        }
        return delay;
    }

    /**
     * Copies the skin's bet_slot style so the new background stays on this slot's label. It pads
     * 22 on the side where the chips sit, so the text clears them.
     */
    protected Label.LabelStyle getLabelStyle() {
        Label.LabelStyle labelStyle = new Label.LabelStyle(VisUI.getSkin().get("bet_slot", Label.LabelStyle.class));
        Drawable background = GU.tint(labelStyle.background, Color.WHITE);
        if (chipAlign == Align.left) {
            background.setLeftWidth(22);
        } else if (chipAlign == Align.right) {
            background.setRightWidth(22);
        }
        labelStyle.background = background;
        return labelStyle;
    }

}
