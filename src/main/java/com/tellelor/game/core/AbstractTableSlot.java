/*
 * Represents one seat at a game table as a scene2d Group. Its child at index 0 is either the
 * seated Player or, when the seat is empty, an invite button built by the subclass. It holds a
 * match countdown and a per-turn countdown; the turn countdown is attached inside the player
 * actor, and pause and resume forward to both. Subclasses supply the countdowns, the invite
 * button, the point label, and all player layout and effects.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.ui.Player;
import com.kotcrab.vis.ui.widget.VisLabel;

public abstract class AbstractTableSlot extends Group implements Disposable {
	protected byte id;
	protected AbstractCountdown matchCountdown;
	protected AbstractCountdown turnCountdown;
	protected Player player;
	private int point;
	/**
	 * Last position requested through the aligned setPosition, kept even while a move animation is
	 * still running.
	 */
	private float targetX;
	private float targetY;
	protected VisLabel pointLabel;
	protected Group attrContainer;
	protected Image statusImage;
	protected Image clientModeImage;
	protected String status;
	protected Byte clientMode;
	protected Button inviteButton;
	protected boolean inviteMode;

	public AbstractTableSlot(byte id) {
		this.id = id;
		this.player = null;
	}

	/**
	 * A negative duration hides the match countdown; matchCountdown must already exist, since it
	 * is not null-checked here.
	 */
	public void setMatchDuration(long duration) {
		if (duration < 0) {
			this.matchCountdown.setVisible(false);
		} else {
			this.matchCountdown.setVisible(true);
			this.matchCountdown.restart(duration);
		}
	}

	public void setTurnDuration(long duration, Callback onEnd) {
		if (this.turnCountdown != null) {
			this.turnCountdown.remove();
		}

		// The previous turn countdown is removed first, so only one is attached. The slot origin
		// is converted into the player's coordinates and the countdown is centred there at child
		// index 1 of the player; with no player, it is created but never attached.
		this.turnCountdown = this.createTurnCountdown(duration, onEnd);
		Player player = this.getPlayer();
		if (player != null) {
			Vector2 local = player.parentToLocalCoordinates(new Vector2(0, 0));
			this.turnCountdown.setPosition(local.x, local.y, Align.center);
			player.addActorAt(1, this.turnCountdown);
		}
	}

	public abstract AbstractCountdown createTurnCountdown(long duration, Callback onEnd);

	public void stopCountdown() {
		if (this.turnCountdown != null) {
			this.turnCountdown.remove();
			this.turnCountdown = null;
		}
		// Only the turn countdown is dropped; the match countdown is paused, not removed.
		this.matchCountdown.pause();
	}

	public void pause() {
		if (this.matchCountdown != null) {
			this.matchCountdown.pause();
		}
		if (this.turnCountdown != null) {
			this.turnCountdown.pause();
		}
	}

	public void resume() {
		if (this.matchCountdown != null) {
			// Passing true shifts each countdown's window by the paused span, so time spent paused
			// is not counted.
			this.matchCountdown.resume(true);
		}
		if (this.turnCountdown != null) {
			this.turnCountdown.resume(true);
		}
	}

	public void setPosition(float x, float y, int alignment, boolean animated) {
		// Converts an aligned anchor to the bottom-left corner; for example, width 100 with
		// Align.center turns x 200 into 150.
		if ((alignment & Align.right) != 0) {
			x -= this.getWidth();
		} else if ((alignment & Align.left) == 0) {
			x -= this.getWidth() / 2;
		}
		if ((alignment & Align.top) != 0) {
			y -= this.getHeight();
		} else if ((alignment & Align.bottom) == 0) {
			y -= this.getHeight() / 2;
		}

		this.targetX = x;
		this.targetY = y;
		if (animated) {
			// Moves over 0.3 seconds, while getTargetX and getTargetY already report the
			// destination.
			this.addAction(Actions.moveTo(x, y, 0.3f));
		} else {
			this.setPosition(x, y);
		}
	}

	public abstract Button createInviteButton();

	public Player setPlayer(Player player) throws Exception {
		// The point label shows only while a player is seated.
		this.pointLabel.setVisible(player != null);

		if ((this.player != null) && (player == this.player)) {
			return this.player;
		}

		// The outgoing player is disposed and removed, and its status and client mode are cleared.
		if (this.player != null) {
			this.status = null;
			this.clientMode = null;
			this.player.dispose();
			this.player.remove();
		}

		if (this.inviteButton != null) {
			this.inviteButton.remove();
			this.inviteButton = null;
		}

		this.player = player;
		if (player != null) {
			// Index 0 places the player first among the children, so it is drawn beneath the later
			// ones.
			this.addActorAt(0, player);
			this.updatePlayerPosition();
		} else {
			if (this.statusImage != null) {
				this.statusImage.remove();
				this.statusImage = null;
			}
			if (this.clientModeImage != null) {
				this.clientModeImage.remove();
				this.clientModeImage = null;
			}
			if (this.attrContainer != null) {
				this.attrContainer.remove();
				this.attrContainer = null;
			}
			// An empty seat loses its decorations and turn countdown, then shows a new invite
			// button.
			this.stopCountdown();
			this.inviteButton = this.createInviteButton();
			this.addActorAt(0, this.inviteButton);
		}

		return this.player;
	}

	public byte getId() {
		return this.id;
	}

	@Override
	public void dispose() {
		// The player is disposed but left in the actor tree.
		if (this.player != null) {
			this.player.dispose();
			this.player = null;
		}
	}

	public int getPoint() {
		return this.point;
	}

	public void setPoint(int point) {
		this.point = point;
		this.pointLabel.setText(String.valueOf(point));
	}

	public abstract Player updatePlayer(
			long playerId, 
			String formattedName, 
			boolean playing, 
			String profilePicUrl, 
			short facebookRank, 
			long balance, 
			byte matchPoints, 
			long entranceFees, 
			long lastTransactionTime, 
			boolean premiumUser) 
					throws Exception;

	public abstract void updatePlayerPosition();

	public abstract void setAttr(String name, String type, String prevState, String state);

	public abstract void setClientMode(Byte clientMode);

	public abstract void setStatus(String status, float duration);

	public abstract void displayCallOut(String callOut);

	public abstract void displayEmoticon(int emoticonIndex);

	public abstract void animateEarned(long amount);

	public AbstractCountdown getMatchCountdown() {
		return this.matchCountdown;
	}

	public Player getPlayer() {
		return this.player;
	}

	public VisLabel getPointLabel() {
		return this.pointLabel;
	}

	public boolean isInviteMode() {
		return this.inviteMode;
	}

	public void setInviteMode(boolean inviteMode) {
		this.inviteMode = inviteMode;
	}

	public float getTargetX() {
		return this.targetX;
	}

	public float getTargetY() {
		return this.targetY;
	}
}
