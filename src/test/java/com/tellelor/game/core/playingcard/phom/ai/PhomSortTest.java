package com.tellelor.game.core.playingcard.phom.ai;

import org.junit.Test;

import java.util.List;

import static com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisorTest.ids;
import static org.junit.Assert.assertEquals;

/** The phỏm hand sort: Util's best bands first, then the cards left, the lone ones last. */
public class PhomSortTest {

	static List<Byte> sort(String hand, String eaten, String out) {
		return PhomCard.sortPlayerCardIds(ids(hand), ids(eaten), ids(out));
	}

	@Test
	public void bandsLeavingTheFewestPointsComeFirst() {
		// the run 2-3-4B leaves fewer points than the three 2s
		assertEquals(ids("2B,3B,4B,2T,2R"), sort("2B,2T,2R,3B,4B", "", ""));
		// four 3s give one to a run and keep a set
		assertEquals(ids("3B,4B,5B,3T,3R,3C"), sort("3B,3T,3R,3C,4B,5B", "", ""));
	}

	@Test
	public void eatenCardsLeadEachInTheirOwnBand() {
		// the band with the eaten KC comes first, without the KC itself
		assertEquals(ids("JC,QC,3B,4B,5B,8T,9T,2R"), sort("8T,JC,3B,KC,5B,9T,QC,2R,4B", "KC", ""));
		// two eaten cards may not share the run 4-7R
		assertEquals(ids("5B,5T,6B,6T,4R,7R"), sort("4R,5R,6R,7R,5B,5T,6B,6T", "5R,6R", ""));
		// no band holds the eaten card: the hand is only sorted
		assertEquals(ids("6B,9C,KT"), sort("KT,5R,9C,6B", "5R", ""));
	}

	@Test
	public void cardsThatCanStillMakeABandComeBeforeLoneOnes() {
		String hand = "KR,5C,9T,2R,JR,8T,5B";
		assertEquals(ids("5B,5C,8T,9T,JR,KR,2R"), sort(hand, "", ""));
		// once the cards they wait for are out, they are lone too
		assertEquals(ids("2R,5B,5C,8T,9T,JR,KR"), sort(hand, "", "5T,5R,7T,10T,QR"));
	}
}
