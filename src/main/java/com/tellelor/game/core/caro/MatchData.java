/*
 * Replay summary for one caro match, filled by GameTable while parsing replay lines. It holds the
 * O (white) and X (black) player names, who moved first, the winner, the end reason code, start
 * time, duration in milliseconds, board size (19 × 19 unless set) and the ordered move list. Its
 * caption methods turn these fields into localized sentences for the replay dialogs.
 */
package com.tellelor.game.core.caro;

import com.tellelor.game.GU;
import com.tellelor.game.core.ReplayMatchData;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class MatchData extends ReplayMatchData {
	public String whitePlayer, blackPlayer, 
		firstTurn, winner;
	public Date startTime;
	public long duration = 0;
	public int reason = 0;
	public byte boardW = 19, boardH = 19;
	
	public List<MoveData> moves = new LinkedList<>();
	
	@Override
	public int getNumberOfMove() {
		return moves.size();
	}
	
	public String getMatchCaption() {
		StringBuilder builder = new StringBuilder();
		// With no first mover known, the winner takes the first mover's place in the sentence, and
		// the player who is not the winner is named last.
		if (firstTurn == null) {
			builder.append(winner).append(" ");
			builder.append(GU.getString("CARO.FIRST_MOVE"))
				.append(" ");
			// Reasons 4 and 5 are shown as a draw.
			if (reason == 4 || reason == 5) {
				builder.append(GU.getString("CARO.DRAW"));
			} else {
				builder.append(GU.getString("CARO.WIN"));
			}
			builder.append(" ").append(whitePlayer.equals(winner) ?
					blackPlayer : whitePlayer);
		} else {
			// Otherwise WIN or LOSE depends on whether the first mover is the winner, and the
			// opponent is whichever player the first mover is not.
			builder.append(firstTurn).append(" ");
			builder.append(GU.getString("CARO.FIRST_MOVE"))
				.append(" ");
			if (reason == 4 || reason == 5) {
				builder.append(GU.getString("CARO.DRAW"));
			} else {
				builder.append(GU.getString("CARO.".
						concat(firstTurn.equals(winner) ? "WIN" : "LOSE")));
			}
			builder.append(" ").append(firstTurn.equals(whitePlayer) ?
					blackPlayer : whitePlayer);
		}
		return builder.toString();
	}
	
	public String getEndingCaption() {
		StringBuilder builder = new StringBuilder();
		// Reason codes: 4 is an accepted draw, 5 no legal move, 3 surrender, 2 timeout, and any
		// other value five in a row. The loser is whichever player is not the winner.
		if (reason == 4) {
			builder.append(GU.getString("CARO.DRAW_ACCEPTED"));
		} else if (reason == 5) {
			builder.append(GU.getString("CARO.NO_LEGAL_MOVE"));
		} else {
			String loser = winner.equals(whitePlayer) ? blackPlayer : whitePlayer;
			if (reason == 3) {
				builder.append(loser).append(" ")
					.append(GU.getString("CARO.SURRENDER"))
					.append(", ").append(winner).append(" ")
					.append(GU.getString("CARO.WIN"));
			} else if (reason == 2) {
				builder.append(loser).append(" ")
					.append(GU.getString("CARO.TIMEOUT"))
					.append(", ").append(winner).append(" ")
					.append(GU.getString("CARO.WIN"));
			} else {
				builder.append(GU.getString("CARO.CONNECTED_FIVE"))
					.append(", ").append(winner).append(" ")
					.append(GU.getString("CARO.WIN"));
			}
		}
		return builder.toString();
	}
}
