/*
 * Lays out one card line of a xi to card slot from the slot's placement string and from whether
 * the client is in landscape mode. applyPosition is the only override: it scales the line, sets
 * its title offset and adds it to this slot. Each placement case then sets a position relative to
 * the slot and calls update with a row width of four times cs.hw. Placements are mirrored in
 * pairs, left against right and bottom against top.
 */
package com.tellelor.game.core.playingcard.xito;

import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class XiToCardSlot extends PCCardSlot {

    public XiToCardSlot(PCCardSprite cardSprite, byte id, boolean replaying, boolean coordinate2D) {
        super(cardSprite, id, replaying, coordinate2D);
    }

    @Override
    protected void applyPosition(byte lineId, PCCardLine line, boolean animate) {
        String placement = getPlacement();
        line.setScale(cs.sScale, animate);
        line.setTitleY(-(cs.hh - 1));
        addActor(line);
        float width = cs.hw * 4;
        switch (placement) {
            case "b":
                if (GU.landscapeMode()) {
                    line.setPosition(PlayerImpl.expectedHW + 16 + width / 2, 40f, animate);
                } else {
                    line.setPosition(0, PlayerImpl.expectedHH + cs.sHH + 20, animate);
                }
                line.update(false, width, 0, cs.w, 0, 1);
                break;
            case "c":
                line.setPosition(0, lineId == 0 ? 0 : (GU.landscapeMode() ? 16 : cs.h - 12),
                        animate);
                if (lineId == 0) {
                    line.update(false, 0, 0, 0, 0, 1);
                } else {
                    line.update(false, cs.w * (GU.landscapeMode() ? 4 : 3), 0, cs.w, 0, 1);
                }
                break;
            case "l":
            case "bl":
            case "tl":
                if (GU.landscapeMode()) {
                    line.setPosition(width, 16f, animate);
                } else {
                    line.setPosition(PlayerImpl.expectedHW,
                            -(PlayerImpl.expectedHH + cs.sHH + 20),
                            animate);
                }
                line.update(false, width, 0, cs.w, 0, 1);
                break;
            case "r":
            case "br":
            case "tr":
                if (GU.landscapeMode()) {
                    line.setPosition(-width, 16f, animate);
                } else {
                    line.setPosition(-PlayerImpl.expectedHW,
                            -(PlayerImpl.expectedHH + cs.sHH + 20),
                            animate);
                }
                line.update(false, width, 0, cs.w, 0, 1);
                break;
            case "t":
                if (GU.landscapeMode()) {
                    line.setPosition(-(PlayerImpl.expectedHW + 16 + width / 2), -40f, animate);
                } else {
                    line.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 20), animate);
                }
                line.update(false, width, 0, cs.w, 0, 1);
                break;
        }
    }
}
