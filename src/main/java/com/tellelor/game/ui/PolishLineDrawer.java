/*
 * Draws a polyline by stretching one drawable along each segment between consecutive points.
 * prepare turns the path into Line records, each holding a start point, a length and an angle in
 * degrees. draw reuses one Image, resizing, placing and rotating it for each record relative to
 * the actor's position. Pads lengthen every segment at its start or end, and changing either pad
 * rebuilds the records.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

public class PolishLineDrawer extends Actor {
	private float thickness;
	private Array<Vector2> path;
	private Image image;
	private Line[] data;
	private float padRight, padLeft;

	/**
	 * The thickness defaults to the drawable's minimum height.
	 */
	public PolishLineDrawer(float[] path, Drawable drawable) {
		this(path, drawable.getMinHeight(), drawable);
	}

	public PolishLineDrawer(Array<Vector2> path, Drawable drawable) {
		this(path, drawable.getMinHeight(), drawable);
	}

	/**
	 * The flat array holds x, y pairs, so it must have an even length.
	 */
	public PolishLineDrawer(float[] path, float thickness, Drawable image) {
		Array<Vector2> arrayPath = new Array<>();
		for (int i = 0; i < path.length; i += 2) {
			arrayPath.add(new Vector2(path[i], path[i + 1]));
		}
		this.init(arrayPath, thickness, image);
	}

	public PolishLineDrawer(Array<Vector2> path, float thickness, Drawable image) {
		this.init(path, thickness, image);
	}

	public void init(Array<Vector2> path, float thickness, Drawable image) {
		this.path = path;
		this.thickness = thickness;
		this.image = new Image(image);
		// Rotation pivots on the image's left side, so each segment turns around its start point.
		this.image.setOrigin(Align.left);
		prepare();
	}

	/**
	 * n points give n - 1 segments. Example: from (0,0) to (3,4) with padLeft 1 and padRight 2,
	 * the width is 5 + 3 = 8 and the angle is atan2(4,3), about 53.13 degrees. The start moves
	 * back along the segment to (-0.6, -0.8).
	 */
	public void prepare() {
		this.data = new Line[this.path.size - 1];

		int i = 0;
		while (i < this.data.length) {
			Vector2 v = this.path.get(i);
			Vector2 u = this.path.get(i + 1);
			float w = v.dst(u) + this.padRight + this.padLeft;
			float angle = MathUtils.atan2(u.y - v.y, u.x - v.x) * 180f / ((float) Math.PI);
			float x = v.x - this.padLeft * MathUtils.cosDeg(angle);
			float y = v.y - this.padLeft * MathUtils.sinDeg(angle);
			this.data[i] = new Line(x, y, w, angle);

			i++;
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The actor's alpha times the parent alpha applies to every segment.
		float a = parentAlpha * this.getColor().a;
		for (Line l : this.data) {
			this.image.setSize(l.width, this.thickness);
			this.image.setPosition(this.getX() + l.x, this.getY() + l.y, Align.left);
			this.image.setRotation(l.angle);
			this.image.draw(batch, a);
		}
	}

	public void setPadRight(float padRight) {
		this.padRight = padRight;
		this.prepare();
	}

	public void setPadLeft(float padLeft) {
		this.padLeft = padLeft;
		this.prepare();
	}

	public float getPadLeft() {
		return this.padLeft;
	}

	public float getPadRight() {
		return this.padRight;
	}

	static class Line {
		public float x, y, width, angle;

		public Line(float x, float y, float width, float angle) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.angle = angle;
		}
	}
}
