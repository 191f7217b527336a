package com.tellelor.game.core.chess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.BoardMatch;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chess from the lobby, as black: a dragged white piece goes back unsent; a move out of
 * turn is refused and goes back; the opponent's moves; the black h-pawn walks down, takes and is promoted to a queen through the dialog; the
 * player surrenders and the result shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChessTest {
	private static ChessBoard board() {
		return BoardMatch.<GameTable>table().board;
	}

	/** Bob's move, then the player's turn with bob's piece on the square. */
	private static AppDriver bob(final AppDriver driver, final Peer bob, final int from, final int to) {
		// Bob plays white in slot 0, so the square must hold a slot-0 piece.
		return driver.then(() -> bob.send("PLAY", (byte) from, (byte) to))
				.await("bob's move to " + to, () -> board().getPieceByPos((byte) to) != null && board().getPieceByPos((byte) to).getSlotId() == 0
						&& BoardMatch.table().isCPlayerTurn());
	}

	/** The player's move, drawn once the server sends it. */
	private static AppDriver move(final AppDriver driver, final int from, final int to) {
		// The piece is drawn on `to` only once the server's move comes back, with the player's
		// slot 1.
		return driver.then(() -> BoardMatch.drag(board(), from, to))
				.await("the move to " + to, () -> board().getPieceByPos((byte) to) != null && board().getPieceByPos((byte) to).getSlotId() == 1);
	}

	private static boolean onItsSquare(final ChessPiece piece) {
		// Back on its square: no action running and centred on the square in both axes.
		return piece.getActions().size == 0 && piece.getX() == piece.getSquare().x - piece.getWidth() / 2 && piece.getY() == piece.getSquare().y - piece.getHeight() / 2;
	}

	@Test
	public void ownPiecesOnlyRefusedMoveGoesBackMovesAndPromotion() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// A one-element array, because the lambdas can't assign a captured local.
		final ChessPiece[] pawn = new ChessPiece[1];
		final AppDriver d = BoardMatch.start(BoardMatch.quickPlay(new AppDriver().logIn("alice", "alice123"), "chess", bob), bob)
				.then(() -> BoardMatch.drag(board(), 12, 28))
				.await("white's pawn back on e2", () -> onItsSquare(board().getPieceByPos((byte) 12)))
				.then(() -> {
					pawn[0] = board().getPieceByPos((byte) 55);
					// h7 to h5 before Bob's first move is sent and refused with the out-of-turn
					// message.
					BoardMatch.drag(board(), 55, 39);
				})
				.await("the refusal", () -> AppDriver.shows("Chưa đến lượt bạn."))
				.await("the pawn back on h7", () -> onItsSquare(pawn[0]) && pawn[0].getSquare().id == 55)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("OK"))));
		bob(d, bob, 12, 28);
		move(d, 55, 39);
		bob(d, bob, 8, 16);
		move(d, 39, 31);
		bob(d, bob, 16, 24);
		move(d, 31, 23);
		bob(d, bob, 24, 32);
		// getPiece takes a piece id, not a square. A negative square id marks a taken piece.
		move(d, 23, 14).await("white's g-pawn taken", () -> board().getPiece((byte) 54).getSquare().id < 0);
		// g2 to f1 with a capture reaches the last rank, which opens the promotion dialog.
		bob(d, bob, 32, 40).then(() -> BoardMatch.drag(board(), 14, 5))
				.await("the promotion dialog", () -> AppDriver.shows(GU.getString("CHESS.PROMOTION_TITLE")))
				// the first choice, a queen
				.then(() -> AppDriver.click(AppDriver.find(PromotionDialog.class, p -> true).getContentTable().getChildren().get(0)))
				.await("a black queen on f1", () -> pawn[0].getSquare().id == 5 && pawn[0].getType() == ChessPiece.QUEEN);
		BoardMatch.command(d, "SURRENDER", true);
		BoardMatch.result(d, "Alice bỏ cuộc.").run();

		final List<InMessage> plays = AppDriver.server().received("PLAY");
		// Six PLAYs: the refused h7-h5 and the pawn's five moves.
		assertEquals(6, plays.size());
		assertArrayEquals(new byte[]{55, 39}, plays.get(0).payload());
		// The third field, 1, comes from the dialog's first choice, the queen.
		assertEquals(List.of((byte) 14, (byte) 5, (byte) 1), plays.get(5).fields());
		assertEquals(1, AppDriver.server().received("SURRENDER").size());
	}
}
