package com.tellelor.game.core.tamcuc;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableBuilder;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

import java.util.LinkedList;
import java.util.Map;

/**
 * Extends the generic table form with a maxNumberOfSlot attribute and creates tables of this
 * package's GameTable. The attribute is listed with the base names and offered as a 2, 3 or 4
 * select box. It is shown with a localized description and locked once a table exists.
 */
public class TableBuilder extends AbstractTableBuilder {
  public TableBuilder(Zone aZone) {
    super(aZone);
  }

  @Override
  protected LinkedList<String> getAttrNames() {
    LinkedList<String> list = super.getAttrNames();
    list.add("maxNumberOfSlot");
    return list;
  }

  @Override
  public String getAttrDesc(String aName, String aValue) {
    if (aName.equals("maxNumberOfSlot")) {
      // The description key is built from the raw value, so "3" reads "ATTR_TC_SLOT.3".
      return GU.getString("ATTR_TC_SLOT." + aValue);
    }
    return super.getAttrDesc(aName, aValue);
  }

  @Override
  public Map<String, Actor> fillFormElements(Map<String, String> aTable, boolean aIsForFilter) {
    Map<String, Actor> c = super.fillFormElements(aTable, aIsForFilter);
    c.put("maxNumberOfSlot", createSelectBox(new int[] {2, 3, 4}, "maxNumberOfSlot", aTable, 3));

    // A non-null table map means an existing table is being edited, so the slot count can be
    // viewed but not changed.
    if (aTable != null) {
      disableElement(c, "maxNumberOfSlot");
    }
    return c;
  }

  @Override
  public void layoutFormElements(Table aPanel, Map<String, Actor> c) {
    super.layoutFormElements(aPanel, c);
    addInputControl(aPanel, "MAX_NUMBER_OF_SLOT", c.get("maxNumberOfSlot")).grow().row();
  }
  
  @Override
  public AbstractGameTable createTable(String aTransId, Place aOwner) {
    return new GameTable(aTransId, false, aOwner);
  }
}
