package com.tellelor.game.core.chess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.MatchHistoryDialog;
import com.tellelor.game.callback.ReplayCallback;
import com.tellelor.game.ui.AppDialog;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chess match replayed from its row in the match history, with the
 * replay's step and jump rules (AbstractGameTable.replay): step forward and back, jump to the end
 * and, once there, the ending; jump back to the start, where stepping back does nothing; play one
 * move each 2 s until stopped; the match info. A replay of an unknown game sends nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ChessReplayTest {
	/**
	 * Wall-clock times: [0] when play was pressed, [1] when the await saw a piece on e5.
	 */
	private static final long[] played = {0, 0};
	/**
	 * Squares occupied at the stop press; the board must match it 2.5 s later.
	 */
	private static final List<Byte> stopped = new ArrayList<>();

	private static ChessPiece at(final int square) {
		return AppDriver.find(ChessBoard.class, b -> true).getPieceByPos((byte) square);
	}

	/**
	 * Scans squares in ascending order, so two lists are equal only when exactly the same squares
	 * hold pieces.
	 */
	private static List<Byte> occupied() {
		final List<Byte> squares = new ArrayList<>();
		for (byte s = 0; s < 64; s++)
			if (at(s) != null) squares.add(s);
		return squares;
	}

	/** Idle, with no dialog coming, shown or going. */
	private static boolean ready() {
		// A dialog still on the stage counts as not ready, even while it is closing.
		return AppDriver.idle() && AppDriver.find(AppDialog.class, d -> true) == null;
	}

	private static void press(final String icon) {
		AppDriver.click(AppDriver.iconButton(icon));
	}

	private static void cancel() {
		AppDriver.click(AppDriver.button(GU.getString("CANCEL")));
	}

	/** The match's row in the match history. */
	private static Image row() {
		final MatchHistoryDialog history = AppDriver.find(MatchHistoryDialog.class, d -> true);
		// Null until the history dialog exists, which lets the await poll it; the row is the chess
		// zone icon inside that dialog.
		return history == null ? null : AppDriver.find(Image.class, i -> i.getDrawable() == GU.getDrawable("zone@chess") && i.isDescendantOf(history));
	}

	@Test
	public void stepsJumpsPlaysAndStopsAChessMatch() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> GU.openCustomizedURI("vh://matchHistory"))
				.await("the history", () -> row() != null && AppDriver.idle())
				.then(() -> AppDriver.click(row()))
				.await("the match info", () -> AppDriver.shows(GU.getString("CHESS.PLAY_WHITE")) && AppDriver.idle())
				.then(() -> {
					assertTrue(AppDriver.shows("Alice") && AppDriver.shows("Bob") && AppDriver.shows("312s"));
					cancel();
				})
				.await("the board", ChessReplayTest::ready)
				.then(() -> press("ic_fbw"))
				.then(() -> {
					// Jumping back at the start leaves the e2 pawn on square 12.
					assertNotNull("nothing before the start", at(12));
					press("ic_fw");
				})
				.then(() -> {
					assertNull("e2e4", at(12));
					assertEquals(5, at(28).getType());
					assertTrue("the move's notice", AppDriver.shows("1. e2e4"));
					press("ic_bw");
				})
				.then(() -> {
					assertNotNull("back to e2", at(12));
					assertNull(at(28));
					// The first jump to the end stops at the last move; only a second ic_ffw shows
					// the ending.
					press("ic_ffw");
				})
				.then(() -> {
					assertEquals("castled king on g1", 0, at(6).getType());
					assertEquals("rook on f1", 2, at(5).getType());
					assertEquals("black knight took on e5", 4, at(36).getType());
					assertEquals(1, at(36).getSlotId());
					press("ic_ffw");
				})
				.await("the ending", () -> AppDriver.shows(GU.getString("CHESS.SURRENDER")) && AppDriver.idle())
				.then(ChessReplayTest::cancel)
				.await("the board again", ChessReplayTest::ready)
				.then(() -> press("ic_fbw"))
				.then(() -> {
					assertEquals("king back on e1", 0, at(4).getType());
					assertNotNull(at(12));
					// Auto-play starts from the initial position, and the await below ends once
					// square 36 (e5) is occupied.
					press("ic_play");
					played[0] = System.currentTimeMillis();
				})
				.await("two moves played", () -> at(36) != null)
				.then(() -> {
					played[1] = System.currentTimeMillis();
					// The board is recorded right after stop, so the next check can tell whether
					// auto-play went on.
					press("ic_stop");
					stopped.addAll(occupied());
					AppDriver.iconButton("ic_play");
				})
				.await("two seconds more", () -> System.currentTimeMillis() - played[1] > 2500)
				.then(() -> {
					// 2.5 s after stop, longer than one 2 s step, the occupied squares must be
					// unchanged.
					assertEquals("stopped", stopped, occupied());
					press("ic_info");
				})
				.await("the match info again", () -> AppDriver.shows(GU.getString("CHESS.PLAY_WHITE")) && AppDriver.idle())
				.then(() -> {
					cancel();
					// Replay request for game code "unknown"; the final GET_MATCH_DATA count shows
					// it added no request.
					GU.safeInvoke(new ReplayCallback("unknown", 100001));
				})
				.await("a second", () -> System.currentTimeMillis() - played[1] > 4000)
				.run();

		// The only request is the history row's replay of match 100001 of chess.
		assertEquals(Arrays.asList(100001L, "chess"), AppDriver.server().received("GET_MATCH_DATA").get(0).fields());
		assertEquals(1, AppDriver.server().received("GET_MATCH_DATA").size());
		// From the play press to the e5 piece must take at least 1900 ms, a 100 ms margin under
		// one 2 s step.
		assertTrue("2 s a move", played[1] - played[0] >= 1900);
	}
}
