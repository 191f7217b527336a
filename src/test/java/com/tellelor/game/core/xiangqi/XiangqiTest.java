package com.tellelor.game.core.xiangqi;

import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.core.BoardMatch;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Xiangqi on a table that the player makes with the form (with its block-software
 * option), as red: a dragged black piece goes back unsent; the cannon moves to the centre, the
 * opponent moves, the cannon jumps a screen and takes a soldier; the player offers a draw, the
 * opponent accepts and the result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class XiangqiTest {
	/**
	 * Shorthand for the board of the running match.
	 */
	private static XiangqiBoard board() {
		return BoardMatch.<GameTable>table().board;
	}

	@Test
	public void ownPiecesOnlyMovesACaptureAndADraw() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// Kept before the capture, since afterwards position 58 holds the cannon.
		final XiangqiPiece[] soldier = new XiangqiPiece[1];
		// The first drag is of black's cannon, which the player, as red, may not move; it must end
		// with no action running and centred on its square again.
		final AppDriver d = BoardMatch.start(BoardMatch.create(new AppDriver().logIn("alice", "alice123"), "xiangqi", bob), bob)
				.then(() -> BoardMatch.drag(board(), 64, 46))
				.await("black's cannon back", () -> board().getPieceByPos((byte) 64).getActions().size == 0
						&& board().getPieceByPos((byte) 64).getX() == board().squares[64].x - board().getPieceByPos((byte) 64).getWidth() / 2)
				.then(() -> BoardMatch.drag(board(), 19, 22))
				.await("the cannon in the centre", () -> board().getPieceByPos((byte) 22) != null && !BoardMatch.table().isCPlayerTurn())
				.then(() -> {
					soldier[0] = board().getPieceByPos((byte) 58);
					// Bob's move hands the turn back to the player.
					bob.send("PLAY", (byte) 82, (byte) 65);
				})
				.await("bob's horse", () -> board().getPieceByPos((byte) 65) != null && BoardMatch.table().isCPlayerTurn())
				.then(() -> BoardMatch.drag(board(), 22, 58))
				.await("the soldier taken", () -> board().getPieceByPos((byte) 58) != null && board().getPieceByPos((byte) 58).getSlotId() == 0
						&& soldier[0].getSquare().id < 0);
		// The player's offer is awaited first; bob's own ASK_DRAW then accepts it.
		BoardMatch.command(d, "ASK_DRAW", true).await("the offer made", () -> BoardMatch.inState("drawAsking"))
				.then(() -> bob.send("ASK_DRAW"));
		BoardMatch.result(d, "Hai bên đồng ý hòa.").run();

		final List<Object> create = AppDriver.server().received("CREATE_RULE").get(0).fields();
		// The value follows its option name in the fields.
		assertEquals("0", create.get(create.indexOf("blockSoftware") + 1));
		final List<InMessage> plays = AppDriver.server().received("PLAY");
		// Only the cannon's two moves were sent; the dragged black piece sent nothing.
		assertEquals(2, plays.size());
		// The capture is sent as from 22 to 58.
		assertEquals(List.of((byte) 22, (byte) 58), plays.get(1).fields());
	}
}
