/*
 * Holds one replay move: the color symbol (0 for "w", 1 otherwise), the cell position, and the
 * positions flipped when the move is replayed forward.
 */
package com.tellelor.game.core.othello;

import java.util.List;

class MoveData {
    public byte symbol;
    public short pos;
    public List<Short> surrounded;
}
