/*
 * Suggests which cards to play in Sam, reusing the Tien Len advisor's search helpers. suggest
 * sorts the last played cards and the hand in descending order and buckets hand and peer cards
 * together by evaluate value. It then branches on the fire type of the last play to a pair or
 * sequence search. validateResult overrides the inherited check applied to a candidate result.
 */
package com.tellelor.game.core.playingcard.sam.ai;

import com.tellelor.game.core.playingcard.tienlen.ai.TienLenCard;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SamAdvisor extends TlmnAdvisor {

    @Override
    protected List<TienLenCard> suggest(ArrayList<TienLenCard> lastCard, ArrayList<TienLenCard> myCards, ArrayList<TienLenCard> peerCards) {
        // With fewer than two cards in hand and nothing on the table to beat, no suggestion is
        // made.
        if (myCards.size() < 2 && lastCard.isEmpty()) return null;

        // Descending order puts the highest card first, so lastCard.get(0) below is the card to
        // beat.
        Collections.sort(lastCard);
        Collections.reverse(lastCard);
        Collections.sort(myCards);
        Collections.reverse(myCards);
        // merge two hands into one and group the cards by evaluate value
        ArrayList<TienLenCard> totalCards = new ArrayList<>(myCards.size() + peerCards.size());
        totalCards.addAll(myCards);
        totalCards.addAll(peerCards);
        // The loop opens a new bucket each time a card's evaluate value differs from the previous
        // card's, so it relies on this sort placing equal values together.
        Collections.sort(totalCards);
        byte slot = -1;
        List<TienLenCard> pairList = null;
        Map<Byte, List<TienLenCard>> cardPairs = new HashMap<>();
        for (TienLenCard c : totalCards) {
            int value = c.getEvaluateValue();
            if (pairList == null || slot != value) {
                // The key is the value narrowed to a byte; for example, three cards valued 7 end
                // up in one list under key 7.
                slot = (byte) value;
                pairList = new LinkedList<>();
                cardPairs.put(slot, pairList);
            }
            pairList.add(c);
        }

        // With nothing on the table, the longest run from the hand is suggested rather than an
        // answer to a play.
        if (lastCard.isEmpty()) return searchLongestBand(myCards, cardPairs);
        TienLenCard topCard = lastCard.get(0);
        List<TienLenCard> res = null;
        // Fire types 1, 2, 3, 4 and 6 are handled; any other type leaves res null, so nothing is
        // suggested.
        switch (TlmnAdvisor.Util.determineFireType(lastCard, false, false)) {
        case 1:
            res = (res == null && myCards.isEmpty()) ? searchPair(1, topCard, myCards, cardPairs) : null;
            // A single 2 on the table may be answered through searchPair with count 4 and no top
            // card.
            res = (res == null && topCard.getValue() == 2) ? searchPair(4, null, myCards, cardPairs) : res;
            break;
        case 2: res = searchPair(2, topCard, myCards, cardPairs); break;
        case 3: res = searchPair(3, topCard, myCards, cardPairs); break;
        case 4: res = searchSequence(1, lastCard.size(), topCard, myCards, cardPairs); break;
        case 6: res = searchPair(4, topCard, myCards, cardPairs); break;
        }
        return res;
    }

    /**
     * Accepts a candidate only if it has at least fireType cards and contains every card of
     * myCards; on acceptance those cards are removed from res in place.
     */
    @Override
    protected boolean validateResult(List<TienLenCard> res, TienLenCard topCard, int fireType, ArrayList<TienLenCard> myCards) {
        if (res.size() < fireType) return false;
        if (!res.containsAll(myCards)) return false;
        if (topCard == null) {
            res.removeAll(myCards);
            return true;
        }
        // With a top card, at least one card must outrank it by evaluate value; for example, a top
        // card of 9 and res values 5 and 10 pass on the 10.
        for (TienLenCard c : res) {
            if (topCard.getEvaluateValue() < c.getEvaluateValue()) {
                res.removeAll(myCards);
                return true;
            }
        }
        return false;
    }

}
