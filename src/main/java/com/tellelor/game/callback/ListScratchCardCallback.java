/*
 * Shows a dialog that lists scratch cards fetched from the server. The panel writes the requested
 * quantity into its request and loads its data when the dialog builds its UI. It also restyles
 * rows: single-column data cells get bottom padding, and the TRANS_ID attribute becomes a
 * highlighted heading row.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.RemoteDataGridPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class ListScratchCardCallback implements Callback {

    private final String caption;
    private final byte quantity;

    public ListScratchCardCallback(String caption, byte quantity) {
        this.caption = caption;
        this.quantity = quantity;
    }

    @Override
    public void call() throws Exception {
        // A null or empty caption falls back to the localized LIST_SCRATCH_CARD title.
        String title = caption != null && !caption.isEmpty() ? caption : GU.getString("LIST_SCRATCH_CARD");
        GU.showDialog(new AppDialog(title, true) {

            final RemoteDataGridPanel panel = new RemoteDataGridPanel(new VisTable(), "LIST_SCRATCH_CARD", 3) {

                @Override
                protected void fillRequestParameter(OutboundMessage message) throws Exception {
                    // The byte quantity is widened to a short on the wire, so 5 goes out as 5 and
                    // -1 stays -1 through sign extension.
                    message.writeShort(quantity);
                }

                @Override
                protected Cell addDataAttr(Table row, Object[] attr, int align, int colspan) {
                    Cell cell = super.addDataAttr(row, attr, align, colspan);
                    // Only cells spanning one column get the 24 px bottom gap; wider cells keep
                    // the parent's layout.
                    if (colspan == 1) {
                        cell.padBottom(24f);
                    }

                    return cell;
                }

                @Override
                protected Cell addItemAttr(Table cell, RemoteDataPanel.Column attr, String left, String right) {
                    // For TRANS_ID the left text is dropped and the right value is shown alone,
                    // prefixed with "#" inside colour markup, so right "42" renders as #42. The
                    // row() call ends the row, so the following attribute starts on a new line.
                    if (attr.code.equals("TRANS_ID")) {
                        Cell result = cell.add(new VisLabel("[#ffcc00]#" + right + "[]", "m-large")).growX();
                        cell.row();
                        return result;
                    }

                    return super.addItemAttr(cell, attr, left, right);
                }

            };

            @Override
            protected void createUI(Table main) {
                // Landscape gives the panel 800 by 460; other orientations get a 520 square.
                main.add(panel).size(
                        GU.landscapeMode() ? 800f
                                : 520f,
                        GU.landscapeMode() ? 460f
                                : 520f);

                // A failed load goes to GU.handleException, so the exception does not escape
                // createUI and the dialog still shows.
                try {
                    panel.loadData();
                } catch (Exception ex) {
                    GU.handleException(ex);
                }
            }

        });

    }
}
