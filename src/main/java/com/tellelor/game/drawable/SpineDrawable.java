/*
 * Wraps a Spine skeleton and its animation state as a scene2d drawable. Each draw places and
 * scales the skeleton at the given point plus a scaled offset, advances the animation at most once
 * per frame, renders it and restores the batch's blend functions. Helper methods start single or
 * chained non-looping animations on track 0 and report completion through callbacks.
 */
package com.tellelor.game.drawable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineDrawable extends BaseDrawable {

    private final SkeletonRenderer renderer;
    private final Skeleton skeleton;
    private final AnimationState state;
    private float scaleX = 1;
    private float scaleY = 1;
    private float deltaX;
    private float deltaY;
    /**
     * Frame id of the last animation update; starting at the creation frame means a draw in that
     * same frame does not advance the state.
     */
    private long lastFrameId;

    public SpineDrawable(SkeletonRenderer renderer, Skeleton skeleton, AnimationState state) {
        this.renderer = renderer;
        this.skeleton = skeleton;
        this.state = state;
        this.lastFrameId = Gdx.graphics.getFrameId();
        // Minimum size comes from the skeleton data's width and height; the draw width and height
        // are never used for scaling.
        setMinSize(getSkeleton().getData().getWidth(), getSkeleton().getData().getHeight());
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        skeleton.setScale(scaleX, scaleY);
        skeleton.setPosition(
                x + deltaX * scaleX,
                y + deltaY * scaleY
        );
        // The skeleton tint follows the batch colour, so actor colour and alpha carry over.
        skeleton.setColor(batch.getColor());

        // Spine rendering can switch blend modes per slot, so the batch's functions are saved here
        // and restored after drawing.
        int blendSrcFunc = batch.getBlendSrcFunc();
        int blendDstFunc = batch.getBlendDstFunc();
        int blendSrcFuncAlpha = batch.getBlendSrcFuncAlpha();
        int blendDstFuncAlpha = batch.getBlendDstFuncAlpha();

        long frameId = Gdx.graphics.getFrameId();
        // Drawing the same instance several times in a frame updates the animation only on the
        // first draw.
        if (lastFrameId != frameId) {
            state.update(Gdx.graphics.getDeltaTime());
            state.apply(skeleton);
            lastFrameId = frameId;
        }

        // Bone transforms are recomputed on every draw because scale and position may have
        // changed.
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);
        batch.setBlendFunctionSeparate(blendSrcFunc, blendDstFunc, blendSrcFuncAlpha, blendDstFuncAlpha);
    }

    public void chainAnimation(String[] animations, Runnable callback) {
        // Null or empty input completes at once by running the callback.
        if (animations == null || animations.length <= 0) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        chainAnimation(animations, 0, callback);
    }

    private void chainAnimation(String[] animations, int animationIndex, Runnable callback) {
        // Each step replaces track 0; when it completes it removes its own listener, then starts
        // the next name or, after the last, runs the callback.
        state.setAnimation(0, animations[animationIndex], false).setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                entry.setListener(null);
                int index = animationIndex + 1;
                if (index < animations.length) {
                    chainAnimation(animations, index, callback);
                } else if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public float showAnimation(String animation, float scale, Runnable callback) {
        Animation anim = skeleton.getData().findAnimation(animation);
        if (anim == null) {
            throw new IllegalArgumentException("Animation not found: " + animation);
        }
        // The time scale is set on the whole state and stays in effect for later animations,
        // chained ones included.
        state.setTimeScale(scale);
        state.setAnimation(0, anim, false).setListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                entry.setListener(null);
                if (callback != null) {
                    callback.run();
                }
            }
        });
        // Returns the length in real time: a 2 s animation at scale 0.5 takes 4 s; scale 0 gives
        // Infinity, or NaN for a zero-length animation.
        return anim.getDuration() / scale;
    }

    public float getDeltaX() {
        return deltaX;
    }

    public float getDeltaY() {
        return deltaY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public Skeleton getSkeleton() {
        return skeleton;
    }

    public AnimationState getState() {
        return state;
    }

    public void setDeltaPosition(float x, float y) {
        this.deltaX = x;
        this.deltaY = y;
    }

    public void setDeltaX(float deltaX) {
        this.deltaX = deltaX;
    }

    public void setDeltaY(float deltaY) {
        this.deltaY = deltaY;
    }

    public void setScale(float x, float y) {
        this.scaleX = x;
        this.scaleY = y;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
}
