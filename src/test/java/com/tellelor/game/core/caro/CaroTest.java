package com.tellelor.game.core.caro;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.BoardMatch;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Caro from the lobby: zoom, a tap puts the cursor, a tap on a stone clears it, a second
 * tap plays (only in the player's turn); the opponent's move; the state buttons (a draw offer
 * declined, the player's own withdrawn); the opponent surrenders and the result shows, whose
 * SHARE_ON_FB shares the match's replay link.
 */
@RunWith(RobolectricTestRunner.class)
public class CaroTest {
	/**
	 * The current place as a caro table.
	 */
	private static GameTable table() {
		return BoardMatch.table();
	}

	/**
	 * Taps the centre of a board position; positions are shorts, as the board takes them.
	 */
	private static AppDriver tap(final AppDriver driver, final int pos) {
		return driver.then(() -> {
			final Vector2 v = table().board.positionToCoordinates((short) pos);
			AppDriver.touch(table().board, v.x, v.y);
		});
	}

	@Test
	public void cursorPlayZoomDrawOffersAndTheOpponentsSurrender() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		final AppDriver d = BoardMatch.start(BoardMatch.quickPlay(new AppDriver().logIn("alice", "alice123"), "caro", bob), bob);
		// Eight clicks are enough to reach the minimum cell size. The wait is on minPieceSize, not
		// the click count, so extra clicks must leave the size at its minimum.
		for (int i = 0; i < 8; i++) d.then(() -> AppDriver.click(table().zoomOutButton));
		d.await("the smallest cells", () -> table().pieceSize == table().minPieceSize);
		// bob (seat 0, O) moves first: the player's second tap sends nothing yet
		tap(tap(d, 113), 113).then(() -> bob.send("PLAY", (short) 112))
				.await("bob's O and the player's turn", () -> table().board.data[112] != null && table().isCPlayerTurn());
		// A single tap only places the cursor; nothing is sent.
		tap(d, 113).await("the cursor", () -> table().board.cursorPosition == 113);
		// A tap on Bob's stone at 112 clears the cursor to -1 rather than moving it.
		tap(d, 112).await("no cursor on a stone", () -> table().board.cursorPosition == -1);
		// Symbol 1 is the player's X.
		tap(tap(d, 113), 113).await("the player's X", () -> table().board.data[113] != null && table().board.data[113].getSymbol() == 1);
		// Bob's offer is answered with IGNORE, which returns the table to "play".
		d.then(() -> bob.send("ASK_DRAW"));
		BoardMatch.command(d, "IGNORE", false).await("the draw declined", () -> BoardMatch.inState("play"));
		BoardMatch.command(d, "ASK_DRAW", true).await("the offer made", () -> BoardMatch.inState("drawAsking"));
		BoardMatch.command(d, "DROP", false).await("the offer withdrawn", () -> BoardMatch.inState("play"));
		d.then(() -> bob.send("SURRENDER"));
		BoardMatch.result(d, "Bob bỏ cuộc.")
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("SHARE_ON_FB"))))
				.await("the match's replay link shared", () -> ShareDialog.lastShown instanceof ShareLinkContent && ((ShareLinkContent) ShareDialog.lastShown)
						.getContentUrl().toString().matches("https://www\\.play-server\\.example/replay\\.jsp\\?pk=\\d+&gameId=caro"))
				.run();

		// Only one PLAY was sent. The double tap before the player's turn and the single cursor
		// taps sent nothing.
		final List<com.tellelor.standin.InMessage> plays = AppDriver.server().received("PLAY");
		assertEquals(1, plays.size());
		// The field is the board position as a short.
		assertEquals((short) 113, plays.get(0).fields().get(0));
		assertEquals(1, AppDriver.server().received("IGNORE").size());
		assertEquals(1, AppDriver.server().received("ASK_DRAW").size());
		assertEquals(1, AppDriver.server().received("DROP").size());
	}
}
