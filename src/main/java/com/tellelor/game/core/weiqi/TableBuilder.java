/*
 * Extends the shared table-creation form with a board-size setting for this game. It adds a
 * "boardSize" attribute, offers it as a select box of odd sizes, describes a stored value as a
 * square and gives it its own form row. It also creates the game table. Each override calls the
 * superclass first and adds only the board-size parts.
 */
package com.tellelor.game.core.weiqi;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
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
		LinkedList<String> names = super.getAttrNames();
		names.add("boardSize");
		return names;
	}

	@Override
	public String getAttrDesc(String attrKey, String attrValue) {
		switch (attrKey) {
		case "boardSize":
			// Only one side length is stored, so a value of "13" is described as "13x13".
			return attrValue + "x" + attrValue;
		default:
			return super.getAttrDesc(attrKey, attrValue);
		}
	}

	@Override
	public Map<String, Actor> fillFormElements(Map<String, String> fields, boolean enabled) {
		Map<String, Actor> elements = super.fillFormElements(fields, enabled);
		elements.put("boardSize", createSelectBox(new int[] { 9, 11, 13, 15, 17, 19 }, "boardSize", fields,
				13));
		// When existing field values are passed in, the size select is disabled, so the board size
		// can be seen but not changed.
		if (fields != null) {
			disableElement(elements, "boardSize");
		}
		return elements;
	}

	@Override
	public void layoutFormElements(Table table, Map<String, Actor> elements) {
		super.layoutFormElements(table, elements);
		addInputControl(table, "WEIQI_BOARD_SIZE", elements.get("boardSize")).grow().row();
	}

	@Override
	public AbstractGameTable createTable(String id, Place place) {
		return new GameTable(id, false, place);
	}
}
