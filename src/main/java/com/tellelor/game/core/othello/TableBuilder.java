/*
 * Builds Othello tables. createTable makes a GameTable for the given name and place, and
 * layoutFormElements lays out the creation form. The form has three rows, for table name, password
 * and bet amount, taken from the components map under formattedName, password and betAmt.
 */
package com.tellelor.game.core.othello;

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
	public AbstractGameTable createTable(String formattedName, Place place) {
		return new GameTable(formattedName, false, place);
	}

	@Override
	public void layoutFormElements(Table dialog, Map<String, Actor> components) {
		UI.addInputControl(dialog, "TABLE_NAME", components.get("formattedName")).row();
		UI.addInputControl(dialog, "PASSWORD", components.get("password")).row();
		UI.addInputControl(dialog, "BET_AMT", components.get("betAmt")).row();
	}
}
