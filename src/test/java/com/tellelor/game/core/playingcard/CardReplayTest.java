package com.tellelor.game.core.playingcard;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.MatchHistoryDialog;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.ui.AppDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A tiến lên match replayed from its row in the match history; a step
 * fires Alice's card to the centre and a step back returns it; played on from the fifth move, the
 * replay ends with the match info and the play button back.
 */
@RunWith(RobolectricTestRunner.class)
public class CardReplayTest {
	/** The number of cards in each line that holds any, fewest first. */
	public static List<Integer> lines() {
		// Sorted so the comparisons don't depend on the order of the lines on stage.
		final List<Integer> sizes = new ArrayList<>();
		for (final PCCardLine line : AppDriver.findAll(PCCardLine.class, l -> !l.getCards().isEmpty()))
			sizes.add(line.getCards().size());
		// Lines with no cards are left out, so an emptied centre drops from the list.
		Collections.sort(sizes);
		return sizes;
	}

	/** Idle, with no dialog on show. */
	public static boolean ready() {
		return AppDriver.idle() && AppDriver.find(AppDialog.class, d -> true) == null;
	}

	/** The row of the zone's match (its icon) in the match history. */
	public static Image row(final String zone) {
		final MatchHistoryDialog history = AppDriver.find(MatchHistoryDialog.class, d -> true);
		return history == null ? null : AppDriver.find(Image.class, i -> i.getDrawable() == GU.getDrawable(zone) && i.isDescendantOf(history));
	}

	@Test
	public void stepsAndPlaysATienLenMatchToItsEnd() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> GU.openCustomizedURI("vh://matchHistory"))
				.await("the history", () -> row("zone@1") != null && AppDriver.idle())
				.then(() -> AppDriver.click(row("zone@1")))
				.await("the match info", () -> AppDriver.shows("Alice: +2000") && AppDriver.idle())
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CANCEL"))))
				.await("the table", CardReplayTest::ready)
				.then(() -> {
					// Both hands hold 13 cards and the deck line holds 23.
					assertEquals("two hands and the deck", Arrays.asList(13, 13, 23), lines());
					AppDriver.click(AppDriver.iconButton("ic_fw"));
				})
				.await("a card fired", () -> lines().equals(Arrays.asList(1, 12, 13, 23)))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_bw")))
				.await("the card back", () -> lines().equals(Arrays.asList(13, 13, 23)))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_fw")))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_fw")))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_fw")))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_fw")))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_fw")))
				.await("the centre cleared", () -> lines().equals(Arrays.asList(11, 12)))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_play")))
				.await("the end", () -> AppDriver.shows("Alice: +2000") && AppDriver.idle())
				.then(() -> {
					// At the end the lines hold 1, 1, 10 and 11 cards.
					assertEquals("a card of each in the centre", Arrays.asList(1, 1, 10, 11), lines());
					// The play button is back; it is only looked up.
					AppDriver.iconButton("ic_play");
				})
				.run();

		// The match id with the game id "1" of the zone@1 icon.
		assertEquals(Arrays.asList(100002L, "1"), AppDriver.server().received("GET_MATCH_DATA").get(0).fields());
	}
}
