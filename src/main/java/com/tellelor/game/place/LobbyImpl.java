/*
 * Builds and lays out the lobby screen: a headline, a player group, a category selector, a
 * scrollable grid of game-zone buttons and a footer row of buttons read from the lobby config.
 * `createUI` must run before `layoutUI`, which sizes the widgets it creates. Zones are filtered by
 * the app's visible games, sorted into board and card lists, and also gathered in `allGames`,
 * which the "all" category and `chooseGame` both use. The checked category is saved to the "lobby"
 * preferences and restored on start. `updateGameList` fills the grid from the checked button's
 * zone list and builds each zone button once, caching it on its `GameZone`.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.OpenCustomizedUriCallback;
import com.tellelor.game.core.ZoneImpl;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.HeadLineImpl;
import com.kotcrab.vis.ui.layout.GridGroup;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.List;

public class LobbyImpl extends Lobby {

    private HeadLineImpl headline;
    private CPlayerRechargeGroup playerGroup;
    private HorizontalGroup footerButtonContainer;
    private ScrollPane footerScroll;
    private ButtonGroup<VisTextButton> gameCategoryButtonGroup;
    private Table categoryTable = new VisTable();
    private GridGroup zoneGroup;
    private VisScrollPane zoneScroll;

    /**
     * Every visible zone in the order added; it backs both the ALL_GAME button and the
     * `chooseGame` dialog.
     */
    private List<GameZone> allGames;

    public LobbyImpl(Place parentPlace) {
        super(parentPlace);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        headline = new HeadLineImpl("*,Lobby");
        playerGroup = new CPlayerRechargeGroup();
        ui.addActor(headline);
        ui.addActor(playerGroup);

        allGames = new LinkedList<>();
        List<GameZone> cardGames = new LinkedList<>();
        List<GameZone> boardGames = new LinkedList<>();
        // Card and board calls are interleaved, which sets the ALL list order; each category list
        // keeps its own relative order.
        addZone(cardGames, allGames, "1");
        addZone(boardGames, allGames, "mystery_xiangqi");
        addZone(cardGames, allGames, "0");
        addZone(boardGames, allGames, "chess");
        addZone(cardGames, allGames, "chan");
        addZone(boardGames, allGames, "xiangqi");
        addZone(cardGames, allGames, "maubinh");
        addZone(boardGames, allGames, "caro");
        addZone(cardGames, allGames, "sam");
        addZone(boardGames, allGames, "checkers");
        addZone(cardGames, allGames, "xito");
        addZone(boardGames, allGames, "othello");
        addZone(cardGames, allGames, "blackjack");
        addZone(boardGames, allGames, "weiqi");
        addZone(cardGames, allGames, "poker");
        addZone(cardGames, allGames, "tamcuc");
        gameCategoryButtonGroup = new ButtonGroup<>();
        // With min and max both 1, exactly one category is checked; libGDX checks the first added
        // button when none is, for example when the saved index points past the buttons that
        // exist.
        gameCategoryButtonGroup.setMinCheckCount(1);
        gameCategoryButtonGroup.setMaxCheckCount(1);
        categoryTable = new VisTable();
        categoryTable.defaults().space(2);
        categoryTable.setTransform(true);
        // Defaults to 0, the ALL_GAME button.
        int idx = getPreferences().getInteger("categoryIndex", 0);

        addGameCategory(categoryTable, "ALL_GAME", allGames, idx == 0);
        // `i` advances only for categories actually added, so the saved index matches the group's
        // button order; with no board games, CARD_GAME is index 1.
        int i = 1;
        if (!boardGames.isEmpty()) {
            addGameCategory(categoryTable, "BOARD_GAME", boardGames, idx == i++);
        }
        if (!cardGames.isEmpty()) {
            addGameCategory(categoryTable, "CARD_GAME", cardGames, idx == i++);
        }
        zoneGroup = new GridGroup();
        // Each grid cell is 196 by 268; `layoutUI` derives columns and spacing from this width.
        zoneGroup.setItemSize(196, 268);
        zoneScroll = new VisScrollPane(zoneGroup, "white20");
        zoneScroll.setScrollingDisabled(true, false);
        ui.addActor(zoneScroll);
        ui.addActor(categoryTable);
        footerButtonContainer = new HorizontalGroup().space(24);
        // One footer button per child of the config's FooterButton node, in child order.
        List<DicNode> menuButtons = GU.getApp().lobbyConfig.getChild("FooterButton").getChildList();
        for (DicNode mb : menuButtons) {
            addFooterButton(footerButtonContainer, mb);
        }
        if (GU.getApp().isInDevMode()) {
            footerButtonContainer.addActor(createTaggedButton("LIST_TEST_MODULE", "ic_news", () -> {
                new ListModuleDialog().show(GU.getStage());
            }));
        }
        {
            footerScroll = new ScrollPane(footerButtonContainer);
            // The footer scrolls horizontally only, while the zone grid above scrolls vertically
            // only.
            footerScroll.setScrollingDisabled(false, true);
        }
        ui.addActor(footerScroll);
    }

    /**
     * The node name is the title string id, its "Icon" entry names the drawable, and its value
     * goes to `OpenCustomizedUriCallback` as the URI.
     */
    public static void addFooterButton(HorizontalGroup container, DicNode buttonNode) {
        String iconName = buttonNode.getString("Icon");
        OpenCustomizedUriCallback callback = new OpenCustomizedUriCallback(buttonNode.getValue());
        Button btn = createTaggedButton(buttonNode.getNodeName(), iconName, callback);
        container.addActor(btn);
    }

    private void addGameCategory(Table container, String categoryId, List<GameZone> zones, boolean checked) {
        VisTextButton btn = new VisTextButton(GU.getString(categoryId), "btn_filter");
        // The click refreshes the grid, then saves the checked index, whose order matches the `i`
        // counter used in `createUI`.
        GU.addClickCallback(btn, () -> {
            updateGameList();
            Preferences pref = getPreferences();
            pref.putInteger("categoryIndex", gameCategoryButtonGroup.getCheckedIndex());
            pref.flush();
        });
        // The zone list rides on the button and is read back by `updateGameList`.
        btn.setUserObject(zones);
        btn.setChecked(checked);
        container.add(btn).grow().uniform();

        gameCategoryButtonGroup.add(btn);
    }

    /**
     * A missing or failing drawable is swallowed and leaves the icon null, giving a zero-width
     * image cell with only the title shown.
     */
    public static VisImageButton createTaggedButton(String titleId, String iconName, Callback callback) {
        Drawable icon = null;
        try {
            icon = GU.getDrawable(iconName);
        } catch (Exception ignore) {
        }
        VisImageButton button = UI.createImageButton(icon, callback);
        VisLabel title = new VisLabel(GU.getString(titleId), "medium", new Color(0xb1b1b1ff));
        // Icons are scaled to height 60 keeping aspect; for example a 120 by 80 icon gets a 90 by
        // 60 cell.
        button.getImageCell().size(icon == null ? 0 : 60 * icon.getMinWidth() / icon.getMinHeight(), 60);
        button.row();
        button.add(title).padTop(8);
        // Only the NOTIFICATION button gets an unread-mail badge, shown when the count is above
        // zero and centred at (image width − 10, image height / 2 − 10).
        if (titleId.equals("NOTIFICATION")) {
            CPlayer player = GU.getCPlayer();
            VisLabel buttonTip = UI.addButtonTip(button, "cplayerMailUnreadCount", "");
            buttonTip.setSize(20, 20);
            buttonTip.setVisible(player.getMailUnreadCount() > 0);
            buttonTip.setPosition(button.getImageCell().getPrefWidth() - 10, button.getImageCell().getPrefHeight() / 2 - 10, Align.center);
        }
        return button;
    }

    @Override
    public void layoutUI(boolean reloadGameList) {
        if (reloadGameList) updateGameList();

        // `iw` is used only by the portrait category bar.
        float iw = GU.clientWidth() - 32;
        if (GU.landscapeMode()) {
            // In landscape, the headline fills the gap between the chat button's right edge and
            // the pm button's left edge.
            headline.setSize(pmButton.getX() - (chatButton.getX() + chatButton.getWidth()), 72);
            headline.setPosition(chatButton.getX() + chatButton.getWidth(), GU.clientHeight() - 50, Align.left);

            playerGroup.setSize(340, 86);
            playerGroup.setPosition(16, 60, Align.left);

            footerButtonContainer.align(Align.right);
            // The footer takes the width left of the player group, less 48 for margins and the
            // gap.
            footerScroll.setSize(GU.clientWidth() - playerGroup.getWidth() - 48, 100);
            footerScroll.setPosition(GU.clientWidth() - 16, 60, Align.right);
            // 68 is kept on the right for the category strip, which is rotated to run down the
            // scroll's right edge.
            zoneScroll.setSize(GU.clientWidth() - 32 - 68, headline.getY() - 128 - 12);
            zoneScroll.setPosition(16, headline.getY() - 16, Align.topLeft);
            categoryTable.setSize(zoneScroll.getHeight(), 68);
            // Rotated −90 degrees with its length set to the scroll height, pinned at the scroll's
            // top-right corner so it hangs downward.
            categoryTable.setRotation(-90);
            categoryTable.setPosition(zoneScroll.getX() + zoneScroll.getWidth(), zoneScroll.getY() + zoneScroll.getHeight());
        } else {
            headline.setSize(GU.clientWidth() - 32, 72);
            headline.setPosition(16, GU.clientHeight() - 142, Align.left);

            playerGroup.setSize(GU.clientWidth() - 360, 86);
            playerGroup.setPosition(GU.clientHW(), GU.clientHeight() - 52, Align.center);

            footerButtonContainer.align(Align.center);
            footerScroll.setSize(GU.clientWidth() - 32, 100);
            footerScroll.setPosition(GU.clientHW(), 60, Align.center);
            // In portrait, 68 is taken from the height, and the category bar sits directly below
            // the zone scroll.
            zoneScroll.setSize(GU.clientWidth() - 32, headline.getY() - 128 - 12 - 68);
            zoneScroll.setPosition(16, headline.getY() - 16, Align.topLeft);
            categoryTable.setSize(iw, 68);
            categoryTable.setRotation(0);
            categoryTable.setPosition(16, zoneScroll.getY(), Align.topLeft);
        }

        // Layout runs first so `getScrollWidth` reflects the new size.
        zoneScroll.layout();
        float scrollableWith = zoneScroll.getScrollWidth() - 10;
        int columns = (int) (scrollableWith / zoneGroup.getItemWidth());
        // Leftover width is split over columns + 2 gaps; for example a scroll width of 1000 gives
        // 990 usable, 5 columns using 980, and floor(10 / 7) = 1 spacing.
        int hSpacing = (int) Math.floor((scrollableWith - columns * zoneGroup.getItemWidth()) / (columns + 2));
        zoneGroup.setSpacing(hSpacing);
        zoneGroup.setWidth(zoneScroll.getScrollWidth());
    }

    private void addZone(List<GameZone> zones, List<GameZone> allGames, String zoneCode) {
        // Zones absent from `visibleGames` are skipped, so a category can end up empty and its
        // button is then omitted.
        if (!GU.getApp().visibleGames.contains(zoneCode)) return;
        GU.getString("ZONENAME." + zoneCode);
        GameZone zone = new GameZone(zoneCode, () -> {
            enterChild(zoneCode, "", (byte) 0, null, null, false);
        });
        zones.add(zone);
        allGames.add(zone);
    }

    private void updateGameList() {
        VisTextButton button = gameCategoryButtonGroup.getChecked();
        // Clearing first matters because a cached button is shared between ALL and its category
        // and must not be added twice.
        zoneGroup.clearChildren();
        // Relies on a button always being checked, which the group's minimum of one ensures.
        List<GameZone> zones = (List<GameZone>) button.getUserObject();
        for (GameZone zone : zones) {
            Table btn = zone.button;
            // Buttons are built on first display and reused after that.
            if (btn == null) {
                btn = createGameZoneButton(zone);
                zone.button = btn;
            }
            zoneGroup.addActor(btn);
        }
    }

    private Table createGameZoneButton(GameZone zone) {
        // The zone image is looked up under the name "zone@" plus the zone code.
        Button gameZoneButton = new VisImageButton(GU.getDrawable("zone@" + zone.code));
        GU.addClickCallback(gameZoneButton, () -> {
            enterZone(zone.code, null, null);
        });
        String tip = GU.getString("ZONENAME." + zone.code);
        VisLabel title = new VisLabel(tip, "zone_name");
        title.setAlignment(Align.center);
        gameZoneButton.row();
        gameZoneButton.add(title).size(170, 70);
        return gameZoneButton;
    }

    @Override
    public Place createChildPlace(String name) {
        // Child places are `ZoneImpl` instances named by the zone code, with this lobby as parent.
        return new ZoneImpl(name, this);
    }

    @Override
    public void pushHeadLine(String type, String msg) {
        // Before `createUI` the headline is null, and the message is dropped.
        if (headline != null) {
            headline.pushLine(type, msg);
        }
    }

    @Override
    public void doClose(Callback callback, boolean sync) throws Exception {
        // Ignores both the callback and the flag and only calls `openGate(false)`.
        GU.getApp().openGate(false);
    }

    public Preferences getPreferences() {
        return Gdx.app.getPreferences("lobby");
    }

    @Override
    public void chooseGame(ArgCallback<String> callBack) {
        // The dialog lists zones in the same order as the ALL category.
        List<GameZone> games = allGames;
        GU.showDialog(new AppDialog(GU.getString("GAME"), true) {
            @Override
            protected void createUI(Table ui) {
                getButtonsTable().pad(0);
                getContentTable().pad(0);
                Table container = new VisTable();
                container.defaults().space(12);
                for (GameZone zone : games) {
                    VisButton item = new VisButton();
                    item.defaults().space(16);
                    GU.addClickCallback(item, () -> {
                        callBack.call(zone.code);
                    });
                    item.add(new VisImage("zone@" + zone.code)).size(90);

                    String tip = GU.getString("ZONENAME." + zone.code);
                    VisLabel title = new VisLabel(tip, "zone_name");
                    title.setAlignment(Align.center);
                    item.add(title).size(170, 70);
                    // A separator goes before every item except the first.
                    if (container.getChildren().size > 0) {
                        container.add(new VisImage("gradient_separator")).fillX().row();
                    }
                    container.add(item).row();
                }
                // The list is 460 tall in landscape (80 × 5 + 60) and 520 in portrait.
                ui.add(new ScrollPane(container)).pad(4 * 4).size(360, GU.landscapeMode() ? (80 * 5 + 60) : 520);
            }
        });
    }

    /**
     * Pairs a zone code with its callback and a grid button that is built lazily and cached.
     */
    public static class GameZone {
        public Table button;
        public final String code;
        public final Callback callBack;

        public GameZone(String code, Callback callBack) {
            this.code = code;
            this.callBack = callBack;
        }
    }
}
