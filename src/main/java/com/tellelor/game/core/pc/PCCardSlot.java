package com.tellelor.game.core.pc;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;
import java.util.List;

/**
 * Base for a group of card lines plus an optional icon drawn above them; subclasses decide where
 * each line sits through applyPosition.
 */
public abstract class PCCardSlot extends Group {

    /**
     * Slot's card lines.
     */
    protected LinkedList<PCCardLine> lines;

    /**
     * Slot's card sprite
     */
    public final PCCardSprite<PCCard> cs;

    /**
     * Slot's icon image name.
     */
    private String icon;

    /**
     * Slot's icon image.
     */
    private Actor iconImage;

    /**
     * Slot's placement, treated as "c" when null.
     */
    protected String placement;

    /**
     * Whether or not the slot's icon is centered.
     */
    protected boolean centeredIcon;

    protected boolean replaying;

    /**
     * Creates a card slot.
     *
     * @param maxLines  number of card lines to create
     */
    public PCCardSlot(PCCardSprite cs, byte maxLines, boolean centeredIcon, boolean replaying) {
        // The list must exist and cs must be set before the loop, since addCardLine uses the list
        // and createCardLine uses cs.
        lines = new LinkedList<>();
        this.cs = cs;
        // The count is a byte, so zero or a negative value creates no lines.
        for(byte i = 0; i < maxLines; i++) {
            addCardLine(createCardLine());
        }

        this.centeredIcon = centeredIcon;

        this.replaying = replaying;
    }

    /**
     * Creates new empty card line.
     */
    public PCCardLine createCardLine() {
        return new PCCardLine(cs);
    }

    /**
     * Adds a card line to the card slot.
     * @param line  added line
     */
    public void addCardLine(PCCardLine line) {
        // Removing first means adding a line that is already present moves it to the end instead
        // of listing it twice.
        removeCardLine(line);
        lines.add(line);
        if (iconImage == null || iconImage.getParent() != this) {
                // With no icon in the group the line simply goes on top of the other children.
                addActor(line);
        } else {
                // keep the icon on top of the lines
                addActorAt(getChildren().size - 1, line);
        }
    }

    /**
     * Finds a card, belonging to the slot.
     * @param number    card's number
     */
    public PCCard findCard(byte number) {
        // Lines are searched in list order, so the first line holding the number wins; null when
        // no line has it.
        PCCard card;
        for(PCCardLine line : lines) {
            card = line.findCard(number);
            if(card != null) {
                return card;
            }
        }
        return null;
    }

    /**
     * Removes a selected card line.
     * @param line  selected card line
     */
    public void removeCardLine(PCCardLine line) {
        // Lines that belong to another slot are left alone, so callers can remove blindly.
        if(getCardLineIndex(line) >= 0) {
            line.remove();
            lines.remove(line);
        }
    }

    /**
     * Gets a card line's index.
     * @param selected  selected card line
     * @return card line's index or -1, if the line does not belong to the slot
     */
    public int getCardLineIndex(PCCardLine selected) {
        int index = 0;
        for(PCCardLine line : lines) {
            if(selected == line) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Gets the i-th corresponding card line.
     * @param i  number of desired line
     */
    public PCCardLine getCardLine(byte i) {
        // Out-of-range or negative indexes give null rather than an exception.
        if(i >= 0 && i < lines.size()) {
            return lines.get(i);
        }
        return null;
    }

    /**
     * Removes all card lines from the slot.
     */
    public void clearCardLine() {
        // Each line is detached from the scene before the list is emptied, so none stays drawn.
        for(PCCardLine line : lines) {
            line.remove();
        }
        lines.clear();
    }

    /**
     * Removes all cards from the slot.
     */
    public void clearCards() {
        for(PCCardLine line : lines) {
            line.clearCards();
        }
    }

    /**
     * Clear focused cards for the slot.
     */
    public void clearFocusedCards() {
        for(PCCardLine line : lines) {
            line.clearFocusedCards();
        }
    }

    /**
     * Clear the state of all cards.
     */
    public void clearCardState() {
        for(PCCardLine line : lines) {
            line.clearCardState();
        }
    }

    /**
     * Positions the slot's icon image.
     */
    public void applyIconPosition() {
            // Requires an icon image; calling this with none throws, which is why reposition
            // checks first.
            iconImage.setPosition(0, 0, Align.center);
    }

    /**
     * Sets the slot's image.
     *
     * @param filename    image's name,
     *                    if null or empty, no new image is added
     * @param easeType    1 - grow from small, otherwise shrink from large with a bounce
     * @param autoAnimate when false, the icon fades out and is removed
     */
    public void setIcon(String filename, byte easeType, boolean autoAnimate) {
        // The name is stored even when it is null or empty, in which case only the old icon is
        // removed.
        icon = filename;
        Actor iconImage = null;
        if(icon != null && !icon.isEmpty()) {
            iconImage = new VisImage(icon);
        }
        animateIcon(iconImage, easeType, autoAnimate);
    }

    /**
     * Replaces the slot's image and animates it.
     *
     * @param iconImage   new image actor, or null to only remove the current one
     * @param easeType    1 - grow from small, otherwise shrink from large with a bounce
     * @param autoAnimate when false, the icon fades out and is removed
     */
    public void animateIcon(Actor iconImage, byte easeType, boolean autoAnimate) {
        // Any previous icon is always detached first, so at most one icon is shown.
        if (this.iconImage != null) {
            this.iconImage.remove();
            this.iconImage = null;
        }
        if (iconImage == null) {
            return;
        }
        this.iconImage = iconImage;
        // Disabled so the icon never blocks touches meant for the cards below it.
        this.iconImage.setTouchable(Touchable.disabled);
        this.iconImage.setOrigin(Align.center);
        applyIconPosition();
            // Added last, so it is the top child; addCardLine relies on this to insert lines
            // beneath it.
            addActor(this.iconImage);
        SequenceAction tween = new SequenceAction();
        // ease the slot icon
        if(easeType == 1) {
            // grow
            tween.addAction(Actions.scaleTo(0.2f, 0.2f));
            tween.addAction(Actions.scaleTo(1, 1, 0.5f));
        } else {
            // drop with a bounce
            tween.addAction(Actions.scaleTo(4f, 4f));
            tween.addAction(Actions.scaleTo(1, 1, 0.5f, Interpolation.bounceOut));
        }

        // Icons at the centre placement, or shown without auto animation, only flash: after the
        // 0.5 s ease they wait 1.5 s, fade over 1 s and leave the stage. The field still points to
        // the removed actor afterwards.
        if(placement == null || placement.equals("c") || !autoAnimate) {
            // fade out and remove it
            tween.addAction(Actions.delay(1.5f));
            tween.addAction(Actions.alpha(0, 1));
            tween.addAction(Actions.removeActor());
        }

        this.iconImage.addAction(tween);
    }

    /**
     * Gets the angle of a given vector in degrees.
     * @param x vector's x
     * @param y vector's y
     */
    public float getAngle(float x, float y) {
        // Arguments are passed as (x, y), so the angle is measured from the y axis: (0, 1) gives 0
        // and (1, 0) gives 90.
        return (float) ((float) Math.atan2(x, y) * 180 / Math.PI);
    }

    /**
     * Gathers the cards of the first line, turns them towards the given line and moves them into it.
     */
    public void animateFold(final PCCardLine position) {
        // The target's origin is converted to stage coordinates and back into the first line's
        // space, so the angle is taken relative to that line.
        Vector2 target = position.localToStageCoordinates(new Vector2(0, 0));
        // Throws when the slot has no lines.
        PCCardLine line0 = lines.get(0);
        final List<PCCard> cards = line0.getCards();

        Vector2 relativeTarget = line0.stageToLocalCoordinates(target);
        // y is negated before the angle is taken, which flips the vertical direction.
        float baseAngle = getAngle(relativeTarget.x, -relativeTarget.y);

        // Bring the angle into the range -90..90
        if(baseAngle > 270) {
            // Folding by 180 keeps the cards upright; for example 200 becomes 20 and -100 becomes
            // 80.
            baseAngle -= 360;
        } else if(baseAngle > 90) {
            baseAngle -= 180;
        } else if(baseAngle < -270) {
            baseAngle += 360;
        } else if(baseAngle < -90) {
            baseAngle += 180;
        }
        final float angle = baseAngle;

        Runnable finalOp = new Runnable() {
            @Override
            public void run() {
                // Back to hand position...
                Runnable finalOp = new Runnable() {
                    @Override
                    public void run() {
                        // Add cards to the target line
                        for(PCCard card : cards) {
                            // -1 is passed through to addCard for every card, and the cards are
                            // then laid out together once.
                            position.addCard(card, -1, false);
                        }
                        position.alignElements(false);

                        for(PCCard card : cards) {
                            // Each card gets a random tilt within 8 degrees of the fold angle,
                            // e.g. 22 to 38 for an angle of 30.
                            card.targetR = (float)Math.random()*16 + angle - 8;
                        }
                        position.animateReturn(PCTable.moveDuration);
                    }
                };
                for(PCCard card : cards) {
                    float inAngle = (float)Math.random()*16 + angle - 8;
                    if(angle >= 0) {
                        // The cards swing about 120 degrees away from the target. With an angle of
                        // 30, inAngle is 22 to 38, giving -98 to -82; values past 90 get 45 added
                        // back, e.g. -98 becomes -53.
                        card.targetR = inAngle - 120;
                        // turn back when the rotation passes 90 degrees
                        if(Math.abs(card.targetR) > 90) {
                            card.targetR += 45;
                        }
                    } else {
                        card.targetR = inAngle + 120;
                        // turn back when the rotation passes 90 degrees
                        if(Math.abs(card.targetR) > 90) {
                            card.targetR -= 45;
                        }
                    }
                    // only the first card runs the follow-up step
                    card.animateReturn(0.2f, finalOp);
                    // Clearing the reference after the first card means the follow-up runs once,
                    // not once per card.
                    finalOp = null;
                }

                // With no cards nothing would call the follow-up, so it is run directly.
                if(finalOp != null) {
                    finalOp.run();
                }
            }
        };

        // This is the first of three stages: gather at x 0, swing away, then join the target line.
        for(PCCard card : cards) {
            // Gather at the line's origin
            card.targetX = 0f;
            // only the first card runs the follow-up step
            card.animateReturn(0.2f, finalOp);
            finalOp = null;
        }

        // An empty first line skips the gathering and goes straight on.
        if(finalOp != null) {
            finalOp.run();
        }
    }

    /**
     * Reapplies the position of all slot's card lines.
     */
    public void reposition(boolean animate) {
        byte i = 0;
        for (PCCardLine line : lines) {
            // Each line is detached before applyPosition, so implementations must add it back to
            // the scene.
            line.remove();
            applyPosition(i, line, animate);
            i++;
        }
        if(iconImage != null) {
            applyIconPosition();
        }
    }

    /**
     * Sets the slot's placement.
     * @param placement target placement
     * @param animate   passed on to the positioning of the card lines
     */
    public void setPlacement(String placement, boolean animate) {
        this.placement = placement;

        // Changing placement also changes whether later icons fade out, as animateIcon checks it.
        reposition(animate);
    }

    /**
     * Called once per line in list order, with index counting from zero.
     */
    protected abstract void applyPosition(byte index, PCCardLine line, boolean animate);

    public String getIcon() {
        return icon;
    }

    public Actor getIconImage() {
        return iconImage;
    }

    public LinkedList<PCCardLine> getLines() {
        return lines;
    }

    public String getPlacement() {
        // A null placement is reported as the centre placement, matching how animateIcon treats
        // it.
        if(placement == null) {
            return "c";
        }
        return placement;
    }

    public boolean isCenteredIcon() {
        return centeredIcon;
    }

    public boolean isReplaying() {
        return replaying;
    }
}
