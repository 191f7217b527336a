package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.standin.AppCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lobby's headlines rotate and open their URL when tapped; HEADLINE.CREATE (its text,
 * then the URL), RIBBON_MESSAGE, ALERT of types 17 and 51, BROADCAST, ANIMATE_CHIP_EXPLOSION and
 * BALANCE_CHANGED.
 */
@RunWith(RobolectricTestRunner.class)
public class LobbyPushesTest {
	/**
	 * The two headline texts the awaits expect in turn: the news line first, then the welcome
	 * line.
	 */
	private static final String NEWS = "News of the stand-in game server";
	private static final String WELCOME = "Welcome to the stand-in game server";

	/**
	 * One long flow, since each push is checked on the lobby state the previous steps left.
	 */
	@Test
	public void headlinesRotateAndOpenTheirUrlAndThePushesShow() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.await("the news line", () -> NEWS.contentEquals(headline().getText()))
				.then(() -> click(headline()))
				.then(() -> {
					// Robolectric records activities the app starts; tapping a headline with an
					// https URL is expected to start one whose data is that URL.
					final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					assertEquals("https://www.play-server.example/news.jsp", intent.getDataString());
				})
				.await("the next line", () -> WELCOME.contentEquals(headline().getText()))
				.then(() -> AppCommands.headline(server(), "Giải đấu mới", "vh://showUIExample"))
				.await("the pushed line", () -> "Giải đấu mới".contentEquals(headline().getText()))
				.then(() -> click(headline()))
				.await("its URL opened", () -> shows("UI Example"))
				.then(GU::closeLastWindow)
				.then(() -> AppCommands.ribbon(server(), "alice", "Chúc mừng năm mới"))
				.await("the ribbon", () -> shows("Chúc mừng năm mới"))
				.then(() -> AppCommands.alert(server(), "alice", "Không đủ tiền", 17))
				.await("the out-of-money alert", () -> shows("Không đủ tiền") && AppDriver.idle())
				.then(() -> {
					assertNotNull(button(GU.getString("RECHARGE")));
					// This literal text must not show along with the type 17 alert.
					assertFalse(shows("Khuyến mại 100%"));
					// The first alert is cancelled before the second is pushed, so the awaited YES
					// button belongs to the type 51 alert.
					click(button(GU.getString("CANCEL")));
					// The type 51 text is awaited inside the OUT_OF_SYNC_ALERT template, placed at
					// $content$.
					AppCommands.alert(server(), "alice", "Lệch dữ liệu", 51);
				})
				.await("the out-of-sync alert", () -> shows(GU.getString("OUT_OF_SYNC_ALERT").replace("$content$", "Lệch dữ liệu")) && AppDriver.idle())
				.then(() -> click(button(GU.getString("YES"))))
				.await("the place reloaded", () -> !server().received("GET_LAST_PATH").isEmpty())
				.then(() -> AppCommands.broadcast(server(), "bob", "Xin chào mọi người"))
				.await("the unread line", () -> "1".contentEquals(find(Label.class, l -> "chatUnreadCount".equals(l.getName())).getText()))
				.then(() -> AppCommands.giveChips(server(), "alice", 500000))
				.await("the chips and the new balance", () -> find(ParticleEffectActor.class, a -> true) != null && shows("1.5M"))
				.run();
	}

	/**
	 * The headline label, found by its actor name; it is looked up on each call because its text
	 * changes as it rotates.
	 */
	private static Label headline() {
		return find(Label.class, l -> "headlineLabel".equals(l.getName()));
	}
}
