/*
 * Switches the locale twice: first on the Gate before any login, through the first child of its
 * locale panel, then in the Lobby through the menu's Tiếng Việt button. Each switch is checked by
 * the text on screen and by the locale stored in the setting preferences. CHANGE_LOCALE counts
 * show which switch reached the server.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Gate's locale button and the menu's language choice redraw the place in the other
 * language and save it; the server is told only while a socket exists.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageTest {
	@Test
	public void theGateSwitchesToEnglishAndTheLobbyMenuBackToVietnamese() {
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> click(((Gate) GU.currentPlace).localePanel.getChildren().get(0)))
				.await("the Gate in English", () -> GU.currentPlace instanceof Gate && AppDriver.shows("Log in") && AppDriver.idle())
				.then(() -> {
					assertEquals("en", Gdx.app.getPreferences("setting").getString("locale"));
					// The Gate switch comes before the login, so the server has got no
					// CHANGE_LOCALE yet.
					assertEquals(0, server().received("CHANGE_LOCALE").size());
				})
				.logIn("alice", "alice123")
				.await("the Lobby in English", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.shows("Friends") && AppDriver.idle())
				.then(() -> click(GU.currentPlace.menuButton))
				.await("the menu", () -> vietnamese() != null && AppDriver.idle())
				.then(() -> click(vietnamese()))
				.await("the Lobby in Vietnamese", () -> AppDriver.shows("Bạn bè") && !AppDriver.shows("Friends"))
				.then(() -> assertEquals("vi", Gdx.app.getPreferences("setting").getString("locale")))
				.run();

		// Only the Lobby switch reaches the server, so the first CHANGE_LOCALE carries vi.
		assertEquals("vi", server().received("CHANGE_LOCALE").get(0).fields().get(0));
	}

	/**
	 * Found by its text and looked up again on each poll, so it stays null until the menu shows
	 * it.
	 */
	private static VisImageTextButton vietnamese() {
		return find(VisImageTextButton.class, b -> "Tiếng Việt".equals(b.getText().toString()));
	}
}
