/*
 * Static helpers that build VisUI/scene2d widgets with shared sizing and styling: dialog layout,
 * player cards and rows, avatar images and buttons, and select boxes. They also build icon-label
 * and input rows and atlas drawables. Buttons get their actions through GU.addClickCallback, and
 * drawables and strings are looked up through GU. Avatars are wrapped by
 * PlayerAvatarDrawableFactory. A remote avatar starts as the "empty" drawable and is swapped in by
 * GU.changeExternalImage, which receives the caller's DisposableBin.
 */
package com.tellelor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.dic.DicNode;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.drawable.DrawableFactory;
import com.tellelor.game.drawable.PlayerAvatarDrawableFactory;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class UI {
    public static final int DIALOG_CONTENT_WIDTH_LANDSCAPE = 800;
    public static final int DIALOG_CONTENT_HEIGHT_LANDSCAPE = 460;
    public static final int DIALOG_CONTENT_WIDTH_PORTRAIT = 520;
    public static final int DIALOG_CONTENT_HEIGHT_PORTRAIT = 520;

    public static final int CONTROL_WIDTH = 160;
    public static final int CONTROL_HEIGHT = 64;
    /**
     * Evaluates to 320.
     */
    public static final int CONTROL_WIDTH_X2 = CONTROL_WIDTH << 1;

    public static final int POPUP_H_PADDING = 6;
    /**
     * POPUP_PADDING is 12 and POPUP_PADDING_X2 is 24.
     */
    public static final int POPUP_PADDING = POPUP_H_PADDING << 1;
    public static final int POPUP_PADDING_X2 = POPUP_PADDING << 1;

    @SuppressWarnings("unchecked")
    public static void applyDialog(final AppDialog dialog, boolean closeOnTouchOutside, boolean closeOnEscape, boolean closeCross) {
        if (closeOnTouchOutside) {
            dialog.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // x and y are relative to the dialog, so any point left of, below, right of or
                    // above its bounds counts as outside. Returning true consumes that touch.
                    if (x < 0 || x > dialog.getWidth() || y < 0 || y > dialog.getHeight()) {
                        dialog.fadeOut();
                        return true;
                    }
                    return false;
                }
            });
        }
        if (closeOnEscape) {
            dialog.closeOnEscape();
        }
        dialog.setKeepWithinStage(false);
        dialog.getContentCell().padLeft(25).padRight(25);
        dialog.getButtonsCell().padLeft(25).padRight(25);

        dialog.padBottom(5).padLeft(0).padRight(0);
        Label titleLabel = dialog.getTitleLabel();
        // Only a non-empty title gets the background bar and centering. The LabelStyle returned by
        // getStyle is modified in place.
        if (titleLabel.getText().length > 0) {
            titleLabel.setAlignment(Align.center);
            Label.LabelStyle t = titleLabel.getStyle();
            t.background = GU.getDrawable("dialog_title_bg");
            // Title cell height is the background's minimum height, and its width stays between
            // 60% and 90% of the dialog width. For an 800-wide dialog that is 480 to 720.
            dialog.getTitleTable().getCell(titleLabel).height(t.background.getMinHeight()).fill(false).minWidth(Value.percentWidth(0.6f, dialog)).maxWidth(Value.percentWidth(0.9f, dialog));
        }

        if (closeCross) {
            dialog.addCloseButton();
        }

        Table contentTable = dialog.getContentTable();
        // 12 << 1 gives 24 padding around the content, with 12 spacing between cells.
        contentTable.pad(12 << 1).defaults().space(12);
        Table buttonsTable = dialog.getButtonsTable();
        // No top padding, so the buttons sit directly under the content table.
        buttonsTable.pad(12 << 1).padTop(0).defaults().space(12);
    }

    /**
     * Builds a vertical card: a 96-pixel avatar, then a sex icon with the name, then the chip
     * balance. Online players get the 0xFFFF33FF tint and others get white.
     */
    public static VisButton createPlayerButton(PlayerData player, DisposableBin disposableBin, String label) {
        VisButton button = new VisButton(label);
        button.pad(8, 12, 8, 12).defaults().space(8);

        button.add(createAvatarImage(player.getAvatar(), disposableBin, GU.getDrawable("player_bg"), GU.getDrawable("player96border"), 5)).size(96).padBottom(4).padTop(8);

        button.row();
        Drawable sex = GU.getDrawable(player.isMale() ? "ic_male" : "ic_female");
        VisImage flag = new VisImage(sex);
        String name = player.getFullName();
        // A name longer than 11 characters is cut to 9 plus "...", so a 12-character name becomes
        // 12 characters with an ellipsis.
        if (name.length() > 11) {
            name = name.substring(0, 9) + "...";
        }
        VisLabel playerLabel = new VisLabel(name);
        playerLabel.getColor().set(player.isOnline() ? 0xFFFF33FF : 0xFFFFFFFF);
        HorizontalGroup group = new HorizontalGroup().space(8);
        group.addActor(flag);
        group.addActor(playerLabel);
        button.add(group);

        button.row();
        Table row = new Table();
        row.defaults().space(8);
        addIconLabel(row, "ic_coin", StringUtil.formatMoney(player.getChipBalance()), player.isOnline() ? 0xFFFF33FF : 0xFFFFFFFF);
        button.add(row);

        return button;
    }

    public static VisButton createAvatarButton(long id, String avatar, DisposableBin disposableBin) {
        // Remote avatars load through createAvatarImage with tint 3.
        return createAvatarButton(id, createAvatarImage(avatar, disposableBin, GU.getDrawable("player_bg"), GU.getDrawable("player96border"), 3));
    }

    public static VisButton createAvatarButton(long id, Drawable avatar) {
        // Frames an existing drawable with the same background, border and tint used for remote
        // avatars.
        DrawableFactory factory = new PlayerAvatarDrawableFactory(GU.getDrawable("player_bg"), GU.getDrawable("player96border"), 3);
        return createAvatarButton(id, new VisImage(factory.create(avatar)));
    }

    public static VisButton createAvatarButton(long id, Image avatar) {
        // Clicking opens the profile for id. The current player's avatar image is named
        // "cplayerAvatar".
        VisButton button = new VisButton();
        GU.addClickCallback(button, new ShowProfileCallback(id, null));
        if (id == GU.getCPlayer().getId()) {
            avatar.setName("cplayerAvatar");
        }
        button.add(avatar);
        return button;
    }

    public static Button createPlayerRowButton(PlayerData playerData, DisposableBin disposableBin, Callback callback) {
        VisButton button = new VisButton();
        button.pad(16).defaults().space(16);
        return applyPlayerRowButton(button, playerData, disposableBin, callback);
    }

    /**
     * Fills a row button with a 72-pixel avatar, a profile table and a level badge when a level is
     * set. The click callback is attached only if given.
     */
    public static Button applyPlayerRowButton(VisButton button, PlayerData playerData, DisposableBin disposableBin, Callback callback) {
        boolean online = playerData.isOnline();
        VisTable profile = new VisTable();
        profile.defaults().space(8);

        String playerName = playerData.getFullName();
        // Names longer than 16 characters become 14 characters plus "...".
        if (playerName.length() > 16) {
            playerName = playerName.substring(0, 14) + "...";
        }
        // The name cell spans three columns so that, with its icon, it covers the four cells
        // (icon, balance, icon, value) of the second row.
        addIconLabel(profile, playerData.isMale() ? "ic_male" : "ic_female", playerName, online ? 0xF5CE29FF : 0xFFFFFFFF).fillX().left().colspan(3);
        profile.row();
        if (playerData.getLevel() != null) {
            // With a level, only one balance is shown: chips when the current player's currency is
            // 0, otherwise stars. It is followed by the score.
            if (GU.getCPlayer().getCurrency() == 0) {
                if (playerData.getChipBalance() != null) addIconLabel(profile, "ic_coin", StringUtil.formatMoney(playerData.getChipBalance()), 0xFFFFFFFF).width(80);
            }
            else {
                if (playerData.getStarBalance() != null) addIconLabel(profile, "ic_star", StringUtil.formatMoney(playerData.getStarBalance()), 0xFFFFFFFF).width(80);
            }
            addIconLabel(profile, "ic_sword", playerData.getScore() + "", 0xFFFFFFFF).growX();
        }
        else {
            // Without a level, each non-null balance is shown, chips before stars.
            if (playerData.getChipBalance() != null) addIconLabel(profile, "ic_coin", StringUtil.formatMoney(playerData.getChipBalance()), 0xFFFFFFFF).width(80);
            if (playerData.getStarBalance() != null) addIconLabel(profile, "ic_star", StringUtil.formatMoney(playerData.getStarBalance()), 0xFFFFFFFF).growX();
        }

        button.add(createAvatarImage(Player.determineAvatar(playerData.getAvatar(), playerData.getAvatarId()), disposableBin, GU.getDrawable("player_bg"), GU.getDrawable("player96border"), 3)).size(72);
        button.add(profile).growX();
        if (playerData.getLevel() != null) {
            button.add(new VisImage(GU.getLevelDrawable(playerData.getLevel())));
        }

        if (callback != null) {
            GU.addClickCallback(button, callback);
        }

        return button;
    }

    public static Image createAvatarImage(String avatar, DisposableBin disposableBin, Drawable bg, Drawable fg, int tint) {
        avatar = correctAvatarUrl(avatar);
        Drawable d;
        boolean download = avatar.startsWith("http://") || avatar.startsWith("https://") || avatar.startsWith("//");
        DrawableFactory factory = new PlayerAvatarDrawableFactory(bg, fg, tint);
        if (download) {
            d = GU.getDrawable("empty");
        }
        else {
            try {
                d = GU.getDrawable(avatar);
            }
            catch (Exception e) {
                GU.handleException(e);
                d = GU.getDrawable("empty");
            }
        }
        d = factory.create(d);
        VisImage image = new VisImage(d);
        if (download) {
            // The downloaded image is requested at 96 by 96 and goes through the same factory, so
            // its frame matches the placeholder.
            GU.changeExternalImage(image, avatar, disposableBin, factory, 96, 96, true);
        }
        return image;
    }

    public static String correctAvatarUrl(String avatar) {
        // A path with a single leading slash gets the server URL in front and skips the size
        // rewrite.
        if (!avatar.startsWith("//") && avatar.startsWith("/")) {
            return GU.getApp().getServerHttpURL() + avatar;
        }
        String[] suffixes = {"?width=64&height=64", "?sz=64"};
        String[] corrects = {"?width=96&height=96", "?sz=96"};
        // Replaces the first matching 64-pixel suffix with its 96-pixel counterpart, for example
        // "pic?sz=64" becomes "pic?sz=96".
        for (int i = 0; i < 2; i++) {
            String suffix = suffixes[i];
            if (avatar.endsWith(suffix)) {
                return avatar.substring(0, avatar.length() - suffix.length()) + corrects[i];
            }
        }
        return avatar;
    }

    public static VisLabel addButtonTip(Button button, String style, String tip) {
        // The label always uses the "button_tip" style; the style argument becomes its name. A
        // 32-by-32 label is centered 12 pixels in from the top-right corner, so on a 100-by-80
        // button its center is at (88, 68).
        VisLabel label = new VisLabel(tip, "button_tip");
        label.setAlignment(Align.center);
        label.setName(style);
        label.setSize(32, 32);
        label.setPosition(button.getWidth() - 12, button.getHeight() - 12, Align.center);
        button.addActor(label);
        return label;
    }

    public static VisTextButton createTextButton(String label, String style, Callback callback) {
        VisTextButton button = new VisTextButton(label, style);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageTextButton createImageTextButton(String icon, String label, String style, Callback callback) {
        VisImageTextButton button = new VisImageTextButton(label, style, GU.getDrawable(icon));
        // Puts 8 pixels between the icon and the text.
        button.getLabelCell().padLeft(8);
        GU.addClickCallback(button, callback);
        return button;
    }

    public static Button createCircleGlassButton(String icon, Callback callback) {
        return createCircleGlassButton(GU.getDrawable(icon), callback);
    }

    public static Button createCircleGlassButton(Drawable icon, Callback callback) {
        VisImageButton button = new VisImageButton("btn_circle_glass_cyan");
        // Changes imageUp on the style object returned by getStyle.
        button.getStyle().imageUp = icon;
        GU.addClickCallback(button, callback);
        return button;
    }

    public static VisImageButton createImageButton(String icon, Callback callback) {
        return createImageButton(GU.getDrawable(icon), callback);
    }

    public static VisImageButton createImageButton(Drawable drawable, Callback callback) {
        VisImageButton button = new VisImageButton(drawable);
        // Sized to the drawable's minimum size, so the button matches the icon's natural size.
        button.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        GU.addClickCallback(button, callback);
        return button;
    }

    public static <T> SelectBox<SelectBoxItem<T>> createSelectBox(Array<SelectBoxItem<T>> items, T selectedItem) {
        SelectBox<SelectBoxItem<T>> selectBox = new VisSelectBox<SelectBoxItem<T>>();
        selectBox.setItems(items);
        // Selects the first item whose value equals selectedItem. A null or unmatched value leaves
        // the box's default selection.
        if (selectedItem != null) {
            for (int i = 0; i < items.size; i++) {
                if (selectedItem.equals(items.get(i).getValue())) {
                    selectBox.setSelectedIndex(i);
                    break;
                }
            }
        }
        return selectBox;
    }

    public static Cell<VisLabel> addIconLabel(Table parent, String icon, String text, int color) {
        return addIconLabel(parent, icon, text, "medium", color);
    }

    public static Cell<VisLabel> addIconLabel(Table parent, String icon, String text, String labelStyle, int color) {
        // If the icon lookup throws, only the label is added, so that row has one fewer cell. The
        // label cell is returned so callers can chain layout on it.
        try {
            Drawable ic = GU.getDrawable(icon);
            parent.add(new VisImage(ic)).size(ic.getMinWidth(), ic.getMinHeight());
        }
        catch (Exception e) {

        }
        return parent.add(new VisLabel(text, labelStyle, new Color(color)));
    }

    public static <T extends Actor> Cell<T> addInputControl(Table parent, String title, T control) {
        // Defaults to a 400 by CONTROL_HEIGHT (64) control.
        return addInputControl(parent, title, control, 400, CONTROL_HEIGHT);
    }

    public static <T extends Actor> Cell<T> addInputControl(Table parent, String title, T control, int width, int height) {
        return addInputControlStraight(parent, title, control).size(width, height).growX();
    }

    public static <T extends Actor> Cell<T> addInputControlStraight(Table parent, String title, T control) {
        // title is a string key resolved through GU.getString and placed as a left-aligned label
        // before the control.
        parent.add(new VisLabel(GU.getString(title), "input")).align(Align.left);
        return parent.add(control);
    }

    public static VisTextButton createImageButtonWithBG(Drawable drawable, String style, Callback callback) {
        VisTextButton button = new VisTextButton("", style);
        button.setSize(88, 88);
        GU.addClickCallback(button, callback);
        // drawable must be a TextureRegionDrawable for this cast. The image tinted 0xFFF300FF is
        // shown normally, and the untinted one replaces it in the label cell while the pointer is
        // over the button.
        final Image image = new Image(((TextureRegionDrawable) drawable).tint(new Color(0xFFF300FF)));
        final Image wimage = new Image(drawable);
        final Cell cell = button.getLabelCell().setActor(image);
        cell.center().fill(false, false);
        button.addListener(new ClickListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                super.enter(event, x, y, pointer, fromActor);
                cell.setActor(wimage);
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                super.exit(event, x, y, pointer, toActor);
                cell.setActor(image);
            }
        });
        return button;
    }

    public static Button createGlyphButton(String icon, Callback callback) {
        return createImageButtonWithBG(GU.getDrawable(icon), "btn_round", callback);
    }

    public static void applySelectBox(VisSelectBox<SelectBoxItem<String>> combo, DicNode parent) {
        Array<SelectBoxItem<String>> items = new Array<SelectBoxItem<String>>();
        String noneDescription = parent.getValue();
        // A non-empty value on the parent node becomes a first "none" entry whose value is the
        // empty string.
        if (noneDescription != null && !noneDescription.isEmpty()) {
            items.add(new SelectBoxItem<String>(noneDescription, ""));
        }
        for (DicNode node : parent.getChildList()) {
            // Each child is listed with its value as the shown text and its node name as the item
            // value.
            items.add(new SelectBoxItem<String>(node.getValue(), node.getNodeName()));
        }
        combo.setItems(items);
    }

    public static void addPhoneVerificationRequiredMessage(Table container, Callback verifyCallback) {
        container.add(new VisLabel(GU.getString("VERIFICATION_REQUIRED"))).row();
        VisTextButton verifyButton = new VisTextButton(GU.getString("VERIFY"), Artist.getActionButtonStyle());
        // The message and button are removed from the container before the verify callback runs.
        GU.addClickCallback(verifyButton, () -> {
            container.clearChildren();
            verifyCallback.call();
        });
        container.add(verifyButton).height(64).padTop(12);
    }

    public static Drawable getDrawable(TextureAtlas atlas, String name) {
        // Returns null when the region is missing. A region with "split" values becomes a
        // NinePatch using left, right, top and bottom, plus optional "pad" padding; otherwise it
        // becomes a plain region drawable.
        TextureAtlas.AtlasRegion region = atlas.findRegion(name);
        if (region == null) {
            return null;
        }
        int[] splits = region.findValue("split");
        if (splits != null) {
            NinePatch patch = new NinePatch(region, splits[0], splits[1], splits[2], splits[3]);
            int[] pads = region.findValue("pad");
            if (pads != null) {
                patch.setPadding(pads[0], pads[1], pads[2], pads[3]);
            }
            return new NinePatchDrawable(patch);
        }
        return new TextureRegionDrawable(region);
    }
}
