package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.chess.AbstractBoard;
import com.tellelor.game.core.chess.AbstractPiece;
import com.tellelor.game.core.chess.Square;
import com.tellelor.standin.Peer;

/** Steps of the board games' tests: a seat at a table with bob, the match's start, the state buttons and the result. */
public final class BoardMatch {
	/**
	 * Holds only static steps, so it is never instantiated.
	 */
	private BoardMatch() {
	}

	/** The table the player is at. */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractGameTable<?>> T table() {
		// The cast is unchecked; a caller asking for the wrong table class gets a
		// ClassCastException at its own assignment.
		return GU.currentPlace instanceof AbstractGameTable ? (T) GU.currentPlace : null;
	}

	/** Bob waits at table 2 of the zone's first room; the player's QUICK_PLAY seats him there, in seat 1. */
	public static AppDriver quickPlay(final AppDriver driver, final String zone, final Peer bob) {
		// Bob must be seated at table 2 in mode 1 before QUICK_PLAY. With no table waiting, quick
		// play opens the create form instead, and bob holds seat 0 here.
		return driver.enterRoom(zone)
				.then(() -> {
					bob.send("ENTER_PATH_PLACE", "Lobby." + zone + ".1.2", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1);
					AppDriver.click(AppDriver.button(GU.getString("QUICK_PLAY")));
				})
				.await("a seat at bob's table", () -> table() != null && table().getCPlayerSlotId() == 1);
	}

	/** The player makes a table with the zone's form, in seat 0; bob joins it. */
	public static AppDriver create(final AppDriver driver, final String zone, final Peer bob) {
		// The form's defaults are kept. The table's id is only known once it opens, so bob joins
		// through table().getId() after that.
		return driver.enterRoom(zone)
				.tap(() -> GU.getString("CREATE_TABLE"))
				.await("the create-table form", () -> AppDriver.find(TextButton.class, b -> GU.getString("CREATE_TABLE").contentEquals(b.getText())) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CREATE_TABLE"))))
				.await("the new table", () -> table() != null && table().getCPlayerSlotId() == 0)
				.then(() -> bob.send("ENTER_PATH_PLACE", "Lobby." + zone + ".1." + table().getId(), str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1));
	}

	/** Both press START in the countdown (or it runs out): the match starts. */
	public static AppDriver start(final AppDriver driver, final Peer bob) {
		// The wait ends either on the countdown's START button or on a match that has already
		// begun because the countdown ran out.
		return driver.await("the countdown", () -> table().data.get("startImmediateButton") != null || table().playing)
				.then(() -> {
					final Actor start = (Actor) table().data.get("startImmediateButton");
					// The match began without the button, so there is nothing to press.
					if (start == null) return;
					bob.send("SET_READY");
					AppDriver.click(start);
				})
				.await("the match", () -> table().playing && inState("play"));
	}

	/** Whether the table shows the state of this code (its buttons). */
	public static boolean inState(final String code) {
		// state is null while the table shows no state.
		return table().state != null && table().state.code.equals(code);
	}

	/** Presses the state button of the command, and OK where it asks. */
	public static AppDriver command(final AppDriver driver, final String code, final boolean confirm) {
		// The button is pressed only once it is on the stage, not merely in the map.
		driver.await("the " + code + " button", () -> button(code) != null).then(() -> AppDriver.click(button(code)));
		// With confirm, the command waits for the CONFIRM dialog and presses OK; without it, the
		// driver goes on right after the click.
		return confirm ? driver.await("the confirmation", () -> AppDriver.shows(GU.getString("CONFIRM"))).then(() -> AppDriver.click(AppDriver.button(GU.getString("OK")))) : driver;
	}

	/**
	 * Null unless the button is on the stage, so a stale map entry never counts.
	 */
	private static Button button(final String code) {
		final Button b = table().getStateButtonByCommandCode().get(code);
		return b != null && b.getStage() != null ? b : null;
	}

	/** The result dialog with the match's title. */
	public static AppDriver result(final AppDriver driver, final String title) {
		// The SHARE_ON_FB button shows that the result dialog is up, not just some other text that
		// matches the title.
		return driver.await("the result", () -> !table().playing && AppDriver.shows(title) && AppDriver.find(TextButton.class, b -> GU.getString("SHARE_ON_FB").contentEquals(b.getText())) != null);
	}

	/** Drags the piece on the square to the other square, as a finger would. */
	public static void drag(final AbstractBoard<?> board, final int from, final int to) {
		// Positions are cast to byte, so from must be in byte range or it wraps to a different
		// index.
		final AbstractPiece piece = board.getPieceByPos((byte) from);
		if (piece == null) throw new AssertionError("no piece on " + from);
		// The drag ends at the target square's x and y within the board.
		final Square square = board.squares[to];
		AppDriver.drag(piece, board, square.x, square.y);
	}
}
