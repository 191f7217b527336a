/*
 * Lays out a player's card lines for this game. They sit compact beside the player at placement l,
 * r, t, b or c, or enlarged in the centre of the screen when expand is set. setPlacement sets the
 * group origin, and applyPosition scales and places each line by its index. setExpand switches
 * mode and repositions the lines.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractTableSlot;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class MauBinhCardSlot extends PCCardSlot {
	
	public int earnAmount;
	public boolean expand;
	
	public MauBinhCardSlot(PCCardSprite cardSprite, byte id,
			boolean showUnusedLines, boolean allowDragDrop) {
		super(cardSprite, id, showUnusedLines, allowDragDrop);
		earnAmount = 0;
		expand = false;
	}

	@Override
	public void applyIconPosition() {
		if (isCenteredIcon() || getPlacement().equals("c")) {
			super.applyIconPosition();
		} else {
			Actor icon = getIconImage();
			PCCardLine cardLine = getLines().get(1);
			float y = cardLine.getY();
			float x;
			switch (getPlacement()) {
			case "l":
				x = cardLine.getX() + 2 * (cs.w - 24) * cs.sScale;
				break;
			case "b":
				x = cardLine.getX() + 2 * (cs.w - 24) * cs.sScale;
				break;
			default:
				x = cardLine.getX() - 2 * (cs.w - 24) * cs.sScale;
				break;
			}
			icon.setPosition(x, y, Align.center);
		}
	}
	
	@Override
	public void setPlacement(String placement, boolean instant) {
		super.setPlacement(placement, instant);
		// The side placements l and r use different origins in landscape and portrait.
		switch (placement) {
		case "b":
			setOrigin(PlayerImpl.expectedHW + cs.hw, 0);
			break;
		case "l":
			if (GU.landscapeMode()) {
				setOrigin(PlayerImpl.expectedHW + cs.sHW, cs.sHH + 8);
			} else {
				setOrigin(-(PlayerImpl.expectedHW - cs.sHW), -(PlayerImpl.expectedHH + cs.sHH));
			}
			break;
		case "r":
			if (GU.landscapeMode()) {
				setOrigin(-(PlayerImpl.expectedHW + cs.sHW), cs.sHH + 8);
			} else
				setOrigin(PlayerImpl.expectedHW - cs.sHW, -(PlayerImpl.expectedHH + cs.sHH));
			break;
		case "t":
			setOrigin(-(PlayerImpl.expectedHW + cs.sHW), -32);
			break;
		case "c":
			setOrigin(0, 0);
			break;
		}
	}
	
	@Override
	protected void applyPosition(byte i, PCCardLine line, boolean animate) {
		String placement = getPlacement();
		line.setScale(expand ? cs.lScale : cs.sScale, animate);
		boolean reverse = false;
		// Index 0 draws each repositioned line behind the slot's other children.
		addActorAt(0, line);
		if (expand && getParent() != null && getParent() instanceof AbstractTableSlot) {
			AbstractTableSlot tableSlot = (AbstractTableSlot)getParent();
			// Offset from the table slot's target position to the screen centre, so expanded lines
			// land mid-screen in the slot's coordinates.
			float x = GU.clientHW() - tableSlot.getTargetX();
			float y = GU.clientHH() - tableSlot.getTargetY();
			line.update(reverse, 6 * cs.w, 0, cs.w + 24, 0, Align.center);
			line.setPosition(x, y - (1 - i) * (cs.h + 36) + 48, animate);
			line.setTitleY(-(cs.hh + 18));
		} else {
			float x = PlayerImpl.expectedHW + cs.sHW + 4;
			// row spacing between card lines
			float y;
			float titleY;
			if (GU.landscapeMode()) {
				y = 52;
			} else {
				y = 64;
			}
			if (i == 0) {
				titleY = - (cs.hh - 1);
			} else
				titleY = cs.hh - y / line.getScaleX();
			line.setTitleY(titleY);
			float fixedX;
			int newType;
			switch (placement) {
				case "c":
					fixedX = 0;
					x = fixedX;
					y = 0;
					newType = Align.center;
					break;
				case "b":
					newType = Align.left;
					// For i = 0, 1 and 2 this gives -y, 0 and +y, e.g. -52, 0 and 52 in landscape.
					y *= -(1 - i);
					break;
				case "t":
					newType = Align.right;
					reverse = true;
					x = -x;
					y *= -(1 - i);
					break;
				case "l":
					newType = Align.left;
					if (GU.landscapeMode()) {
						y = cs.sHH - y * (2 - i);
					} else {
						float z = 24;
						fixedX = -(PlayerImpl.expectedHW - cs.sHW + 4);
						float newHH = PlayerImpl.expectedHH + cs.sHH;
						x = fixedX;
						y = -(newHH + z + (2 - i) * y);
					}
					break;
				default: // right
					reverse = true;
					newType = Align.right;
					if (GU.landscapeMode()) {
						x = -x;
						y = cs.sHH - y * (2 - i);
					} else {
						x = PlayerImpl.expectedHW - cs.sHW;
						float newHH = PlayerImpl.expectedHH + cs.sHH;
						y = -(newHH + 24 + (2 - i) * y);
					}
					break;
			}
			line.setPosition(x, y, animate);
			line.update(reverse, 6 * cs.hw,
				0, cs.w - 24,
				0,
				newType);
		}
	}
	
	public void setExpand(boolean expand, boolean animated) {
		this.expand = expand;
		reposition(animated);
	}

	@Override
	public PCCardLine createCardLine() {
		return new MauBinhCardLine(cs);
	}

	public boolean isExpand() {
		return expand;
	}

}
