/*
 * Builds blackjack tables for a zone: createTable returns a GameTable with player names shown, and
 * the creation form lays out name, password and bet amount rows.
 */
package com.tellelor.game.core.playingcard.blackjack;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.UI;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {
    public TableBuilder(Zone r) {
        super(r);
    }

    @Override
    public AbstractGameTable createTable(String name, Place zone) {
        return new GameTable(name, false, zone);
    }

    @Override
    public void layoutFormElements(Table content, Map<String, Actor> inputControls) {
        // Rows appear in this order, each control taken from inputControls by its key.
        UI.addInputControl(content, "TABLE_NAME", inputControls.get("formattedName")).row();
        UI.addInputControl(content, "PASSWORD", inputControls.get("password")).row();
        UI.addInputControl(content, "BET_AMT", inputControls.get("betAmt")).row();
    }
}
