/*
 * Widget group that draws its children clipped to its own rectangle and ignores touches outside
 * it. The clip rectangle is refreshed on every size change and turned into screen scissors each
 * frame.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

public class ClipGroup extends WidgetGroup {

    private final Rectangle widgetBounds = new Rectangle();
    private final Rectangle scissorsBounds = new Rectangle();

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The bounds are in local coordinates, so they need updating only on resize, not on move.
        widgetBounds.set(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        applyTransform(batch, computeTransform());

        getStage().calculateScissors(widgetBounds, scissorsBounds);
        // If the clip area is empty, pushScissors fails and the children are skipped for that
        // frame.
        if (ScissorStack.pushScissors(scissorsBounds)) {
            drawChildren(batch, parentAlpha);
            // Flushing before the pop makes the batched child draws use this clip rather than the
            // outer one.
            batch.flush();
            ScissorStack.popScissors();
        }

        resetTransform(batch);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {

        // Children sticking out past the edges can't be touched where they are not drawn.
        if (x < 0 || x > getWidth() ||
                y < 0 || y > getHeight()) {
            return null;
        }
        return super.hit(x, y, touchable);
    }

}
