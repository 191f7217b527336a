/*
 * Drives the change-name form from the own profile through three rejected tries and one accepted
 * try, then reopens it to see the new name and the new cost. Field 0 holds the current nick name,
 * field 1 the new name and field 2 the password. The expected cost line is built from localized
 * strings plus the amount, so the checks follow the locale. After the chain, the recorded messages
 * show that only the accepted try was sent and that the cost was asked for on each opening.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change the nick name from the own profile at the cost the server counts, with the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserNameTest {
	private static ChangeUserNameDialog dialog() {
		return AppDriver.find(ChangeUserNameDialog.class, d -> true);
	}

	private static void change(final String nickName, final String password) {
		// Field 0 is refilled with the player's current nick name on every try, so after the
		// change it holds the new one.
		OwnProfile.fill(dialog(), GU.getCPlayer().getNickName(), nickName, password);
		AppDriver.click(OwnProfile.button(dialog(), "UPDATE"));
	}

	private static boolean invalid(final int field) {
		return dialog() != null && !((VisValidatableTextField) OwnProfile.fields(dialog()).get(field)).isInputValid();
	}

	private static String cost(final String amount) {
		return GU.getString("CHANGE_NAME.COST") + " " + amount + " " + GU.getString("MONEY_UNIT");
	}

	@Test
	public void lengthSameNameAndPasswordChecksSendNothingThenTheNewNameIsShownAndTheNextChangeCosts() {
		OwnProfile.open(new AppDriver(), "alice", "alice123")
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CHANGE_NAME"))))
				.await("the name form", () -> dialog() != null)
				.then(() -> {
					// The first change costs 0; after one change the reopened form asks 500.
					assertTrue(AppDriver.shows(cost("0")));
					// abc has 3 characters, one short of the minimum of 4.
					change("abc", "alice123");
				})
				.await("4 to 30 characters", () -> invalid(1))
				.then(() -> change("alice", "alice123"))
				.await("a name other than the old one", () -> invalid(1))
				.then(() -> change("alicia", ""))
				.await("password required", () -> invalid(2))
				.then(() -> change("alicia", "alice123"))
				.await("the complete notice", () -> AppDriver.shows(GU.getString("CHANGE_NAME.COMPLETE")) && dialog() == null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("OK"))))
				.await("the notice closed", () -> !AppDriver.shows(GU.getString("CHANGE_NAME.COMPLETE")))
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CHANGE_NAME"))))
				.await("the name form again", () -> dialog() != null)
				.then(() -> {
					// The reopened form's first field shows the new name, taken from the current
					// player.
					assertEquals("alicia", OwnProfile.fields(dialog()).get(0).getText());
					assertTrue(AppDriver.shows(cost("500")));
				})
				.run();

		final List<List<Object>> sent = AppDriver.server().received("CHANGE_NICK_NAME").stream().map(m -> m.fields()).toList();
		assertEquals(List.of(List.of("alicia", "alice123")), sent);
		// GET_NICK_CHANGE_COUNT is requested once each time the form opens: two openings, two
		// requests.
		assertEquals(2, AppDriver.server().received("GET_NICK_CHANGE_COUNT").size());
	}
}
