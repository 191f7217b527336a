/*
 * Opens the replay of a finished match. The game id selects which game's GameTable subclass to
 * build, each created with the same arguments. The table then replays the match by its id.
 */
package com.tellelor.game.callback;

import com.tellelor.game.core.AbstractGameTable;

public class ReplayCallback implements Callback {

    private final String gameId;
    private final long matchId;

    public ReplayCallback(String gameId, long matchId) {
        this.gameId = gameId;
        this.matchId = matchId;
    }

    @Override
    public void call() throws Exception {
        AbstractGameTable table = null;
        // gameId must not be null, because switching on a null String throws NullPointerException.
        switch (gameId) {

            case "checkers":
                table = new com.tellelor.game.core.checkers.GameTable(gameId, true, null);
                break;

            case "othello":
                table = new com.tellelor.game.core.othello.GameTable(gameId, true, null);
                break;

            case "chan":
                table = new com.tellelor.game.core.chan.GameTable(gameId, true, null);
                break;

            case "chess":
                table = new com.tellelor.game.core.chess.GameTable(gameId, true, null);
                break;

            case "xiangqi":
            // Both xiangqi ids build the xiangqi table, which still receives the exact id it was
            // chosen by.
            case "mystery_xiangqi":
                table = new com.tellelor.game.core.xiangqi.GameTable(gameId, true, null);
                break;

            case "weiqi":
                table = new com.tellelor.game.core.weiqi.GameTable(gameId, true, null);
                break;

            case "tamcuc":
                table = new com.tellelor.game.core.tamcuc.GameTable(gameId, true, null);
                break;

            case "caro":
                table = new com.tellelor.game.core.caro.GameTable(gameId, true, null);
                break;

            // These two card games are keyed by the numeric strings "0" for phom and "1" for
            // tienlen rather than by name.
            case "0":
                table = new com.tellelor.game.core.playingcard.phom.GameTable(gameId, true, null);
                break;

            case "1":
                table = new com.tellelor.game.core.playingcard.tienlen.GameTable(gameId, true, null);
                break;

            case "sam":
                table = new com.tellelor.game.core.playingcard.sam.GameTable(gameId, true, null);
                break;

            case "xito":
                table = new com.tellelor.game.core.playingcard.xito.GameTable(gameId, true, null);
                break;

            case "poker":
                table = new com.tellelor.game.core.playingcard.poker.GameTable(gameId, true, null);
                break;

            case "maubinh":
                table = new com.tellelor.game.core.playingcard.maubinh.GameTable(gameId, true, null);
                break;

            case "blackjack":
                table = new com.tellelor.game.core.playingcard.blackjack.GameTable(gameId, true, null);
                break;
        }

        // An id with no matching case leaves table null, so the call ends without replaying
        // anything.
        if (table != null) {
            table.replay(matchId, gameId, null);
        }
    }

}
