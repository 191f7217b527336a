/*
 * Adds a centred number to the ring countdown showing the remaining time divided by 1000,
 * truncated, refreshed only when that number changes.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisLabel;

public class CircleDigitalCountdown extends CircleCountdown {

    private final VisLabel label;

    /**
     * Last number shown; it starts at 0, so the label stays empty until the quotient first differs
     * from 0.
     */
    private int remainSeconds;

    public CircleDigitalCountdown(long duration) {
        super(duration);
        label = new VisLabel("", "large");
        init();
    }

    public CircleDigitalCountdown(long duration, TextureRegion region) {
        super(duration, region);
        label = new VisLabel("", "large");
        init();
    }

    protected void init() {
        label.setAlignment(Align.center);
        // Zero size with centred alignment makes the text centre on the label's position.
        label.setSize(0, 0);
        addActor(label);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Keeps the label in the middle whenever the countdown is resized.
        label.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        long remainTime = duration - getPassed();
        // Integer division truncates; for example, 2999 remaining shows 2.
        int remain = (int) (remainTime / 1000);
        if (remainSeconds != remain) {
            remainSeconds = remain;
            updateText(remain);
        }
    }

    protected void updateText(int remain) {
        label.setText(String.valueOf(remain));
    }

}
