/*
 * Builds a form for withdrawing chip balance as scratch cards: the player picks a card type, a
 * denomination and a quantity, sees the chip cost and submits. The constructor asks the server for
 * card types and denominations, fills the card-type box and then builds the form. Select-box
 * listeners chain each step: card type refreshes the denomination list, denomination refreshes the
 * quantity list, and any change refreshes the cost label. A withdrawal takes two requests:
 * initTransaction starts it and, depending on the reply, asks PhoneVerifier for a code before
 * callWithdraw confirms. All requests use WITHDRAW_BY_SC and differ by their first byte: 3 loads
 * data, 1 starts, 2 confirms.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.App;
import com.tellelor.game.Artist;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.PhoneVerifier;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WithdrawBySCPanel extends VisTable {
    /**
     * Items carry the full CardType, so its allowed denominations are at hand when the selection
     * changes.
     */
    private final VisSelectBox<SelectBoxItem<CardType>> cardTypeInput = new VisSelectBox<>();

    private final VisSelectBox<SelectBoxItem<Denomination>> denominationInput = new VisSelectBox<>();

    /**
     * Quantities run from 1 up to the card type's limit, capped at 5.
     */
    private final VisSelectBox<SelectBoxItem<Short>> quantityInput = new VisSelectBox<>();

    /**
     * Cell holding mainInputTable; layoutUI sets it and showMainInputForm reuses it to put the
     * form back.
     */
    private Cell<Actor> contentCell;

    /**
     * layoutUI replaces this label with a new one; updateExpectedAmount writes to whichever label
     * is current.
     */
    private VisLabel costLabel = new VisLabel("0", new Color(0xFFCC01FF));

    private final VisTable mainInputTable = new VisTable();

    /**
     * Every denomination the server offers, in server order; it stays null until the data reply
     * arrives, and both cardTypeChanged and layoutUI iterate it.
     */
    private List<Denomination> denominations;

    public WithdrawBySCPanel() throws Exception {
        OutboundMessage request = new OutboundMessage("WITHDRAW_BY_SC");
        // Sub-command 3 asks for the card-type and denomination lists.
        request.writeByte((byte) 3);
        GU.send(request, new ResponseProcessor() {
            @Override
            public void process(InboundMessage msg) throws Exception {
                List<CardType> cardTypes = new LinkedList<>();
                // The reply holds a count of card types, each with an ascii code, a name and a
                // count of integer pairs, then a count of denominations, each with a value, an
                // ascii name and a rate in thousandths.
                byte cardTypeCount = msg.readByte();
                for (byte i = 0; i < cardTypeCount; i++) {
                    CardType cardType = new CardType();
                    cardType.code = msg.readAscii();
                    cardType.name = msg.readString();

                    byte denominationCount = msg.readByte();
                    for (byte j = 0; j < denominationCount; j++) {
                        // The key is the denomination value; the mapped integer later becomes the
                        // quantity limit in denominationChanged.
                        cardType.denominations.put(msg.readInt(), msg.readInt());
                    }

                    cardTypes.add(cardType);
                }

                denominations = new LinkedList<>();
                byte denominationCount = msg.readByte();
                for (byte i = 0; i < denominationCount; i++) {
                    Denomination d = new Denomination();
                    d.value = msg.readInt();
                    d.name = msg.readAscii();
                    // The rate arrives scaled by 1000, so a received 1500 becomes 1.5 chips per
                    // card.
                    d.exchangeRate = msg.readInt() / 1000.0;

                    denominations.add(d);
                }

                Array<SelectBoxItem<CardType>> itemList = new Array<>();
                for (CardType cardType : cardTypes) {
                    // Names are upper-cased for display only; the CardType keeps its name as
                    // received.
                    itemList.add(new SelectBoxItem<>(cardType.name.toUpperCase(), cardType));
                }
                cardTypeInput.setItems(itemList);

                // Called directly once because the listeners below are not attached yet; this
                // fills the denomination and quantity boxes for the initial card-type selection.
                cardTypeChanged();
                denominationChanged();

                cardTypeInput.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        cardTypeChanged();
                    }
                });

                denominationInput.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        denominationChanged();
                    }
                });

                // This listener is added after the specific ones, so on a card-type change the
                // denomination list is rebuilt before the cost is recomputed.
                ChangeListener l = new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        updateExpectedAmount();
                    }
                };
                cardTypeInput.addListener(l);
                denominationInput.addListener(l);
                quantityInput.addListener(l);

                // The form is built only after the data reply, because the price table needs the
                // denominations.
                layoutUI();
            }
        }, true, true);

    }

    /**
     * Rebuilds the denomination list from the denominations whose value is a key in the selected
     * card type's map, in server order; no selection or a null card type gives an empty list.
     */
    public void cardTypeChanged() {
        Array<SelectBoxItem<Denomination>> itemList = new Array<>();

        SelectBoxItem<CardType> cardTypeItem = cardTypeInput.getSelected();
        if (cardTypeItem != null) {
            CardType cardType = cardTypeItem.getValue();
            if (cardType != null) {
                for (Denomination d : denominations) {
                    if (cardType.denominations.containsKey(d.value)) {
                        itemList.add(new SelectBoxItem<>(d.name, d));
                    }
                }
            }
        }

        denominationInput.setItems(itemList);
    }

    /**
     * Rebuilds the quantity list for the selected card type and denomination, then refreshes the
     * cost.
     */
    public void denominationChanged() {
        Array<SelectBoxItem<Short>> itemList = new Array<>();

        SelectBoxItem<CardType> cardTypeItem = cardTypeInput.getSelected();
        SelectBoxItem<Denomination> denominationItem = denominationInput.getSelected();

        if (cardTypeItem != null && denominationItem != null) {
            Denomination selectedD = denominationItem.getValue();
            CardType cardType = cardTypeItem.getValue();
            if (cardType != null) {
                // A denomination the card type does not list yields null and an empty quantity
                // list.
                Integer quantity = cardType.denominations.get(selectedD.value);
                if (quantity != null) {
                    // A limit of 8 offers 1 to 5, a limit of 3 offers 1, 2 and 3, and a limit of 0
                    // or below offers nothing.
                    if (quantity > 5) {
                        quantity = 5;
                    }
                    for (short i = 1; i <= quantity; i++) {
                        itemList.add(new SelectBoxItem<>(String.valueOf(i), i));
                    }
                }
            }
        }

        quantityInput.setItems(itemList);

        updateExpectedAmount();
    }

    /**
     * Builds the form in two columns, with the balance, the three select boxes and the cost on the
     * left and a price per denomination on the right; the continue and my-card buttons go on the
     * row below.
     */
    public void layoutUI() {
        CPlayer player = GU.getCPlayer();

        // When the app requires a verified phone and the player has none, a message is shown
        // instead and layoutUI is handed over as its callback; the form and contentCell are not
        // set up on this pass.
        if (App.phoneVerificationRequired && !player.isVerified()) {
            UI.addPhoneVerificationRequiredMessage(this, this::layoutUI);
            return;
        }

        mainInputTable.defaults().space(24);

        Table tbl1 = new VisTable();
        tbl1.defaults().space(12);
        {
            Table balanceGroup = new VisTable().pad(12);
            tbl1.add(balanceGroup).growX().fill().row();
            balanceGroup.background("black");

            VisLabel l = new VisLabel(getString("AVAILABLE"), "m-large");
            l.setAlignment(Align.left);
            l.setColor(new Color(0x999999FF));
            balanceGroup.add(l).expandX().fill();

            l = new VisLabel(StringUtil.formatLongMoney(player.getChipBalance()), "m-large");
            l.setAlignment(Align.right);
            l.setColor(new Color(0xFCCC00FF));
            balanceGroup.add(l).expandX().fill();
        }

        tbl1.add(cardTypeInput).growX().fill().row();
        tbl1.add(denominationInput).growX().fill().row();
        tbl1.add(quantityInput).growX().fill().row();

        {
            Table balanceGroup = new VisTable().pad(12);
            tbl1.add(balanceGroup).growX().fill().row();
            balanceGroup.background("black");

            VisLabel l = new VisLabel(getString("COST"), "m-large");
            l.setAlignment(Align.left);
            l.setColor(new Color(0x999999FF));
            balanceGroup.add(l).expandX().fill();

            // The label starts with the balance text, but updateExpectedAmount overwrites it right
            // after the column is added.
            costLabel = new VisLabel(StringUtil.formatLongMoney(player.getChipBalance()), "m-large");
            costLabel.setAlignment(Align.right);
            costLabel.setColor(new Color(0xFCCC00FF));
            // The cell's actor is stored back so that later cost updates reach the label now on
            // screen.
            costLabel = balanceGroup.add(costLabel).expandX().fill().getActor();
        }
        mainInputTable.add(tbl1).width(380);
        updateExpectedAmount();

        Table tbl2 = new Table().top();
        {
            addHeaderCell(tbl2, getString("DENOMINATION"));
            addHeaderCell(tbl2, getString("PRICE"));
            tbl2.row();
        }
        int counter = 0;
        for (Denomination d : denominations) {
            // Row styles alternate, with the first row using the even style.
            int s = counter % 2;
            String style1 = s == 0 ? "table_row_even" : "table_row_odd";
            String style2 = s == 0 ? "table_row_even_yellow" : "table_row_odd_yellow";
            addDataCell(tbl2, d.name, style1);
            // The price column shows the rate truncated to whole chips, so a rate of 1.5 appears
            // as 1.
            addDataCell(tbl2, StringUtil.formatLongMoney((long)d.exchangeRate), style2);
            tbl2.row();

            counter++;
        }
        mainInputTable.add(tbl2).width(380).top();
        mainInputTable.row();

        {
            String text = getString("CONTINUE");
            mainInputTable.add(UI.createTextButton(text, "btn_positive", this::initTransaction))
                    .size(160, 64);

            text = getString("MY_CARD");
            mainInputTable.add(
                    UI.createTextButton(text,
                            Artist.getActionButtonStyle(),
                            new ListScratchCardCallback(null, (byte) 20)))
                    .height(64);
        }

        // The form is attached once; showMainInputForm later puts the same table back into this
        // cell.
        contentCell = add(mainInputTable);
    }

    private void showMainInputForm() {
        contentCell.setActor(mainInputTable);
    }

    /**
     * Sends sub-command 1 with the card-type code, denomination value and quantity, only when all
     * three boxes have a selection; otherwise nothing is sent.
     */
    private void initTransaction() throws Exception {
        SelectBoxItem<CardType> ct = cardTypeInput.getSelected();
        SelectBoxItem<Denomination> d = denominationInput.getSelected();
        SelectBoxItem<Short> q = quantityInput.getSelected();

        if (ct != null && d != null && q != null) {
            OutboundMessage req = new OutboundMessage("WITHDRAW_BY_SC");
            req.writeByte((byte) 1);

            final CardType cardType = ct.getValue();
            final Denomination denomination = d.getValue();
            final short quantity = q.getValue();

            req.writeAscii(cardType.code);
            req.writeInt(denomination.value);
            req.writeShort(quantity);

            GU.send(req, (r, success, error) -> {
                if (success) {
                    try {
                        // The reply carries a hint for the verifier and a verification method;
                        // method 1 asks the player for a code through PhoneVerifier, and any other
                        // value confirms at once with an empty code.
                        String verifyHint = r.readAscii();
                        byte verificationMethod = r.readByte();
                        if (verificationMethod == 1) {
                            PhoneVerifier verifier = GU.getApp().getPhoneVerifier();
                            verifier.verify(
                                    getString("TITLE"),
                                    new LinkedHashMap<String, String>() {{
                                        put(getString("CARD_TYPE"), cardType.code);
                                        put(getString("DENOMINATION"), String.valueOf(denomination.value));
                                        put(getString("QUANTITY"), String.valueOf(quantity));
                                    }},
                                    verifyHint,
                                    code -> {
                                        // A cancelled or empty code ends the flow without sending
                                        // the confirmation.
                                        if (code != null && !code.isEmpty()) {
                                            callWithdraw(code);
                                        }
                                    }
                            );
                        }
                        else {
                            callWithdraw("");
                        }
                    } catch (Exception e) {
                        GU.alert(e.getMessage(), 0);
                        e.printStackTrace();
                    }
                }
                return success;
            }, true, true);
        }
    }

    /**
     * Sends sub-command 2 with the verification code, which is empty when none was required.
     */
    public void callWithdraw(String code) throws Exception {
        OutboundMessage request = new OutboundMessage("WITHDRAW_BY_SC");
        request.writeByte((byte) 2);
        request.writeLongAscii(code);

        GU.send(request, (r, success, error) -> {
            if (success) {
                updateExpectedAmount();
            }
            // The main form is restored whether or not the confirmation succeeded.
            showMainInputForm();

            return success;
        }, false, true);
    }

    /**
     * Computes the cost as quantity times the denomination's rate, truncated to a long: 3 cards at
     * rate 1.5 give 4.5, shown as 4. An incomplete selection, or an exception during the
     * calculation, leaves the label empty.
     */
    public void updateExpectedAmount() {
        String container = "";
        try {
            SelectBoxItem<Denomination> item = denominationInput.getSelected();
            SelectBoxItem<Short> quantityItem = quantityInput.getSelected();
            if (item != null && quantityItem != null) {
                Denomination d = item.getValue();
                long totalChip =
                        (long) (quantityItem.getValue() * d.exchangeRate);
                container = StringUtil.formatLongMoney(totalChip);
            }
        } catch (Exception e){
            // Do nothing
        }
        costLabel.setText(container);
    }

    /**
     * Header and data cells are centred and stretch to share the row width.
     */
    protected Cell<VisLabel> addHeaderCell(Table tbl, String label) {
        VisLabel l = new VisLabel(label, "table_row_hdr");
        l.setAlignment(Align.center);
        return tbl.add(l).growX().fill();
    }

    protected Cell<VisLabel> addDataCell(Table tbl, String label, String style) {
        VisLabel l = new VisLabel(label, style);
        l.setAlignment(Align.center);
        return tbl.add(l).growX().fill();
    }

    /**
     * Keys are looked up under the WITHDRAW_BY_SC prefix, so "COST" resolves to
     * "WITHDRAW_BY_SC.COST".
     */
    private String getString(String key) {
        return GU.getString("WITHDRAW_BY_SC." + key);
    }

    /**
     * One server-defined denomination: its display name, the value sent in requests, and chips per
     * card.
     */
    private static class Denomination {
        public String name;

        public int value;

        public double exchangeRate;
    }

    /**
     * A card type with the integers used as quantity limits, keyed by denomination value; the
     * TreeMap keeps those keys in ascending order.
     */
    private static class CardType {
        public String code;

        public String name;

        public Map<Integer, Integer> denominations = new TreeMap<>();
    }
}
