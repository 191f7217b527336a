/*
 * Holds the running and best state of the band search in Util. The search pushes and pops bands on
 * tempBands and sets tempRemainValue, then calls update. update keeps a copy of tempBands whenever
 * its unmerged value beats the best so far. reset must run before a search, because fresh fields
 * give a null tempBands and a bestRemainValue of 0 that nothing could beat.
 */
package com.tellelor.game.core.playingcard.phom.ai;

import java.util.LinkedList;
import java.util.List;

public class BestBandsResult {
    public int mergeMethodCount;
    public int tempNumberOfMergedCard;
    public int bestNumberOfMergedCard;
    public List<List<PhomCard>> tempBands;
    public int tempRemainValue;
    //remain = unmerged
    public List<List<PhomCard>> bestBands;
    public int bestRemainValue;//min

    public void reset() {
        this.mergeMethodCount = 0;
        this.tempNumberOfMergedCard = 0;
        this.bestNumberOfMergedCard = 0;
        this.tempBands = new LinkedList<>();
        this.tempRemainValue = Integer.MAX_VALUE;

        this.bestBands = null;
        this.bestRemainValue = Integer.MAX_VALUE;
    }

    public void update(List<PhomCard> mandatoryWindCards) {
        this.mergeMethodCount++;
        //check mandatory
        if (mandatoryWindCards != null && !mandatoryWindCards.isEmpty()) {
            List<List<PhomCard>> tmpBands = new LinkedList<>(tempBands);
            for (PhomCard windCard : mandatoryWindCards) {
                List<PhomCard> cardBand = null;
                for (List<PhomCard> band : tmpBands) {
                    if (band.contains(windCard)) {
                        cardBand = band;
                        break;
                    }
                }
                if (cardBand != null) {
                    tmpBands.remove(cardBand);
                } else {
                    //invalid, not contain all wind card
                    return;
                }
            }
        }


        // The comparison is strict, so among arrangements with equal remain value the first one
        // found is kept.
        if (this.bestRemainValue > this.tempRemainValue) {
            this.bestRemainValue = this.tempRemainValue;
            this.bestBands = new LinkedList<>(this.tempBands);
            this.bestNumberOfMergedCard = tempNumberOfMergedCard;
        }
    }

    public int getCompareValue(int handCardCount) {
        // Example: a remain value of 7 with 9 hand cards gives 79. With no bands found the base is
        // 1000, giving 1009.
        int compareValue = this.bestRemainValue * 10;
        if (this.bestBands == null) {
            compareValue = 1000;
        }
        return compareValue + handCardCount;
    }
}
