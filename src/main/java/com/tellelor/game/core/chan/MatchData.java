/*
 * Replay record of one match: its moves, whose count is the move number, its start and end times,
 * match settings and result.
 */
package com.tellelor.game.core.chan;

import com.tellelor.game.core.ReplayMatchData;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class MatchData extends ReplayMatchData {
	public List<MoveData> moves = new LinkedList<>();
	@Override
	public int getNumberOfMove() {
		return moves.size();
	}
	public Date startTime;
	public Date endTime;
	public String matchPigType;
	public String matchRestriction;
	public String result;
}
