/*
 * Offers promotion codes 1 to 4 as image buttons, fades out and passes the chosen code to the
 * callback.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.ui.AppDialog;

public class PromotionDialog extends AppDialog {
    private final byte slotId;
    private final ArgCallback<Byte> callback;

    public PromotionDialog(byte slotId, ArgCallback<Byte> callback) {
        super(GU.getString("CHESS.PROMOTION_TITLE"), false);
        this.slotId = slotId;
        this.callback = callback;
    }

    @Override
    protected void createUI(Table contentTable) {
        for (byte i = 1; i < 5; i++) {
            final byte type = i;
            // Images are picked by slotId * 6 + type, so slot 1 with type 2 uses chess8.
            contentTable.add(UI.createImageButton("chess" + (slotId * 6 + type), () -> {
                fadeOut();
                callback.call(type);
            }));
        }
    }
}
