/*
 * Phom card with a value-then-type sort key, a registry of every type and value, and the hand
 * arranger that turns encoded ids into a display order. sortPlayerCardIds decodes the ids and lets
 * Util.findBestBands pick bands. It orders bands holding wind cards first, then other bands, then
 * leftover cards with the isolated ones last. It then flattens the result back to ids without the
 * wind cards.
 */
package com.tellelor.game.core.playingcard.phom.ai;

import com.tellelor.game.core.playingcard.ai.Card;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PhomCard extends Card {
    public static final List<PhomCard> availableCards = new LinkedList<>();
    public static final Map<String, PhomCard> cardsByHumanCodedValue = new HashMap<>();
    private int evaluateValue;
    private int compareValue;

    static {
        // Builds one card for each type in cardTypes and each value 1 to 13, indexed by its
        // human-coded name so Util can look cards up by string.
        for (char type : cardTypes) {
            for (byte i = 1; i < 14; i++) {
                PhomCard card = create(type, i);
                availableCards.add(card);
                cardsByHumanCodedValue.put(card.getHumanCodedValue(), card);
            }
        }
    }

    public static PhomCard create(char type, byte value) {
        PhomCard card = new PhomCard();
        card.init(type, value);
        return card;
    }

    public static PhomCard create(byte encodedValue) {
        PhomCard card = new PhomCard();
        card.init(encodedValue);
        return card;
    }

    public static PhomCard create(String humanCodedValue) {
        PhomCard card = new PhomCard();
        card.initFromHumanCodedValue(humanCodedValue);
        return card;
    }

    @Override
    protected void initSpecificValue() {
        this.evaluateValue = this.getValue();
        // Sorts by value first, then by type position: value 5 with its type at index 2 gives
        // 5*4+2 = 22, while the 6 of the type at index 0 gives 24.
        this.compareValue = this.evaluateValue * 4 + cardTypes.indexOf(this.getType());
    }

    @Override
    public int compareTo(Card o) {
        // Casts the argument, so it can only compare against other PhomCards.
        return this.getCompareValue() - ((PhomCard) o).getCompareValue();
    }

    public static List<PhomCard> fromIds(List<Byte> encodedCards) {
        List<PhomCard> cards = new LinkedList<>();
        for (Byte e : encodedCards) {
            cards.add(create(e));
        }
        return cards;
    }

    public static List<Byte> sortPlayerCardIds(List<Byte> playerCardIds, List<Byte> windCardIds, List<Byte> allCardIds) {
        List<List<PhomCard>> sorted = sortPlayerCards(
                PhomCard.fromIds(playerCardIds), PhomCard.fromIds(windCardIds), PhomCard.fromIds(allCardIds)
        );

        List<Byte> l = new LinkedList<>();
        for (List<PhomCard> band : sorted) {
            for (PhomCard card : band) {
                l.add(card.getEncoded());
            }
        }

        //exclude wind cards
        l.removeAll(windCardIds);


        return l;
    }

    private static List<List<PhomCard>> sortPlayerCards(List<PhomCard> playerCards, List<PhomCard> windCards, List<PhomCard> allCards) {
        List<List<PhomCard>> sorted = new LinkedList<>();
        BestBandsResult bestBandsResult = new BestBandsResult();
        bestBandsResult.reset();
        // Runs the search with a 9-card target and nothing skipped, the same setup
        // Util.isValidBands uses.
        Util.findBestBands(playerCards, windCards, bestBandsResult, 9, 0);

        List<PhomCard> loneCards = new LinkedList<>(playerCards);
        Collections.sort(loneCards);
        if (bestBandsResult.bestBands != null) {
            List<List<PhomCard>> windBands = new LinkedList<>();
            List<List<PhomCard>> normalBands = new LinkedList<>();
            for (List<PhomCard> band : bestBandsResult.bestBands) {
                if (bandContainsWindCards(band, windCards)) {
                    windBands.add(band);
                } else {
                    normalBands.add(band);
                }
                // Whatever is not in a chosen band stays in loneCards, already in card order.
                loneCards.removeAll(band);
            }

            if (!windBands.isEmpty()) {
                sorted.addAll(windBands);
            }
            if (!normalBands.isEmpty()) {
                sorted.addAll(normalBands);
            }
        }
        // Wind cards are dropped from the leftovers; banded ones were already removed with their
        // band.
        loneCards.removeAll(windCards);
        List<PhomCard> realLoneCards = new LinkedList<>();
        for (PhomCard loneCard : loneCards) {
            if (isLoneCard(loneCard, loneCards, allCards)) {
                realLoneCards.add(loneCard);
            }
        }
        // Moving isolated cards to the end keeps the others in sorted order ahead of them; the
        // leftover list is appended even when empty.
        loneCards.removeAll(realLoneCards);
        loneCards.addAll(realLoneCards);
        sorted.add(loneCards);

        return sorted;
    }

    /**
     * Returns false as soon as another leftover card passes one of three checks against allCards.
     * The first is equal value, where allCards holds fewer than two cards of that value. The
     * second is same type and adjacent, where allCards lacks the value just below or just above
     * the pair. The third is same type two apart, where allCards lacks the value in between.
     * Example: a 5 and 6 of one type with no 4 of that type in allCards make the 5 non-isolated.
     */
    private static boolean isLoneCard(PhomCard card, List<PhomCard> otherCards, List<PhomCard> allCards) {
        for (PhomCard otherCard : otherCards) {
            // Skips the card itself, which is also in the list it is checked against.
            if (card.getEncoded() == otherCard.getEncoded()) {
                continue;
            }
            int value = card.getValue();
            int otherValue = otherCard.getValue();
            if (card.getValue() == otherCard.getValue()) {
                //count card
                if (countCardWithValue(allCards, card.getValue()) < 2) {

                    return false;
                }
            } else {
                char type = card.getType();

                if (type == otherCard.getType()) {
                    int distance = otherValue - value;
                    if (Math.abs(distance) <= 1) {
                        //check left right
                        if (!isCardExists(allCards, Math.min(value, otherValue) - 1, type) ||
                                !isCardExists(allCards, Math.max(value, otherValue) + 1, type)) {

                            return false;
                        }
                    } else {
                        if (Math.abs(distance) == 2) {
                            //check middle
                            if (!isCardExists(allCards, Math.min(value, otherValue) + 1, type)) {

                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    public static int countCardWithValue(List<PhomCard> cards, int value) {
        int c = 0;
        for (PhomCard card : cards) {
            if (card.getValue() == value) {
                c++;
            }
        }
        return c;
    }

    public static boolean isCardExists(List<PhomCard> cards, int value, char type) {
        for (PhomCard card : cards) {
            if (card.getValue() == value && card.getType() == type) {
                return true;
            }
        }
        return false;
    }

    public static boolean bandContainsWindCards(List<PhomCard> band, List<PhomCard> windCards) {
        for (PhomCard card : band) {
            // List.contains matches through the cards' equals, not identity.
            if (windCards.contains(card)) {
                return true;
            }
        }
        return false;
    }

    public int getCompareValue() {
        return this.compareValue;
    }

    @Override
    public int getEvaluateValue() {
        return this.evaluateValue;
    }
}
