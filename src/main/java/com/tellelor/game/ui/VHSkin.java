/*
 * Builds the game's UI skin on top of a texture atlas. It first loads the JSON definition, then
 * adjusts the loaded fonts and drawables, then registers the many VisUI and scene2d styles in
 * code. The button helpers create a style with one background and font and register it under a
 * name. They return the style so init can tweak it further or pass it to addLid, which layers a
 * second drawable over the background. Because most styles look up drawables, fonts, colors and
 * styles by name, init must run after construction and after the JSON load.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.kotcrab.vis.ui.Sizes;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.util.form.SimpleFormValidator;
import com.kotcrab.vis.ui.widget.BusyBar;
import com.kotcrab.vis.ui.widget.LinkLabel;
import com.kotcrab.vis.ui.widget.ListViewStyle;
import com.kotcrab.vis.ui.widget.MenuItem;
import com.kotcrab.vis.ui.widget.MultiSplitPane;
import com.kotcrab.vis.ui.widget.PopupMenu;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.Tooltip;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisSplitPane;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.Iterator;

/**
 * <pre>
 * VHSkin: Skin riêng cho game
 * </pre>
 */
public class VHSkin extends Skin {
    /**
     * Only hands the atlas to Skin, so its regions can be found by name; nothing else is
     * registered until init is called.
     */
    public VHSkin(TextureAtlas atlas) {
        super(atlas);
    }

    /**
     * The order is fixed: the JSON load must come first, because every later getDrawable, getFont,
     * getColor and get call expects names defined in that file or the atlas, and Skin throws when
     * a name is missing.
     */
    public void init() {
        load(Gdx.files.internal("skin/ui.json"));
        // The minimum sizes are set on the drawable object stored in the skin, so every widget
        // that uses "dialog_bg" afterwards gets at least 360 by 200.
        getDrawable("dialog_bg").setMinWidth(360);
        getDrawable("dialog_bg").setMinHeight(200);
        // Bù trừ sai số cho font bị thụt xuống dưới
        for (BitmapFont font : getAll(BitmapFont.class).values()) {
            // Fonts are picked out by the prefix of their source file name, so renaming a font
            // file silently drops its correction.
            String tmp = font.getData().fontFile.name();
            if (tmp.startsWith("roboto")) {
                // Shrinks or grows the ascent used to lay out text, for example an ascent of 20
                // becomes 18 for roboto fonts and 22 for utm_avo fonts; any other font keeps its
                // loaded value.
                font.getData().ascent *= 0.9;
            } else if (tmp.startsWith("utm_avo")) {
                font.getData().ascent *= 1.1;
            }

            // Characters with no glyph are drawn with the font's '?' glyph instead.
            font.getData().missingGlyph = font.getData().getGlyph('?');
        }

        // Linear filter for these fonts
        String[] filterLinear = {"b-medium-yellow-flat", "b-large-yellow", "b-large-yellow-flat", "b-large-green", "b-large-black"};
        for (int i = 0; i < filterLinear.length; i++) {
            // The filter is a property of the texture, so every font or region sharing a page with
            // one of these fonts also becomes linear filtered.
            Texture texture = getFont(filterLinear[i]).getRegion().getTexture();
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        // setting default size
        Sizes sizes = new Sizes();
        // Spacing values are in pixels at scale factor 1; buttonBarSpacing follows spacingBottom,
        // so here it is 8 + 2 = 10.
        sizes.scaleFactor = 1f;
        sizes.spacingBottom = 8f;
        sizes.spacingRight = 6f;
        sizes.buttonBarSpacing = sizes.spacingBottom + 2f;
        sizes.borderSize = 1;
        sizes.spinnerButtonHeight = 12f;
        sizes.spinnerFieldSize = 50f;
        sizes.fileChooserViewModeBigIconsSize = 200f;
        sizes.fileChooserViewModeMediumIconsSize = 128f;
        sizes.fileChooserViewModeSmallIconsSize = 64f;
        sizes.fileChooserViewModeListWidthSize = 150f;
        // Registered under "default" so that a plain lookup of Sizes in this skin finds these
        // values.
        add("default", sizes, Sizes.class);

        // text field style
        VisTextField.VisTextFieldStyle visTextFieldStyle = new VisTextField.VisTextFieldStyle();
        visTextFieldStyle.font = getFont("medium");
        visTextFieldStyle.fontColor = new Color(0xfce391ff);
        // Same RGB as fontColor but with a lower alpha byte, so placeholder text draws as a faded
        // version of typed text.
        visTextFieldStyle.messageFontColor = new Color(0xfce39180);
        visTextFieldStyle.selection = getDrawable("white30");
        visTextFieldStyle.background = getDrawable("textfield");
        visTextFieldStyle.cursor = getDrawable("white");
        add("default", visTextFieldStyle, VisTextField.VisTextFieldStyle.class);

        // Các style button
        addVisImageTextButtonStyle("btn_facebook", "btn_facebook", "medium");
        addVisImageTextButtonStyle("btn_google", "btn_google", "medium");
        // The returned style is edited in place after registration, so this button shows "btn_red"
        // while the pointer is over it.
        addVisTextButtonStyle("btn_cyan_red", "btn_cyan", "medium").over = getDrawable("btn_red");
        addVisTextButtonStyle("btn_cyan_small", "btn_cyan", "small");
        addVisTextButtonStyle("btn_cyan", "btn_cyan", "medium");
        addVisTextButtonStyle("btn_red", "btn_red", "medium");
        addVisTextButtonStyle("btn_positive", "btn_positive", "medium");
        addVisTextButtonStyle("btn_negative", "btn_negative", "medium");
        // addLid replaces the style's up drawable with one that also paints the lid; the glass
        // buttons differ only in background and in whether they use the large or medium font.
        addLid(addVisTextButtonStyle("btn_glass_cyan", "btn_glass_cyan", "b-large"), "btn_glass_lid");
        addLid(addVisTextButtonStyle("btn_glass_red", "btn_glass_red", "b-large"), "btn_glass_lid");
        addLid(addVisTextButtonStyle("btn_glass_red_medium", "btn_glass_red", "b-medium"), "btn_glass_lid");
        // These reuse names registered at 97 and 98, but under a different style class, so both
        // the image-text and the plain text variants exist side by side.
        addVisTextButtonStyle("btn_facebook", "btn_facebook", "medium");
        addVisTextButtonStyle("btn_google", "btn_google", "medium");
        addLid(addVisTextButtonStyle("btn_circle_glass_cyan", "btn_circle_glass_cyan", "medium"), "btn_circle_glass_cyan_lid");
        // Same look as "btn_cyan_red", registered as the default text button style, so text
        // buttons created without a style name get it.
        addVisTextButtonStyle("default", "btn_cyan", "medium").over = getDrawable("btn_red");

        // Spin text style
        VisTextButton.VisTextButtonStyle visTextButtonStyle = new VisTextButton.VisTextButtonStyle();
        visTextButtonStyle.font = getFont("b-large");
        visTextButtonStyle.fontColor = new Color(0x753306ff);
        visTextButtonStyle.overFontColor = new Color(0xc93104ff);
        visTextButtonStyle.downFontColor = new Color(0xc9310499);
        add("spin", visTextButtonStyle, VisTextButton.VisTextButtonStyle.class);

        // filter button styles
        VisTextButton.VisTextButtonStyle textButtonStyle;
        // Filter buttons switch between the "btn_filter" and "btn_filter_ck" backgrounds and
        // between two text colours, depending on whether they are checked.
        textButtonStyle = new VisTextButton.VisTextButtonStyle();
        textButtonStyle.up = getDrawable("btn_filter");
        textButtonStyle.checked = getDrawable("btn_filter_ck");
        textButtonStyle.font = getFont("medium");
        textButtonStyle.fontColor = new Color(0x7C8D8Dff);
        textButtonStyle.checkedFontColor = new Color(0xFFFFFFff);
        add("btn_filter", textButtonStyle, VisTextButton.VisTextButtonStyle.class);


        textButtonStyle = new VisTextButton.VisTextButtonStyle();
        textButtonStyle.up = getDrawable("btn_filter_1");
        textButtonStyle.over = getDrawable("btn_filter_1_hv");
        textButtonStyle.checked = getDrawable("btn_filter_1_ck");
        textButtonStyle.font = getFont("medium");
        textButtonStyle.fontColor = new Color(0x183D50FF);
        add("btn_filter_1", textButtonStyle, VisTextButton.VisTextButtonStyle.class);

        VisImageButton.VisImageButtonStyle visImageButtonStyle;
        visImageButtonStyle = addVisImageButtonStyle("back-window", "btn_circle_glass_cyan");
        // imageUp is set before addLid, which only wraps the up background and leaves the icon
        // untouched, so the icon is drawn above the lid.
        visImageButtonStyle.imageUp = getDrawable("ic_back");
        addLid(visImageButtonStyle, "btn_circle_glass_cyan_lid");

        addVisImageButtonStyle("btn_caro", "btn_caro");
        addVisImageButtonStyle("btn_cyan", "btn_cyan");
        addVisImageButtonStyle("btn_red", "btn_red");
        addVisImageButtonStyle("btn_positive", "btn_positive");
        addVisImageButtonStyle("btn_negative", "btn_negative");
        addLid(addVisImageButtonStyle("btn_circle_glass_cyan", "btn_circle_glass_cyan"), "btn_circle_glass_cyan_lid");
        // A circular player frame: "player_bg" is the background and "player96border" is drawn
        // over it as the lid.
        addLid(addVisImageButtonStyle("btn_player96", "player_bg"), "player96border");

        // Only an icon and no background, so the close button draws just the "close" image.
        visImageButtonStyle = new VisImageButton.VisImageButtonStyle();
        visImageButtonStyle.imageUp = getDrawable("close");
        add("close-window", visImageButtonStyle, VisImageButton.VisImageButtonStyle.class);

        add("default", new VisImageButton.VisImageButtonStyle(), VisImageButton.VisImageButtonStyle.class);

        Separator.SeparatorStyle separatorStyle;
        separatorStyle = new Separator.SeparatorStyle();
        separatorStyle.background = getDrawable("rect");
        // Both separators share the "rect" drawable and differ only in thickness: 1 by default and
        // 3 for menus.
        separatorStyle.thickness = 1;
        add("default", separatorStyle, Separator.SeparatorStyle.class);

        separatorStyle = new Separator.SeparatorStyle();
        separatorStyle.background = getDrawable("rect");
        separatorStyle.thickness = 3;
        add("menu", separatorStyle, Separator.SeparatorStyle.class);

        LinkLabel.LinkLabelStyle labelStyle = new LinkLabel.LinkLabelStyle();
        labelStyle.fontColor = getColor("link");
        labelStyle.underline = getDrawable("link-underline");
        labelStyle.font = getFont("medium");
        add("default", labelStyle, LinkLabel.LinkLabelStyle.class);

        {
            var formValidatorStyle = new SimpleFormValidator.FormValidatorStyle();
            formValidatorStyle.errorLabelColor = getColor("red");
            formValidatorStyle.validLabelColor = getColor("black");
            add("default", formValidatorStyle, SimpleFormValidator.FormValidatorStyle.class);
        }

        {
            var splitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
            // "default-vertical" uses the vertical handle drawables and "default-horizontal" the
            // plain ones, for both the two-pane and the multi-pane split style.
            splitPaneStyle.handle = getDrawable("splitpane-vertical");
            splitPaneStyle.handleOver = getDrawable("splitpane-vertical-over");
            add("default-vertical", splitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

            splitPaneStyle = new VisSplitPane.VisSplitPaneStyle();
            splitPaneStyle.handle = getDrawable("splitpane");
            splitPaneStyle.handleOver = getDrawable("splitpane-over");
            add("default-horizontal", splitPaneStyle, VisSplitPane.VisSplitPaneStyle.class);

            var multiSplitPaneStyle = new MultiSplitPane.MultiSplitPaneStyle();
            multiSplitPaneStyle.handle = getDrawable("splitpane-vertical");
            multiSplitPaneStyle.handleOver = getDrawable("splitpane-vertical-over");
            add("default-vertical", multiSplitPaneStyle, MultiSplitPane.MultiSplitPaneStyle.class);

            multiSplitPaneStyle = new MultiSplitPane.MultiSplitPaneStyle();
            multiSplitPaneStyle.handle = getDrawable("splitpane");
            multiSplitPaneStyle.handleOver = getDrawable("splitpane-over");
            add("default-horizontal", multiSplitPaneStyle, MultiSplitPane.MultiSplitPaneStyle.class);
        }

        {
            var busyBarStyle = new BusyBar.BusyBarStyle();
            // A 2 pixel tall bar whose moving segment is 100 wide; the overflow value of 50 is
            // passed unchanged to BusyBar.
            busyBarStyle.height = 2;
            busyBarStyle.segment = getDrawable("vis-blue");
            busyBarStyle.segmentWidth = 100;
            busyBarStyle.segmentOverflow = 50;

            add("default", busyBarStyle, BusyBar.BusyBarStyle.class);
        }

        {
            var listStyle = new ListViewStyle();
            // Reuses the "list" scroll pane style from the JSON, so the list view and plain scroll
            // panes with that name stay in step.
            listStyle.scrollPaneStyle = get("list", ScrollPane.ScrollPaneStyle.class);
            add("default", listStyle, ListViewStyle.class);
        }

        {
            var scrollPaneStyle = new ScrollPane.ScrollPaneStyle();
            // The cast assumes "white" is a nine-patch and fails with a ClassCastException
            // otherwise; tint returns a new drawable, so the 12 pixel top and bottom padding set
            // next does not change "white" itself.
            scrollPaneStyle.background = ((NinePatchDrawable) getDrawable("white")).tint(new Color(0x43a6ac33));
            scrollPaneStyle.background.setBottomHeight(12);
            scrollPaneStyle.background.setTopHeight(12);
            scrollPaneStyle.hScrollKnob = getDrawable("scrollbar");
            scrollPaneStyle.vScrollKnob = getDrawable("scrollbar");
            add("white20", scrollPaneStyle, ScrollPane.ScrollPaneStyle.class);
        }

        {
            var menuItemStyle = new MenuItem.MenuItemStyle();
            menuItemStyle.subMenu = getDrawable("sub-menu");
            menuItemStyle.down = getDrawable("button-down");
            menuItemStyle.up = getDrawable("button");
            menuItemStyle.over = getDrawable("button-over");
            menuItemStyle.disabled = getDrawable("button");
            menuItemStyle.font = getFont("small");
            menuItemStyle.fontColor = getColor("white");
            // Colour given as float RGBA components rather than a packed int.
            menuItemStyle.disabledFontColor = new Color(1.0f, 0.32f, 0.32f, 0.32f);

            add("default", menuItemStyle, MenuItem.MenuItemStyle.class);
        }

        {
            var tooltipStyle = new Tooltip.TooltipStyle();
            tooltipStyle.background = getDrawable("tooltip-bg");
            add("default", tooltipStyle, Tooltip.TooltipStyle.class);
        }

        {
            // get returns the registered object, so changing its background here also changes
            // every later use of the "popup" window style, not a copy.
            Window.WindowStyle popupWindowStyle = get("popup", Window.WindowStyle.class);
            NinePatchDrawable nineBg = (NinePatchDrawable) popupWindowStyle.background;
            popupWindowStyle.background = nineBg.tint(Color.WHITE);
            // The 48 pixel top padding is set on the tinted copy, which the popup window style and
            // the popup menu style below now both use.
            popupWindowStyle.background.setTopHeight(48F);

            var menuStyle = new PopupMenu.PopupMenuStyle();
            // Holds the same drawable instance as the popup window, so changing the padding of one
            // changes it for both.
            menuStyle.background = popupWindowStyle.background;
            add("default", menuStyle, PopupMenu.PopupMenuStyle.class);
        }

        {
            var tooltipStyle = new Tooltip.TooltipStyle();
            tooltipStyle.background = getDrawable("tooltip-bg");
            add("default", tooltipStyle, Tooltip.TooltipStyle.class);
        }


        {
            var checkBoxStyle = new VisCheckBox.VisCheckBoxStyle();
            // The same "vis-check" drawable is used for the normal, over and down states, so the
            // box looks the same whether it is hovered or pressed.
            checkBoxStyle.checkBackground = getDrawable("vis-check");
            checkBoxStyle.checkBackgroundOver = getDrawable("vis-check");
            checkBoxStyle.checkBackgroundDown = getDrawable("vis-check");
            checkBoxStyle.tick = getDrawable("vis-check-tick");
            checkBoxStyle.font = getFont("medium");
            checkBoxStyle.fontColor = new Color(0xbcbdbfff);

            add("default", checkBoxStyle, VisCheckBox.VisCheckBoxStyle.class);
        }

        {
            VisCheckBox.VisCheckBoxStyle checkBoxStyle = new VisCheckBox.VisCheckBoxStyle();
            // Uses the button backgrounds of a CheckBox (up and checked) instead of a separate
            // check box image, so the whole widget switches between the two circle drawables.
            checkBoxStyle.up = getDrawable("circle_box");
            checkBoxStyle.checked = getDrawable("circle_box_checked");
            checkBoxStyle.font = getFont("medium");
            add("circle_box", checkBoxStyle, VisCheckBox.VisCheckBoxStyle.class);
        }

        {
            VisCheckBox.VisCheckBoxStyle checkBoxStyle = new VisCheckBox.VisCheckBoxStyle();
            // "btn_spread" is the background and "btn_spread_tk" the tick; text colour changes for
            // the checked and disabled states.
            checkBoxStyle.up = getDrawable("btn_spread");
            checkBoxStyle.tick = getDrawable("btn_spread_tk");
            checkBoxStyle.fontColor = new Color(0xffffffCC);
            checkBoxStyle.checkedFontColor = new Color(0x40ff5fff);
            checkBoxStyle.disabledFontColor = new Color(0xffffff80);
            checkBoxStyle.font = getFont("small");

            add("spread", checkBoxStyle, VisCheckBox.VisCheckBoxStyle.class);
        }

    }

    /**
     * A null or empty iconName leaves up unset, giving a button with no background; the result is
     * returned so the caller can set more fields.
     */
    public VisImageTextButton.VisImageTextButtonStyle addVisImageTextButtonStyle(String styleName, String iconName, String fontName) {
        VisImageTextButton.VisImageTextButtonStyle visImageButtonStyle = new VisImageTextButton.VisImageTextButtonStyle();
        if (iconName != null && !iconName.isEmpty()) {
            visImageButtonStyle.up = getDrawable(iconName);
        }
        visImageButtonStyle.font = getFont(fontName);
        add(styleName, visImageButtonStyle, VisImageTextButton.VisImageTextButtonStyle.class);
        return visImageButtonStyle;
    }

    /**
     * Unlike the image-text helper, iconName is looked up without a check, so null or unknown
     * names make getDrawable throw.
     */
    public VisTextButton.VisTextButtonStyle addVisTextButtonStyle(String styleName, String iconName, String fontName) {
        VisTextButton.VisTextButtonStyle visImageButtonStyle = new VisTextButton.VisTextButtonStyle();
        visImageButtonStyle.up = getDrawable(iconName);
        visImageButtonStyle.font = getFont(fontName);
        add(styleName, visImageButtonStyle, VisTextButton.VisTextButtonStyle.class);
        return visImageButtonStyle;
    }

    /**
     * Stock buttons draw no lid, so the lid is drawn with the "up" background, over it and beneath
     * the label or icon.
     */
    private void addLid(Button.ButtonStyle style, String lidName) {
        // Captures the current up drawable, so addLid has to run after up is final; setting up
        // later replaces the wrapper and the lid with it.
        final Drawable up = style.up, lid = getDrawable(lidName);
        // Passing up to BaseDrawable copies its padding and minimum size, so the wrapped button
        // lays out exactly as before.
        style.up = new BaseDrawable(up) {
            @Override
            public void draw(Batch batch, float x, float y, float width, float height) {
                up.draw(batch, x, y, width, height);
                // The lid is stretched to the same bounds as the background, so it needs to match
                // the background's shape at any size.
                lid.draw(batch, x, y, width, height);
            }
        };
    }

    /**
     * Registers a background-only image button style; callers add imageUp or a lid through the
     * returned object.
     */
    public VisImageButton.VisImageButtonStyle addVisImageButtonStyle(String styleName, String iconName) {
        VisImageButton.VisImageButtonStyle visImageButtonStyle = new VisImageButton.VisImageButtonStyle();
        visImageButtonStyle.up = getDrawable(iconName);
        add(styleName, visImageButtonStyle, VisImageButton.VisImageButtonStyle.class);
        return visImageButtonStyle;
    }


    /**
     * Label style with chained setters, for building a variant of an existing style in one
     * expression.
     */
    public static class LabelStyle extends Label.LabelStyle {
        public LabelStyle() {
        }

        /**
         * Copies the fields of the given style into a new object, so the setters below change this
         * copy and not the registered style; fonts and drawables are still shared.
         */
        public LabelStyle(Label.LabelStyle style) {
            super(style);
        }

        public LabelStyle background(Drawable background) {
            this.background = background;
            return this;
        }

        public LabelStyle fontColor(Color color) {
            fontColor = color;
            return this;
        }

        public LabelStyle font(BitmapFont font) {
            this.font = font;
            return this;
        }
    }

    public static LabelStyle createLabelStyle(String styleName) {
        // Reads from the skin loaded into VisUI, not from any particular VHSkin instance, so VisUI
        // must already be loaded with a skin that defines this label style name.
        return new LabelStyle(VisUI.getSkin().get(styleName, Label.LabelStyle.class));
    }
}
