/*
 * Opens FeedbackDialog twice through the ic_feedback icon button. The first time the menu is
 * opened first, and text is typed and sent. The second time, after the notice is closed, the click
 * goes to whichever ic_feedback button is then shown. After the chain, the first FEEDBACK message
 * must carry exactly the typed text, and the server must have no crash reports.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.iconButton;
import static com.tellelor.game.AppDriver.idle;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;

import com.kotcrab.vis.ui.widget.VisTextArea;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Feedback from the menu, with the notice, and from the lobby's footer (vh://feedBack). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {
	@Test
	public void fromTheMenuAndTheFooter() {
		new AppDriver().logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && idle())
				.then(() -> click(GU.currentPlace.menuButton))
				.await("the menu", () -> idle())
				.then(() -> click(iconButton("ic_feedback")))
				.await("the dialog", () -> find(FeedbackDialog.class, d -> true) != null && idle())
				.then(() -> type(find(VisTextArea.class, a -> true), "More tables, please"))
				.then(() -> click(button(GU.getString("OK"))))
				.await("the notice", () -> shows(GU.getString("FEEDBACK.SUCCESS")) && idle())
				.then(() -> click(button(GU.getString("OK"))))
				.await("the notice closed", () -> find(FeedbackDialog.class, d -> true) == null && idle())
				.then(() -> click(iconButton("ic_feedback")))
				.await("the dialog from the footer", () -> find(FeedbackDialog.class, d -> true) != null && idle())
				.run();

		// The typed text goes to the server as one field, unchanged.
		assertEquals(List.of("More tables, please"), server().received("FEEDBACK").get(0).fields());
		// An empty list means no crash was reported while the two dialogs ran.
		assertEquals(List.of(), server().crashReports());
	}
}
