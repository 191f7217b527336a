/*
 * Converts between three card numberings: local ids that match Card's byte code, server ids with
 * the type order reversed, and text codes such as 3R. It also summarizes a hand into pairs,
 * triples, runs and type counts. The tables are built once in the static initializer, with an
 * entry for a face-down card, and summarize makes one pass over a sorted copy of the hand.
 */
package com.tellelor.game.core.playingcard;

import com.tellelor.util.IntegerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CardUtil {

	/**
	 * The result of summarize: counts and sizes are 0 and cards are null when nothing qualifies,
	 * except the two run sizes, which are at least 1.
	 */
	public static class CardsSummary<C extends Card> {

		/**
		 * Each entry holds two cards: a pair or triple adds one list, and four of a kind adds two.
		 */
		public List<List<C>> pairs;
		/**
		 * The last card of the highest-valued group of two or more equal cards.
		 */
		public C maxPairCard;
		public int maxPairSize;
		/**
		 * The last card of the first group that reaches maxPairSize; a later group of the same
		 * size does not replace it.
		 */
		public C maxPairSizeCard;
		public int maxSequenceSize;
		public C maxSequenceCard;
		public int maxSequencePairSize;
		public C maxSequencePairCard;
		public int numberOfTriplePair;
		/**
		 * Four of a kind is also counted in numberOfTriplePair.
		 */
		public int numberOfQuadPair;
		public int maxSameTypeSize;
		public Map<Character, IntegerHolder> cardCountByType;
		public int redCount;
		public int blackCount;
	}

	public static Map<Byte, Byte> idBySvrId = new LinkedHashMap<Byte, Byte>();
	public static Map<String, Byte> idByHumanCode = new LinkedHashMap<String, Byte>();
	public static Map<Byte, Byte> svrIdById = new LinkedHashMap<Byte, Byte>();
	public static Map<Byte, String> humanCodeById = new LinkedHashMap<Byte, String>();
	public static char[] cardTypes = { 'b', 't', 'r', 'c' };
	static {
		for (int i = 0; i < cardTypes.length; i++) {
			char type = cardTypes[i];
			int pGap = i * 13;
			for (int value = 1; value < 14; value++) {
				// For 3R, i is 2, so id = 26 + 2 = 28 and svrId = 13 + 2 = 15.
				byte svrId = (byte) ((3 - i) * 13 + value - 1), id = (byte) (pGap + value - 1);
				String humanCode = ((value == 1 ? "A" : value == 11 ? "J" : value == 12 ? "Q" : value == 13 ? "K" : String
						.valueOf(value)) + type).toUpperCase();

				// idBySvrId is keyed by svrId and returns id, and
				// svrIdById does the opposite. humanCodeById and idByHumanCode are keyed by and
				// return svrId.
				idBySvrId.put(svrId, id);
				svrIdById.put(id, svrId);
				idByHumanCode.put(humanCode, svrId);
				humanCodeById.put(svrId, humanCode);
			}
		}
		// The face-down card has server id -1 and the text code BACK.
		CardUtil.idBySvrId.put((byte) -1, PlayingCardSprite.CLOSED_ID);
		CardUtil.svrIdById.put(PlayingCardSprite.CLOSED_ID, (byte) -1);
		CardUtil.idByHumanCode.put("BACK", (byte) -1);
		CardUtil.humanCodeById.put((byte) -1, "BACK");
	}

	public static byte[] svrIdsToIds(byte svrIds[]) {
		byte ids[] = new byte[svrIds.length];
		for (int i = 0; i < svrIds.length; i++) {
			// An id missing from the table makes get return null, which throws
			// NullPointerException on unboxing; the other three converters behave the same way.
			ids[i] = idBySvrId.get(svrIds[i]);

		}
		return ids;
	}

	public static byte[] idsToSvrIds(byte ids[]) {
		byte svrIds[] = new byte[ids.length];
		for (int i = 0; i < ids.length; i++) {
			svrIds[i] = svrIdById.get(ids[i]);
		}
		return svrIds;
	}

	public static byte[] humanCodesToIds(String[] humanCodes) {
		byte[] ids = new byte[humanCodes.length];
		for (int i = 0; i < humanCodes.length; i++) {
			// The values in idByHumanCode are server ids, so 3R yields 15.
			ids[i] = idByHumanCode.get(humanCodes[i]);
		}
		return ids;
	}

	public static String[] idsToHumanCodes(byte[] ids) {
		String[] humanCodes = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// humanCodeById is keyed by server id, so the ids passed here must be server ids.
			humanCodes[i] = humanCodeById.get(ids[i]);
		}
		return humanCodes;
	}

	public static <C extends Card> boolean isSameType(List<C> cards) {
		// An empty or one-card list counts as a single type; isBlack and isRed also return true
		// for an empty list.
		for (int i = 1; i < cards.size(); i++) {
			if (cards.get(i - 1).getType() != cards.get(i).getType()) {
				return false;
			}
		}
		return true;
	}

	public static <C extends Card> boolean isBlack(List<C> cards) {
		for (C card : cards) {
			char type = card.getType();
			if (type != 'B' && type != 'T') {
				return false;
			}
		}
		return true;
	}

	public static <C extends Card> boolean isRed(List<C> cards) {
		for (C card : cards) {
			char type = card.getType();
			if (type != 'R' && type != 'C') {
				return false;
			}
		}
		return true;
	}

	public static <C extends Card> CardsSummary<C> summarize(List<C> cards,
			boolean allowAceToWrap) {
		return summarize(cards, allowAceToWrap, false);
	}

	public static <C extends Card> CardsSummary<C> summarize(List<C> cards,
			boolean allowAceToWrap, boolean preferSmallerKickerOnFullHouse) {

		CardsSummary<C> summary = new CardsSummary<C>();
		summary.pairs = new LinkedList<List<C>>();
		C lastPairCard = null, lastSeqCard = null, seqPairCard = null;
		int lastSeqValue = 0, seqPairSize = 0, seqSize = 0;
		// whether the previous group of equal cards was a pair
		boolean lastIsPair = false;
		summary.maxPairCard = null;
		summary.maxPairSize = 0;
		summary.maxPairSizeCard = null;
		summary.maxSequenceSize = 0;
		summary.maxSequenceCard = null;
		summary.maxSequencePairSize = 0;
		summary.maxSequencePairCard = null;
		summary.numberOfTriplePair = 0;
		summary.numberOfQuadPair = 0;
		summary.maxSameTypeSize = 0;
		summary.redCount = 0;
		summary.blackCount = 0;
		// Sorting a copy leaves the caller's list unchanged, and ascending order puts equal values
		// next to each other for the group scan below.
		List<C> rankedCards = new ArrayList<C>(cards);
		Collections.sort(rankedCards);
		Map<Character, IntegerHolder> cardCountByType = new HashMap<Character, IntegerHolder>();
		for (int i = 0; i < rankedCards.size(); i++) {
			char type = rankedCards.get(i).getType();
			IntegerHolder count = cardCountByType.get(type);
			if (count == null) {
				count = new IntegerHolder(1);
				cardCountByType.put(type, count);
			} else {
				count.value++;
			}
		}
		summary.cardCountByType = cardCountByType;
		for (Map.Entry<Character, IntegerHolder> entry : cardCountByType.entrySet()) {
			if (summary.maxSameTypeSize < entry.getValue().value) {
				summary.maxSameTypeSize = entry.getValue().value;
			}
			if (entry.getKey() == 'C' || entry.getKey() == 'R') {
				summary.redCount += entry.getValue().value;
			} else {
				summary.blackCount += entry.getValue().value;
			}
		}
		for (int i = 0; i < rankedCards.size(); i++) {
			int id = rankedCards.get(i).getEvaluateValue();

			// PAIR

			int j = i + 1;

			// The last card has no neighbour, so it skips the group check and leaves the pair run
			// open for the flush after the loop.
			if (j < rankedCards.size()) {
				boolean continuesSeqPair = false;
				if (rankedCards.get(j).getEvaluateValue() == id) {
					summary.maxPairCard = rankedCards.get(j);
					lastPairCard = rankedCards.get(j);
					int size = 2;
					List<C> pair = new LinkedList<C>();
					pair.add(rankedCards.get(i));
					pair.add(rankedCards.get(j));
					summary.pairs.add(pair);
					if (j + 1 < rankedCards.size()
							&& rankedCards.get(j + 1).getEvaluateValue() == id) {
						j++;
						summary.maxPairCard = rankedCards.get(j);
						lastPairCard = rankedCards.get(j);
						size = 3;
						if (j + 1 < rankedCards.size()
								&& rankedCards.get(j + 1).getEvaluateValue() == id) {
							j++;
							summary.maxPairCard = rankedCards.get(j);
							lastPairCard = rankedCards.get(j);
							size = 4;

							// Four of a kind is recorded as two pairs, each in its own list.
							i += 2;
							pair = new LinkedList<C>();
							// After i += 2, the second pair is the third and fourth cards of the
							// group.
							pair.add(rankedCards.get(i));
							pair.add(rankedCards.get(j));
							summary.pairs.add(pair);
						}
						if (size >= 4) {
							summary.numberOfQuadPair++;
						}
						if (size >= 3) {
							summary.numberOfTriplePair++;
						}
					}
					// A pair extends the pair run when the previous group was also a pair one
					// value lower; seqPairSize counts steps, so pairs of 4, 5 and 6 reach 2.
					if (lastIsPair
							&& (allowAceToWrap || id != 15)
							&& id == lastSeqValue + 1) {
						seqPairSize++;
						seqPairCard = rankedCards.get(j);
						continuesSeqPair = true;
					}
					if (summary.maxPairSize < size) {
						summary.maxPairSize = size;
						summary.maxPairSizeCard = lastPairCard;
					}
					lastIsPair = true;
				} else {
					// A single card breaks the pair run, and j = i keeps i where it is.
					j = i;
					lastIsPair = false;
				}
				if (!continuesSeqPair) {
					if (summary.maxSequencePairSize < seqPairSize) {
						summary.maxSequencePairSize = seqPairSize;
						summary.maxSequencePairCard = seqPairCard;
					}

					// Moving i to the group's last card makes the loop's i++ land on the next
					// value, so each group is handled once.
					i = j;
					seqPairSize = 0;
				} else {
					i = j;
				}
			}

			// With the flag set and a value of 3, the normal run rule does not apply: the scan
			// walks back from the highest card, stops at the first value above 2, and adds one
			// step for a 2 plus one more if an ace was also seen.
			if (preferSmallerKickerOnFullHouse && id == 3) {
				// search for big kicker
				int k = rankedCards.size() - 1;
				boolean isA = false;
				boolean is2 = false;
				while (k > i) {
					int val = rankedCards.get(k).getValue();
					if (val > 2) {
						break;
					} else if (val == 2) {
						is2 = true;
					} else if (val == 1) {
						isA = true;
					}
					k--;
				}
				if (is2) {
					seqSize++;
					if (isA) {
						seqSize++;
					}
					lastSeqCard = rankedCards.get(i);
				}
			} else {
				// Straight
				if (allowAceToWrap || id != 15) {
					// For 4, 5, 6, the 4 has no predecessor and resets seqSize to 0, then the 5
					// and the 6 raise it to 2.
					if (id == lastSeqValue + 1) {
						seqSize++;
						lastSeqCard = rankedCards.get(i);
					} else {
						if (summary.maxSequenceSize < seqSize) {
							summary.maxSequenceSize = seqSize;
							summary.maxSequenceCard = lastSeqCard;
						}
						seqSize = 0;
					}
				} else {
					if (summary.maxSequenceSize < seqSize) {
						summary.maxSequenceSize = seqSize;
						summary.maxSequenceCard = lastSeqCard;
					}
					seqSize = 0;
				}
			}
			lastSeqValue = id;
		}

		// A run is only recorded when it breaks, so runs still open at the end are recorded here.
		if (summary.maxSequenceSize < seqSize) {
			summary.maxSequenceSize = seqSize;
			summary.maxSequenceCard = lastSeqCard;
		}
		if (summary.maxSequencePairSize < seqPairSize) {
			summary.maxSequencePairSize = seqPairSize;
			summary.maxSequencePairCard = seqPairCard;
		}

		// Converts step counts into card counts: the 4, 5, 6 run becomes 3, and a hand with no run
		// still reports 1.
		summary.maxSequenceSize++;
		summary.maxSequencePairSize++;
		return summary;
	}
}
