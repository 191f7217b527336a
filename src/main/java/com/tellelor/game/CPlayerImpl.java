/*
 * Implements the update hooks by looking up actors with fixed cplayer names in the current stage
 * and writing the new value into them: text for buttons and labels, setValue for animated number
 * widgets, money-formatted text otherwise. When there is no stage or root, a hook returns without
 * changing anything. The avatar is fetched at 96 by 96 through GU.getExternalDrawable with
 * resources kept in a DisposableBin, which is cleared before each load and disposed by dispose.
 * The loaded drawable is kept for getAvatarDrawable and applied to every avatar image and image
 * button found.
 */
package com.tellelor.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.drawable.DrawableFactory;
import com.tellelor.game.drawable.PlayerAvatarDrawableFactory;
import com.tellelor.game.ui.AnimatedNumberButton;
import com.tellelor.game.ui.AnimatedNumberLabel;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class CPlayerImpl extends CPlayer {

	private Drawable avatarDrawable;

	private final DisposableBin bin = new DisposableBin();

	protected void updateNickName() {
		updateNameLabel("cplayerNickName", getNickName());
	}

	protected void updateFullName() {
		updateNameLabel("cplayerFullName", getFullName());
	}

	protected void updateAvatar() {
		// The bin is disposed and recycled before each load and then handed to the new load;
		// avatarDrawable keeps the previous drawable until the callback replaces it.
		bin.dispose();
		bin.recycle();
		GU.getExternalDrawable(getAvatar(), t -> {
			// Stored before the stage check, so getAvatarDrawable returns the new image even when
			// no stage exists to update.
			avatarDrawable = t;
			Stage stage = GU.getStage();
			Group stageRoot = stage == null ? null : stage.getRoot();
			if (stageRoot == null) {
				return;
			}

			Drawable avatarBackground = GU.getDrawable("player_bg");
			Drawable avatarBorder = GU.getDrawable("player96border");

			List<Actor> actors = new LinkedList<Actor>();
			GU.findActors(stageRoot, "cplayerAvatar", actors);
			for (Actor actor : actors) {
				if (actor instanceof Image) {
					Image image = (Image) actor;
					DrawableFactory factory = new PlayerAvatarDrawableFactory(avatarBackground, avatarBorder,
							(int) (actor.getWidth() * 5f / 96f));
					image.setDrawable(factory.create(avatarDrawable));
				} else if (actor instanceof VisImageButton) {
					VisImageButton button = (VisImageButton) actor;
					// Buttons receive the raw drawable as imageUp, without the background and
					// border that images get.
					button.getStyle().imageUp = avatarDrawable;
				}
			}
		}, bin, 96, 96, true);
	}

	protected void updateChipBalance() {
		updateBalanceLabel("cplayerChipBalance", getChipBalance());
	}

	protected void updateStarBalance() {
		updateBalanceLabel("cplayerStarBalance", getStarBalance());
	}

	protected void updateChipHoldBalance() {
		updateBalanceLabel("cplayerChipHoldBalance", getChipHoldBalance());
	}

	protected void updateStarHoldBalance() {
		updateBalanceLabel("cplayerStarHoldBalance", getStarHoldBalance());
	}

	protected void updateMailUnreadCount() {
		Stage stage = GU.getStage();
		Group stageRoot = stage == null ? null : stage.getRoot();
		if (stageRoot == null) {
			return;
		}
		// Only the first actor with this name is updated, whereas the other hooks update every
		// match; the label is shown only while the count is above zero.
		VisLabel label = stageRoot.findActor("cplayerMailUnreadCount");
		if (label != null) {
			label.setText(String.valueOf(getMailUnreadCount()));
			label.setVisible(getMailUnreadCount() > 0);
		}
	}

	public void updateNameLabel(String actorName, String newText) {
		Stage stage = GU.getStage();
		Group stageRoot = stage == null ? null : stage.getRoot();
		if (stageRoot == null) {
			return;
		}
		List<Actor> actors = new LinkedList<Actor>();
		GU.findActors(stageRoot, actorName, actors);
		for (Actor actor : actors) {
			if (actor instanceof TextButton) {
				TextButton button = (TextButton) actor;
				button.setText(newText);
			} else if (actor instanceof Label) {
				Label label = (Label) actor;
				label.setText(newText);
			}
		}
	}

	/**
	 * Actors whose type matches none of the checks are left unchanged; plain buttons and labels
	 * get StringUtil.formatMoney text instead of the raw number.
	 */
	public void updateBalanceLabel(String actorName, long newAmount) {
		Stage stage = GU.getStage();
		Group stageRoot = stage == null ? null : stage.getRoot();
		if (stageRoot == null) {
			return;
		}
		List<Actor> actors = new LinkedList<Actor>();
		GU.findActors(stageRoot, actorName, actors);
		for (Actor actor : actors) {
			if (actor instanceof AnimatedNumberLabel) {
				AnimatedNumberLabel label = (AnimatedNumberLabel) actor;
				label.setValue(newAmount);
			} 
			// This check starts a separate if chain, so an actor that passed the
			// AnimatedNumberLabel check is still tested here; AnimatedNumberButton comes first in
			// the chain, so it gets setValue rather than formatted text.
			if(actor instanceof AnimatedNumberButton){
				AnimatedNumberButton button = (AnimatedNumberButton) actor;
				button.setValue(newAmount);
			} else if (actor instanceof TextButton) {
				TextButton button = (TextButton) actor;
				button.setText(StringUtil.formatMoney(newAmount));
			} else if (actor instanceof Label) {
				Label label = (Label) actor;
				label.setText(StringUtil.formatMoney(newAmount));
			}
		}
	}

	@Override
	public void dispose() {
		bin.dispose();
	}

	@Override
	public Drawable getAvatarDrawable() {
		return avatarDrawable;
	}

}
