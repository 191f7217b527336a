package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** Draws a {@link TextureRegion} in a 3x3 grid of tiles. The center tile is stretched both horizontally and vertically. The left
 * and right tiles are stretched vertically. The upper and lower tiles are stretched horizontally. The corner tiles are not
 * stretched. A {@link NinePatch} is often used to draw a background for a UI element, eg, a button or text field. */
public class FlipNinePatch extends NinePatch {

	/**
	 * Like the NinePatch constructor, but each tile is flipped and flipped tiles trade grid slots
	 * so the whole patch looks mirrored. Slots run 0 to 8, row by row.
	 */
	public FlipNinePatch (TextureRegion region, int left, int right, int top, int bottom, boolean flipX, boolean flipY) {
		super(flipPatches(region, left, right, top, bottom, flipX, flipY));
	}

	private static TextureRegion[] flipPatches (TextureRegion region, int left, int right, int top, int bottom, boolean flipX, boolean flipY) {
		if (region == null) throw new IllegalArgumentException("region cannot be null.");

		int middleWidth = region.getRegionWidth() - left - right;
		int middleHeight = region.getRegionHeight() - top - bottom;

		TextureRegion[] patches = new TextureRegion[9];

		// With flipY the top strip of the region fills the bottom row, slots 6 to 8, and the
		// bottom strip fills slots 0 to 2.
		if(flipY) {
			if (top > 0) {
				// With flipX the left and right columns also swap, so this corner goes to slot 8
				// instead of 6.
				if (left > 0) patches[flipX ? 8 : 6] = FlipRegion(region, 0, 0, left, top, flipX, flipY);
				if (middleWidth > 0) patches[7] = FlipRegion(region, left, 0, middleWidth, top, flipX, flipY);
				if (right > 0) patches[flipX ? 6 : 8] = FlipRegion(region, left + middleWidth, 0, right, top, flipX, flipY);
			}
			if (middleHeight > 0) {
				if (left > 0) patches[flipX ? 5 : 3] = FlipRegion(region, 0, top, left, middleHeight, flipX, flipY);
				if (middleWidth > 0) patches[4] = FlipRegion(region, left, top, middleWidth, middleHeight, flipX, flipY);
				if (right > 0) patches[flipX ? 3 : 5] = FlipRegion(region, left + middleWidth, top, right, middleHeight, flipX, flipY);
			}
			if (bottom > 0) {
				if (left > 0) patches[flipX ? 2 : 0] = FlipRegion(region, 0, top + middleHeight, left, bottom, flipX, flipY);
				if (middleWidth > 0) patches[1] = FlipRegion(region, left, top + middleHeight, middleWidth, bottom, flipX, flipY);
				if (right > 0) patches[flipX ? 0 : 2] = FlipRegion(region, left + middleWidth, top + middleHeight, right, bottom,
					flipX, flipY);
			}
		} else {
			if (top > 0) {
				if (left > 0) patches[flipX ? 2 : 0] = FlipRegion(region, 0, 0, left, top, flipX, flipY);
				if (middleWidth > 0) patches[1] = FlipRegion(region, left, 0, middleWidth, top, flipX, flipY);
				if (right > 0) patches[flipX ? 0 : 2] = FlipRegion(region, left + middleWidth, 0, right, top, flipX, flipY);
			}
			if (middleHeight > 0) {
				if (left > 0) patches[flipX ? 5 : 3] = FlipRegion(region, 0, top, left, middleHeight, flipX, flipY);
				if (middleWidth > 0) patches[4] = FlipRegion(region, left, top, middleWidth, middleHeight, flipX, flipY);
				if (right > 0) patches[flipX ? 3 : 5] = FlipRegion(region, left + middleWidth, top, right, middleHeight, flipX, flipY);
			}
			if (bottom > 0) {
				if (left > 0) patches[flipX ? 8 : 6] = FlipRegion(region, 0, top + middleHeight, left, bottom, flipX, flipY);
				if (middleWidth > 0) patches[7] = FlipRegion(region, left, top + middleHeight, middleWidth, bottom, flipX, flipY);
				if (right > 0) patches[flipX ? 6 : 8] = FlipRegion(region, left + middleWidth, top + middleHeight, right, bottom,
					flipX, flipY);
			}
		}
		// With no left or middle column, the right column moves into the middle slots so NinePatch
		// sees one stretched column.
		if (left == 0 && middleWidth == 0) {
			patches[1] = patches[2];
			patches[4] = patches[5];
			patches[7] = patches[8];
			patches[2] = null;
			patches[5] = null;
			patches[8] = null;
		}
		// Same collapse for rows: with no top or middle row, the bottom row becomes the middle
		// row.
		if (top == 0 && middleHeight == 0) {
			patches[3] = patches[6];
			patches[4] = patches[7];
			patches[5] = patches[8];
			patches[6] = null;
			patches[7] = null;
			patches[8] = null;
		}
		return patches;
	}

	/**
	 * Cuts a sub-region and flips it in place. The coordinates are in the unflipped region.
	 */
	public static TextureRegion FlipRegion (TextureRegion region, int x, int y, int width, int height, boolean flipX, boolean flipY) {
		TextureRegion r = new TextureRegion(region, x, y, width, height);
		r.flip(flipX, flipY);
		return r;
	}
}
