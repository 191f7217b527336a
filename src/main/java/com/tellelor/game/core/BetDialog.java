/*
 * Shows a dialog for choosing an amount with a slider bounded by min, max and step. It also has
 * repeat-click minus and plus buttons and a grid of preset amounts. Every change path sets the
 * slider value and then calls update, so the large label mirrors it. OK passes the slider value,
 * truncated to a long, to the callback; CANCEL passes null, so the callback must accept null.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class BetDialog extends AppDialog {
	private final VisLabel amountLabel;
	private final Button plusButton;
	private final Button minusButton;
	private final VisSlider amountSlider;
	/**
	 * May be null, in which case neither button reports anything.
	 */
	private final ArgCallback<Long> callback;
	
	
	public BetDialog(String title, long defaultValue, long min, long max, int step, 
			ArgCallback<Long> callback) {
		super(title, true);
		this.amountLabel = new VisLabel("", "n-large");
		this.callback = callback;

		this.plusButton = new VisImageButton(GU.getDrawable("btn_plus"));
		this.minusButton = new VisImageButton(GU.getDrawable("btn_minus"));
		GU.addRepeatClickCallback(this.plusButton, this::increase);
		GU.addRepeatClickCallback(this.minusButton, this::decrease);
		
		this.amountSlider = new VisSlider(min, max, step, false);
		this.amountSlider.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				update();
				return true;
			}
			
			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				update();
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				update();
			}
		});
		// The initial value is shown at once; the slider keeps it within min and max.
		this.amountSlider.setValue(defaultValue);
		this.update();
	}

	@Override
	protected void createUI(Table content) {
		content.padTop(24).defaults().space(12);
		content.add(this.amountLabel).padBottom(16).colspan(3).row();
		content.add(this.minusButton);
		content.add(this.amountSlider).size(360, 72);
		content.add(this.plusButton).row();
		
		VisTable fixedAmountTable = new VisTable();
		content.add(fixedAmountTable).colspan(3).padTop(16).padBottom(8);
		
		fixedAmountTable.defaults().space(16, 32, 16, 32);
		// Presets are 1, 5, 10 and 20 steps, half the maximum rounded to whole steps, and the
		// maximum; for example, step 100 and max 5000 give 100, 500, 1000, 2000, 2500 and 5000.
		this.addFixedButton(fixedAmountTable, (long) (1 * this.amountSlider.getStepSize()));
		this.addFixedButton(fixedAmountTable, (long) (5 * this.amountSlider.getStepSize()));
		this.addFixedButton(fixedAmountTable, (long) (10 * this.amountSlider.getStepSize()));
		fixedAmountTable.row();
		this.addFixedButton(fixedAmountTable, (long) (20 * this.amountSlider.getStepSize()));
		this.addFixedButton(fixedAmountTable, (long) (this.amountSlider.getStepSize() * Math.round(this.amountSlider.getMaxValue() / (this.amountSlider.getStepSize() * 2))));
		this.addFixedButton(fixedAmountTable, (long) this.amountSlider.getMaxValue());
		
		this.addButton("OK", 1, () -> {
			if (this.callback != null) {
				this.callback.call((long) this.amountSlider.getValue());
			}
		});
		this.addButton("CANCEL", 0, () -> {
			if (this.callback != null) {
				this.callback.call(null);
			}
		});
	}
	
	private void addFixedButton(Table contentTable, long value) {
    	VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
    	NinePatchDrawable background = (NinePatchDrawable) GU.getDrawable("btn_buy_lucky_wheel");
		// The up and over states use different tints of the same nine-patch.
		buttonStyle.up = background.tint(new Color(0x43a6ac30));
		buttonStyle.over = background.tint(new Color(0x43a6ac80));
		buttonStyle.font = VisUI.getSkin().getFont("medium");
		
		VisTextButton button = new VisTextButton(StringUtil.formatMoney(value), buttonStyle);
		GU.addClickCallback(button, () -> {
			this.amountSlider.setValue(value);
			this.update();
		});
		
		// Presets outside the slider range are disabled and made untouchable, for example 20 steps
		// when max is below that.
		if (value > this.amountSlider.getMaxValue() || value < this.amountSlider.getMinValue()) {
			button.setDisabled(true);
			button.setTouchable(Touchable.disabled);
		}
		contentTable.add(button).size(136, 52);
		
		VisImage icon = new VisImage("coin_heap");
		button.addActor(icon);
		// The coin icon sits at the left edge, and the label is padded by 32 so its text clears
		// the icon.
		icon.setPosition(16, button.getHeight()/2, Align.left);
		
		Cell<Label> cell = button.getLabelCell();
		cell.padLeft(32);
	}
	
	public void increase() {
		// A step past min or max is absorbed by the slider's own range limit.
		this.amountSlider.setValue(this.amountSlider.getValue() + this.amountSlider.getStepSize());
		this.update();
	}
	
	private void decrease() {
		this.amountSlider.setValue(this.amountSlider.getValue() - this.amountSlider.getStepSize());
		this.update();
	}	

	public void update() {
		// Slider values are floats, so the label shows them truncated to a whole long.
		this.amountLabel.setText(StringUtil.formatLongMoney((long) this.amountSlider.getValue()));
	}
	
	/**
	 * Builds, shows and returns the dialog, so callers can keep a reference to it.
	 */
	public static BetDialog prompt(String title, long defaultValue, long min, long max, int step, ArgCallback<Long> callback) {
		BetDialog dialog = new BetDialog(title, defaultValue, min, max, step, callback);
		GU.showDialog(dialog);
		return dialog;
	}
}
