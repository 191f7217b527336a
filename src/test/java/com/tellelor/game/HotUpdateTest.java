/*
 * Sends the update link through the server twice. The first link points to a missing archive, and
 * its alert must show code: 404. The second points to a real archive and must give a progress bar,
 * a return to the Gate, a new VisUI skin and every bundled sound stored under tmp.
 */
package com.tellelor.game;

import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.kotcrab.vis.ui.VisUI;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.standin.AppCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The link vh://updateLocalAsset downloads the archive, stores each entry, reloads the skin and opens the Gate; a failed download says why. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
	private static final String ARCHIVE = "https://www.play-server.example/assets.zip";

	@Test
	public void failedDownloadShowsTheErrorAndTheArchiveReplacesTheSoundsAndReturnsToTheGate() {
		final Skin[] skin = {null};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> AppCommands.navigate(server(), "alice", "vh://updateLocalAsset/https://www.play-server.example/missing.zip"))
				.await("the error", () -> shows("code: 404") && AppDriver.idle())
				.then(() -> {
					GU.closeLastWindow();
					// The current skin is kept so the later reload can be proved by identity.
					skin[0] = VisUI.getSkin();
					AppCommands.navigate(server(), "alice", "vh://updateLocalAsset/" + ARCHIVE);
				})
				.await("the progress bar", () -> GU.progressCount > 0)
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> {
					assertNotSame(skin[0], VisUI.getSkin());
					// The downloaded archive must not be left among the local files.
					assertFalse(Gdx.files.local("assets.zip").exists());
					for (final FileHandle sound : Gdx.files.internal("sound").list()) {
						// Each internal sound must match, byte for byte, the stored copy of the
						// archive entry sound/<name>.
						assertArrayEquals(sound.name(), sound.readBytes(), local("sound/" + sound.name()).readBytes());
					}
					// The stored entries are removed so that later tests start without them.
					Gdx.files.local("tmp").deleteDirectory();
				})
				.run();
	}

	/** The app's copy of an archive entry. */
	private static FileHandle local(final String entry) {
		try {
			// Stored entries are named by the MD5 of the entry path plus .local, computed with the
			// app's own crypto, so the test finds the same files the app wrote.
			return Gdx.files.local("tmp/" + GU.getCrypto().md5(entry) + ".local");
		} catch (Exception e) {
			// md5 declares a checked exception, which is rethrown here as a test failure.
			throw new AssertionError(e);
		}
	}
}
