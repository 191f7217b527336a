package com.tellelor.game.core.checkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.core.BoardMatch;
import com.tellelor.game.core.chess.ChessTableSlot;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Checkers from the lobby, with the men of seat 1: a dragged man of the opponent goes back
 * unsent; the player's moves; a jump that can go on keeps the turn and the server's HINT holds the
 * piece for the second jump; the opponent offers a draw, the player accepts and the result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckersTest {
	private static CheckersBoard board() {
		return BoardMatch.<GameTable>table().board;
	}

	/**
	 * Bob's move by from and to squares as bytes, then the player's turn.
	 */
	private static AppDriver bob(final AppDriver driver, final Peer bob, final int from, final int to) {
		return driver.then(() -> bob.send("PLAY", (byte) from, (byte) to))
				.await("bob's move to " + to, () -> board().getPieceByPos((byte) to) != null && BoardMatch.table().isCPlayerTurn());
	}

	/**
	 * Waits until the man is drawn on its new square and gone from the old one.
	 */
	private static AppDriver move(final AppDriver driver, final int from, final int to) {
		return driver.then(() -> BoardMatch.drag(board(), from, to))
				.await("the move to " + to, () -> board().getPieceByPos((byte) to) != null && board().getPieceByPos((byte) from) == null);
	}

	@Test
	public void ownMenOnlyMovesAndADoubleJumpHeldByTheHint() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		final AppDriver d = BoardMatch.start(BoardMatch.quickPlay(new AppDriver().logIn("alice", "alice123"), "checkers", bob), bob);
		d.then(() -> {
			final List<ChessTableSlot> seats = AppDriver.findAll(ChessTableSlot.class, s -> true);
			// The two seats show different men.
			assertNotEquals(seats.get(0).getBehalfPiece().getDrawable(), seats.get(1).getBehalfPiece().getDrawable());
		});
		// Bob's man is dragged from 13 to 17. It must end with no action running and centred on
		// square 13, and nothing is sent.
		bob(d, bob, 9, 13).then(() -> BoardMatch.drag(board(), 13, 17))
				.await("bob's man back", () -> board().getPieceByPos((byte) 13).getActions().size == 0
						&& board().getPieceByPos((byte) 13).getX() == board().squares[13].x - board().getPieceByPos((byte) 13).getWidth() / 2);
		move(d, 23, 19);
		bob(d, bob, 4, 9);
		move(d, 20, 16);
		bob(d, bob, 13, 18);
		// 22 jumps 18 to 13, and can jump 9 to 4 next
		move(d, 22, 13).await("bob's man on 18 taken", () -> board().getPieceByPos((byte) 18) == null)
				.await("the man held for the next jump", () -> board().lockedPosition == 13 && BoardMatch.table().isCPlayerTurn());
		move(d, 13, 4).await("bob's man on 9 taken and bob's turn", () -> board().getPieceByPos((byte) 9) == null && !BoardMatch.table().isCPlayerTurn())
				.then(() -> bob.send("ASK_DRAW"));
		// Bob's offer is accepted with ASK_DRAW.
		BoardMatch.command(d, "ASK_DRAW", false);
		BoardMatch.result(d, "Hai bên đồng ý hòa.").run();

		final List<InMessage> plays = AppDriver.server().received("PLAY");
		// Four PLAYs: 23-19, 20-16, and the two jumps. The refused drag of Bob's man is not among
		// them.
		assertEquals(4, plays.size());
		// Each jump is sent as its own from and to, not as one double move.
		assertEquals(List.of((byte) 22, (byte) 13), plays.get(2).fields());
		assertEquals(List.of((byte) 13, (byte) 4), plays.get(3).fields());
	}
}
