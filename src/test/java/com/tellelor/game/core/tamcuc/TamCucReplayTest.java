package com.tellelor.game.core.tamcuc;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.MatchHistoryDialog;
import com.tellelor.game.ui.AppDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 70 for tam cúc: a match replayed from its row in the match history, with its match info; a
 * step fires Alice's general to the centre and a step back returns it; the jump to the end leaves
 * the last two fired cards in the centre.
 */
@RunWith(RobolectricTestRunner.class)
public class TamCucReplayTest {
	/** The number of cards in each line that holds any, fewest first. */
	private static List<Integer> lines() {
		final List<Integer> sizes = new ArrayList<>();
		for (final PCCardLine line : AppDriver.findAll(PCCardLine.class, l -> !l.getCards().isEmpty()))
			sizes.add(line.getCards().size());
		Collections.sort(sizes);
		return sizes;
	}

	private static boolean ready() {
		return AppDriver.idle() && AppDriver.find(AppDialog.class, d -> true) == null;
	}

	/** The match's row in the match history. */
	private static Image row() {
		final MatchHistoryDialog history = AppDriver.find(MatchHistoryDialog.class, d -> true);
		return history == null ? null : AppDriver.find(Image.class, i -> i.getDrawable() == GU.getDrawable("zone@tamcuc") && i.isDescendantOf(history));
	}

	@Test
	public void stepsAndJumpsThroughATamCucMatch() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> GU.openCustomizedURI("vh://matchHistory"))
				.await("the history", () -> row() != null && AppDriver.idle())
				.then(() -> AppDriver.click(row()))
				.await("the match info", () -> AppDriver.shows("Alice: +5000") && AppDriver.shows("140s") && AppDriver.idle())
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CANCEL"))))
				.await("the table", TamCucReplayTest::ready)
				.then(() -> {
					assertEquals("two hands", Arrays.asList(8, 8), lines());
					AppDriver.click(AppDriver.iconButton("ic_fw"));
				})
				.await("the general fired", () -> lines().equals(Arrays.asList(1, 7, 8)))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_bw")))
				.await("the general back", () -> lines().equals(Arrays.asList(8, 8)))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_ffw")))
				.await("the end", () -> lines().equals(Arrays.asList(2, 4, 6)) && AppDriver.idle())
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_info")))
				.await("the match info again", () -> AppDriver.shows("Alice: +5000") && AppDriver.idle())
				.run();

		assertEquals(Arrays.asList(100018L, "tamcuc"), AppDriver.server().received("GET_MATCH_DATA").get(0).fields());
	}
}
