/*
 * Runs alice's client against carol's peer: carol waits in the caro zone's first room while alice
 * takes slot 0 at table 1 and opens the zone's player list from the empty seat. Invitations to
 * carol are tried from her profile and from the list's add button, the list is refreshed, and then
 * carol invites alice from table 2. The helpers find the list dialog and localized buttons for the
 * await conditions, and the server's records are checked at the end.
 */
package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.Peer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A seated player invites a player of the zone's list from his profile (a notice, then 30 s
 * in which a new invitation is refused and the list leaves him out); another player's invitation
 * opens that table's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ListZonePlayerDialogTest {
	private static ListZonePlayerDialog list() {
		return AppDriver.find(ListZonePlayerDialog.class, d -> true);
	}

	private static TextButton button(final String key) {
		return AppDriver.find(TextButton.class, b -> GU.getString(key).contentEquals(b.getText()));
	}

	@Test
	public void invitationsGoOutOncePer30SecondsAndComeInAsTheTableDialog() {
		// Start time of the one-second wait after REFRESH; an array so the lambdas can write it.
		final long[] since = {0};
		// carol is placed in the room, not at a table, before alice logs in, so she is listed as a
		// zone player.
		final Peer carol = Peer.logIn(AppDriver.server(), "carol").send("ENTER_PATH_PLACE", "Lobby.caro.1", str(""), (byte) 0);
		// The second INVITE and the list's ic_add both fall inside the 30 s after the first
		// invitation, so both show the wait message instead of sending.
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.tap(() -> "Table 1")
				.await("the table dialog", () -> button("ENTER_PLAY") != null)
				.then(() -> AppDriver.click(button("ENTER_PLAY")))
				.await("the empty seat's invite button", () -> GU.currentPlace instanceof AbstractGameTable && ((AbstractGameTable<?>) GU.currentPlace).getCPlayerSlotId() == 0
						&& AppDriver.reachable(((AbstractGameTable<?>) GU.currentPlace).getSlot((byte) 1).getChildren().first()))
				.then(() -> AppDriver.click(((AbstractGameTable<?>) GU.currentPlace).getSlot((byte) 1).getChildren().first()))
				.await("carol in the zone's player list", () -> list() != null && AppDriver.shows("Carol"))
				.tap(() -> "Carol")
				.await("carol's profile", () -> button("INVITE") != null)
				.then(() -> AppDriver.click(button("INVITE")))
				.await("the notice", () -> AppDriver.shows(GU.getString("INVITATION_SENT")))
				.then(() -> AppDriver.click(button("OK")))
				.then(() -> AppDriver.click(button("INVITE")))
				.await("the 30 s wait", () -> AppDriver.shows("Bạn phải đợi"))
				.then(() -> AppDriver.click(button("OK")))
				.then(() -> GU.closeLastWindow())
				.await("the list", () -> button("INVITE") == null && list() != null && AppDriver.shows("Carol"))
				.then(() -> AppDriver.click(AppDriver.iconButton("ic_add")))
				.await("the 30 s wait again", () -> AppDriver.shows("Bạn phải đợi"))
				.then(() -> AppDriver.click(button("OK")))
				.then(() -> AppDriver.click(button("REFRESH")))
				.await("the list asked again", () -> AppDriver.server().received("LIST_ZONE_PLAYER").size() == 2)
				.then(() -> since[0] = System.currentTimeMillis())
				.await("a second for the answer", () -> System.currentTimeMillis() - since[0] > 1000)
				.then(() -> {
					// After the refresh answer, the list leaves carol out while the wait for her
					// invitation runs.
					assertTrue(list() != null && !AppDriver.shows("Carol"));
					GU.closeLastWindow();
					// carol takes table 2 in play mode and invites id 1001, the id that reaches
					// alice, which opens table 2's dialog on alice's side.
					carol.send("ENTER_PATH_PLACE", "Lobby.caro.1.2", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1).send("INVITE_REQ", 1001L);
				})
				.await("carol's invitation", () -> AppDriver.shows("Carol " + GU.getString("INVITE_YOU")) && button("ENTER_PLAY") != null)
				.run();

		// Only the first invitation reached the server; both later tries were stopped in the
		// client.
		assertEquals(1, AppDriver.server().received("INVITE_REQ").size());
		// 1003 is the id the invitation carries for carol.
		assertEquals(1003L, AppDriver.server().received("INVITE_REQ").get(0).fields().get(0));
		// Entry 0 comes from tapping Table 1; entry 1 is the data of the table carol invited from.
		assertEquals("Lobby.caro.1.2", AppDriver.server().received("GET_TABLE_DATA").get(1).fields().get(0));
		assertFalse(AppDriver.server().received("LIST_ZONE_PLAYER").isEmpty());
	}
}
