/*
 * Adds three timing settings to the checkers table form: they are listed as attributes, rendered
 * as short text, offered as select boxes and laid out together under one label. When data is
 * supplied they are disabled, along with two inherited settings. Tables are created as GameTable
 * instances with free set to false.
 */
package com.tellelor.game.core.checkers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {
	public TableBuilder(Zone zone) {
		super(zone);
	}

	protected LinkedList<String> getAttrNames() {
		LinkedList<String> names = super.getAttrNames();
		names.add("matchDuration");
		names.add("turnDuration");
		names.add("accDuration");
		return names;
	}

	public String getAttrDesc(String attr, String value) {
		switch (attr) {
		case "matchDuration":
			// A negative match duration is shown as a range: -10 reads as 10-12', since round(10 *
			// 1.2) = 12.
			int min = StringUtil.parseInt(value);
			return min >= 0 ? min + "'/" + GU.getString("ATTR_MATCH") : -min + "-"
					+ (Math.round(-min * 1.2f)) + "'/" + GU.getString("ATTR_MATCH");
		case "turnDuration":
			min = StringUtil.parseInt(value);
			// Values of 100 or more are shown in whole minutes by integer division: 120 gives 2'
			// and 90 stays 90s.
			return min >= 100 ? min / 60 + "'/" + GU.getString("ATTR_MOVE")
					: min + "s/" + GU.getString("ATTR_MOVE");
		case "accDuration":
			String desc = "";
			// Null, empty or non-positive values give an empty string; 5 gives +5s.
			if (value != null && !value.isEmpty()) {
				min = StringUtil.parseInt(value);
				if (min > 0) {
					desc = "+" + min + "s";
				}
			}
			return desc;
		default:
			return super.getAttrDesc(attr, value);
		}
	}

	public Map<String, Actor> fillFormElements(Map<String, String> data, boolean form) {
		Map<String, Actor> elements = super.fillFormElements(data, form);
		// The last argument (10, 90 and 0) is passed to createSelectBox as the default for each
		// list.
		elements.put("matchDuration",
				createSelectBox(new int[] { 5, 10, 15, 20, 30, 60 }, "matchDuration", data, 10));
		elements.put("turnDuration",
				createSelectBox(new int[] { 30, 60, 90, 120, 180, 300 }, "turnDuration", data, 90));
		elements.put("accDuration", createSelectBox(new int[] { 0, 3, 5, 15, 30, 60 }, "accDuration",
				data, 0));

		// Any non-null data, even an empty map, disables these five fields, including
		// blockSoftware and mysteryPolicy from the base form.
		if (data != null) {
			disableElement(elements, "blockSoftware");
			disableElement(elements, "mysteryPolicy");
			disableElement(elements, "matchDuration");
			disableElement(elements, "turnDuration");
			disableElement(elements, "accDuration");
		}

		return elements;
	}

	public void layoutFormElements(Table content, Map<String, Actor> elements) {
		super.layoutFormElements(content, elements);

		// The time settings start a new row after the base fields and span two columns, with the
		// label above them.
		content.row();

		Table timeConfigTable = new Table();
		timeConfigTable.defaults().space(12);

		timeConfigTable.add(elements.get("matchDuration")).grow();
		timeConfigTable.add(elements.get("turnDuration")).grow();
		timeConfigTable.add(elements.get("accDuration")).grow();

		VisLabel label = new VisLabel(GU.getString("MATCH_DURATION"), "input");
		VerticalGroup times = new VerticalGroup().space(4).grow();
		times.addActor(label);
		times.addActor(timeConfigTable);

		content.add(times).colspan(2).grow();
	}

	/**
	 * Tables built here always pass free as false.
	 */
	public AbstractGameTable createTable(String tableId, Place place) {
		return new GameTable(tableId, false, place);
	}
}
