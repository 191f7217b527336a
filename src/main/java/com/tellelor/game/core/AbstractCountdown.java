/*
 * Runs a wall-clock countdown as a touch-disabled scene2d Group. It keeps start and end in
 * milliseconds and a pause timestamp, where zero means running; resuming with propagation shifts
 * the whole window forward by the paused span.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class AbstractCountdown extends Group {
	/** duration in milliseconds */
	protected long duration;
	/** start time in milliseconds */
	protected long start;
	/** end time in milliseconds */	
	protected long end;
	protected long pauseTime;

	public AbstractCountdown(long duration) {
		this.setTouchable(Touchable.disabled);
		this.duration = duration;
		this.start = this.getCurrentTime();
		this.end = this.start + duration;
	}

	public void pause() {
		this.pauseTime = this.getCurrentTime();
	}

	public void resume(boolean propagate) {
		if (propagate) {
			// Example: paused at 1500 and resumed at 2000, so start and end both move 500 later.
			long elapsed = this.getCurrentTime() - this.pauseTime;
			this.start += elapsed;
			this.end += elapsed;
		}
		this.pauseTime = 0;
	}

	public void restart(long duration) {
		this.duration = duration;
		this.start = this.getCurrentTime();
		this.end = this.start + duration;
		this.pauseTime = 0;
	}

	public long getPassed() {
		// While paused, elapsed time stays frozen at the pause moment.
		long eff = (this.pauseTime > 0) ? this.pauseTime : this.getCurrentTime();
		return eff - this.start;
	}

	protected long getCurrentTime() {
		return System.currentTimeMillis();
	}

	public long getDuration() {
		return this.duration;
	}
}
