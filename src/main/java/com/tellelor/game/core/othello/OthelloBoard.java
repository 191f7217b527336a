/*
 * Draws an Othello board as a checkered grid and keeps its pieces in a flat array indexed row by
 * row, as row * cols + column. When addPiece is animated, it asks getSurroundedPositions which
 * opponent pieces the new piece brackets in the eight directions, then switches their symbol.
 * isPlayable reuses that scan, and fillGuide uses isPlayable to show half-size guide pieces on
 * every playable empty cell. Outside iOS, the drawn board is captured once into a texture and
 * reused until the size changes or dispose runs.
 */
package com.tellelor.game.core.othello;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.core.caro.AbstractBoard;

import java.util.LinkedList;
import java.util.List;

public class OthelloBoard extends AbstractBoard<OthelloPiece> implements Disposable {
	/**
	 * Snapshot of the fully drawn board; it is null until first captured and reset by dispose.
	 */
	private TextureRegion cachedBoardImage;
	/**
	 * Guide pieces currently shown. They are child actors only and never enter data, so they do
	 * not affect isPlayable.
	 */
	public List<OthelloPiece> guide = new LinkedList<>();
	private final Drawable border = GU.getDrawable("border_othello");
	private final Color oddColor = new Color(0x026846ff), evenColor = new Color(0x0a9365ff), lineColor = new Color(0, 0, 0, .5f);
	private final Drawable radial = GU.getDrawable("radial");
	/**
	 * Texture capture is turned off when the platform string is "ios"; there the board is redrawn
	 * from shapes every frame.
	 */
	private final boolean captureActorTextureSupported = !GU.getApp().getPlatform().equals("ios");

	public OthelloBoard(float w, float h) {
		super(w, h);
	}

	@Override
	public Color getLastMarkColor() {
		// A new Color is built on each call, so no instance is shared between callers.
		return new Color(0xc00c00c0);
	}

	@Override
	public float getPadding() {
		return 18;
	}

	@Override
	protected void drawBoardLine(Batch batch) {
		// The snapshot already contains cells, lines, border and radial overlay, so nothing else
		// is drawn.
		if (captureActorTextureSupported && cachedBoardImage != null) {
			batch.draw(cachedBoardImage, 0, 0, getWidth(), getHeight());
			return;
		}

		ShapeRenderer shapeRenderer = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
		for (int i = 0; i < cols; i++)
			for (int j = 0; j < rows; j++) {
				// Cells where i + j is even take oddColor, which gives the checker pattern; cell
				// (0,0) is oddColor.
				shapeRenderer.setColor((i + j) % 2 == 0 ? oddColor : evenColor);
				shapeRenderer.rect(0 + i * pieceW + getPadding(), 0 + j * pieceH + getPadding(), pieceW, pieceH);
			}
		shapeRenderer.end();

		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		// Line width shrinks as the client scale grows; scale 2 gives 0.5.
		Gdx.gl.glLineWidth(1 / GU.clientScale());
		shapeRenderer.setColor(lineColor);
		float mX = 0 + getPadding();
		// Equals width minus padding: with width 500 and padding 18, horizontal lines end at x =
		// 482.
		float MX = 0 + getWidth() + getPadding() - getPadding() - getPadding();
		float mY = 0 + getPadding();
		float MY = 0 + getHeight() + getPadding() - getPadding() - getPadding();
		float x = mX;
		// Draws cols + 1 vertical lines, one per cell edge, starting at the left padding.
		for (int i = 0; i <= cols; i++) {
			shapeRenderer.line(x, mY, x, MY);
			x += pieceW;
		}
		float y = mY;
		for (int i = 0; i <= rows; i++) {
			shapeRenderer.line(mX, y, MX, y);
			y += pieceH;
		}
		GU.endShape(batch);

		border.draw(batch, 0, 0, getWidth(), getHeight());
		radial.draw(batch, 0, 0, getWidth(), getHeight());

		// Capture only when the whole actor is on screen. Flushing first puts pending batch draws
		// into the frame being captured.
		if (captureActorTextureSupported && GU.isFullyVisible(this)) {
			batch.flush();
			cachedBoardImage = GU.captureActorTexture(this);
		}
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// Dropping the snapshot makes the next draw repaint and recapture at the new size.
		dispose();
	}

	@Override
	public void dispose() {
		if (cachedBoardImage != null) {
			// Disposes the texture behind the snapshot; nulling the field lets drawBoardLine
			// rebuild it.
			cachedBoardImage.getTexture().dispose();
			cachedBoardImage = null;
		}
	}

	@Override
	public OthelloPiece createPiece(byte type) {
		return new OthelloPiece(type);
	}

	@Override
	public OthelloPiece[] createBoardData() {
		// One slot per cell in row-major order; null marks an empty cell.
		return new OthelloPiece[cols * rows];
	}

	@Override
	public List<Short> addPiece(byte type, short position, boolean animate) {
		List<Short> surroundedPositions = null;
		// Any type other than 0 or 1 clears the cell instead and returns null.
		if (type < 0 || type > 1) {
			removePiece(position);
			return null;
		}
		// The flip list is computed only in the animated path. With animate false, nothing is
		// flipped and null is returned.
		if (animate) surroundedPositions = getSurroundedPositions(position, type);
		data[position] = createPiece(type); // new object
		applyObjectPosition(data[position], position); // show it
		addActor(data[position]);

		if (animate) {
			data[position].addAction(Actions.sequence(Actions.scaleTo(.5f, .5f), Actions.scaleTo(1, 1, .6f)));
			// Each bracketed opponent piece takes the new type.
			for (short surroundedPosition : surroundedPositions)
				data[surroundedPosition].changeSymbol(type);
		}

		return surroundedPositions;
	}

	// returns true when the scan in the current direction has to stop
	private static boolean fillSurroundedPositions(List<Short> result, List<Short> pending, OthelloPiece[] data, short i, byte type) {
		// Opponent pieces collect in pending. Reaching a piece of the same type commits them to
		// result, while an empty cell ends the direction and leaves them for the caller to clear.
		OthelloPiece piece = data[i];
		if (piece == null) return true;
		if (piece.getSymbol() == type) {
			result.addAll(pending);
			return true;
		}
		pending.add(i);
		return false;
	}

	public List<Short> getSurroundedPositions(short position, byte type) {
		LinkedList<Short> result = new LinkedList<>();
		List<Short> pending = new LinkedList<>();

		// First index of position's row. Horizontal and diagonal scans stop at this row's ends, so
		// they never wrap into another row. With cols 8 and position 19, baseIndex is 16 and
		// countRPositions is 24.
		int baseIndex = position / cols * cols;
		short countRPositions = (short) (baseIndex + cols); // exclude by <

		// left
		for (int i = position - 1; i >= baseIndex; i--) {
			if (fillSurroundedPositions(result, pending, data, (short) i, type)) break;
		}
		// Pieces left pending by an unfinished direction are not bracketed, so they are dropped
		// before the next scan. The diagonals below move one column with i and one row with
		// offset: from 19 with cols 8, up-left reads 10, then 1, and stops when 16 - 24 falls
		// below zero.
		pending.clear();

		// up left
		for (int i = position - 1, offset = cols; i >= baseIndex; i--, offset += cols)
			if (i - offset < 0 || fillSurroundedPositions(result, pending, data, (short) (i - offset), type)) break;
		pending.clear();

		// down left
		for (int i = position - 1, offset = cols; i >= baseIndex; i--, offset += cols)
			if (i + offset >= data.length || fillSurroundedPositions(result, pending, data, (short) (i + offset), type)) break;
		pending.clear();

		// right
		for (int i = position + 1; i < countRPositions; i++) {
			if (fillSurroundedPositions(result, pending, data, (short) i, type)) break;
		}
		pending.clear();

		// up right
		for (int i = position + 1, offset = cols; i < countRPositions; i++, offset += cols)
			if (i - offset < 0 || fillSurroundedPositions(result, pending, data, (short) (i - offset), type)) break;
		pending.clear();

		// down right
		for (int i = position + 1, offset = cols; i < countRPositions; i++, offset += cols)
			if (i + offset >= data.length || fillSurroundedPositions(result, pending, data, (short) (i + offset), type)) break;
		pending.clear();

		// up
		for (int i = position - cols; i >= 0; i -= cols)
			if (fillSurroundedPositions(result, pending, data, (short) i, type)) break;
		pending.clear();

		// down
		for (int i = position + cols; i < data.length; i += cols)
			if (fillSurroundedPositions(result, pending, data, (short) i, type)) break;

		// The last direction needs no clear. Directions never share cells, so each flipped index
		// appears in result once.
		return result;
	}

	public boolean isPlayable(short position, byte symbol) {
		// A move is playable only on an empty, in-range cell that brackets at least one opponent
		// piece.
		return position >= 0 && position < data.length && data[position] == null
				&& getSurroundedPositions(position, symbol).size() > 0;
	}

	public void removeGuide(OthelloPiece piece) {
		// Shrinks to nothing over 0.3 s, then detaches the actor.
		piece.addAction(Actions.sequence(Actions.scaleTo(0, 0, .3f), Actions.removeActor()));
	}

	public void clearGuide() {
		for (OthelloPiece piece : guide)
			removeGuide(piece);
		// The list empties at once, while the shrink animations finish on their own.
		guide.clear();
	}

	public void fillGuide(byte side) {
		// Runs the full eight-direction scan for every cell on the board.
		clearGuide();
		for (short i = 0; i < data.length; i++)
			if (isPlayable(i, side))
				addGuide(i, side);
	}

	public void addGuide(short position, byte side) {
		OthelloPiece newGuide = createPiece(side);
		applyObjectPosition(newGuide, position);
		addActor(newGuide);
		// Guides grow from zero to half size over 0.3 s.
		newGuide.addAction(Actions.sequence(Actions.scaleTo(0, 0), Actions.scaleTo(.5f, .5f, .3f)));
		guide.add(newGuide);
	}
}
