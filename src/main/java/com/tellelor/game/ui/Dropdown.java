/*
 * A pop-up table tied to a button that grows in from scale 0 when shown and shrinks away before
 * removing itself when hidden. Touchable doubles as the shown flag: show enables it, adds the
 * table to the stage and registers a capture listener. hide disables it, drops the listener and
 * queues the shrink then removal. Whenever the table gets a stage or the app resizes,
 * updatePosition places it above or below the button and keeps it on screen. act moves it to the
 * front every frame.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;

public class Dropdown extends Table implements AppResizeAware {
	private final Actor button;

	public Dropdown(Actor button) {
		this.button = button;
		setTransform(true);
		// Scale 0 plus untouchable is the hidden state that show and hide test.
		setScale(0);
		setTouchable(Touchable.disabled);
	}

	public void toggleVisibility() {
		if (!isTouchable())
			show();
		else
			hide();
	}

	public void show() {
		show(GU.getStage());
	}

	public void show(Stage stage) {
		if (isTouchable())
			return;
		setTouchable(Touchable.enabled);

		stage.addActor(this);
		stage.addCaptureListener(hideListener);

		clearActions();
		addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.slowFast));
	}

	public void hide() {
		if (!isTouchable() || !hasParent())
			return;
		setTouchable(Touchable.disabled);

		var stage = getStage();
		if (stage != null)
			stage.removeCaptureListener(hideListener);

		clearActions();
		addAction(Actions.sequence(Actions.scaleTo(0, 0, 0.3f, Interpolation.slowFast), Actions.removeActor()));
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		toFront();
	}

	@Override
	protected void setStage(Stage stage) {
		// The listener comes off the old stage on any stage change, including the removal at the
		// end of hide.
		var oldStage = getStage();
		if (oldStage != null)
			oldStage.removeCaptureListener(hideListener);

		super.setStage(stage);
		updatePosition();
	}

	@Override
	public void resize(boolean widthChanged) {
		updatePosition();
	}

	public void updatePosition() {
		Stage stage = getStage();
		if (stage == null)
			return;

		// Starts at the button's centre in its own coordinates, then converts it to stage
		// coordinates.
		Vector2 pos = new Vector2(button.getWidth() / 2, button.getHeight() / 2);
		button.localToStageCoordinates(pos);
		pos.x -= getWidth() / 2;

		float oldX = pos.x;
		// In the upper half it opens below: button centre y 420, button height 40 and table height
		// 200 give y 200, so the table's top meets the button's bottom.
		if (pos.y > stage.getHeight() / 2) {
			pos.y -= button.getHeight() / 2 + getHeight();
			setOrigin(Align.top);
		} else {
			pos.y += button.getHeight() / 2;
			setOrigin(Align.bottom);
		}

		// Keeps a 16-pixel margin from every stage edge.
		pos.x = Math.min(Math.max(pos.x, 16), stage.getWidth() - 16 - getWidth());
		pos.y = Math.min(Math.max(pos.y, 16), stage.getHeight() - 16 - getHeight());

		// If clamping moved x from -40 to 16, the origin shifts 56 left so scaling still pivots
		// under the button centre.
		if (oldX != pos.x)
			setOriginX(getOriginX() + (oldX - pos.x));

		setPosition(pos.x, pos.y);
	}

	private final InputListener hideListener = new InputListener() {
		@Override
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			// Hide when touching anywhere outside both the dropdown and its button.
			Actor target = event.getTarget();
			if (!Dropdown.this.isAscendantOf(target) && !Dropdown.this.button.isAscendantOf(target)) {
				hide();
			}
			// Returning false leaves the touch unhandled, so it still reaches its target.
			return false;
		}
	};
}
