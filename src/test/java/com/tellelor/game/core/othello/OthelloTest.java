package com.tellelor.game.core.othello;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.tellelor.game.AppDriver;
import com.tellelor.game.core.BoardMatch;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Othello from the lobby: the opponent's move flips a stone; a tap plays only in the
 * player's turn and where the board lets the stone flip others; the player offers a draw, the
 * opponent accepts and the result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class OthelloTest {
	private static GameTable table() {
		return BoardMatch.table();
	}

	private static AppDriver tap(final AppDriver driver, final int pos) {
		return driver.then(() -> {
			// Taps the centre of a board position, given as a short.
			final Vector2 v = table().board.positionToCoordinates((short) pos);
			AppDriver.touch(table().board, v.x, v.y);
		});
	}

	@Test
	public void playsOnlyWhereStonesFlipAndEndsInADraw() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		final AppDriver d = BoardMatch.start(BoardMatch.quickPlay(new AppDriver().logIn("alice", "alice123"), "othello", bob), bob);
		// bob (seat 0) moves first: the player's tap sends nothing yet
		tap(d, 19).then(() -> bob.send("PLAY", (short) 26))
				.await("bob's stone, its flip and the player's turn", () -> table().board.data[26] != null
						&& table().board.data[27].getSymbol() == 0 && table().isCPlayerTurn());
		// 0 flips nothing; 18 flips 27 (between it and the player's stone on 36)
		tap(tap(d, 0), 18).await("the player's stone and its flip", () -> table().board.data[18] != null && table().board.data[27].getSymbol() == 1);
		// The player offers a draw and Bob's ASK_DRAW accepts it.
		BoardMatch.command(d, "ASK_DRAW", true).await("the offer made", () -> BoardMatch.inState("drawAsking"))
				.then(() -> bob.send("ASK_DRAW"));
		BoardMatch.result(d, "Hai bên đồng ý hòa.").run();

		final List<InMessage> plays = AppDriver.server().received("PLAY");
		// Only 18 was sent. The tap on 19 came before the player's turn and the tap on 0 flipped
		// nothing.
		assertEquals(1, plays.size());
		assertEquals((short) 18, plays.get(0).fields().get(0));
	}
}
