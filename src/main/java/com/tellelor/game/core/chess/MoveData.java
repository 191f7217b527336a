package com.tellelor.game.core.chess;

import java.util.List;

class MoveData {
    // move in coordinate notation, "-" for a skipped move
    public String m;
    public byte srcPos;
    public byte dstPos;
    // promotion piece type, -1 if none
    public byte c = -1;
    public List<ChessPiece> pieces;
    public List<Byte> srcPositions;
    public List<Byte> dstPositions;
}
