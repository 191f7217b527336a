/*
 * Logs in, reaches the Lobby and then plays server commands through AppCommands, checking the
 * client's reaction to each. A plain navigate must start a browser intent. A confirmed navigate
 * must ask first, open nothing on NO and open the in-app URI on YES. A reload is seen through the
 * single GET_LAST_PATH request it causes. The local-storage commands must write to and read from
 * libGDX preferences, and each read is answered with a zero byte followed by a value.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.standin.AppCommands;
import com.tellelor.standin.InMessage;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** NAVIGATE, CONFIRM_NAVIGATE (NO, then YES), RELOAD, PUT_LOCAL_STORAGE and GET_LOCAL_STORAGE. */
@RunWith(RobolectricTestRunner.class)
public class ServerNavigationTest {
	@Test
	public void serverOpensUrisReloadsAndReadsAndWritesPreferences() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> AppCommands.navigate(server(), "alice", "https://www.play-server.example/promo.jsp"))
				.await("the page", () -> {
					// Each poll takes the next started intent, and the await passes only once that
					// intent carries the navigated URI.
					final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					return intent != null && "https://www.play-server.example/promo.jsp".equals(intent.getDataString());
				})
				.then(() -> AppCommands.confirmNavigate(server(), "alice", "vh://showUIExample", "Xem giao diện?"))
				.await("the question", () -> shows("Xem giao diện?") && AppDriver.idle())
				.then(() -> click(button(GU.getString("NO"))))
				.await("the question closed", () -> !shows("Xem giao diện?") && AppDriver.idle())
				.then(() -> {
					// Checked after NO, so a declined question is known not to have opened the
					// URI.
					assertFalse(shows("UI Example"));
					// The same question is sent again so that YES can be tested on a fresh dialog.
					AppCommands.confirmNavigate(server(), "alice", "vh://showUIExample", "Xem giao diện?");
				})
				.await("the question again", () -> shows("Xem giao diện?") && AppDriver.idle())
				.then(() -> click(button(GU.getString("YES"))))
				.await("the URI opened", () -> shows("UI Example"))
				.then(() -> AppCommands.reload(server(), "alice"))
				.await("the place reloaded", () -> server().received("GET_LAST_PATH").size() == 1)
				.then(() -> AppCommands.putLocalStorage(server(), "alice", "event", "seen", "2024"))
				.await("the value stored", () -> "2024".equals(Gdx.app.getPreferences("event").getString("seen")))
				.then(() -> {
					AppCommands.getLocalStorage(server(), "alice", "event", "seen");
					// The second read names the preferences "../event" rather than "event".
					AppCommands.getLocalStorage(server(), "alice", "../event", "seen");
				})
				.await("the answers", () -> server().received("GET_LOCAL_STORAGE").size() == 2)
				.run();

		// The answers arrive in the order of the two reads above.
		final List<InMessage> answers = server().received("GET_LOCAL_STORAGE");
		assertEquals(Arrays.asList((byte) 0, "2024"), answers.get(0).fields());
		// The read through "../event" gets an empty value, not the one written under "event".
		assertEquals(Arrays.asList((byte) 0, ""), answers.get(1).fields());
	}
}
