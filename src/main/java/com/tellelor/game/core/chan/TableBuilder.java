/*
 * Adds two settings, pigType and restriction, to the shared table-setup form, each with its own
 * labels, a select box and a layout row placed after the base builder's own. When existing config
 * params are supplied, both new selects are disabled. createTable builds this package's GameTable.
 */
package com.tellelor.game.core.chan;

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
        // The two names are appended to the base list, so they come after every inherited
        // attribute.
        LinkedList<String> list = super.getAttrNames();
        list.add("pigType");
        list.add("restriction");
        return list;
    }

    @Override
    public String getAttrDesc(String attr, String attrFilter) {
        // Values other than the ones listed, and every other attribute, fall through to the base
        // description; for example pigType "3" is handled by super.
        if(attr.equals("pigType")){
            if(attrFilter.equals("1"))return "Gà rộng";
            if(attrFilter.equals("2"))return "Gà hẹp";
        }
        else if(attr.equals("restriction")){
            if(attrFilter.equals("0"))return "Ù suông";
            if(attrFilter.equals("1"))return "Ù có cược";
        }
        return  super.getAttrDesc(attr, attrFilter);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> tavble_config_params, boolean is_change_table) {
        Map<String, Actor> formElements = super.fillFormElements(tavble_config_params, is_change_table);
        // The offered values match the ones getAttrDesc labels: 1 and 2 for pigType, 0 and 1 for
        // restriction.
        formElements.put("pigType", createSelectBox(new int[]{1, 2}, "pigType", tavble_config_params, 1));
        formElements.put("restriction", createSelectBox(new int[]{0, 1}, "restriction", tavble_config_params, 0));
        // A non-null params map disables both selects so these settings cannot be changed; with a
        // null map they stay editable.
        if(tavble_config_params!=null){
            disableElement(formElements, "pigType");
            disableElement(formElements, "restriction");
        }
        return formElements;
    }

    @Override
    public void layoutFormElements(Table contentTable, Map<String, Actor> formElements) {
        super.layoutFormElements(contentTable, formElements);

        // Each new control gets an empty label and its own growing row below the base layout.
        addInputControl(contentTable, "", formElements.get("pigType")).grow().row();
        addInputControl(contentTable, "", formElements.get("restriction")).grow().row();

    }

    @Override
    public AbstractGameTable createTable(String tag, Place place) {
        return new GameTable(tag, false, place);
    }
}
