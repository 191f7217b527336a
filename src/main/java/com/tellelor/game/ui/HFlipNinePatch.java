/*
 * Builds a NinePatch that draws a texture region mirrored left to right. Every piece is cut from
 * the source, flipped horizontally and placed in the opposite column, while rows keep their order.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * 水平翻转的ninePatch
 */
public class HFlipNinePatch extends NinePatch {

    public HFlipNinePatch(TextureRegion region, int left, int right, int top, int bottom) {
        super(hFlipPatches(region, left, right, top, bottom));
    }

    private static TextureRegion[] hFlipPatches(TextureRegion region, int left, int right, int top, int bottom) {
        if (region == null)
            throw new IllegalArgumentException("region cannot be null.");

        // Sizes of the centre column and row; a size of zero or less skips those pieces and leaves
        // their slots null.
        int middleWidth = region.getRegionWidth() - left - right;
        int middleHeight = region.getRegionHeight() - top - bottom;

        TextureRegion[] patches = new TextureRegion[9];
        if (top > 0) {
            // The source's left column goes to slot 2 and its right column to slot 0. For a
            // 30-wide region with left 10 and right 5, the 5-pixel piece at x 25 becomes the left
            // edge.
            if (left > 0) patches[2] = hFlipRegion(region, 0, 0, left, top);
            if (middleWidth > 0)
                patches[1] = hFlipRegion(region, left, 0, middleWidth, top);
            if (right > 0)
                patches[0] = hFlipRegion(region, left + middleWidth, 0, right, top);
        }
        if (middleHeight > 0) {
            if (left > 0) patches[5] = hFlipRegion(region, 0, top, left, middleHeight);
            if (middleWidth > 0)
                patches[4] = hFlipRegion(region, left, top, middleWidth, middleHeight);
            if (right > 0)
                patches[3] = hFlipRegion(region, left + middleWidth, top, right, middleHeight);
        }
        if (bottom > 0) {
            if (left > 0) patches[8] = hFlipRegion(region, 0, top + middleHeight, left, bottom);
            if (middleWidth > 0)
                patches[7] = hFlipRegion(region, left, top + middleHeight, middleWidth, bottom);
            if (right > 0)
                patches[6] = hFlipRegion(region, left + middleWidth, top + middleHeight, right, bottom);
        }

        if (left == 0 && middleWidth == 0) {
            patches[1] = patches[2];
            patches[4] = patches[5];
            patches[7] = patches[8];
            patches[2] = null;
            patches[5] = null;
            patches[8] = null;
        }
        // With no top or middle row, the bottom row is moved into the middle slots so it can
        // stretch vertically.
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
     * Offsets are relative to region, and only the new sub-region is flipped, so the passed region
     * is left as it was.
     */
    public static TextureRegion hFlipRegion(TextureRegion region, int x, int y, int w, int h) {
        TextureRegion result = new TextureRegion(region, x, y, w, h);
        result.flip(true, false);
        return result;
    }
}
