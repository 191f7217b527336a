package com.tellelor.game.core.playingcard;

import static com.tellelor.standin.Peer.str;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.standin.Peer;

import java.util.List;

/** The card-game tests' shared steps: Alice takes seat 0 of table 1 of the zone, Bob seat 1, and the match starts. */
public final class CardTables {
	private CardTables() {
	}

	public static PCTable<?> table() {
		return GU.currentPlace instanceof PCTable ? (PCTable<?>) GU.currentPlace : null;
	}

	/** My hand line's cards. */
	public static List<PCCard> hand() {
		return table().getSlot(table().getCPlayerSlotId()).getCardSlot().getLines().getFirst().getCards();
	}

	public static long raised() {
		return hand().stream().filter(c -> c.getState() == PCCard.STATE_UP).count();
	}

	public static Actor command(final String code) {
		final Actor b = table().getStateButtonByCommandCode().get(code);
		return b != null && b.getStage() != null ? b : null;
	}

	public static AppDriver startMatch(final String zone, final Peer bob, final int cards) {
		return start(zone, bob)
				.await("the deal and my turn", () -> table().isPlaying() && hand().size() == cards && hand().get(0).isOpen() && AppDriver.idle());
	}

	/** Up to the start button's touch: the match starts. */
	public static AppDriver start(final String zone, final Peer bob) {
		return new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom(zone)
				.tap(() -> "Table 1")
				.await("the table dialog", () -> AppDriver.find(TextButton.class, b -> GU.getString("ENTER_PLAY").contentEquals(b.getText())) != null)
				.then(() -> AppDriver.click(AppDriver.button(GU.getString("ENTER_PLAY"))))
				.await("seat 0", () -> table() != null && table().getCPlayerSlotId() == 0)
				.then(() -> bob.send("ENTER_PATH_PLACE", "Lobby." + zone + ".1.1", str(""), (byte) 0).send("SET_CLIENT_MODE", (byte) 1))
				.await("the countdown's start button", () -> AppDriver.find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText())) != null)
				.then(() -> {
					bob.send("SET_READY");
					AppDriver.click(AppDriver.find(TextButton.class, b -> GU.getString("START_MATCH").toUpperCase().contentEquals(b.getText())));
				});
	}
}
