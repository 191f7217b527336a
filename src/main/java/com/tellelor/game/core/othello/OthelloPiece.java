/*
 * Othello piece whose image is the drawable named "othello" followed by its symbol byte, for
 * example "othello1".
 */
package com.tellelor.game.core.othello;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;
import com.tellelor.game.core.caro.AbstractPiece;

public class OthelloPiece extends AbstractPiece {
	private byte symbol;

	public OthelloPiece(byte symbol) {
		super(symbol);
	}

	@Override
	public Drawable getDrawable(byte symbol) {
		return GU.getDrawable("othello" + symbol);
	}
}
