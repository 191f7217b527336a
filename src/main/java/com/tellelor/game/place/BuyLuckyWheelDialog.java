/*
 * Offers three fixed spin bundles for the lucky wheel dialog it was opened from. Each bundle is a
 * button showing its cost, and a click opens a confirmation with the spin count and cost filled
 * in. Confirming sends a purchase request, and the reply adds the bought spins to that
 * LuckyWheelDialog's count and shows a success alert.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class BuyLuckyWheelDialog extends AppDialog {
    /**
     * The dialog whose spin count is raised after a purchase succeeds.
     */
    private final LuckyWheelDialog luckyWheelDialog;

    public BuyLuckyWheelDialog(LuckyWheelDialog luckyWheelDialog){
        super(GU.getString("LUCKY_WHEEL.BUY"), true);
        this.luckyWheelDialog = luckyWheelDialog;
    }
    @Override
    protected void createUI(Table content) {
        // Removes the padding of the buttons table. Each offer below passes its cost text, icon
        // name and spin count, and the count is also what buyLuckyWheel sends.
        getButtonsTable().pad(0);
        content.pad(16, 64, 32, 64).defaults().space(18);

        //Add các item có thể mua
        addItem(content, "350","buy_spin@1", 1);
        addItem(content, "1000","buy_spin@3", 3);
        addItem(content, "2100","buy_spin@7", 7);
    }

    //Thêm item
    private void addItem(Table content, String costItem, String iconName, int numberOfSpin){
        float btnWidth = 220;
        float btnHeight = 52;

        // The up and over states use one nine-patch tinted with the same colour at two alpha
        // levels, so hovering only makes the fill more opaque.
        VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
        NinePatchDrawable buttonDrawable = (NinePatchDrawable) GU.getDrawable("btn_buy_lucky_wheel");
        buttonStyle.up = buttonDrawable.tint(new Color(0x43a6ac30));
        buttonStyle.over = buttonDrawable.tint(new Color(0x43a6ac80));
        buttonStyle.font = VisUI.getSkin().getFont("medium");

        final VisTextButton button = new VisTextButton(
                costItem + " " + GU.getString("MONEY_UNIT"), buttonStyle
        );
        // The right padding and right alignment keep the cost text clear of the coin image placed
        // at the button's right.
        button.padRight(60);
        button.getLabel().setAlignment(Align.right);
        // The confirmation text fills $number$ with the spin count and $value$ with the cost
        // string; only "YES" reaches buyLuckyWheel.
        GU.addClickCallback(button, () -> GU.confirm(
                StringUtil.replaceAll(
                        StringUtil.replaceAll(
                                GU.getString("LUCKY_WHEEL.CONFIRM"),
                                "$number$",
                                String.valueOf(numberOfSpin)
                            ),
                        "$value$",
                        costItem
                ),
                "YES",
                "NO",
                () -> buyLuckyWheel(numberOfSpin)
        ));

        content.add(button).size(btnWidth, btnHeight).row();

        VisImage itemImg = new VisImage(iconName);
        VisImage coinImg = new VisImage("coin_heap");

        button.addActor(itemImg);
        button.addActor(coinImg);

        // The icon is centered vertically with its left edge 4 pixels outside the button, and the
        // coin heap's right edge sits at x 204 of the 220-wide button.
        itemImg.setPosition(-4, button.getHeight() / 2, Align.left);
        coinImg.setPosition(204, button.getHeight() / 2, Align.right);
    }

    //Mua vòng quay
    private void buyLuckyWheel(final int numberOfSpin) throws Exception{
        // The request body is the item name followed by the spin count as one byte, which holds
        // each of the three offered counts.
        final OutboundMessage out = new OutboundMessage("BUY_ITEM");
        out.writeAscii("WOODEN_WHEEL");
        out.writeByte((byte) numberOfSpin);

        GU.send(out, new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                //Cập nhật số lượt quay trong LuckyWheelDialog
                luckyWheelDialog.setNumberOfSpin(luckyWheelDialog.getNumberOfSpin() + numberOfSpin);
                //Thông báo mua thành công
                GU.alert(
                        StringUtil.replaceAll(
                                GU.getString("LUCKY_WHEEL.SUCCESS"),
                                "$number$",
                                String.valueOf(numberOfSpin)
                        ),
                        0
                );
            }
        }, true, true);

    }
}
