/*
 * Searches for the best split of a Phom hand into bands (one value across several types, or
 * consecutive values of one type), plus small rule helpers. The public five-argument findBestBands
 * walks the hand from its lowest card. The overload taking a card tries every set and run that
 * starts with it. The private overload pushes a band onto the shared BestBandsResult, records it,
 * recurses on the remaining cards and pops it again. Cards passed over count as unmerged through
 * predictStartRemainValue, and the search stops once maxCardCount cards are merged.
 */
package com.tellelor.game.core.playingcard.phom.ai;

import com.tellelor.util.AppException;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class Util {
    public static final int FP_WINNER = 0;
    public static final int FP_RANDOM = 2;

    public static final int MAX_CARD_COUNT = 9;
    public static final int MAX_RUBBISH_CARD_COUNT = 4;
    /**
     * Rows are positions in the list of the other types: the first row asks for the same value at
     * positions 0, 1 and 2, the other rows at two of them.
     */
    private static final int[][] typeCases = new int[][]{
            {0, 1, 2},
            {0, 1},
            {0, 2},
            {1, 2}
    };

    public static int determineFirstTurnPlayerType(String name) throws Exception {
        int firstPlayerCode;
        // Matching ignores case, so "random" also maps to FP_RANDOM; any other name throws
        // AppException.
        if (name.equalsIgnoreCase("Random")) {
            firstPlayerCode = FP_RANDOM;
        } else if (name.equalsIgnoreCase("Winner")) {
            firstPlayerCode = FP_WINNER;
        } else {
            throw new AppException("First player type=" + name + " not supported");
        }
        return firstPlayerCode;
    }

    public static boolean isWhiteWin(List<PhomCard> playerCards, List<PhomCard> windCards, int maxCardCount) {
        BestBandsResult bestBandsResult = new BestBandsResult();
        bestBandsResult.reset();
        findBestBands(playerCards, windCards, bestBandsResult, maxCardCount, 0);
        return bestBandsResult.bestNumberOfMergedCard >= maxCardCount;
    }

    public static boolean isValidBands(List<PhomCard> playerCards, List<PhomCard> windCards) {
        BestBandsResult bestBandsResult = new BestBandsResult();
        bestBandsResult.reset();
        findBestBands(playerCards, windCards, bestBandsResult, 9, 0);
        // Null means no arrangement passed update, that is, none put every wind card in its own
        // band.
        return bestBandsResult.bestBands != null;
    }

    public static void findBestBands(List<PhomCard> playerCards, List<PhomCard> windCards,
                                     BestBandsResult bestBandsResult, int maxCardCount, int predictStartRemainValue) {
        //sorted by value, from low to high
        LinkedList<PhomCard> availableCards = new LinkedList<>(playerCards);
        Collections.sort(availableCards);
        // Fewer than three cards cannot form a band, so the loop ends there.
        while (availableCards.size() > 2) {
            PhomCard current = availableCards.removeFirst();
            findBestBands(availableCards, windCards, bestBandsResult, current, maxCardCount, predictStartRemainValue);
            // The card just tried has left availableCards, so its value is carried as unmerged;
            // after a lowest card of value 2, the next round starts 2 higher.
            predictStartRemainValue += current.getEvaluateValue();
            if (bestBandsResult.bestNumberOfMergedCard >= maxCardCount) {
                //current best is top
                break;
            }
        }
    }

    public static void findBestBands(List<PhomCard> playerCards, List<PhomCard> windCards,
                                     BestBandsResult bestBandsResult, PhomCard current, int maxCardCount, int predictStartRemainValue) {

        List<Character> placeHolder = new LinkedList<>();
        for (char type : PhomCard.cardTypes) {
            if (type == current.getType()) {
                //ignore this
            } else {
                placeHolder.add(type);
            }
        }

        int currentValue = current.getValue();

        for (int[] typeCase : typeCases) {
            List<PhomCard> band = new LinkedList<>();
            band.add(current);
            boolean missSet = false;
            for (int i : typeCase) {
                char type = placeHolder.get(i);
                String typeName = String.valueOf(type);
                String cardName;
                switch (currentValue) {
                    case 11:
                        cardName = "J";
                        break;
                    case 12:
                        cardName = "Q";
                        break;
                    case 13:
                        cardName = "K";
                        break;
                    case 1:
                        cardName = "A";
                        break;
                    default:
                        cardName = String.valueOf(currentValue);
                }
                cardName += typeName;
                // Looks the card up by rank text plus type character; if playerCards lacks it,
                // this set attempt ends.
                PhomCard card = PhomCard.cardsByHumanCodedValue.get(cardName);
                if (playerCards.contains(card)) {
                    band.add(card);
                } else {
                    missSet = true;
                    break;
                }
            }

            if (!missSet) {
                // got a set
                findBestBands(playerCards, windCards, bestBandsResult, band, maxCardCount, predictStartRemainValue);
                if (bestBandsResult.bestNumberOfMergedCard >= maxCardCount) {
                    return;
                }
            }
        }

        List<PhomCard> miniChain = new LinkedList<>();
        miniChain.add(current);
        //for string

        String typeName = String.valueOf(current.getType());
        // Runs only go upward from current and stop at 13 or at the first gap, so an ace can only
        // start a run. Every prefix of three or more is tried: 4, 5, 6, 7 of one type yields bands
        // 4-5-6 and 4-5-6-7.
        for (int c = current.getValue() + 1; c <= 13; c++) {
            String cardName;
            switch (c) {
                case 11:
                    cardName = "J";
                    break;
                case 12:
                    cardName = "Q";
                    break;
                case 13:
                    cardName = "K";
                    break;
                case 1:
                    cardName = "A";
                    break;
                default:
                    cardName = String.valueOf(c);
            }
            cardName += typeName;
            PhomCard card = PhomCard.cardsByHumanCodedValue.get(cardName);
            if (playerCards.contains(card)) {
                miniChain.add(card);
                if (miniChain.size() > 2) {
                    findBestBands(playerCards, windCards, bestBandsResult, miniChain, maxCardCount, predictStartRemainValue);
                    if (bestBandsResult.bestNumberOfMergedCard >= maxCardCount) {
                        return;
                    }
                }
            } else {
                break;
            }
        }
    }

    private static void findBestBands(List<PhomCard> playerCards, List<PhomCard> windCards,
                                      BestBandsResult bestBandsResult, List<PhomCard> band, int maxCardCount, int predictStartRemainValue) {
        int sum = 0;
        for (PhomCard card : playerCards) {
            if (!band.contains(card)) {
                sum += card.getEvaluateValue();
            }
        }
        // playerCards here holds only cards not yet banded or skipped, so adding
        // predictStartRemainValue gives the unmerged value of the whole hand.
        bestBandsResult.tempRemainValue = sum + predictStartRemainValue;
        // A copy is stored because bestBands copies tempBands shallowly. Without it, the caller's
        // miniChain growing afterwards would change a recorded best band.
        bestBandsResult.tempBands.add(new LinkedList<>(band));
        bestBandsResult.tempNumberOfMergedCard += band.size();
        //now we update bestBandsResult
        try {
            bestBandsResult.update(windCards);

            if (bestBandsResult.bestNumberOfMergedCard >= maxCardCount) {
                return;
            }

            List<PhomCard> remainCards = new LinkedList<>(playerCards);
            remainCards.removeAll(band);
            findBestBands(remainCards, windCards, bestBandsResult, maxCardCount, predictStartRemainValue);
        } finally {
            // remove(Object) finds the stored copy through List.equals, which compares elements.
            // Doing this in finally restores tempBands and the merged count even on an early
            // return.
            bestBandsResult.tempBands.remove(band);
            bestBandsResult.tempNumberOfMergedCard -= band.size();
        }
    }

}
