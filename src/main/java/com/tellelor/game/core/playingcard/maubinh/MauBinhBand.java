/*
 * Classifies a hand of cards into a poker-style band and orders bands against each other. getBand
 * sorts a copy of the cards and tests the band kinds from strongest to weakest. It records the
 * deciding card, an optional second deciding card and the leftover kickers. compareTo ranks by
 * band type, then by those cards, then by the kickers from the highest down. Both helpers expect
 * cards already sorted ascending.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.tellelor.game.GU;
import com.tellelor.game.core.playingcard.CardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class MauBinhBand implements Comparable<MauBinhBand> {
	
	/**
	 * Band codes run 1 to 9 in rising strength; compareTo subtracts them directly, so numeric
	 * order is the ranking order.
	 */
	public static final int BAND_MAU_THAU = 1;
	public static final int BAND_DOI = BAND_MAU_THAU + 1;
	public static final int BAND_THU = BAND_DOI + 1;
	public static final int BAND_SAM_CO = BAND_THU + 1;
	public static final int BAND_SANH = BAND_SAM_CO + 1;
	public static final int BAND_THUNG = BAND_SANH + 1;
	public static final int BAND_CU_LU = BAND_THUNG + 1;
	public static final int BAND_TU_QUY = BAND_CU_LU + 1;
	public static final int BAND_THUNG_PHA_SANH = BAND_TU_QUY + 1;
	
	public static final Map<Integer, String> bandDescriptionMap;
	
	static {
		bandDescriptionMap = new HashMap<Integer, String>();
		for (int i = BAND_MAU_THAU; i <= BAND_THUNG_PHA_SANH; i++)
			bandDescriptionMap.put(i, GU.getString("POKER_BAND." + i));
	}
	
	public int type;
	public List<MauBinhCard> sourceCards;
	public MauBinhCard bestCard;
	/**
	 * Second deciding card, set only for straight flush, full house, flush, straight and two
	 * pairs; null for the other bands.
	 */
	public MauBinhCard nextBestCard;
	/**
	 * Kickers left after removing grouped ranks, in ascending order; null for straight flush, full
	 * house, flush and straight, in which case compareTo falls back to sourceCards.
	 */
	public List<MauBinhCard> orphanCards;
	
	public MauBinhBand(int type, MauBinhCard bestCard, MauBinhCard nextBestCard, List<MauBinhCard> orphanCards, List<MauBinhCard> sourceCards) {
		this.type = type;
		this.bestCard = bestCard;
		this.nextBestCard = nextBestCard;
		this.orphanCards = orphanCards;
		this.sourceCards = sourceCards;
	}

	/**
	 * Ties on band type are broken by bestCard, then nextBestCard where it decides, then kickers,
	 * all by getEvaluateValue, so suits never break a tie. A null bestCard comes only from an
	 * empty hand and sorts below any non-null one.
	 */
	@Override
	public int compareTo(MauBinhBand another) {
		int result = type - another.type;
		if (result != 0) return result;
		if (bestCard == null && another.bestCard != null) return -1;
		if (bestCard != null && another.bestCard == null) return 1;
		if (bestCard == null) return 0;
		
		result = bestCard.getEvaluateValue() - another.bestCard.getEvaluateValue();
		if (result != 0) return result;
		
		// Flush also stores a nextBestCard but is left out here, so its tie falls through to the
		// full sourceCards walk.
		switch (type) {
		case BAND_SANH:
		case BAND_THUNG_PHA_SANH:
		case BAND_THU:
		case BAND_CU_LU:
			result = nextBestCard.getEvaluateValue() - another.nextBestCard.getEvaluateValue();
			if (result != 0) return result;
			break;
		}
		
		if (orphanCards != null) {
			// Walks both lists from the end, where ascending lists keep their highest card:
			// kickers [4,9,13] and [5,9,13] tie on 13 and 9, then 4 - 5 gives -1.
			for (int i = 1, l = Math.min(orphanCards.size(), another.orphanCards.size()); i <= l; i++) {
				result = orphanCards.get(orphanCards.size() - i).getEvaluateValue()
					- another.orphanCards.get(another.orphanCards.size() - i).getEvaluateValue();
				if (result != 0) return result;
			}

			result = orphanCards.size() - another.orphanCards.size();
			if (result != 0) return result;
		} else {
			for (int i = 1, l = Math.min(sourceCards.size(), another.sourceCards.size()); i <= l; i++) {
				result = sourceCards.get(sourceCards.size() - i).getEvaluateValue()
					- another.sourceCards.get(another.sourceCards.size() - i).getEvaluateValue();
				if (result != 0) return result;
			}
			
			result = sourceCards.size() - another.sourceCards.size();
		}		
		return result;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(bandDescriptionMap.get(type));
		sb.append(' ');
		if (bestCard != null)
			sb.append(bestCard.getFormattedValue());
		
		switch (type) {
		case BAND_SANH:
		case BAND_THUNG_PHA_SANH:
			break;
		case BAND_THU:
		case BAND_CU_LU:
			sb.append(" & ");
			sb.append(nextBestCard.getFormattedValue());
			break;
		}
		return sb.toString();
	}

	/**
	 * Sorting first puts equal ranks next to each other and the highest card last, which
	 * removePairs and the last-card picks below depend on. An empty hand yields a high-card band
	 * with no bestCard; a single card is its own bestCard.
	 */
	public static MauBinhBand getBand(List<MauBinhCard> cards) {
		List<MauBinhCard> sortedCards = new ArrayList<MauBinhCard>(cards);
		Collections.sort(sortedCards);
		
		if (sortedCards.isEmpty()) return new MauBinhBand(BAND_MAU_THAU, null, null, sortedCards, sortedCards);
		if (sortedCards.size() == 1) return new MauBinhBand(BAND_MAU_THAU, sortedCards.get(0), null, sortedCards, sortedCards);

		boolean singleSuit = CardUtil.isSameType(sortedCards);
		CardUtil.CardsSummary<MauBinhCard> summary = CardUtil.summarize(sortedCards, true);
		
		// The first match returns. isStraight needs five distinct values and the flush test needs
		// five cards, so a three-card hand can only be three of a kind, a pair or high cards.
		if (singleSuit && isStraight(sortedCards)) {
			return new MauBinhBand(BAND_THUNG_PHA_SANH, sortedCards.get(sortedCards.size() - 1), sortedCards.get(sortedCards.size() - 2), null, sortedCards);
		} if (summary.maxPairSize >= 4) {
			return new MauBinhBand(BAND_TU_QUY, (MauBinhCard)summary.maxPairSizeCard, null, removePairs(sortedCards), sortedCards);
		} else if (summary.maxPairSize == 3 && summary.pairs.size() == 2) {
			MauBinhCard next;
			// Full house: take the second card of whichever group in summary.pairs does not share
			// the triple's rank.
			if (((MauBinhCard)summary.maxPairSizeCard).getEvaluateValue() != ((MauBinhCard)summary.pairs.get(1).get(0)).getEvaluateValue())
				next = (MauBinhCard)summary.pairs.get(1).get(1);
			else next = (MauBinhCard)summary.pairs.get(0).get(1);
			return new MauBinhBand(BAND_CU_LU, (MauBinhCard)summary.maxPairSizeCard, next,
				null, sortedCards);
		} else if (singleSuit && sortedCards.size() == 5) {
			return new MauBinhBand(BAND_THUNG, sortedCards.get(sortedCards.size() - 1), sortedCards.get(sortedCards.size() - 2), null, sortedCards);
		} else if (isStraight(sortedCards)) {
			return new MauBinhBand(BAND_SANH, sortedCards.get(sortedCards.size() - 1), sortedCards.get(sortedCards.size() - 2), null, sortedCards);
		} else if (summary.maxPairSize == 3) { // have "three of a kind"
			return new MauBinhBand(BAND_SAM_CO, (MauBinhCard)summary.maxPairSizeCard, null, removePairs(sortedCards), sortedCards);
		} else if (summary.maxPairSize == 2 && summary.pairs.size() == 2) { // have "two pairs"
			MauBinhCard next;
			if (((MauBinhCard)summary.pairs.get(0).get(0)).getEvaluateValue() > ((MauBinhCard)summary.pairs.get(1).get(0)).getEvaluateValue())
				next = (MauBinhCard)summary.pairs.get(1).get(1);
			else next = (MauBinhCard)summary.pairs.get(0).get(1);
			return new MauBinhBand(BAND_THU, (MauBinhCard)summary.maxPairCard, next,
				removePairs(sortedCards), sortedCards);
		} else if (summary.maxPairSize == 2 && summary.pairs.size() == 1) { // have a pair
			return new MauBinhBand(BAND_DOI, (MauBinhCard)summary.maxPairCard, null, removePairs(sortedCards), sortedCards);
		} else { // high cards
			return new MauBinhBand(BAND_MAU_THAU, sortedCards.get(sortedCards.size() - 1), null, sortedCards, sortedCards);
		}
	}

	/**
	 * Drops every card whose raw value occurs more than once and keeps singletons in order; equal
	 * values must sit together. Example: values [3,3,7,9,9,9] become [7].
	 */
	private static List<MauBinhCard> removePairs(List<MauBinhCard> cards) {
		List<MauBinhCard> result = new ArrayList<MauBinhCard>(cards);
		for (int i = 0; i < result.size() - 1; i++) {
			final int curVal = result.get(i).getValue();
			if (curVal == result.get(i + 1).getValue()) {
				int j = i + 1;
				do {
					result.remove(j);
				} while (j < result.size() && result.get(j).getValue() == curVal);
				result.remove(i); // also remove the first pair head card
				// Step back so the card that slid into index i is checked next.
				i--;
			}
		}
		return result;
	}

	/**
	 * True for five distinct consecutive evaluate values, or the ace-low run where the ace's 14
	 * stands in for 1.
	 */
	public static boolean isStraight(List<MauBinhCard> sortedCards) {
		TreeSet<Integer> t = new TreeSet<Integer>();
		for (MauBinhCard c : sortedCards) {
			t.add(c.getEvaluateValue());
		}
		if (t.size() != 5) return false;
		Integer preVal = t.first();
		// Three steps confirm the first four values are consecutive; the fifth is tested apart so
		// ace-low can pass, e.g. {2,3,4,5,14}: 14 is not 6, but the first value is 2.
		for (int i = 0; i < t.size() - 2; i++) {
			Integer next = t.higher(preVal);
			if (next != preVal + 1) return false; // cards value is not ranging enough
			preVal = next;
		}
		Integer next = t.higher(preVal);
		if (next == preVal + 1)
			return true;
		else if (t.first() == 2 && next == 14) // ace played low: A,2,3,4,5
			return true;
		else
			return false;
	}

}
