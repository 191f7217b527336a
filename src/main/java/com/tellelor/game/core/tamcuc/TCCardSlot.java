package com.tellelor.game.core.tamcuc;

import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class TCCardSlot extends PCCardSlot {

    public TCCardSlot(PCCardSprite cardSprite, byte id, boolean replaying, boolean coordinate2D) {
        super(cardSprite, id, replaying, coordinate2D);
    }

    @Override
    protected void applyPosition(byte lineId, PCCardLine line, boolean animate) {
        line.setScale(getPlacement().equals("b") ? cs.nScale : cs.sScale, animate);
        if (GU.landscapeMode()) {
            applyLandscapePosition(lineId, line, animate);
        } else {
            applyPortraitPosition(lineId, line, animate);
        }
    }

    protected void applyLandscapePosition(byte lineId, PCCardLine line, boolean animate) {
        line.setScale(getPlacement().equals("b") ? (lineId == 0 ? cs.lScale : cs.sScale) : cs.sScale, animate);
        // Landscape rows are eight times cs.hw wide. x, PlayerImpl.expectedHW + cs.sHW, is the
        // horizontal offset used for lines beside the seat.
        float maxRowWidth = cs.hw * 8;
        float x = PlayerImpl.expectedHW + cs.sHW;
        int maxCardWidth = cs.w - 4;
        addActorAt(lineId == 2 ? 1 : 0, line);
        float y = PlayerImpl.expectedHH + cs.sHH + 40;
        if (getPlacement().equals("b")) {
            if (lineId == 0) {
                line.setPosition(PlayerImpl.expectedHW + cs.hw, 0, animate);
                line.update(false, 500f, 0, cs.w, 0, 8);
            } else if (lineId == 1) {
                line.setPosition(GU.clientHW() - getParent().getX(), 96, animate);
                line.update(false, maxRowWidth, 0, maxCardWidth, 0, 1);
            } else {
                line.setPosition(-x, 0, animate);
                line.update(false, cs.w * 3.5f, 0, maxCardWidth, 0, 16);
            }
        } else {
            switch (getPlacement()) {
                case "t":
                    if (lineId == 0) {
                        line.setPosition(-x, 0, animate);
                        line.initExpandAndCollapse().
                                update(true, 0, 0, 0, 0, 16, true);
                    } else if (lineId == 1) {
                        line.setPosition(0, -y, animate);
                        line.update(false, maxRowWidth, 0, maxCardWidth, 0, 1);
                    } else {
                        line.setPosition(x, 0, animate);
                        line.update(false, maxRowWidth, 0, maxCardWidth, 0, 8);
                    }
                    break;
                case "r":
                    if (lineId == 0) {
                        line.setPosition(-x, 0, animate);
                        line.initExpandAndCollapse().
                                setExpandPosition(line.getX(), -32).
                                setExpandSize(maxRowWidth, 0).
                                update(true, 0, 0, 0, 0, 16, true);
                    } else if (lineId == 1) {
                        line.setPosition(-(x + cs.sW + 4), 0, animate);
                        line.update(true, maxRowWidth, 0, maxCardWidth, 0, 16);
                    } else {
                        line.setPosition((PlayerImpl.expectedHW - cs.sHW), y, animate);
                        line.update(true, maxRowWidth, 0, maxCardWidth, 0, 16);
                    }
                    break;
                case "c":
                    line.setPosition(0, 0, animate);
                    // The centre line is rotated by potRotation (68) and updated with a zero-width
                    // row.
                    line.setRotation(GameTable.potRotation);
                    line.update(false, 0, 0, 0, 0, 1);
                    break;
                case "b":
                // "b" is handled by the branch above. An unknown placement leaves the line
                // unpositioned after scaling and parenting.
                default:
                    break;
                case "l":
                    if (lineId == 0) {
                        line.setPosition(x, 0, animate);
                        line.initExpandAndCollapse().
                                setExpandPosition(line.getX(), -32).
                                setExpandSize(maxRowWidth, 0).
                                update(false, 0, 0, 0, 0, 8, true);
                    } else if (lineId == 1) {
                        line.setPosition(x + cs.sW + 4, 0, animate);
                        line.update(false, maxRowWidth, 0, maxCardWidth, 0, 8);
                    } else {
                        line.setPosition(-(PlayerImpl.expectedHW - cs.sHW), y, animate);
                        line.update(false, maxRowWidth, 0, maxCardWidth, 0, 8);
                    }
                    break;
            }
        }
    }

    protected void applyPortraitPosition(byte lineId, PCCardLine line, boolean animate) {
        line.setScale(getPlacement().equals("b") ? (lineId == 0 ? cs.lScale : cs.sScale) : cs.sScale, animate);
        // Portrait rows are seven times cs.hw wide instead of eight.
        float maxRowWidth = cs.hw * 7;
        float x = PlayerImpl.expectedHW + cs.sHW;
        int maxCardWidth = cs.w - 4;
        addActorAt(lineId == 2 ? 1 : 0, line);
        float y = PlayerImpl.expectedHH + cs.sHH + 40;
        if (getPlacement().equals("b")) {
            if (lineId == 0) {
                line.setPosition(PlayerImpl.expectedHW + cs.hw, 0, animate);
                // The hand row spans the screen minus the parent's x plus cs.hw on each side.
                // Example: a 720 client width, parent x of 60 and cs.hw of 40 give 720 - (60 + 40)
                // * 2 = 520.
                line.update(false, GU.clientWidth() - (getParent().getX()+cs.hw) * 2, 0, cs.w, 0, 8);
            } else if (lineId == 1) {
                line.setPosition(GU.clientHW() - getParent().getX(), 144, animate);
                line.update(false, maxRowWidth, 0, maxCardWidth, 0, 1);
            } else {
                line.setPosition(x, 80, animate);
                line.update(false, maxRowWidth, 0, maxCardWidth, 0, 8);
            }
        } else {
            switch (getPlacement()) {
                case "t":
                    if (lineId == 0) {
                        line.setPosition(-x, 0, animate);
                        line.initExpandAndCollapse().
                                update(true, 0, 0, 0, 0, 16, true);
                    } else if (lineId == 1) {
                        line.setPosition(0, -y, animate);
                        line.update(false, maxRowWidth, 0, maxCardWidth, 0, 1);
                    } else {
                        line.setPosition(x, 0, animate);
                        line.update(false, maxRowWidth, 0, maxCardWidth, 0, 8);
                    }
                    break;
                case "r":
                    if (lineId == 0) {
                        line.setPosition(-x, 0, animate);
                        line.initExpandAndCollapse().
                                setExpandPosition(line.getX(), -32).
                                setExpandSize(maxRowWidth, 0).
                                update(true, 0, 0, 0, 0, 16, true);
                    } else if (lineId == 1) {
                        line.setPosition(-(x + cs.sW + 4), 0, animate);
                        line.update(true, maxRowWidth, 0, maxCardWidth, 0, 16);
                    } else {
                        line.setPosition((PlayerImpl.expectedHW - cs.sHW), y, animate);
                        line.update(true, maxRowWidth, 0, maxCardWidth, 0, 16);
                    }
                    break;
                case "c":
                    // In portrait, the centre line sits 48 below the slot origin.
                    line.setPosition(0, -48, animate);
                    line.setRotation(GameTable.potRotation);
                    line.update(false, 0, 0, 0, 0, 1);
                    break;
                case "b":
                default:
                    break;
                case "l":
                    if (lineId == 0) {
                        line.setPosition(x, 0, animate);
                        line.initExpandAndCollapse().
                                setExpandPosition(line.getX(), -32).
                                setExpandSize(maxRowWidth, 0).
                                update(false, 0, 0, 0, 0, 8, true);
                    } else if (lineId == 1) {
                        line.setPosition(x + cs.sW + 4, 0, animate);
                        line.update(false, maxRowWidth, 0, maxCardWidth, 0, 8);
                    } else {
                        line.setPosition(-(PlayerImpl.expectedHW - cs.sHW), y, animate);
                        line.update(false, maxRowWidth, 0, maxCardWidth, 0, 8);
                    }
                    break;
            }
        }
    }
}
