package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.iconButton;
import static com.tellelor.game.AppDriver.idle;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.MessageCommands;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The checks of instant messages: from vh://im nothing is sent with no conversation chosen; from a profile, blank text is not sent. */
@RunWith(RobolectricTestRunner.class)
public class IMChecksTest {
	@Test
	public void noConversationOrBlankTextSendsNothing() {
		// Time of the last send tap, read by the one-second awaits; an array so the lambdas can
		// assign it.
		final long[] sent = {0};
		new AppDriver().logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && idle())
				.then(() -> {
					// sendMessage throws a checked exception, which a then-step lambda cannot
					// throw, so it is rethrown unchecked.
					try {
						MessageCommands.sendMessage(server(), "bob", "alice", "Hello");
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				})
				.then(() -> click(find(Label.class, l -> GU.getString("NOTIFICATION").contentEquals(l.getText()))))
				.await("Bob's conversation, none chosen", () -> IM.instance != null && AppDriver.shows("Bob") && idle())
				.then(() -> type(chatField(), "Are you there?"))
				.then(() -> {
					// The tap time starts a one-second wait, giving any send time to reach the
					// server before the count is checked.
					click(iconButton("ic_send"));
					sent[0] = System.currentTimeMillis();
				})
				.await("a second", () -> System.currentTimeMillis() - sent[0] > 1000)
				.then(() -> click(IM.instance.exitButton))
				.await("the IM closed", () -> IM.instance == null && idle())
				.then(() -> GU.getApp().openCustomizedURI("vh://showProfile/1003"))
				.await("Carol's profile", () -> AppDriver.shows("Carol") && find(Label.class, l -> GU.getString("SEND_MESSAGE").contentEquals(l.getText())) != null && idle())
				.then(() -> click(button(GU.getString("SEND_MESSAGE"))))
				.await("Carol's conversation", () -> IM.instance != null && IM.instance.slotList.getSelectedSlot() != null && idle())
				.then(() -> type(chatField(), "   "))
				.then(() -> {
					click(iconButton("ic_send"));
					sent[0] = System.currentTimeMillis();
				})
				.await("a second", () -> System.currentTimeMillis() - sent[0] > 1000)
				.then(() -> {
					// Checked only after both attempts, so a send from either the unselected
					// conversation or the blank text fails the test.
					assertEquals(0, server().received("PM.NEW").size());
					type(chatField(), "Hi Carol");
				})
				.then(() -> click(iconButton("ic_send")))
				.await("the message", () -> server().received("PM.NEW").size() == 1)
				.run();

		// PM.NEW carries the recipient id as a long, then the text; being at index 0 shows the two
		// earlier attempts sent nothing.
		assertEquals(List.of(1003L, "Hi Carol"), server().received("PM.NEW").get(0).fields());
		assertEquals(List.of(), server().crashReports());
	}

	/**
	 * Returns the first text field inside the IM's chat panel; it reads IM.instance, so it only
	 * works while the IM is open.
	 */
	private static VisTextField chatField() {
		final Actor chat = IM.instance.chatPanel;
		return find(VisTextField.class, f -> f.isDescendantOf(chat));
	}
}
