/*
 * Lists the caro room's tables under each filter, checks the cards' transparency against alice's
 * balance, and follows bob's table as he creates it and then leaves.
 */
package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room's table cards, their filters, live changes, and the half-transparent cards the player can't afford. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	/**
	 * Table cards are found by their name, table_ followed by the table id; null while the card is
	 * not listed.
	 */
	private static Button card(final int tableId) {
		return AppDriver.find(Button.class, b -> ("table_" + tableId).equals(b.getName()));
	}

	@Test
	public void filtersListTheTablesAndAnotherPlayersTableComesAndGoes() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("TABLE_FILTER.0"))))
				.await("the four tables", () -> card(1) != null && card(4) != null)
				.then(() -> {
					// An affordable card keeps full alpha on its first child.
					assertEquals(1f, card(1).getChildren().get(0).getColor().a, 0);
					// a bet of 1,000,000 needs 10,000,000 chips at an entrance rate of 10
					assertEquals(0.5f, card(4).getChildren().get(0).getColor().a, 0);
					// bob's CREATE_RULE from the room adds table 5, whose card shows up while
					// alice stays in the room; his leaving removes it.
					bob.send("ENTER_PATH_PLACE", "Lobby.caro.1", str(""), (byte) 0)
							.send("CREATE_RULE", (byte) 0, (byte) 1, "formattedName", str("Bob's table"));
				})
				.await("bob's new table", () -> card(5) != null && AppDriver.shows("Bob's table"))
				.then(() -> bob.send("ENTER_PARENT_PLACE", str(""), (byte) 0))
				.await("bob's table gone", () -> card(5) == null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("TABLE_FILTER.1"))))
				.await("the tables with a free seat", () -> card(1) != null)
				.run();

		final List<InMessage> lists = AppDriver.server().received("LIST_ZONE_TABLE");
		// The last two list requests carry the filter index of the two buttons pressed, 0 and then
		// 1.
		assertEquals((byte) 0, lists.get(lists.size() - 2).fields().get(0));
		assertEquals((byte) 1, lists.get(lists.size() - 1).fields().get(0));
	}
}
