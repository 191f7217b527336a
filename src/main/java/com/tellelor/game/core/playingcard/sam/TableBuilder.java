/*
 * Builds Sam tables by inheriting the Tien Len form attributes and layout, and only overrides
 * createTable to return a sam GameTable with canView false.
 */
package com.tellelor.game.core.playingcard.sam;

import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.Zone;
import com.tellelor.game.place.Place;

public class TableBuilder extends com.tellelor.game.core.playingcard.tienlen.TableBuilder {

    public TableBuilder(Zone zone) { super(zone); }

    @Override
    public AbstractGameTable createTable(String name, Place place) { return new GameTable(name, false, place); }

}
