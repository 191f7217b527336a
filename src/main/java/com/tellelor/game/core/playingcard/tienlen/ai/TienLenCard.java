package com.tellelor.game.core.playingcard.tienlen.ai;

import com.tellelor.game.core.playingcard.ai.Card;

import java.util.LinkedList;
import java.util.List;

/**
 * Card in tien len order: 3 lowest, then up to K, A and 2 highest; equal values order by suit as
 * in {@link #cardTypes} (B, T, R, C).
 */
public class TienLenCard extends Card {
    private int evaluateValue;
    private int compareValue;

    public static TienLenCard create(byte encodedValue) {
        TienLenCard card = new TienLenCard();
        card.init(encodedValue);
        return card;
    }

    public static TienLenCard create(String humanCodedValue) {
        TienLenCard card = new TienLenCard();
        card.initFromHumanCodedValue(humanCodedValue);
        return card;
    }

    public static List<TienLenCard> fromIds(List<Byte> encodedCards) {
        // Keeps the order of encodedCards; a null element fails when it is unboxed.
        List<TienLenCard> cards = new LinkedList<>();
        for (Byte e : encodedCards) {
            cards.add(create(e));
        }
        return cards;
    }

    @Override
    protected void initSpecificValue() {
        // A (1) becomes 14 and 2 becomes 15, so evaluate values run 3 to 15.
        this.evaluateValue = this.getValue() < 3 ? this.getValue() + 13 : this.getValue();
        // Value times 4 plus suit index gives each card a unique order, e.g. 2 of C gives 15*4+3.
        this.compareValue = this.evaluateValue * 4 + cardTypes.indexOf(this.getType());
    }

    @Override
    public int compareTo(Card o) {
        // Throws ClassCastException for any other Card. Subtraction cannot overflow, since compare
        // values run from 12 (3 of B) to 63 (2 of C).
        return this.compareValue - ((TienLenCard) o).compareValue;
    }

    @Override
    public int getEvaluateValue() {
        return this.evaluateValue;
    }
}
