/*
 * A group that keeps its own ordered list of cards beside its scene children. addCard first
 * detaches the card, so adding a held card again moves it instead of doubling it. A negative index
 * puts the card at the front of the list but at the end of the children.
 */
package com.tellelor.game.core.chan;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.tellelor.game.core.pc.PCCard;

import java.util.LinkedList;

public class DealSlot extends Group {
	private final LinkedList<PCCard> cards = new LinkedList<>();

	public void addCard(PCCard card, int index) {
		removeCard(card);
		if (index < 0) {
			cards.push(card);
			addActor(card);
		} else {
			cards.add(index, card);
			addActorAt(index, card);
		}
	}

	public void removeCard(PCCard card) {
		if (cards.remove(card)) {
			// The actor is detached only when the list actually held the card.
			card.remove();
		}
	}

	public int getCardIndex(PCCard card) {
		// A null card gives -1, as does a card the list does not hold.
		return (card != null) ? cards.indexOf(card) : -1;
	}

	public void clearCards() {
		for (PCCard card : cards) {
			card.remove();
		}
		cards.clear();
	}

	public LinkedList<PCCard> getCards() {
		// Returns the live list itself, so changes to it act on this slot's list.
		return cards;
	}
}
