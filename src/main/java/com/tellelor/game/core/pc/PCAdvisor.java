/*
 * Contract for ordering a card set and for suggesting cards from hand and table, with cards held
 * as bytes.
 */
package com.tellelor.game.core.pc;

import java.util.List;

public interface PCAdvisor {
	List<Byte> sort(List<Byte> cardSet);

	List<Byte> suggest(Object suggestion, List<Byte> handCards, List<Byte> onTableCards);
}
