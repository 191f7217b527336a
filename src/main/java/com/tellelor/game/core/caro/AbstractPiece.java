/*
 * Shows the drawable that a subclass maps to a byte symbol, sized to that drawable's minimum size.
 * changeSymbol plays a horizontal flip: x scales to 0.1 over 0.3 s, the drawable swaps at the
 * midpoint, then x scales back to 1.
 */
package com.tellelor.game.core.caro;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.kotcrab.vis.ui.widget.VisImage;

public abstract class AbstractPiece extends VisImage {

	private byte symbol;

	public AbstractPiece(byte symbol) {
		this.symbol = symbol;
		updateBg();
	}

	public abstract Drawable getDrawable(byte symbol);

	public void updateBg() {
		Drawable d = getDrawable(symbol);
		setDrawable(d);
		setSize(d.getMinWidth(), d.getMinHeight());
		setOrigin(Align.center);
	}

	public void changeSymbol(byte symbol) {
		// An unchanged symbol starts no animation.
		if (symbol == this.symbol) {
			return;
		}

		// The symbol changes at once while the drawable changes only at the flip's midpoint, so
		// getSymbol already returns the new value during the animation.
		this.symbol = symbol;

		addAction(
				sequence(
						scaleTo(0.1f, 1, 0.3f),
						run(this::updateBg),
						scaleTo(1, 1, 0.3f)));
	}

	public byte getSymbol() {
		return symbol;
	}
}
