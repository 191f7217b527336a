/*
 * Holds shared table behavior for two-player board games: a fixed two slots, icon names for the
 * draw, surrender and ignore commands, and a board disposed with the UI when it is Disposable.
 * updateSlotPosition and updateStateButton place the slots, their labels and the side buttons
 * according to orientation, using the column width each subclass reports through getPlayerSpace.
 */
package com.tellelor.game.core.caro;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractTableSlot;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.Map;

public abstract class AbstractGameTable<B extends AbstractBoard, S extends CaroTableSlot> extends com.tellelor.game.core.AbstractGameTable<S> {

	public AbstractGameTable(String type, boolean positionable, Place parent) {
		super(type, positionable, parent);
	}

	/**
	 * Set by subclasses; this class only reads it in destroyUI.
	 */
	public B board;

	@Override
	protected String[] getVisibleCommandCodes() {
		// Only these four command codes are shown.
		return new String[] { "ASK_DRAW", "SURRENDER", "DROP", "IGNORE" };
	}

	@Override
	public String getCommandTitle(String code, String title) {
		// IGNORE and DROP share one icon; any other code keeps its given title.
		switch (code) {
		case "IGNORE":
		case "DROP":
			return "ic_ignore";
		case "ASK_DRAW":
			return "ic_ask_draw";
		case "SURRENDER":
			return "ic_surrender";
		}

		return title;
	}

	@Override
	public Button createStateButton(String iconName, String bgName) {
		VisImageButton btn = new VisImageButton(bgName);
		btn.getStyle().imageUp = GU.getDrawable(iconName);
		return btn;
	}

	@Override
	public byte getNumberOfSlot() {
		return 2;
	}

	@Override
	public void destroyUI() {
		super.destroyUI();

		if (board instanceof Disposable) {
			((Disposable) board).dispose();
		}
	}

	@Override
	public void updateSlotPosition(boolean animation) {
		// An anchor slot id of 1 puts slot 1 on the left or bottom and slot 0 on the right or top;
		// any other id gives the reverse.
		AbstractTableSlot lt = getSlot((byte) (getAnchorSlotId() != 1 ? 0 : 1));
		AbstractTableSlot rt = getSlot((byte) (getAnchorSlotId() != 1 ? 1 : 0));
		float delta = getPlayerSpace();
		// In landscape each slot is centered in a side column getPlayerSpace wide, e.g. a space of
		// 200 puts them at x = 100 and at clientWidth - 100, both at half height.
		if (GU.landscapeMode()) {
			delta = delta / 2;
			lt.setPosition(delta, GU.clientHH(), Align.center, animation);
			rt.setPosition(GU.clientWidth() - delta, GU.clientHH(), Align.center, animation);

			for (CaroTableSlot tls : getSlots()) {
				tls.setNamePosition(Align.right);
				tls.setBalancePosition(Align.bottomRight);
				PlayerImpl.applyPosition(tls.getPointLabel(), 0, 0, 0);
			}

			exitButton.setX(delta - exitButton.getWidth() / 2);
			menuButton.setX(GU.clientWidth() - delta - exitButton.getWidth() / 2);
			chatButton.setPosition(exitButton.getX(), exitButton.getY() - 16, Align.topLeft);

			// table list button
			Actor o = (Actor) data.get("listTablePlayerButton");

			if (o != null) {
				o.setPosition(menuButton.getX(), menuButton.getY() - 16, Align.topLeft);
			}

			// replay
			Actor replayBtnFBW = (Actor) data.get("buttonFBW");

			if (replayBtnFBW != null) {
				Actor replayBtnMatchInfo = (Actor) data.get("buttonMatchInfo");
				Actor replayBtnPlay = (Actor) data.get("buttonPlay");
				Actor replayBtnBW = (Actor) data.get("buttonBW");
				Actor replayBtnFFW = (Actor) data.get("buttonFFW");
				Actor replayBtnFW = (Actor) data.get("buttonFW");

				replayBtnMatchInfo.setPosition(menuButton.getX(), menuButton.getY(), Align.bottomLeft);
				replayBtnPlay.setPosition(exitButton.getX(), exitButton.getY() - 16, Align.topLeft);

				replayBtnFBW.setX(exitButton.getX());
				replayBtnFFW.setX(menuButton.getX());
				// The step-back and step-forward buttons sit 16 above the fast-back and
				// fast-forward buttons in the same column.
				replayBtnBW.setPosition(replayBtnFBW.getX(), replayBtnFBW.getY() + replayBtnFBW.getHeight() + 16, Align.bottomLeft);
				replayBtnFW.setPosition(replayBtnFFW.getX(), replayBtnFFW.getY() + replayBtnFFW.getHeight() + 16, Align.bottomLeft);
			}
		} else {
			// In portrait both slots are centered horizontally. Slot lt hangs from y = ldm near
			// the bottom and slot rt stands on clientHeight - ldm near the top, where ldm is the
			// player space minus PlayerImpl.expectedHH minus 8.
			float ldm = delta - PlayerImpl.expectedHH - 4 * 2;
			lt.setPosition(GU.clientHW(), ldm, Align.top, animation);

			rt.setPosition(GU.clientHW(), GU.clientHeight() - ldm, Align.bottom, animation);

			for (CaroTableSlot tls : getSlots()) {
				tls.setNamePosition(Align.top);
				tls.setBalancePosition(Align.right | Align.center);
				PlayerImpl.applyPosition(tls.getPointLabel(), 160, 0, 0);
			}
		}
	}

	public abstract float getPlayerSpace();

	@Override
	public void updateTableAttrs() {

	}

	@Override
	public void updateStateButton() {
		// In landscape the state buttons keyed 1 and 2 are centered at y = 50 in the left and
		// right columns; portrait uses the superclass layout.
		if (GU.landscapeMode()) {
			Map<Byte, Button> m = getStateButtonByPosition();
			if (m == null) {
				return;
			}
			float d = getPlayerSpace();
			Button lb = m.get((byte) 1);

			if (lb != null) {
				lb.setPosition(d / 2, 50, Align.center);
			}

			Button rb = m.get((byte) 2);

			if (rb != null) {
				rb.setPosition(GU.clientWidth() - d / 2, 50, Align.center);
			}

		} else {
			super.updateStateButton();
		}
	}
}
