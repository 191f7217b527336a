/*
 * Submits the change-password form six times in one chain. The client rejects each of the first
 * five by marking one field invalid, and only the sixth goes through. The field indices 0, 1 and 2
 * are the old password, the new one and its confirmation, in the order OwnProfile.fill is given
 * them. After the chain, the recorded CHANGE_PASSWORD messages show that the rejected tries sent
 * nothing.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;

import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change the password from the own profile, with the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private static ChangePasswordDialog dialog() {
		return AppDriver.find(ChangePasswordDialog.class, d -> true);
	}

	/**
	 * Refills all three fields on every try, so no value from an earlier try carries over; the
	 * dialog is looked up again each time.
	 */
	private static void change(final String oldPassword, final String newPassword, final String confirm) {
		OwnProfile.fill(dialog(), oldPassword, newPassword, confirm);
		AppDriver.click(OwnProfile.button(dialog(), "UPDATE"));
	}

	/**
	 * False while the dialog is closed, so an await on it can't pass once the form has gone.
	 */
	private static boolean invalid(final int field) {
		return dialog() != null && !((VisValidatableTextField) OwnProfile.fields(dialog()).get(field)).isInputValid();
	}

	@Test
	public void requiredLengthWeakAndConfirmChecksSendNothingThenTheChangeIsDone() {
		// abc12 has 5 characters, one under the minimum of 6; 12345678 is 8 digits only, which the
		// form rejects. Both mark field 1.
		OwnProfile.open(new AppDriver(), "alice", "alice123")
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CHANGE_PASSWORD"))))
				.await("the password form", () -> dialog() != null)
				.then(() -> change("", "newpass1", "newpass1"))
				.await("old password required", () -> invalid(0))
				.then(() -> change("alice123", "", ""))
				.await("new password required", () -> invalid(1))
				.then(() -> change("alice123", "abc12", "abc12"))
				.await("6 to 30 characters", () -> invalid(1))
				.then(() -> change("alice123", "12345678", "12345678"))
				.await("not only digits up to 8", () -> invalid(1))
				.then(() -> change("alice123", "newpass1", "newpass2"))
				.await("the confirmation matches", () -> invalid(2))
				.then(() -> change("alice123", "newpass1", "newpass1"))
				.await("the complete notice", () -> AppDriver.shows(GU.getString("CHANGE_PASSWORD.COMPLETE")) && dialog() == null)
				.run();

		final List<List<Object>> sent = AppDriver.server().received("CHANGE_PASSWORD").stream().map(m -> m.fields()).toList();
		// Exactly one message, with the old and new passwords; the confirmation isn't sent.
		assertEquals(List.of(List.of("alice123", "newpass1")), sent);
	}
}
