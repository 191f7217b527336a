/*
 * Logs in and taps the board, card and all category tabs, checking which game tiles each shows,
 * then checks the footer buttons and opens feedback through its button. It then pushes PM.UNREAD 2
 * and counts the mail badges by actor name. The lobby's top bar shows one badge with the count 2.
 * After entering and leaving the caro room, the lobby shows two.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The lobby's headlines, game categories, zone tiles, footer buttons and unread-mail badge. */
@RunWith(RobolectricTestRunner.class)
public class LobbyTest {
	/** The visible badges: the top bar's shows the count, the notices button's is a mark. */
	private static int mailBadges() {
		// Counts every label with this name that findAll returns; the test expects 0 before the
		// push, 1 after it and 2 back in the lobby.
		return AppDriver.findAll(Label.class, l -> "cplayerMailUnreadCount".equals(l.getName())).size();
	}

	@Test
	public void categoriesFilterTheTilesFooterButtonsOpenTheirUrisAndTheMailBadgeCounts() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby with its headline", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.shows("Welcome to the stand-in game server"))
				.tap(() -> GU.getString("BOARD_GAME"))
				.await("the board games", () -> AppDriver.shows("Caro") && !AppDriver.shows("Tiến lên"))
				.tap(() -> GU.getString("CARD_GAME"))
				.await("the card games", () -> AppDriver.shows("Tiến lên") && !AppDriver.shows("Caro"))
				.tap(() -> GU.getString("ALL_GAME"))
				.await("every game", () -> AppDriver.shows("Tiến lên") && AppDriver.shows("Caro") && AppDriver.shows("Tam cúc"))
				.then(() -> {
					// The three footer buttons are checked by their localized texts.
					for (String key : new String[] {"NOTIFICATION", "FRIEND", "LUCKY_WHEEL"}) assertTrue(AppDriver.shows(GU.getString(key)));
					// No badge may show before any unread count is pushed.
					assertFalse(mailBadges() > 0);
				})
				.tap(() -> GU.getString("FEEDBACK"))
				.await("the feedback dialog of vh://feedBack", () -> AppDriver.find(FeedbackDialog.class, d -> true) != null)
				.then(() -> {
					// Closes the feedback window before the server pushes an unread count of 2 to
					// alice.
					GU.closeLastWindow();
					Peer.push(AppDriver.server(), "alice", "PM.UNREAD", 2);
				})
				.await("the mail badge of the top bar", () -> mailBadges() == 1 && AppDriver.find(Label.class, l -> "cplayerMailUnreadCount".equals(l.getName())).getText().toString().equals("2"))
				.enterRoom("caro")
				.then(() -> AppDriver.click(GU.currentPlace.exitButton))
				.await("the Lobby again, with the badge on its notices button too", () -> GU.currentPlace instanceof LobbyImpl && mailBadges() == 2)
				.run();

		// Leaving the room through its exit button is expected to have sent ENTER_PARENT_PLACE.
		assertNotNull(AppDriver.server().received("ENTER_PARENT_PLACE"));
	}
}
