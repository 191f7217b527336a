/*
 * Screen shown when the connection is interrupted, offering Reconnect or a return to login,
 * stacked 96 pixels apart around the screen center. It drops the chat, menu and private-message
 * buttons inherited from Place.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ReconnectCallback;
import com.kotcrab.vis.ui.widget.VisLabel;

public class Offline extends Place {

	private Label titleLabel;
	private Button reconnectButton, loginButton;
	
	public Offline(Place backTo) {
		super("Offline", backTo);
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();

		titleLabel = new VisLabel(GU.getString("CONNECTION_INTERRUPTED"), "large");
		reconnectButton = UI.createTextButton(GU.getString("RECONNECT"), "btn_positive", new ReconnectCallback());
		loginButton = UI.createTextButton(GU.getString("LOGIN"), "btn_cyan", ()->GU.getApp().openGate(false));

		getUI().addActor(titleLabel);
		getUI().addActor(reconnectButton);
		getUI().addActor(loginButton);

		reconnectButton.setWidth(240);
		loginButton.setWidth(240);
		
		// These inherited buttons are removed only after super.createUI() has created them.
		chatButton.remove();
		menuButton.remove();
		pmButton.remove();
	}

	@Override
	public void layoutUI(boolean center) {
		titleLabel.setPosition(GU.clientHW(), GU.clientHH() + 96, Align.center);
		reconnectButton.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		loginButton.setPosition(GU.clientHW(), GU.clientHH() - 96, Align.center);
	}

	@Override
	public byte getChatChannel() {
		return 1;
	}

	@Override
	protected boolean isOfflinePlace() {
		return true;
	}
}
