/*
 * Seeds the server with two friend requests to the logged-in player and sixteen players p1 to p16,
 * then works FriendDialog through its request, friend and add-friend views. After most clicks an
 * await counts the FRIEND messages the server has got, so each step is known to have reached the
 * server before the next one starts. The helpers find buttons by actor name or by a Long user
 * object and run again on every poll. After the chain, the recorded FRIEND.CREATE, FRIEND.DELETE
 * and FRIEND.LIST fields are checked in order.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.findAll;
import static com.tellelor.game.AppDriver.iconButton;
import static com.tellelor.game.AppDriver.idle;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.InMessage;
import com.tellelor.standin.MessageCommands;
import com.tellelor.util.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Friends, from the menu: requests accepted and declined, the search paged, a friend added and removed from a profile. */
@RunWith(RobolectricTestRunner.class)
public class FriendDialogTest {
	@Test
	public void acceptDeclineSearchPagesAddAndRemoveFromAProfile() {
		new AppDriver().logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && idle())
				.then(() -> {
					MessageCommands.askFriend(server(), "bob", "alice");
					MessageCommands.askFriend(server(), "carol", "alice");
					// Sixteen names match the search p, one more than a page of 15, so the second
					// page holds a single player.
					for (int i = 1; i <= 16; i++) MessageCommands.addPlayer(server(), "p" + i);
				})
				.then(() -> click(GU.currentPlace.menuButton))
				.await("the menu", () -> idle())
				.then(() -> click(iconButton("ic_friends")))
				.await("no friends yet", () -> dialog() != null && server().received("FRIEND.LIST").size() == 1 && idle())
				.then(() -> click(button(GU.getString("FRIEND_REQUEST"))))
				.await("the requests", () -> player("Bob") != null && player("Carol") != null && idle())
				.then(() -> click(player("Bob").findActor("checkBox")))
				.then(() -> click(iconButton("ic_accept")))
				.await("Bob accepted", () -> player("Bob") == null && server().received("FRIEND.CREATE").size() == 1 && idle())
				.then(() -> click(player("Carol").findActor("checkBox")))
				.then(() -> click(iconButton("ic_cancel")))
				.await("the confirmation", () -> shows(GU.getString("FRIEND.CONFIRM_DELETE")) && idle())
				.then(() -> click(button(GU.getString("YES"))))
				.await("Carol declined", () -> player("Carol") == null && server().received("FRIEND.DELETE").size() == 1 && idle())
				.then(() -> click(button(GU.getString("FRIEND"))))
				.await("Bob a friend", () -> player("Bob") != null && idle())
				.then(() -> {
					final Button bob = player("Bob");
					// The friend entry shows the balance formatted as money and the male icon.
					assertNotNull(find(Label.class, l -> l.isDescendantOf(bob) && StringUtil.formatMoney(1000000).contentEquals(l.getText())));
					assertNotNull(find(Image.class, i -> i.isDescendantOf(bob) && i.getDrawable() == GU.getDrawable("ic_male")));
				})
				.then(() -> click(button(GU.getString("ADD_FRIEND"))))
				.then(() -> type(find(VisTextField.class, f -> true), "p"))
				.then(() -> click(iconButton("ic_search")))
				.await("the first 15 found", () -> players() == 15 && idle())
				.then(() -> {
					// The list is scrolled to its end, then a mouse move over its centre is sent;
					// together they make the dialog fetch the next page, which takes the count
					// from 15 to 16.
					final FriendDialog dialog = dialog();
					final ScrollPane list = find(ScrollPane.class, p -> p.getParent() == dialog);
					list.setScrollPercentY(1);
					final Vector2 p = list.localToScreenCoordinates(new Vector2(list.getWidth() / 2, list.getHeight() / 2));
					Gdx.input.getInputProcessor().mouseMoved((int) p.x, (int) p.y);
				})
				.await("the next page", () -> players() == 16 && idle())
				.then(() -> type(find(VisTextField.class, f -> true), "car"))
				.then(() -> click(iconButton("ic_search")))
				.await("Carol found", () -> player("Carol") != null && players() == 1 && idle())
				.then(() -> click(player("Carol")))
				.await("Carol's profile", () -> find(TextButton.class, b -> GU.getString("FRIEND.ADD").contentEquals(b.getText())) != null && idle())
				.then(() -> click(button(GU.getString("FRIEND.ADD"))))
				.await("asked", () -> server().received("FRIEND.CREATE").size() == 2 && idle())
				.then(() -> click(button(GU.getString("FRIEND.DELETE"))))
				.await("removed", () -> server().received("FRIEND.DELETE").size() == 2 && idle())
				.then(() -> button(GU.getString("FRIEND.ADD")))
				.run();

		final List<InMessage> created = server().received("FRIEND.CREATE"), deleted = server().received("FRIEND.DELETE");
		// Bob, id 1002, was accepted. Carol, id 1003, was declined, then asked for and removed
		// from her profile, so her id and name appear twice.
		assertEquals(List.of(1002L, "Bob"), created.get(0).fields());
		assertEquals(List.of(1003L, "Carol"), deleted.get(0).fields());
		assertEquals(List.of(1003L, "Carol"), created.get(1).fields());
		assertEquals(List.of(1003L, "Carol"), deleted.get(1).fields());
		// The first FRIEND.LIST is sent when the dialog opens; it starts at 1 with 15 per page,
		// the page size the search uses too.
		assertEquals(List.of((byte) 1, "", (short) 1, (byte) 15), server().received("FRIEND.LIST").get(0).fields());
		assertEquals(List.of(), server().crashReports());
	}

	private static FriendDialog dialog() {
		return find(FriendDialog.class, d -> true);
	}

	/** The player's button in the dialog's list. */
	private static Button player(final String name) {
		// Finds an entry by its actor name and gives null when it is absent, which the awaits on a
		// removed player rely on.
		return find(Button.class, b -> name.equals(b.getName()));
	}

	private static int players() {
		// Counts only list entries, which are told apart by a Long user object.
		return findAll(Button.class, b -> b.getUserObject() instanceof Long).size();
	}
}
