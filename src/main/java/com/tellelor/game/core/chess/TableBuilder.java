/*
 * Extends the shared table-creation form with three match-timing fields: match, per-move and
 * increment durations. getAttrDesc turns each stored value into a short label. fillFormElements
 * adds a select box for each timing field, and layoutFormElements places the three boxes in one
 * captioned row beneath the inherited fields. createTable builds the GameTable that this package
 * resolves, always with the bot flag off.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.tellelor.game.GU;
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
        // The inherited names come first, so the three timing attributes always follow the base
        // ones in order.
        LinkedList<String> l = super.getAttrNames();
        l.add("matchDuration");
        l.add("turnDuration");
        l.add("accDuration");
        return l;
    }

    @Override
    public String getAttrDesc(String name, String v) {
        switch (name) {
            case "matchDuration":
                int minute = StringUtil.parseInt(v);
                // A negative value stands for a range: -10 gives mins 10 and Math.round(12.0f) =
                // 12, so the label reads "10-12'/" plus the match text.
                if (minute < 0) {
                    int mins = -minute;
                    return mins + "-" + Math.round(mins * 1.2f) + "'/" + GU.getString("ATTR_" + "MATCH");
                }
                return minute + "'/" + GU.getString("ATTR_" + "MATCH");
            case "turnDuration":
                int second = StringUtil.parseInt(v);
                // Values of 100 or more are shown in whole minutes, and integer division drops the
                // rest: 120 gives "2'", 150 also gives "2'", and 90 gives "90s".
                return (second >= 100 ? (second / 60 + "'") : (second + "s")) + "/" + GU.getString("ATTR_" + "MOVE");
            case "accDuration":
                // A null or empty value yields an empty label, with no call to parseInt.
                if (v == null || v.isEmpty())
                    return "";
                else {
                    int second2 = StringUtil.parseInt(v);
                    // Zero or negative increments also produce no label, while 5 gives "+5s".
                    return second2 <= 0 ? "" : ("+" + second2 + "s");
                }
        }
        return super.getAttrDesc(name, v);
    }

    @Override
    public Map<String, Actor> fillFormElements(Map<String, String> attributes, boolean creatingNew) {
        Map<String, Actor> widgets = super.fillFormElements(attributes, creatingNew);
        // The option arrays hold the choices, and the last argument is the default: 10, 90 and 0.
        widgets.put("matchDuration", createSelectBox(new int[]{5, 10, 15, 20, 30, 60}, "matchDuration", attributes, 10));
        widgets.put("turnDuration", createSelectBox(new int[]{30, 60, 90, 120, 180, 300}, "turnDuration", attributes, 90));
        widgets.put("accDuration", createSelectBox(new int[]{0, 3, 5, 15, 30, 60}, "accDuration", attributes, 0));
        // Whenever an attributes map is passed, whatever creatingNew says, the timing fields and
        // two inherited fields are disabled, so those settings cannot be changed in that form.
        if (attributes != null) {
            disableElement(widgets, "blockSoftware");
            disableElement(widgets, "mysteryPolicy");
            disableElement(widgets, "matchDuration");
            disableElement(widgets, "turnDuration");
            disableElement(widgets, "accDuration");
        }
        return widgets;
    }

    @Override
    public void layoutFormElements(Table root, Map<String, Actor> widgets) {
        super.layoutFormElements(root, widgets);
        // Starts a fresh row so the duration group sits below everything the base layout added.
        root.row();
        Table durationTable = new Table();
        durationTable.defaults().space(12);
        durationTable.add(widgets.get("matchDuration")).grow();
        durationTable.add(widgets.get("turnDuration")).grow();
        durationTable.add(widgets.get("accDuration")).grow();

        VisLabel durationLabel = new VisLabel(GU.getString("MATCH_DURATION"), "input");
        VerticalGroup group = new VerticalGroup().space(4).grow();
        group.addActor(durationLabel);
        group.addActor(durationTable);

        // The group spans two columns, which assumes the base layout uses a two-column grid.
        root.add(group).colspan(2).grow();
    }

    @Override
    public AbstractGameTable createTable(String transId, Place place) {
        return new GameTable(transId, false, place);
    }
}
