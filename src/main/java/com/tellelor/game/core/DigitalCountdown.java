/*
 * Shows a count of remaining whole seconds in a label, optionally over a background image, as
 * plain seconds, minutes or hours. Each frame that is not paused, act works out the remaining
 * seconds from the duration and the elapsed time, and the label text is reset only when that
 * whole-second value changes. Turning the minute or hour display on or off forces a redraw. Either
 * constructor must go through init before act runs, because init assigns the label field.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class DigitalCountdown extends AbstractCountdown {
	protected Label label;
	protected long remainSeconds;
	private boolean showMinute = true;
	private boolean showHour = false;

	public DigitalCountdown(long duration) {
		super(duration);
		Image bg = new VisImage("timer_bg");
		// This local shadows the field; the field is assigned only inside init.
		Label label = new VisLabel("", "medium");
		label.setSize(bg.getWidth(), bg.getHeight());
		label.getColor().set(0x29ca04ff);
		label.setAlignment(Align.center);
		init(bg, label);
	}

	public DigitalCountdown(long duration, Image bg, Label label) {
		super(duration);
		init(bg, label);
	}

	public void init(Image bg, Label label) {
		this.label = label;
		if (bg != null) {
			bg.setPosition(0, 0, Align.center);
			addActor(bg);
		}
		label.setPosition(0, 0, Align.center);
		addActor(label);
		// Duration is divided by 1000 to get seconds, so for example 90500 shows 90.
		setRemainSeconds(duration / 1000);
	}

	protected void setRemainSeconds(long remainSeconds) {
		this.remainSeconds = remainSeconds;
		label.setText(formatDuration(remainSeconds));
	}

	protected String formatDuration(long duration) {
		// Hour display takes priority over minute display; with both off, the raw seconds count is
		// printed.
		return shouldShowHour() ? StringUtil.formatDurationWithHour(duration) : (shouldShowMinute() ? StringUtil.formatDuration(duration) : String.valueOf(duration));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if (pauseTime > 0) {
			return;
		}
		updateText(false);
	}

	protected void updateText(boolean force) {
		// Integer division truncates, so duration 10000 with 2500 passed gives 7. The clamp keeps
		// the value at 0 once the elapsed time passes the duration.
		long remainSeconds = Math.max(0, ((duration - getPassed()) / 1000));
		// Calling setText only on a change avoids relaying out the label every frame; force is
		// used after a format switch, when the value has not changed.
		if (force || this.remainSeconds != remainSeconds) {
			setRemainSeconds(remainSeconds);
		}
	}

	public void setShowMinute(boolean showMinute) {
		this.showMinute = showMinute;
		updateText(true);
	}

	public void setShowHour(boolean showHour) {
		this.showHour = showHour;
		updateText(true);
	}

	public Label getLabel() {
		return label;
	}

	public long getRemainSeconds() {
		return remainSeconds;
	}

	public boolean shouldShowHour() {
		return showHour;
	}

	public boolean shouldShowMinute() {
		return showMinute;
	}
}
