/*
 * Shows a twelve-sector prize wheel. Opening the dialog first requests the remaining spin count
 * and shows the dialog only when that reply arrives. Pressing the spin button spends one spin and
 * sends a spin request; its reply names a sector and a prize amount, and the wheel image is
 * rotated to that sector before chips burst from its center. The count lives in numberOfSpin and
 * is mirrored into the label on the buy-more button, which opens a purchase dialog. The five
 * textures are loaded per dialog and disposed when it leaves its stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.core.Chip;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class LuckyWheelDialog extends ExclusiveDialog {
	
	/**
	 * Starts below zero so spin() refuses to spin until the GET_REMAIN_SPIN reply in show() sets
	 * the real count.
	 */
	private int numberOfSpin = Integer.MIN_VALUE;
	private final VisLabel remainLabel = new VisLabel();
	private final Label titleLabel = createTitleLabel("LUCKY_WHEEL");
	private final Label captionLabel = new VisLabel(GU.getString("LUCKY_WHEEL.LOGIN_DAILY_TO_RECEIVE_FREE_SPIN"), "medium", new Color(0xF5E429FF)); 
	private final VisTextButton spinButton = UI.createTextButton(GU.getString("LUCKY_WHEEL.SPIN"),"spin",this::spin);
	private final Texture
		fgTexture = App.loadInternalTexture("lucky_wheel/fg"),
		frameTexture = App.loadInternalTexture("lucky_wheel/frame"),
		ceilLightTexture = App.loadInternalTexture("lucky_wheel/ceil_light"),
		floorLightTexture = App.loadInternalTexture("lucky_wheel/floor_light"),
		btnBuyMoreTexture = App.loadInternalTexture("lucky_wheel/btn_buy_more");
	private final VisImage
		fgImage = new VisImage(fgTexture),
		frameImage = new VisImage(frameTexture),
		ceilLightImage,
		floorLightImage,
		btnBuyMorePlusImage;
	private final Button btnBuyMore;

	public LuckyWheelDialog() {

		fgImage.setOrigin(Align.center);
		spinButton.setSize(96, 96);
		spinButton.setOrigin(Align.center);
		// Transform must be on for the scale actions in spin() to shrink and restore the button
		// around its center.
		spinButton.setTransform(true);
		
		ceilLightImage = new VisImage(ceilLightTexture);
		floorLightImage = new VisImage(floorLightTexture);
		btnBuyMorePlusImage = new VisImage("ic_plus");

		Button.ButtonStyle btnStyle = new Button.ButtonStyle();
		btnStyle.up = new TextureRegionDrawable(btnBuyMoreTexture);
		
		btnBuyMore = new VisButton(btnStyle);
		btnBuyMore.padTop(12).defaults().space(8);
		GU.addClickCallback(btnBuyMore, ()-> GU.showDialog(new BuyLuckyWheelDialog(this)));
		btnBuyMore.add(remainLabel);
		btnBuyMore.add(btnBuyMorePlusImage);
		
		btnBuyMorePlusImage.setOrigin(Align.center);
		
		// Both lights are inserted at index 0 so they draw behind every other child; the floor
		// light, inserted second, ends up behind the ceiling light.
		addActorAt(0, ceilLightImage);
		addActorAt(0, floorLightImage);
		addActor(fgImage);
		addActor(frameImage);
		addActor(captionLabel);
		addActor(titleLabel);
		addActor(spinButton);
		addActor(btnBuyMore);
	}

	@Override
	protected void layoutUI(boolean arg0) {
		titleLabel.setPosition(exitButton.getX()+exitButton.getWidth(), exitButton.getY());
		titleLabel.setSize(GU.clientWidth()-titleLabel.getX()*2, exitButton.getHeight());
		
		float cx = GU.clientHW();
		// Landscape pins the buy button to the bottom and sets the wheel on top of it with 36
		// pixels of overlap, then centers the caption between the exit button and the wheel's top.
		// Portrait centers the wheel and hangs the buy button 36 pixels up into its bottom edge.
		if (GU.landscapeMode()) {
			btnBuyMore.setPosition(cx, 0, Align.bottom);
			fgImage.setPosition(cx, btnBuyMore.getY() + btnBuyMore.getHeight() - 36, Align.bottom);	
			captionLabel.setPosition(cx, (exitButton.getY() + (fgImage.getY() + fgImage.getHeight())) / 2, Align.center);
		} else {
			fgImage.setPosition(cx, GU.clientHH(), Align.center);	
			btnBuyMore.setPosition(cx, fgImage.getY() + 36, Align.top);
			captionLabel.setPosition(cx, btnBuyMore.getY() / 2, Align.center);
		}
		
		ceilLightImage.setPosition(cx, GU.clientHeight(), Align.top);
		// Frame and spin button share the wheel's center, so only fgImage turns while they stay
		// put.
		frameImage.setPosition(cx, fgImage.getY() + fgImage.getHeight() / 2, Align.center);
		spinButton.setPosition(cx, fgImage.getY() + fgImage.getHeight() / 2, Align.center);
		floorLightImage.setPosition(cx, btnBuyMore.getY() + btnBuyMore.getHeight() - 80, Align.bottom);
	}
	
	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		// Re-setting the same stage must not dispose textures the dialog still draws.
		if (oldStage == stage) return;
		
		if (getStage() == null) {
			ceilLightTexture.dispose();
			floorLightTexture.dispose();
			btnBuyMoreTexture.dispose();
			
			fgTexture.dispose();
			frameTexture.dispose();
		}
	}
		
	private void spin() {
		// With no spins left, including the initial negative value, the plus icon pulses to point
		// at buying more, and no request is sent.
		if (getNumberOfSpin() <= 0) {
			btnBuyMorePlusImage.addAction(Actions.sequence(
					Actions.scaleTo(1.5f, 1.5f, 0.2f),
					Actions.scaleTo(0.8f, 0.8f, 0.4f),
					Actions.scaleTo(1f, 1f, 0.5f)
					));
			return;
		}
		
		// The count and button are updated before any reply; the button stays disabled until the
		// wheel's callback re-enables it.
		setNumberOfSpin(getNumberOfSpin() - 1);
		spinButton.setTouchable(Touchable.disabled);
		spinButton.addAction(Actions.scaleTo(0, 0, 0.5f));
		
		OutboundMessage request = new OutboundMessage("SPIN_LUCKY_WHEEL");
		GU.send(request, new ResponseProcessor() {
			
			@Override
			public void process(InboundMessage response) throws Exception {
				// Reply order is sector byte, a string that is read and ignored, then the prize
				// amount.
				byte id = response.readByte();
				response.readString();
				int prizeAmount = response.readInt();
				
				spin(id, ()->{
					int m = 0;
					// The chip value m sets both the sprite and the particle count, e.g. 2500
					// gives m = 500 and 5 chips, 40 gives m = 5 and 8 chips.
					if (prizeAmount >= 1_000) {
						m = 500;
					} else if (prizeAmount >= 100) {
						m = 50;
					} else m = 5;
					
					int numberOfCoin = prizeAmount / m;
					
					ParticleEffectActor effect = new ParticleEffectActor("effects/spray_chip.p", GU.getAtlas());
					ParticleEmitter emiter = effect.getEffect().getEmitters().get(0);
					emiter.setMaxParticleCount(numberOfCoin);
					emiter.setMinParticleCount(numberOfCoin);
					Array<Sprite> list = new Array<>();
					list.add(Chip.chipSprite[Chip.chipIndexes.get(m)]);
					emiter.setSprites(list);
					
					effect.getEffect().setPosition(spinButton.getX()+spinButton.getWidth()/2, spinButton.getY()+spinButton.getHeight()/2);
					addActor(effect);
					// Re-enabling only after the rotation ends stops a second spin from starting
					// mid-animation.
					spinButton.setTouchable(Touchable.enabled);
					spinButton.addAction(Actions.scaleTo(1, 1, 0.5f));
				});
			}
		}, true, true);
	}

	@Override
	public boolean remove() {
		boolean result = super.remove();
		fgTexture.dispose();
		frameTexture.dispose();
		return result;
	}
	
	public void setNumberOfSpin(int numberOfSpin) {
		this.numberOfSpin = numberOfSpin;
		// The localized template's $value$ placeholder is replaced by the count.
		remainLabel.setText(StringUtil.replaceAll(GU.getString("LUCKY_WHEEL.REMAIN"),"$value$", String.valueOf(numberOfSpin)));
	}
	
	@Override
	public void show(Stage stage, final Runnable rep) {
		// The super.show call sits inside the reply, so the dialog appears only once the count is
		// known.
		OutboundMessage request = new OutboundMessage("GET_REMAIN_SPIN");
		GU.send(request, new ResponseProcessor() {
			
			@Override
			public void process(InboundMessage message) throws Exception {
				setNumberOfSpin(message.readInt());
				LuckyWheelDialog.super.show(stage, rep);
			}
		}, true, true);
	}
	
	public void spin(int id, Runnable callback) {
		//number of sectors
		int sector = 12;
		//angle of one sector
		float angle = 360f/sector;
		// With 12 sectors each spans 30 degrees; 10 are trimmed, leaving 20 degrees where the
		// pointer may land.
		double sectorLength = Math.abs(-angle) - 10;
		
		// For id 3 the stop angle lies from -100 up to -80 degrees, within 10 degrees of that
		// sector's center, floored to whole degrees.
		double stopAngle = Math.floor(id * -angle + (Math.random() * sectorLength - sectorLength / 2));
		// Adds four to six full backward turns, e.g. 5 turns and stop -90 give a target of -1890.
		double targetAngle = randomBetween(4, 6) * -360 + stopAngle;
		
		//keep angle ranging from 0 to 360
		fgImage.setRotation(fgImage.getRotation() % 360);
		
		// Because Java's % keeps the dividend's sign, a previous rotation of -1890 becomes -90
		// before this, so rotateTo covers only the new turns; pow5Out slows the wheel sharply
		// toward the end.
		fgImage.addAction(Actions.sequence(
			Actions.rotateTo((float) targetAngle, 4, Interpolation.pow5Out),
			Actions.run(callback)
		));
	}
	
	public int randomBetween(int min, int max) {
		// round(r * 2) + 4 yields 4 for r below 0.25, 5 up to 0.75, and 6 above.
		return Math.round((float)Math.random() * (max - min)) + min;
	}
	public int getNumberOfSpin() {
		return numberOfSpin;
	}
}
