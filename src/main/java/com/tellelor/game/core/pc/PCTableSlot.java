/*
 * A table seat that owns one card slot as a child actor and places the seat's point label
 * according to a placement code and the screen orientation.
 */
package com.tellelor.game.core.pc;

import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.ui.PlayerImpl;

public class PCTableSlot extends TableSlotBase {

    private final PCCardSlot cardSlot;
    private String placement;

    public PCTableSlot(byte type, PCCardSlot cardSlot) {
        super(type);
        this.cardSlot = cardSlot;
        addActor(cardSlot);
    }

    public void setPlacement(String placement, boolean arrangeCard) {
        this.placement = placement;
        cardSlot.setPlacement(placement, arrangeCard);
        updatePointLabelPosition();
    }

    public void updatePointLabelPosition() {
        float x;
        float y;
        // placement must already be set through setPlacement, or this call throws on null; t in
        // landscape puts the label to the right, b in portrait mirrors it to the left, and every
        // other case centres it above the avatar.
        if (getPlacement().equals("t") && GU.landscapeMode()) {
            x = PlayerImpl.expectedHW + 28;
            y = 0;
        } else if (getPlacement().equals("b") && !GU.landscapeMode()) {
            x = -(PlayerImpl.expectedHW + 28);
            y = 0f;
        } else {
            x = 0f;
            y = PlayerImpl.avatarHSize + 8 + (getPointLabel().getHeight() / 2f);
        }
        getPointLabel().setPosition(x, y, Align.center);
    }

    public PCCardSlot getCardSlot() {
        return cardSlot;
    }

    public String getPlacement() {
        return placement;
    }
}
