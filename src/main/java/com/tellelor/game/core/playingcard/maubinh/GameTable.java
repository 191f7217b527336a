/*
 * Runs the Mau Binh card table on top of the shared playing-card table, where each seat arranges
 * 13 cards into lines of 5, 5 and 3. When the current player's seat enters the "prepare" state,
 * enterState turns on focus mode: it dims the screen, expands that seat's card slot and shows a
 * switch button. The player can then swap cards by dragging or by tapping two cards in turn, and
 * each swap goes through exchangeCard into updateBandInfo, which re-rates every line and sets the
 * validity flags that fillBoardState checks before it writes the arrangement. Server messages lay
 * out revealed hands (SHOW_PLAYER_CARD) and play the end-of-game comparison one round at a time
 * (DROP). matchFinished moves chips into and out of a central pot.
 */
package com.tellelor.game.core.playingcard.maubinh;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.Chip;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.core.State;
import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Fully qualified superclass because it has the same simple name as this class.
 */
public class GameTable extends com.tellelor.game.core.playingcard.GameTable {

    /**
     * One seat's result for a single comparison round read from a DROP message. point is added to
     * the seat's running earnAmount after all bands are shown, and title/subTitle become the seat
     * icon and the award text.
     */
    static class Comparision {
        public final byte slotId;
        public final String title;
        public final String subTitle;
        public final byte point;
        public final List<Band> bands;

        Comparision(byte slotId, String title, String subTitle, byte point, List<Band> bands) {
            this.slotId = slotId;
            this.title = title;
            this.subTitle = subTitle;
            this.point = point;
            this.bands = bands;
        }

    }
    /**
     * The score of one card line in a comparison. bandIndex is stored zero-based because
     * showGameEnding subtracts one from the server's value.
     */
    static class Band {
        public final byte bandIndex;
        public final String bandName;
        public final byte bandPoint;

        Band(byte bandIndex, String bandName, byte bandPoint) {
            this.bandIndex = bandIndex;
            this.bandName = bandName;
            this.bandPoint = bandPoint;
        }

    }

    /**
     * True only while the current player has a seat and the state code is "prepare". It gates the
     * switch button, updateBandInfo and the focus offsets in applySlotPosition.
     */
    private boolean focusMode = false;
    /**
     * Dimming overlay, created on first use and then only re-added or removed, so layoutUI must
     * keep resizing it.
     */
    private VisImage bgFocus;
    /**
     * One flag per non-empty card line, written by updateBandInfo and read by fillBoardState. All
     * flags start false, so a submit is refused until updateBandInfo has run in focus mode.
     */
    private final boolean[] bandValidStatuses = new boolean[3];
    // Swaps the cards of the first two lines position by position
    private final Button switchButton = UI.createTextButton(GU.getString("COMMAND_TITLE.maubinh.SWITCH"), "btn_cyan", () -> {
        // The button is removed outside focus mode, but this check also stops a click that is
        // still queued after the state changes.
        if (!focusMode) {
            return;
        }

        var playerSlot = (PCTableSlot) getSlot(cPlayerSlotId);
        if (playerSlot != null) {
            var cardSlot = (MauBinhCardSlot) playerSlot.getCardSlot();
            var line0Cards = cardSlot.getCardLine((byte) 0).getCards();
            var line1Cards = cardSlot.getCardLine((byte) 1).getCards();
            for (var i = 0; i < line0Cards.size(); i++) {
                exchangeCard(line0Cards.get(i), line1Cards.get(i));
            }
        }
    });
    /**
     * Central pot that collects losers' chips and pays out winners in matchFinished.
     */
    private BetSlot potBetSlot;

    public GameTable(String tableCode, boolean isReplaying, Place place) {
        super(tableCode, isReplaying, place);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        potBetSlot = new BetSlot() {
            @Override
            public int getMaxChipDenomination(long betAmount) {
                // The largest chip is at least half of the pot's current amount (the field, not
                // the argument). For example, a pot of 1000 allows chips of 500 or more.
                return (int) Math.max(this.betAmount / 2, super.getMaxChipDenomination(betAmount));
            }

            @Override
            protected void animateBetChipFired(int chipDenomination, boolean highlightEnabled, Vector2 originCoord, float duration, float delay, Runnable onFinish) {
                var chipActor = new Chip(chipDenomination);
                betChips.add(chipActor);

                // Picks a random landing point inside an ellipse around the chip target: angle re
                // is in [0, 2π) and r scales the semi-axes chipRW and chipRH. With re = 0 and r =
                // 0.5 the chip lands 48 to the right of chipTX.
                var re = (float) Math.PI * 2 * MathUtils.random();
                var r = MathUtils.random();
                var tx = chipTX + MathUtils.cos(re) * chipRW * r;
                var ty = chipTY + MathUtils.sin(re) * chipRH * r;

                // moveTo places the chip's lower-left corner, so the target point is shifted by
                // half the chip size to center the chip on it.
                tx -= chipActor.getWidth() / 2;
                ty -= chipActor.getHeight() / 2;

                // Copies the vector because stageToLocalCoordinates overwrites the one it is
                // given, which would corrupt the caller's originCoord.
                var fromCoord = new Vector2(originCoord);
                stageToLocalCoordinates(fromCoord);
                chipActor.setPosition(fromCoord.x, fromCoord.y, Align.center);

                chipActor.setRotation((float) (Math.random() * 180));

                addActor(chipActor);

                var sequence = new SequenceAction();
                // Keeps a delayed chip invisible at its origin until its turn to fly.
                if (delay > 0) {
                    sequence.addAction(Actions.alpha(0));
                    sequence.addAction(Actions.delay(delay));
                    sequence.addAction(Actions.alpha(1));
                }
                // A highlighted chip starts at double size and shrinks back to 1 while it moves,
                // because the scale runs as its own action next to the move.
                if (highlightEnabled) {
                    sequence.addAction(Actions.scaleTo(2, 2));
                    sequence.addAction(Actions.run(() -> chipActor.addAction(Actions.scaleTo(1, 1, duration))));
                }
                sequence.addAction(Actions.moveTo(tx, ty, duration));
                if (onFinish != null) {
                    sequence.addAction(Actions.run(onFinish));
                }
                // After landing, a highlighted chip pops to 1.25x and bounces back to normal size.
                if (highlightEnabled) {
                    sequence.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
                    sequence.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
                }
                chipActor.addAction(sequence);
            }

            @Override
            protected void updateBetChipLabel(long betAmount) {
            }
        };
        // Semi-axes of the ellipse in which pot chips land.
        potBetSlot.chipRW = 96;
        potBetSlot.chipRH = 64;
        this.ui.addActor(potBetSlot);
    }

    @Override
    public PCCardSlot createCardSlot(byte slotId) {
        // Every seat uses a MauBinhCardSlot, and the card handling below casts to that type.
        return new MauBinhCardSlot(cs, slotId, false, isReplaying());
    }

    @Override
    public PCTableSlot createTableSlot(byte slotId) {
        // Each seat's card slot is built with id 3, whatever the seat's own slotId is.
        return new PCTableSlot(slotId, createCardSlot((byte) 3)) {
            @Override
            public void updatePointLabelPosition() {
                var XReal = 0f;
                var YReal = 0f;
                // A top seat in landscape puts its point label to the right of the avatar; every
                // other case puts it above the avatar.
                if (getPlacement().equals("t") && GU.landscapeMode()) {
                    XReal = PlayerImpl.expectedHW + 28;
                } else {
                    YReal = PlayerImpl.avatarHSize + 8 + getPointLabel().getHeight() / 2;
                }
                getPointLabel().setPosition(XReal, YReal, Align.center);
            }
        };
    }

    @Override
    public void layoutUI(boolean rotateEvent) throws Exception {
        super.layoutUI(rotateEvent);
        // Only an overlay that already exists is refit to the client area; one created later gets
        // its size in enterState.
        if (this.bgFocus != null) {
            this.bgFocus.setSize(GU.clientWidth(), GU.clientHeight());
            this.bgFocus.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
        }

        potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
    }

    @Override
    public void enterState(State state) {
        // Works out whether focus mode should be on for the new state and, only when that changes,
        // rebuilds the focus overlay and layout.
        var playerSlot = (PCTableSlot) getSlot(getCPlayerSlotId());
        var cardSlot = playerSlot != null ? (MauBinhCardSlot) playerSlot.getCardSlot() : null;
        var newFocusMode = cardSlot != null && state != null && state.code.equals("prepare");
        // Acting only on a change keeps repeated entries into the same state from re-adding actors
        // or restarting the expand animation.
        if (newFocusMode != focusMode) {
            focusMode = newFocusMode;
            if (cardSlot != null) {
                var playerSlotOldPlacement = playerSlot.getPlacement();
                // Re-applies the seat's current placement so the focus-mode offsets in
                // applySlotPosition take effect, with animation.
                applySlotPosition(playerSlot, playerSlotOldPlacement, true);
                cardSlot.setExpand(focusMode, true);
                for (var line : cardSlot.getLines()) {
                    // Clears line titles; updateBandInfo fills them in again while focus mode is
                    // on.
                    line.setTitle(null, null);
                }
            }
            if (focusMode) {
                if (this.bgFocus == null) {
                    this.bgFocus = new VisImage("white");
                    this.bgFocus.setColor(new Color(0, 0, 0, 0.8f));
                    this.bgFocus.setSize(GU.clientWidth(), GU.clientHeight());
                    this.bgFocus.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
                }
                getUI().addActor(this.bgFocus);
                // The overlay is added first, then the seat and the state buttons are raised above
                // it, and switchButton is added last so it is on top.
                playerSlot.toFront();
                if (stateButtonByCommandCode != null) {
                    for (var button : stateButtonByCommandCode.values()) {
                        button.toFront();
                    }
                }
                getUI().addActor(switchButton);
            } else {
                if (this.bgFocus != null) {
                    this.bgFocus.remove();
                }
                switchButton.remove();
            }
        }
        // The base state handling runs after focusMode is updated.
        super.enterState(state);
    }

    @Override
    public void applySlotPosition(PCTableSlot tableSlot, String placement, boolean appearAnimNeeded) {
        var posX = tableSlot.getX();
        var posY = tableSlot.getY();
        if (GU.landscapeMode()) {
            // Shares out the width left over beyond three 320-wide columns; a client 1280 wide
            // leaves 320, a third of which goes into deltaWidth.
            var deltaWidth = (GU.clientWidth() - 3 * 320) / 3;
            switch (placement) {
                case "b" -> {
                    posX = GU.clientHW() - cs.sHW * 5;
                    // In focus mode the expanded bottom seat moves 144 further left in landscape;
                    // in portrait it is centered on clientHW instead.
                    if (focusMode) {
                        posX -= 144;
                    }
                    posY = PlayerImpl.expectedHH + 20;
                }
                case "t" -> {
                    posX = GU.clientHW() + cs.sHW * 5;
                    posY = GU.clientHeight() - (PlayerImpl.expectedHH + 20);
                }
                case "l" -> {
                    posX = GU.clientHW() - (480 + deltaWidth - PlayerImpl.expectedHW - 8);
                    posY = GU.clientHH() + 32;
                }
                case "r" -> {
                    posX = GU.clientHW() + (480 + deltaWidth - PlayerImpl.expectedHW - 8);
                    posY = GU.clientHH() + 32;
                }
            }
        } else {
            // The spare height is capped at 48. A client 1200 high gives (1200 - 960) / 3 = 80,
            // which is cut to 48.
            var deltaHeight = Math.min((GU.clientHeight() - 3 * 320) / 3, 48);
            switch (placement) {
                case "b" -> {
                    posX = !focusMode ? GU.clientHW() - cs.sHW * 5 : GU.clientHW();
                    posY = GU.clientHH() - (420 + deltaHeight - PlayerImpl.expectedHH - 8) - 32;
                }
                case "t" -> {
                    posX = GU.clientHW() + cs.sHW * 5;
                    posY = GU.clientHH() + (420 + deltaHeight - PlayerImpl.expectedHH - 8) - 32;
                }
                case "l" -> {
                    posX = PlayerImpl.expectedHW + 8;
                    posY = GU.clientHH() + (PlayerImpl.expectedHH + cs.sHH + 8 * 2);
                }
                case "r" -> {
                    posX = GU.clientWidth() - (PlayerImpl.expectedHW + 8);
                    posY = GU.clientHH() + (PlayerImpl.expectedHH + cs.sHH + 8 * 2);
                }
            }
        }
        tableSlot.setPosition(posX, posY, Align.bottom | Align.left, appearAnimNeeded);
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        if (this.ui == null) {
            return;
        }

        // SUBMIT sits at the center, HINT 160 to the right and the switch button 160 to the left,
        // all 144x64, on one row below the center.
        var buttonCenterY = GU.clientHH() - cs.lH * 2;
        positionStateButton("SUBMIT", GU.clientHW(), buttonCenterY, 144f, 64);

        if (cPlayerSlotId >= 0) {
            // IGNORE is placed 160 above the current player's seat origin, converted to stage
            // coordinates.
            Vector2 coord = new Vector2(0, 0);
            ((TableSlotBase) getSlot(getCPlayerSlotId())).localToStageCoordinates(coord);
            positionStateButton("IGNORE", GU.clientHW(), coord.y + 160f, 144f, 64);
        }

        positionStateButton("HINT", GU.clientHW() + 160f, buttonCenterY, 144f, 64);

        switchButton.setSize(144f, 64f);
        switchButton.setPosition(GU.clientHW() - 160f, buttonCenterY, Align.center);

        // Refreshes the line titles 0.3 seconds later; this does nothing outside focus mode.
        GU.schedule((Runnable) this::updateBandInfo, 0.3f);
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        var client = GU.getWebSocketClient();

        // The fields are read in wire order: seat byte, card ids, pattern text, then a short award
        // value.
        client.registerHandler("SHOW_PLAYER_CARD", (player, msg) -> {
            GU.playSound("card_open");

            // Clears any card selected for a tap swap before the hand is rebuilt.
            clearFocusedCards();

            byte slotId = msg.readByte();
            var svrCardValues = CardUtil.svrIdsToIds(msg.readBytes());
            String cardsPattern = msg.readAscii();
            short award = msg.readShort();

            var tableSlot = (PCTableSlot) getSlot(slotId);
            // A server slot id with no seat puts the cards in the center card slot.
            var cardSlot = (MauBinhCardSlot) (tableSlot != null ? tableSlot.getCardSlot() : getCenterCardSlot());

            // True when slotId is the current player's seat; the line index is not used.
            var isMyCard = isCPlayerHandLine(slotId, (byte) 0);

            // Adds the award to the seat's running total and shows "+award" with the signed total,
            // for example a total of -5 plus an award of 8 shows "+3".
            if (tableSlot != null && award > 0) {
                var preAward = "+" + award;
                cardSlot.earnAmount += award;
                tableSlot.setAttr("award", "0",
                        preAward,
                        cardSlot.earnAmount < 0 ? cardSlot.earnAmount + "" : ("+" + cardSlot.earnAmount));
            }

            cardSlot.clearCards();
            if (svrCardValues.length >= 13) {
                byte i = 0;

                for (byte lineIndex = 0; lineIndex < 3; ++lineIndex) {
                    var line = cardSlot.getLines().get(lineIndex);
                    var numCards = lineIndex != 2 ? 5 : 3;
                    for (byte k = 0; k < numCards; ++k) {
                        var cardPiece = cs.createCard(svrCardValues[i++], isMyCard);
                        // Only the current player's own cards get the drag and tap handler.
                        if (isMyCard) {
                            applyMouseHandlerOnCard(cardPiece);
                        }
                        line.addCard(cardPiece, -1, false);
                    }
                    line.alignElements(true);
                }
            }
            if (!cardsPattern.isEmpty()) {
                cardSlot.setIcon(cardsPattern, (byte) 0, true);
            }
            updateCardPosition(null, 0);

            // Other seats' cards are turned face up if they are still closed.
            if (!isMyCard) {
                for (var line : cardSlot.getLines()) {
                    for (var card : line.getCards()) {
                        if (!card.isOpen()) {
                            card.changeFace(card.getId(), true, true);
                        }
                    }
                }
            }

            updateBandInfo();
        });

        client.registerHandler("DROP", (player, msg) -> {
            // The first byte is the number of comparison rounds. The rest of the message is read
            // by showGameEnding one second later, one round at a time.
            GU.schedule((Callback) () -> showGameEnding(msg, msg.readByte(), (byte) 0), 1.0f);
        });
    }

    @Override
    public void destroyHandlers() {
        // Only "DROP" is unregistered here.
        super.destroyHandlers();

        var client = GU.getWebSocketClient();
        if (client != null) {
            client.unregisterHandler("DROP");
        }
    }

    @Override
    public boolean isCPlayerHandLine(byte slotId, byte lineIndex) {
        var cPlayerSlotId = getCPlayerSlotId();
        return cPlayerSlotId >= 0 && cPlayerSlotId == slotId;
    }

    @Override
    public void applyMouseHandlerOnCard(PCCard card) {
        card.addListener(new InputListener() {
            private float dx;
            private float dy;
            private Group parent;
            private float tx;
            private float ty;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Cards still flying in an animation cannot be picked up.
                if (card.flying) {
                    return false;
                }
                var state = getState();
                var allowedToDrag = state != null && state.code.equals("prepare");
                if (!allowedToDrag) {
                    return false;
                }
                dx = x;
                dy = y;
                parent = card.getParent();
                // Only a card sitting in a line can be dragged. Returning false here means touchUp
                // is not called for this touch.
                if (!(parent instanceof PCCardLine)) {
                    return false;
                }
                // Keeps the touched point of the card under the finger by subtracting the grab
                // offset dx, dy.
                var pv = card.localToStageCoordinates(new Vector2(x, y));
                card.setPosition(pv.x - dx, pv.y - dy);
                GU.getStage().addActor(card);
                tx = card.getX();
                ty = card.getY();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                var pv = card.localToStageCoordinates(new Vector2(x, y));
                card.setPosition(pv.x - dx, pv.y - dy);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (parent == null) {
                    return;
                }
                // Turns tx/ty into the distance moved between press and release.
                tx -= card.getX();
                ty -= card.getY();
                var pv = card.localToStageCoordinates(new Vector2(x - dx, y - dy));
                pv = parent.stageToLocalCoordinates(pv);
                card.setPosition(pv.x, pv.y);
                // The card goes back into its original line at child index 1 before any swap is
                // decided.
                parent.addActorAt(1, card);

                // A move shorter than 48 counts as a tap. For example, 30 right and 40 up gives
                // 50, which is a drag.
                if (Math.sqrt(tx * tx + ty * ty) < 48) {
                    card.animateReturn(0);
                    clickCard(card);
                    return;
                }

                // Looks through every line of the card slot for another card whose bounds contain
                // the release point.
                var cardSlot = (PCCardSlot) parent.getParent();
                if (cardSlot != null) {
                    for (var line : cardSlot.getLines()) {
                        for (var otherCard : line.getCards()) {
                            if (otherCard == card) {
                                continue;
                            }
                            var tv = card.localToStageCoordinates(new Vector2(x, y));
                            var ov = otherCard.localToStageCoordinates(new Vector2(0, 0));
                            if (tv.x >= ov.x && tv.x < ov.x + otherCard.getWidth() && tv.y >= ov.y && tv.y < ov.y + otherCard.getHeight()) {
                                // Deferred with a zero delay. The card is placed where it was
                                // dropped so that exchangeCard animates it from there to its new
                                // spot.
                                GU.schedule((Callback) () -> {
                                    var localPos = parent.stageToLocalCoordinates(new Vector2(tv.x, tv.y));
                                    card.setPosition(localPos.x - x, localPos.y - y);
                                    exchangeCard(otherCard, card);
                                }, 0f);
                                return;
                            }
                        }
                    }
                }

                // Dropped away from any card, the card animates back to its place.
                card.animateReturn(0);
            }
        });
    }

    @Override
    public void clickCard(PCCard card) {
        if (card == null) {
            return;
        }
        var focusedCard = getFocusedCard();
        clearFocusedCards();

        if (focusedCard == null) {
            focusCard(card);
            return;
        }

        if (focusedCard != card) {
            exchangeCard(focusedCard, card);
        }
    }

    /**
     * Swaps two cards between their lines, or within one line, keeping their on-screen positions
     * so each slides to its new place over 0.2 seconds. It then re-rates the lines.
     */
    public void exchangeCard(PCCard x, PCCard y) {
        if (x == y) {
            return;
        }
        var xPos = new Vector2(x.getX(), x.getY());
        var yPos = new Vector2(y.getX(), y.getY());

        if (!(x.getParent() instanceof PCCardLine)) {
            return;
        }
        var parentLine = (PCCardLine) x.getParent();

        if (!(y.getParent() instanceof PCCardLine)) {
            return;
        }
        var cardLine = (PCCardLine) y.getParent();

        if (parentLine == null || cardLine == null) {
            return;
        }
        // Both indices are read before either card is moved.
        var xIndex = parentLine.getCardIndex(x);
        var yIndex = cardLine.getCardIndex(y);
        cardLine.addCard(x, yIndex, true);
        parentLine.addCard(y, xIndex, true);

        // Each old position is local to the card's old line. It is converted through stage
        // coordinates into the new line's space so the card first appears where it was.
        xPos = parentLine.localToStageCoordinates(xPos);
        yPos = cardLine.localToStageCoordinates(yPos);
        xPos = cardLine.stageToLocalCoordinates(xPos);
        yPos = parentLine.stageToLocalCoordinates(yPos);
        x.setPosition(xPos.x, xPos.y);
        y.setPosition(yPos.x, yPos.y);
        x.animateReturn(0.2f);
        y.animateReturn(0.2f);

        updateBandInfo();
    }

    /**
     * Rates each non-empty line as a MauBinhBand and highlights the cards that make it. A line
     * stays valid only while its band compares strictly lower than the line before it; once one
     * fails, allMatched stays false and every later line is also marked invalid.
     */
    public void updateBandInfo() {
        if (!focusMode) {
            return;
        }
        var tableSlot = getSlot(getCPlayerSlotId());
        if (tableSlot == null) {
            return;
        }
        MauBinhBand previousBand = null;
        var i = 0;
        var allMatched = true;
        for (var cardLine : tableSlot.getCardSlot().getLines()) {
            var thisMauBinhCards = new LinkedList<MauBinhCard>();
            var cardMapping = new HashMap<MauBinhCard, PCCard>();
            for (var card : cardLine.getCards()) {
                // Maps the client card id to its server id and then to the MauBinhCard used for
                // rating.
                var thisMauBinhCard = MauBinhCard.cardsByEncodedValue.get(CardUtil.svrIdById.get(card.getId()));
                thisMauBinhCards.add(thisMauBinhCard);
                cardMapping.put(thisMauBinhCard, card);
            }
            if (thisMauBinhCards.isEmpty()) {
                continue;
            }

            var thisBand = MauBinhBand.getBand(thisMauBinhCards);
            for(var thisMauBinhCard: thisMauBinhCards) {
                // Highlights a card if it is the band's best card, if the band has no orphan
                // cards, or if it is not one of them.
                cardMapping.get(thisMauBinhCard).setHighlight(thisMauBinhCard == thisBand.bestCard || thisBand.orphanCards == null || !thisBand.orphanCards.contains(thisMauBinhCard));
            }
            if (previousBand != null && thisBand.compareTo(previousBand) >= 0) {
                allMatched = false;
            }
            // i counts only non-empty lines, so the flags follow line order while every line has
            // cards.
            bandValidStatuses[i] = allMatched;
            cardLine.setTitle(thisBand.toString(), allMatched ? "valid" : "invalid");
            previousBand = thisBand;

            ++i;
        }
    }

    @Override
    public void fillBoardState(OutboundMessage msg, Callback callback) throws Exception {
        var tableSlot = getSlot(getCPlayerSlotId());
        if (tableSlot == null) {
            return;
        }
        var cardSlot = tableSlot.getCardSlot();
        var allValid = true;
        byte i = 0;
        for (var valid : bandValidStatuses) {
            if (!valid) {
                // Each blink fades to half alpha and back in 0.25 seconds, twice, so 1 second in
                // all.
                cardSlot.getCardLine(i).addAction(Actions.repeat(2, Actions.sequence(Actions.alpha(0.5f, 0.25f), Actions.alpha(1f, 0.25f))));
                allValid = false;
            }
            ++i;
        }

        if (!allValid) {
            return;
        }

        msg.writeByte((byte) cardSlot.getLines().size());
        for (var cardLine : cardSlot.getLines()) {
            var cardValues = new byte[cardLine.getCards().size()];
            byte k = 0;
            for (var card : cardLine.getCards()) {
                cardValues[k++] = card.getId();
            }
            msg.write(CardUtil.idsToSvrIds(cardValues));
        }
        if (callback != null) {
            callback.call();
        }
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{"SUBMIT", "IGNORE", "HINT"};
    }

    @Override
    public void loadBoardData(InboundMessage msg, boolean resetMode) throws Exception {
        super.loadBoardData(msg, resetMode);
        if (resetMode) {
            var tableSlots = getSlots();
            if (tableSlots == null) {
                return;
            }
            for (var tableSlot : tableSlots) {
                var cardSlot = (MauBinhCardSlot) tableSlot.getCardSlot();
                cardSlot.setIcon(null, (byte) 0, true);
                cardSlot.earnAmount = 0;
                if (tableSlot.getPlayer() != null) {
                    tableSlot.setAttr("arranging", null, null, null);
                } else {
                    tableSlot.setAttr(null, null, null, null);
                }
                for (var line : cardSlot.getLines()) {
                    line.setTitle(null, null);
                }
            }
        }
    }

    @Override
    protected void matchFinished(InboundMessage msg, List<SlotResult> results, String lastActionCommand, long lastActionAmount) {
        // Runs in two timed phases. At 0.5 s each loser's amount flies from their seat into the
        // pot (pot minus a negative earn grows it). At 2 s each winner's amount is taken out with
        // their seat as the chip origin, then the pot is set to 0. For example, losers -300 and
        // -100 build a pot of 400, and a winner of +400 empties it.
        super.matchFinished(msg, results, lastActionCommand, lastActionAmount);

        // Raised so pot chips draw above the seats.
        potBetSlot.toFront();

        GU.schedule((Callback) () -> {
            for (var result : results) {
                if (result.getEarnValue() >= 0) {
                    continue;
                }
                var tableSlot = (PCTableSlot) getSlot(result.getSlotId());
                if (tableSlot == null) {
                    continue;
                }
                var coord = new Vector2(tableSlot.getWidth() / 2, tableSlot.getHeight() / 2);
                coord = tableSlot.localToStageCoordinates(coord);
                var potAmount = potBetSlot.betAmount - result.getEarnValue();
                potBetSlot.setBetAmount(potAmount, coord, 0.3f, 0.015f);
            }
        }, 0.5f);

        GU.schedule((Callback) () -> {
            for (var result : results) {
                if (result.getEarnValue() <= 0) {
                    continue;
                }
                var tableSlot = (PCTableSlot) getSlot(result.getSlotId());
                if (tableSlot == null) {
                    continue;
                }
                var coord = new Vector2(tableSlot.getWidth() / 2, tableSlot.getHeight() / 2);
                coord = tableSlot.localToStageCoordinates(coord);
                var potAmount = potBetSlot.betAmount - result.getEarnValue();
                potBetSlot.setBetAmount(potAmount, coord, 0.3f, 0.015f);
            }
            potBetSlot.setBetAmount(0L, null, 0f, 0f);
        }, 2f);
    }

    /**
     * Plays one comparison round per call and reads that round's block from msg only when the
     * round starts. The onFinish of presentComparison calls the next round, so rounds stay in wire
     * order; after the last one every card slot scales back to full size.
     */
    private void showGameEnding(InboundMessage msg, byte numPlaying, byte currentIndex) throws Exception {
        if (currentIndex < numPlaying) {
            var comparisions = new LinkedList<Comparision>();
            byte numComparisions = msg.readByte();
            for (byte i = 0; i < numComparisions; ++i) {
                byte slotId = msg.readByte();
                String title = msg.readAscii();
                String subTitle = msg.readAscii();
                byte point = msg.readByte();
                var bands = new LinkedList<Band>();
                byte numBands = msg.readByte();
                for (byte j = 0; j < numBands; ++j) {
                    // The server sends band indexes counting from one.
                    var bandIndex = (byte) (msg.readByte() - 1);
                    String bandName = msg.readString();
                    byte bandPoint = msg.readByte();
                    bands.add(new Band(bandIndex, bandName, bandPoint));
                }
                comparisions.add(new Comparision(slotId, title, subTitle, point, bands));
            }
            presentComparison(comparisions, () -> {
                try {
                    showGameEnding(msg, numPlaying, (byte) (currentIndex + 1));
                } catch (Exception ex) {
                    GU.handleException(ex);
                }
            });
            return;
        }
        var tableSlots = getSlots();
        if (tableSlots != null) {
            for (var tableSlot : tableSlots) {
                tableSlot.getCardSlot().addAction(Actions.scaleTo(1, 1, 0.1f));
            }
        }
    }

    /**
     * Wraps the next band step as an action so it runs only after the delays queued before it.
     */
    private RunnableAction getAnimateBandInfoAction(PCTableSlot tableSlot, Comparision comparision, byte bandIndex, Runnable onFinish) {
        return Actions.run(() -> animateBandInfo(tableSlot, comparision, bandIndex, onFinish));
    }

    /**
     * Shows bands one at a time. The band's line is fully visible and the others hidden for one
     * second, then the next band starts. After the last band all lines reappear, the round's title
     * and points are applied, and onFinish runs after the delays.
     */
    private void animateBandInfo(PCTableSlot tableSlot, Comparision comparision, byte bandIndex, Runnable onFinish) {
        var bands = comparision.bands;
        var cardSlot = (MauBinhCardSlot) tableSlot.getCardSlot();
        var cardLines = cardSlot.getLines();
        var numBands = bands.size();
        if (bandIndex < numBands) {
            if (bandIndex == 0) {
                cardSlot.setIcon(null, (byte) 0, true);
            }
            var band = bands.get(bandIndex);
            var pre = "+";
            // Signed text for before, change and after. For example, earnAmount -2 and bandPoint 3
            // give "-2", "+3" and "+1".
            var preEarnValue = (cardSlot.earnAmount >= 0 ? pre : "") + cardSlot.earnAmount;
            var earnValue = (band.bandPoint >= 0 ? pre : "") + band.bandPoint;
            cardSlot.earnAmount += band.bandPoint;
            tableSlot.setAttr("award", preEarnValue, earnValue, (cardSlot.earnAmount < 0 ? "" : pre) + cardSlot.earnAmount);
            var cardLine = cardLines.get(bandIndex);
            cardLine.setTitle(band.bandName, "award");
            var sequence = new SequenceAction();
            // The title icon starts at scale 0 and pops from 4 to 1 with a bounce only for a
            // positive band; otherwise it stays at scale 0.
            sequence.addAction(Actions.scaleTo(0, 0));
            if (band.bandPoint > 0) {
                sequence.addAction(Actions.scaleTo(4, 4));
                sequence.addAction(Actions.scaleTo(1, 1, 0.75f, Interpolation.bounceOut));
            }
            cardLine.getTitleIcon().addAction(sequence);

            for (byte j = 0; j < cardLines.size(); ++j) {
                sequence = new SequenceAction();
                sequence.addAction(Actions.alpha(j == bandIndex ? 1 : 0));
                sequence.addAction(Actions.delay(1f));
                if (j == 0) {
                    sequence.addAction(getAnimateBandInfoAction(tableSlot, comparision, (byte) (bandIndex + 1), onFinish));
                }
                cardLines.get(j).addAction(sequence);
            }
        } else {
            for (byte j = 0; j < cardLines.size(); ++j) {
                var sequence = new SequenceAction();
                sequence.addAction(Actions.alpha(1));
                if (j == 0) {
                    sequence.addAction(Actions.delay(1));
                    // Without a title, the round's points are not added and only one delay runs
                    // before onFinish.
                    if (comparision.title != null && !comparision.title.isEmpty()) {
                        cardSlot.setIcon(comparision.title, (byte) 0, true);
                        var preEarnValue = (cardSlot.earnAmount >= 0 ? "+" : "") + cardSlot.earnAmount;
                        var earnValue = comparision.subTitle;
                        cardSlot.earnAmount += comparision.point;
                        tableSlot.setAttr("award", preEarnValue, earnValue, (cardSlot.earnAmount >= 0 ? "+" : "") + cardSlot.earnAmount);
                        sequence.addAction(Actions.delay(1));
                    }
                    if (onFinish != null) {
                        sequence.addAction(Actions.run(onFinish));
                    }
                }
                cardLines.get(j).addAction(sequence);
            }
        }
    }

    private void presentComparison(List<Comparision> comparisions, Runnable onFinish) {
        // If there are no seats, or no comparison matches any seat, nothing is animated and
        // onFinish is never called, so later rounds are not read.
        var tableSlots = getSlots();
        if (tableSlots == null) {
            return;
        }
        for (var tableSlot : tableSlots) {
            var sequence = new SequenceAction();
            boolean found = false;
            for (var comparision : comparisions) {
                if (comparision.slotId != tableSlot.getId()) {
                    continue;
                }
                sequence.addAction(Actions.scaleTo(1, 1, 0.1f));
                sequence.addAction(getAnimateBandInfoAction(tableSlot, comparision, (byte) 0, onFinish));
                // onFinish is handed only to the first matched comparison, so each round continues
                // once and not once per seat.
                onFinish = null;
                found = true;
            }
            if (!found) {
                // Seats with no comparison this round shrink to 0.75 while the others play.
                sequence.addAction(Actions.scaleTo(0.75f, 0.75f, 0.1f));
            }
            tableSlot.getCardSlot().addAction(sequence);
        }
    }

    @Override
    protected void replaySetCards(PCCardSlot cardSlot, byte[] values) {
        cardSlot.getCardLine((byte) 0).setCardIds(new byte[]{values[0], values[1], values[2], values[3], values[4]}, true, false);
        cardSlot.getCardLine((byte) 1).setCardIds(new byte[]{values[5], values[6], values[7], values[8], values[9]}, true, false);
        cardSlot.getCardLine((byte) 2).setCardIds(new byte[]{values[10], values[11], values[12]}, true, false);
    }

    @Override
    public void setTurn(byte currentSlotId, long turnAt, long turnLength) {
        currentTurnSlotId = -1;
        var turningSlot = getSlot(currentSlotId);
        if (turningSlot != null) {
            if (turnAt > 0) {
                setSlotTurn(currentSlotId, turnAt, turnLength, turningSlot);
            } else {
                turningSlot.stopCountdown();
            }
        } else {
            if (turnAt > 0) {
                setTableTurn(turnAt, turnLength);
            } else {
                for (var slot : slots) {
                    slot.stopCountdown();
                }
            }
        }
    }

    @Override
    public void applyHideState(String command, PCCardLine cardLine) {

    }

    @Override
    public void applyShowState(String command, PCCardLine cardLine) {

    }
}
