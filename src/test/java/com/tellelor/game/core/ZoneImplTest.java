/*
 * In the caro room, shows all tables and has bob create a locked one, then checks each table
 * card's dialog: table 4 offers only watching, table 1 lets alice watch and leave, and the locked
 * table seats her once the password is typed. The server's record of place entries is checked
 * last.
 */
package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A table card's dialog offers play only when the balance covers it, watching always, and asks a locked table's password. */
@RunWith(RobolectricTestRunner.class)
public class ZoneImplTest {
	private static TextButton button(final String key) {
		return AppDriver.find(TextButton.class, b -> GU.getString(key).contentEquals(b.getText()));
	}

	private static AbstractGameTable<?> table() {
		return GU.currentPlace instanceof AbstractGameTable ? (AbstractGameTable<?>) GU.currentPlace : null;
	}

	@Test
	public void playIsOfferedWhenAffordableWatchingAlwaysAndALockedTableAsksItsPassword() {
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.then(() -> {
					// Filter 0 brings table 4, with its bet of 1,000,000, into the list.
					AppDriver.click(AppDriver.button(GU.getString("TABLE_FILTER.0")));
					// bob's table becomes table 5 and carries a password.
					Peer.logIn(AppDriver.server(), "bob").send("ENTER_PATH_PLACE", "Lobby.caro.1", str(""), (byte) 0)
							.send("CREATE_RULE", (byte) 0, (byte) 2, "formattedName", str("Locked"), "password", str("secret"));
				})
				.await("bob's locked table", () -> AppDriver.shows("Locked") && AppDriver.shows("Table 4"))
				.tap(() -> "Table 4")
				.await("the dialog of a table with a bet of 1,000,000", () -> button("ENTER_VIEW") != null)
				.then(() -> {
					// A bet of 1,000,000 needs more than alice's balance covers, so play is not
					// offered though watching is.
					assertNull(button("ENTER_PLAY"));
					AppDriver.click(button("CANCEL"));
				})
				.await("the dialog closed", () -> button("ENTER_VIEW") == null)
				.tap(() -> "Table 1")
				.await("the dialog of a table with a bet of 1,000", () -> button("ENTER_PLAY") != null)
				.then(() -> AppDriver.click(button("ENTER_VIEW")))
				.await("table 1, watching", () -> table() != null && "1".equals(table().getId()) && table().isLoaded() && table().getCPlayerSlotId() < 0)
				.then(() -> AppDriver.click(GU.currentPlace.exitButton))
				.await("the room again", () -> GU.currentPlace instanceof RoomImpl && AppDriver.shows("Locked"))
				.tap(() -> "Locked")
				.await("the locked table's dialog", () -> button("ENTER_PLAY") != null && AppDriver.shows("Bob"))
				.then(() -> AppDriver.click(button("ENTER_PLAY")))
				.await("the password prompt", () -> AppDriver.shows(GU.getString("ENTER_TABLE_PASSWORD")))
				.then(() -> {
					// The password typed must match the one bob's CREATE_RULE set.
					AppDriver.type(AppDriver.find(VisTextField.class, f -> f.isPasswordMode()), "secret");
					AppDriver.click(button("OK"));
				})
				.await("a seat at the locked table", () -> table() != null && "5".equals(table().getId()) && table().getCPlayerSlotId() == 1)
				.run();

		final List<InMessage> enters = AppDriver.server().received("ENTER_PATH_PLACE");
		// Watching table 1 is the first entry request; the cancelled table 4 dialog sent none.
		assertEquals("Lobby.caro.1.1", enters.get(0).fields().get(0));
		assertEquals("Lobby.caro.1.5", enters.get(1).fields().get(0));
		// The password travels as the second field of the entry request.
		assertEquals("secret", enters.get(1).fields().get(1));
	}
}
