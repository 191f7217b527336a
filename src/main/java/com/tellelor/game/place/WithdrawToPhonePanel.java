/*
 * Builds a withdrawal form that sends chips to a phone number through the "WITHDRAW_BY_WALLET"
 * message, switching stage by a mode byte. The constructor requests mode 3 and keeps the exchange
 * rate, denominations and unit label from the reply, then builds the layout. The continue button
 * triggers initTransaction, which validates the phone and amount and sends mode 1. Depending on
 * the reply's flag, a phone code is collected before callWithdraw sends mode 2. The shared
 * exchangeRate drives both the price table and the live cost label.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.PhoneVerifier;
import com.tellelor.game.UI;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.FormValidator;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class WithdrawToPhonePanel extends VisTable {
	/**
	 * Holds one denomination read as an int from the mode-3 reply.
	 */
	private static class Denomination {
		public int value;
	}
	private Cell<Actor> contentCell;
	private final String channelCode;
	private List<Denomination> denominations;
	/**
	 * Set from the reply as an int over 1000, so 800 becomes 0.8; stays 0.0 until the reply is
	 * processed.
	 */
	private double exchangeRate;
	private String moneyUnit;
	private final VisValidatableTextField phoneField = new VisValidatableTextField();
	private final VisValidatableTextField moneyAmountField = new VisValidatableTextField();
	/**
	 * Swapped for the cost-row label in layoutUI; updateExpectedAmount always writes to the
	 * current instance.
	 */
	private VisLabel costLabel = new VisLabel("0", new Color(0xffcc01ff));
	private final VisTable mainInputTable = new VisTable();
	private final FormValidator inputValidator = new FormValidator(null);
	
	public WithdrawToPhonePanel(String channelCode) throws Exception {
		this.channelCode = channelCode;
		// Mode 3 fetches the rate, denominations and unit; layoutUI only runs from inside the
		// reply handler.
		OutboundMessage query = new OutboundMessage("WITHDRAW_BY_WALLET");
		query.writeAscii(channelCode);
		query.writeByte((byte) 3);
		
		GU.send(query, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				denominations = new LinkedList<>();
				exchangeRate = response.readInt() / 1000.0;
				// A non-positive count skips the loop, leaving only the header row in the price
				// table.
				int denominationNum = response.readByte();
				for (int i=0; i<denominationNum; i++) {
					Denomination denomination = new Denomination();
					denomination.value = response.readInt();
					denominations.add(denomination);
				}
				// A null or empty unit makes the first column header fall back to the localized
				// DENOMINATION text.
				moneyUnit = response.readString();
				ChangeListener changeAmountField = new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						updateExpectedAmount();
					}
				};
				// Added only after the rate is known, so typing recalculates the cost with the
				// received rate.
				moneyAmountField.addListener(changeAmountField);
				layoutUI();
			}
		}, true, true);
	}

	/**
	 * Builds the phone and amount form beside the price table. When phone verification is required
	 * and the player is unverified, it shows a message with this method as the callback and builds
	 * nothing else.
	 */
	public void layoutUI() {
		CPlayer player = GU.getCPlayer();
		if (App.phoneVerificationRequired && !player.isVerified()) {
			UI.addPhoneVerificationRequiredMessage(this, this::layoutUI);
			return;
		}
		
		// main table holding the input form and the price table

		mainInputTable.defaults().space(24);

		///////////////////////////////////////////////////////////////////////////////////////
		// fill form table with input fields 
		Table frmInputTable = new VisTable();
		frmInputTable.defaults().space(12);

		// Registered here but evaluated only when initTransaction calls validate; the messages use
		// unprefixed global keys.
		inputValidator.notEmpty(phoneField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(moneyAmountField, GU.getString("REQUIRED"));
		inputValidator.longNumber(phoneField, GU.getString("NUMBER_ONLY"));
		inputValidator.longNumber(moneyAmountField, GU.getString("NUMBER_ONLY"));
		
		// add available balance row
		Table tableBalance = new VisTable().pad(12);
		frmInputTable.add(tableBalance).growX().fill().row();

		tableBalance.background("black");
		VisLabel availalbeTitle = new VisLabel(getString("AVAILABLE"), "m-large");
		availalbeTitle.setAlignment(Align.left);
		availalbeTitle.setColor(new Color(0x999999ff));
		tableBalance.add(availalbeTitle).expandX().fill();
		
		VisLabel availalbeAmount = new VisLabel(StringUtil.formatLongMoney(player.getChipBalance()), "m-large");
		availalbeAmount.setAlignment(Align.right);
		availalbeAmount.setColor(new Color(0xfccc00ff));
		tableBalance.add(availalbeAmount).expandX().fill();


		// add text fields to input withdraw info to the form 
		addInputControl(frmInputTable, "PHONE", phoneField).row();
		addInputControl(frmInputTable, "AMOUNT", moneyAmountField).row();

		// add cost row for costLabel
		Table tableCost = new VisTable().pad(12);
		frmInputTable.add(tableCost).growX().fill().row();

		tableCost.background("black");
		VisLabel costTitle = new VisLabel(getString("COST"), "m-large");
		costTitle.setAlignment(Align.left);
		costTitle.setColor(new Color(0x999999ff));
		tableCost.add(costTitle).expandX().fill();

		// The balance text is temporary; updateExpectedAmount below replaces it once costLabel
		// refers to this label.
		costLabel = new VisLabel(StringUtil.formatLongMoney(player.getChipBalance()), "m-large");
		costLabel.setAlignment(Align.right);
		costLabel.setColor(new Color(0xfccc00ff));
		costLabel = (VisLabel) tableCost.add(costLabel).expandX().fill().getActor();

		// add form table to the main table
		mainInputTable.add(frmInputTable).width(380);
		updateExpectedAmount();
		///////////////////////////////////////////////////////////////////////////////////////
		// end of the form table

		// fill price table with denomination value and amount you want to exchange(denomination * rate) 
		Table priceTable = new Table().top();
		if (moneyUnit != null && !moneyUnit.isEmpty()) {
			addHeaderCell(priceTable, moneyUnit);
		}
		else {
			addHeaderCell(priceTable, getString("DENOMINATION"));
		}
		addHeaderCell(priceTable, getString("PRICE"));
		priceTable.row();
		int rowIndex = 0;
		for (Denomination denom : denominations) {
			// Row 0 gets the even styles and row 1 the odd ones. The first variable styles the
			// denomination column and the second the yellow price column.
			String dataStyleEven = (rowIndex % 2) == 0 ? "table_row_even" : "table_row_odd";
			String dataStyleOdd = (rowIndex % 2) == 0 ? "table_row_even_yellow" : "table_row_odd_yellow";
			addDataCell(priceTable, StringUtil.formatLongMoney(denom.value), dataStyleEven);
			// The long cast truncates: 25 at rate 0.8 gives 20, and 7 gives 5.6, shown as 5.
			addDataCell(priceTable, StringUtil.formatLongMoney((long) (denom.value * exchangeRate)), dataStyleOdd);
			priceTable.row();
			rowIndex++;
		}
		// add price table to the main table
		mainInputTable.add(priceTable).width(380).top();
		mainInputTable.row();
		// add continue button to the form table
		frmInputTable.add(UI.createTextButton(getString("CONTINUE"), "btn_positive", this::initTransaction)).size(160, 64);
		
		// add main table to WithdrawToPhonePanel
		contentCell = add(mainInputTable);
	}

	private void showMainInputForm() {
		contentCell.setActor(mainInputTable);
	}
		
	private void initTransaction() throws Exception {
			// Invalid input stops here before any message is built or sent.
			inputValidator.validate();
			if (inputValidator.isFormInvalid()) {
				return;
			}
			
			OutboundMessage msg = new OutboundMessage("WITHDRAW_BY_WALLET");
			msg.writeAscii(channelCode);
			// Mode 1 carries the phone number as ASCII followed by the amount as a long.
			msg.writeByte((byte) 1);
			
			// get field values as String 
			String phoneNumber = phoneField.getText();
			String moneyAmount = moneyAmountField.getText();
			
			msg.writeAscii(phoneNumber);
			msg.writeLong(Long.parseLong(moneyAmount));
			
			// When the reply reports success, it holds a request id and an OTP flag. Flag 1 asks
			// for a phone code first; any other value confirms straight away with an empty code.
			// Failures are alerted and printed.
			GU.send(msg, (response, stat, errorMessage) -> {
				if (stat) {
					try {
						String requestId = response.readAscii();
						int otpFlag = response.readByte();
						if (otpFlag == 1) {
							PhoneVerifier phoneVerifier = GU.getApp().getPhoneVerifier();
							// Insertion order is kept, so the verifier lists the phone number
							// before the amount under their localized labels.
							LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>() {
								{
									put(getString("PHONE"), phoneNumber);
									put(getString("AMOUNT"), moneyAmount);
								}
							};
							phoneVerifier.verify(getString("TITLE"), fields, requestId, code -> {
								// Without a non-empty code the withdrawal is not confirmed.
								if (code != null && !code.isEmpty()) {
									callWithdraw(code);
								}
							});
						}
						else {
							callWithdraw("");
						}
					} catch (Exception ex) {
						GU.alert(ex.getMessage(), 0);
						ex.printStackTrace();
					}
				}
				return stat;
			}, true, true);
	}
	
	public void callWithdraw(String code) throws Exception {
		
		OutboundMessage msg = new OutboundMessage("WITHDRAW_BY_WALLET");
		msg.writeAscii(channelCode);
		// Mode 2 confirms with the code, sent as a long ASCII string that is empty when no OTP was
		// requested.
		msg.writeByte((byte) 2);
		msg.writeLongAscii(code);
		
		GU.send(msg, (response, stat, errorMessage) -> {
			if (stat) {
				updateExpectedAmount();
				
			}
			// Runs on both success and failure: the amount field is emptied and the main form is
			// restored into contentCell.
			moneyAmountField.setText("");
			showMainInputForm();
			return stat;
		}, false, true);
	}
		
	public void updateExpectedAmount() {
		String costText = "";
		try {
			// An empty or non-numeric amount leaves the label empty; "50" at rate 0.8 shows 40.
			long amount = Long.parseLong(moneyAmountField.getText());
			costText = StringUtil.formatLongMoney((long) (amount * exchangeRate));
		} catch (Exception ex) {
			// an invalid amount leaves the cost empty
		}
		costLabel.setText(costText);
	}

	protected Cell<VisLabel> addHeaderCell(Table table, String title) {
		VisLabel label = new VisLabel(title, "table_row_hdr");
		label.setAlignment(Align.center);
		return table.add(label).growX().fill();
	}
	
	/**
	 * Adds one centered cell in the given style to the current row and returns it for further
	 * layout tweaks.
	 */
	protected Cell<VisLabel> addDataCell(Table table, String data, String style) {
		VisLabel label = new VisLabel(data, style);
		label.setAlignment(Align.center);
		return table.add(label).growX().fill();
	}
	
	/**
	 * The localized key text serves as the field's placeholder; other controls are added without
	 * prompt text.
	 */
	private Cell<Actor> addInputControl(Table container, String key, Actor control) {
		String promptText = getString(key);
		if (control instanceof VisTextField) {
			((VisTextField)control).setMessageText(promptText);
		}
		return container.add(control).growX();
	}
	/**
	 * Prefixes keys with "WITHDRAW_TO_PHONE.", so "PHONE" looks up "WITHDRAW_TO_PHONE.PHONE".
	 */
	private String getString(String key) {
		return GU.getString("WITHDRAW_TO_PHONE." + key);
	}
}
