package com.tellelor.game.core.playingcard.phom;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class PhomCardSlot extends PCCardSlot {

    public PhomCardSlot(PCCardSprite cardSprite, byte slotId, boolean clickable, boolean replaying) {
        super(cardSprite, slotId, clickable, replaying);
    }

    @Override
    protected void applyPosition(byte lineId, PCCardLine line, boolean motion) {
        String placement = getPlacement();
        line.setScale(placement.equals("b") ? cs.nScale : cs.sScale, motion);
        if (GU.landscapeMode()) {
            applyLandscapePosition(lineId, line, placement, motion);
        } else {
            applyPortraitPosition(lineId, line, placement, motion);
        }
    }

    protected void applyLandscapePosition(byte lineId, PCCardLine line, String placement, boolean motion) {
        float x, y, milestone;
        int width;
        if (placement.equals("b")) {
            // Inserting at index 0 puts each bottom line beneath the seat's other children in draw
            // order. The other seats insert at the line id instead.
            addActorAt(0, line);
            x = GU.clientWidth();
            y = cs.nHH - PlayerImpl.expectedHH - 16;
            // Left offset past the avatar: half the avatar width plus half a normal card plus 8.
            width = PlayerImpl.expectedHW + cs.nHW + 8;
            milestone = cs.hw * 7;
            if (lineId == 0) {
                line.setPosition(width, y, motion);
                line.update(false, ((x - width * 2 - 8) / cs.nScale), 0, cs.w, 0, Align.left);
            } else if (lineId == 1) {
                line.setPosition(width, y + 60, motion);
                line.update(false, milestone, 0, cs.w - 24, 0, Align.left);
            } else if (lineId == 2) {
                line.setPosition(x - getParent().getX() - cs.nHW - 8, y + 60, motion);
                line.update(true, milestone, 0, cs.w - 24, 0, Align.right);
            } else {
                line.setPosition(GU.clientHW() - getParent().getX(), y + 128, motion);
                line.update(false, milestone, 0, cs.w - 24, 0, Align.center);
            }
        } else {
            addActorAt(lineId, line);
            // Side and top seats use a milestone of five half-widths.
            milestone = cs.hw * 5;
            switch (placement) {
                case "c":
                    if (lineId == 0) {
                        line.setPosition(0, 0, motion);
                        line.update(false, 0, 0, 0, 0, Align.center, true);
                    }
                    break;
                case "l":
                    x = PlayerImpl.expectedHW + cs.sHW + 8;
                    width = cs.w - 24;
                    if (lineId == 0) {
                        line.setPosition(x, -8, motion);
                        line.update(false, isReplaying() ? milestone : 0, 0, width, 0, Align.left, !isReplaying());
                        line.initExpandAndCollapse().setExpandSize(milestone, 0);
                    } else if (lineId == 1 || lineId == 2) {
                        line.setPosition(x, -74, motion);
                        line.update(false, milestone, 0, width, 0, Align.left);
                    } else {
                        // Any line after 2 starts at the seat's x origin, 140 below it.
                        line.setPosition(0, -140, motion);
                        line.update(false, cs.hw * 3, 0, width, 0, Align.left);
                    }
                    break;
                case "r":
                    x = -(PlayerImpl.expectedHW + cs.sHW + 8);
                    width = cs.w - 24;
                    if (lineId == 0) {
                        line.setPosition(x, -8, motion);
                        line.update(true, isReplaying() ? milestone : 0, 0, width, 0, Align.right, !isReplaying());
                        line.initExpandAndCollapse().setExpandSize(milestone, 0);
                    } else if (lineId == 1 || lineId == 2) {
                        line.setPosition(x, -74, motion);
                        line.update(true, milestone, 0, width, 0, Align.right);
                    } else {
                        line.setPosition(0, -140, motion);
                        line.update(true, cs.hw * 3, 0, width, 0, Align.right);
                    }
                    break;
                case "t":
                    x = -(PlayerImpl.expectedHW + cs.sHW + 8);
                    width = cs.w - 24;
                    if (lineId == 0) {
                        line.setPosition(x, 20, motion);
                        line.update(true, isReplaying() ? milestone : 0, 0, width, 0, Align.right, !isReplaying());
                        line.initExpandAndCollapse().setExpandSize(milestone, 0);
                    } else if (lineId == 1 || lineId == 2) {
                        line.setPosition(x, -46, motion);
                        line.update(true, milestone, 0, width, 0, Align.right);
                    } else {
                        // The seat's origin is 184 right of centre (applySlotPosition, landscape
                        // "t"), so -184 centres this line on the screen.
                        line.setPosition(-184, -(PlayerImpl.expectedHH + cs.sHH - 20), motion);
                        line.update(false, cs.hw * 3, 0, cs.w - 24, 0, Align.center);
                    }
                    break;
            }
        }
    }

    protected void applyPortraitPosition(byte lineId, PCCardLine line, String placement, boolean motion) {
        float x, y, milestone;
        int width;
        // Portrait bottom and right seats insert at index 0; the others use the line id.
        if (placement.equals("b") || placement.equals("r"))
            addActorAt(0, line);
        else
            addActorAt(lineId, line);

        if (placement.equals("b")) {
            x = PlayerImpl.expectedHW + cs.nHW + 8;
            milestone = cs.hw * 4;
            if (lineId == 0) {
                line.setPosition(x, 0, motion);
                line.update(false, (GU.clientWidth() - x * 2 - 8) / cs.nScale, 0, cs.w, 0, Align.left);
            } else if (lineId == 1) {
                line.setPosition(x, 72, motion);
                line.update(false, milestone, 0, cs.w, 0, Align.left);
            } else if (lineId == 2) {
                line.setPosition(GU.clientWidth() - getParent().getX() - cs.nHW - 8, 72, motion);
                line.update(true, milestone, 0, cs.w, 0, Align.right);
            } else {
                line.setPosition(GU.clientHW() - getParent().getX(), 144, motion);
                line.update(false, milestone, 0, cs.w, 0, Align.center);
            }
        } else {
            switch (placement) {
                case "c":
                    if (lineId == 0) {
                        line.setPosition(0, 0, motion);
                        line.update(false, 0, 0, 0, 0, Align.center, true);
                    }
                    break;
                case "l":
                    x = cs.sHW - PlayerImpl.expectedHW;
                    y = -(PlayerImpl.expectedHH + cs.sHH + 24);
                    width = cs.h - 48;
                    if (lineId == 0) {
                        line.setPosition(x, y, motion);
                        line.update(false, 0, isReplaying() ? (cs.hh * 7) : 0, 0, width, Align.top, !isReplaying());
                        line.initExpandAndCollapse().setExpandSize(0, cs.hh * 7);
                    } else if (lineId == 1 || lineId == 2) {
                        line.setPosition(-x, y, motion);
                        line.update(false, 0, cs.hh * 7, 0, width, Align.top);
                    } else {
                        // Any line after 2 sits right of the avatar with half the vertical
                        // milestone.
                        line.setPosition(PlayerImpl.expectedHW + cs.sHW + 8, y, motion);
                        line.update(false, 0, cs.hh * 3.5f, 0, width, Align.left);
                    }
                    break;
                case "r":
                    // Mirror of the left seat: x has the opposite sign, and any line after 2 goes
                    // left of the avatar.
                    x = PlayerImpl.expectedHW - cs.sHW;
                    y = -(PlayerImpl.expectedHH + cs.sHH + 24);
                    width = cs.h - 48;
                    if (lineId == 0) {
                        line.setPosition(x, y, motion);
                        line.update(false, 0, isReplaying() ? (cs.hh * 7) : 0, 0, width, Align.top, !isReplaying());
                        line.initExpandAndCollapse().setExpandSize(0, cs.hh * 7);
                    } else if (lineId == 1 || lineId == 2) {
                        line.setPosition(-x, y, motion);
                        line.update(false, 0, cs.hh * 7, 0, width, Align.top);
                    } else {
                        line.setPosition(-(PlayerImpl.expectedHW + cs.sHW + 8), y, motion);
                        line.update(false, 0, cs.hh * 3.5f, 0, width, Align.left);
                    }
                    break;
                case "t":
                    x = -(PlayerImpl.expectedHW + cs.sHW);
                    y = -36;
                    width = cs.w;
                    milestone = cs.hw * 5;
                    if (lineId == 0) {
                        line.setPosition(x, y, motion);
                        line.update(true, isReplaying() ? milestone : 0, 0, width, 0, Align.right, !isReplaying());
                        line.initExpandAndCollapse().setExpandSize(milestone, 0);
                    } else if (lineId == 1 || lineId == 2) {
                        line.setPosition(PlayerImpl.expectedHW + cs.sHW, y, motion);
                        line.update(false, milestone, 0, width, 0, Align.left);
                    } else {
                        // Any line after 2 is centred below the avatar.
                        line.setPosition(0, -(PlayerImpl.expectedHH + cs.sHH + 24), motion);
                        line.update(false, cs.hw * 3, 0, cs.w - 24, 0, Align.center);
                    }
                    break;
            }
        }
    }
}
