/*
 * Logs in through the social button, which brings up the refine-profile dialog. The form is then
 * submitted with one bad field at a time, and the test checks the message failedCheck reports for
 * that field. Each submit first types the whole valid FORM, so only the changed fields can fail.
 * After four refusals no REFINE_PROFILE message has gone out. The unchanged form then goes
 * through, and the server receives the name and password.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.failedCheck;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.findAll;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;

import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A first Facebook login's reply asks to refine the profile; the dialog's checks stop the
 * form, and a valid one gives the account its login name and password.
 */
@RunWith(RobolectricTestRunner.class)
public class RefineProfileTest {
	/**
	 * These are the name, the password and its confirmation, in the dialog's field order. The
	 * 5-character name passes the 4-character minimum and the 8-character password passes the
	 * 6-character minimum that the checks below expect.
	 */
	private static final String[] FORM = {"frank", "frank123", "frank123"};

	@Test
	public void theChecksStopTheFormAndAValidOneIsSaved() {
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> click(FacebookLoginTest.socialButton("facebook")))
				.await("the dialog", () -> find(RefineProfileDialog.class, d -> true) != null && AppDriver.idle())
				.then(() -> {
					// The name field opens prefilled, and submit overwrites it with FORM's name.
					assertEquals("fb1004", fields().get(0).getText());
					submit(0, "abc");
				})
				.then(() -> assertEquals(GU.getString("LENGTH_VIOLATED", "4", "30"), failedCheck(fields().get(0))))
				.then(() -> submit(1, "abc12", 2, "abc12"))
				.then(() -> assertEquals(GU.getString("LENGTH_VIOLATED", "6", "30"), failedCheck(fields().get(1))))
				.then(() -> submit(1, "12345678", 2, "12345678"))
				.then(() -> assertEquals(GU.getString("WEAK_PASSWORD"), failedCheck(fields().get(1))))
				.then(() -> submit(2, "frank1234"))
				.then(() -> {
					assertEquals(GU.getString("CONFIRM_PASSWORD_MISMATCH"), failedCheck(fields().get(2)));
					assertEquals(0, server().received("REFINE_PROFILE").size());
					submit();
				})
				.await("the alert", () -> AppDriver.shows(GU.getString("REFINE_PROFILE.COMPLETE")) && find(RefineProfileDialog.class, d -> true) == null)
				.run();

		assertEquals(List.of("frank", "frank123"), server().received("REFINE_PROFILE").get(0).fields());
	}

	private static List<VisValidatableTextField> fields() {
		final RefineProfileDialog dialog = find(RefineProfileDialog.class, d -> true);
		return findAll(VisValidatableTextField.class, f -> f.isDescendantOf(dialog));
	}

	/** Fills the valid form, then the given fields' texts (index, text, ...), and presses UPDATE. */
	private static void submit(final Object... changes) {
		final List<VisValidatableTextField> fields = fields();
		for (int i = 0; i < FORM.length; i++) type(fields.get(i), FORM[i]);
		// The changes alternate an Integer index and a String text. An odd count makes changes[i +
		// 1] run past the end, and a wrong type fails the cast.
		for (int i = 0; i < changes.length; i += 2) type(fields.get((Integer) changes[i]), (String) changes[i + 1]);
		click(button(GU.getString("UPDATE")));
	}
}
