package com.tellelor.game.core.playingcard.maubinh;

import static com.tellelor.game.core.playingcard.CardTables.command;
import static com.tellelor.game.core.playingcard.CardTables.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.playingcard.CardTables;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.standin.Peer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A mậu binh match. In prepare mode HINT lays out my lines as the server suggests; I
 * arrange my three lines, each weaker than the line above by the client's own rules; SWITCH swaps the first two lines, so the second is no longer
 * weaker: SUBMIT makes the bad lines blink and sends nothing. SWITCH back and SUBMIT sends the
 * lines; Bob submits his, the comparison rounds of DROP give me +3 and the match ends.
 */
@RunWith(RobolectricTestRunner.class)
public class MauBinhTest {
	/**
	 * My cards in the order they were laid into the lines. Kept after the run to rebuild the
	 * expected SUBMIT payload.
	 */
	private final List<PCCard> arranged = new ArrayList<>();

	private static PCCardLine line(final int i) {
		return table().getSlot(table().getCPlayerSlotId()).getCardSlot().getLines().get(i);
	}

	/**
	 * MauBinhCard is looked up by server id, so each client id goes through svrIdById first.
	 */
	private static MauBinhBand band(final List<PCCard> cards) {
		final List<MauBinhCard> l = new ArrayList<>();
		for (final PCCard c : cards)
			l.add(MauBinhCard.cardsByEncodedValue.get(CardUtil.svrIdById.get(c.getId())));
		return MauBinhBand.getBand(l);
	}

	/** Whether my lines show my cards by face value, ace high, the highest first (the stand-in's hint). */
	private static boolean hinted() {
		// The value is (svrId % 13 + 12) % 13. Residue 0 becomes 12, the top; residue 1 becomes 0;
		// residue 12 becomes 11. The size check makes all 13 cards be laid out before the order
		// counts.
		final List<Integer> values = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			for (final PCCard c : line(i).getCards())
				values.add((CardUtil.svrIdById.get(c.getId()) % 13 + 12) % 13);
		final List<Integer> sorted = new ArrayList<>(values);
		sorted.sort(Collections.reverseOrder());
		return values.size() == 13 && values.equals(sorted);
	}

	/** Lays my 13 cards out as lines of 5, 5 and 3, each weaker than the one above. */
	private void arrange() {
		for (int i = 0; i < 3; i++)
			arranged.addAll(line(i).getCards());
		// With a fixed seed, the same arrangement comes out on every run.
		final Random r = new Random(45);
		do
			Collections.shuffle(arranged, r);
		// Reshuffle until the middle line is below the first and the last below the middle. >= 0
		// also rejects equal lines, which the table treats as an invalid order.
		while (band(arranged.subList(5, 10)).compareTo(band(arranged.subList(0, 5))) >= 0
				|| band(arranged.subList(10, 13)).compareTo(band(arranged.subList(5, 10))) >= 0);
		for (int p = 0; p < 13; p++)
			((GameTable) table()).exchangeCard(line(p / 5).getCards().get(p % 5), arranged.get(p));
	}

	private static Actor switchButton() {
		return AppDriver.button(GU.getString("COMMAND_TITLE.maubinh.SWITCH"));
	}

	@Test
	public void arrangeCheckSubmitAndCompare() {
		final Peer bob = Peer.logIn(AppDriver.server(), "bob");
		CardTables.startMatch("maubinh", bob, 5)
				.await("prepare mode", () -> command("SUBMIT") != null && line(2).getCards().size() == 3)
				.then(() -> AppDriver.click(command("HINT")))
				.await("the hint's lines, the highest cards first", () -> AppDriver.server().received("HINT").size() == 1 && hinted())
				.then(this::arrange)
				.then(() -> AppDriver.click(switchButton()))
				.then(() -> AppDriver.click(command("SUBMIT")))
				.await("the bad lines blink", () -> !line(0).hasActions() && line(1).hasActions() && line(2).hasActions())
				.then(() -> {
					// A SUBMIT with lines out of order never reaches the server.
					assertTrue(AppDriver.server().received("SUBMIT").isEmpty());
					AppDriver.click(switchButton());
				})
				.then(() -> AppDriver.click(command("SUBMIT")))
				.await("my lines sent", () -> AppDriver.server().received("SUBMIT").size() == 1)
				.then(() -> {
					final byte[] h = bob.hand();
					// Bob's 13 server ids, cut 5/5/3 in hand order, behind the same leading 3 as
					// my payload.
					bob.send("SUBMIT", (byte) 3, Arrays.copyOfRange(h, 0, 5), Arrays.copyOfRange(h, 5, 10), Arrays.copyOfRange(h, 10, 13));
				})
				.await("the comparison rounds", () -> ((MauBinhCardSlot) table().getSlot(table().getCPlayerSlotId()).getCardSlot()).earnAmount == 3)
				.await("the end", () -> !table().isPlaying())
				.run();

		final ByteArrayOutputStream sent = new ByteArrayOutputStream();
		sent.write(3);
		for (final int[] l : new int[][] {{0, 5}, {5, 10}, {10, 13}}) {
			final byte[] ids = new byte[l[1] - l[0]];
			for (int i = 0; i < ids.length; i++)
				ids[i] = arranged.get(l[0] + i).getId();
			sent.write(0);
			sent.write(ids.length);
			sent.writeBytes(CardUtil.idsToSvrIds(ids));
		}
		assertArrayEquals(sent.toByteArray(), AppDriver.server().received("SUBMIT").get(0).payload());
	}
}
