/*
 * Walks one session from the lobby through a room to a table, opening the chat box at each place
 * and closing it by touching its background before moving on. A line from a second player raises
 * the unread badge, which clears once the box opens, and the player's own lines come back prefixed
 * with their display name. At the table, an emotion touched while only watching sends nothing;
 * once seated, two emotions 0.15 s apart send one. The subscriptions are then checked in the order
 * of the places visited.
 */
package com.tellelor.game.ui;

import static com.tellelor.standin.Peer.str;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.Peer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lobby's chat counts unread lines and loads its history; an empty line is not sent, a
 * line comes back to the box; the room and the table have their channels; a table's emotions go
 * out only from a seat, and a second one within 2 s does not.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBoxTest {
	private static ChatBox box() {
		// Casts the place's chatBox field to ChatBox; it may be null, which slidIn allows for.
		return (ChatBox) GU.currentPlace.chatBox;
	}

	/** The place's chat box is open and has ended its slide in: a touch on a moving box can miss its button. */
	private static boolean slidIn() {
		return box() != null && box().getStage() != null && !box().hasActions();
	}

	private static VisImageButton icon(final String drawable) {
		// Matches by identity of the button's up image with GU.getDrawable's result, so it relies
		// on GU returning the same drawable instance each time.
		return AppDriver.find(VisImageButton.class, b -> b.getStyle().imageUp == GU.getDrawable(drawable));
	}

	private static boolean reachable(final String drawable) {
		// Null-safe: a button that is not found counts as unreachable.
		return icon(drawable) != null && AppDriver.reachable(icon(drawable));
	}

	private static AbstractGameTable<?> table() {
		// Null at any place that is not a game table, so awaits on it read false until the table
		// is entered.
		return GU.currentPlace instanceof AbstractGameTable ? (AbstractGameTable<?>) GU.currentPlace : null;
	}

	private static int emotions() {
		// Counts the EXPRESS_EMOTION messages the server has received so far.
		return AppDriver.server().received("EXPRESS_EMOTION").size();
	}

	@Test
	public void linesComeAndGoOnEachPlacesChannelAndEmotionsOnlyFromASeat() {
		// A one-element array, so the lambdas can set and read the time of the last emotion touch.
		final long[] since = {0};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> Peer.logIn(AppDriver.server(), "bob").send("CHAT.SEND", str("Chào cả nhà"), (byte) 1, (byte) 0, ""))
				.await("the unread badge", () -> AppDriver.find(Label.class, l -> "chatUnreadCount".equals(l.getName()) && "1".contentEquals(l.getText())) != null)
				.then(() -> AppDriver.click(GU.currentPlace.chatButton))
				.await("bob's line in the lobby's history", () -> slidIn() && AppDriver.shows("Chào cả nhà")
						&& AppDriver.find(Label.class, l -> "chatUnreadCount".equals(l.getName())) == null && reachable("ic_send"))
				.then(() -> AppDriver.click(icon("ic_send")))
				.then(() -> {
					AppDriver.type(box().textField, "xin chao");
					AppDriver.click(icon("ic_send"));
				})
				.await("alice's line back", () -> AppDriver.shows("Alice[]: xin chao"))
				.then(() -> AppDriver.click(box().bg))
				.enterRoom("caro")
				.then(() -> AppDriver.click(GU.currentPlace.chatButton))
				.await("the room's chat", () -> slidIn() && box().getCurrentChannelType() == 2 && reachable("ic_send"))
				.then(() -> {
					AppDriver.type(box().textField, "phong 1");
					AppDriver.click(icon("ic_send"));
				})
				.await("the line in the room", () -> AppDriver.shows("Alice[]: phong 1"))
				.then(() -> AppDriver.click(box().bg))
				.tap(() -> "Table 1")
				.await("the table dialog", () -> AppDriver.find(TextButton.class, b -> GU.getString("ENTER_VIEW").contentEquals(b.getText())) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("ENTER_VIEW"))))
				.await("the table, watching", () -> table() != null && table().isLoaded())
				.then(() -> AppDriver.click(GU.currentPlace.chatButton))
				.await("the table's chat", () -> slidIn() && box().getCurrentChannelType() == 4 && reachable("emo@1"))
				.then(() -> AppDriver.click(icon("emo@1")))
				.then(() -> {
					// The player is still only watching, not seated, so the touch on emo@1 sent
					// nothing.
					assertEquals(0, emotions());
					AppDriver.click(box().bg);
				})
				.await("the seat free to touch", () -> box().getStage() == null && AppDriver.reachable(table().getSlot((byte) 0).getChildren().first()))
				.then(() -> AppDriver.click(table().getSlot((byte) 0).getChildren().first()))
				.await("seated", () -> table().getCPlayerSlotId() == 0)
				.then(() -> AppDriver.click(GU.currentPlace.chatButton))
				.await("the emotions", () -> slidIn() && reachable("emo@1"))
				.then(() -> {
					AppDriver.click(icon("emo@1"));
					// a second tap 0.15 s later, past the app's 0.1 s between clicks
					try {
						Thread.sleep(150);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
					AppDriver.click(icon("emo@2"));
					// Marks the time of the second emotion; the await below waits more than a
					// second, so a second message would have time to arrive.
					since[0] = System.currentTimeMillis();
				})
				.await("a second", () -> System.currentTimeMillis() - since[0] > 1000)
				.run();

		// Only the first of the two emotions went out, since the second came within 2 s of it.
		assertEquals(1, AppDriver.server().received("EXPRESS_EMOTION").size());
		final List<InMessage> sent = AppDriver.server().received("CHAT.SEND");
		// These are the two typed lines; the empty send and the other player's line are not
		// counted.
		assertEquals(2, sent.size());
		assertEquals("xin chao", sent.get(0).fields().get(0));
		final List<InMessage> subs = AppDriver.server().received("CHAT.SUBS");
		// Subscriptions follow the places visited: the lobby's channel 1, the room's 2 and the
		// table's 4, the same values getCurrentChannelType reported.
		assertEquals((byte) 1, subs.get(0).fields().get(0));
		assertEquals((byte) 2, subs.get(1).fields().get(0));
		assertEquals((byte) 4, subs.get(2).fields().get(0));
	}
}
