/*
 * Shows a list of past withdrawals with two tabs that switch the list between the card-store and
 * wallet targets. Each tab click checks its own button, unchecks the other, stores the target and
 * reloads the list. The list's request then carries that target and the constructor's currency
 * ahead of the base class's parameters.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.RemoteDataListPanel;
import com.tellelor.game.ui.RemoteDataPanel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class WithdrawHistoryPanel extends VisTable {
    /**
     * The list's request builder reads this field, so it must be set before loadData; search does
     * this.
     */
    private String target;

    private final RemoteDataPanel contentPanel;

    public WithdrawHistoryPanel(final int currency) {
        contentPanel = new RemoteDataListPanelEx(new VisTable(), "LIST_WITHDRAW_TRANS") {
            @Override
            protected void fillRequestParameter(OutboundMessage request)
                    throws Exception {
                // The target and the currency byte go first, before whatever the base class
                // writes.
                request.writeAscii(WithdrawHistoryPanel.this.target);
                request.writeByte((byte) currency);

                super.fillRequestParameter(request);
            }
        };

        Table tbl1 = new VisTable();
        {
            // Both tabs share this style: the checked tab gets the green tab drawable and white
            // text, and the other shows grey text.
            VisTextButton.VisTextButtonStyle buttonStyle = new VisTextButton.VisTextButtonStyle();
            buttonStyle.checked = GU.getDrawable("btn_tab_green");
            buttonStyle.font = GU.getFont("medium");
            buttonStyle.fontColor = Color.GRAY;
            buttonStyle.checkedFontColor = Color.WHITE;

            final VisTextButton btn1 = new VisTextButton(GU.getString("WITHDRAW_HISTORY.CARD_STORE"), buttonStyle);
            VisTable tmpTbl = new VisTable();
            tmpTbl.background(GU.getDrawable("bg_tab"));
            tmpTbl.add(btn1).size(200, 56);
            tbl1.add(tmpTbl).row();

            final VisTextButton btn2 = new VisTextButton(GU.getString("WITHDRAW_HISTORY.WALLET"), buttonStyle);
            tmpTbl = new VisTable();
            tmpTbl.background(GU.getDrawable("bg_tab"));
            tmpTbl.add(btn2).size(200, 56);
            tbl1.add(tmpTbl).padTop(12).row();

            add(tbl1).pad(12);
            add(contentPanel).grow();

            GU.addClickCallback(btn1, () -> {
                btn2.setChecked(false);
                btn1.setChecked(true);

                search("CARD_STORE");
            });

            GU.addClickCallback(btn2, () -> {
                btn2.setChecked(true);
                btn1.setChecked(false);

                search("WALLET");
            });

            // The panel opens on the card-store tab and loads it at once.
            btn1.setChecked(true);
            search("CARD_STORE");
        }
    }

    private void search(String target) {
        this.target = target;
        // Reset clears the earlier results before the new target loads; load errors go to the
        // general exception handler.
        contentPanel.reset();
        try {
            contentPanel.loadData();
        } catch (Exception ex) {
            GU.handleException(ex);
        }
    }

    public static class RemoteDataListPanelEx extends RemoteDataListPanel {
        public RemoteDataListPanelEx(VisTable tbl0, String cmd) {
            super(tbl0, cmd);
        }

        @Override
        public String getDateFormat() {
            // Times show as hour:minute, then day/month and a two-digit year.
            return "HH:mm - dd/MM/yy";
        }
    }
}
