/*
 * Drives the lobby's IM against the server. It seeds 12 messages from bob and one from each of 15
 * new players, then waits for an unread badge of 27. It opens the IM and checks that conversations
 * and messages load a page at a time as their panes are scrolled and hovered. It also covers a
 * pushed message, a reply, a new recipient found through the player list, switching conversations
 * and deleting one. The helpers look widgets up afresh on each call and read IM.instance, so they
 * only work while the IM is open.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.findAll;
import static com.tellelor.game.AppDriver.iconButton;
import static com.tellelor.game.AppDriver.idle;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.PlayerListDialog;
import com.tellelor.standin.MessageCommands;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Instant messages, from the IM button of the lobby. */
@RunWith(RobolectricTestRunner.class)
public class IMTest {
	@Test
	public void badgeConversationsPageInMessagesPageInAPushShowsAReplyANewRecipientAndADelete() {
		new AppDriver().logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> {
					// Zero-padded texts, Bob-01 to Bob-12, give each message a distinct label that
					// the exact-text chat checks can tell apart.
					for (int i = 1; i <= 12; i++) write("bob", String.format("Bob-%02d", i));
					// The 15 extra senders make 16 conversations, one more than the first page of
					// 15, and 12 + 15 = 27 unread messages for the badge; Bob wrote first, so his
					// conversation is expected on the second page.
					for (int i = 1; i <= 15; i++) {
						MessageCommands.addPlayer(server(), "p" + i);
						write("p" + i, "Hi");
					}
				})
				.await("the badge", () -> "27".equals(badge().getText().toString()) && badge().isVisible())
				.then(() -> click(GU.currentPlace.pmButton))
				.await("the first 15 conversations", () -> slots().size() == 15 && slot(1002) == null && idle())
				.then(() -> {
					// Scrolling to the bottom and moving the mouse over the pane is what the next
					// await expects to load the second page, bringing the slot count to 16.
					IM.instance.slotListScroll.setScrollPercentY(1);
					hover(IM.instance.slotListScroll);
				})
				.await("Bob's conversation on the next page", () -> slots().size() == 16 && slot(1002) != null && idle())
				.then(() -> {
					// Bob's slot is scrolled into view and applied at once, so the click that
					// follows lands on it.
					final Actor bob = slot(1002);
					IM.instance.slotListScroll.scrollTo(bob.getX(), bob.getY(), bob.getWidth(), bob.getHeight());
					IM.instance.slotListScroll.updateVisualScroll();
				})
				.then(() -> click(slot(1002).getPlayerButton()))
				.await("the 10 newest of Bob's messages", () -> chatShows("Bob-12") && chatShows("Bob-03") && idle())
				.then(() -> {
					// The chat first shows only the 10 newest, Bob-03 to Bob-12, so Bob-02 is
					// absent until the chat is scrolled to the top and hovered.
					assertFalse(chatShows("Bob-02"));
					final ScrollPane chat = find(ScrollPane.class, p -> p.isDescendantOf(IM.instance.chatPanel));
					// Scrolling to the top loads the older messages; once Bob-01 shows, the unread
					// count is expected to be 15, the 27 less Bob's 12.
					chat.setScrollPercentY(0);
					hover(chat);
				})
				.await("the older ones", () -> chatShows("Bob-01") && GU.getCPlayer().getMailUnreadCount() == 15)
				.then(() -> write("bob", "Are you there?"))
				.await("the pushed message", () -> chatShows("Are you there?"))
				.then(() -> type(chatField(), "Hello Bob"))
				.then(() -> click(iconButton("ic_send")))
				.await("the reply", () -> chatShows("Hello Bob") && server().received("PM.NEW").size() == 1 && idle())
				.then(() -> click(iconButton("ic_add_user")))
				.await("the player list", () -> playerList() != null && idle())
				.then(() -> {
					// The search field is looked up inside the dialog because the chat field is
					// also a VisTextField.
					final PlayerListDialog list = playerList();
					type(find(VisTextField.class, f -> f.isDescendantOf(list)), "car");
				})
				.then(() -> click(iconButton("ic_search")))
				.await("Carol in the list", () -> carol() != null && idle())
				.then(() -> click(carol()))
				.await("Carol's conversation", () -> playerList() == null && IM.instance.slotList.getSelectedSlot().getPlayerId() == 1003 && idle())
				.then(() -> type(chatField(), "Hi Carol"))
				.then(() -> click(iconButton("ic_send")))
				.await("the message to Carol", () -> server().received("PM.NEW").size() == 2 && idle())
				// back to Bob's conversation, then to Carol's, from their slots at the top of the list
				.then(IMTest::scrollToTop)
				.then(() -> click(slot(1002).getPlayerButton()))
				.await("Bob's conversation again", () -> chatShows("Are you there?") && !chatShows("Hi Carol") && idle())
				.then(IMTest::scrollToTop)
				.then(() -> click(slot(1003).getPlayerButton()))
				.await("Carol's conversation again", () -> !chatShows("Are you there?") && idle())
				.then(() -> click(iconButton("ic_trash")))
				.await("the confirmation", () -> shows(GU.getString("IM.RECENT_MESSAGE_DELETE_CONFIRM")) && idle())
				.then(() -> click(AppDriver.button(GU.getString("YES"))))
				.await("Carol's conversation gone", () -> slot(1003) == null)
				.run();

		// PM.NEW holds the recipient id, then the text, in the order sent: 1002 for Bob, then 1003
		// for Carol.
		assertEquals(List.of(1002L, "Hello Bob"), server().received("PM.NEW").get(0).fields());
		assertEquals(List.of(1003L, "Hi Carol"), server().received("PM.NEW").get(1).fields());
		// The delete request carries the byte 3 and Carol's id 1003.
		assertEquals(List.of((byte) 3, 1003L), server().received("PM.DELETE").get(0).fields());
		// An empty list means the app sent no crash report during the run.
		assertEquals(List.of(), server().crashReports());
	}

	/**
	 * Pushes a message from the named player to alice through the server, wrapping the checked
	 * IOException so lambdas can call it.
	 */
	private static void write(final String from, final String text) {
		try {
			MessageCommands.sendMessage(server(), from, "alice", text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Finds the unread badge by its actor name under the stage root; findActor gives null when
	 * there is none.
	 */
	private static Label badge() {
		return GU.getStage().getRoot().findActor("cplayerMailUnreadCount");
	}

	/**
	 * Every conversation slot widget on the stage, whose count tells how many pages have loaded.
	 */
	private static List<IM.IMSlotWidget> slots() {
		return findAll(IM.IMSlotWidget.class, w -> true);
	}

	/**
	 * The slot of this player id; the awaits rely on null while that conversation is not loaded.
	 */
	private static IM.IMSlotWidget slot(final long playerId) {
		return find(IM.IMSlotWidget.class, w -> w.getSlot().getPlayerId() == playerId);
	}

	/**
	 * Sets the scroll to the top and applies it at once with updateVisualScroll, so the next click
	 * sees the top slots without waiting for the scroll to animate.
	 */
	private static void scrollToTop() {
		IM.instance.slotListScroll.setScrollPercentY(0);
		IM.instance.slotListScroll.updateVisualScroll();
	}

	private static PlayerListDialog playerList() {
		return find(PlayerListDialog.class, d -> true);
	}

	/**
	 * Carol's name label inside the player list dialog; it is null until the search results show
	 * it.
	 */
	private static Label carol() {
		final PlayerListDialog list = playerList();
		return find(Label.class, l -> "Carol".contentEquals(l.getText()) && l.isDescendantOf(list));
	}

	/**
	 * True only when a label inside the chat panel has exactly this text; a partial match does not
	 * count.
	 */
	private static boolean chatShows(final String text) {
		final Actor chat = IM.instance.chatPanel;
		return find(Label.class, l -> l.getText().toString().equals(text) && l.isDescendantOf(chat)) != null;
	}

	private static VisTextField chatField() {
		final Actor chat = IM.instance.chatPanel;
		return find(VisTextField.class, f -> f.isDescendantOf(chat));
	}

	/** Moves the mouse over the actor, which makes its scroll pane look at its position. */
	private static void hover(final Actor actor) {
		// Screen coordinates of the actor's centre, where the mouse move is sent.
		final Vector2 p = actor.localToScreenCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		Gdx.input.getInputProcessor().mouseMoved((int) p.x, (int) p.y);
	}
}
