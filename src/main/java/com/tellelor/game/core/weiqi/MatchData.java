package com.tellelor.game.core.weiqi;

import com.tellelor.game.GU;
import com.tellelor.game.core.ReplayMatchData;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Collects one weiqi replay's parsed data: the players, first mover, winner, end reason, timing,
 * board size and move list. It turns them into localized captions. Reason codes 4 and 5 are draws,
 * 3 is surrender, 2 is timeout and any other value is a normal win.
 */
class MatchData extends ReplayMatchData {
    public String whitePlayer, blackPlayer, firstTurn, winner;
    public long duration = 0;
    public int reason = 0;
    public Date startTime;
    /**
     * A 19 by 19 board is assumed unless the replay rows give a size.
     */
    public byte boardW = 19, boardH = 19;
    public List<MoveData> moves = new LinkedList<>();

    @Override
    public int getNumberOfMove() {
	return moves.size();
    }

    public String getMatchCaption() {
	StringBuilder sb = new StringBuilder();
	// With no known first mover, the caption leads with the winner and names the other player
	// last.
	if (firstTurn == null) {
	    sb.append(winner);
	    sb.append(" ").append(GU.getString("WEIQI.FIRST_MOVE")).append(" ");
	    if (reason == 4 || reason == 5) {
		sb.append(GU.getString("WEIQI.DRAW"));
	    } else {
		sb.append(GU.getString("WEIQI.WIN"));
	    }
	    // The opponent is the colour the winner did not play, found by comparing names.
	    sb.append(" ").append(whitePlayer.equals(winner) ? blackPlayer : whitePlayer);
	} else {
	    sb.append(firstTurn);
	    sb.append(" ").append(GU.getString("WEIQI.FIRST_MOVE")).append(" ");
	    if (reason == 4 || reason == 5) {
		sb.append(GU.getString("WEIQI.DRAW"));
	    } else {
		// The first mover is reported as winning or losing by comparing its name with the
		// winner's.
		sb.append(GU.getString("WEIQI." + (firstTurn.equals(winner) ? "WIN" : "LOSE")));
	    }
	    sb.append(" ").append(firstTurn.equals(whitePlayer) ? blackPlayer : whitePlayer);
	}
	return sb.toString();
    }

    public String getEndingCaption() {
	StringBuilder sb = new StringBuilder();
	if (reason == 4) {
	    sb.append(GU.getString("WEIQI.DRAW_ACCEPTED"));
	} else if (reason == 5) {
	    sb.append(GU.getString("WEIQI.NO_LEGAL_MOVE"));
	} else {
	    String loser;
	    // The loser is white unless the winner is white, in which case it is black.
	    if (!winner.equals(whitePlayer))
		loser = whitePlayer;
	    else
		loser = blackPlayer;
	    if (reason == 3) {
		sb.append(loser).append(" ").append(GU.getString("WEIQI.SURRENDER")).append(", ");
		sb.append(winner).append(" ").append(GU.getString("WEIQI.WIN"));
	    } else if (reason == 2) {
		sb.append(loser).append(" ").append(GU.getString("WEIQI.TIMEOUT")).append(", ");
		sb.append(winner).append(" ").append(GU.getString("WEIQI.WIN"));
	    } else {
		sb.append(GU.getString("WEIQI.NORMAL_WIN")).append(", ");
		sb.append(winner).append(" ").append(GU.getString("WEIQI.WIN"));
	    }
	}
	return sb.toString();
    }
}
