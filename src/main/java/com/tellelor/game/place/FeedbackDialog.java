/*
 * Sends the free text typed into a text area to the server as feedback, then alerts the user and
 * fades the dialog out once the server replies.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisTextArea;

public class FeedbackDialog extends AppDialog implements Callback {

	private final VisTextArea feedBackInput = new VisTextArea("");

	public FeedbackDialog() {
		super(GU.getString("FEEDBACK"), false);

		this.feedBackInput.setMessageText(GU.getString("FEEDBACK.INPUT"));
	}

	@Override
	protected void createUI(Table root) {
		// The area is 640 wide in landscape and 540 otherwise, and it can grow horizontally to
		// fill the row.
		root.add(this.feedBackInput).width(GU.landscapeMode() ? 640 : 540).height(240).fillX().growX();

		addButton("OK", 1, this);
		addButton("CANCEL", 0, null);
	}

	@Override
	public void call() throws Exception {
		// No validation happens here, so an empty text area is sent as an empty string.
		cancel();

		try {
			OutboundMessage message = new OutboundMessage("FEEDBACK");
			message.writeString(this.feedBackInput.getText());
			GU.send(message, new ResponseProcessor() {
				@Override
				public void process(InboundMessage message) throws Exception {
					GU.alert(GU.getString("FEEDBACK.SUCCESS"), 0);
					fadeOut();
				}
			}, true, true);
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

}
