/*
 * Walks the match-history dialog through paging and filtering, counts the rows it lists after each
 * step, and then checks the LIST_MATCH requests the app sent. listed waits until the request
 * count, the row count and the driver's idle state all match. Each await therefore pins both how
 * many requests have gone out and what the list shows. The fields of the requests are checked
 * after run returns, each request picked by its index.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.DatePicker;
import com.tellelor.game.ui.PlayerListDialog;
import com.tellelor.game.ui.PlayerPicker;
import com.tellelor.standin.InMessage;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Match history from vh://matchHistory, paged by scrolling, filtered by game, opponent
 * (picked from the player list, then removed) and from date (cleared).
 */
@RunWith(RobolectricTestRunner.class)
public class MatchHistoryTest {
	/**
	 * Each listed match shows one icon-arrow-right image, so the number of those images is the row
	 * count. The drawable is compared by identity with the one GU returns.
	 */
	private static int rows() {
		return AppDriver.findAll(Image.class, i -> i.getDrawable() == GU.getDrawable("icon-arrow-right")).size();
	}

	/**
	 * The requests count is cumulative across the test: request 1 is the first page, request 2 the
	 * second page, and each search adds one more.
	 */
	private static boolean listed(final int requests, final int rows) {
		return AppDriver.server().received("LIST_MATCH").size() == requests && rows() == rows && AppDriver.idle();
	}

	private static void search() {
		AppDriver.click(AppDriver.button(GU.getString("SEARCH")));
	}

	/**
	 * Drags the list up by its height, as a finger does. The list loads its next page when a touch
	 * comes while it is at its end.
	 */
	private static void dragUp() {
		final MatchHistoryDialog history = AppDriver.find(MatchHistoryDialog.class, d -> true);
		final Actor pane = AppDriver.find(ScrollPane.class, s -> s.isDescendantOf(history));
		// The point is a quarter of the pane's height up from its bottom, in the pane's own y-up
		// coordinates. After conversion to screen coordinates y grows downward, so subtracting
		// from p.y moves the finger up.
		final Vector2 p = pane.localToScreenCoordinates(new Vector2(pane.getWidth() / 2, pane.getHeight() / 4));
		Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
		// The drag goes in ten equal steps of a tenth of the height. For a 400-pixel pane the
		// finger moves 40, 80 and so on up to 400 pixels above the start, and touchUp ends at the
		// full height.
		for (int i = 1; i <= 10; i++)
			Gdx.input.getInputProcessor().touchDragged((int) p.x, (int) p.y - i * (int) pane.getHeight() / 10, 0);
		Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y - (int) pane.getHeight(), 0, 0);
	}

	/**
	 * The expected row counts build up as 10 after the first page and 16 after the second. The
	 * four searches then give 1, 4, 5 and 10 rows, so each search replaces the list instead of
	 * adding to it.
	 */
	@Test
	public void pagesAndFiltersTheMatchesWithOrWithoutAnOpponent() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> GU.openCustomizedURI("vh://matchHistory"))
				.await("the first page", () -> listed(1, 10))
				.then(MatchHistoryTest::dragUp)
				.then(MatchHistoryTest::dragUp)
				.then(MatchHistoryTest::dragUp)
				.await("the second page", () -> listed(2, 16))
				.then(() -> {
					// The third request's second field is checked to be chess, so the box's index
					// 3 must be the chess choice.
					AppDriver.find(VisSelectBox.class, b -> true).setSelectedIndex(3);
					search();
				})
				.await("chess only", () -> listed(3, 1))
				.then(() -> {
					// Index 0 is the choice that the last request sends as an empty game field.
					AppDriver.find(VisSelectBox.class, b -> true).setSelectedIndex(0);
					AppDriver.click(AppDriver.find(PlayerPicker.class, p -> true));
				})
				.await("the player list", () -> AppDriver.find(PlayerListDialog.class, d -> true) != null && AppDriver.idle())
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_search")))
				.await("the players", () -> AppDriver.shows("Carol") && AppDriver.idle())
				.then(() -> {
					final PlayerListDialog list = AppDriver.find(PlayerListDialog.class, d -> true);
					// Limiting the search to labels inside the player list keeps a label with the
					// same text elsewhere on the stage from being clicked.
					AppDriver.click(AppDriver.find(Label.class, l -> l.getText().toString().equals("Carol") && l.isDescendantOf(list)));
				})
				.await("Carol picked", () -> AppDriver.find(PlayerListDialog.class, d -> true) == null && AppDriver.idle())
				.then(MatchHistoryTest::search)
				.await("the matches with Carol", () -> listed(4, 4))
				.then(() -> AppDriver.click(AppDriver.find(DatePicker.class, d -> true)))
				.await("the date dialog", () -> AppDriver.shows(GU.getString("FROM_DATE")) && AppDriver.idle())
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("DELETE"))))
				.await("no from date", () -> AppDriver.idle() && AppDriver.find(Label.class, l -> l.getText().toString().equals(GU.getString("FROM_DATE"))) != null)
				.then(MatchHistoryTest::search)
				.await("an older match too", () -> listed(5, 5))
				.then(() -> AppDriver.click(AppDriver.find(PlayerPicker.class, p -> true)))
				.await("the player list again", () -> AppDriver.find(PlayerListDialog.class, d -> true) != null && AppDriver.idle())
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("REMOVE_SELECTION"))))
				.await("no opponent", () -> AppDriver.find(PlayerListDialog.class, d -> true) == null && AppDriver.idle())
				.then(MatchHistoryTest::search)
				.await("everyone's matches", () -> listed(6, 10))
				.run();

		// The asserts below read the fields by position. Field 1 is the game and field 2 the from
		// date. Field 4 is the opponent: 0 at first, 1003 once picked, -1 once removed. Field 5
		// goes from 1 to 11, one past the 10 rows of the first page, while field 6 stays 10.
		final List<InMessage> sent = AppDriver.server().received("LIST_MATCH");
		// 345600000 ms is 4 × 24 × 3600 × 1000, which is four days. The default from date is
		// expected to be that day, formatted as dd/MM/yyyy.
		final String fourDaysAgo = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 345600000L));
		assertEquals(Arrays.asList(1001L, "", fourDaysAgo, "", 0L, (short) 1, (byte) 10), sent.get(0).fields());
		assertEquals((short) 11, sent.get(1).fields().get(5));
		assertEquals("chess", sent.get(2).fields().get(1));
		assertEquals(1003L, sent.get(3).fields().get(4));
		// Index 5 is the last search, made after the from date and the opponent were cleared.
		// Fields 2 and 4 are therefore "" and -1, and field 5 starts again at 1.
		assertEquals(Arrays.asList(1001L, "", "", "", -1L, (short) 1, (byte) 10), sent.get(5).fields());
	}
}
