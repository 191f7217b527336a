/*
 * Builds the create-table and configure-table dialogs from three named controls: a name field, a
 * password field and a bet select box. fillFormElements creates the controls and
 * layoutFormElements arranges them; extractAttr later finds each one by its actor name in the
 * dialog content and reads its value back. Creation hands the chosen bet and the text attributes
 * to the zone. Configuration sends a CONFIG message with the name and password, and only the table
 * owner can send it.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public abstract class AbstractTableBuilder implements ITableBuilder {
	protected Zone zone;

	public AbstractTableBuilder(Zone zone) {
		this.zone = zone;
	}

	/**
	 * Returns null when no actor has this name or its type is none of the three handled;
	 * VisTextField gets its own branch apart from TextField.
	 */
	public String extractAttr(Table contentTable, String name) {
		Actor ctrl = contentTable.findActor(name);
		if (ctrl instanceof SelectBox) {
			@SuppressWarnings("unchecked")
			SelectBox<SelectBoxItem<Integer>> selectBox = (SelectBox<SelectBoxItem<Integer>>) ctrl;
			return String.valueOf(selectBox.getSelected().getValue());
		} else if (ctrl instanceof TextField) {
			TextField txtField = (TextField) ctrl;
			return txtField.getText();
		} else if (ctrl instanceof VisTextField) {
			VisTextField txtField = (VisTextField) ctrl;
			return txtField.getText();
		}
		return null;
	}

	/**
	 * Only names from getAttrNames are read, so betAmt is left out and is passed separately;
	 * controls that yield null are skipped rather than stored.
	 */
	public void fillAttrs(Table contentTable, Map<String, String> attrs) {
		LinkedList<String> attrNames = this.getAttrNames();
		for (String name : attrNames) {
			String value = this.extractAttr(contentTable, name);
			if (value != null) {
				attrs.put(name, value);
			}
		}
	}

	/**
	 * A fresh list is built on each call; overriding it lets extra named controls be collected by
	 * fillAttrs.
	 */
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> attrNames = new LinkedList<>();

		attrNames.add("formattedName");
		attrNames.add("password");

		return attrNames;
	}

	public Map<String, String> extractAttrs(Table contentTable) {
		Map<String, String> attrs = new HashMap<>();
		this.fillAttrs(contentTable, attrs);

		return attrs;
	}
	
	
	protected String getAttrValue(Map<String, String> attrs, String name, String defaultValue) {
		// A null map is what the creation form passes, so every control starts from its default.
		if (attrs == null) {
			return defaultValue;
		}
		return StringUtil.nvl(attrs.get(name), defaultValue);
	}

	/**
	 * Does nothing for an unknown name; text fields become read-only as well as disabled.
	 */
	protected void disableElement(Map<String, Actor> formElements, String name) {
		Actor ctrl = formElements.get(name);
		if (ctrl == null) {
			return;
		}
		if (ctrl instanceof VisTextField) {
			VisTextField textField = (VisTextField) ctrl;
			textField.setReadOnly(true);
			textField.setDisabled(true);
		} else if (ctrl instanceof SelectBox) {
			SelectBox<?> selectBox = (SelectBox<?>) ctrl;
			selectBox.setDisabled(true);
		}
	}

	/**
	 * Null attrs give fully editable controls; with attrs, the text fields are editable only when
	 * allEnabled, and the bet box is always disabled.
	 */
	public Map<String, Actor> fillFormElements(Map<String, String> attrs, boolean allEnabled) {
		Map<String, Actor> formElements = new LinkedHashMap<>();

		// TABLE_NAME :
		VisTextField formattedName = new VisTextField(this.getAttrValue(attrs, "formattedName", "")); 
		formattedName.setName("formattedName");

		// PASSWORD :
		VisTextField password = new VisTextField(this.getAttrValue(attrs, "password", "")); 
		password.setPasswordCharacter('*');
		password.setPasswordMode(true);
		password.setName("password");

		// BET_AMT :
		Array<SelectBoxItem<Integer>> betAmtItems = new Array<>();
		String moneyUnit = GU.getString("MONEY_UNIT");
		double entranceRate = GU.getCPlayer().getEntranceRate();
		long balance = GU.getCPlayer().getCurrencyAvailableBalance();
		// Each item's value is its index into betAmounts, not the amount itself. The first amount
		// is always offered; for example, amounts 100, 500, 1000 with rate 2 and balance 1500 keep
		// 100 and 500, then stop at 1000 because 2000 exceeds 1500.
		for (int i = 0; i < this.zone.betAmounts.size(); i++) {
			// stop at the first bet amount the player cannot afford
			if ((i > 0) && (balance < (this.zone.betAmounts.get(i).intValue() * entranceRate))) {
				break;
			}
			String caption = StringUtil.formatMoney(this.zone.betAmounts.get(i).intValue()) + " " + moneyUnit;
			betAmtItems.add(new SelectBoxItem<Integer>(caption, i));
		}
		// The index text "3" is the fallback when no stored betAmt exists.
		SelectBox<SelectBoxItem<Integer>> betAmt = UI.createSelectBox(betAmtItems, StringUtil.parseInt(this.getAttrValue(attrs, "betAmt", "3")));
		betAmt.setName("betAmt");

		if (attrs != null) {
			formattedName.setReadOnly(!allEnabled);
			formattedName.setDisabled(!allEnabled);
			password.setReadOnly(!allEnabled);
			password.setDisabled(!allEnabled);
			betAmt.setDisabled(true);
		}

		formElements.put("formattedName", formattedName);
		formElements.put("password", password);
		formElements.put("betAmt", betAmt);

		return formElements;
	}

	public void layoutFormElements(Table content, Map<String, Actor> formElements) {
		// Each cell gets 16 of spacing above and below and 24 left and right.
		content.defaults().space(16, 24, 16, 24);

		float controlWidth = this.getControlWidth();

		// Name and password share one row at the fixed control width; the bet box goes on the next
		// row and grows.
		this.addInputControl(content, "TABLE_NAME", formElements.get("formattedName")).width(controlWidth);
		this.addInputControl(content, "PASSWORD", formElements.get("password")).width(controlWidth).row();
		this.addInputControl(content, "BET_AMT", formElements.get("betAmt")).grow(); 
	}

	/**
	 * Stacks the localized caption over the control and returns the table cell, so callers can
	 * chain sizing and row breaks.
	 */
	public Cell addInputControl(Table content, String caption, Actor control) {
		VisLabel label = new VisLabel(GU.getString(caption), "input");
		VerticalGroup group = new VerticalGroup().space(4).grow();
		group.addActor(label);
		group.addActor(control);
		return content.add(group);
	}

	@Override
	public void showCreationForm(String roomId, Callback roomCreatedCallback) {
		// The controls are built before the dialog and captured by createUI, so each dialog gets
		// its own set.
		Map<String, Actor> formElements = this.fillFormElements(null, false);

		AppDialog dialog = new AppDialog(GU.getString("CREATE_TABLE"), false) {
			@SuppressWarnings("unchecked")
			@Override
			protected void createUI(Table content) {
				layoutFormElements(content, formElements);

				this.addButton("CREATE_TABLE", 1, () -> {
					Table contentTable = this.getContentTable();
					// The bet is read straight from the control rather than through extractAttrs,
					// whose name list leaves betAmt out.
					SelectBox<SelectBoxItem<Integer>> betAmt = (SelectBox<SelectBoxItem<Integer>>) contentTable.findActor("betAmt");
					if (betAmt == null) {
						return;
					}
					int betAmtValue = betAmt.getSelected().getValue();

					Map<String, String> attrs = extractAttrs(contentTable);
					try {
						// The index is narrowed to a byte; exceptions thrown while creating go to
						// GU.handleException instead of escaping the click handler.
						zone.createTable(roomId, (byte) betAmtValue, attrs, roomCreatedCallback);
					} catch (Exception e) {
						GU.handleException(e);
					}
				});

				this.addButton("CANCEL", 0, null);
			}
		};

		GU.showDialog(dialog);
	}

	@Override
	public void showConfigurationForm(AbstractGameTable table) {
		// Values come from the current player's stored table attributes, and editing is allowed
		// only for the table owner.
		Map<String, Actor> formElements = this.fillFormElements(GU.getCPlayer().getTableAttrs(), table.currentPlayerIsTableOwner());

		AppDialog dialog = new AppDialog(GU.getString("TABLE_CONFIGURATION"), false) {
			@Override
			protected void createUI(Table content) {
				layoutFormElements(content, formElements);

				if (table.currentPlayerIsTableOwner()) {
					this.addButton("UPDATE", 1, () -> {
						try {
							Table contentTable = this.getContentTable();

							OutboundMessage om = new OutboundMessage("CONFIG");
							// A byte 2 comes before the two pairs that follow, each written as an
							// ASCII key and then a string value.
							om.writeByte((byte) 2);

							om.writeAscii("formattedName");
							om.writeString(extractAttr(contentTable, "formattedName"));

							om.writeAscii("password");
							om.writeString(extractAttr(contentTable, "password"));

							GU.send(om, new DefaultResponseHandler(), true, true);
						} catch (Exception e) {
							GU.handleException(e);
						}
					});
				}
			}
		};

		GU.showDialog(dialog);
	}

	protected SelectBox<SelectBoxItem<Integer>> createSelectBox(int[] values, String name, Map<String, String> attrs, int defaultValue) {
		String[] captions = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			// Captions come from getAttrDesc, which by default just shows the number itself.
			captions[i] = this.getAttrDesc(name, String.valueOf(values[i]));
		}

		return this.createSelectBox(values, captions, name, attrs, defaultValue);
	}

	/**
	 * captions must hold at least values.length entries; a stored attribute under name overrides
	 * defaultValue after being parsed as an integer.
	 */
	protected SelectBox<SelectBoxItem<Integer>> createSelectBox(int[] values, String[] captions, String name, Map<String, String> attrs, int defaultValue) {
		Array<SelectBoxItem<Integer>> items = new Array<>();
		for (int i = 0; i < values.length; i++) {
			items.add(new SelectBoxItem<Integer>(captions[i], values[i]));
		}

		if (attrs != null) {
			String value = attrs.get(name);
			if (value != null) {
				defaultValue = StringUtil.parseInt(value);
			}
		}

		SelectBox<SelectBoxItem<Integer>> selectBox = UI.createSelectBox(items, defaultValue);
		selectBox.setName(name);

		return selectBox;
	}

	@Override
	public String getAttrDesc(String attr, String name) {
		return name;
	}

	protected float getControlWidth() {
		return 240;
	}
}
