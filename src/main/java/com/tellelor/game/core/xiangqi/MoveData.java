/*
 * Plain holder for one recorded move: source and destination squares and piece types, the pieces,
 * an optional note, and attached CFData entries.
 */
package com.tellelor.game.core.xiangqi;

import java.util.LinkedList;
import java.util.List;

class MoveData {
    public String note;
    public byte srcPos;
    public byte dstPos;
    public byte srcType;
    public byte targetType = -1;
    public XiangqiPiece srcPiece;
    public XiangqiPiece dstPiece;
    public List<CFData> cfs = new LinkedList<>();
}
