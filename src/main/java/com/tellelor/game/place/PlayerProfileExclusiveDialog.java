/*
 * Shows the same parsed profile panel as an exclusive dialog, with no extra string passed to the
 * panel and a title label beside the exit button. It owns the DisposableBin shared by the profile
 * and the panel, and disposes it once the dialog is removed from its stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.util.DisposableBin;

public class PlayerProfileExclusiveDialog extends ExclusiveDialog {
	private final PlayerProfilePanel profilePanel;
	private final DisposableBin bin = new DisposableBin();
	private final Label titleLabel = createTitleLabel("PLAYER_PROFILE");
	public PlayerProfileExclusiveDialog(final long friendId, final InboundMessage m, final ArgCallback<Boolean> friendStatusCallback)
		throws Exception {
		final PlayerProfile playerProfile = new PlayerProfile(friendId, m, bin);
		playerProfile.setFriendStatusCallback(friendStatusCallback);
		profilePanel = new PlayerProfilePanel(playerProfile, null, bin);
		addActor(titleLabel);
		addActor(profilePanel);
	}

	@Override
	protected void setStage(Stage newStage) {
		Stage oldStage = getStage();
		super.setStage(newStage);
		if (oldStage == newStage) return;
		if (getStage() == null) {
			bin.dispose();
		}
	}

	@Override
	protected void layoutUI(boolean immediately) {
		// The title starts at the exit button's right edge. Its width is the client width minus
		// twice that x, which leaves an equal margin on both sides. The panel is then sized to the
		// full width and to the height below the exit button's y.
		titleLabel.setPosition(exitButton.getX() + exitButton.getWidth(), exitButton.getY());
		titleLabel.setSize(GU.clientWidth() - titleLabel.getX() * 2, exitButton.getHeight());
		profilePanel.layoutUI(immediately);
		profilePanel.setSize(GU.clientWidth(), exitButton.getY());
	}
}
