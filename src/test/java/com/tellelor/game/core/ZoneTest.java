/*
 * Logs Alice in, enters the caro zone and checks the opened room's screen inside the driver's run,
 * then checks the requests the server received once the run is over.
 */
package com.tellelor.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A zone's tile opens the room that the zone picks, with its name, table count, filters, quick play and room button. */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest {
	@Test
	public void theCaroTileOpensItsFirstRoom() {
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.then(() -> {
					assertTrue(AppDriver.shows("Room 1"));
					assertTrue(AppDriver.shows("4/50"));
					// The filter keys run from TABLE_FILTER.0 to TABLE_FILTER.2, so the loop looks
					// up three buttons.
					for (int i = 0; i <= 2; i++) AppDriver.button(GU.getString("TABLE_FILTER." + i));
					AppDriver.button(GU.getString("QUICK_PLAY"));
				})
				.run();

		// Entering takes two ENTER_CHILD_PLACE requests: the zone's code first, then the room's
		// number.
		assertEquals("caro", AppDriver.server().received("ENTER_CHILD_PLACE").get(0).fields().get(0));
		assertEquals("1", AppDriver.server().received("ENTER_CHILD_PLACE").get(1).fields().get(0));
		assertEquals(1, AppDriver.server().received("LIST_ZONE_ROOM").size());
		assertEquals(1, AppDriver.server().received("LIST_BET_AMT").size());
	}
}
