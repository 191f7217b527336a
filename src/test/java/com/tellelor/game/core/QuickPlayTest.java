/*
 * Presses quick play in the caro room twice: first with no waiting table, when the create-table
 * form opens and is cancelled, then after bob sits at table 2, when alice is seated there in slot
 * 1.
 */
package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Quick play opens the create-table form while no table waits for a player, then seats the player at the one that does. */
@RunWith(RobolectricTestRunner.class)
public class QuickPlayTest {
	@Test
	public void quickPlayCreatesWhenNoTableWaitsAndSeatsAtTheTableThatDoes() {
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("QUICK_PLAY"))))
				.await("the create-table form", () -> AppDriver.find(com.badlogic.gdx.scenes.scene2d.ui.TextButton.class,
						b -> GU.getString("CREATE_TABLE").contentEquals(b.getText())) != null)
				.then(() -> {
					// The form is cancelled without creating a table, and only then does bob take
					// table 2 in play mode, giving quick play a table that waits.
					AppDriver.click(AppDriver.button(GU.getString("CANCEL")));
					Peer.logIn(AppDriver.server(), "bob").send("ENTER_PATH_PLACE", "Lobby.caro.1.2", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1);
				})
				.await("the form closed", () -> AppDriver.find(com.badlogic.gdx.scenes.scene2d.ui.TextButton.class,
						b -> GU.getString("CREATE_TABLE").contentEquals(b.getText())) == null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("QUICK_PLAY"))))
				.await("a seat at bob's table", () -> GU.currentPlace instanceof AbstractGameTable && "2".equals(GU.currentPlace.getId())
						&& ((AbstractGameTable<?>) GU.currentPlace).getCPlayerSlotId() == 1)
				.run();

		// The first ENTER_PATH_PLACE is the second quick play's, so the cancelled form sent none.
		assertEquals("Lobby.caro.1.2", AppDriver.server().received("ENTER_PATH_PLACE").get(0).fields().get(0));
		// Quick play seats alice with client mode 1.
		assertEquals((byte) 1, AppDriver.server().received("SET_CLIENT_MODE").get(0).fields().get(0));
	}
}
