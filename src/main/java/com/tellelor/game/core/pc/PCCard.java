/*
 * Card image whose face is chosen by id and the open flag; it tracks a target position, rotation
 * and scale and moves back to them with animateReturn. Subclasses supply the face drawable, and
 * updateBg installs it and resizes the card to fit. The state byte raises or lowers the target
 * vertically, and focus and highlight add frames drawn behind the card. animateReturn keeps its
 * own actions in animateReturnActions, so a new call cancels only those before starting.
 */
package com.tellelor.game.core.pc;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;

public abstract class PCCard extends VisImage {
	public static byte STATE_CENTER = 0;
	public static byte STATE_DOWN = -1;
	public static byte STATE_UP = 1;
	/**
	 * Margins in pixels of the focus and highlight frames around the card.
	 */
	private static final int focusPadding = 7, highlightPadding = 5;
	private static final Drawable highlightDrawable = GU.getDrawable("highlight"),
			focusDrawable = GU.getDrawable("focus");
	private boolean focused, highlight;
	private byte id;
	private boolean open;
	private byte state = PCCard.STATE_CENTER;

	public boolean flying = false;
	/**
	 * Target centre of the card; animateReturn subtracts half the drawable size to get the
	 * bottom-left position.
	 */
	public float targetX;
	public float targetY;
	public float targetR;
	/**
	 * Target scale, applied to both axes alike.
	 */
	public float targetS = 1;
	// default state = 0, set vertical position to (y+state*distance)

	public final LinkedList<Action> animateReturnActions = new LinkedList<>();

	public PCCard(byte id, boolean open) {
		this.id = id;
		this.open = open;
		updateBg();
		// Places the card centred on its parent's origin.
		setPosition(-getWidth() / 2, -getHeight() / 2);
	}

	public void updateBg() {
		Drawable background = getDrawable(id, open);
		setDrawable(background);
		// The card takes the drawable's minimum size, and the centred origin makes scale and
		// rotation act about its middle.
		setSize(background.getMinWidth(), background.getMinHeight());
		setOrigin(Align.center);
	}

	public void animateUpdateBg() {
		// Flip effect: squash to 10% width in 0.2 s, swap the face at the midpoint, then widen
		// back in 0.2 s.
		addAction(Actions.sequence(Actions.scaleTo(.1f, 1, .2f), Actions.run(this::updateBg), Actions.scaleTo(1, 1, .2f)));
	}

	public void changeFace(byte id, boolean open, boolean animate) {
		// If id and open are unchanged, there is no redraw and no animation.
		if (this.id == id && this.open == open)
			return;
		this.id = id;
		this.open = open;

		if (animate) animateUpdateBg();
		else updateBg();
	}

	protected abstract TextureRegionDrawable getDrawable(byte id, boolean open);

	public float calcReturnDuration() {
		// Duration is 0.2 s plus the distance over 2000, so a card 600 px away takes 0.5 s.
		float x = targetX, y = targetY + state * 40;
		float xCur = getX() - (x - (getDrawable().getMinWidth() / 2)),
				yCur = getY() - (y - (getDrawable().getMinHeight() / 2));
		float dis = (float) Math.sqrt(xCur * xCur + yCur * yCur);
		float duration = .2f + dis / 2000;
		return duration;
	}

	public void animateReturn(float duration) {
		animateReturn(duration, null);
	}

	public void animateReturn(float duration, Runnable afterwards) {
		clearAnimateReturnActions();
		// State shifts the target by 24 px, up for STATE_UP and down for STATE_DOWN.
		float x = targetX, y = targetY + state * 24;
		final float newX = x - (getDrawable().getMinWidth() / 2),
				newY = y - (getDrawable().getMinHeight() / 2);
		// Each property is animated only if it differs from its target; with duration 0 it is set
		// at once.
		if (getX() != newX || getY() != newY) {
			if (duration == 0) setPosition(newX, newY);
			else animateReturnActions.add(Actions.moveTo(newX, newY, duration));
		}
		if (getScaleX() != targetS || getScaleY() != targetS) {
			if (duration == 0) setScale(targetS);
			else animateReturnActions.add(Actions.scaleTo(targetS, targetS, duration));
		}
		if (getRotation() != targetR) {
			if (duration == 0) setRotation(targetR);
			else animateReturnActions.add(Actions.rotateTo(targetR, duration));
		}
		// With duration 0, the callback runs right away. Otherwise it is chained after the first
		// queued action: all queued actions share one duration and run in parallel, so it fires
		// when they end. If nothing needs to move, the callback is queued alone.
		if (afterwards != null) {
			if (duration == 0) afterwards.run();
			else if (!animateReturnActions.isEmpty()) {
				Action lastAction = animateReturnActions.removeFirst();
				SequenceAction newLastAction = new SequenceAction();
				newLastAction.addAction(lastAction);
				newLastAction.addAction(Actions.run(afterwards));
				animateReturnActions.addFirst(newLastAction);
			} else
				animateReturnActions.add(Actions.run(afterwards));
		}
		startAnimateReturnActions();

		// flying stays true until a timer of the same duration clears it.
		if (duration > 0) {
			flying = true;
			GU.schedule((Runnable) () -> flying = false, duration);
		}
	}

	protected void clearAnimateReturnActions() {
		// Removes only the actions this card queued for a return, so others such as the flip keep
		// running.
		for (Action action : animateReturnActions)
			removeAction(action);
		animateReturnActions.clear();
	}

	protected void startAnimateReturnActions() {
		for (Action action : animateReturnActions)
			addAction(action);
	}

	public byte getId() {
		return id;
	}

	public boolean isOpen() {
		return open;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
		updateBg();
	}

	public boolean isHighlight() {
		return highlight;
	}

	public boolean setHighlight(boolean highlight) {
		// Returns whether the flag changed; an unchanged flag skips the redraw.
		if (this.highlight == highlight)
			return false;
		this.highlight = highlight;
		updateBg();
		return true;
	}

	public byte getState() {
		return state;
	}

	public void setState(byte state) {
		this.state = state;
		// Applies the new vertical offset at once, without animation.
		animateReturn(0);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Frames are drawn before the card so they sit behind it. They use the card's unscaled
		// bounds, grown by the padding on each side.
		if (focused && focusDrawable != null && isVisible()) {
			focusDrawable.draw(batch, getX() - focusPadding, getY() - focusPadding,
					getWidth() + focusPadding * 2, getHeight() + focusPadding * 2);
		}
		if (highlight && highlightDrawable != null && isVisible()) {
			highlightDrawable.draw(batch, getX() - highlightPadding, getY() - highlightPadding,
					getWidth() + highlightPadding * 2, getHeight() + highlightPadding * 2);
		}
		super.draw(batch, parentAlpha);
	}
}
