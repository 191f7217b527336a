/*
 * Card type for this game, where the ace ranks above the king; every card is built once at class
 * load into a list and two lookup maps keyed by human code and encoded byte.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.Card;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MauBinhCard extends Card {

	public static final List<MauBinhCard> availableCards;
	public static final Map<String, MauBinhCard> cardsByHumanCodedValue;
	public static final Map<Byte, MauBinhCard> cardsByEncodedValue;
	
	static {
		availableCards = new LinkedList<MauBinhCard>();
		cardsByHumanCodedValue = new HashMap<String, MauBinhCard>();
		cardsByEncodedValue = new HashMap<Byte, MauBinhCard>();
		
		try {
			for (char type : cardTypes) {
				for (byte i = 1; i < 14; i++) {
					MauBinhCard c = new MauBinhCard();
					c.init(type, i);
					availableCards.add(c);
					cardsByHumanCodedValue.put(c.getHumanCodedValue(), c);
					cardsByEncodedValue.put(c.getEncoded(), c);
				}
			}
		} catch (Exception e) {
			GU.handleException(e);
		}
	}
	
	private int compareValue;
	private int evaluateValue;
	
	@Override
	protected void initSpecificValue() {
		// Value 1 (the ace) becomes 14. compareValue then adds the suit's index in cardTypes: a
		// king at suit index 2 gives 13*4+2 = 54, so ranks order first and suits only break ties.
		evaluateValue = getValue();
		// ace ranks highest
		if (evaluateValue < 2)
			evaluateValue += 13;
		compareValue = evaluateValue * 4;
		compareValue += cardTypes.indexOf(getType());
	}
	
	@Override
	public int compareTo(Card other) {
		return getCompareValue() - ((MauBinhCard)other).getCompareValue();
	}

	public int getCompareValue() {
		return compareValue;
	}

	@Override
	public int getEvaluateValue() {
		return evaluateValue;
	}
}
