/*
 * Counts a displayed money amount toward a target value. setValue only records the target, and
 * each act call moves the shown value part way and pushes formatted text through the abstract
 * setText, so an owner must call act every frame. Text is rewritten only when the shown value
 * changes, unless forced. Once the shown value has caught up, the completion callback fires again
 * at random one-to-three-second intervals.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.math.MathUtils;
import com.tellelor.util.StringUtil;

public abstract class AnimatedNumber {

	private static final long MAX_DURATION = 500L;
	private boolean formatLongMoney = false;
	private long value = 0;
	private long actBeginValue = 0, actTargetValue = 0, actCurrentValue = 0;
	private long actStartTime, actDuration;
	private long nextUpdateTime = System.currentTimeMillis();
	/**
	 * Starting at Long.MIN_VALUE makes the first non-forced updateText write text even when the
	 * shown value is 0.
	 */
	private long textValue = Long.MIN_VALUE;
	private Runnable animateCompleted;

	public void act(float delta) {
		long now = System.currentTimeMillis();
		if (actCurrentValue != value) {
			if (actTargetValue != value) {
				// A new target restarts from the value shown now, with a duration equal to the
				// distance between the old and new targets in ms, capped at 500: 0 to 120 takes
				// 120 ms, and 0 to 10000 takes 500 ms.
				actDuration = Math.min(MAX_DURATION, Math.abs(actTargetValue - value));
				actStartTime = now;
				actBeginValue = actCurrentValue;
				actTargetValue = value;
			}
			if (now >= actStartTime + actDuration) {
				actCurrentValue = value;
			} else {
				// progress advances in 50 ms steps
				long elapsed = (now - actStartTime) / 50L * 50L;
				actCurrentValue = actBeginValue +  ((actTargetValue - actBeginValue) * elapsed / actDuration);
			}
			updateText(false);
		} else {
			// nextUpdateTime is set at construction, so the first idle act after that moment runs
			// the callback.
			if (nextUpdateTime < now) {
				nextUpdateTime = MathUtils.random(now + 1000, now + 3000);
				if (animateCompleted != null) {
					animateCompleted.run();
				}
			}
		}
	}

	public void updateText(boolean force) {
		if (force || textValue != actCurrentValue) {
			setText(formatValue(actCurrentValue));
			textValue = actCurrentValue;
		}
	}

	public abstract void setText(String text);

	public String formatValue(long value) {
		return isFormatLongMoney() ? StringUtil.formatLongMoney(value) : StringUtil.formatMoney(value);
	}

	public void finishAnimation() {
		actCurrentValue = value;
		updateText(false);
	}

	public void setFormatLongMoney(boolean formatLongMoney) {
		this.formatLongMoney = formatLongMoney;
		updateText(true);
	}

	public Runnable getAnimateCompleted() {
		return animateCompleted;
	}

	public long getValue() {
		return value;
	}

	public boolean isFormatLongMoney() {
		return formatLongMoney;
	}

	public void setAnimateCompleted(Runnable animateCompleted) {
		this.animateCompleted = animateCompleted;
	}

	public void setValue(long value) {
		this.value = value;
	}


}
