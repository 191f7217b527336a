package com.tellelor.game.core.weiqi;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.caro.AbstractGameTable;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;

import java.util.Date;
import java.util.List;

/**
 * Runs a weiqi table on the client. The board reports territory and captures back into the player
 * slots. A first click on a free cell selects it and a second click sends PLAY. MOVE and HIGHLIGHT
 * messages from the server update the board. Live state comes from a packed snapshot in
 * loadBoardData. Replays parse action rows into MatchData. They then step forward and back,
 * keeping each move's captured positions so the step can be undone.
 */
public class GameTable extends AbstractGameTable<WeiqiBoard, WeiqiTableSlot> {
    public GameTable(String aTransId, boolean aForDemo, Place aOwner) {
        super(aTransId, aForDemo, aOwner);
        // A throwaway piece supplies the cell width and height the board is built with.
        WeiqiPiece dummy = new WeiqiPiece((byte) 0);
        this.board = new WeiqiBoard(dummy.getWidth(), dummy.getHeight()) {
            @Override
            protected void setTerritoryCount(byte aSide, short aValue) {
                GameTable.this.getSlot(aSide).setTerritoryCount(aValue);
            }

            @Override
            protected void increaseCapturedCount(byte aSide, short aValue) {
                WeiqiTableSlot slot = GameTable.this.getSlot(aSide);
                // aValue can be negative: stepping a replay backward passes minus the number of
                // restored stones.
                slot.setCapturedCount((short) (slot.getCapturedCount() + aValue));
            }
        };
    }

    @Override
    public WeiqiTableSlot createTableSlot(byte aSide) {
        // Each slot gets its own piece, the opponent's piece and a piece of symbol side + 2, so
        // side 0 gets 0, 1, 2 and side 1 gets 1, 0, 3.
        return new WeiqiTableSlot(aSide, new WeiqiPiece(aSide),
                new WeiqiPiece((byte) (aSide == 0 ? 1 : 0)),
                new WeiqiPiece((byte) (aSide + 2)));
    }

    @Override
    public float getPlayerSpace() {
        float size1, size2;
        if (GU.landscapeMode()) {
            size1 = GU.clientWidth();
            size2 = board.getWidth();
            size2 *= board.getScaleX();
        } else {
            size1 = GU.clientHeight();
            size2 = board.getHeight();
            size2 *= board.getScaleY();
        }
        // Space left on each side of the scaled board along the long axis, e.g. width 960 with a
        // 640-wide board at scale 1 leaves 160.
        return (size1 - size2) / 2;
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        board.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                short pos = board.coordinatesToPosition(x, y);
                // Clicks off the board or on a cell holding symbol 0 or 1 clear the cursor. A cell
                // holding a higher symbol counts as free and can be selected.
                if (pos < 0 || board.data[pos] != null && board.data[pos].getSymbol() <= 1) {
                    board.setCursor((short) -1);
                    return;
                }

                // a second click on the cursor position plays the move
                if (board.cursorPosition >= 0 && board.cursorPosition == pos) {
                    // During replay or on the opponent's turn the second click sends nothing, and
                    // the cursor stays.
                    if (!isReplaying() && isCPlayerTurn()) {
                        try {
                            OutboundMessage message = new OutboundMessage("PLAY");
                            message.writeShort(pos);
                            // The board is not changed here; the stone appears only when the
                            // server's MOVE message arrives.
                            GU.send(message, new DefaultResponseHandler(), true, true);
                        } catch (Exception e) {
                            GU.handleException(e);
                        }
                    }
                    return;
                }

                board.setCursor(pos);
            }
        });
        // Inserting at index 0 makes the board draw first, beneath every other actor in the ui
        // group.
        ui.addActorAt(0, board);
    }

    @Override
    public void updateSlotPosition(boolean aForInitial) {
        float w = 0;
        float d = 0;
        if (GU.landscapeMode()) {
            // The target size is 640 minus however far the client falls short of 960 wide or 1024
            // tall. A 900-wide landscape client gives 580 and a scale of 580 over the board
            // height.
            w = 640 - Math.max(0, 960 - GU.clientWidth());
            d = board.getHeight();
        } else {
            w = 640 - Math.max(0, 1024 - GU.clientHeight());
            d = board.getWidth();
        }
        float scale = w / d;
        this.board.setScale(scale);
        super.updateSlotPosition(aForInitial);

        this.board.setPosition(GU.clientHW(), GU.clientHH(), Align.center);

        if (GU.landscapeMode()) {
            for (WeiqiTableSlot slot : getSlots()) {
                // Replay layout pushes each slot 64 up and realigns its name and balance, leaving
                // room for the stats panel below.
                if (isReplaying()) {
                    slot.getStatsPanel().setPosition(0, -PlayerImpl.expectedHH - 32, Align.top);
                    slot.setY(slot.getY() + 64);
                    slot.setNamePosition(Align.center | Align.right);
                    slot.setBalancePosition(Align.topRight);
                } else {
                    slot.getStatsPanel().setPosition(0, -PlayerImpl.expectedHH - 48, Align.top);
                    slot.setY(slot.getY() + 8);
                }
            }
        } else {
            for (WeiqiTableSlot slot : getSlots()) {
                slot.getStatsPanel().setPosition(PlayerImpl.expectedHW + 8, 0, Align.left);
                slot.setX(slot.getX() - 48);
            }
        }
    }

    @Override
    public void loadBoardData(InboundMessage aMessage, boolean aForPlaying) throws Exception {
        // Height arrives before width, while init takes width first.
        byte h = aMessage.readByte();
        byte w = aMessage.readByte();

        board.init(w, h);
        // Slots are repositioned only after init, because the new board size changes the scale.
        updateSlotPosition(aForPlaying);

        // each byte packs four 2-bit cells, value - 1 is the piece symbol
        byte[] data = aMessage.readBytes();
        if (data != null) {
            byte value;
            short i = 0;
            for (byte b : data) {
                // Bits are read high pair first, so 0x61 gives cells 0, 1, -1, 0. The & 3 mask
                // also stops sign extension of negative bytes from leaking in.
                value = (byte) (((b >> 6) & 3) - 1);
                board.addPiece(value, i++, false);
                // Stopping at the board length drops the unused pairs padding the last byte.
                if (i >= board.data.length)
                    break;
                value = (byte) (((b >> 4) & 3) - 1);
                board.addPiece(value, i++, false);
                if (i >= board.data.length)
                    break;
                value = (byte) (((b >> 2) & 3) - 1);
                board.addPiece(value, i++, false);
                if (i >= board.data.length)
                    break;
                value = (byte) ((b & 3) - 1);
                board.addPiece(value, i++, false);
                if (i >= board.data.length)
                    break;
            }
        }
        // After the cells come the last move, the move index and the captured counts of slot 0 and
        // slot 1, in that order.
        short last = aMessage.readShort();
        board.moveIndex = aMessage.readShort();
        getSlot((byte) 0).setCapturedCount(aMessage.readShort());
        getSlot((byte) 1).setCapturedCount(aMessage.readShort());
        // Blank cells are filled only once at least four moves have been played.
        if (board.moveIndex >= 4) {
            board.fillBlank();
        }
        board.setCursor((short) -1);
        board.setLastMove(last);
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();

        AbstractWebSocketClient client = GU.getWebSocketClient();
        client.registerHandler("MOVE", (command, message) -> {
            GU.playSound("step");

            short pos = message.readShort();
            // The server's value 1 maps to symbol 0 and any other value to symbol 1.
            byte symbol = (byte) (message.readByte() == 1 ? 0 : 1);
            board.addPiece(symbol, pos, true);
            board.setCursor((short) -1);
            board.setLastMove(pos);
        });

        client.registerHandler("HIGHLIGHT", (command, message) -> {
            byte count = message.readByte();
            for (byte i = 0; i < count; i++) {
                short pos = message.readShort();
                board.addHighlight(pos);
            }
        });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();

        AbstractWebSocketClient client = GU.getWebSocketClient();
        // The client can already be gone at teardown, so unregistering is skipped then.
        if (client != null) {
            client.unregisterHandler("MOVE");
            client.unregisterHandler("HIGHLIGHT");
        }
    }

    @Override
    public void prepareReplaying(List<Competitor> aCompetitors, List<String[]> aActions) throws Exception {
        super.prepareReplaying(aCompetitors, aActions);

        // A fresh MatchData is built on every call, so earlier replay state is discarded.
        replayData = new MatchData();
        final MatchData match = (MatchData) this.replayData;
        for (int i = 0; i < aActions.size(); ++i) {
            String[] s = aActions.get(i);
            // Each row is actor, key, value; shorter rows are ignored.
            if (s.length < 3)
                continue;

            String key = s[1];
            if (key.equals("id")) {
                // id rows must come before obtainSymbol rows, because the fallback lookup below
                // only sees ids already stored.
                match.playerIdBySlotId.put(Byte.valueOf(s[0]), Long.valueOf(s[2]));
            } else if (key.equals("obtainSymbol")) {
                Competitor player1 = null;
                String name = s[0];
                String symbol = s[2].toLowerCase();
                for (Competitor c : aCompetitors) {
                    if (name.equals(c.nickName)) {
                        player1 = c;
                        break;
                    }
                }
                // An unmatched nickname falls back to list position: white takes competitor 0,
                // black competitor 1.
                if (player1 == null && aCompetitors.size() > 1) {
                    player1 = aCompetitors.get(symbol.equals("w") ? 0 : 1);
                }
                if (symbol.equals("w")) {
                    match.whitePlayer = player1 == null ? name : player1.fullName;
                } else {
                    match.blackPlayer = player1 == null ? name : player1.fullName;
                }
                if (player1 != null) {
                    updatePlayer((byte) (symbol.equals("w") ? 0 : 1),
                            player1.id, player1.fullName, player1.isMale, player1.avatar, player1.avatarId,
                            player1.score, player1.level, player1.chipBalance, player1.starBalance,
                            false, false);
                } else {
                    byte slotId = (byte) (symbol.equals("w") ? 0 : 1);
                    Long id = match.playerIdBySlotId.get(slotId);
                    // With no id row for the slot, the slot number itself is used as the player
                    // id.
                    if (id == null)
                        id = Long.valueOf(slotId);
                    updatePlayer(slotId, id, name, true, "", (short) 0, 0L, (byte) 0, 0L, 0L, false, false);
                }
            } else if (key.equals("m") || key.isEmpty()) {
                MoveData md = new MoveData();
                match.moves.add(md);
                // "w" gives 1, which the XOR flips to 0, so white moves get symbol 0 and all
                // others 1, matching white's slot 0.
                md.symbol = (byte) (s[0].toLowerCase().equals("w") ? 1 : 0);
                md.symbol = (byte) (md.symbol ^ 1);
                md.pos = Short.parseShort(s[2]);
                // The first move fixes firstTurn only if no obtainFirstTurn row came earlier; a
                // later one overwrites it.
                if (match.firstTurn == null) {
                    match.firstTurn = md.symbol == 0 ? match.whitePlayer : match.blackPlayer;
                }
            } else if (key.equals("obtainFirstTurn")) {
                Competitor player = null;
                String name = s[0];
                for (Competitor c : aCompetitors) {
                    if (name.equals(c.nickName)) {
                        player = c;
                        break;
                    }
                }
                match.firstTurn = player == null ? name : player.fullName;
            } else if (key.equals("start")) {
                // duration starts at 0, so subtracting the start and adding the finish yields
                // finish minus start in either order. A start at 10:00:00 and a finish at 10:05:30
                // leave 330000 ms.
                match.startTime = StringUtil.parseDate(s[2], "yyyyMMddHHmmss");
                match.duration -= match.startTime.getTime();
            } else if (key.equals("finish")) {
                Date d = StringUtil.parseDate(s[2], "yyyyMMddHHmmss");
                match.duration += d.getTime();
            } else if (key.equals("boardW")) {
                match.boardW = Byte.parseByte(s[2]);
            } else if (key.equals("boardH")) {
                match.boardH = Byte.parseByte(s[2]);
            } else if (key.equals("end")) {
                Competitor player = null;
                String name = s[0];
                for (Competitor c : aCompetitors) {
                    if (name.equals(c.nickName)) {
                        player = c;
                        break;
                    }
                }
                match.winner = (player == null ? name : player.fullName);
                match.reason = StringUtil.parseInt(s[2]);
            }
        }
        // Width is passed first, matching the live call.
        this.board.init(match.boardW, match.boardH);
    }

    @Override
    protected void replayDoForward(boolean aForPlaying) throws Exception {
        final MatchData match = (MatchData) this.replayData;
        MoveData md = match.moves.get(match.turn);
        // addPiece's returned captures are kept on the move so that stepping back can restore
        // them.
        md.surrounded = board.addPiece(md.symbol, md.pos, true);
        board.setLastMove(md.pos);
    }

    @Override
    protected void replayDoBackward(boolean aForPlaying) throws Exception {
        final MatchData match = (MatchData) this.replayData;
        // Backward reads turn + 1, so the counter is one lower when a move is undone than when it
        // was played.
        MoveData md = match.moves.get(match.turn + 1);
        board.removePiece(md.pos);
        if (md.surrounded != null) {
            for (short pos : md.surrounded) {
                // Restored stones belong to the opponent of the mover, placed without animation.
                board.addPiece((byte) (md.symbol == 0 ? 1 : 0), pos, false);
            }
            // Captures are taken back from the mover's own count; a move that took 3 stones
            // subtracts 3.
            board.increaseCapturedCount(md.symbol, (short) (-md.surrounded.size()));
        }

        board.moveIndex--;
        // The undone move's position is still marked as the last move.
        board.setLastMove(md.pos);
    }

    @Override
    public void replayShowEnding() {
        GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
            @Override
            protected void createUI(Table aContent) {
                getButtonsTable().padTop(0);

                String title = replayMatchTitle;
                if (title == null || title.isEmpty()) {
                    // Without a stored title, one is built from the zone name, the bet amount and
                    // the money unit.
                    title = GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");
                }
                replayAddTitle(aContent, title);

                MatchData match = (MatchData) replayData;
                replayAddCaption(aContent, match.getEndingCaption());
                // Integer division turns milliseconds into whole seconds, so 330999 ms shows as
                // 330s.
                replayAddMatchAttr(aContent, "WEIQI.DURATION", (match.duration / 1000) + "s");
                replayAddMatchAttr(aContent, "WEIQI.MOVE_COUNT", String.valueOf(match.getNumberOfMove()));

                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(replayTransId, replayGameId));
                addButton("CANCEL", 0, null);
            }
        });
    }

    @Override
    public void replayShowMatchInfo() {
        GU.showDialog(new AppDialog(GU.getString("MATCH_INFO"), true) {
            @Override
            protected void createUI(Table aContent) {
                getButtonsTable().padTop(0);

                String title = replayMatchTitle;
                if (title == null || title.isEmpty()) {
                    title = GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " "
                            + GU.getString("MONEY_UNIT");
                }
                replayAddTitle(aContent, title);

                MatchData match = (MatchData) replayData;
                replayAddCaption(aContent, match.getMatchCaption());
                replayAddMatchAttr(aContent, "WEIQI.START_TIME",
                        match.startTime == null ? "<unknown>" : StringUtil.formatDate(match.startTime, "HH:mm, dd/MM/yyyy"));
                replayAddMatchAttr(aContent, "WEIQI.PLAY_WHITE", match.whitePlayer);
                replayAddMatchAttr(aContent, "WEIQI.PLAY_BLACK", match.blackPlayer);
                replayAddMatchAttr(aContent, "WEIQI.DURATION", (match.duration / 1000) + "s");
                replayAddMatchAttr(aContent, "WEIQI.MOVE_COUNT", String.valueOf(match.getNumberOfMove()));

                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(replayTransId, replayGameId));
                addButton("CANCEL", 0, null);
            }
        });
    }
}
