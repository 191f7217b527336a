/*
 * Draws a player avatar as three stacked layers: an optional background, the avatar itself, and an
 * optional border drawn last, so it sits on top and reaches past the avatar's bounds.
 */
package com.tellelor.game.drawable;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PlayerAvatarDrawable extends BaseDrawable {
    private final Drawable avatar;
    private final Drawable bg;
    private final Drawable border;
    private final int borderSize;
    private final int borderSizeX2;

    public PlayerAvatarDrawable(Drawable avatar, Drawable bg, Drawable border, int borderSize) {
        // Copying from the avatar gives this drawable the avatar's minimum size and padding.
        super(avatar);
        this.avatar = avatar;
        this.bg = bg;
        this.border = border;
        this.borderSize = borderSize;
        this.borderSizeX2 = borderSize + borderSize;
    }

    @Override
    public void draw(Batch batch, float x, float y, float width, float height) {
        if (bg != null) {
            bg.draw(batch, x, y, width, height);
        }
        if (avatar != null) {
            avatar.draw(batch, x, y, width, height);
        }
        if (border != null) {
            // The border grows by borderSize on every side: with 3 and a 64x64 area it covers x-3,
            // y-3 at 70x70.
            border.draw(batch, x - borderSize, y - borderSize, width + borderSizeX2, height + borderSizeX2);
        }
    }
}
