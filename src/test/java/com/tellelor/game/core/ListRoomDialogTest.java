/*
 * Drives alice's client from the caro zone's first room to its second through the list dialog
 * opened by tapping the current room's name.
 */
package com.tellelor.game.core;

import static org.junit.Assert.assertEquals;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room button lists the zone's rooms, and one of them opens. */
@RunWith(RobolectricTestRunner.class)
public class ListRoomDialogTest {
	@Test
	public void theSecondRoomOpensFromTheRoomList() {
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.tap(() -> "Room 1")
				.await("the room list", () -> AppDriver.find(ListRoomDialog.class, d -> true) != null && AppDriver.shows("Room 2"))
				.tap(() -> "Room 2")
				.await("the second room", () -> GU.currentPlace instanceof RoomImpl && "2".equals(GU.currentPlace.getId()) && AppDriver.shows("Table 1"))
				.run();

		// The sibling place is asked for by the room id alone, not by a Lobby path.
		assertEquals("2", AppDriver.server().received("ENTER_SIBLING_PLACE").get(0).fields().get(0));
	}
}
