/*
 * Opens the withdraw history and checks that the card store tab comes up empty and the wallet tab
 * shows a first page of 15 rows. Scrolling the wallet list to its end adds 4 more rows, and the
 * pending row's Cancel button sends CANCEL_WITHDRAW and gives the chips back. The
 * LIST_WITHDRAW_TRANS messages are then checked in the order they were sent: card store, wallet,
 * then the wallet's next page.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.findAll;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.RemoteDataPanel;
import com.tellelor.standin.InMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The withdraw history's two tabs, the next page once the list is scrolled to its end, and
 * the server's Cancel button of a pending withdrawal, which sends its command.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawHistoryTest {
	@Test
	public void theWalletTabPagesAndCancelsAPendingWithdrawal() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showWithdraw/HISTORY"))
				.await("the card store tab, empty", () -> shows("Quantity") && rows() == 0)
				.then(() -> click(button(GU.getString("WITHDRAW_HISTORY.WALLET"))))
				.await("the wallet tab's first page", () -> rows() == 15)
				.then(() -> {
					// The panel is touched first; then a wheel scroll of 100 is fed straight to
					// the app's input processor to move the list to its end.
					click(find(RemoteDataPanel.class, p -> true));
					Gdx.input.getInputProcessor().scrolled(0, 100);
				})
				.await("the next page", () -> rows() == 19)
				.then(() -> Gdx.input.getInputProcessor().scrolled(0, -100))
				.await("the list back at its top", () -> find(RemoteDataPanel.class, p -> true).getVisualScrollPercentY() == 0)
				.then(() -> click(button("Cancel")))
				.await("the withdrawal cancelled and its chips given back", () -> find(TextButton.class, b -> b.getText().toString().equals("Cancel")) == null
						&& GU.getCPlayer().getChipBalance() == 1055000)
				.run();

		final List<InMessage> lists = server().received("LIST_WITHDRAW_TRANS");
		// Each list request carries the tab, a byte 0, -1 as the third field for a first page, and
		// the page size 15, which matches the 15 rows of the first page.
		assertEquals(List.of("CARD_STORE", (byte) 0, -1L, (byte) 15), lists.get(0).fields());
		assertEquals(List.of("WALLET", (byte) 0, -1L, (byte) 15), lists.get(1).fields());
		assertEquals("WALLET", lists.get(2).fields().get(0));
		// The next-page request carries a positive third field in place of -1.
		assertTrue((Long) lists.get(2).fields().get(2) > 0);
		final List<Object> cancel = server().received("CANCEL_WITHDRAW").get(0).fields();
		assertEquals("WALLET", cancel.get(0));
		// The cancel names the wallet tab and an id that begins with W.
		assertTrue(((String) cancel.get(1)).startsWith("W"));
	}

	private static int rows() {
		// Rows are counted by their status labels, one per row, reading Paid, Pending or Done;
		// other labels are ignored.
		return findAll(Label.class, l -> List.of("Paid", "Pending", "Done").contains(l.getText().toString())).size();
	}
}
