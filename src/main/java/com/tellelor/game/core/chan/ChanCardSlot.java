/*
 * Lays out a slot's card lines on the table from the slot's placement code ("c", "l", "r", "t" or
 * "b") and the screen orientation. applyPosition picks each line's scale and handles the centre
 * placement itself. Every other placement goes to the landscape or portrait helper. Each helper
 * inserts the line among the slot's children, then gives it a position and update arguments for
 * its row. Row 0 of the "l", "r" and "t" placements is also given expand and collapse geometry.
 */
package com.tellelor.game.core.chan;

import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class ChanCardSlot extends PCCardSlot {
	public ChanCardSlot(PCCardSprite cardSprite, byte id, boolean isBanker, boolean mySlot) {
		super(cardSprite, id, isBanker, mySlot);
	}
	/**
	 * Whatever animate flag the caller passes, the icon is always set without animation.
	 */
	@Override
	public void setIcon(String tag, byte level, boolean animate) {
		super.setIcon(tag, level, false);
	}

	@Override
	protected void applyPosition(byte rowIndex, PCCardLine line, boolean animated) {
		String d = getPlacement();

		// Only row 0 of the "b" placement uses cs.lScale; every other row, in both orientations,
		// uses cs.sScale.
		line.setScale(d.equals("b") && rowIndex == 0 ? cs.lScale : cs.sScale, animated);

		// The centre placement is the same in both orientations and returns early, so neither
		// helper runs for it.
		if (d.equals("c")) {
			addActorAt(rowIndex, line);
			// Row 0 takes GameTable.potRotation and sits at the origin; later rows are shifted up
			// 24 in landscape or 44 in portrait.
			if (rowIndex == 0) {
				line.setRotation(GameTable.potRotation);
				line.update(false, 0, 0, 0, 0, 1, true, true, true);
				line.setPosition(0, 0, animated);
			} else {
				line.update(false, cs.w * 9, 0, cs.w, 0, 1);
				line.setPosition(0, GU.landscapeMode() ? -24 : -44, animated);
			}
			return;
		}

		if (GU.landscapeMode()) {
			applyLandscapePosition(rowIndex, line, d, animated);
		} else {
			applyPortraitPosition(rowIndex, line, d, animated);
		}
	}

	private void applyLandscapePosition(byte rowIndex, PCCardLine line, String d, boolean animated) {
		// Row 1 is the only row whose row size is changed, to 2.
		if (rowIndex == 1) {
			line.setRowSize((byte) 2);
		}

		// Rows above 1 go to child index 1 except on "b"; e.g. row 2 on "l" gives ia 1, while row
		// 2 on "b", and rows 0 and 1 anywhere, give index 0.
		int ia = (rowIndex > 1 && !d.equals("b")) ? 1 : 0;
		addActorAt(ia, line);

		// Landscape lines may reach six card widths, against four in portrait.
		float maxWidth = cs.w * 6;

		// Horizontal offset from the slot centre; the "r" case negates it so the right side
		// mirrors the left.
		float x = PlayerImpl.expectedHW + cs.sHW + 4;
		float y = 0;
		int h = (int) cs.w;
		float spacing = line.getRowSpacing() * cs.sScale;

		switch (d) {
		case "l":
			switch (rowIndex) {
			case 0:
				// When replaying, row 0 starts raised by 32 and already at full width; otherwise
				// it starts at y 0 with zero width. The expand and collapse positions set next
				// switch between these two states.
				line.setPosition(x, isReplaying() ? -32 : 0, animated);
				line.update(false, isReplaying() ? maxWidth : 0, 0, h, 0, 8, !isReplaying());
				line.initExpandAndCollapse().setCollapsePosition(line.getX(), 0).setExpandPosition(line.getX(), -32).setExpandSize(maxWidth, 0);
				break;
			case 1:
				line.setPosition(cs.sHW - PlayerImpl.expectedHW, PlayerImpl.expectedHH + cs.sHH + 32 + 4 + spacing, animated);
				line.update(false, cs.w * 4, 0, h, 0, 8);
				break;
			default:
				line.setPosition(x + cs.sW + 4, y, animated);
				line.update(false, maxWidth, 0, h, 0, 8);
				break;
			}
			break;
		case "r":
			x = -x;
			switch (rowIndex) {
			case 0:
				line.setPosition(x, isReplaying() ? -32 : 0, animated);
				line.update(false, isReplaying() ? maxWidth : 0, 0, h, 0, 16, !isReplaying());
				line.initExpandAndCollapse().setCollapsePosition(line.getX(), 0).setExpandPosition(line.getX(), -32).setExpandSize(maxWidth, 0);
				break;
			case 1:
				line.setPosition(-(cs.sHW - PlayerImpl.expectedHW), PlayerImpl.expectedHH + cs.sHH + 32 + 4 + spacing, animated);
				line.update(false, cs.w * 4, 0, h, 0, 16);
				break;
			default:
				line.setPosition(x - cs.sW - 4, y, animated);
				line.update(false, maxWidth, 0, h, 0, 16);
			}
			break;
		case "t":
			// The "t" rows 2 and up sit above the slot by expectedHH plus cs.sHH plus 36.
			y = -(PlayerImpl.expectedHH + cs.sHH + 36);
			switch (rowIndex) {
			case 0:
				// Row 0 sits at -x, opposite row 1, which sits at x.
				line.setPosition(-x, 0, animated);
				line.update(false, isReplaying() ? maxWidth : 0, 0, h, 0, 16, !isReplaying());
				line.initExpandAndCollapse().setExpandSize(maxWidth, 0);
				break;
			case 1:
				line.setPosition(x, spacing, animated);
				line.update(false, cs.w * 4, 0, h, 0, 8);
				break;
			default:
				line.setPosition(0, y, animated);
				line.update(false, maxWidth, 0, h, 0, 1);
				break;
			}
			break;
		case "b":
			// This y, and row 2's x below, subtract the parent's own coordinates, so these rows
			// depend on where the parent sits.
			y = -getParent().getY() + cs.lHH;
			switch (rowIndex) {
			case 0:
				line.setPosition(PlayerImpl.expectedHW + cs.lHW + 4, y, animated);
				// Row 0 here is given clientHW plus 288 (48 * 6) as its width.
				line.update(false, GU.clientHW() + 48 * 6, 0, h, 0, 8);
				break;
			case 1:
				line.setPosition(cs.lHW + PlayerImpl.expectedHW, y + 32 + 72, animated);
				line.update(false, cs.w * 4, 0, h, 0, 8);
				break;
			default:
				line.setPosition(GU.clientHW() - getParent().getX(), y + 104, animated);
				line.update(false, maxWidth, 0, h, 0, 1);
				break;
			}
			break;
		}
	}
	/**
	 * Follows the landscape layout, but with narrower widths and fixed vertical offsets for the
	 * side placements.
	 */
	private void applyPortraitPosition(byte rowIndex, PCCardLine line, String d, boolean animated) {
		if (rowIndex == 1) {
			line.setRowSize((byte) 2);
		}

		int ia = (rowIndex > 1 && !d.equals("b")) ? 1 : 0;
		addActorAt(ia, line);

		float maxWidth = cs.w * 4;

		float x = PlayerImpl.expectedHW + cs.sHW + 4;
		float y = 0;
		int h = (int) cs.w;
		float spacing = line.getRowSpacing() * cs.sScale;

		switch (d) {
		case "l":
			switch (rowIndex) {
			case 0:
				// In portrait, row 0 on the sides sits 24 lower and gets an expand size but no
				// expand or collapse positions.
				line.setPosition(x, 24, animated);
				line.update(false, isReplaying() ? maxWidth : 0, 0, h, 0, 8, !isReplaying());
				line.initExpandAndCollapse().setExpandSize(maxWidth, 0);
				break;
			case 1:
				line.setPosition(cs.sHW - PlayerImpl.expectedHW, PlayerImpl.expectedHH + cs.sHH + 32 + 4 + spacing, animated);
				line.update(false, maxWidth, 0, h, 0, 8);
				break;
			default:
				// In portrait, side rows 2 and up sit 72 above the slot and are three card widths
				// wide.
				line.setPosition(x, -72, animated);
				line.update(false, cs.w * 3, 0, h, 0, 8);
				break;
			}
			break;
		case "r":
			x = -x;
			switch (rowIndex) {
			case 0:
				line.setPosition(x, 24, animated);
				line.update(false, isReplaying() ? maxWidth : 0, 0, h, 0, 16, !isReplaying());
				line.initExpandAndCollapse().setExpandSize(maxWidth, 0);
				break;
			case 1:
				// Equals the landscape "r" row 1 x, -(cs.sHW - expectedHW), written the other way
				// round.
				line.setPosition(PlayerImpl.expectedHW - cs.sHW, PlayerImpl.expectedHH + cs.sHH + 32 + 4 + spacing, animated);
				line.update(false, maxWidth, 0, h, 0, 16);
				break;
			default:
				line.setPosition(x, -72, animated);
				line.update(false, cs.w * 3, 0, h, 0, 16);
				break;
			}
			break;
		case "t":
			y = -(PlayerImpl.expectedHH + cs.sHH + 36);
			switch (rowIndex) {
			case 0:
				line.setPosition(-x, 0, animated);
				line.update(false, isReplaying() ? maxWidth : 0, 0, h, 0, 16, !isReplaying());
				line.initExpandAndCollapse().setExpandSize(maxWidth, 0);
				break;
			case 1:
				line.setPosition(x, spacing, animated);
				line.update(false, maxWidth, 0, h, 0, 8);
				break;
			default:
				line.setPosition(0, y, animated);
				line.update(false, maxWidth, 0, h, 0, 1);
				break;
			}
			break;
		case "b":
			switch (rowIndex) {
			case 0:
				line.setPosition(0, PlayerImpl.expectedHH + cs.lHH + 4, animated);
				// Row 0 spans the client width less 8 and less cs.lW.
				line.update(false, GU.clientWidth() - 8 - cs.lW, 0, h, 0, 1);
				break;
			case 1:
				// Row 1 starts near the screen's left edge: cs.sHW to the right of -clientHW, plus
				// 8.
				line.setPosition(cs.sHW - GU.clientHW() + 8, PlayerImpl.expectedHH + cs.lHH + 4 + 32 + 72, animated);
				line.update(false, maxWidth, 0, h, 0, 8);
				break;
			default:
				line.setPosition(0, PlayerImpl.expectedHH + cs.lHH + 4 + 32 + 72, animated);
				line.update(false, maxWidth, 0, h, 0, 1);
				break;
			}
			break;
		}
	}
}
