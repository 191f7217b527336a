/*
 * Holds the record of one finished xiangqi match: the players, the first mover, the winner, an
 * end-reason code and the ordered moves. It turns that record into two display captions built from
 * GU string lookups. The move count it reports to the replay base class is simply the size of the
 * moves list. Reasons 6 and 7 are the two draw codes in both captions; every other reason is
 * treated as a win.
 */
package com.tellelor.game.core.xiangqi;

import com.tellelor.game.GU;
import com.tellelor.game.core.ReplayMatchData;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class MatchData extends ReplayMatchData {
    public Date startTime;
    public long duration = 0;

    /**
     * End-reason code read by both caption methods: 6 and 7 are draws, 5, 4 and 3 pick surrender,
     * timeout and no-legal-move text, and anything else, including the default 0, reads as
     * checkmate.
     */
    public int reason = 0;
    public String firstTurn;
    public String redPlayer;
    public String blackPlayer;
    public String winner;
    public List<MoveData> moves = new LinkedList<>();

    @Override
    public int getNumberOfMove() {
        return moves.size();
    }

    public String getMatchCaption() {
        StringBuilder sb = new StringBuilder();
        // With no first turn recorded, the caption is built around the winner, or around red when
        // no winner is set.
        if (firstTurn == null) {
            sb.append(winner != null ? winner : redPlayer).append(" ").append(GU.getString("XIANGQI.FIRST_MOVE")).append(" ");
            if (reason == 6 || reason == 7) {
                sb.append(GU.getString("XIANGQI.DRAW")).append(" ");
            } else {
                sb.append(GU.getString("XIANGQI.WIN")).append(" ");
            }
            // The opponent shown is black unless a winner other than red is set; for example, a
            // winner equal to redPlayer gives "winner first-move win black".
            if (winner == null || winner.equals(this.redPlayer)) {
                sb.append(blackPlayer);
            } else {
                sb.append(redPlayer);
            }
        } else {
            sb.append(firstTurn).append(" ")
                    .append(GU.getString("XIANGQI.FIRST_MOVE")).append(" ");
            if (reason == 6 || reason == 7) {
                sb.append(GU.getString("XIANGQI.DRAW")).append(" ");
            } else {
                // The key is picked by comparing the first mover to the winner; for example,
                // firstTurn "A" with winner "B" looks up "XIANGQI.LOSE".
                sb.append(GU.getString("XIANGQI." + (firstTurn.equals(winner) ? "WIN" : "LOSE"))).append(" ");
            }
            // Any firstTurn that is not the red player's name, even one matching neither player,
            // puts redPlayer as the opponent.
            if (firstTurn.equals(this.redPlayer)) {
                sb.append(blackPlayer);
            } else {
                sb.append(redPlayer);
            }
        }
        return sb.toString();
    }

    public String getEndingCaption() {
        StringBuilder sb = new StringBuilder();
        if (reason == 6) {
            sb.append(GU.getString("XIANGQI.DRAW_ACCEPTED"));
        } else if (reason == 7) {
            sb.append(GU.getString("XIANGQI.DRAW_OUT_OF_MOVE"));
        } else {
            // The loser is whichever of red or black is not the winner, so winner must be set for
            // every non-draw reason, or equals throws NullPointerException.
            String loser = winner.equals(this.redPlayer) ? this.blackPlayer : this.redPlayer;
            if (reason == 5) {
                sb.append(loser).append(" ").append(GU.getString("XIANGQI.SURRENDER")).append(", ").append(winner).append(" ").append(GU.getString("XIANGQI.WIN"));
            } else if (reason == 4) {
                sb.append(loser).append(" ").append(GU.getString("XIANGQI.TIMEOUT")).append(", ").append(winner).append(" ").append(GU.getString("XIANGQI.WIN"));
            } else if (reason == 3) {
                sb.append(loser).append(" ").append(GU.getString("XIANGQI.NO_LEGAL_MOVE")).append(", ").append(winner).append(" ").append(GU.getString("XIANGQI.WIN"));
            } else {
                sb.append(GU.getString("XIANGQI.CHECK_MATE")).append(", ").append(winner).append(" ").append(GU.getString("XIANGQI.WIN"));
            }
        }
        return sb.toString();
    }
}
