/*
 * Builds a horizontally scrolling row of recharge package buttons from a list fetched over the
 * message layer, and leaves the command code, channel code, text lookup and purchase action to
 * subclasses. The constructor passes GU.schedule a callback with a 0 argument, and that callback
 * requests the package list and adds the scroll pane. loadPackageItems writes the request, and its
 * response handler reads each package through fillPackageItem. The finished list goes to createUI,
 * which makes one button per package and wires its click to submit. Both the displayed cost and
 * the bonus badge add the current player's promotion rate for the channel on top of realAmount.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractPackageRechargePanel extends VisTable {
    /**
     * Packages are laid out left to right in this group. The scroll pane wraps it and, once the
     * constructor disables vertical scrolling, scrolls only horizontally.
     */
    public HorizontalGroup packageGroup = new HorizontalGroup().left().fill();
    public ScrollPane scrollPane = new ScrollPane(packageGroup);

    public AbstractPackageRechargePanel() {
        GU.schedule((Callback) () -> {
            loadPackageItems(this::createUI);

            scrollPane.setScrollingDisabled(false, true);
            add(scrollPane).grow();
        }, 0);
    }

    /**
     * Clears the row first, so a second list replaces the buttons instead of adding to them. The
     * 1-based position i picks each button's image; for example, the third package uses "pack3".
     */
    protected void createUI(List<PackageItem> packages) {
        packageGroup.clearChildren();

        int i = 0;
        for (PackageItem p : packages) {
            i++;
            final Button item = createPackageItemButton(p, i);
            final PackageItem pack = p;
            GU.addClickCallback(item, () -> submit(pack));

            packageGroup.addActor(item);
        }
    }

    public abstract void submit(PackageItem pack) throws Exception;

    /**
     * The request holds the command code, the provider string, a single zero byte and then the
     * channel code. The response handler builds the whole list and only then hands it to callback.
     */
    public void loadPackageItems(ArgCallback<List<PackageItem>> callback) throws Exception {
        final OutboundMessage out = new OutboundMessage(getDataCommandCode());
        out.writeAscii(GU.getProvider());
        out.writeByte((byte)0);
        out.writeAscii(getChannelCode());

        GU.send(out, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                List<PackageItem> packages = new LinkedList<>();

                // The count is read as a signed byte, so at most 127 packages can arrive, and a
                // negative value leaves the list empty.
                final byte count = in.readByte();
                for (int i = 0; i < count; i++) {
                    PackageItem pack = new PackageItem();
                    fillPackageItem(in, pack);
                    packages.add(pack);
                }

                callback.call(packages);
            }
        }, true, true);
    };

    /**
     * Field order must match the response: code, money, base amount, promotion, real amount.
     * Promotion arrives as an int scaled by 100, so 1550 becomes 15.5.
     */
    protected void fillPackageItem(InboundMessage in, PackageItem item) throws IOException {
        item.code = in.readAscii();
        item.money = in.readInt();
        item.baseAmount = in.readLong();
        item.promotion = in.readInt() / 100.0f;
        item.realAmount = in.readLong();
    }

    public abstract String getDataCommandCode();

    public abstract String getChannelCode();

    public Button createPackageItemButton(PackageItem item, int index) {
         VisButton button = new VisButton();

        addItemInfo(item, index, button);
        addPromotionInfo(item, button);

        return button;
    }

    /**
     * Builds the card: a background table holding an image, a title, an optional base-amount label
     * and the cost. Each is placed absolutely against the background's minimum size, and a buy
     * label sits below.
     */
    protected void addItemInfo(PackageItem item, int index, VisButton button) {
        final Drawable drawable = GU.getDrawable("pack_bg");

        VisImage image = new VisImage("pack" + index);
        image.setPosition(drawable.getMinWidth() / 2, drawable.getMinHeight() / 2 - 10, Align.center);

        VisLabel title = new VisLabel(formatItemTitle(item), "large");
        title.setColor(new Color(0xfad700ff));
        VisLabel subtitle = new VisLabel(" " + formatItemAmount(item.baseAmount) + " ", "small");
        subtitle.setColor(new Color(0x154312ff));
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.background = GU.getDrawable("white");
        labelStyle.font = GU.getFont("small");
        subtitle.setStyle(labelStyle);
        subtitle.setHeight(2);

        // The displayed cost adds the player's channel rate to realAmount: a realAmount of 50000
        // with a rate of 10 gives 0.1 and a cost of 55000.
        float amount = item.realAmount;

        final CPlayer cPlayer = GU.getCPlayer();
        final float promotion = cPlayer.getPromotionRate(getChannelCode(), (long)amount) / 100.0f;
        amount = amount + promotion * amount;

        VisLabel cost = new VisLabel(formatItemAmount((long)amount), "medium");

        Table table = new VisTable().background(drawable);
        table.addActor(image);
        table.addActor(title);
        // The base amount is shown only when the computed cost differs from it, so a package with
        // no bonus shows a single amount.
        if (amount != item.baseAmount) {
            table.addActor(subtitle);
        }
        table.addActor(cost);
        title.setPosition(drawable.getMinWidth() / 2, drawable.getMinHeight() - 32, Align.center);
        subtitle.setPosition(30, drawable.getMinHeight() - 92, Align.left);
        cost.setPosition(drawable.getMinWidth() / 2, 62, Align.center);

        Table buyButton = new VisTable().background("btn_cyan");
        VisLabel buyLabel = new VisLabel(getString("SUBMIT").toUpperCase(), "medium");
        buyButton.add(buyLabel);

        button.add(table).row();
        button.add(buyButton).width(160).row();
    }

    /**
     * Adds a rotated percentage badge near the card's top. It is skipped when neither the
     * package's own promotion nor the player's rate is positive.
     */
    protected void addPromotionInfo(PackageItem item, VisButton button) {
        final CPlayer cPlayer = GU.getCPlayer();
        final float promotion = cPlayer.getPromotionRate(getChannelCode(), item.realAmount) / 100.0f;
        if (item.promotion <= 0 && promotion <= 0) {
            return;
        }

        float amount = item.realAmount;
        amount += amount * promotion;

        // The bonus is measured against baseAmount: a base of 1000 and a computed amount of 1200
        // give 0.2, which is formatted with the percent pattern after a plus sign.
        final float percentage = (amount - item.baseAmount) / item.baseAmount;
        VisLabel percentageLabel = new VisLabel("+" + StringUtil.format(percentage, "#,###.#%"), "small");
        percentageLabel.setPosition(0, 0, Align.center);

        Group percentageGroup = new Group();
        percentageGroup.addActor(percentageLabel);
        percentageGroup.setRotation(-34);
        percentageGroup.setPosition(200, 308, Align.center);
        button.addActor(percentageGroup);
    }

    public abstract String getString(String key);

    protected String formatItemTitle(PackageItem item) {
        // Fills the "$money$" placeholder of the name template with money, grouped and with up to
        // two decimals.
        return getString("PACKAGE_NAME_TPL").replace("$money$", StringUtil.format(item.money, "#,###.##"));
    }

    protected String formatItemAmount(long amount) {
        return getString("PACKAGE_AMOUNT_TPL").replace("$amount$", StringUtil.format(amount, "#,###"));
    }

    /**
     * One package as read by fillPackageItem, with promotion already divided by 100.
     */
    public static class PackageItem {
        public String code;
        public int money;
        public long baseAmount;
        public float promotion;
        public long realAmount;
    }
}
