/*
 * Opens the player's own profile and the update form, and checks that the form is prefilled. It
 * then sends three invalid forms and one valid one. An invalid form keeps the dialog open with its
 * field marked, so each await polls isInputValid on that field. A full name equal to the nickname
 * also counts as invalid. Only the valid form reaches the server, and the footer then shows the
 * new full name.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Update the profile from the own profile, with the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class UpdateProfileTest {
	private static UpdateProfileDialog dialog() {
		return AppDriver.find(UpdateProfileDialog.class, d -> true);
	}

	/** Fills full name, status message and password, presses UPDATE; an invalid form stays with its field marked. */
	private static void update(final String fullName, final String password) {
		// Only fields 0 (full name) and 2 (password) are typed. Field 1 keeps its prefilled status
		// message.
		final List<VisTextField> fields = OwnProfile.fields(dialog());
		AppDriver.type(fields.get(0), fullName);
		AppDriver.type(fields.get(2), password);
		// The dialog is looked up again for the button rather than kept, since each call finds the
		// current one.
		AppDriver.click(OwnProfile.button(dialog(), "UPDATE"));
	}

	private static boolean invalid(final int field) {
		// Returns false while the dialog is closed, so an await on it cannot pass after the form
		// was accepted.
		return dialog() != null && !((VisValidatableTextField) OwnProfile.fields(dialog()).get(field)).isInputValid();
	}

	@Test
	public void prefilledFormChecksFullNameAndPasswordThenUpdatesTheNameShown() {
		OwnProfile.open(new AppDriver(), "alice", "alice123")
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("UPDATE"))))
				.await("the update form", () -> dialog() != null)
				.then(() -> {
					final List<VisTextField> fields = OwnProfile.fields(dialog());
					assertEquals("Alice", fields.get(0).getText());
					assertEquals("Chơi cờ vua mỗi tối", fields.get(1).getText());
					assertTrue(AppDriver.shows("15/03/1990"));
					// An empty full name with a valid password isolates the full-name check.
					update("", "alice123");
				})
				.await("full name required", () -> invalid(0))
				.then(() -> update("alice", "alice123"))
				.await("full name not the nickname", () -> invalid(0))
				.then(() -> update("Alice Nguyen", ""))
				.await("password required", () -> invalid(2))
				.then(() -> update("Alice Nguyen", "alice123"))
				.await("the complete notice", () -> AppDriver.shows(GU.getString("UPDATE_PROFILE.COMPLETE")))
				.then(() -> {
					// A valid update closes the form before the completion notice is answered.
					assertTrue(dialog() == null);
					AppDriver.click(AppDriver.button(GU.getString("OK")));
				})
				.await("the notice closed", () -> !AppDriver.shows(GU.getString("UPDATE_PROFILE.COMPLETE")))
				.then(() -> AppDriver.click(AppDriver.find(PlayerProfileExclusiveDialog.class, d -> true).exitButton))
				.await("the lobby's footer", () -> OwnProfile.footerAvatar() != null)
				.then(() -> assertTrue(AppDriver.shows("Alice Nguyen")))
				.run();

		final List<List<Object>> sent = AppDriver.server().received("UPDATE_PROFILE").stream().map(m -> m.fields()).toList();
		// Exactly one message was sent, so none of the three invalid forms reached the server. It
		// carries the full name, a byte, the birth-date text, the untouched status message and the
		// password.
		assertEquals(List.of(List.of("Alice Nguyen", (byte) 1, "15/03/1990", "Chơi cờ vua mỗi tối", "alice123")), sent);
	}
}
