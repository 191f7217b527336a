/*
 * Runs the countdown before a match starts. It shows the starting caption, then numbered seconds
 * with beeps, then the closing caption, each animated by scaling the label group. act computes the
 * remaining whole seconds every frame, and setRemainSeconds reacts only when that value changes.
 */
package com.tellelor.game.core;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class MatchStartCountdown extends AbstractCountdown {
	protected long remainSeconds;
	protected VisImage bg = new VisImage("title_bg");
	protected Group labelGroup = new Group();
	protected VisLabel label;
	protected long beginSeconds;
	private final String endCaption;

	public MatchStartCountdown(long duration, String beginCaption, String endCaption) {
		super(duration);
		label = new VisLabel(beginCaption, "b-large-green", new Color(0xffffffff));
		label.setPosition(0, 0, Align.center);
		label.setAlignment(Align.center);
		labelGroup.addActor(label);
		bg.setPosition(0, 0, Align.center);
		addActor(bg);
		addActor(labelGroup);
		// With duration 5000 and remainSeconds starting at 0, the first change is to 4, which does
		// nothing. At 3 (beginSeconds), the starting caption shrinks away. At 2 and 1, a beep
		// plays and the number is shown. At 0, the closing caption appears and the group is
		// removed after its animation.
		beginSeconds = this.duration / 1000 - 2;
		this.endCaption = endCaption;
	}

	protected void setRemainSeconds(long remainSeconds) {
		this.remainSeconds = remainSeconds;
		if (remainSeconds == 0) {
			GU.playSound("beep");
			label.setText(endCaption);
			// The label group removes itself once it has shrunk; the countdown actor's own scale
			// is reset to 1.
			labelGroup.addAction(sequence(scaleTo(1, 1), delay(0.5f), scaleTo(0, 0, 0.5f), Actions.removeActor()));
			setScale(1);
		} else if (remainSeconds == beginSeconds) {
			labelGroup.addAction(sequence(scaleTo(1, 1), delay(0.3f), scaleTo(0, 0, 0.5f)));
		} else if (remainSeconds < beginSeconds) {
			GU.playSound("beep");
			label.setText(String.valueOf(remainSeconds));
			labelGroup.addAction(sequence(scaleTo(1, 1), delay(0.3f), scaleTo(0, 0, 0.5f)));
		}
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		// Clamping at 0 means the zero branch runs only once, because later frames compute the
		// same value.
		long remainSeconds = Math.max(0, ((duration - getPassed()) / 1000));
		if (this.remainSeconds != remainSeconds) {
			setRemainSeconds(remainSeconds);
		}
	}
}
