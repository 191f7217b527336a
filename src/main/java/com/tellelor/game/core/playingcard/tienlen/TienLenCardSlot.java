/*
 * Positions and scales each card line of a seat's card slot by placement and screen orientation.
 * applyPosition sets the line's scale, nScale for b and c and sScale otherwise, then hands off to
 * the landscape or portrait variant. Each variant attaches the line to the slot, sets its offset,
 * and calls update with a width or height, an alignment and flags. For l, r and t it also sets
 * expand sizes. In replay, those lines get a nonzero size in update and false as the last flag.
 */
package com.tellelor.game.core.playingcard.tienlen;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class TienLenCardSlot extends PCCardSlot {

    public TienLenCardSlot(PCCardSprite cs, byte slotId, boolean gridLayout, boolean gameReviewMode) {
        super(cs, slotId, gridLayout, gameReviewMode);
    }

    @Override
    protected void applyPosition(byte slotId, PCCardLine line, boolean immediately) {
        String placement = getPlacement();
        if (cs != null) {
            line.setScale((placement.equals("b") || placement.equals("c")) ? cs.nScale : cs.sScale, immediately);
        }
        if (GU.landscapeMode()) {
            applyLandscapePosition(slotId, line, immediately);
        } else {
            applyPortraitPosition(slotId, line, immediately);
        }
    }

    protected void applyLandscapePosition(byte slotId, PCCardLine line, boolean immediately) {
        // Landscape always inserts the line at slotId, while portrait inserts b and r lines at
        // index 0.
        addActorAt(slotId, line);
        // Seven times hw, used both as the replay size and as the expand size for l, r and t.
        float collapseSize = cs.hw * 7;
        switch (placement) {
            case "b": {
                // Offsets the hand right of the seat by the player's half width, half a card and
                // 8, and lowers it below the seat centre.
                float y = cs.nHH - PlayerImpl.expectedHH - 16;
                float x = PlayerImpl.expectedHW + cs.nHW + 8;
                line.setPosition(x, y, immediately);
                int extraW = (GU.clientWidth() - 960) / 3;
                // The width left for the hand runs from the line's x to the right edge, minus the
                // parent's x, half a card, extraW and 8. It is divided by nScale because update
                // takes unscaled units; at width 1260, extraW is 100.
                x = GU.clientWidth() - getParent().getX() - x - cs.nHW - extraW - 8;
                line.update(false, x / cs.nScale, 0, cs.w, 0, Align.left, false);
                break;
            }
            case "c": {
                if (slotId == 0) {
                    line.setPosition(0, 0, immediately);
                    line.update(false, 0, 0, 0, 0, Align.center, true);
                }
                break;
            }
            case "l": {
                line.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 24), immediately);
                // Outside replay the size is 0 and the last flag true; in replay the size is
                // collapseSize and the flag false.
                line.update(false, isReplaying() ? collapseSize : 0, 0, cs.w - 24, 0, Align.left, !isReplaying());
                line.initExpandAndCollapse().setExpandSize(collapseSize, 0);
                break;
            }
            case "r": {
                line.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 24), immediately);
                // r mirrors l but passes true as the first flag and aligns right.
                line.update(true, isReplaying() ? collapseSize : 0, 0, cs.w - 24, 0, Align.right, !isReplaying());
                line.initExpandAndCollapse().setExpandSize(collapseSize, 0);
                break;
            }
            case "t": {
                // t sits left of the seat by the player's half width, the small half width and 4.
                line.setPosition(-(PlayerImpl.expectedHW + cs.sHW + 4), 0, immediately);
                line.update(true, isReplaying() ? collapseSize : 0, 0, cs.w - 24, 0, Align.right, !isReplaying());
                line.initExpandAndCollapse().setExpandSize(collapseSize, 0);
                break;
            }
        }
    }

    protected void applyPortraitPosition(byte slotId, PCCardLine line, boolean immediately) {
        String placement = getPlacement();

        if (placement.equals("b") || placement.equals("r")) {
            addActorAt(0, line);
        } else {
            addActorAt(slotId, line);
        }

        switch (placement) {
            case "b": {
                float y = PlayerImpl.expectedHH + cs.nHH + 8;
                line.setPosition(0, y, immediately);
                // b spans the client width minus one card, divided by nScale; for example, width
                // 720, card width 120 and scale 1.5 give 400.
                line.update(false, (GU.clientWidth() - cs.w) / cs.nScale, 0, cs.w, 0, Align.center, false);
                break;
            }
            case "c": {
                if (slotId == 0) {
                    line.setPosition(0, 0, immediately);
                    line.update(false, 0, 0, 0, 0, Align.center, true);
                }
                break;
            }
            case "l": {
                line.setPosition(PlayerImpl.expectedHW + cs.sHW, 0, immediately);
                // Portrait side seats use the height arguments instead: 0, or seven times hh in
                // replay, with an expand height of eight times hh.
                line.update(false, 0, isReplaying() ? cs.hh * 7 : 0, 0, cs.h - 48, Align.center, !isReplaying());
                line.initExpandAndCollapse().setExpandSize(0, cs.hh * 8);
                break;
            }
            case "r": {
                line.setPosition(-(PlayerImpl.expectedHW + cs.sHW), 0, immediately);
                line.update(false, 0, isReplaying() ? cs.hh * 7 : 0, 0, cs.h - 48, Align.center,  !isReplaying());
                line.initExpandAndCollapse().setExpandSize(0, cs.hh * 8);
                break;
            }
            case "t": {
                // t in portrait uses a collapse size of five times hw rather than seven, and
                // aligns centre.
                float collapseSize = cs.hw * 5;
                line.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 20), immediately);
                line.update(false, isReplaying() ? collapseSize : 0, 0, cs.w, 0, Align.center, !isReplaying());
                line.initExpandAndCollapse().setExpandSize(collapseSize, 0);
                break;
            }
        }
    }
}
