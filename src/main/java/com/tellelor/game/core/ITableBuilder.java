/*
 * Contract used to build game tables for a place, describe table attributes, and show table
 * creation and configuration forms.
 */
package com.tellelor.game.core;

import com.tellelor.game.callback.Callback;
import com.tellelor.game.place.Place;

public interface ITableBuilder {
    AbstractGameTable createTable(String placeId, Place parent);

    String getAttrDesc(String gameId, String attr);

    void showCreationForm(String roomId, Callback createCallback);

    void showConfigurationForm(AbstractGameTable table);
}
