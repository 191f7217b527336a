/*
 * Plays a libGDX Animation of drawables on a loop as one Drawable. Each draw advances its own
 * clock by the frame delta and draws the key frame for that time. Every size and padding query is
 * answered by the frame at time zero, so layout stays fixed while the frames change.
 */
package com.tellelor.game.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class AnimationDrawable implements Drawable {

    private final Animation<Drawable> animation;
    /**
     * Frame shown at time zero, captured once; all layout sizes reported below come from it.
     */
    private final Drawable first;
    private float time;

    public AnimationDrawable(Animation<Drawable> animation) {
        this.animation = animation;
        this.first = animation.getKeyFrame(0);
        this.time = 0;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        // The clock moves on each draw call, not each frame, so one instance drawn twice in a
        // frame advances twice as far.
        time += Gdx.graphics.getDeltaTime();
        // Looping lookup wraps the accumulated time: in the default play mode, four 0.1 s frames
        // at time 0.45 s give frame index 4 % 4 = 0.
        animation.getKeyFrame(time, true).draw(batch, x, y, width, height);
    }

    @Override
    public float getLeftWidth() {
        return first.getLeftWidth();
    }

    @Override
    public void setLeftWidth(float leftWidth) {
        first.setLeftWidth(leftWidth);
    }

    @Override
    public float getRightWidth() {
        return first.getRightWidth();
    }

    @Override
    public void setRightWidth(float rightWidth) {
        // Only the left width can be changed, and it is written through to the first frame; every
        // other size setter rejects the call.
        throw new IllegalArgumentException();
    }

    @Override
    public float getTopHeight() {
        return first.getTopHeight();
    }

    @Override
    public void setTopHeight(float topHeight) {
        throw new IllegalArgumentException();
    }

    @Override
    public float getBottomHeight() {
        return first.getBottomHeight();
    }

    @Override
    public void setBottomHeight(float bottomHeight) {
        throw new IllegalArgumentException();
    }

    @Override
    public float getMinWidth() {
        return first.getMinWidth();
    }

    @Override
    public void setMinWidth(float minWidth) {
        throw new IllegalArgumentException();
    }

    @Override
    public float getMinHeight() {
        return first.getMinHeight();
    }

    @Override
    public void setMinHeight(float minHeight) {
        throw new IllegalArgumentException();
    }
}
