/*
 * Checks TlmnAdvisor's hand analysis on hands written as card codes: the fire type of a set of
 * cards, the sort order and the suggested reply to a last play. ids turns the codes into the
 * encoded client ids the advisor works with. It is public and static so that other advisor tests
 * can import it.
 */
package com.tellelor.game.core.playingcard.tienlen.ai;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class TlmnAdvisorTest {

    public static List<Byte> ids(String codes) {
        List<Byte> ids = new ArrayList<>();
        // Splitting an empty string would yield one empty code, so the empty case returns early.
        // Tests use "" for no selection or nothing seen.
        if (codes.isEmpty()) return ids;
        for (String code : codes.split(",")) {
            ids.add(TienLenCard.create(code).getEncoded());
        }
        return ids;
    }

    /**
     * Converts the codes back to TienLenCard objects so the two flags, pair runs and a 2 after an
     * ace, can be tried on the same cards.
     */
    static int fireType(String codes, boolean allowPairSequence, boolean allowAceToWrap) {
        List<TienLenCard> cards = TienLenCard.fromIds(ids(codes));
        return TlmnAdvisor.Util.determineFireType(cards, allowPairSequence, allowAceToWrap);
    }

    @Test
    public void fireTypes() {
        // The types observed here are 1 single, 2 pair, 3 triple, 4 run, 5 consecutive pairs, 6
        // four of a kind, and 0 for no valid play.
        assertEquals(1, fireType("2C", true, false));
        assertEquals(2, fireType("7R,7C", true, false));
        assertEquals(3, fireType("7R,7C,7B", true, false));
        assertEquals(6, fireType("9B,9T,9R,9C", true, false));
        // Input order does not matter: 5, 3, 4 is still a run.
        assertEquals(4, fireType("5B,3C,4R", true, false));
        assertEquals(4, fireType("JB,QB,KB,AB", true, false));
        assertEquals(5, fireType("5B,3C,4R,3T,4T,5C", true, false));
        assertEquals(0, fireType("5B,3C,4R,3T,4T,5C", false, false));
        // Two pairs in a row are too few for type 5, and the next line shows a two-card run is too
        // short for type 4.
        assertEquals(0, fireType("3B,3C,4R,4T", true, false));
        assertEquals(0, fireType("3B,4B", true, false));
        assertEquals(0, fireType("3B,3C,4R", true, false));
        assertEquals(0, fireType("", true, false));
        // a 2 only follows an A with allowAceToWrap
        assertEquals(0, fireType("QB,KB,AB,2B", true, false));
        assertEquals(4, fireType("QB,KB,AB,2B", true, true));
        // Even with the wrap allowed, a 2 cannot start a run.
        assertEquals(0, fireType("2B,3B,4B", true, true));
    }

    @Test
    public void sortPutsTwoHighestThenSuit() {
        // Value decides first, with the 2 highest. For equal values 3B sorts before 3T.
        assertEquals(ids("3B,3T,KR,AC,2B"), new TlmnAdvisor().sort(ids("2B,AC,3T,3B,KR")));
    }

    @Test
    public void suggestBeatsLastPlay() {
        TlmnAdvisor advisor = new TlmnAdvisor();
        // a 7 of a higher suit beats a single 7
        assertEquals(ids("7C"), advisor.suggest(ids("7R"), ids(""), ids("5B,7B,7C,9T")));
        // the selected 10 is completed into a pair
        assertEquals(ids("10R"), advisor.suggest(ids("8B,8C"), ids("10B"), ids("4B,10R,10C")));
        // 5-6-7R loses to 5-6-7C, so the next run up is taken
        assertEquals(ids("6B,7B,8B"), advisor.suggest(ids("5B,6T,7C"), ids(""), ids("5T,6B,7R,7B,8B")));
        // three consecutive pairs cut a single 2
        assertEquals(ids("3B,3T,4B,4T,5R,5C"), advisor.suggest(ids("2C"), ids(""), ids("9B,3B,3T,4B,4T,5R,5C")));
        // a free lead grows the selection into the longest run
        assertEquals(ids("6T,7R,9C"), advisor.suggest(null, ids("5B,8B"), ids("6T,7R,9C,JB")));
    }

    @Test
    public void noSuggestionWhenNothingBeatsIt() {
        TlmnAdvisor advisor = new TlmnAdvisor();
        // Three consecutive pairs cut a single 2 but not a pair of 2s, and no other cards in the
        // hand beat the pair, so nothing is suggested.
        assertNull(advisor.suggest(ids("2B,2C"), ids(""), ids("3B,3T,4B,4T,5R,5C,AB,AC")));
        assertNull(advisor.suggest(ids("8B"), ids("5B"), ids("9B,10B")));
        assertNull(advisor.suggest(null, ids("5B"), ids("6B,7B")));
    }
}
