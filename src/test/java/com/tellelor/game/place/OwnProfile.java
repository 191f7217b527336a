package com.tellelor.game.place;

import com.kotcrab.vis.ui.widget.VisImageButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

/** Steps shared by the profile tests: log in, then open the own profile from the footer avatar. */
final class OwnProfile {
	private OwnProfile() {
	}

	static AppDriver open(final AppDriver driver, final String nickName, final String password) {
		return driver.logIn(nickName, password)
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> AppDriver.click(footerAvatar()))
				.await("the own profile", () -> AppDriver.find(PlayerProfileExclusiveDialog.class, d -> true) != null);
	}

	static VisImageButton footerAvatar() {
		return AppDriver.find(VisImageButton.class, b -> "cplayerAvatar".equals(b.getName()));
	}
}
