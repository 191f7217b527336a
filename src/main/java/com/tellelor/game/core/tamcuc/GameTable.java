package com.tellelor.game.core.tamcuc;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.GameTable.MatchData;
import com.tellelor.game.core.playingcard.GameTable.MoveData;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GameTable extends PCTable<TCTableSlot> {

    /**
     * Rotation that TCCardSlot gives the centre card line in both orientations.
     */
    public static final int potRotation = 68;
    /**
     * Owned by this table: created in createUI and disposed in destroyUI.
     */
    private TextureAtlas deckAtlas;

    public GameTable(String title, boolean playCenter, Place place) {
        super(title, playCenter, place);
    }

    @Override
    public void createUI() throws Exception {
        // The atlas and sprite are built before super.createUI, so cs is already set when the base
        // setup runs.
        deckAtlas = new TextureAtlas("deck.atlas");
        cs = new TCCardSprite(deckAtlas);
        super.createUI();
    }

    @Override
    public void destroyUI() {
        super.destroyUI();
        // The null check makes a second destroyUI call skip disposal rather than dispose the atlas
        // twice.
        if (deckAtlas != null) {
            deckAtlas.dispose();
            deckAtlas = null;
        }
        cs = null;
    }

    @Override
    public PCCardSlot createCardSlot(byte id) {
        return new TCCardSlot(cs, id, true, isReplaying());
    }

    @Override
    public TCTableSlot createTableSlot(byte id) {
        // Every table slot's card slot is created with the same id, 3.
        return new TCTableSlot(id, createCardSlot((byte) 3));
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        if (getStateButtonByCommandCode() == null) {
            return;
        }
        float y = (GU.landscapeMode() ? 284 : (GU.clientHH() - 160)),
                y2 = y - 52;
        // The four buttons form a two-by-two grid around GU.clientHW(). offsetX is 144 / 2 + 8 =
        // 80, so the left and right x values sit 160 apart. OPEN and FOLD share row y, and
        // FIRE_CARD and PASS_TURN sit 52 lower.
        float buttonW = 144, buttonH = 64, offsetX = buttonW / 2 + 8;
        positionStateButton("OPEN", GU.clientHW() + offsetX, y,
                buttonW, buttonH);
        positionStateButton("FOLD", GU.clientHW() - offsetX, y,
                buttonW, buttonH);
        positionStateButton("FIRE_CARD", GU.clientHW() + offsetX, y2,
                buttonW, buttonH);
        positionStateButton("PASS_TURN", GU.clientHW() - offsetX, y2,
                buttonW, buttonH);
    }

    @Override
    public void applySlotPosition(TCTableSlot slot, String placement, boolean animate) {
        // Starting from the slot's current x and y means an unmatched placement keeps its
        // position.
        float x = slot.getX(), y = slot.getY();
        if (GU.landscapeMode()) {
            switch (placement) {
                case "b":
                    y = PlayerImpl.expectedHH + 8;
                    x = GU.clientHW() - (PlayerImpl.expectedW * 2f - 32f);
                    break;
                case "t":
                    y = GU.clientHeight() - (PlayerImpl.expectedHH + 8);
                    x = GU.clientHW();
                    break;
                case "l":
                    y = GU.clientHH();
                    // Side seats sit 472 - PlayerImpl.expectedHW from the horizontal centre,
                    // mirrored for l and r.
                    x = GU.clientHW() - (472 - PlayerImpl.expectedHW);
                    break;
                case "r":
                    y = GU.clientHH();
                    x = GU.clientHW() + (472 - PlayerImpl.expectedHW);
                    break;
            }
        } else {
            switch (placement) {
                case "b":
                    y = GU.clientHH() - (472 - PlayerImpl.expectedHH);
                    x = PlayerImpl.expectedHW + 8;
                    break;
                case "t":
                    y = GU.clientHH() + (472 - PlayerImpl.expectedHH);
                    x = GU.clientHW();
                    break;
                case "l":
                    y = GU.clientHH() + 48;
                    x = PlayerImpl.expectedHW + 8;
                    break;
                case "r":
                    y = GU.clientHH() + 48;
                    x = GU.clientWidth() - (PlayerImpl.expectedHW + 8);
                    break;
            }
        }
        slot.setPosition(x, y, 12, animate);

    }

    @Override
    public void loadBoardData(InboundMessage boardInfo, boolean closes) throws Exception {
        // The board is rebuilt from scratch: all cards are cleared and every seat's attributes are
        // reset before the snapshot is read.
        clearCards();
        for (TCTableSlot slot : getSlots()) {
            slot.setAttr(null, null, null, null);
        }
        byte cSlotId = getCPlayerSlotId();
        byte numberOfSlot = boardInfo.readByte();
        for (byte i = 0; i < numberOfSlot; i++) {
            byte slotId = boardInfo.readByte();
            TCTableSlot slot = getSlot(slotId);
            // A slot id that getSlot does not resolve loads into the centre card slot.
            PCCardSlot cardSlot = slot == null ? getCenterCardSlot() : slot.getCardSlot();
            byte numberOfLine = boardInfo.readByte();
            for (byte j = 0; j < numberOfLine; j++) {
                byte lineId = (byte) (boardInfo.readByte() - 1);
                PCCardLine cardLine = cardSlot.getCardLine(lineId);
                boolean cPlayerCardLine = lineId == 0 && cSlotId >= 0 && cSlotId == slotId;
                byte numberOfCard = boardInfo.readByte();
                if (numberOfCard < 0) {
                    byte[] cardIds = boardInfo.readBytes();
                    for (byte cardId : cardIds) {
                        // When closes is set, an id equal to the closed card id is created with
                        // false as its second argument; otherwise every listed id gets true.
                        PCCard card = cs.createCard(cardId, !closes || cardId != getClosedCardId());
                        if (cPlayerCardLine) {
                            applyMouseHandlerOnCard(card);
                        }
                        cardLine.addCard(card, -1, false);
                    }
                } else {
                    for (byte k = 0; k < numberOfCard; k++) {
                        PCCard card = cs.createCard(getClosedCardId(), true);
                        if (cPlayerCardLine) {
                            applyMouseHandlerOnCard(card);
                        }
                        cardLine.addCard(card, -1, false);
                    }
                }
                cardLine.alignElements(false);
            }
        }
        // Cards were added without animation. The final repositioning animates over moveDuration
        // only when closes is set, and otherwise snaps.
        updateCardPosition(null, closes ? PCTable.moveDuration : 0);
    }

    @Override
    public void updateTableAttrs() {
        super.updateTableAttrs();
        // Appends to the title the zone's description of the current player's maxNumberOfSlot
        // attribute.
        String maxNumberOfSlot = findZone().tb.getAttrDesc("maxNumberOfSlot", (String) GU.getCPlayer().getTableAttrs().get("maxNumberOfSlot"));
        setTitle(getTitle() + " - " + maxNumberOfSlot);
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        GU.getWebSocketClient().
                registerHandler("MOVE", (commandCode, inboundMessage) -> {
                    byte[] cardIds = inboundMessage.readBytes();
                    byte fromSlotId = inboundMessage.readByte();
                    byte fromLineId = (byte) (inboundMessage.readByte() - 1);
                    byte toSlotId = inboundMessage.readByte();
                    byte toLineId = (byte) (inboundMessage.readByte() - 1);
                    byte opt = inboundMessage.readByte();
                    // A trailing flag byte of 1 marks the source seat with a "call@N" icon, where
                    // N is the number of moved cards.
                    if (inboundMessage.readByte() == 1) {
                        getSlot(fromSlotId).getCardSlot().setIcon("call@" + cardIds.length,
                                (byte) 0, false);
                    }
                    // The drop sound plays 0.2 seconds later, and only when cards change slot or
                    // line.
                    if (fromSlotId != toSlotId || fromLineId != toLineId) {
                        GU.schedule((Callback) () -> GU.playSound("card_drop"), 0.2f);
                    }
                    // Duration -1 makes moveCards use PCTable.moveDuration.
                    moveCards(cardIds, fromSlotId, fromLineId, toSlotId, toLineId, opt, -1);
                });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();

        AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
        // The unregister is skipped when GU returns no client.
        if (webSocketClient != null) {
            webSocketClient.unregisterHandler("MOVE");
        }
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        return new String[]{"FOLD", "PASS_TURN", "OPEN", "FIRE_CARD"};
    }

    /**
     * Picks the card in a line that stands for an id, in this order: a card with state above 0 and
     * that id, then a focused card with that id, then line.findCard(id). If all three fail in a
     * non-empty line, the first card is turned to face id and returned. This lets a line of closed
     * cards, as loadBoardData builds them, supply the named card. Returns null when findCard finds
     * nothing and the line is empty.
     */
    public PCCard findCardInCardLine(PCCardLine line, byte id) {
        PCCard result = null;
        for (PCCard card : line.getCards()) {
            if (card.getState() > 0 && card.getId() == id) {
                return card;
            }
        }
        for (PCCard card : line.getCards()) {
            if (card.isFocused() && card.getId() == id) {
                return card;
            }
        }

        if ((result = line.findCard(id)) == null && line.getCards().size() > 0) {
            result = line.getCards().getFirst();
            if (result != null) {
                result.changeFace(id, true, true);
            }
        }
        return result;
    }

    public void moveCards(byte[] cardIds, byte fromSlotId, byte fromLineId, byte toSlotId, byte toLineId, byte opt, float duration) {
        // A negative duration selects PCTable.moveDuration. Replay passes 0 when running.
        duration = duration < 0 ? PCTable.moveDuration : duration;
        PCTableSlot fromTableSlot = getSlot(fromSlotId),
                toTableSlot = getSlot(toSlotId);
        // Slot ids that getSlot does not resolve map to the centre card slot; replay passes -1 for
        // the centre.
        PCCardSlot fromCardSlot = fromTableSlot == null ? getCenterCardSlot() : fromTableSlot.getCardSlot(),
                toCardSlot = toTableSlot == null ? getCenterCardSlot() : toTableSlot.getCardSlot();

        PCCardLine fLine = fromCardSlot.getCardLine(fromLineId), tLine = toCardSlot.getCardLine(toLineId);
        byte cSlotId = getCPlayerSlotId();
        List<PCCard> cards = new LinkedList<>();
        for (byte cardId : cardIds) {
            PCCard card = findCardInCardLine(fLine, cardId);
            if (card != null) {
                card.setState(PCCard.STATE_CENTER);
                cards.add(card);
                removeMouseHandlerOnCard(card);
                tLine.prepareAdd(card);
                if (cSlotId >= 0 && toSlotId == cSlotId && toLineId == 0) {
                    applyMouseHandlerOnCard(card);
                }
            }
        }
        // Every card is prepared on the target line before any is added, and all are added with
        // the same opt.
        for (PCCard card : cards) {
            tLine.doAdd(card, opt, true);
        }
        tLine.alignElements(false);
        tLine.animateReturn(duration);
        // The source line settles in a quarter of the duration, e.g. 0.1 for 0.4. This step is
        // skipped when source and target are the same line.
        if (fLine != tLine) {
            fLine.animateReturn(duration / 4);
        }
    }

    @Override
    public void fillBoardState(OutboundMessage boardState, Callback callback) throws Exception {
        // Returns without writing anything and without calling super when the current player has
        // no seat.
        PCTableSlot pcTableSlot = getSlot(getCPlayerSlotId());
        if (pcTableSlot == null) {
            return;
        }
        PCCardLine line = pcTableSlot.getCardSlot().getLines().getFirst();
        LinkedList<Byte> markedIds = new LinkedList<>();
        // Collects the STATE_UP cards of the first line. A line holding a single card sends that
        // card whatever its state. Example: five cards with two raised give those two ids.
        for (PCCard card : line.getCards()) {
            if (card.getState() != PCCard.STATE_UP && line.getCards().size() > 1) {
                continue;
            }
            markedIds.add(card.getId());
        }

        // An empty selection shows an alert and sends nothing.
        if (markedIds.isEmpty()) {
            GU.alert(GU.getString("CHAN.NO_CARD_SELECTED"), 0);
            return;
        } else if (getState() == null || getState().mode != 1) {
            byte[] ids = new byte[markedIds.size()];
            byte index = 0;
            for (byte markedId : markedIds) {
                ids[index++] = markedId;
            }
            boardState.write(ids);
        } else {
            boardState.writeByte((byte) (markedIds.getFirst()));
        }
        super.fillBoardState(boardState, callback);
    }

    @Override
    public byte getNumberOfSlot() {
        // Replays always use four seats. Live tables parse the maxNumberOfSlot attribute, and a
        // missing or non-numeric value makes Byte.parseByte throw NumberFormatException.
        if (isReplaying()) {
            return 4;
        }
        String value = (String) GU.getCPlayer().getTableAttrs().get("maxNumberOfSlot");
        return Byte.parseByte(value);
    }

    @Override
    protected byte humanCodeToId(String humanCode) {
        // Once reversed, the letters run C, M, P, X, B, S, T. The id is twice the letter's index,
        // plus 1 for an all-uppercase code: "T" gives 6 * 2 + 1 = 13, "m" gives 1 * 2 = 2 and "c"
        // gives 0. A letter outside the list has index -1 and yields -2 or -1.
        List<Character> list = Arrays.asList('T', 'S', 'B', 'X', 'P', 'M', 'C');
        Collections.reverse(list);
        boolean chu = humanCode.toUpperCase().equals(humanCode);
        int cardTypeIndex = list.indexOf(humanCode.toUpperCase().charAt(0));
        return (byte) (cardTypeIndex * 2 + (chu ? 1 : 0));
    }

    @Override
    protected void debugFillCards(List<String> logs) {
        // Lists each letter once in upper case and once in lower case, covering ids 0 to 13.
        debugFillCards(logs, "T,S,B,X,P,M,C,t,s,b,x,p,m,c");
    }

    /**
     * Reads the log lines of a tam cuc match: "id", "start", "finish", "result", "l" (a player's
     * hand, seated in the order of these lines), "f" (cards fired to the centre), "p" (a pass) and
     * "-;c" (the centre cleared). Cards are tam cuc's human codes, as in debugFillCards.
     */
    @Override
    public void prepareReplaying(List<Competitor> competitors, List<String[]> logs) throws Exception {
        super.prepareReplaying(competitors, logs);
        replayData = new MatchData();
        MatchData matchData = (MatchData) replayData;
        // Seat index for each "l" line, in the order those lines appear.
        byte sIndex = 0;
        for (String[] parts : logs) {
            // Lines with fewer than two fields, and lines that MatchData.read consumes itself, are
            // skipped here.
            if (parts.length < 2 || matchData.read(parts)) continue;
            switch (parts[1]) {
                case "l":
                    replaySeatPlayer(competitors, parts[0], sIndex++).getCardSlot().getLines().getFirst().setCardIds(humanCodesToIds(parts[2]), true, true);
                    break;
                case "f":
                case "p":
                case "c":
                    MoveData moveData = new MoveData();
                    moveData.type = parts[1].charAt(0);
                    // Clear moves carry "-" instead of a slot id, so no parse is attempted for
                    // them; the other types parse field 0 as the slot id.
                    moveData.slot = moveData.type == 'c' ? null : getSlot(Byte.valueOf(parts[0]));
                    // A move without a card field gets an empty card array.
                    moveData.cards = parts.length > 2 ? humanCodesToIds(parts[2]) : new byte[0];
                    matchData.moves.add(moveData);
                    break;
            }
        }
        // A stored match title wins; otherwise the title is built from the zone name, the bet
        // amount and the money unit.
        setTitle(replayMatchTitle != null && replayMatchTitle.length() > 0 ? replayMatchTitle : GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT"));
    }

    private byte[] humanCodesToIds(String humanCodes) {
        // Splits a comma-separated list and maps each code with humanCodeToId, keeping the order.
        String[] codes = StringUtil.toStringArray(humanCodes, ",");
        byte[] ids = new byte[codes.length];
        for (int i = 0; i < codes.length; i++) {
            ids[i] = humanCodeToId(codes[i]);
        }
        return ids;
    }

    @Override
    protected void replayDoForward(boolean running) {
        MatchData matchData = (MatchData) replayData;
        MoveData moveData = matchData.moves.get(matchData.turn);
        float dur = running ? 0 : PCTable.moveDuration;
        if (moveData.type == 'f') {
            moveCards(moveData.cards, moveData.slot.getId(), (byte) 0, (byte) -1, (byte) 0, (byte) -1, dur);
        } else if (moveData.type == 'p') {
            moveData.slot.getCardSlot().setIcon("pass_turn", (byte) 1, true);
        } else if (moveData.type == 'c') {
            getCenterCardSlot().clearCards();
            for (PCTableSlot cSlot : getSlots()) {
                PCCardSlot cardSlot = cSlot.getCardSlot();
                if (cardSlot.getIcon() != null && cardSlot.getIcon().equals("pass_turn")) {
                    cardSlot.setIcon(null, (byte) 0, true);
                }
            }
        }
    }

    @Override
    protected void replayDoBackward(boolean running) {
        MatchData matchData = (MatchData) replayData;
        // Stepping back undoes the move after the current turn.
        MoveData moveData = matchData.moves.get(matchData.turn + 1);
        float dur = running ? 0 : PCTable.moveDuration;
        if (moveData.type == 'f') {
            moveCards(moveData.cards, (byte) -1, (byte) 0, moveData.slot.getId(), (byte) 0, (byte) -1, dur);
        } else if (moveData.type == 'p') {
            moveData.slot.getCardSlot().setIcon(null, (byte) 0, true);
        }
    }
}
