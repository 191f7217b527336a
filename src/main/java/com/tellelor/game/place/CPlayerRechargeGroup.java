/*
 * Lays out the current player's footer bar. It holds a background, an avatar button that opens the
 * profile, the full name, the chip balance with a coin icon, and a buy-coin button that opens
 * recharge. The constructor reads the name, avatar and balance once. sizeChanged positions every
 * child whenever the group's size is set, so nothing is placed until a size is given.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

public class CPlayerRechargeGroup extends Group {
    private final VisImageButton playerButton;
    private final VisImage bg;
    private final VisLabel fullNameLabel;
    private final VisImage coinIcon;
    private final VisImageButton buyCoinIcon;
    private final VisLabel chipBalanceLabel;

    public CPlayerRechargeGroup() {
        final CPlayer cPlayer = GU.getCPlayer();

        playerButton = new VisImageButton("btn_player96");
        // The avatar drawable replaces this button's style image. setName on this button and the
        // labels lets findActor look them up by those names.
        playerButton.getStyle().imageUp = cPlayer.getAvatarDrawable();
        GU.addClickCallback(playerButton, new ShowProfileCallback(cPlayer.getId(), null));
        playerButton.pad(4);
        playerButton.setName("cplayerAvatar");

        bg = new VisImage("player_footer_bg");
        fullNameLabel = new VisLabel(cPlayer.getFullName(), "medium", new Color(0xf5ce29ff));
        fullNameLabel.setName("cplayerFullName");

        coinIcon = new VisImage("ic_coin");

        buyCoinIcon = UI.createImageButton("ic_buy_coin",  new ShowRechargeCallback(null));
        // Sized to the icon's own minimum size.
        buyCoinIcon.setSize(buyCoinIcon.getStyle().imageUp.getMinWidth(), buyCoinIcon.getStyle().imageUp.getMinHeight());

        final String chipBalanceText = StringUtil.formatMoney(cPlayer.getChipBalance());
        chipBalanceLabel = new VisLabel(chipBalanceText, "medium");
        chipBalanceLabel.setName("cplayerChipBalance");

        addActor(bg);
        addActor(playerButton);
        addActor(chipBalanceLabel);
        addActor(fullNameLabel);
        addActor(coinIcon);
        addActor(buyCoinIcon);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // All children are centered vertically on this line.
        final float verticalCenter = getHeight() / 2;

        // Bars narrower than 320 pixels get an 80-pixel avatar instead of 96. The labels shift
        // with it, since they are placed from the avatar's right edge.
        if (getWidth() < 320) {
            playerButton.setSize(80, 80);
        } else {
            playerButton.setSize(96, 96);
        }

        bg.setSize(getWidth(), getHeight());
        bg.setPosition(0, verticalCenter, Align.left);

        buyCoinIcon.setPosition(getWidth(), 5 + verticalCenter, Align.right);
        playerButton.setPosition(0, verticalCenter, Align.left);
        // The name's bottom sits 6 pixels above center and the balance's top 6 pixels below. The
        // balance starts 36 pixels past the avatar, leaving room for the coin icon centered 18
        // pixels to its left.
        fullNameLabel.setPosition(playerButton.getX() + playerButton.getWidth() + 8, verticalCenter + 6, Align.bottomLeft);
        chipBalanceLabel.setPosition(
                playerButton.getX() + playerButton.getWidth() + 36,
                verticalCenter - 6,
                Align.topLeft
        );
        // Placed after chipBalanceLabel because it reads that label's final position and height.
        coinIcon.setPosition(chipBalanceLabel.getX() - 18, chipBalanceLabel.getY() + chipBalanceLabel.getHeight() / 2, Align.center);
    }
}
