/*
 * Draws a bordered bar that shrinks as the countdown runs and calls onFinished once when time is
 * up.
 */
package com.tellelor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.tellelor.game.core.AbstractCountdown;

public class RectCountdown extends AbstractCountdown {
	private boolean finished = false;
	private final Drawable border;

	public RectCountdown(long duration) {
		super(duration);

		border = ((NinePatchDrawable) GU.getDrawable("rect_border")).tint(new Color(598796543));
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		border.draw(batch, getX(), getY(), getWidth(), getHeight());

		if(finished) return;

		long passed = getPassed();

		float ratio;

		// ratio is the remaining fraction, e.g. 2500 of 10000 ms left gives 0.25.
		if(passed >= duration) ratio = 0f;
		else ratio = (duration - passed) / (float) duration;

		// The finished flag makes onFinished fire once; later frames draw only the border.
		if(ratio == 0) {
			finished = true;
			onFinished();
		}

		long m = passed % 1000;
		ShapeRenderer shape = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);

		// In the last 30% the bar blinks black when passed % 1000 is 250-499 or 750-999; otherwise
		// it shifts from green toward red as ratio falls.
		if(ratio <= .3 && (m >= 750 || (m < 500 && m >= 250))) shape.setColor(0, 0, 0, parentAlpha * .6f);
		else shape.setColor(1 - ratio, ratio, .25f, parentAlpha * .6f);

		shape.rect(getX() + 2, getY() + 2, ratio * (getWidth() - 4), getHeight() - 4);
		GU.endShape(batch);
	}

	public void onFinished() {

	}
}
