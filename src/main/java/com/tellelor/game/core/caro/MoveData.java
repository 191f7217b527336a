/*
 * One replay move: symbol 0 for O, 1 otherwise, and its board position.
 */
package com.tellelor.game.core.caro;

class MoveData {
	public byte symbol;
	public short pos;
}
