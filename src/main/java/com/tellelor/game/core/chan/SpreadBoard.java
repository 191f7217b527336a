/*
 * A dialog listing spreads, each a byte array with the id at index 0 and the level at index 1.
 * Labels flow into rows no wider than maxWidth and fade in 0.75 seconds apart. The correct and
 * incorrect titles appear once all of them have started.
 */
package com.tellelor.game.core.chan;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.List;

public class SpreadBoard extends AppDialog {
	private final List<byte[]> sps;
	private final String winTitle, lostTitle;

	public SpreadBoard(List<byte[]> sps, String title, String winTitle, String lostTitle) {
		super(title + " " + GU.getString("CHAN.SPREAD").toLowerCase(), true);
		this.sps = sps;
		this.winTitle = winTitle;
		this.lostTitle = lostTitle;
	}

	@Override
	protected void createUI(Table content) {
		float maxWidth = GU.landscapeMode() ? 640 : 520;
		HorizontalGroup box = null;

		float delay = 0;
		int i = 0;
		for (byte[] sp : sps) {
			// The first label always opens a row; a label wider than maxWidth still gets a row of
			// its own.
			VisLabel label = createSpread(delay, sp[0], sp[1], i, sps.size());
			delay += 0.75f;

			// start a new line when the label does not fit
			if (box == null || box.getWidth() + label.getWidth() > maxWidth) {
				box = new HorizontalGroup();
				box.space(16);
				content.add(box).row();
			}
			box.addActor(label);
			box.pack();
			i++;
		}

		// By now delay equals the spread count times 0.75, so the titles begin fading in 0.75
		// seconds after the last spread starts.
		if (winTitle != null && winTitle.length() > 0) {
			VisLabel label = new VisLabel(GU.getString("CHAN.CORRECT") + ": " + winTitle);
			label.getColor().set(0xDDE0E6FF);
			content.add(label).row();
			label.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(delay), Actions.alpha(1, 1)));
		}
		if (lostTitle != null && lostTitle.length() > 0) {
			VisLabel label = new VisLabel(GU.getString("CHAN.INCORRECT") + ": " + lostTitle);
			label.getColor().set(0xF13737FF);
			content.add(label).row();
			label.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(delay), Actions.alpha(1, 1)));
		}

		content.pack();
		// Narrow content gets 80 extra on each side.
		if (content.getWidth() < 480) {
			content.padLeft(80).padRight(80);
		}
		content.padBottom(32);

		addButton("OK", 1, null);
	}

	public VisLabel createSpread(float delay, byte id, byte level, int i, int size) {
		String s = GU.getString("CHAN.SP_" + id);
		// For levels above 1, the first "Có" and the first "Ăn" are each cut along with the one
		// character after them, and the level is put in front. E.g. level 3 with text "Ăn A" gives
		// "3 A", shown as "3 a".
		if (level > 1) {
			int indexOf = s.indexOf("Có");
			if (indexOf >= 0) {
				s = s.substring(0, indexOf) + s.substring(indexOf + 3);
			}
			indexOf = s.indexOf("Ăn");
			if (indexOf >= 0) {
				s = s.substring(0, indexOf) + s.substring(indexOf + 3);
			}
			s = level + " " + s.trim();
		} else {
			// Otherwise "Ăn" and the character after it are cut, and "Có ăn " is put in front.
			// E.g. "Ăn A" becomes "Có ăn A", shown as "có ăn a".
			int indexOf = s.indexOf("Ăn");
			if (indexOf >= 0) {
				s = "Có ăn " + s.substring(0, indexOf) + s.substring(indexOf + 3);
			}
		}


		VisLabel label = new VisLabel(s.toLowerCase(), "large");
		label.getColor().set(0x40FF5FFF);
		SequenceAction seq = Actions.sequence(Actions.alpha(0), Actions.delay(delay), Actions.alpha(1, 0.5f));
		// spreads without a level fade out after the rest have appeared
		if (level <= 0) {
			// Example: with 4 spreads, index 1 waits (4 - 1) * 0.75 = 2.25 seconds after
			// appearing, then dims to alpha 0.4.
			seq.addAction(Actions.delay((size - i) * 0.75f));
			seq.addAction(Actions.alpha(0.4f, 0.5f));
		}
		label.addAction(seq);
		label.pack();
		return label;
	}
}
