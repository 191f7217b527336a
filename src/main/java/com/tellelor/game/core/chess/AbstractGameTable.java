/*
 * Places a chess-style board and exactly two player slots on the table UI, laying them out for
 * landscape or portrait screens. The board is centered on the client area. In landscape, the two
 * slots sit in the free strips left and right of the board. In portrait, they sit in the strip
 * below it, with countdowns and point labels mirrored between the two slots. The board's direction
 * follows which slot is the anchor, and command codes map to icon names for the state buttons.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractCountdown;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisImageButton;

public abstract class AbstractGameTable<B extends AbstractBoard> extends com.tellelor.game.core.AbstractGameTable<ChessTableSlot> {

    public B board;

    public AbstractGameTable(String category, boolean isFull, Place place) {
        super(category, isFull, place);
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{"ASK_DRAW", "SURRENDER", "DROP", "IGNORE"};
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        ui.addActorAt(0, board);
        for (byte i = 0; i < getNumberOfSlot(); ++i) {
            // Removing the slot first keeps addActorAt from leaving it in two places in the child
            // list.
            getSlot(i).remove();
            ui.addActorAt(0, getSlot(i));
        }
    }

    @Override
    public ChessTableSlot createTableSlot(byte i) {
        return new ChessTableSlot(i, createSlotBehalfPiece(i));
    }

    @Override
    protected void layoutUI(boolean fromSizeChanged) throws Exception {
        super.layoutUI(fromSizeChanged);
        board.updateSquarePosition();
    }

    public abstract AbstractPiece createSlotBehalfPiece(byte i);

    @Override
    public void updateSlotPosition(boolean caller) {
        final ChessTableSlot anchorSlot = getSlot((byte) (getAnchorSlotId() != 1 ? 0 : 1));
        final ChessTableSlot expectAnchorSlot = getSlot((byte) (getAnchorSlotId() != 1 ? 1 : 0));
        if (anchorSlot == null || expectAnchorSlot == null) return;
        final float space = getPlayerSpace();
        board.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        if (GU.landscapeMode()) {
            // Each slot is centered in its side strip, half of getPlayerSpace from the edge, and
            // raised by getLandscapePositionDelta.
            anchorSlot.setPosition(space / 2, GU.clientHH() + getLandscapePositionDelta(), Align.center, caller);
            expectAnchorSlot.setPosition(GU.clientWidth() - space / 2, GU.clientHH() + getLandscapePositionDelta(), Align.center, caller);
            for (ChessTableSlot slot : getSlots()) {
                slot.setNamePosition(Align.right);
                slot.setBalancePosition(Align.bottomRight);
                PlayerImpl.applyPosition(slot.getMatchCountdown(), 0, 0, 16);
                PlayerImpl.applyPosition(slot.getPointLabel(), 0, 0, 72);
            }
        } else {
            // marginBottom is half the free height below the scaled board, which centers the slots
            // in that strip. A client height of 1000 with a board 600 high at scale 1 gives 100.
            // When the board leaves less than 20 units on each side, shift pulls the slots inward
            // by the difference. A client 480 wide with a board 460 wide leaves 10, so shift is
            // 10.
            final float marginBottom = (GU.clientHeight() - board.getHeight() * board.getScaleY()) / 2 / 2, pad = 20;
            final float bw = board.getWidth() * board.getScaleX();
            final float shift = Math.max(0, pad - (GU.clientWidth() - bw) / 2);
            anchorSlot.setPosition(GU.clientHW() - (bw / 2 - PlayerImpl.expectedHW - shift), marginBottom, Align.center, caller);
            expectAnchorSlot.setPosition(GU.clientHW() + (bw / 2 - PlayerImpl.expectedHW - shift), marginBottom, Align.center, caller);
            for (ChessTableSlot slot : getSlots()) {
                slot.setNamePosition(Align.top);
                slot.setBalancePosition(Align.center | Align.right);
            }
            // The countdown and point label sit beside the slot, to the right for the anchor slot
            // and at the same offset to the left for the other.
            final float x = PlayerImpl.expectedHW + 16 + anchorSlot.getPointLabel().getWidth() / 2;
            anchorSlot.getMatchCountdown().setPosition(x, -32, Align.center);
            anchorSlot.getPointLabel().setPosition(x, 32, Align.center);
            final AbstractCountdown matchCountdown = expectAnchorSlot.getMatchCountdown();
            matchCountdown.setPosition(-x, -32, Align.center);
            expectAnchorSlot.getPointLabel().setPosition(-x, 32, Align.center);
        }
    }

    public float getLandscapePositionDelta() {
        return 32;
    }

    /**
     * Width of one free strip beside the scaled board along the screen's long axis. A landscape
     * client 1280 wide with a board 800 wide at scale 1 gives 240.
     */
    public float getPlayerSpace() {
        final float cw, bw, s;
        if (GU.landscapeMode()) {
            cw = GU.clientWidth();
            bw = board.getWidth();
            s = board.getScaleX();
        } else {
            cw = GU.clientHeight();
            bw = board.getHeight();
            s = board.getScaleY();
        }
        return (cw - bw * s) / 2;
    }

    @Override
    public void setCPlayerSlotId(byte slotId, boolean caller) {
        super.setCPlayerSlotId(slotId, caller);
        board.setDirectionUp(getAnchorSlotId() != 1);
    }

    @Override
    public byte getNumberOfSlot() {
        return 2;
    }

    @Override
    public String getCommandTitle(String command, String def) {
        switch (command) {
            case "ASK_DRAW":
                return "ic_ask_draw";
            case "SURRENDER":
                return "ic_surrender";
            case "IGNORE":
            case "DROP":
                return "ic_ignore";
        }
        return def;
    }

    @Override
    public Button createStateButton(String name, String style) {
        final VisImageButton button = new VisImageButton(style);
        button.getStyle().imageUp = GU.getDrawable(name);
        return button;
    }
}
