/*
 * Player seat for one chess side that also carries a 36 x 36 piece icon, the points label and the
 * match countdown; the icon is shown only while a player sits there.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;

public class ChessTableSlot extends TableSlotBase {
    private final AbstractPiece behalfPiece;
    
    public ChessTableSlot(byte slotId, AbstractPiece behalfPiece) {
        super(slotId);
        setPoint(0);
        this.behalfPiece = behalfPiece;
        behalfPiece.setSize(36, 36);
        // Centres the icon PlayerImpl.avatarHSize + 2 from the slot origin on the lower-left
        // diagonal (-135 degrees), so it sits just outside that radius.
        float offset = PlayerImpl.avatarHSize + 2;
        final float rad = (float) (-3 * Math.PI / 4f);
        final float x = offset * MathUtils.cos(rad);
        final float y = offset * MathUtils.sin(rad);
        behalfPiece.setPosition(x, y, Align.center);
        addActor(getBehalfPiece());
        addActor(getPointLabel());
        addActor(getMatchCountdown());
    }
    
    @Override
    public Player setPlayer(Player player) throws Exception {
        behalfPiece.setVisible(player != null);
        return super.setPlayer(player);
    }

    public AbstractPiece getBehalfPiece() {
        return behalfPiece;
    }
}
