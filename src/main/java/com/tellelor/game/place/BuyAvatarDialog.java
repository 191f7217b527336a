/*
 * Shows a paged grid of avatars for purchase, split into category tabs, with upload and camera
 * buttons when a gallery chooser exists. show() builds the dialog and passes it to GU.showDialog
 * only after the category reply has filled tabGroup and the tab bar. The first layoutUI then calls
 * changeTab, which loads page 1 of the checked category. Later pages load when the scroll pane
 * reaches the bottom: loading and fullyLoaded block repeated or needless requests, and nextIndex
 * carries the next start from each reply. Clicking an avatar asks for confirmation and then sends
 * the purchase.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;

public class BuyAvatarDialog extends ExclusiveDialog {
    private final Label titleLabel = createTitleLabel("CHANGE_AVATAR");
    private final VisTable avatarTable = new VisTable();
    private final LinkedList<Button> avatarButtons = new LinkedList<Button>();
    private final ScrollPane scrollPane = new VisScrollPane(avatarTable);
    /**
     * loaded makes layoutUI trigger the first changeTab only once. fullyLoaded and loading gate
     * the page requests made by the scroll listener.
     */
    private boolean loaded = false;
    private boolean fullyLoaded = false;
    private boolean loading = false;
    /**
     * The tab whose avatars are shown. changeTab compares it with the checked button, so clicking
     * the same tab again does nothing.
     */
    private Button currentTab;
    private final VisImage footerBg = new VisImage(((NinePatchDrawable)GU.getDrawable("white"))
            .tint(new Color(1, 1, 1, 0.2f)));
    /**
     * Passed to every avatar image change in loadData. It is disposed on a tab change and when the
     * dialog leaves its stage.
     */
    private final DisposableBin bin = new DisposableBin();

    private Button uploadButton;
    private Button captureButton;

    private final HorizontalGroup tabContainer;
    /**
     * Start index of the next page, as returned by the last LIST_AVATAR reply.
     */
    private short nextIndex;
    private short previousIndex;
    private ButtonGroup<Button> tabGroup;

    /**
     * Both are recomputed on each layout from the client width, and addAvatarButton reads them.
     * layoutUI sets them before the first changeTab, so they are in place before any avatar is
     * added.
     */
    private float avatarWidth;
    private int colCount;

    private BuyAvatarDialog() {
        // The capture button is created whenever a chooser exists but is added only when the
        // chooser can take a picture from the camera; layoutUI positions it either way.
        if (GU.getGalleryChooser() != null) {
            uploadButton = UI.createCircleGlassButton("ic_upload", () -> {
                GU.getApp().uploadAvatar(false, () -> BuyAvatarDialog.this.hide());
            });
            uploadButton.setSize(74, 74);

            captureButton = UI.createCircleGlassButton("ic_camera", () -> {
                GU.getApp().uploadAvatar(true, () -> BuyAvatarDialog.this.hide());
            });
            captureButton.setSize(74, 74);

            addActor(uploadButton);
            if (GU.getGalleryChooser().canTakeFromCamera()) {
                addActor(captureButton);
            }
        }

        avatarTable.padTop(8).defaults().space(16);

        tabContainer = new HorizontalGroup().center().space(8);

        this.scrollPane.setScrollingDisabled(true, false);
        this.scrollPane.addListener(event -> {
            // Any event at the bottom of the list requests the next page; loading holds further
            // requests until the reply updates nextIndex.
            if (scrollPane.getScrollPercentY() == 1) {
                try {
                    if (!fullyLoaded && !loading) {
                        loading = true;
                        loadData(nextIndex);
                    }
                } catch (Exception e) {
                    loading = false;
                    GU.handleException(e);
                }
            }

            // Returning false leaves the event unhandled, so the pane's own scrolling still
            // receives it.
            return false;
        });

        addActorAt(0, titleLabel);
        addActorAt(0, footerBg);
        addActor(scrollPane);
        addActor(tabContainer);
    }

    @Override
    protected void layoutUI(boolean firstTime) throws Exception {
        // The title spans from the exit button's right edge to a matching margin on the right,
        // hence the width of the client width minus twice its x.
        titleLabel.setPosition(exitButton.getX() + exitButton.getWidth(), exitButton.getY());
        titleLabel.setSize(GU.clientWidth() - titleLabel.getX() * 2, exitButton.getHeight());

        if (GU.getGalleryChooser() != null) {
            uploadButton.setPosition(GU.clientWidth() - 16, GU.clientHeight() - 55, Align.right);
            captureButton.setPosition(GU.clientWidth() - 106, GU.clientHeight() - 55, Align.right);
        }

        tabContainer.setSize(GU.clientWidth(), 56);
        tabContainer.setPosition(16, 16);
        // The height runs from the exit button down to the top of the tab bar, less a 42-pixel
        // gap. The pane is then anchored by its top-left corner 14 pixels below the exit button.
        scrollPane.setSize(
                GU.clientWidth(),
                exitButton.getY() - tabContainer.getY() - tabContainer.getHeight() - 42
        );
        scrollPane.setPosition(0, exitButton.getY() - 14, Align.left | Align.top);

        // Columns are 188-pixel slots after an 8-pixel margin: a client width of 800 gives 792/188
        // = 4 columns and an avatarWidth of 792/4 - 32 = 166. Widths under 196 give zero columns,
        // which the modulo in addAvatarButton cannot divide by.
        colCount = (GU.clientWidth() - 8) / 188;
        avatarWidth = (GU.clientWidth() - 8.0f) / colCount - 32;
        // Rebuilds the existing rows, so a width change regroups them by the new column count.
        repositionAvatar();

        footerBg.setSize(GU.clientWidth(), 88);

        if (!loaded) {
            changeTab();
            loaded = true;
        }
    }

    /**
     * Builds one toggle button per category name in the reply, named by its category so that
     * loadData can send the name. All buttons join one ButtonGroup and every click goes through
     * changeTab; callback runs once all tabs exist.
     */
    private void listCategory(final Callback callback) {
        final OutboundMessage out = new OutboundMessage("LIST_AVATAR_CATEGORY");

        GU.send(out, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                byte size = in.readByte();
                // A libGDX ButtonGroup keeps at least one button checked by default, so the first
                // category added becomes the checked tab.
                BuyAvatarDialog.this.tabGroup = new ButtonGroup<>();
                HorizontalGroup hg = new HorizontalGroup();
                for (byte i = 0; i < size; i++) {
                    String category = in.readAscii();

                    final Button button = new VisTextButton(
                            GU.getString("CHANGE_AVATAR.CATEGORY." + category),
                            "btn_filter_1"
                    );
                    button.setName(category);
                    button.pad(14, 12, 13, 12);
                    tabContainer.addActor(button);
                    tabGroup.add(button);

                    GU.addClickCallback(button, () -> BuyAvatarDialog.this.changeTab());
                }

                callback.call();
            }
        }, true, true);
    }

    public static void show() {
        final BuyAvatarDialog dialog = new BuyAvatarDialog();
        dialog.listCategory(() -> GU.showDialog(dialog));
    }

    private void repositionAvatar() {
        // The copy is needed because addAvatarButton appends to avatarButtons, which is cleared
        // before the buttons are re-added.
        LinkedList<Button> clone = new LinkedList<>(avatarButtons);

        avatarTable.clearChildren();
        avatarButtons.clear();

        for (Button button : clone) {
            addAvatarButton(button);
        }
    }

    /**
     * Does nothing when the checked tab is the one already shown; with no categories both are
     * null, so nothing loads. Otherwise it clears the grid and the paging flag and requests page
     * 1.
     */
    private void changeTab() throws Exception {
        if (currentTab == tabGroup.getChecked()) {
            return;
        }

        this.currentTab = tabGroup.getChecked();
        this.fullyLoaded = false;
        avatarTable.clearChildren();
        avatarButtons.clear();
        bin.dispose();
        bin.recycle();

        loadData((short)1);
    }

    /**
     * Requests 15 avatars of the current tab, beginning at start. The reply holds a signed count
     * byte, then an id, name and price for each avatar, then the previous and next start indexes.
     */
    public void loadData(final short start) throws Exception {
        final OutboundMessage out = new OutboundMessage("LIST_AVATAR");
        out.writeAscii(currentTab == null ? "" : currentTab.getName());
        out.writeShort(start);
        out.writeByte((byte)15);
        GU.send(out, new ResponseProcessor() {
            @Override
            public void process(InboundMessage in) throws Exception {
                // Cleared first, so the scroll listener can ask again once this page has arrived.
                loading = false;
                byte size = in.readByte();
                for (byte i = 0; i < size; i++) {
                    final short avatarId = in.readShort();
                    final String avatarName = in.readAscii();
                    short price = in.readShort();
                    final VisButton button = new VisButton("btn_player");
                    button.pad(8, 12, 8, 12).defaults().space(8);
                    button.defaults();

                    // The image URL is built from the avatar id. The image starts as the "empty"
                    // drawable and is changed to the fetched picture at 64 by 64.
                    final String avatarUrl = GU.imageUrl + "/avatar/builtin" + avatarId + ".png";
                    final VisImage image = new VisImage(GU.getDrawable("empty"));
                    GU.changeExternalImage(image, avatarUrl, bin, null, 2 * 32, 2 * 32, false);

                    final Table inner = new VisTable().background("avatar_bg");
                    inner.add(image).size(64);
                    button.add(inner).size(96).padTop(8).row();

                    final Table btnStuff = new Table();
                    btnStuff.defaults().space(8);
                    UI.addIconLabel(btnStuff, "ic_coin", StringUtil.formatMoney(price), -1);
                    button.add(btnStuff).padTop(8);

                    final short finalPrice = price;
                    GU.addClickCallback(button, () -> {
                        BuyAvatarDialog.this.buyAvatar(avatarId, avatarUrl, avatarName, finalPrice);
                    });

                    addAvatarButton(button);
                }

                previousIndex = in.readShort();
                nextIndex = in.readShort();
                // A short page ends paging. From start 1, a nextIndex of 16 gives 15, so more
                // pages remain, while a nextIndex of 10 gives 9 and marks the tab fully loaded. A
                // negative nextIndex also ends paging.
                fullyLoaded = nextIndex < 0 || nextIndex - start < 15;
            }
        }, true, true);
    }

    /**
     * Asks for confirmation with the name and price filled into the template. On yes it sends the
     * avatar id, and the reply sets the player's avatar to the same URL, hides the dialog and
     * shows a completion alert.
     */
    private void buyAvatar(final short avatarId, final String avatarUrl, final String avatarName, final short finalPrice) {
        GU.confirm(StringUtil.replaceAll(StringUtil.replaceAll(
                GU.getString("CHANGE_AVATAR.CONFIRM"),
                "$itemName$",
                avatarName),
                "$itemCost$",
                String.valueOf(finalPrice)),
                "YES",
                "NO",
                () -> {
                    OutboundMessage out = new OutboundMessage("BUY_AVATAR");
                    out.writeShort(avatarId);

                    GU.send(out, new ResponseProcessor() {
                        @Override
                        public void process(InboundMessage in) {
                            GU.getCPlayer().setAvatar(avatarUrl);

                            BuyAvatarDialog.this.hide();

                            GU.alert(StringUtil.replaceAll(
                                    GU.getString("CHANGE_AVATAR.COMPLETE"), "$itemName$", avatarName
                            ), 0);
                        }
                    }, true, true);
                });
    }

    /**
     * Every colCount-th button closes a row: with four columns, the fourth, eighth and later
     * multiples call row().
     */
    public void addAvatarButton(Button button) {
        avatarButtons.add(button);
        avatarTable.add(button).width(avatarWidth);
        if (avatarButtons.size() % colCount == 0) {
            avatarTable.row();
        }
    }

    @Override
    protected void setStage(Stage stage) {
        // The old stage is read before super.setStage replaces it. A call with the same stage
        // returns early, and only removal from a stage disposes the image bin.
        Stage oldStage = getStage();
        super.setStage(stage);
        if (oldStage == stage) return;

        if (getStage() == null) {
            bin.dispose();
        }
    }
}
