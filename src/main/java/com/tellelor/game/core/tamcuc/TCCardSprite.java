/*
 * Supplies card images from a texture atlas, looking up regions by the name "tc" plus an index. It
 * also builds cards whose drawable shows the symbol's own region when the card is open.
 */
package com.tellelor.game.core.tamcuc;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardSprite;

public class TCCardSprite extends PCCardSprite<PCCard> {
    public final TextureAtlas atlas;

    public TCCardSprite(TextureAtlas atlas) {
        this.atlas = atlas;
        // Card width and height come from region 0, so the atlas must hold "tc0", because
        // findRegion returns null for a missing name.
        TextureRegion tr = getRegion(0);
        init(tr.getRegionWidth(), tr.getRegionHeight(),
             1, 0.9f, 0.75f, 0.6f, 0.5f);
    }

    @Override
    public TextureRegion getRegion(int index) {
        return atlas.findRegion("tc" + index);
    }

    @Override
    public PCCard createCard(byte aSymbol, boolean aIsOpen) {
        return new PCCard(aSymbol, aIsOpen) {
            @Override
            protected TextureRegionDrawable getDrawable(byte aSymbol, boolean aIsOpen) {
                // region 14 is the card back
                TextureRegion tr = TCCardSprite.this.getRegion((!isOpen() || aSymbol < 0) ? 14 : aSymbol);
                return new TextureRegionDrawable(tr);
            }
        };
    }

}
