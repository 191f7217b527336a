/*
 * bob creates a password-protected table from the caro room; alice joins it with the password,
 * opens the settings from the table menu as a non-owner, and after bob leaves opens them again as
 * owner to rename the table and clear its password. The local helpers find fields by name and
 * buttons by localized key, and the CONFIG message the server got is compared at the end.
 */
package com.tellelor.game.core;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.Peer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The table settings are read-only to a player who doesn't own the table; its owner updates the name and password. */
@RunWith(RobolectricTestRunner.class)
public class TableConfigurationTest {
	private static VisTextField field(final String name) {
		return AppDriver.find(VisTextField.class, f -> name.equals(f.getName()));
	}

	private static TextButton button(final String key) {
		return AppDriver.find(TextButton.class, b -> GU.getString(key).contentEquals(b.getText()));
	}

	@Test
	public void othersSeeTheSettingsReadOnlyAndTheOwnerUpdatesThem() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// CREATE_RULE's attributes follow two bytes as name and value pairs; the table is listed
		// under its formatted name, which alice then taps.
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.then(() -> bob.send("ENTER_PATH_PLACE", "Lobby.caro.1", str(""), (byte) 0)
						.send("CREATE_RULE", (byte) 0, (byte) 2, "formattedName", str("Bob's table"), "password", str("pw")))
				.tap(() -> "Bob's table")
				.await("the table dialog", () -> button("ENTER_PLAY") != null)
				.then(() -> AppDriver.click(button("ENTER_PLAY")))
				.await("the password prompt", () -> AppDriver.find(VisTextField.class, VisTextField::isPasswordMode) != null)
				.then(() -> {
					// The prompt's field is the only one in password mode here, so it is found
					// that way.
					AppDriver.type(AppDriver.find(VisTextField.class, VisTextField::isPasswordMode), "pw");
					AppDriver.click(button("OK"));
				})
				.await("a seat at bob's table", () -> GU.currentPlace instanceof AbstractGameTable && ((AbstractGameTable<?>) GU.currentPlace).getCPlayerSlotId() == 1)
				.then(() -> AppDriver.click(GU.currentPlace.menuButton))
				.tap(() -> GU.getString("TABLE_CONFIG"))
				.await("the settings, read-only", () -> field("formattedName") != null)
				.then(() -> {
					assertEquals("Bob's table", field("formattedName").getText());
					// Both fields are disabled and no UPDATE is offered to a player who does not
					// own the table.
					assertTrue(field("formattedName").isDisabled() && field("password").isDisabled());
					assertNull(button("UPDATE"));
					GU.closeLastWindow();
					// bob's leaving makes alice the owner; the await checks that and the closed
					// settings before the menu is opened again.
					bob.send("ENTER_PARENT_PLACE", str(""), (byte) 0);
				})
				.await("the table passed to alice", () -> field("formattedName") == null && ((AbstractGameTable<?>) GU.currentPlace).currentPlayerIsTableOwner())
				.then(() -> AppDriver.click(GU.currentPlace.menuButton))
				.tap(() -> GU.getString("TABLE_CONFIG"))
				.await("the owner's settings", () -> button("UPDATE") != null)
				.then(() -> {
					// The owner sees the stored password.
					assertEquals("pw", field("password").getText());
					AppDriver.type(field("formattedName"), "Alice's table");
					// Typing an empty string clears the password; the CONFIG below carries it as
					// an empty value.
					AppDriver.type(field("password"), "");
					AppDriver.click(button("UPDATE"));
				})
				.await("the new name at the table", () -> "Alice's table".equals(GU.getCPlayer().getTableAttrs().get("formattedName")))
				.run();

		// CONFIG starts with the same byte, 2, as bob's CREATE_RULE, followed by both attributes
		// as name and value pairs, the cleared password included.
		assertEquals(Arrays.asList((byte) 2, "formattedName", "Alice's table", "password", ""), AppDriver.server().received("CONFIG").get(0).fields());
	}
}
