/*
 * Supplies the xiangqi-specific table settings to the shared table-building framework. It adds
 * five attribute names, turns stored attribute values into short display text, builds the form
 * controls that edit them, and lays those controls out. Whether the block-software or the
 * mystery-policy select is used depends on whether the zone id is "xiangqi". When the form is
 * filled from existing data, the setting controls are disabled.
 */
package com.tellelor.game.core.xiangqi;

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

    @Override
    protected LinkedList<String> getAttrNames() {
        // The new names are appended after the base class names, keeping the base order first.
        LinkedList<String> names = super.getAttrNames();
        names.add("matchDuration");
        names.add("turnDuration");
        names.add("accDuration");
        names.add("blockSoftware");
        names.add("mysteryPolicy");
        return names;
    }

    @Override
    public String getAttrDesc(String key, String value) {
        switch (key) {
            case "matchDuration":
                int md = StringUtil.parseInt(value);
                // A non-negative value is shown as plain minutes. A negative value -n is shown as
                // the range n to round(n*1.2); for example, -10 gives "10-12'" and -5 gives
                // "5-6'".
                if (md >= 0) {
                    return md + "'/" + GU.getString("ATTR_MATCH");
                } else {
                    md *= -1;
                    return md + "-" + Math.round(md * 1.2f) + "'/" + GU.getString("ATTR_MATCH");
                }
            case "turnDuration":
                int move = StringUtil.parseInt(value);
                // Values of 100 or more are shown as whole minutes by integer division: 120 gives
                // "2'", 180 gives "3'" and 300 gives "5'". Smaller values stay in seconds, so 90
                // gives "90s".
                if (move >= 100) {
                    return (move / 60) + "'/" + GU.getString("ATTR_MOVE");
                } else {
                    return move + "s/" + GU.getString("ATTR_MOVE");
                }
            case "accDuration":
                // A missing value, an empty value or a non-positive increment produces no text at
                // all. For example, 5 gives "+5s".
                if (value == null || value.isEmpty()) {
                    return "";
                } else {
                    int acc = StringUtil.parseInt(value);
                    return acc <= 0 ? "" : "+" + acc + "s";
                }
            case "blockSoftware":
                // The raw value is appended to a string key prefix, so each select option needs a
                // matching localized entry.
                return GU.getString("BSW_XQ." + value);
            case "mysteryPolicy":
                return GU.getString("MYSTERY_POLICY." + value);
            default:
                return super.getAttrDesc(key, value);
        }
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> oldData, boolean readOnly) {
        Map<String, Actor> actorMap = super.fillFormElements(oldData, readOnly);
        // This zone id test must agree with the one in layoutFormElements, so that the control
        // looked up there is the one created here.
        if (zone.getId().equals("xiangqi")) {
            Actor blockSW = createSelectBox(new int[]{0, 1, 2, 4}, "blockSoftware", oldData, 0);
            actorMap.put("blockSoftware", blockSW);
        } else {
            Actor livingPolicy = createSelectBox(new int[]{1, 2, 3}, "mysteryPolicy", oldData, 1);
            actorMap.put("mysteryPolicy", livingPolicy);
        }
        // The negative options -5 and -10 are the values that getAttrDesc renders as minute
        // ranges.
        Actor matchDur = createSelectBox(new int[]{5, 10, 15, 20, 30, 60, -5, -10}, "matchDuration", oldData, 10);
        actorMap.put("matchDuration", matchDur);
        Actor turnDur = createSelectBox(new int[]{30, 60, 90, 120, 180, 300}, "turnDuration", oldData, 90);
        actorMap.put("turnDuration", turnDur);
        Actor accDur = createSelectBox(new int[]{0, 3, 5, 15, 30, 60}, "accDuration", oldData, 0);
        actorMap.put("accDuration", accDur);
        // Any non-null oldData marks an existing table, so all five settings are locked against
        // editing.
        if (oldData != null) {
            disableElement(actorMap, "blockSoftware");
            disableElement(actorMap, "mysteryPolicy");
            disableElement(actorMap, "matchDuration");
            disableElement(actorMap, "turnDuration");
            disableElement(actorMap, "accDuration");
        }
        return actorMap;
    }

    @Override
    public void layoutFormElements(Table layout, Map<String, Actor> formEles) {
        super.layoutFormElements(layout, formEles);
        // The same zone test as in fillFormElements; if the two differed, formEles.get would
        // return null for the control being laid out.
        if (zone.getId().equals("xiangqi")) {
            addInputControl(layout, "BLOCK_SOFTWARE", formEles.get("blockSoftware")).grow();
        } else {
            addInputControl(layout, "MYSTERY_POLICY", formEles.get("mysteryPolicy")).grow();
        }
        layout.row();
        // The three duration selects sit side by side in a nested table, under a single title,
        // spanning both layout columns.
        Table durTable = new Table();
        durTable.defaults().space(12);
        durTable.add(formEles.get("matchDuration")).grow();
        durTable.add(formEles.get("turnDuration")).grow();
        durTable.add(formEles.get("accDuration")).grow();
        VisLabel durTitle = new VisLabel(GU.getString("MATCH_DURATION"), "input");
        VerticalGroup durVG = new VerticalGroup().space(4).grow();
        durVG.addActor(durTitle);
        durVG.addActor(durTable);
        layout.add(durVG).colspan(2).grow();
    }

    @Override
    public AbstractGameTable createTable(String key, Place place) {
        return new GameTable(key, false, place);
    }
}
