/*
 * Ring-shaped countdown that draws a radial sprite whose filled fraction equals the remaining
 * share of duration. Each act recomputes that share from the elapsed time kept by the base class.
 * It then shifts the colour from green toward red and blinks the ring off during the last half. At
 * zero it calls onFinished, which removes the actor.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.drawable.RadialSprite;

public class CircleCountdown extends AbstractCountdown {

    /**
     * Shared colour for the blink-off phase.
     */
    private static final Color offColor = new Color(0, 0, 0, 1);

    /**
     * Per-instance colour reused each frame for the normal phase.
     */
    private final Color normalColor = new Color(0, 0, 0, 1);

    private final RadialSprite sprite;

    public CircleCountdown(long duration) {
        this(duration, ((TextureRegionDrawable) GU.getDrawable("circle104line")).getRegion());
    }

    public CircleCountdown(long duration, TextureRegion region) {
        super(duration);
        sprite = new RadialSprite(region, false);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        long passStamp = getPassed();
        // For example, 3000 passed out of 4000 gives per 0.25.
        float per = (float) (duration - passStamp) / (float) duration;
        if (per > 0) {
            long dt = passStamp % 1000;
            // In the second half the ring is off whenever the elapsed count modulo 1000 falls in
            // 250 to 499 or 750 to 999, so it flashes twice per 1000.
            if (per <= 0.5 && (dt >= 750 || dt < 500 && dt >= 250)) {
                sprite.setColor(offColor);
            } else {
                // per 0.25 gives the colour (0.75, 0.25, 0.25): more red and less green as time
                // runs out.
                normalColor.set(new Color(1f - per, per, 0.25f, 1));
                sprite.setColor(normalColor);
            }
            sprite.setPercent(per);
        } else {
            onFinished();
        }
    }

    /**
     * Subclasses can override this to react to the end instead of vanishing.
     */
    public void onFinished() {
        remove();
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draws the ring first and the children through super.draw, so children appear over it.
        sprite.draw(batch, getX(), getY(), getWidth(), getHeight());
        super.draw(batch, parentAlpha);
    }

    public RadialSprite getSprite() {
        return sprite;
    }
}
