/*
 * Shared replay state: player ids by slot in insertion order, a turn that starts at -1, and a move
 * count that subclasses provide.
 */
package com.tellelor.game.core;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ReplayMatchData {
	public Map<Byte, Long> playerIdBySlotId = new LinkedHashMap<>();
	public int turn = -1;
	public boolean continuous = false;

	public abstract int getNumberOfMove();
}
