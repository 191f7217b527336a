package com.tellelor.game.core.weiqi;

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
 * Weiqi on a table that the player makes with the form (board size 13): a double tap
 * plays, a tap on a stone clears the cursor; the player captures the opponent's corner stone
 * (capture counter) and, from the fifth move, owns the empty corner (territory counter); the
 * player surrenders and the result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiqiTest {
	/**
	 * Shorthand for the table the match runs on.
	 */
	private static GameTable table() {
		return BoardMatch.table();
	}

	/**
	 * One touch at the point of the board position; a second on the same position plays, as in
	 * play().
	 */
	private static AppDriver tap(final AppDriver driver, final int pos) {
		return driver.then(() -> {
			final Vector2 v = table().board.positionToCoordinates((short) pos);
			AppDriver.touch(table().board, v.x, v.y);
		});
	}

	/** The player's double tap, and his stone once the server sends it; then bob's move. */
	private static AppDriver play(final AppDriver driver, final int pos, final Peer bob, final int bobs) {
		// Waits for the stone and for the turn to pass, then for bob's stone and the turn to come
		// back, so the next move starts on the player's turn.
		return tap(tap(driver, pos), pos).await("the stone on " + pos, () -> table().board.data[pos] != null && !table().isCPlayerTurn())
				.then(() -> bob.send("PLAY", (short) bobs))
				.await("bob's stone on " + bobs, () -> table().board.data[bobs] != null && table().isCPlayerTurn());
	}

	@Test
	public void doubleTapPlaysWithCapturesAndTerritory() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		final AppDriver d = BoardMatch.start(BoardMatch.create(new AppDriver().logIn("alice", "alice123"), "weiqi", bob), bob)
				.await("a 13×13 board", () -> table().board.cols == 13 && table().board.rows == 13);
		// Bob's answer goes on 0, the corner that the player's stone on 13 closes.
		play(d, 1, bob, 0);
		// A single tap on an empty point only moves the cursor and sends nothing.
		tap(d, 50).await("the cursor", () -> table().board.cursorPosition == 50);
		// A tap on a stone sets the cursor to -1.
		tap(d, 0).await("no cursor on a stone", () -> table().board.cursorPosition == -1);
		// 13 closes the corner: bob's stone on 0 is taken
		play(d, 13, bob, 168).await("one stone captured", () -> table().board.data[0] == null && table().getSlot((byte) 0).getCapturedCount() == 1);
		// With 0 emptied and its only neighbours 1 and 13 the player's, the fifth move (1, 0, 13,
		// 168, 2) makes the corner count as territory 1.
		tap(tap(d, 2), 2).await("the corner is the player's territory", () -> table().board.data[2] != null && table().getSlot((byte) 0).getTerritoryCount() == 1);
		BoardMatch.command(d, "SURRENDER", true);
		BoardMatch.result(d, "Alice bỏ cuộc.").run();

		final List<InMessage> creates = AppDriver.server().received("CREATE_RULE");
		// The fields hold each option's name followed by its value.
		assertEquals("13", creates.get(0).fields().get(creates.get(0).fields().indexOf("boardSize") + 1));
		// Three plays from the player (1, 13 and 2); the single taps on 50 and 0 sent none.
		assertEquals(3, AppDriver.server().received("PLAY").size());
	}
}
