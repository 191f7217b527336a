/*
 * Walks the avatar shop from the own profile. Opening it, switching to the VIP category and
 * dragging past the list's end each lead to a LIST_AVATAR request; then the first avatar is bought
 * and the footer must show a different drawable. dialog() and avatars() are looked up again on
 * every poll, so they give null or an empty list while the dialog is closed. The recorded
 * LIST_AVATAR and BUY_AVATAR fields are checked after the chain to pin the paging arguments.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Buy a built-in avatar from the server's categories and pages; the footer shows it. */
@RunWith(RobolectricTestRunner.class)
public class BuyAvatarTest {
	private static BuyAvatarDialog dialog() {
		return AppDriver.find(BuyAvatarDialog.class, d -> true);
	}

	private static List<VisButton> avatars() {
		final BuyAvatarDialog dialog = dialog();
		// Avatar entries are told apart from the dialog's other buttons by the btn_player style,
		// compared by identity with the skin's own instance.
		return AppDriver.findAll(VisButton.class, b -> b.isDescendantOf(dialog) && b.getStyle() == VisUI.getSkin().get("btn_player", Button.ButtonStyle.class));
	}

	/** A finger drags the list by dy screen pixels (up when negative). */
	private static void drag(final int dy) {
		final BuyAvatarDialog dialog = dialog();
		final ScrollPane pane = AppDriver.find(ScrollPane.class, p -> p.isDescendantOf(dialog));
		// The drag starts at the pane's centre in screen coordinates, so it lands on the list
		// whatever the layout is.
		final Vector2 p = pane.localToScreenCoordinates(new Vector2(pane.getWidth() / 2, pane.getHeight() / 2));
		final InputProcessor input = Gdx.input.getInputProcessor();
		// A full down, dragged and up sequence on pointer 0 goes straight to the input processor,
		// so the pane sees a drag rather than a tap.
		input.touchDown((int) p.x, (int) p.y, 0, 0);
		input.touchDragged((int) p.x, (int) p.y + dy, 0);
		input.touchUp((int) p.x, (int) p.y + dy, 0, 0);
	}

	@Test
	public void categoriesAndPagesComeFromTheServerAndTheConfirmedAvatarShowsInTheFooter() {
		// Holds the footer's drawable from before the purchase; the assignment inside the await
		// stores it on the poll that finds it, for the last await to compare.
		final Drawable[] before = new Drawable[1];
		OwnProfile.open(new AppDriver(), "alice", "alice123")
				.await("the footer's avatar", () -> (before[0] = GU.getCPlayer().getAvatarDrawable()) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CHANGE_AVATAR"))))
				.await("the first category's first page", () -> dialog() != null && avatars().size() == 15)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CHANGE_AVATAR.CATEGORY.VIP"))))
				.await("the VIP category", () -> AppDriver.server().received("LIST_AVATAR").size() == 2 && avatars().size() == 15)
				// a finger drags the list to its end; the next touch there asks for the next page
				.then(() -> drag(-1000))
				.then(() -> drag(-1000))
				.await("the second page", () -> avatars().size() == 20)
				.then(() -> drag(1000))
				.then(() -> AppDriver.click(avatars().get(0)))
				.await("the confirmation", () -> AppDriver.shows("Avatar 101") && AppDriver.shows("1000"))
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("YES"))))
				.await("the complete notice", () -> AppDriver.shows(GU.getString("CHANGE_AVATAR.COMPLETE").replace("$itemName$", "Avatar 101")) && dialog() == null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("OK"))))
				.await("the notice closed", () -> !AppDriver.shows("Avatar 101"))
				.then(() -> AppDriver.click(AppDriver.find(PlayerProfileExclusiveDialog.class, d -> true).exitButton))
				.await("the new avatar in the footer", () -> OwnProfile.footerAvatar() != null && OwnProfile.footerAvatar().getStyle().imageUp != before[0])
				.then(() -> {
					assertEquals(GU.imageUrl + "/avatar/builtin101.png", GU.getCPlayer().getAvatar());
					// The price of 1000 shown in the confirmation is taken off the balance, which
					// leaves 999000.
					assertEquals(999000, GU.getCPlayer().getChipBalance());
				})
				.run();

		final List<List<Object>> pages = AppDriver.server().received("LIST_AVATAR").stream().map(m -> m.fields()).toList();
		// Each request carries category, start and page size: FREE from 1, VIP from 1, then VIP
		// from 16, which is 1 plus the first page of 15; the second page takes the list from 15 to
		// 20 entries.
		assertEquals(List.of(List.of("FREE", (short) 1, (byte) 15), List.of("VIP", (short) 1, (byte) 15), List.of("VIP", (short) 16, (byte) 15)), pages);
		assertEquals(List.of((short) 101), AppDriver.server().received("BUY_AVATAR").get(0).fields());
	}
}
