package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Top rich from vh://topRich and the lobby footer; a row opens the player's profile. */
@RunWith(RobolectricTestRunner.class)
public class TopRichTest {
	/**
	 * Returns null both while no dialog exists and while the name's label is missing, so awaits
	 * can poll it.
	 */
	private static Label row(final String name) {
		final TopRichDialog dialog = AppDriver.find(TopRichDialog.class, d -> true);
		return dialog == null ? null : AppDriver.find(Label.class, l -> name.equals(l.getText().toString()) && l.isDescendantOf(dialog));
	}

	/** The request of a full profile (byte 15), not the one of the login. */
	private static InMessage profileRequest() {
		final List<InMessage> sent = AppDriver.server().received("PLAYER_PROFILE");
		// The Byte is on the left so that a null field simply fails equals, and only a Byte 15
		// matches, never an Integer 15.
		return sent.stream().filter(m -> Byte.valueOf((byte) 15).equals(m.fields().get(1))).findFirst().orElse(null);
	}

	private static float y(final Actor a) {
		// In scene2d, stage y grows upward, so a larger value means a row drawn higher on screen.
		return a.localToStageCoordinates(new com.badlogic.gdx.math.Vector2()).y;
	}

	@Test
	public void listsThePlayersRichestFirstAndARowOpensItsProfile() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> GU.openCustomizedURI("vh://topRich"))
				.await("the rows", () -> row("Carol") != null && AppDriver.idle())
				.then(() -> {
					// Strictly falling y from the first row to the third means the three rows are
					// drawn in that order, top to bottom.
					assertTrue(y(row("Alice")) > y(row("Bob")) && y(row("Bob")) > y(row("Carol")));
					final Group bobsName = row("Bob").getParent();
					// The gender icon is looked for as a sibling image of the name label, under
					// the same parent, compared by drawable identity.
					assertNotNull(AppDriver.find(Image.class, i -> i.getParent() == bobsName && i.getDrawable() == GU.getDrawable("ic_male")));
					final TopRichDialog dialog = AppDriver.find(TopRichDialog.class, d -> true);
					// The first image button inside the dialog is taken as its close control. The
					// next await requires the dialog to be gone.
					AppDriver.click(AppDriver.find(VisImageButton.class, b -> b.isDescendantOf(dialog)));
				})
				.await("the dialog closed", () -> AppDriver.find(TopRichDialog.class, d -> true) == null)
				.then(() -> AppDriver.click(AppDriver.find(Label.class, l -> GU.getString("TOP_RICH").equals(l.getText().toString()))))
				.await("the rows again", () -> row("Bob") != null && AppDriver.idle())
				.then(() -> AppDriver.click(row("Bob")))
				.await("the profile request", () -> profileRequest() != null)
				.run();

		// One list request came from the URI and one from the footer label.
		assertEquals(2, AppDriver.server().received("TOP_RICH_PLAYER").size());
		// The profile request names the clicked row's player by the long id in its first field.
		assertEquals(1002L, profileRequest().fields().get(0));
	}
}
