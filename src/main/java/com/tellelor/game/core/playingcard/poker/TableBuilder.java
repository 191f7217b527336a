/*
 * Poker table settings: adds a maxBet attribute on top of the shared builder's fields and creates
 * the poker GameTable.
 */
package com.tellelor.game.core.playingcard.poker;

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
        LinkedList<String> names = super.getAttrNames();
        // Appended after the base names, so maxBet comes last.
        names.add("maxBet");
        return names;
    }

    @Override
    public String getAttrDesc(String name, String value) {
        if (name.equals("maxBet")) {
            // Shows the value followed by the localized ATTR_BET text, e.g. "50 " and then that
            // text.
            return value + " " + GU.getString("ATTR_BET");
        }
        return super.getAttrDesc(name, value);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> attrs, boolean isAdmin) {
        Map<String, Actor> elements = super.fillFormElements(attrs, isAdmin);
        // Select box over 20, 50, 100 and 200, built with the given attrs.
        elements.put("maxBet", this.createSelectBox(new int[]{20, 50, 100, 200}, "maxBet", attrs, 50));

        // When attrs are given the field is disabled, so max bet can only be picked when attrs is
        // null.
        if (attrs != null) {
            disableElement(elements, "maxBet");
        }
        return elements;
    }

    @Override
    public void layoutFormElements(Table table, Map<String, Actor> elements) {
        super.layoutFormElements(table, elements);
        // Added after the base layout, on its own growing row.
        this.addInputControl(table, "MAX_BET", elements.get("maxBet")).grow().row();
    }

    @Override
    public AbstractGameTable createTable(String tableName, Place place) {
        return new GameTable(tableName, false, place);
    }
}
