/*
 * Runs an Othello table on the client. The constructor sizes the board from a piece's dimensions.
 * Clicks on the board are checked locally and sent as PLAY requests, and the board itself changes
 * only when the server's MOVE message arrives, while HIGHLIGHT messages mark cells. loadBoardData
 * rebuilds the whole position from a packed snapshot, and setTurn records the active slot and
 * redraws move guides for it. For replays, prepareReplaying parses logged rows into a MatchData,
 * replayDoForward and replayDoBackward apply or undo single moves, and two dialogs show the match
 * summary.
 */
package com.tellelor.game.core.othello;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.caro.AbstractGameTable;
import com.tellelor.game.core.caro.CaroTableSlot;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;

import java.util.List;

public class GameTable extends AbstractGameTable<OthelloBoard, CaroTableSlot> {
    /**
     * The slot whose turn it is. loadBoardData and setTurn set it, and the click check and the
     * guide drawing read it.
     */
    public byte activeSlotId;

    public GameTable(String transId, boolean bot, Place place) {
        super(transId, bot, place);
        // A temporary piece supplies the cell width and height that the board is built with.
        OthelloPiece piece = new OthelloPiece((byte) 0);
        this.board = new OthelloBoard(piece.getWidth(), piece.getHeight());
    }

    @Override
    public CaroTableSlot createTableSlot(byte slotId) {
        // Each slot's piece is created with the slot id as its symbol, so slot 0 and slot 1 draw
        // different pieces.
        return new CaroTableSlot(slotId, new OthelloPiece(slotId));
    }

    @Override
    public float getPlayerSpace() {
        float space;
        if (GU.landscapeMode()) {
            // Free space on each side of the scaled board: a 960-wide client with a 640-wide board
            // at scale 1 leaves 160.
            space = (GU.clientWidth() - board.getWidth() * board.getScaleX()) / 2;
        } else {
            space = (GU.clientHeight() - board.getHeight() * board.getScaleY()) / 2;
        }
        return space;
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        board.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                short pos = board.coordinatesToPosition(x, y);
                // Off-board clicks give a negative position. Cells holding symbol 0 or 1 block the
                // click, while empty cells and higher symbols pass.
                if (pos >= 0 && (board.data[pos] == null || board.data[pos].getSymbol() > 1)) {
                    if (!isReplaying() && isCPlayerTurn()) {
                        // The legality check runs before sending so that illegal cells send
                        // nothing. The board is not changed here.
                        if (!board.isPlayable(pos, activeSlotId))
                            return;
                        try {
                            OutboundMessage msg = new OutboundMessage("PLAY");
                            msg.writeShort(pos);
                            GU.send(msg, new DefaultResponseHandler(), true, true);
                        } catch (Exception e) {
                            GU.handleException(e);
                        }
                    }
                }
            }
        });
        // Index 0 puts the board first among the ui's children, so it is drawn behind the other
        // actors.
        ui.addActorAt(0, board);
    }

    @Override
    public void updateSlotPosition(boolean immediately) {
        float width;
        if (GU.landscapeMode()) {
            // The 640 target shrinks by however much the client falls short of 960: a width of 900
            // gives 580. Widths of 960 or more keep 640.
            width = 640 - Math.max(0, 960 - GU.clientWidth());
            board.setScale(width / board.getHeight());
        } else {
            width = 640 - Math.max(0, 1024 - GU.clientHeight());
            board.setScale(width / board.getWidth());
        }
        // The scale is set before the base slot layout runs, so getPlayerSpace, which reads the
        // board's scale, sees the new size if it is called there.
        super.updateSlotPosition(immediately);
        board.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
    }

    @Override
    public void loadBoardData(InboundMessage msg, boolean enableEffect) throws Exception {
        // The snapshot is read in this order: width, height, packed cells, then the active slot.
        // init takes height before width.
        byte width = msg.readByte();
        byte height = msg.readByte();
        byte[] data = msg.readBytes();
        activeSlotId = msg.readByte();
        board.init((short) height, (short) width);
        updateSlotPosition(enableEffect);
        if (data != null) {
            // each byte packs four 2-bit symbols, highest bits first
            short pos = 0;
            for (byte b : data) {
                // A byte 0x1B unpacks to 0, 1, 2, 3. The mask of 3 discards sign-extended bits
                // from negative bytes, and each break stops at the last cell, so padding bits in
                // the final byte are ignored.
                board.addPiece((byte) (b >> 6 & 3), pos++, false);
                if (pos >= board.data.length) break;
                board.addPiece((byte) (b >> 4 & 3), pos++, false);
                if (pos >= board.data.length) break;
                board.addPiece((byte) (b >> 2 & 3), pos++, false);
                if (pos >= board.data.length) break;
                board.addPiece((byte) (b & 3), pos++, false);
                if (pos >= board.data.length) break;
            }
        }

        // Passing -1 means no last-move marker after a full reload.
        board.setLastMove((short) -1);
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();
        AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
        webSocketClient.registerHandler("MOVE", (an, msg) -> {
            GU.playSound("step");
            // A MOVE message carries the position first and then the symbol.
            short pos = msg.readShort();
            byte symbol = msg.readByte();
            board.addPiece(symbol, pos, true);
            board.setLastMove(pos);
        });
        webSocketClient.registerHandler("HIGHLIGHT", (an, msg) -> {
            // The count is a signed byte, so a count above 127 reads as negative and the loop adds
            // nothing.
            byte num = msg.readByte();
            for (byte i = 0; i < num; i++) {
                short pos = msg.readShort();
                board.addHighlight(pos);
            }
        });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient webSocketClient = GU.getWebSocketClient();
        // Unregistering is skipped when no client exists, and the base handlers have already been
        // released by then.
        if (webSocketClient != null) {
            webSocketClient.unregisterHandler("MOVE");
            webSocketClient.unregisterHandler("HIGHLIGHT");
        }
    }

    @Override
    public void setTurn(byte slotId, long millis, long total) {
        activeSlotId = slotId;
        super.setTurn(slotId, millis, total);
        // The lambda reads activeSlotId only when it runs 0.3s later, so a newer setTurn arriving
        // in that window decides which guide is drawn. Slots other than 0 and 1 get no guide.
        if (activeSlotId == 0 || activeSlotId == 1) {
            board.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(() -> board.fillGuide(activeSlotId))));
        }
    }

    @Override
    public void prepareReplaying(List<Competitor> competitors, List<String[]> moves) throws Exception {
        super.prepareReplaying(competitors, moves);
        // Each call starts a fresh MatchData, so nothing carries over from an earlier replay.
        replayData = new MatchData();
        MatchData matchData = (MatchData) this.replayData;
        // Each row is read as [0] a name or slot, [1] a code, [2] a value. Rows with fewer than
        // three entries are skipped.
        for (int k = 0; k < moves.size(); k++) {
            String[] moveData = moves.get(k);
            if (moveData.length < 3)
                continue;
            String moveCode = moveData[1];
            if (moveCode.equals("id")) {
                // The slot-to-id map serves as the fallback player id when a later symbol row
                // matches no competitor.
                matchData.playerIdBySlotId.put(Byte.valueOf(moveData[0]), Long.valueOf(moveData[2]));
            } else if (moveCode.equals("obtainSymbol")) {
                String name = moveData[0];
                String symbol = moveData[2].toLowerCase();
                Competitor cc = null;
                for (Competitor c : competitors) {
                    if (name.equals(c.nickName)) {
                        cc = c;
                        break;
                    }
                }
                // An unmatched name with at least two competitors falls back by color: white takes
                // index 0 and black takes index 1.
                if (cc == null && competitors.size() > 1) {
                    cc = competitors.get(symbol.equals("w") ? 0 : 1);
                }
                // Any symbol other than "w" counts as black.
                if (symbol.equals("w")) {
                    matchData.whitePlayer = (cc == null ? name : cc.fullName);
                } else {
                    matchData.blackPlayer = (cc == null ? name : cc.fullName);
                }
                if (cc != null) {
                    updatePlayer((byte) (symbol.equals("w") ? 0 : 1), cc.id,
                            cc.fullName, cc.isMale, cc.avatar, cc.avatarId, cc.score, cc.level, cc.chipBalance, cc.starBalance, false, false);
                } else {
                    byte slotId = (byte) (symbol.equals("w") ? 0 : 1);
                    Long pid = matchData.playerIdBySlotId.get(slotId);
                    // With no logged id, the slot number itself stands in as the player id.
                    if (pid == null)
                        pid = Long.valueOf(slotId);
                    updatePlayer(slotId, pid, name, true, "", (short) 0, 0, (byte) 0, 0, 0, false, false);
                }
            } else if (moveCode.isEmpty() || moveCode.equals("m")) {
                MoveData move = new MoveData();
                matchData.moves.add(move);
                move.symbol = (byte) (moveData[0].toLowerCase().equals("w") ? 0 : 1);
                move.pos = Short.parseShort(moveData[2]);
                // The first move fixes firstTurn only if it is still unset. A later
                // obtainFirstTurn row overwrites it, and if the symbol rows come after this point,
                // the name read here may still be null.
                if (matchData.firstTurn == null) {
                    matchData.firstTurn = (move.symbol == 0 ? matchData.whitePlayer : matchData.blackPlayer);
                }
            } else if (moveCode.equals("obtainFirstTurn")) {
                String name = moveData[0];
                Competitor cc = null;
                for (Competitor c : competitors) {
                    if (name.equals(c.nickName)) {
                        cc = c;
                        break;
                    }
                }
                if (cc != null) {
                    name = cc.fullName;
                }
                matchData.firstTurn = name;
            } else if (moveCode.equals("start")) {
                matchData.startTime = StringUtil.parseDate(moveData[2], "yyyyMMddHHmmss");
                // start subtracts and finish adds, so either order gives the difference: start T
                // and finish T+90000 leave duration 90000 ms.
                matchData.duration -= matchData.startTime.getTime();
            } else if (moveCode.equals("finish")) {
                matchData.duration += StringUtil.parseDate(moveData[2], "yyyyMMddHHmmss").getTime();
            } else if (moveCode.equals("end")) {
                String name = moveData[0];
                Competitor cc = null;
                for (Competitor c : competitors) {
                    if (name.equals(c.nickName)) {
                        cc = c;
                        break;
                    }
                }
                if (cc != null) {
                    name = cc.fullName;
                }
                matchData.winner = name;
                matchData.reason = StringUtil.parseInt(moveData[2]);
            } else if (moveCode.equals("boardW")) {
                matchData.boardW = Byte.parseByte(moveData[2]);
            } else if (moveCode.equals("boardH")) {
                matchData.boardH = Byte.parseByte(moveData[2]);
            }
        }
        // Sizes missing from the log fall back to MatchData's 19 by 19. Height is passed first, as
        // in loadBoardData.
        this.board.init((short) matchData.boardH, (short) matchData.boardW);
    }

    @Override
    protected void replayDoForward(boolean immediately) {
        MatchData matchData = (MatchData) this.replayData;
        MoveData m = matchData.moves.get(matchData.turn);
        // addPiece returns the flipped positions, which are kept on the move so a backward step
        // can restore them.
        m.surrounded = this.board.addPiece(m.symbol, m.pos, true);
        this.board.setLastMove(m.pos);
    }

    @Override
    protected void replayDoBackward(boolean immediately) {
        MatchData matchData = (MatchData) this.replayData;
        // Undoes the entry after the current turn index: the piece is removed, then every flipped
        // cell is set back to the opponent's symbol.
        MoveData m = matchData.moves.get(matchData.turn + 1);
        this.board.removePiece(m.pos);
        if (m.surrounded != null)
            for (short p : m.surrounded) {
                ((OthelloBoard) this.board).data[p].changeSymbol((byte) (m.symbol == 0 ? 1 : 0));
            }
        this.board.setLastMove(m.pos);
    }

    @Override
    public void replayShowEnding() {
        AppDialog dialog = new AppDialog(GU.getString("ALERT"), true) {
            @Override
            protected void createUI(Table content) {
                getButtonsTable().padTop(0);

                String title = replayMatchTitle;
                // With no stored title, the zone name and bet amount are used instead.
                if (title == null || title.isEmpty())
                    title = GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");

                replayAddTitle(content, title);
                MatchData matchData = (MatchData) replayData;

                replayAddCaption(content, matchData.getEndingCaption());
                // Integer division gives whole seconds: 90500 ms shows "90s".
                replayAddMatchAttr(content, "OTHELLO.DURATION", matchData.duration / 1000 + "s");
                replayAddMatchAttr(content, "OTHELLO.MOVE_COUNT", String.valueOf(matchData.getNumberOfMove()));

                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(replayTransId, replayGameId));
                addButton("CANCEL", 0, null);
            }
        };
        GU.showDialog(dialog);
    }

    @Override
    public void replayShowMatchInfo() {
        AppDialog dialog = new AppDialog(GU.getString("MATCH_INFO"), true) {
            @Override
            protected void createUI(Table content) {
                getButtonsTable().padTop(0);

                String title = replayMatchTitle;
                if (title == null || title.isEmpty())
                    title = GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");
                replayAddTitle(content, title);

                MatchData matchData = (MatchData) replayData;
                replayAddCaption(content, matchData.getMatchCaption());
                // A replay with no start row shows "<unknown>" instead of a time.
                replayAddMatchAttr(content, "OTHELLO.START_TIME", matchData.startTime == null ? "<unknown>" : StringUtil.formatDate(matchData.startTime, "HH:mm, dd/MM/yyyy"));
                replayAddMatchAttr(content, "OTHELLO.PLAY_WHITE", matchData.whitePlayer);
                replayAddMatchAttr(content, "OTHELLO.PLAY_BLACK", matchData.blackPlayer);
                replayAddMatchAttr(content, "OTHELLO.DURATION", matchData.duration / 1000 + "s");
                replayAddMatchAttr(content, "OTHELLO.MOVE_COUNT", String.valueOf(matchData.getNumberOfMove()));
                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(replayTransId, replayGameId));
                addButton("CANCEL", 0, null);
            }
        };
        GU.showDialog(dialog);
    }
}
