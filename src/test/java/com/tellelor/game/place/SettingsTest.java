/*
 * Opens the Lobby's menu, turns the sound off and checks that both the sound manager and the
 * "setting" preferences record it. It then presses the orientation buttons and checks the
 * orientation that the Android activity requests. The buttons are located by the shape of their
 * row.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.pm.ActivityInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.android.AndroidApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu's sound toggle is saved; its orientation choices reach the activity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void soundOffIsSavedAndTheOrientationsReachTheActivity() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> click(GU.currentPlace.menuButton))
				.await("the menu", () -> AppDriver.shows(GU.getString("SETTING_SOUND")) && AppDriver.idle())
				.then(() -> click(find(Label.class, l -> GU.getString("SETTING_SOUND").equals(l.getText().toString()))))
				.then(() -> {
					assertFalse(GU.getSoundManager().isEnabled());
					// With a default of true, this assertion fails both when the key was never
					// written and when it holds true.
					assertFalse(Gdx.app.getPreferences("setting").getBoolean("soundEnabled", true));
					// Index 2 is the third button, portrait in the order landscape, auto,
					// portrait.
					click(orientation(2));
				})
				.then(() -> {
					assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ((AndroidApp) GU.getApp()).activity.getRequestedOrientation());
					// The stored value is not the button index: pressing the third button saves 1.
					assertEquals(1, Gdx.app.getPreferences("setting").getInteger("orientation"));
					// Index 0, landscape, is checked for the requested orientation only.
					click(orientation(0));
				})
				.then(() -> assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ((AndroidApp) GU.getApp()).activity.getRequestedOrientation()))
				.run();
	}

	/** The menu's orientation buttons: landscape, auto, portrait. */
	private static Actor orientation(final int index) {
		// The row is recognised by its shape: a horizontal group of three children whose first
		// child is an image button. The first group that matches is used.
		return find(HorizontalGroup.class, g -> g.getChildren().size == 3 && g.getChildren().first() instanceof VisImageButton).getChildren().get(index);
	}
}
