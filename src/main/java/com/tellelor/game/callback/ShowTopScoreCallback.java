/*
 * Opens the top-score dialog for one game. The id comes from the given value if it is non-empty,
 * otherwise from the current place's zone, and otherwise the lobby's game chooser supplies it.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Lobby;
import com.tellelor.game.place.TopScoreDialog;

public class ShowTopScoreCallback implements Callback {
	private final String gameId;

	public ShowTopScoreCallback(String gameId) {
		this.gameId = gameId;
	}

	@Override
	public void call() throws Exception {
		String tActualGameId = gameId;
		if (tActualGameId == null || tActualGameId.isEmpty()) {
			// A null or empty id falls back to the zone's current game. With no zone found,
			// tActualGameId stays empty and the lobby branch below runs.
			Zone zone = GU.currentPlace.findZone();
			if (zone != null)
				tActualGameId = zone.getCurrentGameId();
		}
		
		if (tActualGameId != null && !tActualGameId.isEmpty()) {
			TopScoreDialog topScoreDialog = new TopScoreDialog(tActualGameId);
			GU.showDialog(topScoreDialog);
		} else {
			// With no id from either source, the dialog opens only after the user picks a game in
			// the lobby; the lambda's gameId is that pick, not the field. If no lobby is found,
			// nothing is shown.
			Lobby lobby = GU.currentPlace.findLobby();
			if (lobby != null)
				lobby.chooseGame(gameId -> {
					TopScoreDialog topScoreDialog = new TopScoreDialog(gameId);
					GU.showDialog(topScoreDialog);
				});
		}
	}
}
