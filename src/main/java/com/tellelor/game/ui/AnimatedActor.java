/*
 * Image actor that loops an animation: each act advances its own clock and puts the matching key
 * frame into the drawable.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class AnimatedActor<T extends TextureRegion> extends Image {
	private final Animation<T> animation;
	private float stateTime = 0;

	public AnimatedActor(Animation<T> animation) {
		super(animation.getKeyFrame(0));
		this.animation = animation;
	}

	@Override
	public void act(float delta) {
		// stateTime is never reset, and looping wraps it: with 0.25 s frames over 4 frames, 1.5 s
		// gives index 6 mod 4 = 2.
		stateTime += delta;
		((TextureRegionDrawable) getDrawable()).setRegion(animation.getKeyFrame(stateTime, true));
		super.act(delta);
	}
}
