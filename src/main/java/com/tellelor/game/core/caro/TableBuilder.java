/*
 * Builds caro tables. It creates a GameTable that is not read-only for the given name and place.
 * It lays out the create-table form as three labelled rows, table name, password and bet amount,
 * each taken from the element map by its key.
 */
package com.tellelor.game.core.caro;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.UI;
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
		return new com.tellelor.game.core.caro.GameTable(name, false, place);
	}

	@Override
	public void layoutFormElements(Table p, Map<String, Actor> elements) {
		UI.addInputControl(p, "TABLE_NAME",
				elements.get("formattedName")).row();
		UI.addInputControl(p, "PASSWORD",
				elements.get("password")).row();
		UI.addInputControl(p, "BET_AMT",
				elements.get("betAmt")).row();
	}
	
}
