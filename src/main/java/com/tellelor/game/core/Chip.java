/*
 * A chip image of one fixed denomination, with static tables that map each supported value to its
 * atlas sprite. init must run before any Chip is built, because the constructor looks up its
 * sprite through chipIndexes. divide turns an amount into counts per denomination.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Chip extends VisImage {

    /**
     * Size of the smallest-value sprite, taken as the size of every chip.
     */
    public static int chipW, chipH;

    public static Sprite[] chipSprite;

    public static Map<Integer, Integer> chipIndexes;

    public static int[] chipValues;

    public int denomination;

    /**
     * Loads one sprite per value from regions named "chip@" plus the value, and indexes each by
     * its value.
     */
    public static void init(TextureAtlas atlas) {
        chipValues = new int[]{1, 2, 5, 10, 20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000,
            100000, 200000, 500000, 1_000_000, 2_000_000, 5_000_000};
        chipIndexes = new HashMap<>();
        chipSprite = new Sprite[chipValues.length];
        for (int i = 0; i < chipValues.length; ++i) {
            chipSprite[i] = atlas.createSprite("chip@" + chipValues[i]);
            chipIndexes.put(chipValues[i], i);
        }
        chipW = (int) chipSprite[0].getWidth();
        chipH = (int) chipSprite[0].getHeight();
    }

    /**
     * A value missing from chipValues makes chipIndexes.get return null, which throws
     * NullPointerException when unboxed.
     */
    public Chip(int denomination) {
        super(chipSprite[chipIndexes.get(denomination)]);
        this.denomination = denomination;
        setOrigin(Align.center);
    }

    /**
     * Greedy split from the largest value down, skipping values above maxDenomination unless it is
     * 1 or less, which means no cap. Returns value-to-count entries in descending value order; for
     * example, divide(70, 35) gives {20=3, 10=1}, and an amount of 0 gives an empty map. Since 1
     * is a value, any positive remainder is used up.
     */
    public static Map<Integer, Integer> divide(long amount, int maxDenomination) {
        Map<Integer, Integer> split = new LinkedHashMap<>();
        for (int i = chipValues.length - 1; i >= 0; --i) {
            int chipValue = chipValues[i];
            if (maxDenomination <= 1 || chipValue <= maxDenomination) {
                int amt = (int) (amount / chipValue);
                if (amt > 0) {
                    split.put(chipValue, amt);
                }
                amount -= (long) amt * chipValue;
                if (amount <= 0) {
                    break;
                }
            }
        }
        return split;
    }

    @Override
    public String toString() {
        return "chip" + denomination;
    }
}
