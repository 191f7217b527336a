/*
 * Dialog for choosing a buy-in amount with a slider bounded by min and max in steps of step, plus
 * and minus buttons that repeat while held, and an auto buy-in checkbox. Every change to the
 * slider goes through update, which rewrites the large label with the formatted amount and the
 * chip or star currency name. The checkbox state and last amount are read from the "buyin"
 * preferences at construction and written back when OK is pressed, just before the callback
 * receives a Result. prompt builds the dialog and shows it through GU.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;

public class BuyInDialog extends AppDialog {

    private final ArgCallback<Result> callback;
    /**
     * 0 labels amounts as CHIP; any other value labels them as STAR.
     */
    private final byte currency;
    private final VisLabel amountLabel;
    private final Button plusButton;
    private final Button minusButton;
    private final VisSlider amountSlider;
    private final VisCheckBox autoCheckBox;

    public BuyInDialog(byte currency, long min, long max, int step, ArgCallback<Result> callback) {
        super(GU.getString("BUY_IN").toUpperCase(), true);
        this.callback = callback;
        this.currency = currency;
        amountLabel = new VisLabel("", "large");
        amountLabel.setAlignment(Align.center);
        plusButton = new VisImageButton(GU.getDrawable("btn_plus"));
        minusButton = new VisImageButton(GU.getDrawable("btn_minus"));
        GU.addRepeatClickCallback(plusButton, this::increase);
        GU.addRepeatClickCallback(minusButton, this::decrease);
        amountSlider = new VisSlider(min, max, step, false);
        // Refreshes the label on press, drag and release so the text follows the thumb; touchDown
        // must return true for the drag and release events to reach this listener.
        amountSlider.addListener(new InputListener() {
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
        autoCheckBox = new VisCheckBox(GU.getString("AUTO_BUY_IN"));
        autoCheckBox.getLabelCell().padLeft(8);
        Preferences preferences = Gdx.app.getPreferences("buyin");
        // Auto buy-in defaults to on, and the saved amount defaults to 0; the slider keeps its
        // value within min and max.
        autoCheckBox.setChecked(preferences.getBoolean("auto", true));
        amountSlider.setValue(preferences.getLong("amount", 0));
        // The label is filled here because setValue does not go through update.
        update();
    }

    @Override
    protected void createUI(Table root) {
        VisTable table = new VisTable();
        table.defaults().space(12);
        table.add(minusButton);
        table.add(amountSlider).width(360);
        table.add(plusButton);
        root.add(amountLabel).row();
        root.add(table).row();
        root.add(autoCheckBox);
        // Saves and flushes the choice first, then reports it; the slider's float value is cast to
        // long for both.
        addButton("OK", 1, () -> {
            Preferences preferences = Gdx.app.getPreferences("buyin");
            preferences.putBoolean("auto", autoCheckBox.isChecked());
            preferences.putLong("amount", (long) amountSlider.getValue());
            preferences.flush();
            if (callback != null) {
                callback.call(new Result((long) amountSlider.getValue(), autoCheckBox.isChecked()));
            }
        });
    }

    /**
     * Moves one step up; the slider limits the value to max, and update refreshes the label.
     */
    public void increase() {
        amountSlider.setValue(amountSlider.getValue() + amountSlider.getStepSize());
        update();
    }

    private void decrease() {
        amountSlider.setValue(amountSlider.getValue() - amountSlider.getStepSize());
        update();
    }

    public void update() {
        String currencyKey = currency == 0 ? "CHIP" : "STAR";
        String amountStr = StringUtil.formatMoney((long) amountSlider.getValue());
        amountLabel.setText(amountStr + " " + GU.getString(currencyKey));
    }

    /**
     * Returns the shown dialog so the caller can keep a handle to it.
     */
    public static BuyInDialog prompt(byte currency, long min, long max, int step, ArgCallback<Result> callback) {
        BuyInDialog dialog = new BuyInDialog(currency, min, max, step, callback);
        GU.showDialog(dialog);
        return dialog;
    }

    /**
     * The chosen amount and whether auto buy-in was checked, as passed to the callback.
     */
    public static class Result {

        public long amount;

        public boolean auto;

        public Result(long amount, boolean auto) {
            this.amount = amount;
            this.auto = auto;
        }

    }

}
