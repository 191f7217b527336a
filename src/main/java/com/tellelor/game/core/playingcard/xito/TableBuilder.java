/*
 * Adds two game settings, maxBet and firstBet, to the generic table builder: they join the
 * attribute names, get localised descriptions and appear as select boxes in the form. Tables are
 * built as this package's GameTable. layoutFormElements looks elements up by the keys
 * fillFormElements puts in the map, so the two must use the same names.
 */
package com.tellelor.game.core.playingcard.xito;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

import java.util.LinkedList;
import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {

	public TableBuilder(Zone zone) {
		super(zone);
	}

	@Override
	protected LinkedList<String> getAttrNames() {
		LinkedList<String> attrNames = super.getAttrNames();
		attrNames.add("maxBet");
		attrNames.add("firstBet");
		return attrNames;
	}

	@Override
	public String getAttrDesc(String attr, String attrValue) {
		// Other attributes fall through to the parent description.
		if (attr.equals("maxBet")) {
			return attrValue + " " + GU.getString("ATTR_MAX_BET");
		} else if (attr.equals("firstBet")) {
			return attrValue + " " + GU.getString("ATTR_FIRST_BET");
		}
		
		return super.getAttrDesc(attr, attrValue);
	}

	@Override
	public Map<String, Actor> fillFormElements(Map<String, String> params, boolean readOnly) {
		Map<String, Actor> formElements = super.fillFormElements(params, readOnly);
		
		// The last arguments are 500 and 1, both among their listed choices.
		formElements.put("maxBet", createSelectBox(new int[] { 20, 50, 100, 200, 500, 1000 }, "maxBet", params, 500));
		formElements.put("firstBet", createSelectBox(new int[] { 1, 2, 5, 10, 20, 50 }, "firstBet", params, 1));
		
		// Any non-null params lock both boxes, whatever readOnly is.
		if (params != null) {
			disableElement(formElements, "maxBet");
			disableElement(formElements, "firstBet");
		}
		
		return formElements;
	}
	
	@Override
	public void layoutFormElements(Table dialog, Map<String, Actor> formElements) {
		super.layoutFormElements(dialog, formElements);
		
		// Added after the parent's rows with empty labels, in the same order as fillFormElements.
		addInputControl(dialog, "", formElements.get("maxBet")).grow().row();
		addInputControl(dialog, "", formElements.get("firstBet")).grow().row();
	}

	@Override
	public AbstractGameTable createTable(String id, Place place) {
		// Tables built here pass false for realtime.
		return new GameTable(id, false, place);
	}
	
}
