/*
 * Checks sharing to Facebook from three places. The menu's share-screen entry takes a screenshot
 * and shows it as photo content, at the back buffer's width, no sooner than a second after the
 * press. The achievement popup and the level-up popup each share link content pointing at their
 * image on the server. The checks read ShareDialog.lastShown, the content the share dialog last
 * showed.
 */
package com.tellelor.game.callback;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.standin.AppCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Share the screen from the menu, and the achievement and the new level from their popups. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Test
	public void menuSharesTheScreenAsAPictureAndThePopupsShareTheirImageLinks() {
		// Time the share entry was pressed, for the one-second check.
		final long[] pressed = {0};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> click(GU.currentPlace.menuButton))
				.await("the menu", () -> shows(GU.getString("SHARE_SCREEN")))
				.then(() -> {
					// The menu entry is a Label rather than a button, so it is found and clicked
					// by its text.
					click(find(Label.class, l -> GU.getString("SHARE_SCREEN").contentEquals(l.getText())));
					pressed[0] = System.currentTimeMillis();
				})
				.await("the screen shot", () -> ShareDialog.lastShown != null)
				.then(() -> {
					// The picture comes at least one second after the press.
					assertTrue(System.currentTimeMillis() - pressed[0] >= 1000);
					// The photo is as wide as the back buffer, so it covers the whole screen.
					assertEquals(Gdx.graphics.getBackBufferWidth(), ((SharePhotoContent) ShareDialog.lastShown).getPhotos().get(0).getBitmap().getWidth());
					AppCommands.achievement(server(), "alice", "caro", "FIRST_WIN", "Thắng ván đầu", 5000);
				})
				.await("the achievement", () -> shows("Thắng ván đầu"))
				.then(() -> click(button(GU.getString("SHARE_ON_FB"))))
				.then(() -> {
					final ShareLinkContent link = (ShareLinkContent) ShareDialog.lastShown;
					// The link is the achievement's image on the server, the same path the popup
					// loads.
					assertEquals("https://www.play-server.example/com/tellelor/game/images/achm/caro/first_win.png", link.getContentUrl().toString());
					// The quote is the achievement heading and name joined by a colon and a space.
					assertEquals(GU.getString("ACHIEVEMENT_ACHIEVED") + ": Thắng ván đầu", link.getQuote());
					// The popup is closed before the level-up, so the next SHARE_ON_FB button
					// found belongs to the new popup.
					click(button(GU.getString("CLOSE")));
					AppCommands.levelUp(server(), "alice", "Cao thủ");
				})
				.await("the new level", () -> shows("Cao thủ"))
				.then(() -> click(button(GU.getString("SHARE_ON_FB"))))
				.then(() -> assertEquals("https://www.play-server.example/com/tellelor/game/images/level/medal2.png",
						((ShareLinkContent) ShareDialog.lastShown).getContentUrl().toString()))
				.run();
	}
}
