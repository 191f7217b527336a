/*
 * Asks the user to confirm navigating to a URI. Without a background URL, it uses the stock
 * GU.confirm dialog with YES/NO fallback captions. With one, it loads the image asynchronously,
 * turns it into a Texture, and builds a custom dialog that uses the texture as its window
 * background and may show a countdown. The texture is disposed once that dialog leaves the stage.
 * The force flag skips the outside-tap, Escape and close-button dismissals.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.DigitalCountdown;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowConfirmNavigateCallback implements Callback {

    private final String url;
    private final String message;
    private final String positiveCaption;
    private final String negativeCaption;
    /**
     * Values above zero add a countdown row; zero or less shows none.
     */
    private final long remainDuration;
    private final String bgUrl;
    private final boolean force;

    public ShowConfirmNavigateCallback(String url, String message, String positiveCaption, String negativeCaption, long remainDuration, String bgUrl, boolean force) {
        this.url = url;
        this.message = message;
        this.positiveCaption = positiveCaption;
        this.negativeCaption = negativeCaption;
        this.remainDuration = remainDuration;
        this.bgUrl = bgUrl;
        this.force = force;
    }

    @Override
    public void call() throws Exception {
        if ((bgUrl != null) && (!bgUrl.isEmpty())) {
            GU.getApp().tc.loadExternalImage(bgUrl, new ArgCallback<Pixmap>() {
                @Override
                public void call(Pixmap pixmap) {
                    // The pixmap is disposed right after the Texture is created from it; from then
                    // on the dialog owns the texture and frees it in setStage.
                    Texture bgTexture = new Texture(pixmap);
                    pixmap.dispose();
                    showConfirmDialog(bgTexture);
                }
            });
        } else {
            // This path uses only message, the captions and url; remainDuration and force have no
            // effect here.
            GU.confirm(message, StringUtil.nvlEx(positiveCaption, "YES"), StringUtil.nvlEx(negativeCaption, "NO"), new OpenCustomizedUriCallback(url));
        }
    }

    private void showConfirmDialog(final Texture bgTexture) {
        bgTexture.setFilter(GU.MIN_FILTER, GU.MAG_FILTER);
        Window.WindowStyle style = new Window.WindowStyle();
        style.background = new TextureRegionDrawable(bgTexture);
        // The 80 px borders on each side become the window's padding, keeping content inside the
        // image's frame.
        style.background.setTopHeight(80);
        style.background.setBottomHeight(80);
        style.background.setLeftWidth(80);
        style.background.setRightWidth(80);
        style.stageBackground = GU.getDrawable("dialog_stage_bg");
        style.titleFont = GU.getFont("b-large");

        final AppDialog dialog = new AppDialog("", style) {
            @Override
            protected void createUI(Table table) {

                if ((message != null) && (!message.isEmpty())) {
                    VisLabel label = new VisLabel(message, "m-medium");
                    label.setAlignment(Align.center);
                    label.setWrap(true);
                    table.add(label).growX();
                }

                this.addButton(positiveCaption, -1, new Callback() {

                    @Override
                    public void call() {
                        GU.getApp().openCustomizedURI(url);
                    }
                });

                // The countdown goes in a new row of the content table below the message, with 4
                // px above and 18 px below.
                if (remainDuration > 0) {
                    VisLabel label = new VisLabel("", "utm-neutra-medium", Color.YELLOW);
                    label.setAlignment(Align.center);
                    label.setWidth(160f);

                    DigitalCountdown countdown = new DigitalCountdown(remainDuration, null, label);
                    countdown.setShowHour(true);

                    table.row();
                    table.add(countdown).pad(4f, 0, 18f, 0);
                }

                // The negative button appears only for a non-empty caption and carries no callback
                // of its own.
                if ((negativeCaption != null) && (!negativeCaption.isEmpty())) {
                    this.addButton(negativeCaption, 0, null);
                }
            }

            @Override
            protected void setStage(Stage stage) {
                // The previous stage is recorded so the texture is released only on a real detach.
                // Attaching (null to stage) or re-setting the same stage keeps it, while removal
                // (stage to null) disposes it.
                Stage oldStage = getStage();
                super.setStage(stage);
                if (oldStage == stage) return;
                if (getStage() == null) {
                    bgTexture.dispose();
                }
            }
        };

        if (force == false) {
            dialog.addListener(new InputListener() {

                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Coordinates are local to the dialog, so a point such as x = -10, or y above
                    // the height, lies outside and fades the dialog out. Returning false for
                    // inside touches leaves them to the dialog's children.
                    if ((x < 0) || (x > dialog.getWidth()) || (y < 0) || (y > dialog.getHeight())) {
                        dialog.fadeOut();
                        return true;
                    }

                    return false;
                }
            });

            dialog.closeOnEscape();
            dialog.addCloseButton();
        }

        // With keep-within-stage off, the dialog's size and position are not clamped to the stage
        // bounds.
        dialog.setKeepWithinStage(false);
        GU.showDialog(dialog);
    }
}
