/*
 * Configures Tien Len table creation. It adds a maxNumberOfSlot attribute to the inherited list
 * and describes it as its value followed by a localized slot word. In the form it offers the
 * attribute as a select box of 2, 3 or 4, defaulting to 4. It creates Tien Len GameTable instances
 * with canView false.
 */
package com.tellelor.game.core.playingcard.tienlen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.SelectBoxItem;

import java.util.LinkedList;
import java.util.Map;

public class TableBuilder extends AbstractTableBuilder {

    public TableBuilder(Zone zone) { super(zone); }

    @Override
    protected LinkedList<String> getAttrNames() {
        LinkedList<String> l = super.getAttrNames();
        // The attribute is appended after the inherited names, so it comes last.
        l.add("maxNumberOfSlot");
        return l;
    }

    @Override
    public String getAttrDesc(String name, String defaultValue) {
        switch (name) {
            case "maxNumberOfSlot": return defaultValue + " " + GU.getString("ATTR_SLOT");
            default: return super.getAttrDesc(name, defaultValue);
        }
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> attrMap, boolean isNew) {
        Map<String, Actor> map = super.fillFormElements(attrMap, isNew);
        SelectBox<SelectBoxItem<Integer>> sbox = createSelectBox(new int[]{2, 3, 4}, "maxNumberOfSlot", attrMap, 4);
        map.put("maxNumberOfSlot", sbox);
        // When attrMap is non-null the select box is disabled, so the seat count can be picked
        // only when no attribute map is passed in.
        if (attrMap != null) disableElement(map, "maxNumberOfSlot");
        return map;
    }

    @Override
    public void layoutFormElements(Table form, Map<String, Actor> map) {
        super.layoutFormElements(form, map);
        // Added below the inherited controls, growing to fill its own row.
        addInputControl(form, "MAX_NUMBER_OF_SLOT", map.get("maxNumberOfSlot")).grow().row();
    }

    @Override
    public AbstractGameTable createTable(String name, Place place) {
        return new GameTable(name, false, place);
    }
}
