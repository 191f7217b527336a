/*
 * Creates this game's tables and the creation form. createTable returns a GameTable built with
 * _new false, and layoutFormElements adds one row each for table name, password and bet amount.
 */
package com.tellelor.game.core.playingcard.phom;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.UI;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone place) {
        super(place);
    }

    @Override
    public AbstractGameTable createTable(String name, Place place) {
        return new GameTable(name, false, place);
    }

    @Override
    public void layoutFormElements(Table content, Map<String, Actor> elements) {
        // Each element is looked up by key, so a missing key passes null.
        UI.addInputControl(content, "TABLE_NAME", elements.get("formattedName")).row();
        UI.addInputControl(content, "PASSWORD", elements.get("password")).row();
        UI.addInputControl(content, "BET_AMT", elements.get("betAmt")).row();
    }
}
