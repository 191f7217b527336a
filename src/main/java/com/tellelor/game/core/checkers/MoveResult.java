package com.tellelor.game.core.checkers;

public class MoveResult {
	/**
	 * Nguoi choi vua di chuyen co duoc thang lon ko.
	 */
	public boolean promote = false;

	/**
	 * Neu su dung thang thi vi tri cua la co bi an se dc gan vao day
	 */
	public byte crushedPos = -1;
	/**
	 * -1 when nothing was captured. GameTable treats slot 0 as one side and any other value as the
	 * other.
	 */
	public byte crushedSlotId = -1;
	public byte crushedType = 0;
}
