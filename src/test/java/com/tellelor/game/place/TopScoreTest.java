package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.RoomImpl;
import com.tellelor.game.ui.AppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Top score of a game picked in the lobby's game chooser, of an explicit game, and of the current zone's. */
@RunWith(RobolectricTestRunner.class)
public class TopScoreTest {
	/** The y of the player's row in the newest top score dialog, or NaN. */
	private static float row(final String name) {
		// All dialogs are collected because the chess dialog opens while the first one is still
		// there, as the await on two dialogs shows.
		final java.util.List<TopScoreDialog> dialogs = AppDriver.findAll(TopScoreDialog.class, d -> true);
		// NaN makes every comparison in ranks false, so an await keeps polling until the dialog
		// and its rows exist.
		if (dialogs.isEmpty()) return Float.NaN;
		// The last dialog found is taken as the newest.
		final TopScoreDialog dialog = dialogs.get(dialogs.size() - 1);
		final Label label = AppDriver.find(Label.class, l -> name.equals(l.getText().toString()) && l.isDescendantOf(dialog));
		return label == null ? Float.NaN : label.localToStageCoordinates(new Vector2()).y;
	}

	private static AppDialog chooser() {
		// The chooser is the dialog whose title is the GAME string.
		return AppDriver.find(AppDialog.class, d -> GU.getString("GAME").equals(d.getTitleLabel().getText().toString()));
	}

	private static boolean ranks(final String first, final String second, final String third) {
		// Strictly falling y means first is drawn above second, which is above third. For example,
		// row values of 300, 250 and 200 pass, while a NaN anywhere fails.
		return row(first) > row(second) && row(second) > row(third);
	}

	@Test
	public void theChosenGameAndTheExplicitOneRankTheirOwnScores() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> AppDriver.click(AppDriver.find(Label.class, l -> GU.getString("TOP_SCORE").equals(l.getText().toString()))))
				.await("the game chooser", () -> chooser() != null && AppDriver.idle())
				.then(() -> {
					final AppDialog chooser = chooser();
					// The game's label is searched only inside the chooser, so the same text
					// elsewhere on screen is not clicked.
					AppDriver.click(AppDriver.find(Label.class, l -> GU.getString("ZONENAME.mystery_xiangqi").equals(l.getText().toString()) && l.isDescendantOf(chooser)));
				})
				.await("mystery xiangqi's scores", () -> ranks("Carol", "Alice", "Bob") && AppDriver.idle())
				.then(() -> GU.openCustomizedURI("vh://showTopScore/chess"))
				.await("chess's scores", () -> AppDriver.findAll(TopScoreDialog.class, d -> true).size() == 2 && ranks("Alice", "Bob", "Carol"))
				.then(() -> GU.openCustomizedURI("vh://Lobby.caro.1"))
				.await("a caro room", () -> GU.currentPlace instanceof RoomImpl && AppDriver.idle())
				.then(() -> GU.openCustomizedURI("vh://showTopScore"))
				.await("the current zone's scores", () -> AppDriver.find(TopScoreDialog.class, d -> true) != null && AppDriver.idle())
				.run();

		assertEquals("mystery_xiangqi", AppDriver.server().received("TOP_SCORE_PLAYER").get(0).fields().get(0));
		assertEquals("chess", AppDriver.server().received("TOP_SCORE_PLAYER").get(1).fields().get(0));
		assertEquals("caro", AppDriver.server().received("TOP_SCORE_PLAYER").get(2).fields().get(0));
	}
}
