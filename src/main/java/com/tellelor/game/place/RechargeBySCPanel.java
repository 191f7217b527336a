/*
 * Builds a panel for recharging with a card by type, value, PIN and serial, plus a captcha, and a
 * column showing a guide image for the chosen card type. The constructor requests exchange rates
 * and card type definitions from the server and fills the type box from the reply. Each type
 * change runs changeCardType, which clears the old guide, requests the new one and rebuilds the
 * value list and the PIN and serial validators from the matching definition. While the PIN or
 * serial field has keyboard focus, a blinking overlay links it to its region on the guide image.
 * SUBMIT runs call, which validates and sends the recharge request.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.CaptchaTable;
import com.tellelor.game.ui.FormValidator;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedList;
import java.util.List;

public class RechargeBySCPanel extends VisTable implements Callback {

	/**
	 * Per-type limits and denominations decoded from the recharge data reply; changeCardType
	 * copies the PIN and serial length bounds into validators, and cardValues fills the value
	 * select box.
	 */
	static class CardTypeDefinition {
		public String cardTypeCode;
		public String cardTypeName;
		public long[] cardValues;
		public byte maxPinLength, maxSerialLength, minPinLength, minSerialLength;
		public boolean serialRequired;
	}

	class ExchangeRateDialog extends AppDialog {

		private final List<ExchangeRate> exchangeRates;

		public ExchangeRateDialog(List<ExchangeRate> exchangeRates) {
			super(getString("EXCHANGE_RATE_TITLE"), true);
			this.exchangeRates = exchangeRates;
		}

		@Override
		protected void createUI(Table table) {
			Table tbl = new Table();
			
			addHeaderCell(tbl, getString("DENOMINATION"));
			addHeaderCell(tbl, getString("PROMOTION"));
			addHeaderCell(tbl, getString("AMOUNT"));
			
			int i = 0;
			for (ExchangeRate er : exchangeRates) {
				tbl.row();
				
				String stl = (i % 2 == 0 ? "table_row_even" : "table_row_odd");
				addDataCell(tbl, StringUtil.formatLongMoney(er.denomination), stl);
				addDataCell(tbl, StringUtil.formatMoney(er.getPromotionPct()) + "%", stl);
				
				// The last column shows the amount after promotion, highlighted by a tint instead
				// of a row style.
				VisLabel l = new VisLabel(StringUtil.formatLongMoney(er.getAmountWithPromotion()), stl);
				l.setAlignment(Align.center);
				l.setColor(new Color(0xFAD700FF));
				tbl.add(l).growX().fill();
				i++;
			}
			
			table.add(tbl).width(796);
		}
		
		protected Cell<?> addHeaderCell(Table tbl, String label) {
			VisLabel l = new VisLabel(label, "table_row_hdr");
			l.setAlignment(Align.center);
			return tbl.add(l).growX().fill();
		}
		
		protected Cell<?> addDataCell(Table tbl, String label, String style) {
			VisLabel l = new VisLabel(label, style);
			l.setAlignment(Align.center);
			return tbl.add(l).growX().fill();
		}
	}

	static class ExchangeRate {
		public int amount;
		public int denomination;
		
		public int getPromotionPct() {
			// The rate is looked up from the current player each call, keyed by the base amount
			// rather than the denomination.
			return GU.getCPlayer().getPromotionRate("sc", amount);
		}
		
		/**
		 * Adds the promotion percentage to the amount and truncates toward zero, e.g. amount
		 * 100000 at 20 gives pct 0.2 and 120000, and amount 333 at 15 gives 382.95, returned as
		 * 382.
		 */
		public int getAmountWithPromotion() {
			float pct = (float) GU.getCPlayer().getPromotionRate("sc", amount) / 100;
			return (int) (amount + (amount * pct));
		}
	}

	static class CardTypeGuide {
		public String imageUrl;
		public Rectangle dnmRect;
		public Rectangle pinRect;
		public Rectangle seriRect;

		/**
		 * Takes the first four items of the split string as integer x, y, width and height; fewer
		 * than four items or a non-integer item throws, which fails the whole guide.
		 */
		private Rectangle parseRect(String rect) {
			List<String> items = StringUtil.toStringVector(rect);
			return new Rectangle(Integer.parseInt(items.get(0)), Integer.parseInt(items.get(1)),
					Integer.parseInt(items.get(2)), Integer.parseInt(items.get(3)));
		}

		public CardTypeGuide(String imageUrl, String dnmRect, String pinRect, String seriRect) {
			this.imageUrl = imageUrl;
			this.dnmRect = parseRect(dnmRect);
			this.pinRect = parseRect(pinRect);
			this.seriRect = parseRect(seriRect);
		}
	}

	private final VisValidatableTextField cardPinInput = new VisValidatableTextField("");
	private final VisValidatableTextField cardSerialInput = new VisValidatableTextField("");
	private final FormValidator validator = new FormValidator(null);

	private final VisSelectBox<SelectBoxItem<String>> cardTypeInput = new VisSelectBox<>();
	private final VisSelectBox<SelectBoxItem<Long>> cardValueInput = new VisSelectBox<>();

	/**
	 * Filled once by the recharge data reply and later searched by card type code.
	 */
	private final List<CardTypeDefinition> cardTypeDefinitions = new LinkedList<>();

	/**
	 * Fixed 380-unit cell beside the form that holds the guide image, or no actor while none is
	 * loaded.
	 */
	private final Cell<?> cardTypeCell;
	private final CaptchaTable captchaTable = new CaptchaTable(validator);
	private final DisposableBin bin = new DisposableBin();
	private List<ExchangeRate> exchangeRates;

	/**
	 * Definition of the selected type, set by changeCardType; call refuses to submit while it is
	 * still null.
	 */
	private CardTypeDefinition ctd;

	private CardTypeGuide cardTypeGuide;
	/**
	 * At most one indicator exists at a time; every path that shows or clears a guide removes the
	 * previous one first.
	 */
	private Actor cardTypeGuideIndicator;

	public Array<SelectBoxItem<String>> getCardTypeItems() {
		Array<SelectBoxItem<String>> items = new Array<>();
		for (CardTypeDefinition ctd : cardTypeDefinitions) {
			items.add(new SelectBoxItem<String>(ctd.cardTypeName, ctd.cardTypeCode));
		}
		return items;
	}

	public Array<SelectBoxItem<Long>> getCardValueItems(CardTypeDefinition ctd) {
		Array<SelectBoxItem<Long>> items = new Array<>();
		for (long cardValue : ctd.cardValues) {
			items.add(new SelectBoxItem<Long>(StringUtil.formatLongMoney(cardValue), cardValue));
		}
		return items;
	}

	public RechargeBySCPanel() throws Exception {
		cardTypeInput.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				try {
					changeCardType();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The request carries the provider string and one zero byte; the reply is decoded in
		// process below.
		OutboundMessage msg = new OutboundMessage("GET_SC_RECHARGE_DATA");
		msg.writeAscii(GU.getProvider());
		msg.writeByte((byte) 0);
		GU.send(msg, new ResponseProcessor() {

			@Override
			public void process(InboundMessage response) throws Exception {
				exchangeRates = new LinkedList<>();
				// Counts are single signed bytes, so a negative count leaves its loop empty and
				// the list empty.
				byte erCount = response.readByte();
				for (int i = 0; i < erCount; i++) {
					ExchangeRate er = new ExchangeRate();
					er.denomination = response.readInt();
					er.amount = response.readInt();
					exchangeRates.add(er);
				}

				byte ctdCount = response.readByte();
				for (int i = 0; i < ctdCount; i++) {
					CardTypeDefinition ctd = new CardTypeDefinition();
					ctd.cardTypeCode = response.readAscii();
					ctd.cardTypeName = response.readString();
					ctd.minPinLength = response.readByte();
					ctd.maxPinLength = response.readByte();
					ctd.minSerialLength = response.readByte();
					ctd.maxSerialLength = response.readByte();
					// Only a byte value of exactly 1 counts as true.
					ctd.serialRequired = (response.readByte() == 1) ? true : false;

					int cardValCount = response.readByte();
					ctd.cardValues = new long[cardValCount];
					for (int j = 0; j < cardValCount; j++) {
						ctd.cardValues[j] = response.readLong();
					}

					cardTypeDefinitions.add(ctd);
				}

				// Selecting index 0 and calling changeCardType directly makes sure the first
				// type's values, validators and guide are loaded once the list arrives.
				cardTypeInput.setItems(getCardTypeItems());
				if (cardTypeDefinitions.size() > 0) {
					cardTypeInput.setSelectedIndex(0);
					changeCardType();
				}
			}
		}, true, true);

		addListener(new FocusListener() {

			@Override
			public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
				// Any focus change drops the current indicator, so losing focus leaves none and a
				// new one is drawn only for the PIN or serial field.
				if (cardTypeGuideIndicator != null) {
					cardTypeGuideIndicator.remove();
				}

				if (focused) {
					// Until the guide reply arrives there are no rectangles to point at.
					if (cardTypeGuide == null) return;

					if (actor == cardPinInput) {
						showCardTypeIndicator(actor, cardTypeGuide.pinRect);
					} else if (actor == cardSerialInput) {
						showCardTypeIndicator(actor, cardTypeGuide.seriRect);
					}
				}
			}
		});

		Table tbl = new VisTable();
		tbl.defaults().space(12);
		addInputControl(tbl, "CARD_TYPE", cardTypeInput).row();
		addInputControl(tbl, "CARD_VALUE", cardValueInput).row();
		addInputControl(tbl, "CARD_PIN", cardPinInput).row();
		addInputControl(tbl, "CARD_SERIAL", cardSerialInput).row();
		tbl.add(captchaTable).height(64).growX().row();

		// Submit and exchange rate buttons
		Table tbl2 = new VisTable();
		tbl2.defaults().space(12);
		tbl2.add(UI.createTextButton(getString("SUBMIT"), "btn_positive", this)).size(160, 64);
		tbl2.add(UI.createTextButton(getString("RATE"), "btn_negative", new Callback() {

			@Override
			public void call() {
				// The button does nothing until the recharge data reply has set the rate list.
				if (exchangeRates == null) return;
				GU.showDialog(new ExchangeRateDialog(exchangeRates));
			}
		})).size(160, 64);
		tbl.add(tbl2);

		defaults().space(24);
		add(tbl).top();
		// Added last so the guide column sits to the right of the form, aligned to its top.
		cardTypeCell = add().size(380).top();
	}

	private Cell<?> addInputControl(Table tbl, String bundleKey, Actor control) {
		String req = getString(bundleKey);
		if (control instanceof VisTextField) {
			VisTextField tex = (VisTextField) control;
			tex.setMessageText(req);
		}
		// Text fields get the localized label as placeholder text; other controls, such as the
		// select boxes, are only added at the shared height.
		return tbl.add(control).height(54.4f).growX();
	}

	private String getString(String key) {
		// Prefixes the panel's resource group, e.g. "SUBMIT" looks up "RECHARGE_BY_SC.SUBMIT".
		return GU.getString("RECHARGE_BY_SC" + "." + key);
	}

	private void setCardTypeGuide(CardTypeGuide ctg) {
		cardTypeGuide = ctg;
		if (cardTypeCell != null) {
			cardTypeCell.setActor(null);
		}
		if (cardTypeGuideIndicator != null) {
			cardTypeGuideIndicator.remove();
		}
		if (cardTypeGuide != null && cardTypeCell != null) {
			// The texture loads asynchronously and is registered with bin, which setStage disposes
			// once the panel leaves its stage.
			GU.getExternalTexture(cardTypeGuide.imageUrl, region -> cardTypeCell.setActor(new VisImage(region)),
					bin, 380, 380, false);
		}
	}

	private void showCardTypeIndicator(final Actor control, final Rectangle guideRect) {
		if (cardTypeGuideIndicator != null) {
			cardTypeGuideIndicator.remove();
		}
		// The overlay has no fixed geometry; each frame it measures the focused control and the
		// guide image in panel coordinates, so it follows layout changes.
		cardTypeGuideIndicator = new Actor() {

			@Override
			public void draw(Batch batch, float parentAlpha) {
				super.draw(batch, parentAlpha);

				Actor actor = cardTypeCell.getActor();
				// Nothing is drawn while the guide image is still loading or has been cleared.
				if (actor == null) return;

				Vector2 loc = new Vector2(getX(), getY());
				Vector2 loc2 = new Vector2(getX(), getY());
				// The overlay's own position is used as a local point in both the control and the
				// image and converted to panel coordinates to get each one's origin.
				Vector2 rc1 = control.localToAscendantCoordinates(RechargeBySCPanel.this, loc);
				Vector2 rc2 = actor.localToAscendantCoordinates(RechargeBySCPanel.this, loc2);

				ShapeRenderer shp = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
				shp.setColor(getColor());
				// Dividing by the client scale keeps the outline about three screen pixels thick
				// at any zoom.
				float lineWidth = 3 / GU.clientScale();
				GU.drawThickRect(shp, rc1.x - 4, rc1.y - 4, control.getWidth() + 8, control.getHeight() + 8,
						lineWidth);

				// guide rectangles are measured from the top of the image
				float y = actor.getHeight() - guideRect.y + rc2.y - guideRect.height;
				GU.drawThickRect(shp, guideRect.x + rc2.x - 4, y - 4, guideRect.width + 8, guideRect.height + 8,
						lineWidth);

				// Joins the guide box's left edge at its vertical middle to the control's right
				// edge at its vertical middle.
				shp.rectLine(guideRect.x + rc2.x - 4, y + guideRect.height / 2, rc1.x + control.getWidth() + 4,
						rc1.y + control.getHeight() / 2, lineWidth);
				GU.endShape(batch);
			}
		};
		cardTypeGuideIndicator.setColor(new Color(Color.RED));
		cardTypeGuideIndicator.addAction(
				Actions.forever(Actions.sequence(Actions.alpha(0, 0.25f), Actions.alpha(1, 0.25f), Actions.delay(0.5f))));
		addActor(cardTypeGuideIndicator);
	}

	private void changeCardType() throws Exception {
		// Clearing first hides the previous type's image and indicator while the new guide request
		// is pending, and leaves none if the selection is empty.
		setCardTypeGuide(null);
		if (cardTypeInput.getSelected() == null) return;

		String cardTypeCode = cardTypeInput.getSelected().getValue();
		if (cardTypeCode == null || cardTypeCode.isEmpty()) return;

		OutboundMessage msg2 = new OutboundMessage("GET_SC_CARD_TYPE_GUIDE");
		msg2.writeAscii(cardTypeCode);
		// The guide arrives asynchronously; the code below runs without waiting for it.
		GU.send(msg2, (response2, success2, object2) -> {
			if (success2) {
				String imageUrl = response2.readAscii();
				String dnmRect = response2.readAscii();
				String pinRect = response2.readAscii();
				String seriRect = response2.readAscii();
				setCardTypeGuide(new CardTypeGuide(imageUrl, dnmRect, pinRect, seriRect));
			}
			return success2;
		}, true, true);

		cardTypeCode = cardTypeInput.getSelected().getValue();
		// Clearing the field validators first keeps bounds from the previous type from stacking on
		// the new ones.
		cardPinInput.getValidators().clear();
		cardSerialInput.getValidators().clear();
		for (CardTypeDefinition ctd : cardTypeDefinitions) {
			if (!ctd.cardTypeCode.equals(cardTypeCode)) continue;

			this.ctd = ctd;
			cardValueInput.setItems(getCardValueItems(ctd));
			validator.notEmpty(cardPinInput, GU.getString("REQUIRED"));
			validator.notEmpty(cardSerialInput, GU.getString("REQUIRED"));
			// Fills the length message's placeholders, e.g. bounds 12 and 15 turn "<%p0>" into
			// "12" and "<%p1>" into "15".
			validator.length(cardPinInput, ctd.minPinLength, ctd.maxPinLength,
					StringUtil.replaceAll(
							StringUtil.replaceAll(GU.getString("LENGTH_VIOLATED"), "<%p0>",
									String.valueOf(ctd.minPinLength)),
							"<%p1>", String.valueOf(ctd.maxPinLength)));
			validator.length(cardSerialInput, ctd.minSerialLength, ctd.maxSerialLength,
					StringUtil.replaceAll(StringUtil.replaceAll(GU.getString("LENGTH_VIOLATED"), "<%p0>",
							String.valueOf(ctd.minSerialLength)), "<%p1>", String.valueOf(ctd.maxSerialLength)));
			break;
		}
	}

	@Override
	public void call() throws Exception {
		// Validation runs before any other check so that field errors show even when no type has
		// loaded yet.
		validator.validate();
		if (validator.isFormInvalid()) return;
		if (ctd == null) return;

		String cardTypeCode = cardTypeInput.getSelected().getValue();
		if (cardTypeCode == null || cardTypeCode.isEmpty()) return;

		OutboundMessage msg = new OutboundMessage("RECHARGE_BY_SC");
		// The code comes from the stored definition, which changeCardType set from the current
		// selection.
		msg.writeAscii(ctd.cardTypeCode);
		msg.writeAscii(cardPinInput.getText());
		msg.writeAscii(cardSerialInput.getText());
		msg.writeAscii(captchaTable.getText());
		msg.writeLong(captchaTable.getClientId());
		msg.writeLong(cardValueInput.getSelected().getValue());
		GU.send(msg, (response, success, object) -> {
			// The captcha is refreshed after every reply, successful or not, before the next
			// attempt.
			captchaTable.updateCaptcha();
			if (success) {
				cardPinInput.setText("");
				cardSerialInput.setText("");

				long amt = response.readLong();
				// A non-positive amount is reported as pending; otherwise the success text has
				// "$VALUE$" replaced by the formatted amount.
				String msg1 = amt <= 0 ? getString("WAITING_FOR_PROGRESSING") : getString("SUCCESS");
				msg1 = StringUtil.replaceAll(msg1, "$VALUE$", StringUtil.formatMoney(amt));
				GU.alert(msg1, 0);
			}
			return success;
		}, true, true);
	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		// Only a real change of stage matters, and disposing on removal releases the guide
		// textures loaded into bin.
		if (oldStage == stage) return;
		if (getStage() == null) {
			bin.dispose();
		}
	}
}
