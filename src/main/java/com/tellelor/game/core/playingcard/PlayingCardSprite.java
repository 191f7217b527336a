/*
 * Supplies card images from a texture atlas whose regions are named pc plus an index: 0 to 51 for
 * faces and CLOSED_ID for the back. Card size is taken from region pc0, and each card it creates
 * draws the back when hidden.
 */
package com.tellelor.game.core.playingcard;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardSprite;

public class PlayingCardSprite extends PCCardSprite<PCCard> {

    public static byte CLOSED_ID = 52;
    public final TextureAtlas atlas;

    public PlayingCardSprite(TextureAtlas atlas, float scaleX, float scaleY, float paddingX, float paddingY, float visibleW) {
        // atlas must be assigned before getRegion(0) reads it to get the card size.
        this.atlas = atlas;
        TextureRegion textureRegion = getRegion(0);
        init(textureRegion.getRegionWidth(), textureRegion.getRegionHeight(), scaleX, scaleY, paddingX, paddingY, visibleW);
    }

    @Override
    public TextureRegion getRegion(int id) {
        return atlas.findRegion("pc" + id);
    }

    @Override
    public PCCard createCard(byte encodedId, boolean visible) {
        return new PCCard(encodedId, visible) {
            @Override
            protected TextureRegionDrawable getDrawable(byte encodedId, boolean visible) {
                // Hidden cards and any negative id use the back region.
                int regionIndex = (!visible || encodedId < 0) ? PlayingCardSprite.CLOSED_ID : encodedId;
                TextureRegion textureRegion = PlayingCardSprite.this.getRegion(regionIndex);
                TextureRegionDrawable textureRegionDrawable = new TextureRegionDrawable(textureRegion);
                return textureRegionDrawable;
            }

            @Override
            public String toString() {
                // Maps getId() through svrIdById, then splits the result into a type index read
                // through Card's B, T, R, C list and a value equal to the remainder plus 1; an id
                // missing from that table throws NullPointerException on unboxing.
                byte id = CardUtil.svrIdById.get(getId());
                char type = Card.getCardType((byte) (id / 13));
                return Card.getFormattedValue((id % 13) + 1) + type;
            }
        };
    }

    public Drawable[] getDrawables() {
        // Holds only the 52 face regions, indexed by id; the back is not included.
        Drawable[] drawables = new Drawable[52];
        for (int i = 0; i < 52; i++) {
            drawables[i] = new TextureRegionDrawable(getRegion(i));
        }
        return drawables;
    }

}
