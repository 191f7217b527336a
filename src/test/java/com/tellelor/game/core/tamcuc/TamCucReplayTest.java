package com.tellelor.game.core.tamcuc;

import static com.tellelor.game.core.playingcard.CardReplayTest.lines;
import static com.tellelor.game.core.playingcard.CardReplayTest.row;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.CardReplayTest;
import com.tellelor.game.place.LobbyImpl;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A match replayed from its row in the match history, with its match info; a
 * step fires Alice's general to the centre and a step back returns it; the jump to the end leaves
 * the last two fired cards in the centre.
 */
@RunWith(RobolectricTestRunner.class)
public class TamCucReplayTest {
	/**
	 * The steps run in order: each then() starts only after the await before it holds.
	 */
	@Test
	public void stepsAndJumpsThroughATamCucMatch() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> GU.openCustomizedURI("vh://matchHistory"))
				.await("the history", () -> row("zone@tamcuc") != null && AppDriver.idle())
				.then(() -> AppDriver.click(row("zone@tamcuc")))
				.await("the match info", () -> AppDriver.shows("Alice: +5000") && AppDriver.shows("140s") && AppDriver.idle())
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CANCEL"))))
				.await("the table", CardReplayTest::ready)
				.then(() -> {
					// Before any step both hands hold 8 cards and the centre holds none.
					assertEquals("two hands", Arrays.asList(8, 8), lines());
					// One forward step takes one card from a hand of 8, so the awaited counts
					// become 1, 7 and 8.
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

		// Opening the history row asks for the match by its id and game id; only the first request
		// is compared.
		assertEquals(Arrays.asList(100018L, "tamcuc"), AppDriver.server().received("GET_MATCH_DATA").get(0).fields());
	}
}
