/*
 * Builds, lays out and tears down the scene2d widgets for application dialogs, places and game
 * tables, and picks button styles per game and action. Places share state through their
 * string-keyed data map: createPlaceUI, showMatchCountdown and prepareReplaying store actors under
 * fixed keys, and layoutPlace, hideMatchCountdown, updateTablePlayerCount and updatePlayButton
 * later look them up by the same keys. Background images load a new texture on each create call,
 * and the matching destroy method disposes it. layoutPlace positions the buttons that
 * createPlaceUI assigns without null checks, so createPlaceUI must run first. The side-bet
 * handlers registered by createPlaceHandlers are removed by destroyPlaceHandlers under the same
 * three message names.
 */
package com.tellelor.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangeLocaleCallback;
import com.tellelor.game.callback.ExitCallback;
import com.tellelor.game.callback.FeedbackCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.InviteCallback;
import com.tellelor.game.callback.KickCallback;
import com.tellelor.game.callback.ManageFriendCallback;
import com.tellelor.game.callback.MenuCallback;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.callback.ShareScreenCallback;
import com.tellelor.game.callback.ShowLuckyWheelCallback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.AbstractTableSlot;
import com.tellelor.game.core.ListTablePlayerDialog;
import com.tellelor.game.core.MatchStartCountdown;
import com.tellelor.game.core.SideBetDialog;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.place.PlaceUI;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ChatBox;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.IChatBox;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisImageTextButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.List;

public class ArtistImpl implements Artist.IArtist {

    @Override
    public void processAppDialog(AppDialog dialog, boolean scrollable, boolean movable) {
        // Passes false for the second flag, whereas showPlaceMenu passes true when it applies its
        // popup dialog.
        UI.applyDialog(dialog, false, scrollable, movable);
    }

    @Override
    public Button addAppDialogButton(AppDialog dialog, String textKey, int style, int width, Callback callback) {
        // Maps the numeric style to a skin style: 1 gives "btn_positive", 2 gives "btn_cyan", and
        // any other value, including 0 or a negative number, gives "btn_negative".
        String buttonStyle;
        switch (style) {
            case 1:
                buttonStyle = "btn_positive";
                break;
            case 2:
                buttonStyle = "btn_cyan";
                break;
            default:
                buttonStyle = "btn_negative";
        }

        VisTextButton button = new VisTextButton(GU.getString(textKey), buttonStyle);
        // Every button is 64 tall. A positive width fixes the width, and zero or less only sets a
        // 160 minimum, so a long label can make the button wider.
        Cell cell = dialog.getButtonsTable().add(button).height(64);
        if (width > 0) {
            cell.width(width);
        } else {
            cell.minWidth(160);
        }
        // The text key is the identifier for both the button and its callback. A null callback
        // registers no callback for that key.
        dialog.setObject(button, textKey);
        if (callback != null) {
            dialog.addCallback(textKey, callback);
        }

        return button;
    }

    @Override
    public void layoutNakedDialog(NakedDialog dialog) {

    }

    @Override
    public void finishLayoutNakedDialog(NakedDialog dialog) {

    }

    @Override
    public Image createExclusiveDialogBgImage(ExclusiveDialog dialog) {
        // Each call loads a new texture, and the image's drawable is its only holder, so
        // destroyExclusiveDialogBgImage must later dispose it.
        Texture t = App.loadInternalTexture("bg", "jpg");
        Image image = new Image(t);
        // A centered origin makes the -90 degree rotation in layoutExclusiveDialog turn the image
        // around its middle instead of its corner.
        image.setOrigin(Align.center);
        return image;
    }

    @Override
    public void destroyExclusiveDialogBgImage(ExclusiveDialog dialog) {
        // Clearing the field after disposal makes a second call return here, so the texture is
        // never disposed twice.
        if (dialog.bgImage == null) {
            return;
        } else {
            // The cast holds because Image(Texture) wraps the texture in a TextureRegionDrawable.
            // Disposing the region's texture frees what createExclusiveDialogBgImage loaded.
            TextureRegionDrawable drawable = (TextureRegionDrawable) dialog.bgImage.getDrawable();
            TextureRegion region = drawable.getRegion();
            Texture texture = region.getTexture();
            texture.dispose();
            dialog.bgImage = null;
        }
    }

    @Override
    public Button createExclusiveDialogExitButton(ExclusiveDialog dialog) {
        VisImageButton button = new VisImageButton("btn_circle_glass_cyan");
        button.getStyle().imageUp = GU.getDrawable("ic_back");

        return button;
    }

    @Override
    public void layoutExclusiveDialog(ExclusiveDialog dialog) {
        // In portrait the background is turned -90 degrees, and in both modes it is centered on
        // the point (clientHW, clientHH).
        dialog.bgImage.setRotation(GU.landscapeMode() ? 0 : -90);
        dialog.bgImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        // With Align.left the point is the button's left edge and vertical center, so it sits 16
        // from the left and 50 below the top of the client area.
        dialog.exitButton.setPosition(16, GU.clientHeight() - 50, Align.left);
    }

    @Override
    public void finishLayoutExclusiveDialog(ExclusiveDialog dialog) {

    }

    @Override
    public Image createPlaceBgImage(Place place) {
        // Same loading scheme as the dialog background: a new texture per call, owned by this
        // image and released in destroyPlaceBgImage.
        Texture t = App.loadInternalTexture("bg", "jpg");
        Image image = new Image(t);
        image.setOrigin(Align.center);
        return image;
    }

    @Override
    public void destroyPlaceBgImage(Place place) {
        // Setting bgImage to null after dispose keeps repeat calls harmless and lets layoutPlace
        // skip the background.
        if (place.bgImage == null) {
            return;
        } else {
            TextureRegionDrawable drawable = (TextureRegionDrawable) place.bgImage.getDrawable();
            TextureRegion region = drawable.getRegion();
            Texture texture = region.getTexture();
            texture.dispose();
            place.bgImage = null;
        }
    }

    @Override
    public void finishLayoutPlace(Place place) {

    }

    @Override
    public IChatBox createPlaceChatBox(Place place, byte type) throws Exception {
        return new ChatBox(type);
    }

    @Override
    public void createPlaceUI(Place place) {
        place.exitButton = UI.createCircleGlassButton("ic_back", new ExitCallback());

        // Opening chat also resets the unread counter to zero and refreshes its badge, so messages
        // already seen stop being counted.
        place.chatButton = UI.createCircleGlassButton("ic_chat", () -> {
            place.showChatBox();
            place.chatUnreadCount = 0;
            place.updateChatUnreadCount();
        });
        // The chat badge starts hidden with empty text. The mail badge shows the player's current
        // unread count and is visible only when that count is above zero.
        Actor c = UI.addButtonTip(place.chatButton, "chatUnreadCount", "");
        c.setVisible(false);

        place.pmButton = UI.createCircleGlassButton("ic_pm", new IMCallback(null));

        int unreadCount = GU.getCPlayer().getMailUnreadCount();
        c = UI.addButtonTip(place.pmButton, "cplayerMailUnreadCount", String.valueOf(unreadCount));
        c.setVisible(unreadCount > 0);

        place.menuButton = UI.createCircleGlassButton("ic_menu", new MenuCallback());


        // place.ui is assigned before any buttons are added. hideMatchCountdown,
        // showMatchCountdown and prepareReplaying return early while it is still null.
        PlaceUI ui = new PlaceUI();
        place.ui = ui;
        ui.addActor(place.exitButton);
        ui.addActor(place.chatButton);
        ui.addActor(place.pmButton);
        ui.addActor(place.menuButton);

        // Only live tables get the player-list button. Replaying tables have no
        // "listTablePlayerButton" entry, so layoutPlace and updateTablePlayerCount skip it there.
        if (place instanceof AbstractGameTable) {
            AbstractGameTable tablePlace = (AbstractGameTable)place;
            if (!tablePlace.isReplaying()) {
                Button b = UI.createCircleGlassButton("ic_view", () -> {
                    ListTablePlayerDialog.show(GU.getString("TABLE_PLAYER.TITLE"));
                });
                UI.addButtonTip(b, "tablePlayerCount", "");
                tablePlace.data.put("listTablePlayerButton", b);
                ui.addActor(b);
            }
        }
    }

    @Override
    public void layoutPlace(Place place) {
        if (place.bgImage != null) {
            place.bgImage.setRotation(GU.landscapeMode() ? 0 : -90);
            place.bgImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }

        // Order matters: chat is placed from the exit button's new X and pm from the menu button's
        // new X. Each pair sits 16 apart on one row 50 below the top.
        place.exitButton.setPosition(16, GU.clientHeight() - 50, Align.left);
        place.chatButton.setPosition(place.exitButton.getX() + place.exitButton.getWidth() + 16, GU.clientHeight() - 50, Align.left);
        place.menuButton.setPosition(GU.clientWidth() - 16, GU.clientHeight() - 50, Align.right);
        place.pmButton.setPosition(place.menuButton.getX() - 16, GU.clientHeight() - 50, Align.right);


        if (place instanceof AbstractGameTable) {
            AbstractGameTable tablePlace = (AbstractGameTable)place;
            // On game tables the pm button is taken off the UI on every layout. The menu offers
            // the IM entry there instead, through fillSoundAndOrientationMenu.
            tablePlace.pmButton.remove();

            // Countdown and start button are stacked 32 above and 32 below the center. This
            // replaces the first placement made in showMatchCountdown.
            Actor c = (Actor)tablePlace.data.get("matchCountdown");
            if (c != null) {
                c.setPosition(GU.clientHW(), GU.clientHH() + 32, Align.center);
            }
            c = (Actor)tablePlace.data.get("startImmediateButton");
            if (c != null) {
                c.setPosition(GU.clientHW(), GU.clientHH() - 32, Align.center);
            }

            // Only "buttonFBW" is checked because prepareReplaying stores all six replay buttons
            // together. If it is present, the casts below expect the other five as well.
            c = (Actor)tablePlace.data.get("buttonFBW");
            if (c != null) {
                Actor buttonMatchInfo = (Actor) tablePlace.data.get("buttonMatchInfo");
                Actor buttonPlay = (Actor)tablePlace.data.get("buttonPlay");
                Actor buttonBW = (Actor)tablePlace.data.get("buttonBW");
                Actor buttonFFW = (Actor)tablePlace.data.get("buttonFFW");
                Actor buttonFW = (Actor)tablePlace.data.get("buttonFW");
                // The replay layout puts match info and play on the top row beside exit, and the
                // step buttons on a bottom row 50 up: FBW then BW from the left, and FFW then FW
                // from the right.
                buttonMatchInfo.setPosition(GU.clientWidth() - 16, GU.clientHeight() - 50, Align.right);
                buttonPlay.setPosition(tablePlace.exitButton.getX() + tablePlace.exitButton.getWidth() + 16, GU.clientHeight() - 50, Align.left);

                c.setPosition(16, 50, Align.left);
                buttonBW.setPosition(c.getX() + c.getWidth() + 16, 50, Align.left);
                buttonFFW.setPosition(GU.clientWidth() - 16, 50, Align.right);
                buttonFW.setPosition(buttonFFW.getX() - 16, 50, Align.right);
            }
            // The player-list button takes the slot left of the menu button that the removed pm
            // button used on other places.
            c = (Actor)tablePlace.data.get("listTablePlayerButton");
            if (c != null) {
                c.setPosition(tablePlace.menuButton.getX() - 16, GU.clientHeight() - 50, Align.right);
            }
        }
    }

    /**
     * Returns a skin style for a game's action button. A null game id or action, or an unknown
     * game id, gives "btn_circle_glass_cyan". An unknown action in a known game gives that game's
     * default; for example "sam" with "PASS" gives "btn_negative".
     */
    @Override
    public String getStateButtonStyle(String gameId, byte serverId, String action) {
        if (gameId == null || action == null) {
            return "btn_circle_glass_cyan";
        }
        String buttonStyle;

        switch (gameId) {
            case "0_solo":
            case "0": {
                switch (action) {
                    case "TAKE":
                    case "SEND_CARD":
                    case "REMOVE":
                        buttonStyle = "btn_positive";
                        break;

                    case "DROP_BAND":
                        buttonStyle = "btn_cyan";
                        break;

                    default:
                        buttonStyle = "btn_negative";
                }
                break;
            }

            case "1_solo":
            case "1":
            case "sam": {
                switch (action) {
                    case "FIRE_CARD":
                    case "GRAB":
                        buttonStyle = "btn_positive";
                        break;

                    default:
                        buttonStyle = "btn_negative";
                }
                break;
            }

            case "tamcuc": {
                switch (action) {
                    case "FIRE_CARD":
                    case "OPEN":
                        buttonStyle = "btn_positive";
                        break;

                    default:
                        buttonStyle = "btn_negative";
                }
                break;
            }

            // Xito reverses the usual default: FOLD is negative and any unlisted action, such as
            // "CALL", falls to "btn_cyan".
            case "xito": {
                switch (action) {
                    case "FOLD":
                        buttonStyle = "btn_negative";
                        break;

                    case "RAISE":
                    case "OPEN":
                        buttonStyle = "btn_positive";
                        break;

                    default:
                        buttonStyle = "btn_cyan";
                }
                break;
            }

            case "lieng":
            case "poker":
            // In these three games both FOLD and CHECK map to cyan, so "poker"/"FOLD" gives
            // "btn_cyan", while "poker"/"CALL" gives "btn_negative".
            case "chuong": {
                switch (action) {
                    case "FOLD":
                        buttonStyle = "btn_cyan";
                        break;

                    case "CHECK":
                        buttonStyle = "btn_cyan";
                        break;

                    case "RAISE":
                    case "OPEN":
                        buttonStyle = "btn_positive";
                        break;

                    default:
                        buttonStyle = "btn_negative";
                }
                break;
            }

            case "chan": {
                switch (action) {
                    case "EAT":
                    case "GRAB":
                    case "DROP":
                        buttonStyle = "btn_positive";
                        break;

                    case "TAKE":
                        buttonStyle = "btn_cyan";
                        break;

                    default:
                        buttonStyle = "btn_negative";
                }
                break;
            }

            case "maubinh": {
                switch (action) {
                    case "IGNORE":
                    case "SUBMIT":
                        buttonStyle = "btn_positive";
                        break;

                    default:
                        buttonStyle = "btn_negative";
                }
                break;
            }

            // Blackjack example: "HIT" gives "btn_positive", "STAY" gives "btn_cyan", and "DOUBLE"
            // gives "btn_negative".
            case "blackjack": {
                switch (action) {
                    case "HIT":
                        buttonStyle = "btn_positive";
                        break;

                    case "STAY":
                        buttonStyle = "btn_cyan";
                        break;

                    default:
                        buttonStyle = "btn_negative";
                }
                break;
            }

            default: {
                buttonStyle = "btn_circle_glass_cyan";
            }
        }

        return buttonStyle;
    }

    @Override
    public String getActionButtonStyle() {
        return "btn_cyan";
    }

    @Override
    public void createPlaceHandlers(Place place) {
        // Handlers are added only for game tables and only when a socket client exists.
        // destroyPlaceHandlers must unregister exactly these three names.
        if (place instanceof AbstractGameTable) {
            AbstractWebSocketClient client = GU.getWebSocketClient();
            if (client == null) {
                return;
            }

            client.registerHandler("SIDE_BET.STARTED", (responseType, response) -> {
                SideBetDialog.show();
            });
            client.registerHandler("SIDE_BET.COMMITTED", (responseType, response) -> {
                SideBetDialog.show();
            });
            client.registerHandler("SIDE_BET.RESULT", (responseType, response) -> {
                // The payload is read in a fixed order, a long sum followed by the winner's
                // nickname. Reading them in another order would misparse the message.
                final long sum = response.readLong();
                final String winnerNick = response.readString();

                // Both values are final locals, so the scheduled runnable and the anonymous dialog
                // capture them. The dialog is built when the scheduled task runs, not inside the
                // handler.
                GU.schedule((Runnable) () -> {
                    AppDialog dialog = new AppDialog(GU.getString("SIDE_BET.RESULT"), true) {
                        @Override
                        protected void createUI(Table contentTable) {
                            // The sign of sum chooses the text: 0 gives draw, above 0 gives win,
                            // below 0 gives lost. Any "$winnerNick$" placeholder is then replaced
                            // with the nickname that was read.
                            String text = (sum == 0)?
                                GU.getString("SIDE_BET.DRAW") :
                                ((sum > 0) ? GU.getString("SIDE_BET.WIN") : GU.getString("SIDE_BET.LOST"));

                            text = StringUtil.replaceAll(text, "$winnerNick$", winnerNick);

                            contentTable.add(new VisLabel(text)).row();

                            // A win of 500 shows "+" followed by formatMoney(500) and the money
                            // unit in yellow. A loss shows formatMoney of the negative sum in
                            // green. A draw adds no amount line.
                            if (sum > 0) {
                                VisLabel label = new VisLabel("+" + StringUtil.formatMoney(sum) + " " + GU.getString("MONEY_UNIT"), "b-large-yellow");
                                contentTable.add(label);
                            } else if (sum < 0) {
                                VisLabel label = new VisLabel(StringUtil.formatMoney(sum) + " " + GU.getString("MONEY_UNIT"), "b-large-green");
                                contentTable.add(label);
                            }
                        }
                    };

                    GU.showDialog(dialog);
                }, 1);
            });
        }
    }

    @Override
    public void destroyPlaceHandlers(Place place) {
        if (place instanceof AbstractGameTable) {
            AbstractWebSocketClient client = GU.getWebSocketClient();
            if (client == null) {
                return;
            }

            client.unregisterHandler("SIDE_BET.STARTED");
            client.unregisterHandler("SIDE_BET.COMMITTED");
            client.unregisterHandler("SIDE_BET.RESULT");
        }
    }

    @Override
    public void showPlaceMenu(Place place) {
        // Builds a popup with an empty title, tightens the title, button and content padding, and
        // fills the body through fillMenuItem.
        AppDialog dialog = new AppDialog("", "popup") {
            @Override
            protected void createUI(Table contentTable) {
                getTitleTable().padTop(12).padBottom(-12);
                getButtonsTable().pad(2);
                contentTable.pad(8);

                fillMenuItem(place, contentTable);
            }
        };
        UI.applyDialog(dialog, true, true, true);

        GU.showDialog(dialog);
    }

    @Override
    public void fillPlayerProfileContextButton(Place place, Table contentTable, long playerId, String nickname) {
        if (place instanceof AbstractGameTable) {
            AbstractGameTable tp = (AbstractGameTable)place;

            // No button is added for the player's own profile. At a table, a player not seated
            // there gets INVITE, and a seated player gets KICK only when the current player owns
            // the table.
            if ((GU.getCPlayer().getId() != playerId)) {
                if (!tp.getTablePlayers().containsKey(playerId)) {
                    contentTable.add(UI.createTextButton(GU.getString("INVITE"), "btn_cyan_red", new InviteCallback(playerId))).height(64);
                } else if (tp.currentPlayerIsTableOwner()) {
                    // Is table owner
                    contentTable.add(UI.createTextButton(GU.getString("KICK"), "btn_cyan_red", new KickCallback(playerId))).height(64);
                }
            }

        } else if ((place.findZone() != null) && (GU.getCPlayer().getId() != playerId)) {
            // Outside tables, INVITE is offered only when the place belongs to a zone.
            contentTable.add(UI.createTextButton(GU.getString("INVITE"), "btn_cyan_red", new InviteCallback(playerId))).height(64);
        }
    }

    /**
     * Adds one row per item with a separator before every row except the first. The button is
     * returned so callers can change its icon later, as the sound toggle does.
     */
    public VisImageButton addMenuItem(Table contentTable, String icon, String label, Callback callback, boolean closeDialog) {
        if (contentTable.getRows() >= 1) {
            contentTable.add(new VisImage("gradient_separator")).fillX().row();
        }
        // With closeDialog set, the callback is wrapped so the topmost window closes before the
        // action runs. Otherwise the menu stays open.
        VisImageButton b = UI.createImageButton(icon, closeDialog?
            () -> {
                GU.closeLastWindow();
                callback.call();
            } : callback);
        VisLabel l = new VisLabel(label);
        // The int is an RGBA8888 color, which gives the label a light grey-blue.
        l.getColor().set(0xe0e1eeff);
        b.pad(8, 16, 8, 16).add(l).width(320).padLeft(16);

        contentTable.add(b).growX().row();

        return b;
    }

    /**
     * Creates one orientation choice: 2 is landscape, 1 is portrait, anything else is auto. Its
     * icon is tinted one color when up and another when checked, over a tinted white background.
     */
    private Button createOrientationButton(int orientation, ButtonGroup grp, int deviceOrientation) {
        TextureRegionDrawable d;
        switch (orientation) {
            case 2:
                d = (TextureRegionDrawable) GU.getDrawable("orientation_landscape");
                break;

            case 1:
                d = (TextureRegionDrawable) GU.getDrawable("orientation_potrait");
                break;

            default:
                d = (TextureRegionDrawable)GU.getDrawable("orientation_auto");
        }

        NinePatchDrawable knd = (NinePatchDrawable) GU.getDrawable("white");

        VisImageButton.VisImageButtonStyle style = new VisImageButton.VisImageButtonStyle();
        style.imageUp = d.tint(new Color(0x43a6acff));
        style.imageChecked = d.tint(new Color(0xf2b920ff));
        style.up = knd.tint(new Color(0x143d36ff));

        VisImageButton b = new VisImageButton(style);
        GU.addClickCallback(b, () -> {
            GU.setOrientation(orientation);
        });
        b.pad(12);
        // Adding to the shared ButtonGroup keeps the three choices mutually exclusive. The button
        // matching the current device orientation is then checked.
        grp.add(b);

        if (deviceOrientation == orientation) {
            b.setChecked(true);
        }

        return b;
    }

    public void fillMenuItem(Place place, Table contentTable) {

        // Menu order is: sound/orientation block, friends, screen sharing (android only), lucky
        // wheel, feedback, table config (live tables only), and last the language choices.
        fillSoundAndOrientationMenu(place, contentTable);

        addMenuItem(contentTable, "ic_friends", GU.getString("FRIEND"),
            new ManageFriendCallback(), true);

        if (GU.getPlatform().equals("android")) {
            addMenuItem(contentTable, "ic_camera_light", GU.getString("SHARE_SCREEN"),
                new ShareScreenCallback(), true);
        }
        addMenuItem(contentTable, "ic_vqmm", GU.getString("LUCKY_WHEEL"),
            new ShowLuckyWheelCallback(), true);

        addMenuItem(contentTable, "ic_feedback", GU.getString("FEEDBACK"),
            new FeedbackCallback(), true);

        if (place instanceof AbstractGameTable) {
            AbstractGameTable tablePlace = (AbstractGameTable) place;
            if (!tablePlace.isReplaying()) {
                addMenuItem(contentTable, "ic_table_config", GU.getString("TABLE_CONFIG"), () -> {
                    // The config form is reached through the place's zone, so this item assumes a
                    // live table belongs to a zone.
                    place.findZone().tb.showConfigurationForm(tablePlace);
                }, true);
            }
        }

        VisImageTextButton.VisImageTextButtonStyle imageTextButtonStyle = new VisImageTextButton.VisImageTextButtonStyle();
        imageTextButtonStyle.imageUp = GU.getDrawable("setting_radio");
        imageTextButtonStyle.imageChecked = GU.getDrawable("setting_radio_ck");
        imageTextButtonStyle.font = GU.getFont("medium");

        Table languageTable = new Table();
        languageTable.defaults().space(12);
        ButtonGroup grp = new ButtonGroup();

        int count = 0;
        // Languages are laid out two per row: after every second locale a new row starts, so three
        // locales give a row of two and a row of one.
        for (String locale : GU.getApp().getSupportedLocales()) {
            VisImageTextButton vb = new VisImageTextButton(GU.getString("LANGUAGE." + locale), imageTextButtonStyle);
            vb.getLabelCell().padLeft(6).expandX().left();
            GU.addClickCallback(vb, new ChangeLocaleCallback(locale));

            // Only the locale equal to the saved setting starts checked. The ButtonGroup keeps at
            // most one language selected.
            if (locale.equals(GU.getApp().getSettingLocale())) {
                vb.setChecked(true);
            }
            grp.add(vb);

            languageTable.add(vb).grow().uniform();
            count++;
            if ((count % 2) == 0) {
                languageTable.row();
            }
        }

        // The separator is added only if some item already sits above, matching how addMenuItem
        // separates rows.
        if (contentTable.getRows() >= 1) {
            contentTable.add(new VisImage("gradient_separator")).fillX().row();
        }

        contentTable.add(languageTable).colspan(2).row();
    }

    protected void fillSoundAndOrientationMenu(Place place, Table contentTable) {
        // Orientation choices appear only on android, in the order landscape, auto, portrait.
        if (GU.getPlatform().equals("android")) {

            ButtonGroup grp = new ButtonGroup();

            HorizontalGroup g = new HorizontalGroup();
            g.space(24);

            int deviceOrientation = GU.getOrientation();
            g.addActor(createOrientationButton(2, grp, deviceOrientation));
            g.addActor(createOrientationButton(0, grp, deviceOrientation));
            g.addActor(createOrientationButton(1, grp, deviceOrientation));

            contentTable.add(g).height(96).align(Align.center).row();
        }

        final SoundManager soundManager = GU.getSoundManager();

        // The callback reads soundButton only when clicked. By then the assignment below has
        // stored the button, so the icon swap hits the right widget.
        Callback soundCallback = () -> {
            soundManager.setEnabled(!soundManager.isEnabled());
            soundButton.getStyle().imageUp = GU.getDrawable(soundManager.isEnabled() ? "ic_sound" : "ic_sound_off");
        };
        // closeDialog is false so the menu stays open and the user sees the icon change between
        // "ic_sound" and "ic_sound_off".
        soundButton = addMenuItem(contentTable,
            soundManager.isEnabled() ? "ic_sound" : "ic_sound_off",
            GU.getString("SETTING_SOUND"), soundCallback, false);

        // IM is offered in the menu only on game tables, where layoutPlace removes the pm button.
        if (place instanceof AbstractGameTable) {
            addMenuItem(contentTable, "ic_pm_light", GU.getString("IM"),
                new IMCallback(null), true);
        }
    }

    /**
     * Holds the sound button of the most recently built menu. Each new menu overwrites it.
     */
    private VisImageButton soundButton;

    @Override
    public void addDialogMessage(Table contentTable, String message, String styleName) {
        VisLabel l = new VisLabel();
        l.setWrap(true);
        l.setText(message);
        // Packing lays out the wrapped text so its glyph width can be measured before the cell
        // width is chosen.
        l.pack();

        // Clamps the text width to 320..600 in landscape and 240..520 in portrait. For example,
        // 700 in landscape becomes 600, and 100 in portrait becomes 240.
        int w = Math.max(Math.min((int)l.getGlyphLayout().width, GU.landscapeMode()? 600 : 520), GU.landscapeMode()? 320 : 240);
        contentTable.add(l).width(w);
    }

    @Override
    public void hideMatchCountdown(AbstractGameTable place) {
        if (place.ui == null) {
            return;
        }

        // Removing the entry from the data map as well as from the stage lets showMatchCountdown
        // start from a clean state.
        Actor actor = (Actor)place.data.remove("matchCountdown");
        if (actor != null) {
            actor.remove();
        }
    }

    @Override
    public void showMatchCountdown(final AbstractGameTable place, final long transId,
        final String trimmedSecondaryText, final String defaultText) {

        Group parent = place.ui;
        if (parent == null) {
            return;
        }

        // Clears any earlier countdown first so only one is ever on screen and in the data map.
        hideMatchCountdown(place);

        AbstractTableSlot meSlot = place.getSlotByPlayerId(GU.getCPlayer().getId());
        // A player without a seat, or whose seat has no player, sees only the centered countdown.
        // A seated player also gets a button to request the start.
        if ((meSlot == null) || (meSlot.getPlayer() == null)) {
            MatchStartCountdown c = new MatchStartCountdown(transId, trimmedSecondaryText, defaultText);
            place.data.put("matchCountdown", c);
            c.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
            parent.addActor(c);
        } else {
            VisTextButton b = new VisTextButton(GU.getString("START_MATCH").toUpperCase(), "btn_glass_red_medium");
            place.data.put("startImmediateButton", b);
            // Clicking sends SET_READY and removes the button when the response arrives. The two
            // true flags are passed to GU.send as given.
            GU.addClickCallback(b, () -> {
                OutboundMessage request = new OutboundMessage("SET_READY");
                GU.send(request, new ResponseProcessor() {
                    @Override
                    public void process(InboundMessage response) {
                        Actor actor = (Actor)place.data.remove("startImmediateButton");
                        if (actor != null) {
                            actor.remove();
                        }
                    }
                }, true, true);
            });
            b.getLabelCell().padTop(3);
            b.setSize(220, 72);
            b.setPosition(GU.clientHW(), GU.clientHH(), Align.top);

            // Overriding remove ties the two widgets together. Whenever the countdown is removed,
            // including through hideMatchCountdown, the start button goes with it.
            MatchStartCountdown c = new MatchStartCountdown(transId, trimmedSecondaryText, defaultText) {
                @Override
                public boolean remove() {
                    Actor actor = (Actor)place.data.remove("startImmediateButton");
                    if (actor != null) {
                        actor.remove();
                    }
                    return super.remove();
                }
            };
            place.data.put("matchCountdown", c);
            // The countdown sits 48 above center and the button hangs from the center point, since
            // Align.top makes the point its top edge, until layoutPlace repositions them.
            c.setPosition(GU.clientHW(), GU.clientHH() + 48, Align.center);

            parent.addActor(c);
            parent.addActor(b);
        }
    }

    @Override
    public AppDialog showMatchResult(AbstractGameTable place, InboundMessage message, List<SlotResult> results, String matchResult, long transId) {
        // A null or empty result text produces no dialog, and callers receive null.
        if ((matchResult == null) || matchResult.isEmpty()) {
            return null;
        }

        AppDialog d = new AppDialog(GU.getString("ALERT"), true) {
            @Override
            protected void createUI(Table contentTable) {
                // The result text goes through stripUserContent before it is shown in the dialog.
                final String text = StringUtil.stripUserContent(matchResult);

                // Style 1 with width 260 for the share button and style 0 for cancel, using the
                // same numeric styles as addAppDialogButton.
                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(transId, place.getCurrentGameId()));
                addButton("CANCEL", 0, null);

                Artist.addDialogMessage(contentTable, text, "default");
            }
        };

        GU.showDialog(d);
        return d;
    }

    @Override
    public void updateTablePlayerCount(AbstractGameTable place, int value) {
        // Replaying tables and other places have no list button, so this returns without doing
        // anything.
        Button parent = (Button)place.data.get("listTablePlayerButton");
        if (parent == null) {
            return;
        }

        // The label is found by the name "tablePlayerCount" that createPlaceUI gave the badge. It
        // is hidden when the count is zero.
        VisLabel tablePlayerCount = parent.findActor("tablePlayerCount");
        tablePlayerCount.setText(String.valueOf(value));
        tablePlayerCount.setVisible(value > 0);
        // Blinks the button three times: fade to 0.25 alpha over 0.3 seconds, then back to full,
        // about 1.8 seconds in total.
        parent.addAction(Actions.repeat(3, Actions.sequence(
            Actions.alpha(0.25f, 0.3f),
            Actions.alpha(1f, 0.3f)
        )));
    }

    /**
     * The button is always returned for storage in the data map, even when there is no UI to add
     * it to.
     */
    protected Button addReplayButton(AbstractGameTable place, String iconStyle, Callback callback) {

        Button b = UI.createCircleGlassButton(iconStyle, callback);

        Group parent = place.ui;
        if (parent != null) {
            parent.addActor(b);
        }

        return b;
    }

    private void updatePlayButton(AbstractGameTable place) {
        Actor actor = (Actor)place.data.get("buttonPlay");
        if (actor == null) {
            return;
        }

        VisImageButton b = (VisImageButton)actor;
        // Shows play while no continuous replay runs and stop while one does, so the icon offers
        // the opposite of the current state.
        b.getStyle().imageUp = GU.getDrawable(!place.isContinuousReplaying()? "ic_play" : "ic_stop");
    }

    @Override
    public void prepareReplaying(AbstractGameTable place) {
        if (place.ui == null) {
            return;
        }

        // Every step button first stops continuous replay, then moves, then refreshes the play
        // icon, so a step never runs alongside auto-play.
        place.data.put("buttonFBW", addReplayButton(place, "ic_fbw", () -> {
            place.stopContinuousReplaying();
            place.replayBackward(true);
            updatePlayButton(place);
        }));

        place.data.put("buttonBW", addReplayButton(place, "ic_bw", () -> {
            place.stopContinuousReplaying();
            place.replayBackward(false);
            updatePlayButton(place);
        }));

        // Play toggles continuous replay. Its completion callback shows the ending and resets the
        // icon once the replay stops on its own.
        place.data.put("buttonPlay", addReplayButton(place, "ic_play", () -> {
            if (place.isContinuousReplaying()) {
                place.stopContinuousReplaying();
            } else {
                place.startContinuousReplaying(() -> {
                    place.replayShowEnding();
                    updatePlayButton(place);
                });
            }
            updatePlayButton(place);
        }));

        place.data.put("buttonFW", addReplayButton(place, "ic_fw", () -> {
            place.stopContinuousReplaying();
            place.replayForward(false);
            updatePlayButton(place);
        }));

        place.data.put("buttonFFW", addReplayButton(place, "ic_ffw", () -> {
            place.stopContinuousReplaying();
            place.replayForward(true);
            updatePlayButton(place);
        }));

        // These data keys are the ones layoutPlace reads to place the replay controls, so the
        // names must stay in step.
        place.data.put("buttonMatchInfo", addReplayButton(place, "ic_info", () -> {
            place.stopContinuousReplaying();
            place.replayShowMatchInfo();
            updatePlayButton(place);
        }));
    }

    @Override
    public WidgetGroup createBlocker() {
        HorizontalGroup g = new HorizontalGroup();
        // Covers the whole client area, centered on it. With touches enabled, hits anywhere inside
        // its bounds land on this group instead of the actors beneath it.
        g.setSize(GU.clientWidth(), GU.clientHeight());
        g.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        g.align(Align.center);
        g.setTouchable(Touchable.enabled);

        return g;
    }

    @Override
    public Actor createProgressBlocker() {
        final WidgetGroup blocker = createBlocker();

        TextureRegion t = GU.getInternalTexture("loading.png", null);
        final Image i = new Image(t);
        i.setOrigin(Align.center);
        // Each loop snaps to 0 and then rotates to -360 over 2 seconds, so the spinner keeps
        // turning in the same direction without its angle growing.
        i.addAction(Actions.repeat(RepeatAction.FOREVER,
            Actions.sequence(
                Actions.rotateTo(0f),
                Actions.rotateTo(-360f, 2f)
            )
        ));
        // The HorizontalGroup centers the spinner inside the full-screen blocker.
        blocker.addActor(i);

        return blocker;
    }
}
