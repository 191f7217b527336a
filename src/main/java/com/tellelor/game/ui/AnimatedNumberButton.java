/*
 * Text button whose label shows an AnimatedNumber. The anonymous subclass routes the number's text
 * into the button label, and act ticks the number after the button's own actions.
 */
package com.tellelor.game.ui;

import com.kotcrab.vis.ui.widget.VisTextButton;

public class AnimatedNumberButton extends VisTextButton {

	private final AnimatedNumber animatedNumber = new AnimatedNumber() {
		@Override
		public void setText(String text) {
			AnimatedNumberButton.this.setText(text);
		}
	};

	/**
	 * finishAnimation jumps the shown value straight to the starting value, so the button opens
	 * without counting up from zero; updateText then writes that text.
	 */
	public AnimatedNumberButton(long value, VisTextButtonStyle style) {
		super("", style);
		setValue(value);
		finishAnimation();
		getAnimatedNumber().updateText(false);
	}

	public long getValue() {
		return getAnimatedNumber().getValue();
	}

	public void setValue(long value) {
		getAnimatedNumber().setValue(value);
	}

	public void finishAnimation() {
		getAnimatedNumber().finishAnimation();
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		getAnimatedNumber().act(delta);
	}

	public AnimatedNumber getAnimatedNumber() {
		return animatedNumber;
	}
}
