/*
 * Seats bob at table 1 in play mode and lets alice enter it as a watcher, then moves carol in and
 * out while the count label and the eye button's dialog are checked. The count helper reads the
 * label by name, and a one-slot array carries the dialog found in one await condition to the later
 * ones.
 */
package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The eye button counts the players at the table and lists them, following who comes and goes. */
@RunWith(RobolectricTestRunner.class)
public class ListTablePlayerDialogTest {
	/**
	 * False while the label is missing, so an await keeps waiting rather than failing on a null.
	 */
	private static boolean count(final String n) {
		final Label l = AppDriver.find(Label.class, x -> "tablePlayerCount".equals(x.getName()));
		return l != null && n.contentEquals(l.getText());
	}

	@Test
	public void theEyeButtonCountsAndListsThePlayersAtTheTable() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// carol enters with no SET_CLIENT_MODE, yet the count goes from 2 to 3, so players who
		// only watch, alice included, are counted.
		final Peer carol = Peer.logIn(AppDriver.server(), "carol");
		// Lambdas can capture only effectively final locals, so the dialog found in one await is
		// stored in this array and later conditions look for names only inside it through
		// isDescendantOf.
		final ListTablePlayerDialog[] dialog = {null};
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.then(() -> bob.send("ENTER_PATH_PLACE", "Lobby.caro.1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1))
				.tap(() -> "Table 1")
				.await("the table dialog", () -> AppDriver.find(TextButton.class, b -> GU.getString("ENTER_VIEW").contentEquals(b.getText())) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("ENTER_VIEW"))))
				.await("bob and alice at the table", () -> GU.currentPlace instanceof AbstractGameTable && ((AbstractGameTable<?>) GU.currentPlace).isLoaded() && count("2"))
				.then(() -> carol.send("ENTER_PATH_PLACE", "Lobby.caro.1.1", str(""), (byte) 0))
				.await("carol too", () -> count("3"))
				.then(() -> AppDriver.click((Actor) GU.currentPlace.data.get("listTablePlayerButton")))
				.await("the list of the three", () -> (dialog[0] = AppDriver.find(ListTablePlayerDialog.class, x -> true)) != null
						&& AppDriver.find(Label.class, l -> "Carol".contentEquals(l.getText()) && l.isDescendantOf(dialog[0])) != null
						&& AppDriver.find(Label.class, l -> "Bob".contentEquals(l.getText()) && l.isDescendantOf(dialog[0])) != null
						&& AppDriver.find(Label.class, l -> "Alice".contentEquals(l.getText()) && l.isDescendantOf(dialog[0])) != null)
				.then(() -> carol.send("ENTER_PARENT_PLACE", str(""), (byte) 0))
				.await("carol gone from the list and the count", () -> count("2")
						&& AppDriver.find(Label.class, l -> "Carol".contentEquals(l.getText()) && l.isDescendantOf(dialog[0])) == null)
				.run();
	}
}
