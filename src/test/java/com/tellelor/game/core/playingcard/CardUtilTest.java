package com.tellelor.game.core.playingcard;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class CardUtilTest {

	@Test
	public void codesServerIdsAndIdsMapBothWays() {
		// BACK is a face-down card: server id -1 and client id CLOSED_ID, both ways.
		String[] codes = {"3R", "AB", "KC", "10T", "BACK"};
		// server ids count the types c, r, t, b; client ids b, t, r, c
		byte[] svrIds = {15, 39, 12, 35, -1};
		byte[] ids = {28, 0, 51, 22, PlayingCardSprite.CLOSED_ID};
		// Despite its name, humanCodesToIds yields server ids; svrIdsToIds turns those into client
		// ids.
		assertArrayEquals(svrIds, CardUtil.humanCodesToIds(codes));
		assertArrayEquals(codes, CardUtil.idsToHumanCodes(svrIds));
		assertArrayEquals(ids, CardUtil.svrIdsToIds(svrIds));
		assertArrayEquals(svrIds, CardUtil.idsToSvrIds(ids));
		// a client id is the id the card advisors decode
		assertEquals(ids[0], Card.humanCodeToEncodedId("3R"));
	}
}
