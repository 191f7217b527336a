package com.tellelor.game.core.xiangqi;

import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.core.BoardMatch;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Mystery xiangqi on a table that the player makes with the form (with its mystery
 * policy): every piece but the generals starts face down; the player's face-down piece moves as
 * the piece whose place it holds and shows its face; so does the opponent's; the opponent
 * surrenders and the result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class MysteryXiangqiTest {
	/**
	 * Shorthand for the board of the running match.
	 */
	private static XiangqiBoard board() {
		return BoardMatch.<GameTable>table().board;
	}

	@Test
	public void faceDownPiecesShowTheirFacesWhenTheyMove() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// Pieces are kept as objects because a lookup by position no longer finds them once they
		// move.
		final XiangqiPiece[] piece = new XiangqiPiece[2];
		final AppDriver d = BoardMatch.start(BoardMatch.create(new AppDriver().logIn("alice", "alice123"), "mystery_xiangqi", bob), bob)
				.await("the pieces face down, the generals face up", () -> !board().getPieceByPos((byte) 19).isOpen()
						&& !board().getPieceByPos((byte) 64).isOpen() && board().getPieceByPos((byte) 4).isOpen())
				.then(() -> {
					// Read before the move; afterwards 19 is empty.
					piece[0] = board().getPieceByPos((byte) 19);
					piece[1] = board().getPieceByPos((byte) 64);
					BoardMatch.drag(board(), 19, 22);
				})
				.await("the player's piece moved and face up", () -> piece[0].getSquare().id == 22 && piece[0].isOpen())
				.then(() -> bob.send("PLAY", (byte) 64, (byte) 46))
				.await("bob's piece moved and face up", () -> piece[1].getSquare().id == 46 && piece[1].isOpen())
				.then(() -> bob.send("SURRENDER"));
		BoardMatch.result(d, "Bob bỏ cuộc.").run();

		final List<Object> create = AppDriver.server().received("CREATE_RULE").get(0).fields();
		// The value follows its option name in the fields.
		assertEquals("1", create.get(create.indexOf("mysteryPolicy") + 1));
		// A move is sent as its from and to positions.
		assertEquals(List.of((byte) 19, (byte) 22), AppDriver.server().received("PLAY").get(0).fields());
	}
}
