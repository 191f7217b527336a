/*
 * A checkers piece with a slot and a type, PAWN 0 or KING 1. Its drawable is "checkers" plus
 * slotId + 2*type, so a slot-1 king uses "checkers3".
 */
package com.tellelor.game.core.checkers;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;
import com.tellelor.game.core.chess.AbstractPiece;

public class CheckersPiece extends AbstractPiece {
    public static final byte PAWN = 0;
    public static final byte KING = 1;

    public CheckersPiece(byte slotId, byte type) {
        super((byte) 0, type, slotId);
    }

    @Override
    public Drawable getDrawable(byte group, byte type, byte slotId) {
        return GU.getDrawable("checkers" + (slotId + 2*type));
    }
}
