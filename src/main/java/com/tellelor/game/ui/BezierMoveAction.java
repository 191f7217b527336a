/*
 * Moves the target actor along a Bezier curve over the action's duration. TemporalAction turns
 * elapsed time into an interpolated percent, update evaluates the curve at that percent, and the
 * target is placed so its alignment point sits on that curve point. Both constructors call
 * setPath, so the curve exists before any update.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.utils.Align;

public class BezierMoveAction extends TemporalAction {

	private Bezier<Vector2> bezier;
	private int alignment = Align.bottomLeft;
	private Vector2 path[];
	/**
	 * Scratch vector that each update writes the curve point into.
	 */
	private final Vector2 position = new Vector2();

	public BezierMoveAction(float duration, Interpolation interpolation, Vector2... path) {
		setPath(path);
		setDuration(duration);
		setInterpolation(interpolation);
	}

	public BezierMoveAction(Vector2... path) {
		setPath(path);
	}

	@Override
	protected void update(float percent) {
		bezier.valueAt(position, percent);
		target.setPosition(position.x, position.y, alignment);
	}

	@Override
	public void reset() {
		super.reset();
		// Alignment goes back to bottom-left on reset, but the path is kept.
		alignment = Align.bottomLeft;
	}

	public void setPath(Vector2... path) {
		this.path = path;
		bezier = new Bezier<Vector2>(path);
	}

	public int getAlignment() {
		return alignment;
	}

	public Vector2[] getPath() {
		return path;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
}
