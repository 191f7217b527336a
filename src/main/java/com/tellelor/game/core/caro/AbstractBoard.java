/*
 * Lays out a rows-by-cols board inside a scene2d Group. Positions are indexed row-major starting
 * at the top row, and data holds the piece at each index. positionToCoordinates and
 * coordinatesToPosition convert between indexes and local cell centers. Each size change
 * recomputes centering offsets and re-places the cursor, the last-move mark and every piece.
 * Subclasses supply the padding, grid drawing, piece creation and data array, and init must run
 * before pieces are added because it creates data.
 */
package com.tellelor.game.core.caro;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.List;

public abstract class AbstractBoard<P extends AbstractPiece> extends Group {

	/**
	 * boardW and boardH are the grid plus padding on both sides; pieceHW and pieceHH are half a
	 * cell, used to reach cell centers.
	 */
	public float boardW, boardH, pieceW, pieceH, pieceHW, pieceHH;
	public P data[];
	/**
	 * -1 means no cursor and no last-move mark are shown.
	 */
	public short cursorPosition = -1;
	public short lastMovePosition = -1;
	public short rows, cols;
	public Actor cursor;
	public Actor lastMoveMark;

	public AbstractBoard(float pieceW, float pieceH) {
		NinePatchDrawable highlightBg = (NinePatchDrawable) GU.getDrawable("rect");
		highlightBg = highlightBg.tint(new Color(0, 0, 0, 0.25f));
		cursor = new VisImage(highlightBg);
		NinePatchDrawable lastMoveBg = (NinePatchDrawable) GU.getDrawable("rect_3px_border");
		lastMoveBg = lastMoveBg.tint(new Color(getLastMarkColor()));
		lastMoveMark = new VisImage(lastMoveBg);
		// At construction rows and cols are still 0, so boardW and boardH equal twice the padding
		// until init sets the grid size.
		changePieceSize(pieceW, pieceH);
	}

	public void init(short rows, short cols) {
		this.rows = rows;
		this.cols = cols;

		// Clearing removes every actor, including the cursor and mark. changePieceSize then
		// reaches sizeChanged, which re-adds them if their positions are non-negative.
		clearChildren();
		data = createBoardData();
		changePieceSize(pieceW, pieceH);
	}

	public void changePieceSize(float pieceW, float pieceH) {
		this.pieceW = pieceW;
		this.pieceH = pieceH;

		pieceHW = pieceW / 2;
		pieceHH = pieceH / 2;

		// E.g. 15 columns of 30 with padding 8 give a width of 15*30 + 16 = 466.
		boardW = (cols * pieceW) + getPadding() * 2;
		boardH = (rows * pieceH) + getPadding() * 2;

		cursor.setSize(pieceW, pieceH);
		lastMoveMark.setSize(pieceW, pieceH);

		updateBoardSize();
		// A centered origin makes scaling happen around the board's middle.
		setOrigin(Align.center);
		sizeChanged();
	}

	protected void updateBoardSize() {
		setSize(boardW, boardH);
	}

	/**
	 * When the group is larger than the board, these offsets center the grid inside it; otherwise
	 * they are 0.
	 */
	public float deltaX, deltaY;

	@Override
	protected void sizeChanged() {
		super.sizeChanged();

		// E.g. width 500 and boardW 466 give deltaX = 17.
		float dx = getWidth() - boardW;
		deltaX = dx > 0 ? dx / 2 : 0;

		float dy = getHeight() - boardH;
		deltaY = dy > 0 ? dy / 2 : 0;

		setCursor(cursorPosition);
		setLastMove(lastMovePosition);

		if (data != null) {
			short p = 0;
			for (P piece : data) {
				if (piece != null) {
					applyObjectPosition(piece, p);
				}
				p++;
			}
		}
	}

	public abstract float getPadding();

	/**
	 * The grid is drawn before the children, so pieces and markers appear on top of the lines.
	 */
	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		// draw board
		drawBoardLine(batch);

		// draw children
		super.drawChildren(batch, parentAlpha);
	}

	protected abstract void drawBoardLine(Batch batch);

	/**
	 * With animation the position must be in range and empty, otherwise an Exception is thrown.
	 * Without animation the slot is assigned directly with no checks. Both paths return null.
	 */
	public List<Short> addPiece(byte symbol, short p, boolean animation) throws Exception {
		if (animation) {
			if (p < 0 || p >= data.length) {
				throw new Exception("Invalid position");
			}

			if (data[p] != null) {
				throw new Exception("Position is not empty");
			}

			data[p] = createPiece(symbol);
			applyObjectPosition(data[p], p);
			addActor(data[p]);

			return null;
		} else {
			data[p] = createPiece(symbol);
			applyObjectPosition(data[p], p);
			addActor(data[p]);

			return null;
		}
	}

	/**
	 * An out-of-range or empty position is ignored.
	 */
	public void removePiece(short p) {
		if (p < 0 || p >= data.length) {
			return;
		}

		if (data[p] == null) {
			return;
		}

		data[p].remove();
		data[p] = null;
	}

	/**
	 * The highlight image is not tracked in data; it stays on the board until init clears the
	 * children.
	 */
	public void addHighlight(short p) {
		if (p < 0 || p >= data.length) {
			return;
		}

		NinePatchDrawable d = (NinePatchDrawable) GU.getDrawable("rect");
		d = d.tint(new Color(1, 0, 0, 0.25f));
		VisImage img = new VisImage(d);
		img.setSize(pieceW, pieceH);
		applyObjectPosition(img, p);
		addActor(img);
	}

	/**
	 * A negative position hides the cursor. Otherwise addActor re-appends it, placing it above the
	 * actors added before it.
	 */
	public void setCursor(short p) {
		cursorPosition = p;

		if (p < 0) {
			cursor.remove();
		} else {
			applyObjectPosition(cursor, p);
			addActor(cursor);
		}
	}

	public void setLastMove(short p) {
		lastMovePosition = p;

		if (p < 0) {
			lastMoveMark.remove();
		} else {
			applyObjectPosition(lastMoveMark, p);
			addActor(lastMoveMark);
		}
	}

	public void applyObjectPosition(Actor actor, short p) {
		Vector2 v = positionToCoordinates(p);
		actor.setSize(pieceW, pieceH);
		actor.setPosition(v.x, v.y, Align.center);
	}

	/**
	 * Row 0 is the top row, so y is flipped because scene2d's y grows upward. E.g. 15x15 with p =
	 * 17 gives column 2 and y = 15 - 1 - 1 = 13.
	 */
	public Vector2 positionToCoordinates(short p) {
		short x = (short) (p % cols);
		short y = (short) (rows - p / cols - 1);
		return new Vector2(x * pieceW + pieceHW + getPadding() + deltaX, y * pieceH + pieceHH + getPadding() + deltaY);
	}

	/**
	 * The inverse of positionToCoordinates: it rounds to the nearest cell center and returns -1
	 * outside the grid. E.g. pieceW 30, padding 8 and deltaX 0 map x = 75 to (75 - 23) / 30 =
	 * 1.73, which rounds to column 2.
	 */
	public short coordinatesToPosition(float x, float y) {
		float ax = x - (getPadding() + pieceHW + deltaX);
		float ay = y - (getPadding() + pieceHH + deltaY);

		float xx = Math.round(ax / pieceW);
		float yy = Math.round(ay / pieceH);

		if (xx < 0 || yy < 0 || xx >= cols || yy >= rows) {
			return -1;
		}

		// Flips the row back so that the top row is index 0.
		return (short) ((rows - yy - 1) * cols + xx);
	}

	// creation methods
	public abstract Color getLastMarkColor();

	public abstract P createPiece(byte symbol);

	public abstract P[] createBoardData();
}
