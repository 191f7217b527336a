package com.tellelor.game.core.playingcard.tienlen.ai;

import com.tellelor.game.core.pc.PCAdvisor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tien len mien nam advisor: sorts the hand and suggests the cards that, added to the selected
 * ones, make the smallest play beating the last play on the table.
 */
public class TlmnAdvisor implements PCAdvisor {

    public static class Util {
        /**
         * @param allowPairSequence whether consecutive pairs (at least three) are a play
         * @param allowAceToWrap whether a 2 may follow an A in a run, as in CardUtil.summarize
         * @return 1 single, 2 pair, 3 triple, 4 run of at least three, 5 consecutive pairs, 6 four
         *         of a kind, 0 for anything else (also an empty list)
         */
        public static int determineFireType(List<TienLenCard> cards, boolean allowPairSequence, boolean allowAceToWrap) {
            List<TienLenCard> sorted = new ArrayList<>(cards);
            Collections.sort(sorted);
            int size = sorted.size();
            if (size == 0) return 0;
            int high = sorted.get(size - 1).getEvaluateValue();
            // All cards share one value: the count is the type, and four cards give 6.
            if (sorted.get(0).getEvaluateValue() == high) return size == 4 ? 6 : size;
            // A 2 among mixed values ends the check here; suggest passes false, so its runs never
            // hold a 2.
            if (high == 15 && !allowAceToWrap) return 0;
            // Checked before pairs, so six single cards in a row are type 4.
            if (size >= 3 && isSequence(sorted, 1)) return 4;
            if (allowPairSequence && size >= 6 && size % 2 == 0 && isSequence(sorted, 2)) return 5;
            return 0;
        }

        /**
         * Whether the sorted cards climb by one value every pairSize cards.
         */
        private static boolean isSequence(List<TienLenCard> sorted, int pairSize) {
            int low = sorted.get(0).getEvaluateValue();
            for (int i = 0; i < sorted.size(); i++) {
                // Integer division groups indexes: with pairSize 2, cards 0 and 1 must be low and
                // cards 2 and 3 low + 1, as in 3 3 4 4 5 5.
                if (sorted.get(i).getEvaluateValue() != low + i / pairSize) return false;
            }
            return true;
        }
    }

    @Override
    public List<Byte> sort(List<Byte> cardSet) {
        List<TienLenCard> cards = TienLenCard.fromIds(cardSet);
        Collections.sort(cards);
        return toIds(cards);
    }

    /**
     * @param suggestion ids of the last play, or null when the table is empty
     * @param handCards ids of the selected cards
     * @param onTableCards ids of the other cards in the hand
     * @return ids of the cards to add to the selection, or null when nothing fits
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<Byte> suggest(Object suggestion, List<Byte> handCards, List<Byte> onTableCards) {
        ArrayList<TienLenCard> lastCard = new ArrayList<>();
        // The unchecked cast relies on the caller passing a List<Byte>.
        if (suggestion != null) lastCard.addAll(TienLenCard.fromIds((List<Byte>) suggestion));
        List<TienLenCard> res = suggest(lastCard, new ArrayList<>(TienLenCard.fromIds(handCards)),
                new ArrayList<>(TienLenCard.fromIds(onTableCards)));
        return res == null ? null : toIds(res);
    }

    private static List<Byte> toIds(List<TienLenCard> cards) {
        List<Byte> ids = new LinkedList<>();
        for (TienLenCard c : cards) {
            ids.add(c.getEncoded());
        }
        return ids;
    }

    /**
     * @param lastCard the last play, empty for a free lead
     * @param myCards the selected cards, which every suggestion holds
     * @param peerCards the other cards in the hand
     * @return the cards to add to myCards, or null
     */
    protected List<TienLenCard> suggest(ArrayList<TienLenCard> lastCard, ArrayList<TienLenCard> myCards, ArrayList<TienLenCard> peerCards) {
        // A free lead is only suggested when at least two cards are selected.
        if (myCards.size() < 2 && lastCard.isEmpty()) return null;

        // The highest card of the last play comes first.
        Collections.sort(lastCard);
        Collections.reverse(lastCard);
        // The whole hand grouped by evaluate value.
        Map<Byte, List<TienLenCard>> cardPairs = new HashMap<>();
        List<TienLenCard> totalCards = new ArrayList<>(myCards);
        totalCards.addAll(peerCards);
        for (TienLenCard c : totalCards) {
            // The byte key matches the (byte) v lookups in search; an Integer key would never be
            // found.
            cardPairs.computeIfAbsent((byte) c.getEvaluateValue(), k -> new LinkedList<>()).add(c);
        }

        // On a free lead only runs are suggested, the longest first.
        if (lastCard.isEmpty()) return searchLongestBand(myCards, cardPairs);
        TienLenCard topCard = lastCard.get(0);
        // Raw value 2 is evaluate value 15; only then are the cutting combinations tried.
        boolean two = topCard.getValue() == 2;
        List<TienLenCard> res = null;
        // A 2, a pair of 2s, three consecutive pairs and four of a kind can also be cut, by the
        // combinations searched afterwards with no top card to beat.
        switch (Util.determineFireType(lastCard, true, false)) {
        case 1:
            res = searchPair(1, topCard, myCards, cardPairs);
            if (res == null && two) res = searchSequence(2, 3, null, myCards, cardPairs);
            if (res == null && two) res = searchPair(4, null, myCards, cardPairs);
            if (res == null && two) res = searchSequence(2, 4, null, myCards, cardPairs);
            break;
        case 2:
            res = searchPair(2, topCard, myCards, cardPairs);
            if (res == null && two) res = searchPair(4, null, myCards, cardPairs);
            if (res == null && two) res = searchSequence(2, 4, null, myCards, cardPairs);
            break;
        case 3: res = searchPair(3, topCard, myCards, cardPairs); break;
        case 4: res = searchSequence(1, lastCard.size(), topCard, myCards, cardPairs); break;
        case 5:
            res = searchSequence(2, lastCard.size() / 2, topCard, myCards, cardPairs);
            // Only three consecutive pairs can be cut, by four of a kind or four consecutive
            // pairs.
            if (res == null && lastCard.size() == 6) res = searchPair(4, null, myCards, cardPairs);
            if (res == null && lastCard.size() == 6) res = searchSequence(2, 4, null, myCards, cardPairs);
            break;
        case 6:
            res = searchPair(4, topCard, myCards, cardPairs);
            // Four consecutive pairs cut four of a kind with no value to beat.
            if (res == null) res = searchSequence(2, 4, null, myCards, cardPairs);
            break;
        }
        // Stays null for a type 0 play, such as mixed values or a run that holds a 2.
        return res;
    }

    /**
     * The longest run (3 to A) that holds every card of myCards.
     */
    protected List<TienLenCard> searchLongestBand(ArrayList<TienLenCard> myCards, Map<Byte, List<TienLenCard>> cardPairs) {
        // Twelve values, 3 to A, is the longest run, so the first hit is the longest.
        for (int length = 12; length >= 3; length--) {
            List<TienLenCard> res = searchSequence(1, length, null, myCards, cardPairs);
            if (res != null) return res;
        }
        return null;
    }

    /**
     * The lowest size cards of one value, 3 to 2, that hold myCards and beat topCard (any when
     * topCard is null).
     */
    protected List<TienLenCard> searchPair(int size, TienLenCard topCard, ArrayList<TienLenCard> myCards, Map<Byte, List<TienLenCard>> cardPairs) {
        // maxValue 15 lets groups reach the 2s; with length 1, low runs from 3 to 15.
        return search(size, 1, 15, topCard, myCards, cardPairs);
    }

    /**
     * The lowest run of length values, 3 to A, with pairSize cards of each value, that holds
     * myCards and beats topCard (any when topCard is null).
     */
    protected List<TienLenCard> searchSequence(int pairSize, int length, TienLenCard topCard, ArrayList<TienLenCard> myCards, Map<Byte, List<TienLenCard>> cardPairs) {
        // maxValue 14 keeps 2s out of runs, e.g. a run of length 3 ends at Q K A.
        return search(pairSize, length, 14, topCard, myCards, cardPairs);
    }

    private List<TienLenCard> search(int pairSize, int length, int maxValue, TienLenCard topCard, ArrayList<TienLenCard> myCards, Map<Byte, List<TienLenCard>> cardPairs) {
        // low + length - 1 is the top value, e.g. low 3 with length 3 tops at 5.
        for (int low = 3; low + length - 1 <= maxValue; low++) {
            // Each value below the top one gives its selected cards, then its lowest others.
            List<TienLenCard> lower = new ArrayList<>();
            List<TienLenCard> group = null;
            for (int v = low; v < low + length; v++) {
                group = selectedFirst(cardPairs.get((byte) v), myCards);
                // A break leaves a short group, which the check after the loop skips.
                if (group.size() < pairSize) break;
                // Lower values take their first pairSize cards, so selected cards are used before
                // the others.
                if (v < low + length - 1) lower.addAll(group.subList(0, pairSize));
            }
            if (group.size() < pairSize) continue;
            // The top value decides what the play beats: its last card is raised until the
            // result is accepted.
            for (int j = pairSize - 1; j < group.size(); j++) {
                List<TienLenCard> res = new ArrayList<>(lower);
                res.addAll(group.subList(0, pairSize - 1));
                res.add(group.get(j));
                // validateResult strips myCards from res in place, so the returned list holds only
                // the cards to add.
                if (validateResult(res, topCard, pairSize * length, myCards)) return res;
            }
        }
        return null;
    }

    /**
     * The cards of group held in myCards, then the others from low to high.
     */
    private static List<TienLenCard> selectedFirst(List<TienLenCard> group, List<TienLenCard> myCards) {
        List<TienLenCard> res = new ArrayList<>();
        if (group == null) return res;
        List<TienLenCard> others = new ArrayList<>();
        for (TienLenCard c : group) {
            (myCards.contains(c) ? res : others).add(c);
        }
        Collections.sort(res);
        Collections.sort(others);
        res.addAll(others);
        return res;
    }

    /**
     * Accepts res when it has cardCount cards, holds all of myCards and its highest card beats
     * topCard (always when topCard is null); on success the myCards entries are removed from res.
     */
    protected boolean validateResult(List<TienLenCard> res, TienLenCard topCard, int cardCount, ArrayList<TienLenCard> myCards) {
        if (res.size() < cardCount) return false;
        if (!res.containsAll(myCards)) return false;
        // compareTo includes the suit, so a card of the same value in a higher suit still beats,
        // e.g. 2 of C over 2 of R.
        if (topCard != null && Collections.max(res).compareTo(topCard) <= 0) return false;
        // Mutates res, so res no longer holds the whole play.
        res.removeAll(myCards);
        return true;
    }
}
