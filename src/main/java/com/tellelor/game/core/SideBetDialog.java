/*
 * Shows a modal side-bet panel built from a server data response: static show() sends the data
 * request, and its reply closes any previous dialog and builds a new one that parses player
 * records from the message. createUI then lays out one block per record. While the dialog is
 * shown, a socket handler for bet-created events updates the total and own-bet labels in place,
 * finding them by name. A non-negative remainSeconds adds a countdown bar that closes the dialog
 * at zero. A negative value shows committed and refunded amounts instead of a bet button. fadeOut
 * unregisters the handler, clears the shared instance and closes any open amount prompt.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;

import java.util.LinkedList;

public class SideBetDialog extends AppDialog {

    /**
     * Shared current dialog: show() fades out the previous one before storing the new one, and
     * fadeOut() sets it back to null.
     */
    private static SideBetDialog instance;

    /**
     * Kept in message order, so the panel's rows follow the server's record order.
     */
    private final LinkedList<SideBetRecord> sideBetRecords = new LinkedList<>();

    /**
     * Collects the player widgets made in createUI; they are disposed once the dialog is removed
     * from its stage.
     */
    private final DisposableBin bin = new DisposableBin();
    /**
     * Seconds left to bet, as read from the message. A negative value means betting is closed: no
     * countdown is made, the bet button is hidden and committed and refunded rows are shown
     * instead.
     */
    private final byte remainSeconds;
    private AbstractCountdown countdown;
    /**
     * Last amount prompt opened by a bet button; it is faded out before a new one opens and when
     * this dialog fades out.
     */
    private BetDialog betDialog;

    private SideBetDialog(InboundMessage message) throws Exception {
        super(GU.getString("SIDE_BET.TITLE"), true);

        // The leading int is read only to move past it; every read below must follow the server's
        // field order exactly or all later fields shift.
        message.readInt();
        remainSeconds = message.readByte();

        byte recordSize = message.readByte();
        // recordSize is a signed byte, so a count above 127 reads as negative and the loop adds
        // nothing.
        for (byte i = 0; i < recordSize; i++) {
            SideBetRecord record = new SideBetRecord();
            record.playerId = message.readLong();
            record.fullName = message.readString();
            record.avatar = message.readAscii();
            record.avatarId = message.readShort();
            record.chipBalance = message.readLong();
            record.starBalance = message.readLong();
            record.score = message.readLong();
            record.level = message.readByte();
            record.totalBetAmount = message.readLong();
            record.myBetAmount = message.readLong();
            record.myCommittedBetAmount = message.readLong();

            sideBetRecords.add(record);
        }
        if (remainSeconds >= 0) {
            // Converts to milliseconds, e.g. 15 seconds gives 15000; a byte is at most 127, so the
            // product fits easily in an int.
            countdown = new AbstractCountdown(remainSeconds * 1000) {
                private final Drawable before = GU.getDrawable("progress_before");
                private final Drawable after = GU.getDrawable("progress_after");
                // Latches the end so onFinished runs only once, even though draw keeps being
                // called after time runs out.
                private boolean finished = false;

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    float rate;
                    if (finished) {
                        rate = 0;
                    } else {
                        long passed = getPassed();
                        if (passed >= duration) {
                            rate = 0;
                        } else {
                            // Fraction of time left, e.g. duration 10000 with 2500 passed gives
                            // 0.75.
                            rate = (float) (duration - passed) / duration;
                        }
                        if (rate == 0) {
                            finished = true;
                            onFinished();
                        }
                    }
                    // Keeps 8 pixels at each end of the bar: with width 216 and rate 0.75 the
                    // filled part is 0.75*200+8 = 158 and the rest gets 58; at rate 0 the filled
                    // part is 8 wide.
                    float currentWidth = rate * (getWidth() - 16) + 8;
                    before.draw(batch, getX(), getY(), currentWidth, getHeight());
                    after.draw(batch, getX() + currentWidth, getY(), getWidth() - currentWidth, getHeight());
                }

                public void onFinished() {
                    // only close if this dialog is still the current one
                    if (instance == SideBetDialog.this) {
                        SideBetDialog.this.fadeOut();
                    }
                }
            };
        }
    }

    @Override
    protected void createUI(Table panel) {
        Table table = panel;
        getButtonsTable().pad(0);
        panel.pad(20, 52, 32, 52);
        // With more than two records the rows go into an inner table that is later wrapped in a
        // vertical scroll pane; otherwise they go straight into the panel.
        if (sideBetRecords.size() > 2) {
            table = new Table();
        }
        table.defaults().space(12);
        for (SideBetRecord record : sideBetRecords) {
            PlayerImpl player = new PlayerImpl(record.playerId, record.fullName, true, Player.determineAvatar(record.avatar, record.avatarId), record.score, record.level, record.chipBalance, record.starBalance, false);
            bin.put(player);
            Place currentPlace = GU.currentPlace;
            // The zone id for the profile callback is null when there is no current place or it
            // has no zone.
            Zone zone = currentPlace == null ? null : GU.currentPlace.findZone();
            GU.addClickCallback(player, new ShowProfileCallback(record.playerId,
                zone == null ? null : zone.getId()));

            Table userPanel = new Table().padBottom(32).padTop(-16);
            userPanel.background(((NinePatchDrawable) GU.getDrawable("rect")).tint(new Color(0x43a6ac33)));
            userPanel.add(player);

            table.add(userPanel).width(200);

            Table tableBets = new Table();
            tableBets.defaults().space(8);
            addCaptionLabel(tableBets, "SIDE_BET.TOTAL_BET");
            // Label names carry the player id so the SIDE_BET.CREATED handler can find them with
            // findActor and update them.
            addValueLabel(tableBets, "total" + record.playerId, record.totalBetAmount);
            tableBets.row();

            addCaptionLabel(tableBets, "SIDE_BET.CPLAYER_BET");
            addValueLabel(tableBets, "myBet" + record.playerId, record.myBetAmount);
            tableBets.row();

            // Betting closed: the refunded amount is bet minus committed, e.g. 5000 bet and 3000
            // committed shows 2000. No handler updates these labels.
            if (remainSeconds < 0) {
                addCaptionLabel(tableBets, "SIDE_BET.COMMITTED_BET");
                addValueLabel(tableBets, "commitedBet" + record.playerId, record.myCommittedBetAmount, 0xffff44ff);
                tableBets.row();

                addCaptionLabel(tableBets, "SIDE_BET.REFUNDED_BET");
                addValueLabel(tableBets, "refundedBet" + record.playerId, record.myBetAmount - record.myCommittedBetAmount);
            } else {
                tableBets.add(UI.createTextButton(GU.getString("SIDE_BET.BET"), "btn_red", () -> {
                    ArgCallback<Long> insertChip = value -> {
                        // A cancelled prompt (null) or a non-positive amount sends nothing.
                        if (value != null && value > 0) {
                            OutboundMessage args = new OutboundMessage("SIDE_BET.BET");
                            args.writeLong(record.playerId);
                            args.writeLong(value);
                            GU.send(args, new DefaultResponseHandler(), true, true);
                        }
                    };
                    if (betDialog != null) {
                        betDialog.fadeOut();
                    }
                    // The chip balance is capped at Integer.MAX_VALUE because the prompt takes an
                    // int maximum.
                    betDialog = BetDialog.prompt(GU.getString("SIDE_BET.AMOUNT"), 0, 0,
                            (int) Math.min(GU.getCPlayer().getChipBalance(), Integer.MAX_VALUE), 1000, insertChip
                    );
                })).height(60).fill().padTop(12).colspan(2);
            }

            table.add(tableBets).padLeft(12).row();
        }
        // Packing first gives the inner table its preferred width, which then sizes the scroll
        // pane cell; the height depends on orientation.
        if (sideBetRecords.size() > 2) {
            table.pack();
            VisScrollPane scrollPane = new VisScrollPane(table);
            scrollPane.setScrollingDisabled(true, false);
            panel.add(scrollPane).size(table.getWidth(), GU.landscapeMode() ? 420 : 520);
        }
        if (countdown != null) {
            if (sideBetRecords.size() > 2) {
                panel.row();
            }
            Cell<?> cell = panel.add(countdown).height(20).padTop(6).growX();
            // In the direct layout each record row has two cells, the user panel and the bets
            // table, so a colspan of 2 makes the bar span both.
            if (sideBetRecords.size() <= 2) {
                cell.colspan(2);
            }
        }
    }

    private void addCaptionLabel(Table tableBets, String captionKey) {
        tableBets.add(new VisLabel(GU.getString(captionKey))).growX();
    }

    private VisLabel addValueLabel(Table tableBets, String name, long value) {
        VisLabel valueLabel;
        // The raw amount is kept as a Long user object so that updates can add to the exact number
        // instead of parsing formatted text.
        tableBets.add(valueLabel = new VisLabel(StringUtil.formatMoney(value))).width(56);
        valueLabel.setName(name);
        valueLabel.setUserObject(value);
        valueLabel.setAlignment(Align.right);
        return valueLabel;
    }

    private void addValueLabel(Table tableBets, String name, long value, int color) {
        // The color is an RGBA8888 int, applied to the label's own color after it is added.
        addValueLabel(tableBets, name, value).getColor().set(color);
    }

    @Override
    public VisDialog show(Stage stage, Runnable action) {
        // The handler is registered on every show and removed in fadeOut. It reads the bettor id,
        // the target player id and the amount, in that order.
        GU.getWebSocketClient().registerHandler("SIDE_BET.CREATED", (type, message) -> {
            long playerId = message.readLong();
            long targetId = message.readLong();
            long amount = message.readLong();

            VisLabel valueLabel = findActor("total" + targetId);
            if (valueLabel != null) {
                long total = (Long) valueLabel.getUserObject() + amount;
                valueLabel.setUserObject(total);
                valueLabel.setText(StringUtil.formatMoney(total));
            }

            // The total changes for any bettor, but the own-bet label changes only when the bettor
            // is the current player.
            if (playerId == GU.getCPlayer().getId()) {
                valueLabel = findActor("myBet" + targetId);
                if (valueLabel != null) {
                    long myBet = (Long) valueLabel.getUserObject() + amount;
                    valueLabel.setUserObject(myBet);
                    valueLabel.setText(StringUtil.formatMoney(myBet));
                }
            }
        });
        return super.show(stage, action);
    }

    @Override
    public void fadeOut() {
        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        if (wsc != null) {
            wsc.unregisterHandler("SIDE_BET.CREATED");
        }
        // With the instance cleared, this dialog's countdown no longer counts as current and will
        // not fade it out again.
        instance = null;
        if (betDialog != null) {
            betDialog.fadeOut();
        }
        super.fadeOut();
    }

    /**
     * Only sends the request; the dialog is built and shown when the reply reaches the processor
     * below.
     */
    public static void show() {
        GU.send(new OutboundMessage("SIDE_BET.GET_DATA"), new ResponseProcessor() {
            @Override
            public void process(InboundMessage message) throws Exception {
                if (SideBetDialog.instance != null) {
                    SideBetDialog.instance.fadeOut();
                }
                SideBetDialog.instance = new SideBetDialog(message);
                GU.showDialog(SideBetDialog.instance);
            }
        }, true, true);
    }

    @Override
    protected void setStage(Stage stage) {
        Stage oldStage = getStage();
        super.setStage(stage);
        // A call with the same stage does nothing; only removal to no stage disposes the bin.
        if (oldStage == stage) return;
        if (getStage() == null) {
            bin.dispose();
        }
    }

    /**
     * Plain holder filled by the constructor in wire order.
     */
    static class SideBetRecord {
        public String avatar;
        public String fullName;
        public long playerId;
        public long totalBetAmount;
        public long myBetAmount;
        public long myCommittedBetAmount;
        public short avatarId;
        public long chipBalance;
        public long starBalance;
        public long score;
        public byte level;
    }
}
