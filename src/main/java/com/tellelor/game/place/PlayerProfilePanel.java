/*
 * Builds a scene2d panel that shows one PlayerProfile: the constructor fills the base-info,
 * attribute, stats and item sub-tables once, and layoutUI later clears the panel and re-adds those
 * sub-tables in an arrangement chosen by zone mode and screen orientation. Zone mode, meaning a
 * non-empty gameId, shows only the first game record as a score, progress bar, level and
 * win/draw/lose grid, while other views list every record as a table row. The constructor adds
 * nothing to the panel itself, so layoutUI must run before anything is visible. Each layoutUI call
 * also rebuilds the action buttons, and the friend button's click handler and
 * updateFriendButtonCaption share the friendButton field.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.ChangeUserNameCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.MatchHistoryCallback;
import com.tellelor.game.callback.ReportAbuseCallback;
import com.tellelor.game.callback.TransferCallback;
import com.tellelor.game.callback.UpdateProfileCallback;
import com.tellelor.game.drawable.ProgressBarDrawable;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.layout.GridGroup;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class PlayerProfilePanel extends VisTable {

    /**
     * Assigned only when layoutUI shows another player's profile; updateFriendButtonCaption relies
     * on it being set by then.
     */
    private VisTextButton friendButton;
    /**
     * Sub-tables are built once in the constructor and reattached to this panel on every layoutUI
     * call.
     */
    private final Table baseInfoTable = new VisTable();
    private final Table attrTable = new VisTable();
    private final Table statsTable = new VisTable();
    private final GridGroup itemContainer = new GridGroup();
    private final Table buttonContainer = new VisTable();

    /**
     * Field initializers run before the constructor body, so these styles already exist when the
     * stats rows are built.
     */
    private final Label.LabelStyle headerStyle = createLabelStyle(0x43a6ac4d, 0xf5ce29ff);
    private final Label.LabelStyle oddStyle = createLabelStyle(0x43c6cc33, 0xffffffff);
    private final Label.LabelStyle evenStyle = createLabelStyle(0x43868c33, 0xffffffff);

    private final PlayerProfile p;
    private final ScrollPane itemPane;
    private final String gameId;

    public PlayerProfilePanel(PlayerProfile p, String gameId, DisposableBin bin) {
        this.p = p;
        this.gameId = gameId;

        buttonContainer.defaults().space(12f);

        itemContainer.setSpacing(12f);
        itemContainer.setItemSize(80f);

        baseInfoTable.defaults().space(12f);

        // A null avatar image is skipped. When the profile belongs to the current player, the
        // image is named so it can be found with findActor.
        final Image img = UI.createAvatarImage(p.getAvatar(), bin, GU.getDrawable("player_bg"), GU.getDrawable("player96border"), 5);
        if (img != null) {
            if (p.getPlayerId() == GU.getCPlayer().getId())
                img.setName("cplayerAvatar");
            baseInfoTable.add(img).size(88).pad(8);
        }

        final Table infoTable = new Table();
        infoTable.defaults().space(12f);
        Cell<VisLabel> lbl;

        // The chained colspan overrides the colspan(3) set inside addAttr. The local player's coin
        // row has an extra crown label, so the name and birthday rows span more columns.
        final int span = p.isLocalPlayer() ? 5 : 3;
        lbl = addAttr(infoTable, p.isMale() ? "ic_male" : "ic_female", p.getFullName(), null, true).colspan(span);
        if (p.getPlayerId() == GU.getCPlayer().getId())
            lbl.getActor().setName("cplayerFullName");
        addAttr(infoTable, "ic_birthday", p.getDateOfBirth(), null, true).colspan(span);

        // For the local player the coin label is 68 wide and the star label 52 (68-16), which
        // leaves room for the growing crown label. Otherwise the coin label is 96 wide and the
        // star label grows.
        final float coinSpanSize = (p.isLocalPlayer() ? 68 : 96);

        UI.addIconLabel(infoTable, "ic_coin", StringUtil.formatMoney(p.getChipBalance().longValue()), 0xffffffff).width(coinSpanSize);
        lbl = UI.addIconLabel(infoTable, "ic_star", StringUtil.formatMoney(p.getStarBalance().longValue()), 0xffffffff);

        if (p.isLocalPlayer()) {
            lbl.width(coinSpanSize-16);
            UI.addIconLabel(infoTable, "ic_crown", "admin", 0xf3d567ff).growX();
        } else
            lbl.growX();

        baseInfoTable.add(infoTable).growX();

        // The cast requires the "white" drawable to be a NinePatchDrawable, because tint is called
        // on it below.
        final NinePatchDrawable white = (NinePatchDrawable)GU.getDrawable("white");

        attrTable.setBackground(white.tint(new Color(0x43a6ac33)));
        attrTable.pad(12f).defaults().space(12f);

        final String msg = p.getMessage();
        // With force set to true, the message and address rows appear even when empty and show the
        // NOT_AVAILABLE text. The remaining rows are omitted when their value is empty.
        addAttr(attrTable, "ic_speaker", msg, null, true);
        addAttr(attrTable, "ic_address", p.getAddress(), null, true);
        addAttr(attrTable, "ic_phone", p.getPhone(), null, false);
        addAttr(attrTable, "ic_email", p.getEmail(), null, false);
        addAttr(attrTable, "ic_group", p.getClubName(), GU.getServerHttpURL() + "/club/" + p.getClubCode(), false);
        addAttr(attrTable, "ic_online", p.getPathName(), "vh://" + p.getPath(), false);

        // Expands the two most recently added cells, whichever rows they belong to after skipped
        // attributes, so the attribute rows stay packed at the top.
        final Array<Cell> cells = attrTable.getCells();
        cells.get(cells.size - 2).expandY().top();
        cells.get(cells.size - 1).expandY().top();

        // stats table
        if (!isInZone()) {
            // Outside a zone the table has a six-column header and one row per game record, with
            // row index r choosing alternating styles.
            statsTable.defaults().spaceLeft(1f).spaceRight(1f);

            final String[] hs = new String[] {"GAME", "W", "D", "L", "S", "LEVEL"};
            for (int i=0; i<hs.length; i++) {
                final String h = hs[i];
                addStatsHeaderCell(h);
            }

            int r = 0;
            for (PlayerProfile.GameRecord gr : p.getGameRecords()) {
                addStatsRow(gr, r);
                r++;
            }

            // This filler row of empty growY cells takes up leftover height, so the record rows
            // stay at the top.
            statsTable.row();
            for (int i=0; i<hs.length; i++) {
                final String h = hs[i];
                statsTable.add().growY();
            }
        } else {
            // Only the first record is used. With no records, every figure shown falls back to 0.
            final PlayerProfile.GameRecord r = p.getGameRecords().isEmpty() ? null : p.getGameRecords().get(0);

            Table tbl = new Table();
            tbl.pad(0, 12, 12, 12).defaults().space(12f);
            UI.addIconLabel(tbl, "ic_sword", StringUtil.format(r == null ? 0 : r.score, "#,###"), 0xffffffff);

            // s is the progress into the current level and t is the level's span. For example,
            // previousScore 1000, score 1500 and nextScore 2000 give 500/1000 = 0.5 as the bar
            // fill.
            final long s = r == null ? 0: r.score - r.previousScore,
                    t = r == null ? 0 : r.nextScore - r.previousScore;
            ProgressBarDrawable pbd = new ProgressBarDrawable(2, (float)s/t);
            tbl.add(new VisImage(pbd)).growX().height(16).pad(0, 8, 0, 8);
            UI.addIconLabel(tbl, "ic_medal", String.valueOf(r == null ? 0 : r.level), -1);

            // Two rows of three cells, captions above values. uniformX gives all columns equal
            // width, and the 1px spacing lets the table background show as divider lines.
            Table countTable = new Table().background(white.tint(new Color(0x366563ff)));
            NinePatchDrawable old1 = white.tint(new Color(0x1f5451ff));
            countTable.pad(0).defaults().space(1f).uniformX();
            addStatsCaption(countTable, old1, "WIN");
            addStatsCaption(countTable, old1, "DRAW");
            addStatsCaption(countTable, old1, "LOSE");
            countTable.row();
            addStatsValue(countTable, old1, r == null ? 0 : r.win);
            addStatsValue(countTable, old1, r == null ? 0 : r.draw);
            addStatsValue(countTable, old1, r == null ? 0 : r.lose);

            statsTable.add(tbl).growX().row();
            statsTable.add(countTable).growX();
        }

        // items and achievements
        for (PlayerProfile.Item item : p.getItems())
            itemContainer.addActor(item.itemButton);

        for (PlayerProfile.Achm achm : p.getAchms())
            itemContainer.addActor(achm.achmButton);

        // Horizontal scrolling is disabled, so the grid only scrolls vertically and wraps to the
        // width set in layoutUI.
        itemPane = new VisScrollPane(itemContainer, "white20");
        itemPane.setScrollingDisabled(true, false);
    }

    private void addStatsCaption(Table tbl, Drawable old1, String v) {
        VisLabel lbl = new VisLabel(GU.getString(v), "small", new Color(0xf5ce29ff));
        lbl.setAlignment(Align.center);
        lbl.getStyle().background = old1;
        tbl.add(lbl).height(36).growX();
    }

    private void addStatsValue(Table tbl, Drawable old1, long v) {
        VisLabel lbl = new VisLabel(StringUtil.format(v, "#,###"), "b-medium", new Color(0xffffffff));
        lbl.setAlignment(Align.center);
        lbl.getStyle().background = old1;
        tbl.add(lbl).height(36).growX();
    }

    /**
     * Zone mode means gameId is neither null nor empty.
     */
    private boolean isInZone() {
        return gameId != null && !gameId.isEmpty();
    }

    protected void layoutUI(boolean forceImageUpdate) {
        // Clearing first lets layoutUI be called again, for example after the orientation changes,
        // without adding duplicate children.
        clearChildren();
        pad(16).defaults().space(16);

        if (isInZone()) {
            final int iconCount = GU.landscapeMode() ? 4 : 5;
            // Width of one row of icons: with 4 icons, item size 80 and spacing 12 between and
            // around them, this is 4*80 + 5*12 = 380.
            final float itemWidth = itemContainer.getItemWidth()*iconCount + itemContainer.getSpacing()*(iconCount+1);
            // In zone mode the grid width is fixed so exactly iconCount icons fit on each row.
            itemContainer.setWidth(itemWidth);

            // Landscape mode uses two columns: base info beside stats, then attributes beside
            // items, with the buttons spanning both columns. Portrait mode stacks everything in
            // one column.
            if (GU.landscapeMode()) {
                add(baseInfoTable).width(440);
                add(statsTable).width(itemWidth+12).row();
                add(attrTable).width(440).height(260);
                add(itemPane).fillX().height(260).row();
                add(buttonContainer).center().pad(0, 12, 0, 12).colspan(2);
            } else {
                add(baseInfoTable).width(itemWidth+12).row();
                add(attrTable).fill().row();
                add(statsTable).fill().row();
                add(itemPane).fillX().height(200).row();
                add(buttonContainer).center().pad(0, 12, 0, 12);
            }
        } else {
            // A new scroll pane is created on each call, so the stats table can scroll vertically
            // when the game records outgrow the space.
            final ScrollPane statsPane = new VisScrollPane(statsTable);
            statsPane.setScrollingDisabled(true, false);

            if (GU.landscapeMode()) {
                add(baseInfoTable).width(440).fillY();
                add(itemPane).growX().minHeight(120).fillY().row();
                add(attrTable).fillX().growY();
                add(statsPane).fillX().growY().row();
                add(buttonContainer).center().pad(0, 12, 0, 12).colspan(2);
            } else {
                add(baseInfoTable).growX().row();
                add(attrTable).growX().row();
                add(itemPane).growX().minHeight(120).row();
                add(statsPane).grow().row();
                add(buttonContainer).center().pad(0, 12, 0, 12);
            }
        }

        // Buttons are rebuilt from scratch each time so that they match the current orientation
        // and profile.
        buttonContainer.clearChildren();
        Table btnTable = new Table();
        btnTable.defaults().space(12f);
        buttonContainer.add(btnTable);

        if (GU.getCPlayer().getId() != p.getPlayerId()) {
            // Sends FRIEND.DELETE if the player is already a friend and FRIEND.CREATE otherwise.
            // When a response arrives, the local flag is flipped, the caption is refreshed and the
            // profile's friend-status callback, if any, gets the new state.
            friendButton = addButton(btnTable, "", () -> {
                final OutboundMessage o = new OutboundMessage("FRIEND." + (p.isFriendOfCPlayer() ? "DELETE" : "CREATE"));
                o.writeLong(p.getPlayerId());
                o.writeString(p.getFullName());
                GU.send(o, new ResponseProcessor() {
                    @Override public void process(InboundMessage message) throws Exception {
                        p.toggleFriendOfCPlayer();
                        updateFriendButtonCaption();
                        if (p.getFriendStatusCallback() != null)
                            p.getFriendStatusCallback().call(p.isFriendOfCPlayer());
                    }
                }, true, true);
            });
            // Sets the initial caption, because the button was created with an empty key.
            updateFriendButtonCaption();
            addButton(btnTable, "SEND_MESSAGE", new IMCallback(p));
            // The transfer button appears only when a market config exists and has a
            // Children.TRANSFER child.
            if (GU.getApp().marketConfig != null && GU.getApp().marketConfig.getChild("Children.TRANSFER") != null)
                addButton(btnTable, "TRANSFER", new TransferCallback(p.getPlayerId(), p.getFullName()));
            // In portrait mode the later buttons move to a second row by starting a new inner
            // table.
            if (!GU.landscapeMode()) {
                buttonContainer.row();
                btnTable = new Table();
                btnTable.defaults().space(12f);
                buttonContainer.add(btnTable);
            }
            addButton(btnTable, "REPORT_ABUSE", new ReportAbuseCallback(p.getPlayerId(), p.getFullName()));
        } else {
            addButton(btnTable, "UPDATE", new UpdateProfileCallback());
            addButton(btnTable, "CHANGE_NAME", new ChangeUserNameCallback());
            addButton(btnTable, "CHANGE_PASSWORD", new ChangePasswordCallback());
            if (!GU.landscapeMode()) {
                buttonContainer.row();
                btnTable = new Table();
                btnTable.defaults().space(12f);
                buttonContainer.add(btnTable);
            }
            addButton(btnTable, "CHANGE_AVATAR", new BuyAvatarCallback());
        }
        // The replay and context buttons are added to whichever inner table is current, so in
        // portrait mode they share the second row.
        addButton(btnTable, "REPLAY", new MatchHistoryCallback(p.getPlayerId()));
        Artist.fillPlayerProfileContextButton(GU.currentPlace, btnTable, p.getPlayerId(), p.getFullName());
    }

    private void updateFriendButtonCaption() {
        // The caption uses FRIEND.ADD, while the request uses FRIEND.CREATE.
        friendButton.setText(GU.getString("FRIEND." + (p.isFriendOfCPlayer() ? "DELETE" : "ADD")));
    }

    private VisTextButton addButton(Table table, String key, Callback callback) {
        // Every action button gets the same style and a height of 64.
        VisTextButton button = UI.createTextButton(GU.getString(key), "btn_cyan_red", callback);
        table.add(button).height(64);
        return button;
    }

    private Label.LabelStyle createLabelStyle(int bgColor, int textColor) {
        Label.LabelStyle s = new Label.LabelStyle();
        // Each call creates its own LabelStyle, tinting the "rect" drawable with the given
        // background color.
        NinePatchDrawable white = (NinePatchDrawable) GU.getDrawable("rect");
        s.font = VisUI.getSkin().getFont("medium");
        s.fontColor = new Color(textColor);
        s.background = white.tint(new Color(bgColor));
        return s;
    }

    private void addStatsRow(PlayerProfile.GameRecord gr, int r) {
        // Even indices (0, 2, …) use evenStyle and odd ones use oddStyle, which gives striped
        // rows.
        final Label.LabelStyle ls = r%2 != 0 ? oddStyle : evenStyle;
        statsTable.row();
        // The leading and trailing spaces keep the text off the cell edges. The zone name is
        // looked up under the ZONENAME. key plus the game code.
        addStatsCell(" " + GU.getString("ZONENAME." + gr.gameCode), ls, Align.left).growX();
        addStatsCell(StringUtil.format(gr.win, "#,###") + " ", ls, Align.right).growX();
        addStatsCell(StringUtil.format(gr.draw, "#,###") + " ", ls, Align.right).growX();
        addStatsCell(StringUtil.format(gr.lose, "#,###") + " ", ls, Align.right).growX();
        addStatsCell(StringUtil.format(gr.score, "#,###") + " ", ls, Align.right).growX();
        // The level cell is a nested table: an empty growing cell pushes the number and level icon
        // to the right, and an 8-wide empty cell keeps a gap. Its background matches the row
        // stripe.
        VisTable tbl = new VisTable();
        tbl.add().growX();
        tbl.add(new VisLabel(StringUtil.format(gr.level, "#,###")));
        tbl.add(new VisImage(GU.getLevelDrawable(gr.level))).padLeft(8);
        tbl.add().width(8);
        tbl.setBackground(ls.background);
        statsTable.add(tbl).height(40).growX();
    }

    private Cell addStatsCell(String text, Label.LabelStyle ls, int align) {
        VisLabel lbl = new VisLabel(text, ls);
        lbl.setAlignment(align);
        return statsTable.add(lbl).height(40);
    }

    private Cell addStatsHeaderCell(String h) {
        VisLabel lbl = new VisLabel(GU.getString(h), headerStyle);
        lbl.setAlignment(Align.center);
        return statsTable.add(lbl).height(48).growX();
    }

    private Cell<VisLabel> addAttr(Table parent, String icon, String value, String uri, boolean force) {
        // Returns null when the row is skipped. The callers that use the returned cell pass
        // force=true, so they always get one.
        if (!force && (value == null || value.isEmpty())) return null;

        // One color is used for an empty value, another for plain text and a third for values that
        // carry a link.
        final int color = value == null || value.isEmpty() ? 0xcccccccc
                : uri == null || uri.isEmpty() ? 0xffffffff : 0xffff88ff;
        // Values longer than 90 characters are cut to 88 and given "..", which makes them 90
        // characters long.
        if (value != null && value.length() > 90)
            value = value.substring(0, 88) + "..";
        Cell<VisLabel> lblCell = UI.addIconLabel(parent, icon, StringUtil.nvlEx(value, GU.getString("NOT_AVAILABLE")), color);
        lblCell.colspan(3).growX();

        final VisLabel lbl = lblCell.getActor();
        lbl.setWrap(true);

        // Each attribute takes its own row, so the next call starts on a fresh line.
        parent.row();

        // The label is clickable only when a non-empty URI is given, and clicking opens that URI.
        if (uri != null && !uri.isEmpty())
            GU.addClickCallback(lbl, () -> GU.openCustomizedURI(uri));
        return lblCell;
    }
}
