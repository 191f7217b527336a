/*
 * Card row for this game: a plain PCCardLine whose title container is tinted white at 75% opacity.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSprite;

public class MauBinhCardLine extends PCCardLine {

	public MauBinhCardLine(PCCardSprite<PCCard> cs) {
		super(cs);
		getTitleContainer().setColor(1, 1, 1, 0.75f);
	}
	
	@Override
	public void setTitle(String title, String moves) {
		super.setTitle(title, moves);
	}

}
