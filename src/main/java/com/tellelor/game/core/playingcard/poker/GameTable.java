/*
 * Runs the poker variant of the card table screen. It adds poker actors (pot bet slot, dealer
 * image, deal cursor, buy-in button and logo) and places them for landscape or portrait. Server
 * commands registered in doCreateHandlers update card lines, action icons and bet slots.
 * loadBoardData rebuilds the whole board from a snapshot, and fillBoardState drives the raise
 * dialog. Three fields carry betting state between these paths: maxBetAmount (the highest total
 * stake seen this match), availableAmount (the local player's amount from the last snapshot) and
 * lastBetAmount (the last confirmed raise). The handlers stay live from doCreateHandlers until
 * destroyHandlers.
 */
package com.tellelor.game.core.playingcard.poker;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.BuyInDialog;
import com.tellelor.game.core.Chip;
import com.tellelor.game.core.Zone;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.Player;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Extends the generic playing-card table of the same simple name, so the superclass has to be
 * written fully qualified.
 */
public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
    private Button buyInButton;
    private VisImage dealer;
    private VisImage dealCursor;
    private BetSlot potBetSlot;
    private PokerBetDialog betDialog;
    /**
     * Set only in loadBoardData, from the betAmt the snapshot gives for the local player's seat.
     * fillBoardState subtracts maxBetAmount from it to get the raise ceiling.
     */
    private int availableAmount = 0;
    /**
     * Highest total stake seen this match. loadMatchStartedData resets it to 0, and both the RAISE
     * handler and loadBoardData only ever raise it. The RAISE handler compares against it to
     * choose between the raise and call icons.
     */
    private int maxBetAmount = 0;
    private final int rate;
    /**
     * Last confirmed raise amount, reused as the dialog's starting value. showBetDialog clamps it
     * into [rate, available] before each use.
     */
    private long lastBetAmount;

    public VisImage logoImage;

    public GameTable(String screenName, boolean autoDispose, Place place) {
        super(screenName, autoDispose, place);
        // The table bet amount comes from the zone's bet list, looked up by the player's
        // bet-amount id, and serves as the base unit for the minimum bet and the slider step. A
        // replayed table has no parent zone and takes no bets.
        this.rate = isReplaying() ? 0 : this.findZone().betAmounts.get(GU.getCPlayer().getTableBetAmtId());
        // Starts at one table bet, so the first raise dialog opens at that amount.
        this.lastBetAmount = rate;
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        // Color.set(int) reads the value as RGBA8888, so this is an opaque dark blue-green title
        // colour.
        titleLabel.getColor().set(0x183d50ff);
        potBetSlot = new BetSlot();
        ui.addActor(potBetSlot);
        dealer = new VisImage("dealer");
        dealer.setTouchable(Touchable.disabled);
        ui.addActor(dealer);
        dealCursor = new VisImage(GU.getDrawable("deal_cursor"));
        dealCursor.setTouchable(Touchable.disabled);
        ui.addActor(dealCursor);
        buyInButton = UI.createCircleGlassButton("ic_buy_in", this::requestBuyIn);
        ui.addActor(buyInButton);
        logoImage = new VisImage("simple_logo");
        // Inserting at child index 1 instead of appending makes the logo draw behind every actor
        // added after the first child. The base logo label is then removed in favour of this
        // image.
        ui.addActorAt(1, logoImage);
        logoLabel.remove();
    }

    /**
     * The buy-in range runs from table bet times the player's entrance rate up to the smaller of
     * table bet times the table's "maxBet" attribute and the current balance. For example, with
     * bet 100, entrance rate 20, maxBet "50" and balance 3000, min is 2000 and max is min(5000,
     * 3000) = 3000, so the dialog opens. When max is not above min, nothing is shown and no
     * message is given.
     */
    protected void requestBuyIn() {
        ArgCallback<BuyInDialog.Result> callback = result -> {
            // A null result means the dialog was dismissed, so nothing is sent.
            if (result == null) {
                return;
            }
            OutboundMessage outboundMessage = new OutboundMessage("SET_BUY_IN_AMOUNT");
            outboundMessage.writeLong(result.amount);
            // The auto flag goes over the wire as a single byte, 1 or 0.
            outboundMessage.writeByte((byte)(result.auto ? 1 : 0));
            GU.send(outboundMessage, new DefaultResponseHandler(), true, true);
        };
        Zone zone = findZone();
        CPlayer cp = GU.getCPlayer();
        long currentCurrency = cp.getCurrencyBalance();
        int tableBetAmt = zone.betAmounts.get(cp.getTableBetAmtId());
        long min = (long)(tableBetAmt * GU.getCPlayer().getEntranceRate());
        int cMaxBet = StringUtil.parseInt((String)cp.getTableAttrs().get("maxBet"));
        // tableBetAmt is cast to long before the multiply, so the product cannot overflow int.
        long max = Math.min((long)tableBetAmt * cMaxBet, currentCurrency);
        if (max > min) {
            BuyInDialog.prompt((byte)cp.getCurrency(), min, max, tableBetAmt, callback);
        }
    }

    @Override
    public void layoutUI(boolean updateBg) throws Exception {
        super.layoutUI(updateBg);
        // Both coordinates are the centre of the background, so every placement below follows
        // wherever updateBgPosition put the table.
        float _hw = bg.getX() + bg.getWidth() / 2;
        float _hh = bg.getY() + bg.getHeight() / 2;
        if (GU.landscapeMode()) {
            // The dealer sits bottom-aligned 16 units above the pot slot in either orientation
            // (156/140 in landscape, 336/320 in portrait).
            this.dealer.setPosition(_hw,_hh + 156, Align.bottom);
            this.potBetSlot.setPosition(_hw, _hh + 140);
        } else {
            this.dealer.setPosition(_hw, _hh + 336, Align.bottom);
            this.potBetSlot.setPosition(_hw, _hh + 320);
        }
        this.dealCursor.setPosition(_hh, _hh, Align.center);
        // Fixed screen position with its centre at (52, 44), independent of the background.
        this.buyInButton.setPosition(52, 44, Align.center);
    }

    @Override
    public void updateBgPosition() {
        super.updateBgPosition();
        // In landscape the table and logo are lifted 32 units above the client centre, and the
        // logo always stays centred on the table.
        if (GU.landscapeMode()) {
            this.bg.setPosition(GU.clientHW(), GU.clientHH()+32, Align.center);
            logoImage.setPosition(GU.clientHW(), GU.clientHH()+32, Align.center);
        } else {
            this.bg.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
            logoImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }
    }

    @Override
    public PCCardSlot createCardSlot(byte slotMode) {
        // Every slot is a PokerCardSlot, which is what the casts in SHOW_PLAYER_CARD,
        // loadBoardData and debugSetBandName depend on.
        return new PokerCardSlot(this.cs, slotMode, true, isReplaying());
    }

    @Override
    public PCCardSlot createCenterCardSlot() {
        // Mode 2 marks the centre (community) slot, while seat slots use mode 1.
        return createCardSlot((byte)2);
    }

    @Override
    public PCTableSlot createTableSlot(byte slotIndex) {
        PCTableSlot tableSlot = new PCTableSlot(slotIndex, this.createCardSlot((byte)1)) {
            @Override
            public void updatePointLabelPosition() {
                super.updatePointLabelPosition();
                // Once the point label is placed, the seat's bet slot is moved to the x of its
                // first card line and half a card height (cs.sHH) below the slot origin.
                this.setBetPosition(getCardSlot().getLines().getFirst().getX(), -GameTable.this.cs.sHH);
            }
        };
        return tableSlot;
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        // Any open raise dialog is closed first, which also makes the RAISE button visible again
        // before the buttons are laid out.
        hideBetDialog();

        Map<String, Button> map = getStateButtonByCommandCode();
        if (map == null) {
            return;
        }

        if (ui == null) {
            return;
        }

        // The CALL button goes in the centre of a three-button row at y 48. Each button is 136
        // wide, and the 152 offset to either side leaves a 16-unit gap between them.
        Button foldButton = map.get("CALL");
        if (foldButton != null) {
            foldButton.setSize(136, 64);
            foldButton.setPosition(GU.clientHW(), 48, Align.center);
        }

        // The left position takes FOLD, or CHECK when FOLD is absent.
        Button bidButton = map.get("FOLD");
        if (bidButton == null) {
            bidButton = map.get("CHECK");
        }
        if (bidButton != null) {
            bidButton.setSize(136, 64);
            bidButton.setPosition(GU.clientHW() - 152, 48, Align.center);
        }

        // The right position takes RAISE, or OPEN when RAISE is absent.
        Button tellButton = map.get("RAISE");
        if (tellButton == null) {
            tellButton = map.get("OPEN");
        }
        if (tellButton != null) {
            tellButton.setSize(136, 64);
            tellButton.setPosition(GU.clientHW() + 152, 48, Align.center);
        }
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        // Only these poker commands get state buttons.
        return new String[] { "FOLD", "CALL", "RAISE", "OPEN", "CHECK" };
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        AbstractWebSocketClient client = GU.getWebSocketClient();
        // The server can open the same buy-in prompt as the buy-in button.
        client.registerHandler("REQUEST_BUY_IN", (commandCode, data) -> {
            this.requestBuyIn();
        });
        // Message layout: seat byte, closed-card ids, open-card ids, band name, then two bytes
        // that are read and ignored. The sound plays before the seat lookup, so it sounds even
        // when the seat is unknown.
        client.registerHandler("SHOW_PLAYER_CARD", (commandCode, data) -> {
            GU.playSound("card_open");
            PCTableSlot tableSlot = getSlot(data.readByte());
            if (tableSlot == null) {
                return;
            }
            PokerCardSlot cardSlot = (PokerCardSlot)tableSlot.getCardSlot();
            // Clears the seat's action icon.
            cardSlot.setIcon(null, (byte)1, false);

            byte[] closedCardSvrIds = data.readBytes();
            byte[] openCardSvrIds = data.readBytes();
            String bandName = data.readString();

            data.readByte();
            data.readByte();

            // Both lists are converted to client ids, because highlightCards compares them with
            // card.getId().
            byte[] closedCardIds = CardUtil.svrIdsToIds(closedCardSvrIds);
            byte[] openCardIds = CardUtil.svrIdsToIds(openCardSvrIds);

            //Set the card id to be open.
            PCCardLine line = cardSlot.getLines().getFirst();
            applyShowState(tableSlot.getPlacement(), line);
            // The line is filled from the closed-card list. The open-card list is used only to
            // pick which of those cards, and which community cards, to highlight.
            line.setCardIds(closedCardIds, true, true);
            cardSlot.setBandName(bandName);
            line.expand();
            GU.schedule((Callback) () -> {
                this.highlightCards(line, openCardIds);
                line.addAction(Actions.sequence(
                    Actions.scaleTo(cs.nScale, cs.nScale, 0.25f),
                    Actions.delay(2f),
                    Actions.scaleTo(cs.sScale, cs.sScale, 0.25f)
                ));
                this.highlightCards(getCenterCardSlot().getCardLine((byte)1), openCardIds);
            }, PCTable.moveDuration + .5f);
        });
        client.registerHandler("FOLD", (commandCode, data) -> {
            // The drop sound is delayed 0.5 s and is scheduled even when the seat byte matches no
            // slot.
            GU.schedule((Callback) () -> GU.playSound("card_drop"), .5f);
            PCTableSlot tableSlot = this.getSlot(data.readByte());
            if (tableSlot == null) {
                return;
            }
            PCCardSlot playerCardSlot = tableSlot.getCardSlot();
            // The seat's cards animate toward the first line of the centre slot, and the icon is
            // cleared.
            playerCardSlot.animateFold(getCenterCardSlot().getLines().getFirst());
            playerCardSlot.setIcon(null, (byte)0, true);
        });
        client.registerHandler("RAISE", (commandCode, data) -> {
            byte slotIndex = data.readByte();
            // Skips an ASCII field, then reads the player's new total stake followed by this
            // action's increment.
            data.readAscii();
            int totalBetAmt = data.readInt();
            int betAmt = data.readInt();
            PCTableSlot tableSlot = getSlot(slotIndex);
            if (tableSlot == null) {
                return;
            }

            PCCardSlot playerCardSlot = tableSlot.getCardSlot();
            // A total above the current table high counts as a raise and becomes the new high,
            // otherwise it is a call. For example, with a high of 200, a total of 200 shows "call"
            // and a total of 400 shows "raise" and sets the high to 400.
            if (totalBetAmt > maxBetAmount) {
                playerCardSlot.setIcon("raise", (byte)1,true);
                maxBetAmount = totalBetAmt;
            } else {
                playerCardSlot.setIcon("call", (byte)1,true);
            }
            Player player = tableSlot.getPlayer();
            if (player != null) {
                // The shown balance drops by the increment, not the total.
                player.increaseCurrentCurrencyBalance(-betAmt);
            }
            BetSlot gap = tableSlot.betSlot;
            // The seat's bet stack grows by the increment, animated over 0.3 s.
            gap.setBetAmount(gap.betAmount + betAmt, null, 0.3f, .015f);
        });
        client.registerHandler("CHECK", (commandCode, data) -> {
            PCTableSlot tableSlot = getSlot(data.readByte());
            if (tableSlot == null) {
                return;
            }
            PCCardSlot playerCardSlot = tableSlot.getCardSlot();
            playerCardSlot.setIcon("check", (byte)1,true);
        });
        client.registerHandler("DEAL", (commandCode, data) -> {
            if (ui == null) {
                return;
            }
            GU.playSound("card_take");
            PCCardLine line = getCenterCardSlot().getCardLine((byte)1);
            PCCardLine startLine = getCenterCardSlot().getCardLine((byte)0);
            Vector2 pos = line.stageToLocalCoordinates(
                startLine.localToStageCoordinates(new Vector2(0, 0))
            );
            byte[] svrIds = CardUtil.svrIdsToIds(data.readBytes());
            float dt = 0;
            List<PCCard> cards = new LinkedList<>();
            for (byte svrId : svrIds) {
                PCCard card = cs.createCard(svrId, false);
                line.addCard(card, -1, false);
                card.setPosition(pos.x, pos.y, Align.center);
                // The scale is divided by both parent scales so each card appears at cs.xsScale on
                // screen. For example, xsScale 0.5 with a line scale of 1 and a centre slot scale
                // of 0.5 gives a card scale of 1.
                card.setScale(cs.xsScale / (line.getScaleX() * centerCardSlot.getScaleX()));
                cards.add(card);
            }
            // Aligning assigns each card its target position. Cards already on the line start
            // moving there at once, and new ones wait their turn.
            line.alignElements(false);
            for (PCCard card : line.getCards()) {
                if (!cards.contains(card)) {
                    card.animateReturn(PCTable.moveDuration);
                }
            }
            // New cards leave 0.5 s apart. After the loop dt equals 0.5 × count, so a three-card
            // deal starts at 0, 0.5 and 1.0 s and is turned face up at 1.5 s.
            for (PCCard card : cards) {
                GU.schedule((Callback) () -> {
                    card.animateReturn(PCTable.moveDuration);
                }, dt);
                dt += .5f;
            }
            GU.schedule((Callback) () -> {
                for (PCCard card : cards) {
                    card.changeFace(card.getId(), true, true);
                }
            }, dt);
        });
        client.registerHandler("DIVIDE_CHIP", (commandCode, data) -> {
            // Seat attributes are cleared before any chips move.
            for (PCTableSlot slot : this.getSlots()) {
                slot.setAttr(null, null, null, null);
            }
            // A count, then triples of from seat, to seat and long amount. Zero amounts and seats
            // with no bet slot are skipped. A negative seat index means the pot.
            byte count = data.readByte();
            for (byte i = 0; i < count; i++) {
                byte fromSlot = data.readByte();
                byte toSlot = data.readByte();
                long amt = data.readLong();
                if (amt == 0) {
                    continue;
                }
                BetSlot from = getBetSlot(fromSlot);
                BetSlot to = getBetSlot(toSlot);
                if (from == null || to == null) {
                    continue;
                }
                Vector2 pos = from.localToStageCoordinates(new Vector2(0, 0));
                // The source drops at once (duration 0), and its stage origin is taken as the
                // start point of the flying chips.
                from.setBetAmount(from.betAmount - amt, null, pos,0, .015f, null);
                // lastChips is read only after the source has been reduced, so the target is
                // handed the chips as that call left them. The target then grows over 0.3 s. For
                // example, "pot to seat 2, 500" takes 500 off the pot and sends chips from the pot
                // to seat 2.
                LinkedList<Chip> chips = from.lastChips;
                to.setBetAmount(to.betAmount + amt, chips, pos, 0.3f, .015f, null);
            }
        });
    }

    /**
     * Any negative server index selects the pot slot, and other indexes select that seat's bet
     * slot.
     */
    private BetSlot getBetSlot(byte serverSlot) {
        if (serverSlot < 0) {
            return potBetSlot;
        }
        return ((PCTableSlot)this.getSlot(serverSlot)).betSlot;
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient client = GU.getWebSocketClient();
        // The client may already be gone at teardown, in which case nothing is unregistered.
        if (client != null) {
            client.unregisterHandler("REQUEST_BUY_IN");
            client.unregisterHandler("FOLD");
            client.unregisterHandler("RAISE");
            client.unregisterHandler("CHECK");
            client.unregisterHandler("DEAL");
            client.unregisterHandler("DIVIDE_CHIP");
        }
    }

    @Override
    protected String translateStateCommand(String command) {
        // Each poker button code is mapped to its request code with a "_REQ" suffix, and any other
        // code falls through to the base table.
        switch (command) {
            case "FOLD" : return "FOLD_REQ";
            case "OPEN" : return "OPEN_REQ";
            case "CHECK" : return "CHECK_REQ";
            case "RAISE" : return "RAISE_REQ";
            case "CALL": return "CALL_REQ";
        }
        return super.translateStateCommand(command);
    }

    /**
     * Collects each card on the line whose id appears in ids. The inner break adds a card at most
     * once, even if ids repeats a value. Each collected card is focused, moves 16 units above its
     * target over 0.25 s, holds for 2 s, returns and is unfocused.
     */
    public void highlightCards(PCCardLine line, byte[] ids) {
        List<PCCard> cards = new LinkedList<>();
        for (PCCard card : line.getCards()) {
            for (byte id : ids) {
                if (id == card.getId()) {
                    cards.add(card);
                    break;
                }
            }
        }
        for (PCCard card : cards) {
            // targetX/targetY are used as a centre point, so half the drawable's minimum size is
            // subtracted to get the bottom-left corner that moveTo expects.
            float y = card.targetY;
            float x = card.targetX;
            card.addAction(Actions.sequence(
                Actions.run(() -> card.setFocused(true)),
                    Actions.moveTo(
                            x - card.getDrawable().getMinWidth() / 2,
                            y - card.getDrawable().getMinHeight() / 2 + 16, .25f),
                    Actions.delay(2),
                    Actions.moveTo(
                            x - card.getDrawable().getMinWidth() / 2,
                            y - card.getDrawable().getMinHeight() / 2, .25f),
                    Actions.run(() -> card.setFocused(false))
            ));
        }
    }

    @Override
    public void loadBoardData(InboundMessage data, boolean replay) throws Exception {
        // Before reading, every seat loses its icon, band name, attributes and bet stack. Seats
        // whose placement is not "b" get their first line hidden while a match is playing and
        // shown otherwise.
        clearCards();
        List<PCTableSlot> tableSlots = getSlots();
        if (tableSlots == null) {
            return;
        }
        for (PCTableSlot tableSlot : tableSlots) {
            PCCardSlot cardSlot = tableSlot.getCardSlot();
            cardSlot.setIcon(null, (byte)0, true);
            if (!cardSlot.getPlacement().equals("b")) {
                PCCardLine line = cardSlot.getLines().getFirst();
                if (isPlaying()) {
                    applyHideState(cardSlot.getPlacement(), line);
                } else {
                    applyShowState(cardSlot.getPlacement(), line);
                }
            }
            PokerCardSlot pokerCardSlot = (PokerCardSlot)cardSlot;
            pokerCardSlot.setBandName(null);
            tableSlot.setAttr(null,null, null, null);
            tableSlot.betSlot.setBetAmount(0, null, 0.3f, 0);
        }
        List<PCTableSlot> openSlots = new LinkedList<>();
        getCPlayerSlotId();
        // Snapshot layout: an int that is skipped, then a count of entries. Each entry has a seat
        // byte, card lines, three ints (betAmt, total stake, pot share), and the entries are
        // followed by two skipped bytes and the dealer seat.
        data.readInt();
        byte lineCount = data.readByte();
        long pot = 0;
        for (byte i = 0; i < lineCount; i ++) {
            byte serverSlotIndex = data.readByte();
            PCTableSlot tableSlot = this.getSlot(serverSlotIndex);
            if (tableSlot != null) {
                openSlots.add(tableSlot);
            }
            PCCardSlot cardSlot;
            if (tableSlot == null) {
                cardSlot = getCenterCardSlot();
            } else {
                cardSlot = tableSlot.getCardSlot();
            }

            byte cardLineCount = data.readByte();
            PCCardLine line = cardSlot.getLines().get(cardSlot == getCenterCardSlot() ? 1 : 0);
            for (byte j = 0; j < cardLineCount; j++) {
                data.readByte();
                byte openCardCount = data.readByte();

                // A negative count means an explicit id list follows. A count of zero or more
                // means that many placeholder cards with the closed-card id.
                if (openCardCount < 0) {
                    byte[] openCards = data.readBytes();
                    byte[] openCardIds = CardUtil.svrIdsToIds(openCards);
                    for (byte cardId : openCardIds) {
                        boolean show;
                        // In a replay, player cards start face down and are turned up after the deal animation.
                        if (cardSlot != getCenterCardSlot() && replay && cardId != getClosedCardId()) {
                            show = false;
                        } else {
                            show = true;
                        }
                        PCCard card = this.cs.createCard(cardId, show);
                        line.addCard(card, -1, false);
                    }
                } else {
                    for (byte j2 = 0; j2 < openCardCount; j2++) {
                        PCCard card = this.cs.createCard(getClosedCardId(), true);
                        line.addCard(card,-1,  false);
                    }
                }
                line.alignElements(false);
            }

            int betAmt = data.readInt();
            int totalStakeAmount = data.readInt();
            int potAmount = data.readInt();
            pot += potAmount;

            if (maxBetAmount < totalStakeAmount) {
                maxBetAmount = totalStakeAmount;
            }

            if (tableSlot != null) {
                // The seat's stack shows only what has not yet reached the pot. For example, a
                // total of 300 with 200 already in the pot leaves 100 in front of the seat, while
                // the 200 is added to the pot total.
                tableSlot.betSlot.setBetAmount(totalStakeAmount - potAmount, null, 0.3f, .015f);

                Player player = tableSlot.getPlayer();
                if (player != null) {
                    if (player.getPlayerId() == GU.getCPlayer().getId()) {
                        availableAmount = betAmt;
                    }
                }
            }
        }
        // The pot is set with no animation, as the sum of every entry's pot share.
        this.potBetSlot.setBetAmount(pot, null, 0, 0);

        data.readByte();
        data.readByte();

        byte dealerSlot = data.readByte();
        // The dealer cursor glides to its seat during a replay and jumps there otherwise.
        moveDealCursor(dealerSlot, replay ? moveDuration : 0);

        float dt = 0;

        if (replay) {
            // Seat i starts dealing at i × 0.25 s, and its cards follow 0.5 s apart. For example,
            // seat 1's second card starts at 0.75 s. dt keeps the latest start time for the final
            // flip.
            for (int i = 0; i < openSlots.size(); ++i) {
                PCTableSlot tableSlot = openSlots.get(i);
                float pdt = i * .25f;
                Vector2 tmpPos = this.getCenterCardSlot().getCardLine((byte)0).localToStageCoordinates(new Vector2(0, 0));
                int pos = 0;
                for (PCCardLine line : tableSlot.getCardSlot().getLines()) {
                    // A fresh Vector2 is passed each time because stageToLocalCoordinates
                    // overwrites its argument, and tmpPos has to stay in stage coordinates for
                    // every line.
                    Vector2 destPos = line.stageToLocalCoordinates(new Vector2(tmpPos.x, tmpPos.y));
                    for (PCCard card : line.getCards()) {
                        card.setPosition(destPos.x, destPos.y, Align.center);
                        card.setScale(cs.xsScale / (line.getScaleX() * tableSlot.getScaleX()));
                        float cdt = pdt + pos * .5f;
                        GU.schedule((Callback) () -> card.animateReturn(PCTable.moveDuration), cdt);
                        dt = Math.max(cdt, dt);
                        ++pos;
                    }
                }
            }

            // Community cards in a replay return at once, without a stagger.
            for (PCCardLine line : this.getCenterCardSlot().getLines()) {
                for (PCCard card : line.getCards()) {
                    card.animateReturn(PCTable.moveDuration);
                }
            }
        } else {
            // Outside a replay all cards are snapped to place.
            this.updateCardPosition(null, 0);
        }

        if (replay) {
            // Half a second after the last replayed card starts moving, any face-down cards in
            // seats that appear in the snapshot are turned up.
            GU.schedule((Callback) () -> {
                for (PCTableSlot tableSlot : openSlots) {
                    PCCardSlot cardSlot = tableSlot.getCardSlot();
                    for (PCCardLine line : cardSlot.getLines()) {
                        for (PCCard card : line.getCards()) {
                            if (!card.isOpen()) {
                                card.changeFace(card.getId(), true, true);
                            }
                        }
                    }
                }
            }, dt + .5f);
        }
    }

    @Override
    protected void loadMatchStartedData(InboundMessage msg) throws Exception {
        // The high is reset before the base loads the match, so the first bet of the new match
        // compares against zero.
        this.maxBetAmount = 0;
        super.loadMatchStartedData(msg);
    }

    /**
     * While the dialog is open the RAISE button is hidden. The ceiling is availableAmount −
     * maxBetAmount. For example, 5000 − 1200 = 3800. A ceiling below half the table rate only
     * shows an alert. In that case, and whenever the dialog returns null, the callback is never
     * called and nothing is written to msg.
     */
    @Override
    public void fillBoardState(OutboundMessage msg, Callback callback) {
        hideBetDialog();
        Map<String, Button> map = getStateButtonByCommandCode();
        if (map == null) {
            return;
        }
        Actor tellButton = map.get("RAISE");
        if (tellButton != null) {
            tellButton.setVisible(false);
        }
        long maxBet = this.availableAmount - this.maxBetAmount;
        if (maxBet < this.rate / 2) {
            GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
            return;
        }
        this.showBetDialog((VisTextButton)tellButton, maxBet,(ArgCallback<Long>)(amt -> {
            if (amt == null) {
                return;
            }
            this.hideBetDialog();
            this.lastBetAmount = amt;
            // The confirmed amount is written as an int and then remembered as the next default.
            msg.writeInt(amt.intValue());
            if (callback != null) {
                callback.call();
            }
        }));
    }

    /**
     * The upper clamp runs last, so when availableMoney is below rate the start value is
     * availableMoney. For example, with rate 100, available 80 and a last value of 100, the dialog
     * starts at 80.
     */
    private void showBetDialog(VisTextButton button, long availableMoney, ArgCallback<Long> callback) {
        if (ui == null) {
            return;
        }
        if (this.lastBetAmount < this.rate) {
            this.lastBetAmount = this.rate;
        }
        if (this.lastBetAmount > availableMoney) {
            this.lastBetAmount = availableMoney;
        }
        // Half the table rate is passed as both the third and the fifth constructor argument. The
        // dialog is placed at the button's position.
        this.betDialog = new PokerBetDialog(button, this.lastBetAmount, this.rate / 2, availableMoney, this.rate / 2, callback);
        this.betDialog.setPosition(button.getX(), button.getY());
        this.ui.addActor(this.betDialog);
    }

    /**
     * Does nothing to the dialog when none is open, so updateStateButton and fillBoardState can
     * call it every time.
     */
    public void hideBetDialog() {
        Map<String, Button> buttonMap = this.getStateButtonByCommandCode();
        if (buttonMap != null) {
            Actor tellButton = buttonMap.get("RAISE");
            if (tellButton != null) {
                tellButton.setVisible(true);
            }
        }
        if (this.betDialog != null) {
            this.betDialog.remove();
            this.betDialog = null;
        }
    }

    @Override
    public Map<Byte, String> getSlotPlacementByIndex() {
        // Maps each server seat index to a placement code. LinkedHashMap keeps the order 0 to 5,
        // and the six entries match getNumberOfSlot.
        Map<Byte, String> map = new LinkedHashMap<>();
        map.put((byte)0, "bl");
        map.put((byte)1, "br");
        map.put((byte)2, "r");
        map.put((byte)3, "tr");
        map.put((byte)4, "tl");
        map.put((byte)5, "l");
        return map;
    }

    @Override
    public void applySlotPosition(PCTableSlot tableSlot, String placement, boolean animated) {
        // Each placement is an offset from the table centre, and the slot's bottom-left corner is
        // put at that point. For example, "tl" in landscape lands at centre (−260, +170). A
        // placement not listed leaves the slot at the centre.
        float _hw = this.bg.getX() + this.bg.getWidth() / 2;
        float _hh = this.bg.getY() + this.bg.getHeight() / 2;

        if (GU.landscapeMode()) {
            switch (placement) {
                case "tl" :
                    _hw -= 260f;
                    _hh += 170f;
                    break;
                case "tr" :
                    _hw += 260f;
                    _hh += 170f;
                    break;
                case "l" :
                    _hw -= 360f;
                    break;
                case "r" :
                    _hw += 360f;
                    break;
                case "bl" :
                    _hw -= 200f;
                    _hh -= 180f;
                    break;
                case "br" :
                    _hw += 200f;
                    _hh -= 180f;
                    break;
            }
        } else {
            switch (placement) {
                case "tl" :
                    _hw -= 220f;
                    _hh += 300f;
                    break;
                case "tr" :
                    _hw += 220f;
                    _hh += 300f;
                    break;
                case "l" :
                    _hw -= 250f;
                    _hh += 120f;
                    break;
                case "r" :
                    _hw += 250f;
                    _hh += 120f;
                    break;
                case "bl" :
                    _hw -= 220f;
                    _hh -= 280f;
                    break;
                case "br" :
                    _hw += 220f;
                    _hh -= 280f;
                    break;
            }
        }
        tableSlot.setPosition(_hw, _hh, Align.bottomLeft, animated);
    }

    /**
     * The cursor is centred 40 units left of and 38 units below the seat's origin. Half the
     * cursor's size is subtracted because moveTo positions the bottom-left corner. A duration of 0
     * makes it jump there.
     */
    public void moveDealCursor(byte serverSlotIndex, float duration) {
        PCTableSlot tableSlot = getSlot(serverSlotIndex);
        if (tableSlot == null) {
            return;
        }
        float tx = tableSlot.getX() - 40;
        float ty = tableSlot.getY() - 38;
        this.dealCursor.addAction(Actions.moveTo(tx - this.dealCursor.getWidth() / 2, ty - this.dealCursor.getHeight() / 2, duration));
    }

    @Override
    public void handleBalanceChange(byte serverSlotIndex, long currentChip, long currentStar, long currentChipHold, long currentStarHold) {
        PCTableSlot tableSlot = getSlot(serverSlotIndex);
        if (tableSlot != null) {
            if (tableSlot.getPlayer() == null) {
                return;
            }
            tableSlot.getPlayer().setChipBalance(currentChipHold);
            tableSlot.getPlayer().setStarBalance(currentStarHold);

            Player player = tableSlot.getPlayer();
            if (player.getPlayerId() == GU.getCPlayer().getId()) {
                GU.getCPlayer().setChipBalance(currentChip);
                GU.getCPlayer().setStarBalance(currentStar);

                GU.getCPlayer().setChipHoldBalance(currentChipHold);
                GU.getCPlayer().setStarHoldBalance(currentStarHold);
            }
        }
    }

    @Override
    protected void debug(List<String> args) throws Exception {
        super.debug(args);
        // The base handles its commands first, and then the first argument selects a poker-only
        // command.
        switch (args.get(0)) {
            case "setBandName" :
                this.debugSetBandName(args);
                break;
            case "raise" :
                this.debugRaise(args);
                break;
        }
    }

    protected void debugSetBandName(List<String> args) {
        // Applies argument 1, or the default text, as the band name on every seat.
        String bandName = this.getArg(args, 1, "Mậu thầu A");
        for (PCTableSlot tableSlot : this.getSlots()) {
            PokerCardSlot cardSlot = (PokerCardSlot)tableSlot.getCardSlot();
            cardSlot.setBandName(bandName);
        }
    }

    protected void debugRaise(List<String> args) {
        // Opens the raise dialog on the buy-in button with a fixed ceiling of 100000 and no
        // callback.
        this.showBetDialog((VisTextButton)this.buyInButton, 100_000,null);
    }

    @Override
    public byte getNumberOfSlot() {
        // Six seats, one for each placement in getSlotPlacementByIndex.
        return 6;
    }

    @Override
    public String getBgTexturePath() {
        return "poker_table";
    }

    @Override
    public float getCardTinyScale() {
        return .5f;
    }
}
