/*
 * A button that shows the chosen player's name, or the message text while none is chosen. Clicking
 * it opens a PlayerListDialog whose callback, setPlayer, stores the pick or clears it on null.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import lombok.Getter;

public class PlayerPicker extends Button {
	@Getter private final VisLabel label;

	@Getter private String messageText;
	private String playerName;
	private long playerId;

	public PlayerPicker(String styleName, String labelStyleName) {
		super(VisUI.getSkin(), styleName);

		this.label = new VisLabel("", labelStyleName);

		// The label sits in a ClipPane that fills the button.
		this.add(new ClipPane(label)).grow();

		GU.addClickCallback(this, () -> {
			PlayerListDialog pld = new PlayerListDialog(this::setPlayer);
			pld.show(getStage());
		});
	}

	public PlayerPicker() {
		this("player-picker", "player-picker");
	}

	public void setMessageText(String text) {
		this.messageText = text;
		updateLabel();
	}

	private void updateLabel() {
		if (this.playerName == null) {
			this.label.setText(this.messageText);
		} else {
			this.label.setText(this.playerName);
		}
	}

	public PlayerData getPlayer() {
		// Builds a new PlayerData on each call; the id is -1 after a cleared pick and 0 before any
		// pick, with a null name in both cases.
		return new PlayerData(this.playerId, this.playerName);
	}

	public void setPlayer(PlayerData playerData) {
		this.playerName = null;
		this.playerId = -1;
		if (playerData != null) {
			this.playerName = playerData.getFullName();
			this.playerId = playerData.getPlayerId();
		}
		updateLabel();
	}
}
