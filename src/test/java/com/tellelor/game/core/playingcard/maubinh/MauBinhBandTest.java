package com.tellelor.game.core.playingcard.maubinh;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.tellelor.game.core.playingcard.maubinh.MauBinhBand.*;
import static org.junit.Assert.assertEquals;

public class MauBinhBandTest {

	/**
	 * Codes are comma-separated with no spaces, as in "9C,KC,10C".
	 */
	static MauBinhBand band(String codes) {
		List<MauBinhCard> cards = new ArrayList<>();
		for (String code : codes.split(",")) {
			cards.add(MauBinhCard.cardsByHumanCodedValue.get(code));
		}
		return getBand(cards);
	}

	static int type(String codes) {
		return band(codes).type;
	}

	/**
	 * Only the sign of compareTo is compared, so the asserts use 1, 0 and -1.
	 */
	static int compare(String a, String b) {
		return Integer.signum(band(a).compareTo(band(b)));
	}

	@Test
	public void classifiesEveryBand() {
		assertEquals(BAND_THUNG_PHA_SANH, type("9C,KC,10C,QC,JC"));
		assertEquals(BAND_TU_QUY, type("7B,7T,3C,7R,7C"));
		assertEquals(BAND_CU_LU, type("9B,5T,9R,5C,5B"));
		assertEquals(BAND_THUNG, type("2R,9R,JR,4R,KR"));
		assertEquals(BAND_SANH, type("5B,3T,AR,4C,2B"));
		assertEquals(BAND_SAM_CO, type("QB,QT,QR"));
		assertEquals(BAND_THU, type("4B,9T,4R,KC,9B"));
		assertEquals(BAND_DOI, type("8B,2C,8R"));
		assertEquals(BAND_MAU_THAU, type("8B,9T,10R,JC,KB"));
		// three cards make no straight and no flush
		assertEquals(BAND_MAU_THAU, type("2C,3C,4C"));
		// a K does not run on to a 2 through the ace
		assertEquals(BAND_MAU_THAU, type("JB,QT,KR,AC,2B"));
	}

	@Test
	public void typeThenBestCardsThenKickersDecide() {
		// The hand type decides first: a pair of 2s beats A-K-Q of one suit, which three cards
		// count as no hand.
		assertEquals(1, compare("2B,2T,3R", "AB,KB,QB"));
		// Full houses compare by the three: 9s beat 8s even against a pair of aces.
		assertEquals(1, compare("9B,9T,9R,5C,5B", "8B,8T,8R,AC,AB"));
		// two pairs: same top pair, the lower pair decides before the kicker
		assertEquals(1, compare("KB,KT,5R,5C,2B", "KR,KC,4R,4C,AB"));
		// The pairs are equal here, so the kicker decides: 9 beats 2.
		assertEquals(-1, compare("KB,KT,5R,5C,2B", "KR,KC,5B,5T,9B"));
		// ace-low straight ranks below 10-A only, by the second card
		assertEquals(-1, compare("5B,3T,AR,4C,2B", "10B,JT,QR,KC,AC"));
		assertEquals(1, compare("5B,3T,AR,4C,2B", "9B,10T,JR,QC,KB"));
		// a front pair with a higher kicker beats the middle pair
		assertEquals(1, compare("KB,KT,QR", "KR,KC,9C,3B,2B"));
		// equal kickers: more kickers rank higher
		assertEquals(-1, compare("KB,KT,9R", "KR,KC,9C,3B,2B"));
		// a flush compares every card from the top
		assertEquals(1, compare("AR,JR,9R,5R,3R", "AC,JC,9C,5C,2C"));
		// same values compare equal, which the table counts as an invalid order
		assertEquals(0, compare("AB,9T,4R", "AC,9C,4B"));
	}
}
