package com.tellelor.game.core.chan;

import static com.tellelor.game.core.playingcard.CardTables.command;
import static com.tellelor.game.core.playingcard.CardTables.hand;
import static com.tellelor.game.core.playingcard.CardTables.raised;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.playingcard.CardTables;
import com.tellelor.standin.Peer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chắn match at a table with the restriction. REMOVE with nothing raised shows the
 * client's message and sends nothing; a raised card is discarded; Bob draws and leaves his card;
 * I eat it with a raised card; SPREAD with nothing ticked closes the declaration board and play
 * goes on to a second eat; the board has the first spread locked, the second one declared is sent
 * with DROP_BAND, shown on the spread board, and the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ChanTest {
	/**
	 * Filled when the chained step runs and read after run(): the id of the first card discarded.
	 */
	private final byte[] removed = new byte[1];

	/**
	 * Null while the declaration board is closed, so the waits test it against null both ways.
	 */
	private static VisCheckBox spread(final int id) {
		return AppDriver.find(VisCheckBox.class, c -> c.getText().toString().equals(GU.getString("CHAN.SP_" + id)));
	}

	/**
	 * get() throws if no card is raised, so call this only after raised() == 1.
	 */
	private static byte up() {
		return hand().stream().filter(c -> c.getState() == PCCard.STATE_UP).findFirst().get().getId();
	}

	/**
	 * My discard laid, my hand down to cards: Bob draws and passes his card on, I eat it with a
	 * raised card and the declaration board opens.
	 */
	private static AppDriver bobDrawsAndIEat(final AppDriver d, final Peer bob, final int cards) {
		// `cards` is the hand size after my discard. Twenty dealt less one discard leaves 19. The
		// eat takes the raised card and the next discard another, leaving 17.
		return d.await("the card laid and Bob's turn", () -> hand().size() == cards && command("GRAB") != null)
				.then(() -> bob.send("TAKE").send("DROP_REQ"))
				.await("my turn", () -> command("EAT") != null)
				.then(() -> AppDriver.click(hand().get(0)))
				.await("a card raised", () -> raised() == 1)
				.then(() -> AppDriver.click(command("EAT")))
				.await("the declaration board", () -> spread(2) != null && AppDriver.idle());
	}

	@Test
	public void removeEatAndDeclare() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		// The merge is seen while one to six DealSlots are on stage. If it ends between two polls,
		// a hand of 20 passes the wait as well.
		final AppDriver driver = CardTables.start("chan", bob)
				// the deal's twelve stacks become six, then go to the seats
				.await("the deal's stacks merged", () -> table().isPlaying()
						&& (AppDriver.findAll(DealSlot.class, d -> true).size() <= 6 && !AppDriver.findAll(DealSlot.class, d -> true).isEmpty() || hand().size() == 20))
				.await("the deal and my turn", () -> hand().size() == 20 && hand().get(0).isOpen() && AppDriver.idle())
				.await("my discard", () -> command("REMOVE") != null)
				.then(() -> AppDriver.click(command("REMOVE")))
				.await("the message of no card", () -> AppDriver.shows(GU.getString("CHAN.NO_CARD_SELECTED")))
				.then(() -> {
					// With nothing raised, only the client's message shows and no REMOVE is sent.
					assertTrue(AppDriver.server().received("REMOVE").isEmpty());
					AppDriver.click(AppDriver.button(GU.getString("OK")));
				})
				.then(() -> AppDriver.click(hand().get(0)))
				.await("the card raised", () -> raised() == 1)
				.then(() -> {
					// The id is read before the click, while the card is still raised.
					removed[0] = up();
					AppDriver.click(command("REMOVE"));
				});
		bobDrawsAndIEat(driver, bob, 19)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("CHAN.SPREAD"))))
				.await("the board closed", () -> spread(2) == null && AppDriver.idle())
				.then(() -> AppDriver.click(hand().get(0)))
				.await("a card raised", () -> raised() == 1)
				.then(() -> AppDriver.click(command("REMOVE")));
		bobDrawsAndIEat(driver, bob, 17)
				.then(() -> {
					// The first SPREAD, with nothing ticked, sent no DROP_BAND.
					assertTrue(AppDriver.server().received("DROP_BAND").isEmpty());
					AppDriver.click(spread(1));
					AppDriver.click(spread(2));
				})
				.then(() -> {
					// Spread 1 stays unticked after its click because it is locked as the first
					// spread.
					assertFalse(spread(1).isChecked());
					assertTrue(spread(2).isChecked());
					AppDriver.click(AppDriver.button(GU.getString("CHAN.SPREAD")));
				})
				.await("the spread board", () -> AppDriver.shows(GU.getString("CHAN.SP_2").toLowerCase()))
				.await("the end", () -> !table().isPlaying())
				.run();

		// The card id follows the payload's first two bytes.
		final byte[] p = AppDriver.server().received("REMOVE").get(0).payload();
		assertArrayEquals(removed, Arrays.copyOfRange(p, 2, p.length));
		final byte[] d = AppDriver.server().received("DROP_BAND").get(0).payload();
		// DROP_BAND carries only the id of spread 2.
		assertArrayEquals(new byte[] {2}, Arrays.copyOfRange(d, 2, d.length));
	}
}
