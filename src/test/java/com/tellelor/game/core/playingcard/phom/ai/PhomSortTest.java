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
		// the cards passed over count as left, so the whole run 2-6C beats 4-6C
		assertEquals(ids("2C,3C,4C,5C,6C,4B"), sort("5C,6C,2C,3C,4C,4B", "", ""));
		// four 3s give one to a run and keep a set
		assertEquals(ids("3B,4B,5B,3T,3R,3C"), sort("3B,3T,3R,3C,4B,5B", "", ""));
	}

	@Test
	public void eatenCardsLeadEachInTheirOwnBand() {
		// the band with the eaten KC comes first, without the KC itself
		assertEquals(ids("JC,QC,3B,4B,5B,8T,9T,2R"), sort("8T,JC,3B,KC,5B,9T,QC,2R,4B", "KC", ""));
		// two eaten cards may not share the run 5-7R, and no other band holds them: the hand is only sorted
		assertEquals(ids("6B,6T,7R"), sort("7R,5R,6R,6T,6B", "5R,6R", ""));
	}

	@Test
	public void cardsThatCanStillMakeABandComeBeforeLoneOnes() {
		// 5B-5C wait for 5T or 5R, 8T-9T for 7T or 10T, JR-KR for QR. The second case puts all of
		// these out.
		String hand = "KR,5C,9T,2R,JR,8T,5B";
		assertEquals(ids("5B,5C,8T,9T,JR,KR,2R"), sort(hand, "", ""));
		// once the cards they wait for are out, they are lone too
		assertEquals(ids("2R,5B,5C,8T,9T,JR,KR"), sort(hand, "", "5T,5R,7T,10T,QR"));
	}
}
