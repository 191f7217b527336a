/*
 * Represents a playing card by a suit code and a value from 1 to 13, and keeps a one-byte encoding
 * of both in step with them. Each init path (from suit and value, from the byte, or from a text
 * such as "10R") sets all three fields and then calls the subclass hook. Formatting helpers turn
 * value and suit into display text. Equality and hashing use suit and value only.
 */
package com.tellelor.game.core.playingcard.ai;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class Card implements Comparable<Card> {
  /**
   * The order of this list fixes the encoding: B is 0, T 1, R 2 and C 3, so encoded cards run from
   * 0 to 51.
   */
  public static final List<Character>     cardTypes           = Arrays.asList(
                                                                  'B',
                                                                  'T',
                                                                  'R',
                                                                  'C');
  /**
   * From the {@code char} code of each card type to formatted type names.
   */
  public static final Map<Character, String> cardTypeNamesByCode = new HashMap<>();
  static {
    cardTypeNamesByCode.put('R',    "rô");
    cardTypeNamesByCode.put('C',    "cơ");
    cardTypeNamesByCode.put('B',    "bích");
    cardTypeNamesByCode.put('T',    "tép");
  }

  /**
   * Index of the type in {@link #cardTypes} times 13, plus value minus 1.
   */
  private byte        encoded;
  private char        type;
  private byte        value;
  /**
   * @param formatCardNum card value, 1-13
   * @return A, J, Q, K or the number itself
   */
  public static String getFormattedValue(int formatCardNum) {
    if (formatCardNum == 1) return "A";
    if (formatCardNum == 13) return "K";
    if (formatCardNum == 12) return "Q";
    if (formatCardNum == 11) return "J";

    // Values 2 to 10 come back as their digits, for example 7 gives "7".
    return formatCardNum + "";
  }
  public static String getFormattedType(char type) {
    // A code not in the map gives null, since HashMap.get returns null for a missing key.
    return cardTypeNamesByCode.get(type);
  }
  public String getFormattedName() {
    return getFormattedValue() + " " + getFormattedType();
  }
  public String getHumanCodedValue() {
    return getFormattedValue() + getType();
  }
  public String getFormattedValue() {
    return getFormattedValue(getValue());
  }
  public String getFormattedType() {
    return getFormattedType(getType());
  }


  public void init(char type, byte value) {
    this.type = type;
    this.value = (byte) value;
    // For example T (index 1) with value 12 gives 1*13+12-1 = 24. The type must be one of the four
    // listed codes.
    this.encoded = (byte) (cardTypes.indexOf(type) * 13 + this.value - 1);

    initSpecificValue();
  }
  public void init(byte encoded) {
    // Reverses the encoding: 24/13 = 1 picks T and 24%13+1 = 12 gives Q, so both init methods
    // agree.
    this.type = cardTypes.get((byte) (encoded / 13));
    this.value = (byte) (encoded % 13 + 1);
    this.encoded = encoded;

    initSpecificValue();
  }
  public void initFromHumanCodedValue(String humanCoded) {
    // Upper-casing first lets "qc" read the same as "QC".
    humanCoded = humanCoded.toUpperCase();
    // The suit is always the last character and the value is everything before it, so "10R" gives
    // value text "10" and suit R.
    int typeDiff = humanCoded.length() - 1;
    char type = humanCoded.charAt(typeDiff);
    char strCardValue = humanCoded.charAt(0);

    byte cardValue;
    switch (strCardValue) {
    case 'A':
      cardValue = (byte) 1;
      break;
    case 'J':
      cardValue = (byte) 11;
      break;
    case 'Q':
      cardValue = (byte) 12;
      break;
    case 'K':
      cardValue = (byte) 13;
      break;
    default:
      // Number cards are parsed from the whole prefix, not just the first character, so "10" is
      // read as 10. Text that is not a number makes Byte.valueOf throw NumberFormatException.
      cardValue = Byte.valueOf(humanCoded.substring(0, typeDiff));
    }

    init(type, (byte) cardValue);
  }

  public void setType(char type) throws Exception {
    // Lower-case codes are accepted and stored upper-case.
    type = Character.toUpperCase(type);
    if (type != 'R' && type != 'C' &&
        type != 'B' && type != 'T') {
      throw new Exception("Only support R,C,B,T");
    }
    this.type = type;
  }
  public void setValue(byte value) throws Exception {
    if (value < 1 || value > 13) throw new Exception("1-13");
    this.value = value;
  }

  @Override
  public String toString() {
    return getHumanCodedValue();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (!(obj instanceof Card))
      return false;
    Card other = (Card) obj;
    if (type != other.type)
      return false;
    if (value != other.value)
      return false;
    return true;
  }
  /**
   * Orders by value alone, so cards of different suits with the same value compare as 0 even
   * though equals says they differ.
   */
  @Override
  public int compareTo(Card other) {
    return this.getValue() - other.getValue();
  }

  /**
   * The output bytes follow the list's iteration order, one byte per card.
   */
  public static <T extends Card> byte[] encode(List<T> cards) throws Exception {
    byte[] encodedCards = new byte[cards.size()];
    int index = 0;
    for (T card : cards) {
      encodedCards[index++] = card.getEncoded();
    }
    return encodedCards;
  }
  public static <T extends Card> byte encode(T card) throws Exception {
    return card.getEncoded();
  }
  /**
   * Called at the end of each init so subclasses can derive their own values.
   */
  protected abstract void initSpecificValue();

  public byte getEncoded() {
    return encoded;
  }
  public int getEvaluateValue() {
    return value;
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
