/*
 * Supplies card images from a texture atlas whose regions are named "chan" plus an index. The
 * constructor sizes the sprite from region 0. createCard returns cards that draw region 30 when
 * closed or unselected, and region id % 30 otherwise.
 */
package com.tellelor.game.core.chan;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardSprite;

public class ChanCardSprite extends PCCardSprite<PCCard> {
	/**
	 * Any card with this id always draws region 30, even when selected.
	 */
	public static byte CLOSED_ID = 120;

	public final TextureAtlas atlas;

	public ChanCardSprite(TextureAtlas as) {
		atlas = as;
		// The atlas must be assigned before this, since getRegion reads it.
		TextureRegion region = getRegion(0);
		init(region.getRegionWidth(), region.getRegionHeight(), 1, 0.9f, 0.75f, 0.6f, 0.5f);
	}

	@Override
	public PCCard createCard(byte id, boolean animate) {
		return new PCCard(id, animate) {
			// Example: a selected card with id 45 draws "chan15"; the same card unselected, or id
			// 120, draws "chan30".
			@Override
			protected TextureRegionDrawable getDrawable(byte id, boolean selected) {
				// region 30 is the card back
				TextureRegion region = ChanCardSprite.this.getRegion((id == ChanCardSprite.CLOSED_ID || !selected) ? 30 : id % 30);
				return new TextureRegionDrawable(region);
			}
		};
	}

	@Override
	public TextureRegion getRegion(int suit) {
		return atlas.findRegion("chan" + suit);
	}
}
