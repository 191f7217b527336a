package com.tellelor.game;

import static com.tellelor.game.AppDriver.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.PlaceUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the background the socket handles only its few allowed pushes; back in front the
 * place is reloaded from the server's GET_LAST_PATH. The backend pauses and resumes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	@Test
	public void pausedTheSocketIgnoresARibbonAndResumedThePlaceReloads() {
		final long[] paused = {0};
		final PlaceUI[] ui = {null};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> {
					Gdx.app.getApplicationListener().pause();
					server().announce("while away");
					// This starts the one-second wait, which gives a pushed announcement time to
					// arrive.
					paused[0] = System.currentTimeMillis();
				})
				.await("a second", () -> System.currentTimeMillis() - paused[0] > 1000)
				.then(() -> {
					assertFalse(AppDriver.shows("while away"));
					assertEquals(0, server().received("GET_LAST_PATH").size());
					// The UI is kept so the reload can be proved by identity, since a reloaded
					// place has a different UI object.
					ui[0] = GU.currentPlace.getUI();
					Gdx.app.getApplicationListener().resume();
				})
				.await("the Lobby reloaded", () -> server().received("GET_LAST_PATH").size() == 1 && GU.currentPlace.getUI() != ui[0] && AppDriver.idle())
				.then(() -> server().announce("back again"))
				.await("the ribbon", () -> AppDriver.shows("back again"))
				.run();
	}
}
