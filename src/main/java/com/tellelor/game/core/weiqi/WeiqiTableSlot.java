/*
 * Extends a player slot with a small panel showing two counters, stones captured and territory
 * held, each as an icon, an "x" and a number. Each setter stores its count and updates the
 * matching label together, so the value and the text stay in step. The panel is shown only while
 * the slot has a player.
 */
package com.tellelor.game.core.weiqi;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.caro.CaroTableSlot;
import com.tellelor.game.ui.Player;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class WeiqiTableSlot extends CaroTableSlot {
	private short capturedCount = 0;
	private short territoryCount = 0;

	private final VisLabel capturedCountLabel = new VisLabel("0");
	private final VisLabel territoryCountLabel = new VisLabel("0");
	private final VisTable statsPanel = new VisTable();

	public WeiqiTableSlot(byte i, WeiqiPiece piece, WeiqiPiece capturedPiece, WeiqiPiece territoryCountPiece) {
		super(i, piece);

		capturedCountLabel.setAlignment(Align.center);
		territoryCountLabel.setAlignment(Align.center);

		VisLabel label1 = new VisLabel("x");
		VisLabel label2 = new VisLabel("x");

		// Captured figures are drawn green and territory figures yellow, so the two rows can be
		// told apart.
		label1.getColor().set(0x40ff5fff);
		capturedCountLabel.getColor().set(0x40ff5fff);

		label2.getColor().set(0xffff33ff);
		territoryCountLabel.getColor().set(0xffff33ff);

		// Each row has three columns: a 24-unit icon, the "x" sign and a fixed-width count. A
		// separator spans all three columns between the rows.
		statsPanel.defaults().space(6);
		statsPanel.pad(8, 12, 8, 12);
		statsPanel.add(capturedPiece).width(24).height(24).padRight(6);
		statsPanel.add(label1);
		statsPanel.add(capturedCountLabel).width(32).height(24).row();

		Separator separator = new Separator();
		separator.setColor(1, 1, 1, .5f);
		statsPanel.add(separator).colspan(3).growX().row();

		statsPanel.add(territoryCountPiece).width(24).height(24).padRight(6);
		statsPanel.add(label2);
		statsPanel.add(territoryCountLabel).width(32).height(24);
		// The shared box background is tinted to 20% opacity, then pack sizes the panel to its
		// contents.
		statsPanel.background(((NinePatchDrawable) GU.getDrawable("box")).tint(new Color(1, 1, 1, .2f)));
		statsPanel.pack();
		addActor(statsPanel);
	}

	public void setCapturedCount(short capturedCount) {
		this.capturedCount = capturedCount;
		capturedCountLabel.setText(String.valueOf(capturedCount));
	}

	public void setTerritoryCount(short territoryCount) {
		this.territoryCount = territoryCount;
		territoryCountLabel.setText(String.valueOf(territoryCount));
	}

	@Override
	public Player setPlayer(Player player) throws Exception {
		// Visibility is set before the superclass call, so it changes even if that call throws.
		statsPanel.setVisible(player != null);
		return super.setPlayer(player);
	}

	public short getCapturedCount() {
		return capturedCount;
	}

	public Group getStatsPanel() {
		return statsPanel;
	}

	public short getTerritoryCount() {
		return territoryCount;
	}

}
