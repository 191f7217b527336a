/*
 * Checks the popups for achievement and level-up pushes from the server. After the local image
 * cache is deleted, the first achievement shows its name and prize, and its image is fetched from
 * the server. A second achievement sent right away must take more than 14 seconds to show. A
 * level-up then shows its heading and title.
 */
package com.tellelor.game.callback;

import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.standin.AppCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ACHM_ACHIEVED and UPDATE_LEVEL pushes show their popups; achievements 15 s apart. */
@RunWith(RobolectricTestRunner.class)
public class CelebrationTest {
	@Test
	public void achievementShowsItsImageNameAndPrizeTheNextWaitsFifteenSecondsAndALevelUpShowsItsName() {
		final long[] shown = {0};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> {
					// the app's disk copies of remote images, so that the image is fetched
					Gdx.files.local("remote").deleteDirectory();
					// Sent only after the cache is gone, so the image request checked below comes
					// from this popup.
					AppCommands.achievement(server(), "alice", "caro", "FIRST_WIN", "Thắng ván đầu", 5000);
				})
				.await("the achievement", () -> shows("Thắng ván đầu") && shows("+5000 " + GU.getString("MONEY_UNIT")))
				.then(() -> {
					// Taken when the first popup is seen; the second must appear more than 14 s
					// after it.
					shown[0] = System.currentTimeMillis();
					// The path is built from the game and the lower-cased code: FIRST_WIN in caro
					// gives achm/caro/first_win.png.
					assertTrue(server().requested().contains("/com/tellelor/game/images/achm/caro/first_win.png"));
					AppCommands.achievement(server(), "alice", "caro", "TEN_WINS", "Mười ván thắng", 20000);
				})
				.await("the second achievement", () -> shows("Mười ván thắng"))
				.then(() -> assertTrue(System.currentTimeMillis() - shown[0] > 14000))
				.then(() -> AppCommands.levelUp(server(), "alice", "Cao thủ"))
				.await("the new level", () -> shows(GU.getString("LEVEL_ACHIEVED")) && shows("Cao thủ"))
				.run();
	}
}
