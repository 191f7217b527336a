/*
 * Holds what prepareReplaying parses from a checkers log and turns the players, winner and end
 * reason into the captions the replay dialogs show. The moves list is both the sequence replay
 * steps through and the source of the displayed move count.
 */
package com.tellelor.game.core.checkers;

import com.tellelor.game.GU;
import com.tellelor.game.core.ReplayMatchData;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class MatchData extends ReplayMatchData {
	/**
	 * -1 means no boardSize entry was read; prepareReplaying then uses 8.
	 */
	public byte boardSize = -1;

	public String whitePlayer;
	public String blackPlayer;
	public String firstTurn;

	public Date startTime;
	public long duration = 0;
	public String winner;
	public int reason = 0;

	public List<MoveData> moves = new LinkedList<>();

	public int getNumberOfMove() {
		return moves.size();
	}

	/**
	 * Names who moved first, then the draw, win or lose text, then the other player. Without a
	 * known first turn, the winner is named first and the result reads only as a draw or a win.
	 */
	public String getMatchCaption() {
		StringBuilder builder = new StringBuilder();

		if (firstTurn == null) {
			builder.append(winner);
			builder.append(" ").append(GU.getString("CHECKERS.FIRST_MOVE"));
			builder.append(" ");

			// Reasons 6 and 7 count as draws in both captions.
			if (reason == 6 || reason == 7) {
				builder.append(GU.getString("CHECKERS.DRAW"));
			} else {
				builder.append(GU.getString("CHECKERS.WIN"));
			}

			builder.append(" ");
			builder.append(whitePlayer.equals(winner) ? blackPlayer : whitePlayer);
		} else {
			builder.append(firstTurn);
			builder.append(" ").append(GU.getString("CHECKERS.FIRST_MOVE"));
			builder.append(" ");

			if (reason == 6 || reason == 7) {
				builder.append(GU.getString("CHECKERS.DRAW"));
			} else {
				builder.append(
						GU.getString("CHECKERS." + (firstTurn.equals(winner) ? "WIN" : "LOSE")));
			}

			builder.append(" ");
			builder.append(firstTurn.equals(whitePlayer) ? blackPlayer : whitePlayer);
		}

		return builder.toString();
	}

	/**
	 * Reasons 6 and 7 give the two draw texts, and 5, 4 and 3 name the loser with the surrender,
	 * timeout or no-legal-move text. Any other value uses the CHECK_MATE text. The loser is
	 * whichever of white and black is not the winner.
	 */
	public String getEndingCaption() {
		StringBuilder builder = new StringBuilder();

		if (reason == 6) {
			builder.append(GU.getString("CHECKERS.DRAW_ACCEPTED"));
		} else if (reason == 7) {
			builder.append(GU.getString("CHECKERS.DRAW_OUT_OF_MOVE"));
		} else {
			String loser = !winner.equals(whitePlayer) ? whitePlayer : blackPlayer;

			if (reason == 5) {
				builder.append(loser);
				builder.append(" ").append(GU.getString("CHECKERS.SURRENDER"));
				builder.append(", ");
				builder.append(winner);
				builder.append(" ").append(GU.getString("CHECKERS.WIN"));
			} else if (reason == 4) {
				builder.append(loser);
				builder.append(" ").append(GU.getString("CHECKERS.TIMEOUT"));
				builder.append(", ");
				builder.append(winner);
				builder.append(" ").append(GU.getString("CHECKERS.WIN"));
			} else if (reason == 3) {
				builder.append(loser);
				builder.append(" ").append(GU.getString("CHECKERS.NO_LEGAL_MOVE"));
				builder.append(", ");
				builder.append(winner);
				builder.append(" ").append(GU.getString("CHECKERS.WIN"));
			} else {
				builder.append(GU.getString("CHECKERS.CHECK_MATE"));
				builder.append(", ");
				builder.append(winner);
				builder.append(" ").append(GU.getString("CHECKERS.WIN"));
			}
		}

		return builder.toString();
	}
}
