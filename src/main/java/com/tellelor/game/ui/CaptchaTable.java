/*
 * Captcha row made of a text field, an image and a refresh button. Whenever the table joins a
 * stage, or the button is pressed, it clears the field and requests an image sized to the image
 * cell through the shared WebSocket client. It keeps the clientId returned with that image, and
 * getResult pairs the id with the typed code. Leaving the stage disposes the current texture.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.tellelor.game.CaptchaResult;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.PixmapParser;
import com.kotcrab.vis.ui.util.form.FormValidator;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

public class CaptchaTable extends VisTable {

	private final VisImage captchaImage;

	private final VisValidatableTextField captchaField;

	private Texture captchaTexture;
	private final int imageWidth, imageHeight;
	private long clientId;

	public CaptchaTable(FormValidator formValidator) {
		this.captchaImage = new VisImage(GU.getDrawable("white"));
		this.captchaField = new VisValidatableTextField("");
		// The width matches the fixed 160 cell width; the height is measured after pack, so the
		// requested image fits the displayed cell.
		this.imageWidth = 160;
		this.captchaField.setMessageText(GU.getString("CAPTCHA"));
		formValidator.notEmpty(this.captchaField, GU.getString("REQUIRED"));
		defaults().space(6);
		add(this.captchaField).minWidth(160).growX();
		add(this.captchaImage).width(160).fillY();
		pack();
		// This must follow pack, which gives the image cell its laid-out height; the refresh
		// button is then a square of that height.
		this.imageHeight = (int) this.captchaImage.getHeight();
		add(UI.createCircleGlassButton("ic_refresh", this::updateCaptcha)).size(imageHeight);
	}

	public void updateCaptcha() {
		// Off-stage there is nothing to show, and setStage refetches once the table is added.
		if (getStage() == null) {
			return;
		}
		try {
			this.captchaField.setText("");
			// The white placeholder shows while the new image is on its way.
			this.captchaImage.setDrawable(GU.getDrawable("white"));
			closeWebSocket();
			openWebSocket(client -> {
				OutboundMessage msg = new OutboundMessage("GET_CAPTCHA_IMAGE");
				msg.writeInt(this.imageWidth);
				msg.writeInt(this.imageHeight);
				client.send(msg, new ResponseProcessor() {
					@Override
					public void process(InboundMessage response) throws Exception {
						// The response is read as the image bytes followed by a long id, in that
						// order.
						final byte[] imageBytes = response.readBytes();
						clientId = response.readLong();
						// Frees the previous texture before a new one is made, so each refresh
						// releases the old one.
						if (captchaTexture != null) {
							captchaTexture.dispose();
						}
						PixmapParser.parse(imageBytes, pixmap -> {
							// If the table left the stage before decoding finished, no texture is
							// created; the pixmap is disposed in both cases.
							if (getStage() != null) {
								captchaTexture = new Texture(pixmap);
								captchaTexture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
								captchaImage.setDrawable(new TextureRegionDrawable(new TextureRegion(captchaTexture)));
							}
							pixmap.dispose();
						});
						closeWebSocket();
					}
				}, true, false);
			});
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		if (oldStage == stage) return;
		// Going off-stage frees the texture; joining a stage fetches a fresh captcha.
		if (getStage() == null) {
			if (this.captchaTexture != null) {
				this.captchaTexture.dispose();
			}
			closeWebSocket();
		} else {
			updateCaptcha();
		}
	}

	public String getText() {
		return this.captchaField.getText();
	}

	public void openWebSocket(ArgCallback<AbstractWebSocketClient> callback) throws Exception {
		callback.call(getWebSocket());
	}

	public AbstractWebSocketClient getWebSocket() {
		return GU.getWebSocketClient();
	}

	/**
	 * The code is the raw field text, and the id comes from the most recent image response, or 0
	 * if none has arrived yet.
	 */
	public CaptchaResult getResult() {
		CaptchaResult res = new CaptchaResult();
		res.clientId = getClientId();
		res.code = getText();
		return res;
	}

	public void closeWebSocket() {
	}

	public VisValidatableTextField getCaptchaField() {
		return captchaField;
	}

	public long getClientId() {
		return clientId;
	}
}
