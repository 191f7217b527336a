/*
 * Logs alice in and has the server seat bob at table 2 of caro room 1, then push NAVIGATE and
 * ENTER_PLACE to alice. The awaits follow her to room 2, then to bob's profile, then to table 2 by
 * tapping its row. There a slot id below zero marks her as watching. Finally they follow her to
 * table 3, where slot 0 shows she was seated.
 */
package com.tellelor.game.place;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.RoomImpl;
import com.tellelor.standin.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The vh://Lobby paths open a room, or, from a profile's "currently at" row, watch a table; the server's ENTER_PLACE seats the player at a table. */
@RunWith(RobolectricTestRunner.class)
public class LobbyNavigateTest {
	/**
	 * Returns the current place as a table only when it is a loaded table with this id, else null;
	 * the isLoaded check keeps the awaits from reading a slot id before the table's data arrived.
	 */
	private static AbstractGameTable<?> table(final String id) {
		return GU.currentPlace instanceof AbstractGameTable && id.equals(GU.currentPlace.getId()) && ((AbstractGameTable<?>) GU.currentPlace).isLoaded()
				? (AbstractGameTable<?>) GU.currentPlace : null;
	}

	@Test
	public void pathsOpenARoomATableToWatchAndTheServerSeatsThePlayer() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> {
					// Bob enters table 2 by its path and sets client mode 1, so his profile later
					// shows that table as where he is.
					Peer.logIn(AppDriver.server(), "bob").send("ENTER_PATH_PLACE", "Lobby.caro.1.2", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1);
					Peer.push(AppDriver.server(), "alice", "NAVIGATE", "vh://Lobby.caro.2");
				})
				.await("room 2 of caro", () -> GU.currentPlace instanceof RoomImpl && "2".equals(GU.currentPlace.getId()) && AppDriver.shows("Table 1"))
				.then(() -> Peer.push(AppDriver.server(), "alice", "NAVIGATE", "vh://showProfile/1002"))
				.await("bob's profile, at table 2", () -> AppDriver.shows("caro, Room 1, Table 2"))
				.tap(() -> "caro, Room 1, Table 2")
				.await("table 2, watching", () -> table("2") != null && table("2").getCPlayerSlotId() < 0)
				.then(() -> Peer.push(AppDriver.server(), "alice", "ENTER_PLACE", "Lobby.caro.1.3", ""))
				.await("a seat at table 3", () -> table("3") != null && table("3").getCPlayerSlotId() == 0)
				.run();

		// The second table data request, the one after watching table 2, names table 3's path from
		// ENTER_PLACE.
		assertEquals("Lobby.caro.1.3", AppDriver.server().received("GET_TABLE_DATA").get(1).fields().get(0));
		// The first SET_CLIENT_MODE received carries mode 1 as a byte.
		assertEquals((byte) 1, AppDriver.server().received("SET_CLIENT_MODE").get(0).fields().get(0));
	}
}
