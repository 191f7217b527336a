package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.findAll;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scratch cards bought with chips: the catalogue, the choice of card type, value and
 * quantity with its cost, the confirmation; the cards bought show in my cards, from the panel and
 * from vh://listScratchCard.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawBySCTest {
	@Test
	public void cardsBoughtShowInMyCards() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showWithdraw/SCRATCH_CARD"))
				.await("the catalogue", () -> boxes().size() == 3 && boxes().get(2).getItems().size == 5)
				.then(() -> boxes().get(2).setSelectedIndex(1))
				.await("the cost of two cards", () -> shows("22,000"))
				.then(() -> click(button(GU.getString("WITHDRAW_BY_SC.CONTINUE"))))
				.await("the purchase confirmed", () -> server().received("WITHDRAW_BY_SC").size() == 3)
				.then(() -> click(button(GU.getString("WITHDRAW_BY_SC.MY_CARD"))))
				.await("my two cards", () -> cards() == 2 && shows("VIETTEL"))
				.then(AppDriver::back)
				.await("my cards closed", () -> cards() == 0)
				.then(AppDriver::back)
				.await("no dialog", () -> find(AppDialog.class, d -> true) == null)
				.then(() -> GU.openCustomizedURI("vh://listScratchCard"))
				.await("my two cards again", () -> cards() == 2 && server().received("LIST_SCRATCH_CARD").size() == 2)
				.run();

		final List<Object> prepare = server().received("WITHDRAW_BY_SC").get(1).fields();
		// The second message holds byte 1, the card type, the value 10000 and a quantity of 2 as a
		// short. The awaited "22,000" cost is 2,000 above two times the face value.
		assertEquals(List.of((byte) 1, "VIETTEL", 10000, (short) 2), prepare);
		// The third message holds byte 2 and an empty string.
		assertEquals(List.of((byte) 2, ""), server().received("WITHDRAW_BY_SC").get(2).fields());
		// The first list request carries the short 20 in its first field.
		assertEquals((short) 20, server().received("LIST_SCRATCH_CARD").get(0).fields().get(0));
	}

	@SuppressWarnings("rawtypes")
	private static List<VisSelectBox> boxes() {
		final WithdrawBySCPanel panel = find(WithdrawBySCPanel.class, p -> true);
		// Only boxes inside the panel are counted, so the catalogue await waits for its three
		// boxes, the third holding five quantity choices.
		return findAll(VisSelectBox.class, b -> b.isDescendantOf(panel));
	}

	private static int cards() {
		// Labels are counted across the whole stage, so zero after a back press means the card
		// list has closed.
		return findAll(Label.class, l -> l.getText().toString().startsWith("PIN: ")).size();
	}
}
