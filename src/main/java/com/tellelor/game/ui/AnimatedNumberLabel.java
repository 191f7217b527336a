/*
 * Label version of the animated button. It owns an AnimatedNumber that sends its text back to the
 * label and asks the label to format values, so a subclass of this label can change the display by
 * overriding formatValue. act ticks the number after the label's own actions.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

public class AnimatedNumberLabel extends VisLabel {

	private final AnimatedNumber animatedNumber = new AnimatedNumber() {
		@Override
		public void setText(String text) {
			AnimatedNumberLabel.this.setText(text);
		}

		// Formatting is handed to the label; the label's version still reads the long-money flag
		// from the inner number.
		@Override
		public String formatValue(long value) {
			return AnimatedNumberLabel.this.formatValue(value);
		}
	};

	/**
	 * The constructors set the target but do not finish the animation, so the text written shows
	 * 0, and the label counts up to value over its first act calls.
	 */
	public AnimatedNumberLabel(long value) {
		setValue(value);
		getAnimatedNumber().updateText(false);
	}

	public AnimatedNumberLabel(long value, Label.LabelStyle style) {
		super("", style);
		setValue(value);
		getAnimatedNumber().updateText(false);
	}

	public AnimatedNumberLabel(long value, String styleName) {
		super("", styleName);
		setValue(value);
		getAnimatedNumber().updateText(false);
	}

	public AnimatedNumberLabel(long value, String styleName, Color color) {
		super("", styleName, color);
		setValue(value);
		getAnimatedNumber().updateText(false);
	}

	public String formatValue(long value) {
		return animatedNumber.isFormatLongMoney() ? StringUtil.formatLongMoney(value) : StringUtil.formatMoney(value);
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
