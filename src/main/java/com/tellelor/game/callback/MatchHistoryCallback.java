/*
 * Shows a match history dialog for the player id given at construction, building a new dialog on
 * each call.
 */
package com.tellelor.game.callback;

import com.tellelor.game.GU;
import com.tellelor.game.place.MatchHistoryDialog;

public class MatchHistoryCallback implements Callback {

	private final long playerId;
	
	public MatchHistoryCallback(long playerId) {
		this.playerId = playerId;
	}
	
	@Override
	public void call() throws Exception {
		GU.showDialog(new MatchHistoryDialog(playerId));
	}

}
