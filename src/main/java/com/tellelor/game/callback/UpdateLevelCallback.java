/*
 * Plays a level-up celebration. It schedules 24 firework particle effects over 15 seconds and adds
 * a centred group to the stage. In that group the old level image grows and shrinks away, the new
 * one grows in over a spinning coin, and the level name fades in. The group fades out and removes
 * itself after 15 seconds unless its close button removes it sooner. When a Facebook authenticator
 * is present, a share button sits beside the close button.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.ui.ParticleEffectActor;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class UpdateLevelCallback implements Callback {
	private final int oldLevel;
	private final int newLevel;
	private final String newLevelName;
	
	public UpdateLevelCallback(int oldLevel, int newLevel, String newLevelName) {
		this.oldLevel = oldLevel;
		this.newLevel = newLevel;
		this.newLevelName = newLevelName;
	}
	
	/**
	 * Each call adds a fresh firework effect at a random spot, using a single 40-particle emitter
	 * drawn with the atlas's line sprite.
	 */
	private void fire() {
		ParticleEffectActor particleEffectActor = new ParticleEffectActor("effects/firework.p", GU.getAtlas());
		ParticleEmitter particleEmitter = particleEffectActor.getEffect().getEmitters().get(0);
		
		// Setting the minimum and maximum to the same value fixes the burst at exactly 40
		// particles.
		particleEmitter.setMaxParticleCount(40);
		particleEmitter.setMinParticleCount(40);
		
		Array<Sprite> sprites = new Array<>();
		sprites.add(GU.getAtlas().createSprite("line"));
		particleEmitter.setSprites(sprites);
		
		// The six random floats replace the tint gradient's colour list, which the particle
		// library reads as RGB triples, giving two random colours per firework.
		particleEmitter.getTint().setColors(new float[] {(float) Math.random(), (float) Math.random(), (float) Math.random(), (float) Math.random(), (float) Math.random(), (float) Math.random()});
		// x lands between clientHW/2 and 1.5 × clientHW, and y the same way with clientHH. For
		// example, a clientHW of 640 gives an x from 320 to 960.
		particleEffectActor.getEffect().setPosition((float) GU.clientHW() * (float) Math.random() + GU.clientHW() / 2f, (float) GU.clientHH() * (float) Math.random() + GU.clientHH() / 2f);
		GU.getStage().addActor(particleEffectActor);
	}

	private VisImage createLevelImage(int level) {
		// Builds the drawable name from the level, so level 5 uses "lv@5". The image is centred on
		// the group origin and scales about its centre.
		VisImage image = new VisImage("lv@" + level);
		image.setPosition(0, 0, Align.center);
		image.setOrigin(Align.center);
		return image;
	}

	@Override
	public void call() throws Exception {
		// The first 15 fireworks get random delays from 0 to 15 seconds, and the last 9 all fire
		// together at the 15-second mark.
		for (int i = 0; i < 24; i++)
			GU.schedule((Callback) this::fire, i < 15 ? 15 * (float) Math.random() : 15f);

		Group group;

		group = new Group();
		VisLabel title = new VisLabel(GU.getString("LEVEL_ACHIEVED"), "b-large-black", new Color(1f, 1f, 1f, 1f));
		VisImage bg = new VisImage("level_badge");
		bg.setOrigin(Align.center);
		// The badge and both level images share the point (0, 66), so they stack and the scale
		// actions decide which one is visible.
		bg.setPosition(0, 66, Align.center);
		VisImage oldLevelImg = createLevelImage(oldLevel);
		oldLevelImg.setPosition(0, 66, Align.center);
		VisImage levelImg = createLevelImage(newLevel);
		levelImg.setPosition(0, 66, Align.center);
		VisLabel levelName = new VisLabel(newLevelName, "b-large-yellow", new Color(1f, 1f, 1f, 1f));
		levelName.setAlignment(Align.center);
		// Widens the label by 256 so the yellow title background extends beyond the text on both
		// sides.
		levelName.setWidth(levelName.getWidth() + 256);
		levelName.getStyle().background = GU.getDrawable("title_bg_yellow");
		title.setPosition(0, 156, Align.center);
		group.addActor(title);
		group.addActor(bg);
		group.addActor(oldLevelImg);
		group.addActor(levelImg);
		levelName.setPosition(0, -34, Align.center);
		group.addActor(levelName);
		
		title.addAction(Actions.alpha(1f, 1f));
		// Timeline in seconds: the badge grows from 1 to 2, the old level image grows from 1 to 2
		// and shrinks from 2 to 3, the new level image grows from 3 to 4, and the name fades in
		// from 4 to 5.
		bg.addAction(Actions.sequence(Actions.scaleTo(0,0,0), Actions.delay(1), Actions.scaleTo(1f, 1f, 1f)));
		oldLevelImg.addAction(Actions.sequence(Actions.scaleTo(0,0,0), Actions.delay(1), Actions.scaleTo(1f, 1f, 1f), Actions.scaleTo(0, 0, 1f)));
		levelImg.addAction(Actions.sequence(Actions.scaleTo(0,0,0), Actions.delay(3), Actions.scaleTo(1f, 1f, 1f)));
		levelName.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(4), Actions.alpha(1, 1)));
		// At 15 seconds, the same time as the last fireworks, the group fades out over 1 second
		// and then removes itself from the stage.
		group.addAction(Actions.sequence(Actions.delay(15), Actions.alpha(0, 1), Actions.removeActor()));
		
		VisImage coin = new VisImage(GU.getDrawable("win_coin_bg"));
		coin.setSize(320, 320);
		coin.setOrigin(Align.center);
		coin.setPosition(0, 66, Align.center);
		coin.setScale(0f);
		// The coin grows in from 2 to 3 seconds and turns once per second until the group is
		// removed.
		coin.addAction(Actions.sequence(Actions.delay(2), Actions.scaleTo(1f, 1f, 1f)));
		coin.addAction(Actions.forever(Actions.rotateBy(360, 1f)));
		// Inserting the coin at index 0 draws it behind every other child.
		group.addActorAt(0, coin);
		
		// Children are placed relative to the group's origin, so this one position centres the
		// whole display on (clientHW, clientHH).
		group.setPosition(GU.clientHW(), GU.clientHH());
		
		// The decorative actors ignore touches, so only the buttons react to input.
		title.setTouchable(Touchable.disabled);
		levelName.setTouchable(Touchable.disabled);
		coin.setTouchable(Touchable.disabled);
		
		if (GU.getFacebookAuthenticator() != null) {
			VisTextButton btnShare = UI.createTextButton(GU.getString("SHARE_ON_FB"), "btn_facebook", () -> {
				// The shared image address is the server's HTTP base plus a "medal" path segment
				// and the new level number with a .png ending.
				String urlFbLevel = GU.getServerHttpURL() + "/com/tellelor/game/images/level/" + "medal";
				GU.getFacebookAuthenticator().shareLink(urlFbLevel + newLevel + ".png", GU.getString("LEVEL_ACHIEVED") + ": " + newLevelName);
			});
			btnShare.setSize(128, 64);
			btnShare.setPosition(-8, -96, Align.topRight);
			btnShare.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(1), Actions.alpha(1, 1)));
			group.addActor(btnShare);
			
			// Close removes the group before its 15-second timeline ends. Fireworks already
			// scheduled still fire.
			VisTextButton btnClose = UI.createTextButton(GU.getString("CLOSE"), "btn_red", group::remove);
			btnClose.setSize(128, 64);
			btnClose.setPosition(8, -96, Align.topLeft);
			btnClose.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(1), Actions.alpha(1, 1)));
			group.addActor(btnClose);
		} else {
			// With no share button, the single close button is centred under the level name.
			VisTextButton btnClose = UI.createTextButton(GU.getString("CLOSE"), "btn_red", group::remove);
			btnClose.setSize(128, 64);
			btnClose.setPosition(0, -96, Align.top);
			btnClose.addAction(Actions.sequence(Actions.alpha(0), Actions.delay(1), Actions.alpha(1, 1)));
			group.addActor(btnClose);
		}
		GU.getStage().addActor(group);
	}
}
