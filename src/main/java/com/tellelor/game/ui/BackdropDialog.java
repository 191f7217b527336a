/*
 * Full-screen dimming layer: a black image at 60% alpha, sized to the client area. When added to a
 * stage it takes keyboard and scroll focus. When removed, it gives main-stage focus back to the
 * stage's focus container if that focus was empty or inside this group. A click can trigger a
 * half-second fade, then the given action, then detachment. The global closable flag reduces this
 * to running the action only. The abandoned flag records whether the group is off-stage.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.FocusContainer;

public class BackdropDialog extends Group implements FocusContainer, AppResizeAware {
	private final Image bg;
	private boolean abandoned;

	public BackdropDialog() {
		setName("backdrop");
		bg = new Image(GU.getDrawable("white"));
		bg.setColor(new Color(0, 0, 0, 0.6f));
		setSize(GU.clientWidth(), GU.clientHeight());
		bg.setSize(getWidth(), getHeight());
		// Centres the image on the group's own centre.
		bg.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		addActor(bg);
	}

	public void enableRemoveOnClick(Runnable action) {
		GU.addClickCallback(this, () -> addRemoveAction(action));
	}

	public void addRemoveAction(Runnable action) {
		// While closing is disabled the action still runs, but no fade or removal is queued.
		if (!AppDialog.closable) {
			if (action != null) {
				action.run();
			}
			return;
		}
		// The action runs after the fade but before removeActor, so it still sees the group on its
		// stage.
		SequenceAction seq = new SequenceAction();
		seq.addAction(Actions.alpha(0, 0.5f));
		if (action != null) {
			seq.addAction(Actions.run(action));
		}
		seq.addAction(Actions.removeActor());
		addAction(seq);
	}

	@Override
	protected void setStage(Stage newStage) {
		Stage oldStage = getStage();
		super.setStage(newStage);
		if (oldStage == newStage) return;
		Stage stage = getStage();
		if (stage != null) {
			stage.setKeyboardFocus(this);
			stage.setScrollFocus(this);
			setAbandoned(false);
		} else {
			setAbandoned(true);
			Stage mainStage = GU.getStage();
			if (mainStage != null) {
				Actor keyFocus = mainStage.getKeyboardFocus();
				// Focus held elsewhere on the main stage is left untouched.
				if (keyFocus == null || keyFocus.isDescendantOf(this)) {
					mainStage.setKeyboardFocus(GU.getFocusContainer(mainStage));
				}
				Actor scrollFocus = mainStage.getScrollFocus();
				if (scrollFocus == null || scrollFocus.isDescendantOf(this)) {
					mainStage.setScrollFocus(GU.getFocusContainer(mainStage));
				}
			}
		}
	}

	@Override
	public void resize(boolean layout) {
		// The image takes the new client size, and the group is placed with its centre at the
		// client's half-width and half-height.
		bg.setSize(GU.clientWidth(), GU.clientHeight());
		bg.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
		setPosition(GU.clientHW(), GU.clientHH(), Align.center);
	}

	@Override
	public boolean isAbandoned() {
		return abandoned;
	}

	public void setAbandoned(boolean abandoned) {
		this.abandoned = abandoned;
	}

}
