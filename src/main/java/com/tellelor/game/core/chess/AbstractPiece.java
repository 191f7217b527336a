/*
 * An image actor for one piece, whose look is rebuilt from id, type and slot id through the
 * subclass's getDrawable whenever the type or slot changes. The piece's square gives its resting
 * position and scale. animateReturn slides the piece so it sits centered on that square, either at
 * once or through tracked actions that can be cancelled. A square must be set before any return,
 * duration or flip method runs, because they all read it.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

public abstract class AbstractPiece extends VisImage {

    protected byte id;
    protected byte type;
    protected byte slotId;
    protected Square square;
    protected boolean moved = false;
    private boolean open = true;
    /**
     * Actions started by animateReturn, kept so the next return can cancel them before adding new
     * ones.
     */
    public final LinkedList<Action> animateReturnActions = new LinkedList<>();

    public AbstractPiece(byte id, byte type, byte slotId) {
        this.id = id;
        this.type = type;
        this.slotId = slotId;
        updateBg();
    }

    /**
     * The actor's size follows the new drawable's minimum size, and the origin is centered so
     * scaling happens about the middle.
     */
    public void updateBg() {
        final Drawable drawable = getDrawable(id, type, slotId);
        setDrawable(drawable);
        setSize(drawable.getMinWidth(), drawable.getMinHeight());
        setOrigin(Align.center);
    }

    public abstract Drawable getDrawable(byte id, byte type, byte slotId);

    /**
     * Squashes the piece vertically to 10% of its square scale over 0.3 s, swaps the drawable at
     * the flat point, then restores the scale over 0.3 s.
     */
    public void animateUpdateBg() {
        addAction(sequence(scaleTo(square.s, square.s * 0.1f, 0.3f), run(this::updateBg), scaleTo(square.s, square.s, 0.3f)));
    }

    /**
     * The time is the distance from the current corner to the corner that centers the piece on its
     * square, at 3000 units per second, plus 0.2 s. A distance of 600 gives 0.4 s.
     */
    public float calcReturnDuration() {
        final float a = getX() - (square.x - getDrawable().getMinWidth() / 2), b = getY() - (square.y - getDrawable().getMinHeight() / 2);

        return (float) Math.sqrt(a * a + b * b) / 3000 + 0.2f;
    }

    /**
     * Previous return actions are cancelled first so repeated drops do not stack. A duration of
     * zero applies the values at once. Only the properties that differ are animated, and the scale
     * and move actions run side by side.
     */
    public void animateReturn(float duration) {
        clearAnimateReturnActions();
        if (getScaleX() != square.s || getScaleY() != square.s)
            if (duration == 0) setScale(square.s);
            else animateReturnActions.add(scaleTo(square.s, square.s, duration));
        final float targetX = square.x - getDrawable().getMinWidth() / 2, targetY = square.y - getDrawable().getMinHeight() / 2;
        if (getX() != targetX || getY() != targetY)
            if (duration == 0) setPosition(targetX, targetY);
            else animateReturnActions.add(moveTo(targetX, targetY, duration));
        startAnimateReturnActions();
    }

    protected void clearAnimateReturnActions() {
        for (Action action : animateReturnActions)
            removeAction(action);
        animateReturnActions.clear();
    }

    protected void startAnimateReturnActions() {
        for (Action action : animateReturnActions)
            addAction(action);
    }

    public byte getId() {
        return id;
    }

    public byte getSlotId() {
        return slotId;
    }

    public void setSlotId(byte slotId) {
        if (slotId == this.slotId) return;
        this.slotId = slotId;
        updateBg();
    }

    public byte getType() {
        return type;
    }

    public void changeType(byte type, boolean animate) {
        this.type = type;
        if (animate)
            animateUpdateBg();
        else
            updateBg();
    }

    public void changeFace(byte type, boolean open, boolean animate) {
        // open is stored before the redraw, so isOpen already gives the new value while the
        // drawable is rebuilt.
        this.type = type;
        this.open = open;
        if (animate)
            animateUpdateBg();
        else
            updateBg();
    }

    public void highLight() {
        // Tints the piece, pulses its scale between 0.9 and 1.1 three times over 1.5 s, then sets
        // the scale to 1 and the tint back to white, regardless of the square's scale.
        addAction(sequence(color(new Color(0x88ff88ff)), repeat(3, sequence(scaleTo(0.9f, 0.9f, 0.25f), scaleTo(1.1f, 1.1f, 0.25f))), scaleTo(1, 1, 0.25f), color(new Color(0xffffffff))));
    }

    public boolean isOpen() {
        return open;
    }

    public void setMoved(boolean moved) {
        this.moved = moved;
    }

    public Square getSquare() {
        return square;
    }

    public void setSquare(Square square) {
        this.square = square;
    }

    public boolean isMoved() {
        return moved;
    }
}
