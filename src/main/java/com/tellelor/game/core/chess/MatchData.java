/*
 * Holds one parsed chess replay: player names, who moved first, winner, end reason, duration and
 * the ordered move list. GameTable.prepareReplaying fills it, and GameTable reads it back through
 * the turn index and the two caption builders. The captions compare names with equals, so
 * whitePlayer, blackPlayer, winner and firstTurn must hold the same display form for the opponent
 * and win/lose choices to come out right.
 */
package com.tellelor.game.core.chess;

import com.tellelor.game.GU;
import com.tellelor.game.core.ReplayMatchData;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class MatchData extends ReplayMatchData {
    public String whitePlayer;
    public String blackPlayer;
    public String firstTurn;
    public String winner;
    /**
     * In milliseconds; the dialogs divide by 1000 for display.
     */
    public long duration = 0;
    /**
     * End-reason code: 3 and 6 to 8 count as draws in the match caption, 4 and 5 are timeout and
     * surrender, and any other value is read as mate.
     */
    public int reason = 0;
    public List<MoveData> moves = new LinkedList<>();
    public Date startTime;

    @Override
    public int getNumberOfMove() {
        return moves.size();
    }

    public String getMatchCaption() {
        StringBuilder caption = new StringBuilder();
        // Without a first-turn record, the caption is written from the winner's side and names the
        // other colour as opponent.
        if (firstTurn == null) {
            caption.append(winner);
            caption.append(" ");
            caption.append(GU.getString("CHESS.FIRST_MOVE"));
            caption.append(" ");
            if (reason == 3 || reason == 6 || reason == 7 || reason == 8) {
                caption.append(GU.getString("CHESS.DRAW"));
            }
            else {
                caption.append(GU.getString("CHESS.WIN"));
            }
            caption.append(" ");
            caption.append(whitePlayer.equals(winner) ? blackPlayer : whitePlayer);
        }
        else {
            caption.append(firstTurn);
            caption.append(" ");
            caption.append(GU.getString("CHESS.FIRST_MOVE"));
            caption.append(" ");
            if (reason == 3 || reason == 6 || reason == 7 || reason == 8) {
                caption.append(GU.getString("CHESS.DRAW"));
            }
            else {
                // With a first turn, the verb is win or lose from that player's side, so a
                // firstTurn equal to winner gives WIN.
                caption.append(GU.getString("CHESS.".concat(firstTurn.equals(winner) ? "WIN" : "LOSE")));
            }
            caption.append(" ");
            caption.append(firstTurn.equals(whitePlayer) ? blackPlayer : whitePlayer);
        }
        return caption.toString();
    }

    public String getEndingCaption() {
        StringBuilder caption = new StringBuilder();
        if (reason == 6) {
            caption.append(GU.getString("CHESS.DRAW_ACCEPTED"));
        }
        else if (reason == 7) {
            caption.append(GU.getString("CHESS.DRAW_OUT_OF_MOVE"));
        }
        else if (reason == 8) {
            caption.append(GU.getString("CHESS.DRAW_EXHAUSTED"));
        }
        else {
            // Outside the draw reasons winner must be non-null, since equals is called on it; the
            // loser is whichever colour differs from it.
            String loser = !winner.equals(whitePlayer) ? whitePlayer : blackPlayer;
            if (reason == 5) {
                caption.append(loser);
                caption.append(" ");
                caption.append(GU.getString("CHESS.SURRENDER"));
                caption.append(", ");
                caption.append(winner);
                caption.append(" ");
                caption.append(GU.getString("CHESS.WIN"));
            }
            else if (reason == 4) {
                caption.append(loser);
                caption.append(" ");
                caption.append(GU.getString("CHESS.TIMEOUT"));
                caption.append(", ");
                caption.append(winner);
                caption.append(" ");
                caption.append(GU.getString("CHESS.WIN"));
            }
            else if (reason == 3) {
                caption.append(loser);
                caption.append(" ");
                caption.append(GU.getString("CHESS.NO_LEGAL_MOVE"));
            }
            else { // mate
                caption.append(GU.getString("CHESS.CHECK_MATE"));
                caption.append(", ");
                caption.append(winner);
                caption.append(" ");
                caption.append(GU.getString("CHESS.WIN"));
            }
        }
        return caption.toString();
    }
}
