/*
 * Opens the player's own profile and then another player's, and checks the data and buttons each
 * one shows. The button captions are looked up through AppDriver.button, and those results are not
 * used. The absence of a button is asserted through shows. After run, the fields of the second
 * PLAYER_PROFILE request are compared as a whole.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.kotcrab.vis.ui.layout.GridGroup;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own profile from the footer avatar, another player's from a profile link. */
@RunWith(RobolectricTestRunner.class)
public class PlayerProfileTest {
	/**
	 * Looks for the gender icon by drawable identity anywhere on the stage. Returns true when some
	 * image uses it.
	 */
	private static boolean gender(final String icon) {
		return AppDriver.find(Image.class, i -> i.getDrawable() == GU.getDrawable(icon)) != null;
	}

	@Test
	public void ownProfileShowsItsDataAndSelfButtonsAnotherPlayersShowsTheOtherButtons() {
		OwnProfile.open(new AppDriver(), "alice", "alice123")
				.then(() -> {
					// Each expected text is also the assert's message, so a failure names the text
					// that is missing.
					for (String text : new String[] {"Alice", "15/03/1990", "1M", "1,000", "Chơi cờ vua mỗi tối", GU.getString("ZONENAME.chess"), "1,500"})
						assertTrue(text, AppDriver.shows(text));
					assertTrue(gender("ic_male"));
					// the cup and the achievement
					assertEquals(2, AppDriver.find(GridGroup.class, g -> true).getChildren().size);
					for (String key : new String[] {"UPDATE", "CHANGE_NAME", "CHANGE_PASSWORD", "CHANGE_AVATAR", "REPLAY"})
						AppDriver.button(GU.getString(key));
					assertFalse(AppDriver.shows(GU.getString("FRIEND.ADD")));
					// The profile must be closed here, because the next wait checks that no
					// profile dialog is left before the link opens another one.
					AppDriver.click(AppDriver.find(PlayerProfileExclusiveDialog.class, d -> true).exitButton);
				})
				.await("the profile closed", () -> AppDriver.find(PlayerProfileExclusiveDialog.class, d -> true) == null)
				.then(() -> GU.openCustomizedURI("vh://showProfile/1003"))
				.await("carol's profile", () -> AppDriver.find(PlayerProfileExclusiveDialog.class, d -> true) != null)
				.then(() -> {
					assertTrue(AppDriver.shows("Carol") && gender("ic_female"));
					for (String key : new String[] {"FRIEND.ADD", "SEND_MESSAGE", "REPORT_ABUSE", "REPLAY"})
						AppDriver.button(GU.getString(key));
					assertFalse(AppDriver.shows(GU.getString("CHANGE_PASSWORD")));
					// transfer only where the market has it
					assertEquals(GU.getApp().marketConfig.getChild("Children.TRANSFER") != null, AppDriver.shows(GU.getString("TRANSFER")));
				})
				.run();

		// Index 1 is the second profile request, made when the link opened the other profile.
		// Index 0 is the request from the own profile.
		final List<Object> fields = AppDriver.server().received("PLAYER_PROFILE").get(1).fields();
		assertEquals(List.of(1001L, (byte) 15, "", ""), fields);
	}
}
