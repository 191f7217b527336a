/*
 * Collects what one Othello replay needs: player names by color, who moved first, the winner and
 * end reason, the elapsed time, the board size and the ordered moves. GameTable's replay parser
 * fills the fields, and the two caption methods build summary sentences from them.
 */
package com.tellelor.game.core.othello;

import com.tellelor.game.GU;
import com.tellelor.game.core.ReplayMatchData;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class MatchData extends ReplayMatchData {
    public String whitePlayer;
    public String blackPlayer;
    public String firstTurn; //name of the player who moved first

    public String winner;
    public long duration = 0; //ms
    public int reason = 0; //0: normal, 2: timeout, 3: surrender

    /**
     * A size of 19 is kept whenever the log has no boardW or boardH row.
     */
    public byte boardW = 19;
    public byte boardH = 19;

    public List<MoveData> moves = new LinkedList<>();
    public Date startTime;

    @Override
    public int getNumberOfMove() {
        return moves.size();
    }

    public String getMatchCaption() {
        // With no known first mover, the winner is named as moving first and the sentence always
        // says win. winner must be set, or equals throws.
        if (firstTurn == null)
            return winner + " " + GU.getString("OTHELLO.FIRST_MOVE") + " " + GU.getString("OTHELLO.WIN") + " " + (winner.equals(whitePlayer) ? blackPlayer : whitePlayer);
        return firstTurn + " " + GU.getString("OTHELLO.FIRST_MOVE") + " " + GU.getString("OTHELLO.".concat(firstTurn.equals(winner) ? "WIN" : "LOSE")) + " " + (firstTurn.equals(whitePlayer) ? blackPlayer : whitePlayer);
    }

    public String getEndingCaption() {
        StringBuilder sb = new StringBuilder();
        // If winner matches neither name, the loser falls to whitePlayer.
        String losePlayer = winner.equals(whitePlayer) ? blackPlayer : whitePlayer;
        if (reason == 2) {
            sb.append(losePlayer).append(" ").append(GU.getString("OTHELLO.TIMEOUT")).append(", ").append(winner).append(" ").append(GU.getString("OTHELLO.WIN"));
        } else if (reason == 3) {
            sb.append(losePlayer).append(" ").append(GU.getString("OTHELLO.SURRENDER")).append(", ").append(winner).append(" ").append(GU.getString("OTHELLO.WIN"));
        } else {
            sb.append(GU.getString("OTHELLO.NORMAL_WIN")).append(", ").append(winner).append(" ").append(GU.getString("OTHELLO.WIN"));
        }
        return sb.toString();
    }
}
