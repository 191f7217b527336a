/*
 * Supplies this game's table: createTable builds a GameTable, and layoutFormElements arranges the
 * table-creation form as rows for name, password and bet amount.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.UI;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {
	
	public TableBuilder(Zone zone) {
		super(zone);
	}

	@Override
	public AbstractGameTable createTable(String name, Place place) {
		return new GameTable(name, false, place);
	}
	
	@Override
	public void layoutFormElements(Table table, Map<String, Actor> elements) {
		// Each input gets its own row from the map keys formattedName, password and betAmt; a
		// missing key passes null to UI.addInputControl.
		UI.addInputControl(table, "TABLE_NAME", elements.get("formattedName")).row();
		UI.addInputControl(table, "PASSWORD", elements.get("password")).row();
		UI.addInputControl(table, "BET_AMT", elements.get("betAmt")).row();
	}

}
