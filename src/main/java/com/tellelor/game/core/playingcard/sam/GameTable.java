/*
 * Specializes the Tien Len table by swapping in a SamAdvisor, which is created on the first
 * getAdvisor call and kept in the inherited advisor field for reuse.
 */
package com.tellelor.game.core.playingcard.sam;

import com.tellelor.game.core.pc.PCAdvisor;
import com.tellelor.game.core.playingcard.sam.ai.SamAdvisor;
import com.tellelor.game.place.Place;

public class GameTable extends com.tellelor.game.core.playingcard.tienlen.GameTable {

    public GameTable(String name, boolean canView, Place place) {
        super(name, canView, place);
    }

    @Override
    public PCAdvisor getAdvisor() {
        if (advisor == null) {
            advisor = new SamAdvisor();
        }
        return advisor;
    }

}
