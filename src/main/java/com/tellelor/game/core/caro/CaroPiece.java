/*
 * Caro piece that draws the "caro_o" image for id 0 and the "caro_x" image for any other id.
 */
package com.tellelor.game.core.caro;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;

public class CaroPiece extends AbstractPiece {
	private byte symbol;
	
	public CaroPiece(byte id) {
		super(id);
	}

	@Override
	public Drawable getDrawable(byte id) {
		return GU.getDrawable("caro_"+
				(id == 0 ? "o" : "x"));
	}
}
