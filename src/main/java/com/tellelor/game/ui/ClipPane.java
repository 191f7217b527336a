/*
 * Single-child wrapper that stretches its widget over its full size and clips drawing and touches
 * to that rectangle. Its preferred size is the child's, but its minimum is zero, so a parent
 * layout can shrink it and the overflow is cut off.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class ClipPane extends WidgetGroup {

    private final Rectangle widgetBounds = new Rectangle();
    private final Rectangle scissorsBounds = new Rectangle();
    private final Actor widget;

    public ClipPane(Actor widget) {
        this.widget = widget;
        // Calls the superclass's addActor directly when adding the child, then sizes the pane to
        // the child's preferred size.
        super.addActor(widget);
        invalidate();
        setSize(getPrefWidth(), getPrefHeight());
    }

    @Override
    public void layout() {
        widgetBounds.set(0, 0, getWidth(), getHeight());
        // The child always fills the pane exactly; its own layout is then validated at that size.
        widget.setBounds(widgetBounds.x, widgetBounds.y, widgetBounds.width, widgetBounds.height);

        if (widget instanceof Layout)
            ((Layout) widget).validate();
    }

    @Override
    public float getPrefWidth() {
        if (widget instanceof Layout)
            return ((Layout) widget).getPrefWidth();

        // A plain actor without layout contributes its current size instead.
        return widget.getWidth();
    }

    @Override
    public float getPrefHeight() {
        if (widget instanceof Layout)
            return ((Layout) widget).getPrefHeight();

        return widget.getHeight();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Validating before drawing applies any pending resize to the child in the same frame.
        validate();
        final Color color = getColor();

        applyTransform(batch, computeTransform());

        getStage().calculateScissors(widgetBounds, scissorsBounds);
        if (ScissorStack.pushScissors(scissorsBounds)) {
            if (widget.isVisible()) {
                // Only this one child is drawn, with the pane's own alpha folded into the parent
                // alpha.
                widget.draw(batch, parentAlpha * color.a);
            }
            batch.flush();
            ScissorStack.popScissors();
        }

        resetTransform(batch);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {

        if (x < 0 || x > getWidth() ||
                y < 0 || y > getHeight()) {
            return null;
        }
        return super.hit(x, y, touchable);
    }

    @Override
    public float getMinHeight() {
        // A zero minimum lets enclosing tables shrink the pane below its content.
        return 0;
    }

    @Override
    public float getMinWidth() {
        return 0;
    }
}
