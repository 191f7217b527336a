/*
 * Represents a playing card as a type letter (B, T, R or C) and a value from 1 to 13, kept in step
 * with a byte code typeIndex*13 + value - 1 that runs from 0 to 51. A card can be built from that
 * code, from a text code such as 10B, or from type and value; each path sets the byte code, and
 * the init paths then call initSpecificValue. Equality and hashing use type and value, while
 * ordering uses value alone.
 */
package com.tellelor.game.core.playingcard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Card implements Comparable<Card> {

    /**
     * A letter's index in this list is its type index in the byte code, so B is 0 and C is 3.
     */
    public static final List<Character> cardTypes = Arrays.asList(new Character[]{'B', 'T', 'R', 'C'});
    public static final Map<Character, String> cardTypeNamesByCode = new HashMap<>();

    static {
        cardTypeNamesByCode.put('R', "rô");
        cardTypeNamesByCode.put('C', "cơ");
        cardTypeNamesByCode.put('B', "bích");
        cardTypeNamesByCode.put('T', "tép");
    }

    /**
     * Takes a type index from 0 to 3 (a card code divided by 13), not a whole card code.
     */
    public static char getCardType(byte encoded) {
        return cardTypes.get(encoded);
    }

    public String getFormattedName() {
        return getFormattedValue() + " " + getFormattedType();
    }

    /**
     * 3R
     * 4B
     * 6T
     * ...
     */
    public String getHumanCodedValue() {
        return getFormattedValue() + getType();
    }

    public String getFormattedValue() {
        return getFormattedValue(getValue());
    }

    public String getFormattedType() {
        return getFormattedType(getType());
    }

    public static String getFormattedValue(int value) {
        return (value == 1) ? "A" : (value == 13) ? "K" : (value == 12) ? "Q" : (value == 11) ? "J" : String.valueOf(value);
    }

    public static String getFormattedType(char type) {
        return cardTypeNamesByCode.get(type);
    }

    public void init(char type, byte value) {
        this.type = type;
        this.value = value;
        updateEncoded();
        initSpecificValue();
    }

    /**
     * Inverse of updateEncoded: 28 gives 28/13 = 2, type R, and 28 % 13 + 1 = 3, so the card is
     * 3R.
     */
    public void init(byte encoded) {
        this.type = cardTypes.get(encoded / 13);
        this.value = (byte) ((encoded % 13) + 1);
        this.encoded = encoded;
        initSpecificValue();
    }

    /**
     * Parses codes such as 3R, 10B or KC: the value followed by the type.
     */
    public void initFromHumanCodedValue(String humanCoded) {
        // Input is upper-cased, so 3r also works; unless the first character is A, J, Q or K,
        // everything before the last character is parsed as a number, and a non-numeric prefix
        // throws NumberFormatException.
        String upper = humanCoded.toUpperCase();
        char type = upper.charAt(upper.length() - 1);
        char firstC = upper.charAt(0);
        byte value;
        switch (firstC) {
            case 'A':
                value = 1;
                break;
            case 'J':
                value = 11;
                break;
            case 'Q':
                value = 12;
                break;
            case 'K':
                value = 13;
                break;
            default:
                value = Byte.valueOf(upper.substring(0, upper.length() - 1));
        }
        init(type, value);

    }

    /**
     * For example, KC has type index 3 and value 13, giving 3*13 + 12 = 51.
     */
    public static byte humanCodeToEncodedId(String code) {
        Card card = new Card();
        card.initFromHumanCodedValue(code);
        return card.getEncoded();
    }

    public void setType(char type) throws Exception {
        type = Character.toUpperCase(type);
        switch (type) {
            case 'R':
            case 'C':
            case 'B':
            case 'T':
                this.type = type;
                updateEncoded();
                break;
            default:
                throw new Exception("Only support R,C,B,T");
        }
    }

    public void setValue(byte value) throws Exception {
        if (value < 1 || value > 13) {
            throw new Exception("1-13");
        }
        this.value = value;
        updateEncoded();
    }

    private void updateEncoded() {
        // For 3R, R has index 2, so the code is 2*13 + 3 - 1 = 28.
        this.encoded = (byte) (cardTypes.indexOf(type) * 13 + value - 1);
    }

    private char type;
    private byte value;
    private byte encoded;

    @Override
    public String toString() {
        return getHumanCodedValue();
    }

    /**
     * Hook for subclasses, called at the end of both init methods but not by setType or setValue.
     */
    protected void initSpecificValue() {
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Card)) {
            return false;
        }
        Card other = (Card) obj;
        // The byte code is left out because it follows from type and value; hashCode uses the same
        // two fields.
        return type == other.type && value == other.value;
    }

    public int getEvaluateValue() {
        return value;
    }

    @Override
    public int compareTo(Card other) {
        // Orders by value only, so two cards with the same value and different types compare as 0
        // even though equals says they differ; a stable sort keeps their input order.
        return this.getValue() - other.getValue();
    }

    public static <T extends Card> byte[] encode(List<T> cards) throws Exception {
        byte[] encoded = new byte[cards.size()];
        int i = 0;
        for (T card : cards) {
            encoded[i++] = card.getEncoded();
        }
        return encoded;
    }

    public static <T extends Card> byte encode(T card) throws Exception {
        return card.getEncoded();
    }

    public byte getEncoded() {
        return encoded;
    }

    public char getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + type;
        result = prime * result + value;
        return result;
    }
}
