/*
 * Draws a fixed-progress bar inset by padding on every side, splitting the inner rectangle between
 * a filled and an unfilled drawable. An area taller than it is wide fills from the bottom up;
 * otherwise it fills from left to right.
 */
package com.tellelor.game.drawable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;

public class ProgressBarDrawable extends BaseDrawable {
    private final int padding;
    private final int paddingX2;
    private final float progressValue;
    private final Drawable bg;
    private final Drawable fg;

    public ProgressBarDrawable(int padding, float progressValue) {
        this.padding = padding;
        this.paddingX2 = padding * 2;
        // Values above 1 become a full bar; the value is fixed for the life of the drawable.
        this.progressValue = Math.min(progressValue, 1);
        bg = GU.tint("rect", new Color(0x1f5451ff));
        fg = GU.tint("rect", new Color(0x3c969aff));
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (height > width) {
            // An exactly empty or exactly full bar draws a single layer, so no zero-size piece is
            // drawn.
            if (progressValue == 0) {
                bg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
            } else if (progressValue == 1) {
                fg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
            } else {
                float maxHeight = height - paddingX2;
                // Rounded to whole pixels: height 100, padding 2 and progress 0.25 give maxHeight
                // 96, a 24-pixel fill at the bottom and the remaining 72 drawn above it.
                float fgHeight = MathUtils.round(progressValue * maxHeight);
                fg.draw(batch, x + padding, y + padding, width - paddingX2, fgHeight);
                bg.draw(batch, x + padding, y + padding + fgHeight, width - paddingX2, maxHeight - fgHeight);
            }
        } else {
            if (progressValue == 0) {
                bg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
            } else if (progressValue == 1) {
                fg.draw(batch, x + padding, y + padding, width - paddingX2, height - paddingX2);
            } else {
                float maxWidth = width - paddingX2;
                // Same split across the width, with the unfilled part starting where the fill
                // ends.
                float fgWidth = MathUtils.round(progressValue * maxWidth);
                fg.draw(batch, x + padding, y + padding, fgWidth, height - paddingX2);
                bg.draw(batch, x + padding + fgWidth, y + padding, maxWidth - fgWidth, height - paddingX2);
            }
        }
    }
}
