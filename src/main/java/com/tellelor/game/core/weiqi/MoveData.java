package com.tellelor.game.core.weiqi;

import java.util.List;

/**
 * One replay move: the mover's symbol, its position and the positions it captured.
 */
class MoveData {
    public byte symbol;
    public short pos;
    public List<Short> surrounded;
}
