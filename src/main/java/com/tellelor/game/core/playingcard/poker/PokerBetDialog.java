/*
 * Vertical bet picker shown beside a confirm button. It has a slider from minBet to maxBet in
 * steps of incBet, plus and minus buttons that repeat while held, and a column of preset amounts
 * above the confirm button. Every value change goes through the slider's overridden setValue,
 * which refreshes the amount label under the button text. Pressing confirm passes the slider
 * value, cast to long, to betted.
 */
package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSlider;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class PokerBetDialog extends Group {

    private final Label confirmBetLabel;
    private VisSlider betSlider;


    /**
     * Create bet dialog
     *
     * @param minBet
     */
    public PokerBetDialog(VisTextButton betButton, long defaultValue, long minBet, long maxBet, int incBet, ArgCallback<Long> betted) {
        this.setTransform(true);
        VisImageButton plusBtn = new VisImageButton(GU.getDrawable("poker_bet_plus"));
        VisImageButton minusBtn = new VisImageButton(GU.getDrawable("poker_bet_minus"));
        GU.addRepeatClickCallback(plusBtn, this::increase);
        GU.addRepeatClickCallback(minusBtn, this::decrease);

        VisTextButton confirmBtn;
        if (betButton != null) {
            // Reuses the text and style of betButton so the confirm button looks like it.
            confirmBtn = new VisTextButton(betButton.getText().toString(), (VisTextButton.VisTextButtonStyle) betButton.getStyle());
        } else {
            confirmBtn = new VisTextButton("");
        }
        GU.addClickCallback(confirmBtn, () -> {
            if (betted != null) {
                betted.call((long) betSlider.getValue());
            }
        });
        confirmBetLabel = new VisLabel("");
        confirmBetLabel.setAlignment(Align.center);
        // A text button is a table, so row() puts the amount label on a second line under the
        // text.
        confirmBtn.row();
        confirmBtn.add(confirmBetLabel).padTop(-4).padBottom(4);


        // The label must already exist here, because the setValue call below runs update through
        // this override.
        betSlider = new VisSlider(minBet, maxBet, incBet, true, "default-vertical") {
            @Override
            public boolean setValue(float value) {
                boolean ret = super.setValue(value);
                PokerBetDialog.this.update();
                return ret;
            }
        };
        betSlider.setValue(defaultValue);


        Table table = new VisTable().background("poker_bet_bg");
        table.add(plusBtn).row();
        table.add(betSlider).height(360).row();
        table.add(minusBtn).row();


        this.addActor(table);

        this.addActor(confirmBtn);
        if (betButton != null) {
            confirmBtn.setSize(betButton.getWidth(), betButton.getHeight());
        }
        confirmBtn.setPosition(0, 0);

        table.pack();
        // Places the slider panel 16 to the right of the confirm button and 19 above its bottom
        // edge.
        table.setPosition(confirmBtn.getX() + confirmBtn.getWidth() + 16, confirmBtn.getY() + 19, Align.bottomLeft);

        Group fixedBetBtnGroup = new Group();
        addFixedButton(fixedBetBtnGroup, confirmBtn, 0, incBet, minBet, maxBet);
        addFixedButton(fixedBetBtnGroup, confirmBtn, 1, incBet * 5L, minBet, maxBet);
        addFixedButton(fixedBetBtnGroup, confirmBtn, 2, incBet * 10L, minBet, maxBet);
        addFixedButton(fixedBetBtnGroup, confirmBtn, 3, incBet * 20L, minBet, maxBet);
        // Half of maxBet, rounded: a maxBet of 101 gives 51.
        addFixedButton(fixedBetBtnGroup, confirmBtn, 4, Math.round(maxBet / 2f), minBet, maxBet);
        addFixedButton(fixedBetBtnGroup, confirmBtn, 5, maxBet, minBet, maxBet);
        this.addActor(fixedBetBtnGroup);

        fixedBetBtnGroup.setPosition(confirmBtn.getX(), confirmBtn.getY() + confirmBtn.getHeight() + 16, Align.bottom);
    }

    private void addFixedButton(Group container, Button referButton, int index, long fixValue, long minBet, long maxBet) {
        // Presets outside the slider range are skipped, but their index slot stays empty. Example:
        // incBet 10, minBet 10 and maxBet 100 show 10, 50, 100, 50 and 100, and drop 200 at index
        // 3.
        if (fixValue > maxBet || fixValue < minBet) {
            return;
        }
        VisTextButton fixedBetButton = UI.createTextButton(StringUtil.formatMoney(fixValue), "btn_negative", () -> {
            betSlider.setValue(fixValue);
        });
        fixedBetButton.setSize(referButton.getWidth(), 52);
        // Buttons are 52 high on a 60 pitch, leaving a gap of 8 between rows.
        fixedBetButton.setY(index * 60);
        container.addActor(fixedBetButton);
    }

    public void increase() {
        // The slider clamps to its range, so stepping past maxBet or below minBet leaves the value
        // where it is.
        this.betSlider.setValue(this.betSlider.getValue() + this.betSlider.getStepSize());
        this.update();
    }

    public void decrease() {
        this.betSlider.setValue(this.betSlider.getValue() - this.betSlider.getStepSize());
        this.update();
    }

    private void update() {
        long bet = (long) this.betSlider.getValue();
        this.confirmBetLabel.setText(StringUtil.formatMoney(bet));
    }
}
