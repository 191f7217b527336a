/*
 * Draws a Spine skeleton as a scene2d actor, placing the skeleton origin at the actor position
 * plus an offset set by setAlign or setDeltaPosition. Scale changes go to both the actor and the
 * skeleton's root bone. draw folds the parent alpha into the skeleton colour for one frame. hit
 * can limit touches to a circle around the actor's centre.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.utils.SkeletonActor;

public class SpineActor extends SkeletonActor {
	/**
	 * Null means no circular limit, and hit then defers straight to the superclass test.
	 */
	private Float hitRadius;
	private float deltaX, deltaY;
	boolean firstDraw = true;

	public SpineActor () {
	}

	public SpineActor (SkeletonRenderer renderer, Skeleton skeleton, AnimationState state) {
		super(renderer, skeleton, state);
	}

	/**
	 * Maps an Align value to an offset from the actor position using the skeleton data's width and
	 * height; unlisted values, such as Align.center, fall to the middle. Example: data 100 wide
	 * and 80 high with Align.top gives an offset of (50, 80).
	 */
	public void setAlign (int align) {
		SkeletonData skeletonData = getSkeleton().getData();
		float x, y;
		switch (align) {
		case Align.bottom:
			x = skeletonData.getWidth() / 2;
			y = 0;
			break;
		case Align.top:
			x = skeletonData.getWidth() / 2;
			y = skeletonData.getHeight();
			break;
		case Align.left:
			x = 0;
			y = skeletonData.getHeight() / 2;
			break;
		case Align.topLeft:
			x = 0;
			y = skeletonData.getHeight();
			break;
		case Align.bottomLeft:
			x = 0;
			y = 0;
			break;
		case Align.right:
			x = skeletonData.getWidth();
			y = skeletonData.getHeight() / 2;
			break;
		case Align.topRight:
			x = skeletonData.getWidth();
			y = skeletonData.getHeight();
			break;
		case Align.bottomRight:
			x = skeletonData.getWidth();
			y = 0;
			break;
		default:
			x = skeletonData.getWidth() / 2;
			y = skeletonData.getHeight() / 2;
			break;
		}
		setDeltaPosition(x, y);
	}

	public void setHitRadius (Float hitRadius) {
		this.hitRadius = hitRadius;
	}

	public Float getHitRadius () {
		return hitRadius;
	}

	public void setDeltaPosition (float deltaX, float deltaY) {
		this.deltaX = deltaX;
		this.deltaY = deltaY;
	}

	/**
	 * Root-bone scale is what scales the rendered skeleton, because draw never reads the actor's
	 * own scale.
	 */
	@Override public void setScale (float scaleXY) {
		super.setScale(scaleXY);
		getSkeleton().getRootBone().setScale(scaleXY);
	}

	@Override public void setScaleX (float scaleX) {
		super.setScaleX(scaleX);
		getSkeleton().getRootBone().setScaleX(scaleX);
	}

	@Override public void setScaleY (float scaleY) {
		super.setScaleY(scaleY);
		getSkeleton().getRootBone().setScaleY(scaleY);
	}

	@Override public void draw(Batch batch, float parentAlpha) {
		Skeleton skeleton = getSkeleton();
		// Runs on every call, including the first one that renders nothing, so the skeleton always
		// follows the actor.
		skeleton.setPosition(getX() + deltaX, getY() + deltaY);
		if (firstDraw) {
			// The first frame only positions the skeleton without rendering it.
			firstDraw = false;
		} else {
			// Saved because rendering may change the batch blend mode; they are restored
			// afterwards only when the reset flag is set.
			int srcFunc = batch.getBlendSrcFunc(), dstFunc = batch.getBlendDstFunc();
			int srcFuncAlpha = batch.getBlendSrcFuncAlpha(), dstFuncAlpha = batch.getBlendDstFuncAlpha();
			Color color = skeleton.getColor();
			float oldAlpha = color.a;
			// The alpha is multiplied in for this frame only and restored below, so it does not
			// compound across frames: alpha 1 with parentAlpha 0.5 renders at 0.5 and then returns
			// to 1.
			skeleton.getColor().a *= parentAlpha;
			skeleton.updateWorldTransform();
			getRenderer().draw(batch, skeleton);
			if (getResetBlendFunction()) batch.setBlendFunctionSeparate(srcFunc, dstFunc, srcFuncAlpha, dstFuncAlpha);
			color.a = oldAlpha;
		}
	}

	@Override public Actor hit(float x, float y, boolean touchable) {
		Float hitRadius = this.hitRadius;
		if (hitRadius != null) {
			float centerX = getWidth() / 2f;
			float centerY = getHeight() / 2f;
			// Distance is measured from the centre of the actor's local bounds. Example: a 100 by
			// 100 actor with radius 40 rejects (95, 50), which lies 45 away.
			if (Math.sqrt(Math.pow(x - centerX, 2) + Math.pow(y - centerY, 2)) > hitRadius) return null;
		}
		return super.hit(x, y, touchable);
	}
}
