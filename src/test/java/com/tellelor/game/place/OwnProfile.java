package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

/** Steps shared by the profile tests: log in, open the own profile from the footer avatar, fill a dialog. */
final class OwnProfile {
	/**
	 * Holds only static helpers.
	 */
	private OwnProfile() {
	}

	/**
	 * Only queues the steps; the caller adds its own and calls run().
	 */
	static AppDriver open(final AppDriver driver, final String nickName, final String password) {
		return driver.logIn(nickName, password)
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> AppDriver.click(footerAvatar()))
				.await("the own profile", () -> AppDriver.find(PlayerProfileExclusiveDialog.class, d -> true) != null);
	}

	/**
	 * Found by the actor's name, not its image; null when the footer is not on the stage.
	 */
	static VisImageButton footerAvatar() {
		return AppDriver.find(VisImageButton.class, b -> "cplayerAvatar".equals(b.getName()));
	}

	/** The button with the caption of the key in the actor (a dialog). */
	static TextButton button(final Actor within, final String key) {
		return AppDriver.find(TextButton.class, b -> GU.getString(key).equals(b.getText().toString()) && b.isDescendantOf(within));
	}

	/** The text fields of the actor (a dialog), in their order. */
	static List<VisTextField> fields(final Actor within) {
		return AppDriver.findAll(VisTextField.class, f -> f.isDescendantOf(within));
	}

	/** Types the texts into the actor's text fields, in their order. */
	static void fill(final Actor within, final String... texts) {
		// Texts go to the fields from the first one on. Fields beyond the texts are left as they
		// are, and more texts than fields throw from List.get.
		final List<VisTextField> fields = fields(within);
		for (int i = 0; i < texts.length; i++)
			AppDriver.type(fields.get(i), texts[i]);
	}
}
