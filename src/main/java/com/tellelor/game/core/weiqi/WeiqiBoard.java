/*
 * Draws a Go board and applies the rules for placing stones, capturing and marking territory on a
 * flat cell array. Symbols 0 and 1 are the two stone colours, 2 and 3 are territory marks for
 * those colours kept in the same array, and a negative symbol means removal. A notified addPiece
 * validates the move and removes enemy groups that isSurrounded finds without liberties. It undoes
 * a move that captures nothing and leaves its own group without liberties, reports captures, then
 * recomputes territory with fillBlank. init must run first, since it builds the neighbour offsets
 * that all searches use.
 */
package com.tellelor.game.core.weiqi;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.core.caro.AbstractBoard;

import java.util.LinkedList;
import java.util.List;

public abstract class WeiqiBoard extends AbstractBoard<WeiqiPiece> implements Disposable {
	private final Drawable border = GU.getDrawable("border_weiqi");
	private final Color lineColor = new Color(0x694633ff);
	private final Color pointColor = new Color(0x694633ff);
	private final Drawable radial = GU.getDrawable("radial");
	/**
	 * Snapshot of the fully drawn board background; null until a draw happens while fully visible,
	 * and cleared by sizeChanged and dispose.
	 */
	private TextureRegion cachedBoardImage;
	/**
	 * False on the "ios" platform, where the board is redrawn every frame instead of cached.
	 */
	private final boolean captureActorTextureSupported;
	/**
	 * Counts notified moves that were kept; territory is only recomputed once it has reached 4.
	 */
	public short moveIndex;
	public short[] adjacent;

	public WeiqiBoard(float partentWidth, float parentHeight) {
		super(partentWidth, parentHeight);

		captureActorTextureSupported = !GU.getApp().getPlatform().equals("ios");

		cursor.setSize(partentWidth, parentHeight);
	}

	@Override
	public Color getLastMarkColor() {
		return new Color(0x0cc000c0);
	}

	@Override
	protected void sizeChanged() {
		super.sizeChanged();
		// The cached snapshot was captured at the old size, so it is released and the next draw
		// rebuilds it.
		dispose();
	}

	@Override
	protected void drawBoardLine(Batch batch) {
		if (captureActorTextureSupported) {
			if (cachedBoardImage != null) {
				batch.draw(cachedBoardImage, 0, 0, getWidth(), getHeight());
				return;
			}
		}

		// The wood background is drawn, and the result cached, only when the board is fully on
		// screen, so a partial view never becomes the snapshot.
		boolean visible = GU.isFullyVisible(this);
		if (visible) {
			Texture boardTexture = App.loadInternalTexture("wood_bg", "jpg");
			new TextureRegionDrawable(boardTexture).draw(batch, 0, 0, getWidth(), getHeight());
			// Flushing before disposing matters because the batch's queued draws still refer to
			// the texture.
			batch.flush();
			boardTexture.dispose();
		}

		ShapeRenderer shapeRenderer = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
		float w = getWidth();
		float h = getHeight();
		float hw = w / 2;
		float hh = h / 2;
		shapeRenderer.setColor(pointColor);
		int offset = cols <= 13 ? 2 : 3;
		point(shapeRenderer, hw, hh);
		point(shapeRenderer, hw, getPadding() + pieceHH + (offset) * pieceH);
		point(shapeRenderer, hw, getPadding() + pieceHH + (rows - 1 - (offset)) * pieceH);
		point(shapeRenderer, getPadding() + pieceHW + (offset) * pieceW, hh);
		point(shapeRenderer, getPadding() + pieceHW + (cols - 1 - (offset)) * pieceW, hh);
		point(shapeRenderer, getPadding() + pieceHW + (offset) * pieceW,
				getPadding() + pieceHH + (offset) * pieceH);
		point(shapeRenderer, getPadding() + pieceHW + (cols - 1 - (offset)) * pieceW,
				getPadding() + pieceHH + (offset) * pieceH);
		point(shapeRenderer, getPadding() + pieceHW + (offset) * pieceW,
				getPadding() + pieceHH + (rows - 1 - (offset)) * pieceH);
		point(shapeRenderer, getPadding() + pieceHW + (cols - 1 - (offset)) * pieceW,
				getPadding() + pieceHH + (rows - 1 - (offset)) * pieceH);
		shapeRenderer.end();

		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		Gdx.gl.glLineWidth(2f / GU.clientScale());
		shapeRenderer.setColor(lineColor);
		float startX = 0 + getPadding() + pieceHW;
		// Lines run between the first and last cell centres: endX works out to width minus padding
		// minus half a cell.
		float endX = 0 + getWidth() + startX - getPadding() - getPadding() - pieceW;
		float startY = 0 + getPadding() + pieceHH;
		float endY = 0 + getHeight() + startY - getPadding() - getPadding() - pieceH;
		float tmp = startX;
		for (int i = 0; i < cols; i++) {
			shapeRenderer.line(tmp, startY, tmp, endY);
			tmp += pieceW;
		}
		tmp = startY;
		for (int i = 0; i < rows; i++) {
			shapeRenderer.line(startX, tmp, endX, tmp);
			tmp += pieceH;
		}
		GU.endShape(batch);

		border.draw(batch, 0, 0, getWidth(), getHeight());
		radial.draw(batch, 0, 0, getWidth(), getHeight());

		// Flushes pending draws so the captured texture holds everything drawn above.
		if (captureActorTextureSupported && visible) {
			batch.flush();
			cachedBoardImage = GU.captureActorTexture(this);
		}
	}

	private void point(ShapeRenderer shapeRenderer, float x, float y) {
		// The side is divided by the Y scale so the mark keeps its size once the actor's scale is
		// applied.
		float size = 9 / getScaleY();
		shapeRenderer.rect(x - size / 2, y - size / 2, size, size);
	}

	@Override
	public void dispose() {
		if (cachedBoardImage != null) {
			cachedBoardImage.getTexture().dispose();
			cachedBoardImage = null;
		}
	}

	@Override
	public WeiqiPiece createPiece(byte symbol) {
		return new WeiqiPiece(symbol);
	}

	@Override
	public WeiqiPiece[] createBoardData() {
		return new WeiqiPiece[cols * rows];
	}

	@Override
	public void init(short cols, short rows) {
		super.init(cols, rows);
		moveIndex = 0;
		// Order is left, right, one row up, one row down; the capture loop marks each neighbour's
		// group with its 1-based place in this array.
		adjacent = new short[] { -1, 1, (short) (-rows), rows };
	}

	@Override
	public float getPadding() {
		return 12;
	}

	@Override
	public List<Short> addPiece(byte symbol, short position, boolean notify) throws Exception {
		// A negative symbol only clears the cell and returns null, whatever notify says.
		if (symbol < 0) {
			removePiece(position);
			return null;
		}

		// Validation, capture and territory only run with notify; fillBlank places marks with
		// notify false to skip all three.
		if (notify) {
			if (position < 0 || position >= data.length) {
				throw new Exception("Invalid position");

			}

			// A territory mark (symbol above 1) counts as empty, so a stone may be played onto it.
			if (data[position] != null && data[position].getSymbol() <= 1) {
				throw new Exception("Position is not empty");
			}
		}

		removePiece(position);

		data[position] = createPiece(symbol);
		applyObjectPosition(data[position], position);
		addActor(data[position]);

		List<Short> capturePositions = new LinkedList<>();

		if (notify) {
			int size = cols * rows;
			// Shared by all four neighbour searches; 0 means unvisited.
			short[] group = new short[size];

			short capturedCount = 0;

			short index = 0;
			while (index < adjacent.length) {
				short neighbor = (short) (adjacent[index] + position);
				index++;

				// Each neighbour's group is marked with its own 1-based index
				if (isSurrounded(position, neighbor, symbol, group, index)) {
					for (short i = 0; i < size; i++) {
						if (group[i] == index) {
							capturePositions.add(i);
							removePiece(i);

							capturedCount++;
						}
					}
				}
			}

			// A move that captures nothing and leaves its own stone surrounded is undone
			if (capturedCount == 0) {
				// The opposite colour is passed so enemy stones act as walls and the search walks
				// the mover's own group. Reusing index 4 is harmless, because the fourth neighbour
				// search only marks enemy stones.
				if (isSurrounded(position, position, (byte) (symbol == 0 ? 1 : 0), group,
						(short) (adjacent.length))) {
					removePiece(position);

					return null;
				}
			}

			increaseCapturedCount(symbol, capturedCount);

			// Territory is recomputed from the fifth notified move on, since the first four moves
			// see moveIndex 0 to 3.
			if (moveIndex >= 4) {
				fillBlank();
			}

			moveIndex++;
		}

		return capturePositions;
	}

	/**
	 * Depth-first search that tells whether the group holding currentPosition has no liberty, with
	 * stones of symbol acting as walls. Off-board and wrapped steps count as walls, and an empty
	 * or territory cell is a liberty. A cell marked with another index belongs to a search that
	 * found a liberty, because fully surrounded groups were already removed. Marking a cell before
	 * visiting its neighbours stops the recursion from looping.
	 */
	public boolean isSurrounded(short position, short currentPosition, byte symbol, short[] group, short currentIndex) {
		if (currentPosition < 0 || currentPosition >= group.length) {
			return true;
		}

		// A step of one that lands in another row has wrapped around the edge: with 9 columns, 17
		// to 18 goes from row 1 to row 2, so it counts as off the board.
		if (Math.abs(position - currentPosition) == 1) {
			int x1 = position / cols;
			int x2 = currentPosition / cols;
			if (x1 != x2) {
				return true;
			}
		}

		if (data[currentPosition] == null || data[currentPosition].getSymbol() > 1) {
			return false;
		}

		if (data[currentPosition].getSymbol() == symbol) {
			return true;
		}

		if (group[currentPosition] != 0) {
			return group[currentPosition] == currentIndex;
		}

		group[currentPosition] = currentIndex;

		for (short neighbor : adjacent) {
			if (!isSurrounded(currentPosition, (short) (currentPosition + neighbor), symbol, group, currentIndex)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Recomputes territory from scratch: old marks go, each empty region is filled once, and a
	 * region is marked for a colour when only that colour's stones border it. Both totals are then
	 * reported.
	 */
	public void fillBlank() throws Exception {
		int size = cols * rows;

		short[] group = new short[size];

		// Clear all territory marks
		for (short i = 0; i < size; i++) {
			if (data[i] != null && data[i].getSymbol() > 1) {
				removePiece(i);
			}
		}

		short currentIndex = 1;
		short[] count = new short[2];
		// Cells reached by an earlier fill, and marks just placed, already have a group entry, so
		// their fill returns at once with no colour seen and nothing is marked.
		for (short i = 0; i < data.length; i++) {
			if (data[i] != null && data[i].getSymbol() <= 1) {
				continue;
			}

			boolean[] results = new boolean[2];

			floodFillBlank(i, i, group, currentIndex, results);

			// results[0] and results[1] record contact with colour 0 and colour 1 stones; the mark
			// placed is that colour plus 2.
			byte symbol = (byte) (results[1] ? 1 : 0);
			// An empty area is territory only when bordered by stones of one colour
			if (results[0] != results[1]) {
				for (short k = 0; k < data.length; k++) {
					if (group[k] == currentIndex) {
						addPiece((byte) (symbol + 2), k, false);

						count[symbol]++;
					}
				}
			}

			currentIndex++;
		}

		setTerritoryCount((byte) 0, count[0]);
		setTerritoryCount((byte) 1, count[1]);
	}

	/**
	 * Marks every non-stone cell connected to current with currentIndex and records in results
	 * each stone colour met on the border. Off-board steps and row wraps are skipped as in
	 * isSurrounded.
	 */
	public void floodFillBlank(short position, short current, short[] group, short currentIndex, boolean[] results) {
		if (current < 0 || current >= group.length) {
			return;
		}

		if (Math.abs(position - current) == 1) {
			int x1 = position / cols;
			int x2 = current / cols;
			if (x1 != x2) {
				return;
			}
		}

		if (data[current] != null && data[current].getSymbol() <= 1) {
			results[data[current].getSymbol()] = true;
			return;
		}

		if (group[current] != 0) {
			return;
		}

		group[current] = currentIndex;

		for (short neighbor : adjacent) {
			floodFillBlank(current, (short) (current + neighbor), group, currentIndex, results);
		}
	}

	/**
	 * Receives each colour's territory total after every fillBlank.
	 */
	protected abstract void setTerritoryCount(byte symbol, short territoryCount);

	/**
	 * Called after each kept notified move with the number of stones the mover captured, which may
	 * be 0.
	 */
	protected abstract void increaseCapturedCount(byte symbol, short capturedCount);
}
