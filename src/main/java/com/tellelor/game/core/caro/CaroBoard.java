/*
 * Provides the caro board: pieces are CaroPiece in a rows*cols array, the padding is 8, the group
 * stretches to fill its parent, and the grid lines are drawn with a ShapeRenderer starting from
 * the same padding-plus-delta origin that the cell positions use.
 */
package com.tellelor.game.core.caro;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tellelor.game.GU;

public class CaroBoard extends AbstractBoard<CaroPiece> {

	public CaroBoard(float pieceW, float pieceH) {
		super(pieceW, pieceH);
	}

	@Override
	public Color getLastMarkColor() {
		return new Color(0x0cc000c0);
	}

	@Override
	public CaroPiece createPiece(byte symbol) {
		return new CaroPiece(symbol);
	}

	@Override
	public CaroPiece[] createBoardData() {
		return new CaroPiece[cols * rows];
	}

	@Override
	protected void updateBoardSize() {
		Actor a = getParent();

		if (a != null) {
			// The group fills the parent minus four paddings but is never smaller than the board.
			// E.g. a parent 600 wide gives 568, and with boardW 466 the surplus gives deltaX = 51.
			float w = a.getWidth() - getPadding() * 4;
			w = Math.max(boardW, w);

			float h = a.getHeight() - getPadding() * 4;
			h = Math.max(boardH, h);
			setSize(w, h);
		} else {
			super.updateBoardSize();
		}
	}

	@Override
	protected void drawBoardLine(Batch batch) {
		// This works out to lx + cols*pieceW, the right edge of the last column; topY is likewise
		// by + rows*pieceH.
		float rightX = getPadding() + deltaX + boardW - getPadding() - getPadding();
		float topY = getPadding() + deltaY + boardH - getPadding() - getPadding();

		float lx = getPadding() + deltaX;
		float by = getPadding() + deltaY;

		// The line width is divided by GU.clientScale().
		Gdx.gl.glLineWidth(0.75f / GU.clientScale());
		ShapeRenderer shape = GU.beginShape(batch, ShapeRenderer.ShapeType.Line);
		shape.getColor().set(0x050503ff);

		float vx = lx, ty = by;
		// cols+1 vertical and rows+1 horizontal lines enclose every cell, so the centers from
		// positionToCoordinates fall mid-cell.
		for (short i = 0; i <= cols; i++) {
			shape.line(vx, by, vx, topY);
			vx += pieceW;
		}

		for (short i = 0; i <= rows; i++) {
			shape.line(lx, ty, rightX, ty);
			ty += pieceH;
		}

		GU.endShape(batch);
	}

	@Override
	public float getPadding() {
		return 8;
	}
}
