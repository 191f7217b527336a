/*
 * Chess piece whose one-byte id holds its type, side and an index; the static helpers convert
 * between ids and those fields.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;

public class ChessPiece extends AbstractPiece {
    public final static byte KING = 0;
    public final static byte QUEEN = 1;
    public final static byte ROOK = 2;
    public final static byte BISHOP = 3;
    public final static byte KNIGHT = 4;
    public final static byte PAWN = 5;
    
    public ChessPiece(byte id) {
        super(id, decodeType(id), decodeSlotId(id));
    }

    @Override
    public Drawable getDrawable(byte size, byte slotId, byte type) {
        return GU.getDrawable("chess" + (slotId + type * 6));
    }
    
    public static byte decodeType(byte id) {
        return (byte) ((Math.abs(id) >> 3) - 1);
    }
    
    public static byte decodeSlotId(byte id) {
        return (byte) (id < 0 ? 1 : 0);
    }
    
    public static byte encodePieceId(byte type, byte slotId, byte corner) {
        // Type + 1 keeps every id non-zero, so negation can mark slot 1; the index uses the low
        // three bits. Example: rook, slot 1, index 1 gives (3 << 3) | 1 = 25, stored as -25.
        final byte id = (byte) (((type + 1) << 3) | corner);
        return slotId != 0 ? (byte) -id : id;
    }
}
