/*
 * Checks reporting abuse from another player's profile, opened by URI. A text of only spaces is
 * confirmed first, and after more than a second no REPORT_ABUSE may have reached the server. A
 * real text is then sent and the success notice shows. The one message carries the player's id,
 * name and text. No crash report may have been sent along the way.
 */
package com.tellelor.game.callback;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.idle;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.LobbyImpl;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Report abuse from a player's profile; blank text sends nothing. */
@RunWith(RobolectricTestRunner.class)
public class ReportAbuseCallbackTest {
	@Test
	public void blankTextSendsNothingATextIsReported() {
		// Time the blank report was confirmed, for the one-second wait.
		final long[] sent = {0};
		new AppDriver().logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && idle())
				.then(() -> GU.getApp().openCustomizedURI("vh://showProfile/1002"))
				.await("Bob's profile", () -> hasButton(GU.getString("REPORT_ABUSE")) && idle())
				.then(() -> click(button(GU.getString("REPORT_ABUSE"))))
				.await("the prompt", () -> shows(GU.getString("REPORT_ABUSE.VIOLATION_CONTENT")) && idle())
				.then(() -> type(find(VisTextField.class, f -> true), "   "))
				.then(() -> {
					// Only the absence of a message is checked afterwards, so the wait below gives
					// a wrongly sent one time to arrive.
					click(button(GU.getString("OK")));
					sent[0] = System.currentTimeMillis();
				})
				.await("a second", () -> System.currentTimeMillis() - sent[0] > 1000 && idle())
				.then(() -> {
					// Still nothing after more than a second; the profile's button is used again
					// for the real report.
					assertEquals(0, server().received("REPORT_ABUSE").size());
					click(button(GU.getString("REPORT_ABUSE")));
				})
				.await("the prompt again", () -> shows(GU.getString("REPORT_ABUSE.VIOLATION_CONTENT")) && idle())
				.then(() -> type(find(VisTextField.class, f -> true), "Cheats at cards"))
				.then(() -> click(button(GU.getString("OK"))))
				.await("the notice", () -> shows(GU.getString("REPORT_ABUSE.SUCCESS")))
				.run();

		// Fields are the reported player's id as a long, the name, and the text exactly as typed.
		assertEquals(List.of(1002L, "Bob", "Cheats at cards"), server().received("REPORT_ABUSE").get(0).fields());
		// An empty list shows nothing failed and was reported along the way.
		assertEquals(List.of(), server().crashReports());
	}

	private static boolean hasButton(final String text) {
		// Matches the whole button text, so a button whose text only contains it does not count.
		return find(TextButton.class, b -> text.contentEquals(b.getText())) != null;
	}
}
