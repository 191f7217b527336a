/*
 * Builds a withdrawal form that sends chips to a bank account through the "WITHDRAW_BY_WALLET"
 * message, using a mode byte for each stage. The constructor sends mode 3. From the reply it
 * stores the exchange rate, the denomination list and the unit label, then calls layoutUI to build
 * the form and a price table. Pressing continue runs initTransaction, which validates the fields
 * and sends mode 1 with the account details and amount. Its reply decides whether a phone code is
 * collected before callWithdraw sends mode 2. updateExpectedAmount keeps the cost label in step
 * with the amount field through the shared exchangeRate.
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

public class WithdrawToBankPanel extends VisTable {
	/**
	 * One row of the price table: value is an int read from the mode-3 reply and shown in the
	 * first column.
	 */
	private static class Denomination {
		public int value;
	}
	/**
	 * Set at the end of layoutUI, which also adds the button that leads to showMainInputForm, so
	 * it is assigned before that method can run.
	 */
	private Cell<Actor> contentCell;
	private final String channelCode;
	private List<Denomination> denominations;
	/**
	 * Filled from the mode-3 reply as an int divided by 1000, so 1250 gives 1.25. It stays 0.0
	 * until that reply arrives.
	 */
	private double exchangeRate;
	private String moneyUnit;

	private final VisValidatableTextField accountNumberField = new VisValidatableTextField();
	private final VisValidatableTextField accountOwnerField = new VisValidatableTextField();
	private final VisValidatableTextField bankNameField = new VisValidatableTextField();
	private final VisValidatableTextField moneyAmountField = new VisValidatableTextField();
	/**
	 * Replaced by a new label in layoutUI; updateExpectedAmount writes to whichever instance the
	 * field holds at the time it runs.
	 */
	private VisLabel costLabel = new VisLabel("0", new Color(0xffcc01ff));
	private final VisTable mainInputTable = new VisTable();
	private final FormValidator inputValidator = new FormValidator(null);
	
	public WithdrawToBankPanel(String channelCode) throws Exception {
		this.channelCode = channelCode;
		
		// Mode 3 asks for the rate, denominations and unit; the form is only drawn once this reply
		// has been processed.
		OutboundMessage query = new OutboundMessage("WITHDRAW_BY_WALLET");
		query.writeAscii(channelCode);
		query.writeByte((byte) 3);
		
		GU.send(query, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				denominations = new LinkedList<>();
				// Integer division is avoided by dividing by 1000.0, so 999 yields 0.999 rather
				// than 0.
				exchangeRate = response.readInt() / 1000.0;
				// A count of zero or less adds nothing, leaving the price table with only its
				// header row.
				int denominationNum = response.readByte();
				for (int i=0; i<denominationNum; i++) {
					Denomination denomination = new Denomination();
					denomination.value = response.readInt();
					denominations.add(denomination);
				}
				// An empty or null unit makes layoutUI fall back to the localized DENOMINATION
				// header.
				moneyUnit = response.readString();
				ChangeListener changeAmountField = new ChangeListener() {
					@Override
					public void changed(ChangeEvent event, Actor actor) {
						updateExpectedAmount();
					}
				};
				// The listener is attached only here, after exchangeRate is set, so each
				// recalculation triggered by typing uses the received rate.
				moneyAmountField.addListener(changeAmountField);
				layoutUI();
			}
		}, true, true);
	}
	
	/**
	 * Places the form and the price table side by side in mainInputTable. If phone verification is
	 * required and the player is not verified, it instead shows a message, passes this method as
	 * its callback and builds nothing else.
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

		// These rules are only checked when initTransaction calls validate. Their messages use
		// unprefixed global keys, unlike the getString helper below.
		inputValidator.notEmpty(accountNumberField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(accountOwnerField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(bankNameField, GU.getString("REQUIRED"));
		inputValidator.notEmpty(moneyAmountField, GU.getString("REQUIRED"));
		inputValidator.longNumber(accountNumberField, GU.getString("NUMBER_ONLY"));
		inputValidator.length(accountOwnerField, 3, 50, GU.getString("LENGTH_VIOLATED", "3", "50"));
		inputValidator.length(bankNameField, 3, 50, GU.getString("LENGTH_VIOLATED", "3", "50"));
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
		addInputControl(frmInputTable, "ACCOUNT_NUMBER", accountNumberField).row();
		addInputControl(frmInputTable, "ACCOUNT_OWNER", accountOwnerField).row();
		addInputControl(frmInputTable, "BANK_NAME", bankNameField).row();
		addInputControl(frmInputTable, "AMOUNT", moneyAmountField).row();

		// add cost row for costLabel
		Table tableCost = new VisTable().pad(12);
		frmInputTable.add(tableCost).growX().fill().row();

		tableCost.background("black");
		VisLabel costTitle = new VisLabel(getString("COST"), "m-large");
		costTitle.setAlignment(Align.left);
		costTitle.setColor(new Color(0x999999ff));
		tableCost.add(costTitle).expandX().fill();

		// The new label first shows the balance. updateExpectedAmount later in this block
		// overwrites it with the cost of the current amount, or with an empty string.
		costLabel = new VisLabel(StringUtil.formatLongMoney(player.getChipBalance()), "m-large");
		costLabel.setAlignment(Align.right);
		costLabel.setColor(new Color(0xfccc00ff));
		costLabel = (VisLabel) tableCost.add(costLabel).expandX().fill().getActor();

		// add form table to the main table
		mainInputTable.add(frmInputTable).width(380);
		// Runs after costLabel points at the label in the cost row, so the recalculated text lands
		// on the visible label.
		updateExpectedAmount();
		///////////////////////////////////////////////////////////////////////////////////////
		// end of the form table

		// fill price table with denomination value and amount you want to exchange(denomination * rate) 
		Table priceTable = new Table().top();
		// The server-sent unit takes precedence as the first column header.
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
			// Styles alternate by row parity: row 0 uses the even styles and row 1 the odd ones.
			// The first variable styles the denomination column and the second styles the yellow
			// price column.
			String dataStyleEven = (rowIndex % 2) == 0 ? "table_row_even" : "table_row_odd";
			String dataStyleOdd = (rowIndex % 2) == 0 ? "table_row_even_yellow" : "table_row_odd_yellow";
			addDataCell(priceTable, StringUtil.formatLongMoney(denom.value), dataStyleEven);
			// Price is denomination times rate, truncated by the long cast: 150 at rate 1.25 gives
			// 187.5, which is shown as 187.
			addDataCell(priceTable, StringUtil.formatLongMoney((long) (denom.value * exchangeRate)), dataStyleOdd);
			priceTable.row();
			rowIndex++;
		}
		// add price table to the main table
		mainInputTable.add(priceTable).width(380).top();
		mainInputTable.row();
		// add continue button to the form table
		frmInputTable.add(UI.createTextButton(getString("CONTINUE"), "btn_positive", this::initTransaction)).size(160, 64);
		
		// add main table to WithdrawToBankPanel
		contentCell = add(mainInputTable);
	}
	

	private void showMainInputForm() {
		contentCell.setActor(mainInputTable);
	}

	/**
	 * Sends the withdraw request and asks for phone verification when the server requires it.
	 * @throws Exception
	 */
	private void initTransaction() throws Exception {
		// validate must run before isFormInvalid so the flag reflects the current field contents;
		// when the form is invalid nothing is sent.
		inputValidator.validate();
		if (inputValidator.isFormInvalid()) {
			return;
		}
		
		// Mode 1 writes the account number, owner and bank name as ASCII, then the amount as a
		// long, in this fixed order.
		OutboundMessage msg = new OutboundMessage("WITHDRAW_BY_WALLET");
		msg.writeAscii(channelCode);
		msg.writeByte((byte) 1);
		
		// get field values as String 
		String accountNumber = accountNumberField.getText();
		String accountOwner = accountOwnerField.getText();
		String bankName = bankNameField.getText();
		String moneyAmount = moneyAmountField.getText();
		
		msg.writeAscii(accountNumber);
		msg.writeAscii(accountOwner);
		msg.writeAscii(bankName);
		msg.writeLong(Long.parseLong(moneyAmount));
		
		// On success the reply carries a request id and an OTP flag. Only flag 1 routes through
		// phone verification; any other value confirms at once with an empty code. Read failures
		// are alerted and printed, and stat is still returned.
		GU.send(msg, (response, stat, errorMessage) -> {
			if (stat) {
				try {
					String requestId = response.readAscii();
					int otpFlag = response.readByte();
					if (otpFlag == 1) {
						PhoneVerifier phoneVerifier = GU.getApp().getPhoneVerifier();
						// LinkedHashMap keeps insertion order, so the verifier receives the fields
						// in form order, keyed by their localized labels.
						LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>() {
							{
								put(getString("ACCOUNT_NUMBER"), accountNumber);
								put(getString("ACCOUNT_OWNER"), accountOwner);
								put(getString("BANK_NAME"), bankName);
								put(getString("AMOUNT"), moneyAmount);
							}
						};
						phoneVerifier.verify(getString("TITLE"), fields, requestId, code -> {
							// A null or empty code ends the flow without confirming the
							// withdrawal.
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
	
	/**
	 * Confirms the withdraw with the verification code (empty when none is needed).
	 * @throws Exception
	 */
	public void callWithdraw(String code) throws Exception {
			
			// Mode 2 confirms the pending request. The code goes out as a long ASCII string, which
			// is empty when no OTP was asked for.
			OutboundMessage msg = new OutboundMessage("WITHDRAW_BY_WALLET");
			msg.writeAscii(channelCode);
			msg.writeByte((byte) 2);
			msg.writeLongAscii(code);
			
			GU.send(msg, (response, stat, errorMessage) -> {
				if (stat) {
					updateExpectedAmount();
					
				}
				// Runs whether or not stat is true: the amount is cleared and mainInputTable is
				// put back into the content cell.
				moneyAmountField.setText("");
				showMainInputForm();
				return stat;
			}, false, true);
	

	}

	
	public void updateExpectedAmount() {
		String costText = "";
		try {
			// Any parse failure, including an empty field, leaves costText empty. For example,
			// "200" at rate 1.25 shows 250, and "3" shows 3 because 3.75 is truncated.
			long amount = Long.parseLong(moneyAmountField.getText());
			costText = StringUtil.formatLongMoney((long) (amount * exchangeRate));
		} catch (Exception ex) {
			// an invalid amount leaves the cost empty
		}
		costLabel.setText(costText);
	}

	/**
	 * Each call adds one centered, stretched column to the current row; the cell is returned so
	 * callers can adjust it further.
	 */
	protected Cell<VisLabel> addHeaderCell(Table table, String title) {
		VisLabel label = new VisLabel(title, "table_row_hdr");
		label.setAlignment(Align.center);
		return table.add(label).growX().fill();
	}
	
	protected Cell<VisLabel> addDataCell(Table table, String data, String style) {
		VisLabel label = new VisLabel(data, style);
		label.setAlignment(Align.center);
		return table.add(label).growX().fill();
	}
	
	/**
	 * The localized text becomes the field's placeholder rather than a separate label. Controls
	 * that are not text fields are added without one.
	 */
	private Cell<Actor> addInputControl(Table container, String key, Actor control) {
		String promptText = getString(key);
		if (control instanceof VisTextField) {
			((VisTextField)control).setMessageText(promptText);
		}
		return container.add(control).growX();
	}
	
	/**
	 * Every panel text comes from keys prefixed with "WITHDRAW_TO_BANK.", so "COST" looks up
	 * "WITHDRAW_TO_BANK.COST".
	 */
	private String getString(String key) {
		return GU.getString("WITHDRAW_TO_BANK." + key);
	}
}
