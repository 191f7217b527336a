/*
 * Checks SamAdvisor.suggest, given the last play, the selected cards and the hand as client ids,
 * returning the cards to play or null.
 */
package com.tellelor.game.core.playingcard.sam.ai;

import org.junit.Test;

import static com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisorTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SamAdvisorTest {

    @Test
    public void suitsDoNotBeatAndFourOfAKindCutsATwo() {
        SamAdvisor advisor = new SamAdvisor();
        // 7C has the same value as 7R, so only the 9 beats it.
        assertEquals(ids("9T"), advisor.suggest(ids("7R"), ids(""), ids("7C,9T")));
        assertEquals(ids("5B,5T,5R,5C"), advisor.suggest(ids("2R"), ids(""), ids("AB,5B,5T,5R,5C")));
        // no consecutive pairs in sam
        assertNull(advisor.suggest(ids("3B,3C,4R,4T,5B,5C"), ids(""), ids("6B,6C,7R,7T,8B,8C")));
    }
}
