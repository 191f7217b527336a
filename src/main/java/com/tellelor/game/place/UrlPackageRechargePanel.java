/*
 * Builds a recharge panel whose package purchase is completed outside the game, either by opening
 * a link or by showing a downloaded image with payment details. submit sends the chosen package
 * and channel code, then acts on the display method in the reply. For the image case it loads the
 * picture asynchronously and passes it to showImageWithCaption, which uploads it to a texture and
 * opens a dialog. The texture belongs to the panel and is shared with the current dialog, so the
 * dialog's and the panel's setStage overrides both take part in releasing it once neither needs
 * it.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.dic.Dic;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.io.StringReader;

public class UrlPackageRechargePanel extends AbstractPackageRechargePanel {
    /**
     * Sent with every recharge request through getChannelCode.
     */
    private final String channelCode;
    /**
     * Optional title template; when non-empty, its $money$ placeholder takes the item's amount and
     * replaces the default item title.
     */
    private final String packageNameFormat;

    /**
     * Texture built from the last loaded image; null when nothing is held, and released only
     * through disposeImageTexture.
     */
    private Texture imageTexture;
    /**
     * The dialog currently showing imageTexture, kept so that only this dialog releases the
     * texture when it closes.
     */
    private AppDialog imageDialog;

    public UrlPackageRechargePanel(String channelCode, String packageNameFormat) {
        this.channelCode = channelCode;
        this.packageNameFormat = packageNameFormat;
    }

    @Override
    protected String formatItemTitle(PackageItem item) {
        // A null or empty template falls back to the inherited title.
        if (packageNameFormat != null && !packageNameFormat.isEmpty()) {
            return packageNameFormat.replace("$money$",
                    StringUtil.format(item.money, "#,###.##"));
        }
        return super.formatItemTitle(item);
    }

    @Override
    public String getString(String key) {
        // Keys are looked up under the RECHARGE_BY_URL prefix, so "CopyCode" resolves to
        // "RECHARGE_BY_URL.CopyCode".
        return GU.getString("RECHARGE_BY_URL." + key);
    }

    @Override
    public void submit(PackageItem item) throws Exception {
        // The request carries the item code and then the channel code; the reply is read in the
        // fixed order URL, display-method byte, metadata string.
        OutboundMessage request = new OutboundMessage("RECHARGE_BY_URL");
        request.writeAscii(item.code);
        request.writeAscii(getChannelCode());

        GU.send(request, (r, success, error) -> {
            if (success) {
                String url = r.readLongAscii();
                byte displayMethod = r.readByte();
                String metaData = r.readString();

                // After a successful reply, any display method other than the two constants is
                // ignored.
                if (displayMethod == OPEN_URL) {
                    GU.openCustomizedURI(url);
                }
                else if(displayMethod == SHOW_IMAGE_WITH_CAPTION) {
                    // The metadata is parsed as a Dic whose Header, Footer, Note, PhoneNum and
                    // Code entries fill the dialog; it is parsed before the download so the
                    // callback can capture it.
                    Dic captionDic = new Dic(new StringReader(metaData));

                    // The progress bar stays up until the image callback runs, which hides it
                    // whether or not a pixmap arrived; a null pixmap shows nothing more.
                    GU.showProgressBar(30);

                    GU.getApp().tc.loadExternalImage(url, pixmap -> {
                        GU.hideProgressBar();
                        if (pixmap != null) {
                            showImageWithCaption(pixmap, captionDic);
                        }
                    });
                }
            }

            return success;
        }, true, true);
    }

    private void showImageWithCaption(Pixmap pixmap, final Dic dic) {
        // Any texture from an earlier image is released before a new one is created, so the panel
        // holds one texture at a time.
        disposeImageTexture();

        // When the panel is no longer on a stage, no dialog is built, but the pixmap is still
        // disposed below.
        if (getStage() != null) {
            imageTexture = new Texture(pixmap);
            imageTexture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
            AppDialog d = new AppDialog(dic.getString("Header"), true) {
                @Override
                protected void setStage(Stage stage) {
                    super.setStage(stage);
                    // Only the dialog that is still current clears the reference and frees the
                    // texture, so an older, replaced dialog that closes later cannot release a
                    // newer image.
                    if (stage == null && UrlPackageRechargePanel.this.imageDialog == this) {
                        UrlPackageRechargePanel.this.imageDialog = null;
                        disposeImageTexture();
                    }
                }

                @Override
                protected void createUI(Table contentTable) {
                    Image image = new Image(UrlPackageRechargePanel.this.imageTexture);

                    Table infoTable = new VisTable();
                    infoTable.defaults().pad(6);

                    VisLabel footerLabel = new VisLabel(dic.getString("Footer"), "m-medium");
                    footerLabel.setWrap(true);

                    // Starts empty and later shows confirmation text after either copy button is
                    // used.
                    VisLabel statusLabel = new VisLabel("");
                    infoTable.add(statusLabel).colspan(2).top().width(420).row();
                    statusLabel.setWrap(true);

                    String note = dic.getString("Note");
                    if (note != null && !note.isEmpty()) {
                        VisLabel noteLabel = new VisLabel(note, "m-b-medium");
                        // The note blinks: it fades out over half a second, fades back in over
                        // half a second, then holds for one second, so each cycle lasts two
                        // seconds and repeats.
                        noteLabel.addAction(
                                Actions.forever(
                                        Actions.sequence(
                                                Actions.alpha(0, 0.5f),
                                                Actions.alpha(1, 0.5f),
                                                Actions.delay(1)
                                        )
                                )
                        );
                        noteLabel.setWrap(true);

                        contentTable.add(noteLabel).colspan(2).growX().row();
                    }

                    contentTable.add(image).size(480);

                    infoTable.add(footerLabel).colspan(2).top().width(420).row();

                    VisTable btnTbl = new VisTable();
                    btnTbl.defaults().pad(6);

                    VisTextButton btnCopyPhoneNum = new VisTextButton(UrlPackageRechargePanel.this.getString("CopyPhoneNum"));
                    GU.addClickCallback(btnCopyPhoneNum, () -> {
                        // Copies the PhoneNum entry of the metadata to the system clipboard and
                        // reports success in the status label.
                        Gdx.app.getClipboard().setContents(dic.getString("PhoneNum"));
                        statusLabel.setText(UrlPackageRechargePanel.this.getString("CopyPhoneNumSuccess"));
                    });
                    btnTbl.add(btnCopyPhoneNum);

                    VisTextButton btnCopyCode = new VisTextButton(UrlPackageRechargePanel.this.getString("CopyCode"));
                    GU.addClickCallback(btnCopyCode, () -> {
                        // Works like the phone-number button but copies the Code entry.
                        Gdx.app.getClipboard().setContents(dic.getString("Code"));
                        statusLabel.setText(UrlPackageRechargePanel.this.getString("CopyCodeSuccess"));
                    });
                    btnTbl.add(btnCopyCode);

                    infoTable.add(btnTbl).top().row();
                    infoTable.add(statusLabel).colspan(2).bottom().width(420).grow().row();

                    contentTable.add(infoTable).pad(12).padTop(0).top().grow().width(420);
                }
            };
            imageDialog = d;
            d.show(GU.getStage());
        }

        // The pixel data already sits in the texture, so the pixmap is freed whether or not a
        // dialog was shown.
        pixmap.dispose();
    }

    @Override
    protected void setStage(Stage stage) {
        Stage oldStage = getStage();
        super.setStage(stage);
        // Setting the same stage again needs no cleanup.
        if (oldStage == stage) return;

        // The texture is released when the panel leaves the stage, unless its dialog is still
        // open; an open dialog releases it when it closes.
        if (getStage() == null && imageDialog == null) {
            disposeImageTexture();
        }
    }

    private void disposeImageTexture() {
        if (imageTexture != null) {
            imageTexture.dispose();
            imageTexture = null;
        }
    }

    @Override
    public String getDataCommandCode() {
        return "GET_URL_RECHARGE_DATA";
    }

    @Override
    public String getChannelCode() {
        return channelCode;
    }

    /**
     * Display-method values compared with the byte read from the recharge reply.
     */
    public static final int OPEN_URL = 0;

    public static final int SHOW_IMAGE_WITH_CAPTION = 1;
}
