/*
 * One replay step: source and destination indices, both -1 for a logged '-' entry, plus the result
 * kept once the step is played forward.
 */
package com.tellelor.game.core.checkers;

class MoveData {
	public byte srcPos;
	public byte dstPos;
	public MoveResult moveResult;
}
