/*
 * Opens the own profile, clicks the second child of the achievement grid, follows its REPLAY into
 * a chess replay and presses the share button. Each await waits for the UI before the next click.
 * After the chain, the test checks which match the replay asked the server for.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.kotcrab.vis.ui.layout.GridGroup;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.chess.ChessBoard;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From an achievement: the profile's achievement shows its info, whose REPLAY replays the match it was won in; the replay's info shares its link. */
@RunWith(RobolectricTestRunner.class)
public class AchievementReplayTest {
	@Test
	public void theAchievementsReplayOpensItsMatch() {
		// The grid must hold exactly two children before getChild(1) is used; the always-true
		// predicate takes the first GridGroup found.
		OwnProfile.open(new AppDriver(), "alice", "alice123")
				.await("the achievement", () -> AppDriver.find(GridGroup.class, g -> true).getChildren().size == 2)
				.then(() -> AppDriver.click(AppDriver.find(GridGroup.class, g -> true).getChild(1)))
				.await("its info", () -> AppDriver.shows("Thắng mười ván cờ vua"))
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("ACHM_INFO.REPLAY"))))
				.await("the match replayed", () -> AppDriver.find(ChessBoard.class, b -> true) != null && AppDriver.shows(GU.getString("CHESS.PLAY_WHITE")))
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("SHARE_ON_FB"))))
				.await("its replay link shared", () -> ShareDialog.lastShown instanceof ShareLinkContent && "https://www.play-server.example/replay.jsp?pk=100001&gameId=chess"
						.equals(((ShareLinkContent) ShareDialog.lastShown).getContentUrl().toString()))
				.run();

		// The match id and game id sent with GET_MATCH_DATA are the same pk and gameId that appear
		// in the shared link.
		assertEquals(List.of(100001L, "chess"), AppDriver.server().received("GET_MATCH_DATA").get(0).fields());
	}
}
