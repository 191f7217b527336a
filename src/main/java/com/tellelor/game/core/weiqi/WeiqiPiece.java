/*
 * Stone or territory mark whose image is looked up by symbol; symbol 2, for example, uses the
 * drawable "wq2".
 */
package com.tellelor.game.core.weiqi;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;
import com.tellelor.game.core.caro.AbstractPiece;

public class WeiqiPiece extends AbstractPiece {
	private byte symbol;

	public WeiqiPiece(byte symbol) {
		super(symbol);
	}

	@Override
	public Drawable getDrawable(byte symbol) {
		return GU.getDrawable("wq" + symbol);
	}
}
