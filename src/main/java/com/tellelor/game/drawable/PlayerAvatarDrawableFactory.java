/*
 * Produces player avatar drawables that all share one background, border and border size, so only
 * the avatar source differs between the drawables it creates.
 */
package com.tellelor.game.drawable;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class PlayerAvatarDrawableFactory implements DrawableFactory {
    private final Drawable bg;
    private final Drawable border;
    private final int borderSize;

    public PlayerAvatarDrawableFactory(Drawable bg, Drawable border, int borderSize) {
        this.bg = bg;
        this.border = border;
        this.borderSize = borderSize;
    }

    @Override
    public Drawable create(Drawable source) {
        return new PlayerAvatarDrawable(source, bg, border, borderSize);
    }
}
