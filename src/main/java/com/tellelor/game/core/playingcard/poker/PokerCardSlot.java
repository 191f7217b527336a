/*
 * Card area of a poker seat. It lays out each card line by the seat's placement code and can show
 * an animated hand-name badge under the first line. setBandName replaces any earlier badge.
 */
package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class PokerCardSlot extends PCCardSlot {
    private Group bandNameContainer;

    public PokerCardSlot(PCCardSprite sprite, byte maxCardCount, boolean bottomPlayer, boolean alwaysOpen) {
        super(sprite, maxCardCount, bottomPlayer, alwaysOpen);
    }

    @Override
    protected void applyPosition(byte pos, PCCardLine line, boolean animate) {
        String slot = this.getPlacement();

        // Default scale is small for "bl" and "c" and extra small elsewhere; the "c" case below
        // sets it again per line.
        line.setScale(slot.equals("bl") || slot.equals("c") ? this.cs.sScale : this.cs.xsScale, animate);
        this.addActor(line);

        switch (slot) {
            case "c":
                // In the centre slot, the line at position 0 sits higher, 140 in landscape and 320
                // in portrait, at the smaller scale. Other lines stay at the origin and pass eight
                // half card widths in landscape, five in portrait, to update.
                if (pos == 0) {
                    line.setPosition(0, GU.landscapeMode() ? 140 : 320, animate);
                    line.setScale(this.cs.xsScale, animate);
                    line.update(false, 0, 0, 0, 0, Align.center);
                } else {
                    line.setPosition(0, 0, animate);
                    line.setScale(this.cs.sScale, animate);
                    line.update(false, this.cs.hw * (GU.landscapeMode() ? 8 : 5), 0, 8 + this.cs.w, 0, Align.center);
                }
                break;
            case "l":
            case "bl":
            case "tl":
                // Left-side seats shift the line right by PlayerImpl.expectedHW plus twice cs.sHW,
                // less 16; right-side seats use the same distance negated. Placements not listed
                // only get the default scale.
                line.setPosition(PlayerImpl.expectedHW + this.cs.sHW * 2 - 16, 0, animate);
                line.initExpandAndCollapse()
                        .setExpandScale(this.cs.sScale)
                        .setExpandSize(this.cs.hw, 0)
                        .setCollapseSize(this.cs.hw, 0)
                        .setCollapseDisplayCardCount(false)
                        .update(false, this.cs.hw, 0, this.cs.w, 0, Align.center);
                break;
            case "r":
            case "br":
            case "tr":
                line.setPosition(-(PlayerImpl.expectedHW + this.cs.sHW * 2 - 16), 0, animate);
                line.initExpandAndCollapse()
                        .setExpandScale(this.cs.sScale)
                        .setExpandSize(this.cs.hw, 0)
                        .setCollapseSize(this.cs.hw, 0)
                        .setCollapseDisplayCardCount(false)
                        .update(false, this.cs.hw, 0, this.cs.w, 0, Align.center);
                break;
        }
    }

    public void setBandName(String name) {
        // The earlier badge goes first, so a null or empty name just clears it.
        if (this.bandNameContainer != null) {
            this.bandNameContainer.remove();
            this.bandNameContainer = null;
        }
        if (name != null && !name.isEmpty()) {
            Label bandNameLable = new VisLabel(name, "large");
            bandNameLable.getColor().set(0xFFCC00FF);
            bandNameLable.setPosition(0, 0, Align.center);
            VisImage bandNameBg = new VisImage("card_line_title_bg");
            // The background is 16 wider and 8 taller than the text; both are centred on the group
            // origin, so the text sits in its middle.
            bandNameBg.setSize(bandNameLable.getWidth() + 16, bandNameLable.getHeight() + 8);
            bandNameBg.setPosition(0, 0, Align.center);

            this.bandNameContainer = new Group();
            this.bandNameContainer.addActor(bandNameBg);
            this.bandNameContainer.addActor(bandNameLable);

            PCCardLine firstLine = this.getLines().getFirst();
            // The badge hangs below the first line by cs.sHH plus 32, so at least one line must
            // exist.
            this.bandNameContainer.setPosition(firstLine.getX(), firstLine.getY() - (this.cs.sHH + 32));
            this.addActor(this.bandNameContainer);

            // Starts at a quarter of its final 0.75 scale and grows to it over half a second.
            this.bandNameContainer.setScale(0.1875f);
            this.bandNameContainer.addAction(Actions.scaleTo(0.75f, 0.75f, 0.5f));
        }
    }
}
