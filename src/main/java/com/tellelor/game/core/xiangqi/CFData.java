/*
 * Carries one face change that a replay move triggers: the encoded piece id, the target face text,
 * and the board piece, which is resolved the first time the move is replayed forward.
 */
package com.tellelor.game.core.xiangqi;

class CFData {
    public byte pieceId;
    public String targetFace;
    public XiangqiPiece piece;
}
