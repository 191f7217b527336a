/*
 * Plain record of one move: source slot, target slot id, cards and a type code.
 */
package com.tellelor.game.core.chan;

import com.tellelor.game.core.pc.PCTableSlot;

class MoveData {
	public PCTableSlot slot;
	public byte targetSlotId;
	public byte[] cards;
	public char type;
}
