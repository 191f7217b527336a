/*
 * Drives the client side of an eight-seat blackjack table. It maps server seat numbers to screen
 * placements, positions seats and action buttons for landscape or portrait screens, and turns
 * server messages into card, title, chip and turn-timer updates. Handlers registered in
 * doCreateHandlers feed TAKE_CARD, SHOW_PLAYER_CARD, DIVIDE_CHIP and SET_PLAYER_ATTR into card
 * lines and bet slots, while loadBoardData rebuilds the whole board from one snapshot message.
 * Betting runs through enterState, which fires the first position-0 command for non-owners in the
 * "bet" state, and fillBoardState, which prompts for a bet and writes it as a count of rate units.
 * The rate and lastBetAmount fields carry the stake unit and the last accepted bet between rounds.
 */
package com.tellelor.game.core.playingcard.blackjack;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetDialog;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.core.State;
import com.tellelor.game.core.StateCommand;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.IntegerHolder;
import com.tellelor.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
    // A replayed table has no parent zone and takes no bets.
    private final int rate = isReplaying() ? 0 : findZone().betAmounts.get(GU.getCPlayer().getTableBetAmtId());
    /**
     * Starts at one unit of rate; fillBoardState clamps it into the allowed range before offering
     * it and stores each accepted bet here, so the next prompt starts from it.
     */
    private long lastBetAmount = rate;
    /**
     * The open bet prompt, or null when none is shown; hideBetDialog removes it from the stage and
     * clears it.
     */
    private Group betDialog;

    public GameTable(String name, boolean hidePlayerName, Place place) {
        super(name, hidePlayerName, place);
    }

    @Override
    public PCCardSlot createCardSlot(byte i) {
        return new BlackJackCardSlot(cs, i, true, isReplaying());
    }

    @Override
    public PCTableSlot createTableSlot(byte index) {
        // Each seat gets a card slot built with index 1, and whenever its point label moves, the
        // bet chips are placed under the first card line, cs.sHH + 16 below that line's origin.
        return new BlackJackTableSlot(index, createCardSlot((byte) 1)) {
            @Override
            public void updatePointLabelPosition() {
                super.updatePointLabelPosition();
                PCCardLine cardLine = (PCCardLine) getCardSlot().getLines().getFirst();
                setBetPosition(cardLine.getX(), cardLine.getY() - (GameTable.this.cs.sHH + 16));
            }
        };
    }

    /**
     * Maps a server seat index to the visual index used by getSlotPlacementByIndex, where 0 is the
     * bottom and 7 the top. Returns -1 only when a seated player looks up an index outside 0..7
     * that is neither theirs nor the owner's.
     */
    @Override
    protected byte getSlotIndex(byte sIdx) {
        byte myIdx = getCPlayerSlotId();
        byte dIdx = getOwnerSlotId();
        // A player with no seat sees the owner at 7 and the seats after it from 0 upward, wrapping
        // past 8; e.g. owner 2, seat 1 gives -2 + 8 = 6, and seat 2 gives -1 + 8 = 7.
        if (myIdx < 0) {
            byte rs = (byte) (sIdx - dIdx - 1);
            if (rs < 0) {
                return (byte) (rs + getNumberOfSlot());
            } else {
                return rs;
            }
        } else {
            // When the current player owns the table, rotation puts them at 0 and the rest follow
            // in server order with wraparound.
            if (dIdx == myIdx) {
                byte rs = (byte) (sIdx - myIdx);
                if (rs < 0) {
                    return (byte) (rs + getNumberOfSlot());
                } else {
                    return rs;
                }
            } else if (dIdx == sIdx) {
                return 7;
            } else if (myIdx == sIdx) {
                return 0;
            } else {
                // Other seats take 1..6 in ascending server order, skipping the current player and
                // the owner; e.g. me 3, owner 5, seat 4: seats 0, 1 and 2 count t up to 4, seat 3
                // is skipped, so seat 4 gets 4.
                byte t = 1;
                for (byte idx = 0; idx < 8; idx++) {
                    if (idx == sIdx) {
                        return t;
                    } else if (idx != myIdx && idx != dIdx) {
                        t++;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public Map<Byte, String> getSlotPlacementByIndex() {
        // Visual index to placement code for applySlotPosition: 0 at the bottom, then
        // counterclockwise through the right, top and left sides, with 7, top centre, being where
        // getSlotIndex puts the owner.
        Map<Byte, String> r = new LinkedHashMap<>();
        r.put((byte) 0, "b");
        r.put((byte) 1, "br");
        r.put((byte) 2, "r");
        r.put((byte) 3, "tr");
        r.put((byte) 4, "tl");
        r.put((byte) 5, "l");
        r.put((byte) 6, "bl");
        r.put((byte) 7, "t");
        return r;
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        // HIT and STAY are the codes returned for visible buttons; the BET button is added to the
        // UI separately in enterState.
        return new String[] {"HIT", "STAY"};
    }

    @Override
    public byte getNumberOfSlot() {
        return 8;
    }

    @Override
    public void matchFinished(InboundMessage m, List<SlotResult> sRs, String mwCards, long duration) {
        // After the base handling, clears the icon of every seat.
        super.matchFinished(m, sRs, mwCards, duration);
        if (getSlots() != null) {
            for (PCTableSlot tSlot : getSlots()) {
                tSlot.getCardSlot().setIcon(null, (byte) 0, true);
            }
        }
    }

    public void hideBetDialog() {
        if (betDialog != null) {
            betDialog.remove();
            betDialog = null;
        }
    }

    /**
     * Opens a bet prompt in steps of rate and, on confirmation, writes the bet into m before
     * calling callback; a cancelled prompt (null) writes nothing and skips the callback.
     */
    @Override
    public void fillBoardState(OutboundMessage m, Callback callback) {
        hideBetDialog();

        PCTableSlot myTSlot = getSlotByPlayerId(GU.getCPlayer().getId());
        Player myP = myTSlot == null ? null : myTSlot.getPlayer();
        // The table's maxBet attribute caps the number of units (100 when absent), and the
        // player's balance caps it further; e.g. rate 50, maxBet 100, balance 1200 gives min(100,
        // 24) = 24 units and maxValue 1200.
        String tmp = (String) GU.getCPlayer().getTableAttrs().get("maxBet");
        int maxRate = tmp == null ? 100 : StringUtil.parseInt(tmp);
        if (myP != null) {
            maxRate = Math.min(maxRate, (int) (myP.getCurrentCurrencyBalance() / rate));
        }
        // Zero units means the player cannot cover a single rate, so an alert replaces the prompt
        // and the callback never runs.
        if (maxRate <= 0) {
            GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
            return;
        }
        final long maxValue = maxRate * rate;

        // Clamps the remembered bet into [rate, maxValue] so the prompt's default fits the current
        // balance.
        if (lastBetAmount < rate) {
            lastBetAmount = rate;
        }
        if (lastBetAmount > maxValue) {
            lastBetAmount = maxValue;
        }
        betDialog = BetDialog.prompt(GU.getString("BET"), lastBetAmount, rate, maxValue, rate, value -> {
            if (value == null) {
                return;
            }
            lastBetAmount = value;
            // The message carries units, not currency: 1200 with rate 50 is written as 24.
            m.writeShort((short)(value / rate));
            if (callback != null) {
                callback.call();
            }
        });
    }

    /**
     * Adds the blackjack message handlers to the shared web socket client on top of the base ones.
     */
    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        AbstractWebSocketClient sc = GU.getWebSocketClient();
        // TAKE_CARD deals one card: the server card id is translated through CardUtil.idBySvrId
        // and moved into seat sIdx.
        sc.registerHandler("TAKE_CARD", (cmd, data) -> {
            GU.playSound("card_take");
            byte sIdx = data.readByte();
            byte svrCIdx = data.readByte();
            moveCards(new byte[] {CardUtil.idBySvrId.get(svrCIdx)}, (byte) -1,
                (byte) 0, sIdx, (byte) 0, (byte) -1, -1);
        });
        // SHOW_PLAYER_CARD replaces a seat's first card line with face-up cards and sets its title
        // from the BLACKJACK.<code> string with $point$ substituted; a missing seat ends the
        // handler before code and point are read.
        sc.registerHandler("SHOW_PLAYER_CARD", (cmd, data) -> {
            GU.playSound("card_open");
            byte sIdx = data.readByte();
            byte[] svrCIds = data.readBytes();
            byte[] cIds = CardUtil.svrIdsToIds(svrCIds);
            PCTableSlot tSlot = (PCTableSlot) getSlot(sIdx);
            if (tSlot == null) {
                return;
            }
            PCCardLine l = (PCCardLine) tSlot.getCardSlot().getLines().getFirst();
            if (!tSlot.getPlacement().equals("b")) {
                applyShowState(tSlot.getPlacement(), l);
            }
            l.setCardIds(cIds, true, true);
            String code = data.readAscii();
            String point = data.readAscii();
            l.setTitle(StringUtil.replaceAll(GU.getString("BLACKJACK." + code), "$point$", point), code);
            updateStateButton();
        });
        sc.registerHandler("DIVIDE_CHIP", (cmd, data) -> divideChip(data));
        sc.registerHandler("SET_PLAYER_ATTR", (cmd, data) -> {
            byte pSI = data.readByte();
            String key = data.readAscii();
            String value = data.readAscii();
            byte flags = data.readByte();
            if (key.startsWith("point")) {
                PCTableSlot tSlot = (PCTableSlot) getSlot(pSI);
                if (tSlot == null) {
                    return;
                }
                PCCardLine l = tSlot.getCardSlot().getCardLine((byte) 0);
                if (l != null) {
                    l.setTitle(StringUtil.replaceAll(GU.getString("BLACKJACK." + key), "$point$", value), key);
                }
            } else {
                setPlayerAttr(pSI, key, value, flags);
            }
        });
    }

    /**
     * The message lists the collecting seat, then n pairs of seat and signed change; lost and gain
     * hold the summed magnitudes of the negative and positive changes.
     */
    protected void divideChip(InboundMessage inM) throws Exception {
        byte fSIdx = inM.readByte();
        // Chips of losing slots move to the dealer first; winning slots then receive twice their change
        PCTableSlot myTSlot = getSlot(fSIdx);
        // Chips fly to and from a point 26 units left of the collecting seat's bet slot, in stage
        // coordinates.
        Vector2 cPosition = myTSlot.betSlot.localToStageCoordinates(new Vector2(-26, 0));
        byte n = inM.readByte();
        Map<Byte, IntegerHolder> stolenIn = new LinkedHashMap<>();
        int lost = 0;
        int gain = 0;
        PCTableSlot tSlot;
        for (byte i = 0; i < n; i++) {
            byte sSIdx = inM.readByte();
            int change = inM.readInt();
            stolenIn.put(sSIdx, new IntegerHolder(change));
            if (change < 0) {
                lost -= change;
            } else if (change > 0) {
                gain += change;
            }
        }
        float dur = 0;
        // Phase one, 0.45 s: each losing seat's bet animates to zero toward cPosition while the
        // collector's pile grows to lost.
        if (lost > 0) {
            for (Map.Entry<Byte, IntegerHolder> iT : stolenIn.entrySet()) {
                IntegerHolder holder = iT.getValue();
                tSlot = (PCTableSlot) getSlot(iT.getKey());
                if (holder.value < 0) {
                    tSlot.betSlot.setBetAmount(0, cPosition, 0.45f, 0.15f);
                }
            }
            myTSlot.betSlot.setBetAmountWithDelay(lost, null, 0, 0.45f, 0, null);
            dur = 0.45f;
        }
        // The net decides phase two; e.g. losers -30 and -20 with a winner +40 give lost 50, gain
        // 40, net -10: no top-up, the collector drops to 50 - 40 = 10 and the winner shows 80.
        int finalChangeDir = gain - lost;
        int finalLost = lost;
        int finalGain = gain;
        // Runs after phase one (dur stays 0 when nobody lost); the final copies exist because the
        // lambda can only capture effectively final locals.
        GU.schedule((Callback) () -> {
            float dur1 = 0;
            // When winners take more than losers paid, the collector first rises to lost + net,
            // which equals gain, and payouts wait for that animation plus 0.3 s; e.g. loser -10,
            // winner +30: collector 10, then 30, then 0, winner 60.
            if (finalChangeDir > 0) {
                float delay1 = myTSlot.betSlot.setBetAmount(finalLost + finalChangeDir, null, 0.15f, 0.15f) + 0;
                dur1 = delay1 + 0.3f;
            }
            if (finalGain > 0) {
                int cAmt;
                if (finalChangeDir > 0) {
                    cAmt = 0;
                } else {
                    cAmt = finalLost - finalGain;
                }
                myTSlot.betSlot.setBetAmountWithDelay(cAmt, null, 0, dur1, 0, null);
                PCTableSlot tSlot1;
                for (Map.Entry<Byte, IntegerHolder> iT : stolenIn.entrySet()) {
                    IntegerHolder holder = iT.getValue();
                    tSlot1 = (PCTableSlot) getSlot(iT.getKey());
                    if (holder.value > 0) {
                        // Each winner's bet slot is set to twice its change, flying in from
                        // cPosition after dur1.
                        tSlot1.betSlot.setBetAmountWithDelay(holder.value * 2L, cPosition, 0.45f, dur1, 0.15f, null);
                    }
                }
            }
        }, dur);
    }

    /**
     * Removes the TAKE_CARD and DIVIDE_CHIP handlers after the base cleanup, skipped when no
     * client exists.
     */
    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient sc = GU.getWebSocketClient();
        if (sc != null) {
            sc.unregisterHandler("TAKE_CARD");
            sc.unregisterHandler("DIVIDE_CHIP");
        }
    }

    @Override
    protected String translateStateCommand(String command) {
        // HIT goes to the server as HIT_REQ; every other command uses the base translation.
        switch (command) {
            case "HIT":
                return "HIT_REQ";
        }
        return super.translateStateCommand(command);
    }

    /**
     * Places the action buttons at the current player's seat height, each 144 by 64: HIT and BET
     * share the same spot to the right, offset by half the player width plus 16 plus 72, and STAY
     * mirrors it on the left. Does nothing without a UI or when the current player has no seat.
     */
    @Override
    public void updateStateButton() {
        super.updateStateButton();
        if (ui == null) {
            return;
        }
        PCTableSlot tSlot = getSlot(getCPlayerSlotId());
        if (tSlot == null) {
            return;
        }
        float offsetLeft = PlayerImpl.expectedHW + 16;
        float offsetRight = PlayerImpl.expectedHW + 16;
        float y = tSlot.getY();
        offsetLeft += 72;
        positionStateButton("HIT", GU.clientHW() + offsetLeft, y, 144, 64);
        offsetRight += 72;
        positionStateButton("BET", GU.clientHW() + offsetRight, y, 144, 64);
        positionStateButton("STAY", GU.clientHW() - offsetLeft, y, 144, 64);
    }

    @Override
    public boolean shouldShowPlayerStatusOnGameOver() {
        return false;
    }

    @Override
    public float getCardTinyScale() {
        return 0.65f;
    }

    @Override
    public void enterState(State state) {
        super.enterState(state);
        if (state == null) {
            return;
        }
        Group ui = this.ui;
        if (ui == null) {
            return;
        }
        Map<String, Button> stateBtns = getStateButtonByCommandCode();
        // In the bet state a non-owner gets the BET button and the first command at position 0 is
        // fired at once, with any exception passed to GU.handleException; any other state closes
        // an open bet prompt.
        if (state.code.equals("bet")) {
            if (!currentPlayerIsTableOwner()) {
                Button b = stateBtns.get("BET");
                if (b != null) {
                    ui.addActor(b);
                }
                List<StateCommand> stateCmds = state.commandsByPosition.get((byte) 0);
                if (stateCmds != null && stateCmds.size() > 0) {
                    try {
                        fireStateCommand(stateCmds.get(0));
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
                }
            }
        } else {
            hideBetDialog();
        }
    }

    /**
     * Computes a seat's bottom-left position from its placement code and the screen orientation;
     * null is treated as "c", which takes the default branches of both switches.
     */
    @Override
    public void applySlotPosition(PCTableSlot tSlot, String placement, boolean animated) {
        placement = placement == null ? "c" : placement;
        float x = 0;
        float y = 0;
        if (GU.landscapeMode()) {
            // Landscape splits spare width beyond 960 into thirds; e.g. width 1280 gives spaceX
            // 106, so right-side seats sit at centre + 480 + 106 - expectedHW - 8 and left-side
            // seats mirror that, while b and t are centred and keep the y from the first switch.
            int spaceX = (GU.clientWidth() - 960) / 3;
            switch (placement) {
                case "b":
                    x = GU.clientHW();
                    y = PlayerImpl.expectedHH + 16;
                    break;
                case "br":
                case "r":
                case "tr":
                    x = GU.clientHW() + (480 + spaceX - PlayerImpl.expectedHW - 8);
                    break;
                case "t":
                    x = GU.clientHW();
                    y = GU.clientHeight() - PlayerImpl.expectedHH - 16;
                    break;
                default:
                    x = GU.clientHW() - (480 + spaceX - PlayerImpl.expectedHW - 8);
                    break;
            }
            switch (placement) {
                case "b":
                case "t":
                    break;
                case "br":
                case "bl":
                    y = 16 + PlayerImpl.avatarHSize + 48;
                    break;
                case "tr":
                case "tl":
                    y = GU.clientHeight() - 16 - 80 - PlayerImpl.avatarHSize - 32;
                    break;
                default:
                    y = GU.clientHH() - 32;
                    break;
            }
        } else {
            // Portrait uses thirds of spare height instead: b and t sit above and below the
            // centre, side seats sit half a player width in from the screen edges, and corner
            // seats sit spaceY / 2 + 184 below or above the middle.
            int spaceY = (GU.clientHeight() - 960) / 3;
            switch (placement) {
                case "b":
                    x = GU.clientHW();
                    y = GU.clientHH() - (480 + spaceY - PlayerImpl.expectedHH - 8);
                    break;
                case "br":
                case "r":
                case "tr":
                    x = GU.clientWidth() - PlayerImpl.expectedHW;
                    break;
                case "t":
                    x = GU.clientHW();
                    y = GU.clientHH() + (480 + spaceY - PlayerImpl.expectedHH - 8);
                    break;
                case "tl":
                case "l":
                case "bl":
                default:
                    x = PlayerImpl.expectedHW;
                    break;
            }
            switch (placement) {
                case "b":
                case "t":
                    break;
                case "br":
                case "bl":
                    y = GU.clientHH() - (spaceY / 2f + 480 - 296);
                    break;
                case "tr":
                case "tl":
                    y = GU.clientHH() + (spaceY / 2f + 480 - 296);
                    break;
                default:
                    y = GU.clientHH();
                    break;
            }
        }
        tSlot.setPosition(x, y, Align.bottomLeft, animated);
    }

    /**
     * Empty here, so the calls from loadBoardData and SHOW_PLAYER_CARD leave non-bottom card lines
     * as they are.
     */
    @Override
    public void applyHideState(String placement, PCCardLine cardLine) {
    }

    /**
     * Empty as well, like applyHideState.
     */
    @Override
    public void applyShowState(String placement, PCCardLine cardLine) {
    }

    /**
     * Rebuilds the board from a snapshot: resets every seat, reads the card section, optionally
     * animates cards in from the centre, then reads the bet section. Both sections come from the
     * same message, so the reads must stay in this order.
     */
    @Override
    public void loadBoardData(InboundMessage m, boolean hideIntro) throws Exception {
        clearCards();
        // Every seat is cleared first (title, icon, bet to 0), so seats missing from the snapshot
        // end up empty.
        if (getSlots() != null) {
            for (PCTableSlot tSlot : getSlots()) {
                PCCardSlot cardSlot = tSlot.getCardSlot();
                PCCardLine cardLine = cardSlot.getCardLine((byte) 0);
                if (cardLine != null) {
                    cardLine.setTitle(null, null);
                }
                cardSlot.setIcon(null, (byte) 0, true);
                tSlot.betSlot.setBetAmount(0, null, 0.3f, 0);

                if (!cardSlot.getPlacement().equals("b")) {
                    if (isPlaying()) {
                        applyHideState(cardSlot.getPlacement(), (PCCardLine) cardSlot.getLines().getFirst());
                    } else {
                        applyShowState(cardSlot.getPlacement(), (PCCardLine) cardSlot.getLines().getFirst());
                    }
                }
            }
        }

        List<PCTableSlot> visibleSlot = new LinkedList<>();
        byte n = m.readByte();
        for (byte i = 0; i < n; i++) {
            byte sSIdx = m.readByte();
            byte[] svrCardIds = m.readBytes();
            byte[] cardIds = CardUtil.svrIdsToIds(svrCardIds);
            String code = m.readAscii();
            String point = m.readAscii();
            String icon = m.readAscii();
            PCCardSlot cardSlot;
            PCTableSlot tSlot = getSlot(sSIdx);
            if (tSlot != null) {
                visibleSlot.add(tSlot);
            }
            // Entries whose index has no seat go to the centre card slot, whose cards are always
            // created face up.
            if (tSlot == null) {
                cardSlot = getCenterCardSlot();
            } else {
                cardSlot = tSlot.getCardSlot();
            }
            cardSlot.setIcon(icon, (byte) 0, true);
            PCCardLine cardLine = cardSlot.getCardLine((byte) 0);
            if (cardLine != null) {
                for (byte id : cardIds) {
                    if (cs != null) {
                        // Without hideIntro every card is created face up; with it, only cards
                        // whose id equals getClosedCardId start open, and the rest are turned over
                        // after the move starts.
                        boolean opened = cardSlot == getCenterCardSlot() || !hideIntro || id == getClosedCardId();
                        cardLine.addCard(cs.createCard(id, opened), -1, false);
                    }
                }
                cardLine.setTitle(StringUtil.replaceAll(GU.getString("BLACKJACK." + code), "$point$", point), code);
            }
        }
        if (hideIntro) {
            // start the cards from the screen centre so they animate into place
            for (PCTableSlot tSlot : visibleSlot) {
                List<PCCardLine> tmp1 = tSlot.getCardSlot().getLines();
                for (PCCardLine nextL : tmp1) {
                    Vector2 oldTop = nextL.stageToLocalCoordinates(new Vector2(GU.clientHW(), GU.clientHH()));
                    for (PCCard card : nextL.getCards()) {
                        card.setPosition(oldTop.x, oldTop.y, Align.center);
                        // Dividing by the line's scale makes the card's size on stage equal
                        // cs.sScale while it waits at the centre.
                        card.setScale(cs.sScale / nextL.getScaleX());
                    }
                }
            }
        }
        // Moves cards to their lines over PCTable.moveDuration when animating, instantly
        // otherwise.
        updateCardPosition(null, hideIntro ? PCTable.moveDuration : 0);
        if (hideIntro) {
            for (PCTableSlot tSlot : visibleSlot) {
                List<PCCardLine> tmp1 = tSlot.getCardSlot().getLines();
                for (PCCardLine nextL : tmp1) {
                    List<PCCard> cards = nextL.getCards();
                    for (PCCard card : cards) {
                        if (!card.isOpen()) {
                            card.changeFace(card.getId(), true, true);
                        }
                    }
                }
            }
        }
        byte amount;
        // Bet section: amount pairs of seat index and int bet; a negative index or unknown seat is
        // read and skipped, which keeps later pairs aligned.
        amount = m.readByte();
        byte slotIdx;
        PCTableSlot tSlot;
        for (byte i = 0; i < amount; i++) {
            slotIdx = m.readByte();
            long betValue = m.readInt();
            if (slotIdx < 0) {
                tSlot = null;
            } else {
                tSlot = getSlot(slotIdx);
            }
            if (tSlot != null) {
                tSlot.betSlot.setBetAmount(betValue, null, 0.3f, 0.15f);
            }
        }
    }

    /**
     * Stops every seated player's countdown, then, when countDown is positive, starts it for the
     * taker or, if slotIdx names no seated player, for all seated non-owners; totalTime above 0
     * also sets the match duration. A countDown of 0 or less leaves all timers stopped.
     */
    @Override
    public void setTurn(byte slotIdx, long countDown, long totalTime) {
        if (getSlots() != null) {
            for (PCTableSlot slot : getSlots()) {
                if (slot.getPlayer() != null) {
                    slot.stopCountdown();
                }
            }
        }
        if (countDown > 0) {
            PCTableSlot taker = getSlot(slotIdx);
            if (taker == null || taker.getPlayer() == null) {
                // no single taker: every non-owner player gets the turn
                if (getSlots() != null) {
                    for (PCTableSlot slot : getSlots()) {
                        if (slot.getPlayer() != null && !slot.getPlayer().isOwner()) {
                            slot.setTurnDuration(countDown, null);
                            if (totalTime > 0) {
                                slot.setMatchDuration(totalTime);
                            }
                        }
                    }
                }
            } else {
                taker.setTurnDuration(countDown, null);
                if (totalTime > 0) {
                    taker.setMatchDuration(totalTime);
                }
            }
        }
    }
}
