/*
 * Builds a new drawable derived from a given source drawable.
 */
package com.tellelor.game.drawable;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public interface DrawableFactory {
    Drawable create(Drawable source);
}
