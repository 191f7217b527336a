/*
 * Runs a chess table on top of AbstractGameTable. It sizes and lays out the ChessBoard and its
 * buttons, and rebuilds piece placement from server snapshots. It reacts to live MOVE,
 * CHANGE_PIECE, HIGHLIGHT and SET_REMAIN_TURN messages and plays back recorded matches. Squares
 * are addressed as col + row * colCount throughout, so snapshots, live moves and replay moves
 * share one position scheme. Replay has two phases: prepareReplaying builds the starting layout
 * and parses rows into a MatchData, then replayDoForward and replayDoBackward step through its
 * moves, caching on each MoveData the pieces it touched so the step can be undone.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends AbstractGameTable<ChessBoard> {
    public GameTable(String resAtlasName, boolean landscape, Place place) {
        super(resAtlasName, landscape, place);
        // A sample piece is built only to measure one piece's size, because the board needs cell
        // dimensions before any real piece exists; the float sizes are truncated to short.
        AbstractPiece pieceBase = createSlotBehalfPiece((byte) 0);
        board = new ChessBoard(this, (short) pieceBase.getWidth(), (short) pieceBase.getHeight());
    }

    @Override
    public AbstractPiece createSlotBehalfPiece(byte slotId) {
        // Puts slotId in the middle field of the piece id with zeros around it, giving one
        // representative piece per slot.
        return new ChessPiece(ChessPiece.encodePieceId((byte) 0, slotId, (byte) 0));
    }

    @Override
    public void updateSlotPosition(boolean animated) {
        // The board is scaled to fit the screen. For example, in portrait with clientHeight 900,
        // 1024 - 900 = 124 is taken off 640, giving 516 / board width; heights of 1024 or more
        // keep the full 640.
        float scale;
        if (GU.landscapeMode()) {
            scale = (640 - Math.max(0, 1032 - GU.clientWidth())) / board.getHeight();
        }
        else {
            scale = (640 - Math.max(0, 1024 - GU.clientHeight())) / board.getWidth();
        }

        // Scale is applied before the base layout runs, so anything it reads from the board
        // already reflects the new size.
        board.setScale(scale);
        super.updateSlotPosition(animated);

        Actor buttonFBW = (Actor) data.get("buttonFBW");
        // Only portrait mode repositions the playback row, and the presence of buttonFBW is taken
        // to mean the other four buttons exist too.
        if (buttonFBW != null && !GU.landscapeMode()) {
            Actor buttonPlay = (Actor) data.get("buttonPlay");
            Actor buttonBW = (Actor) data.get("buttonBW");
            Actor buttonFFW = (Actor) data.get("buttonFFW");
            Actor buttonFW = (Actor) data.get("buttonFW");
            // Play is centred 50 units below the top, with back buttons chained leftwards and
            // forward buttons rightwards at 12-unit gaps. buttonFFW is offset by buttonPlay's
            // width, so spacing stays even only when the buttons share that width.
            buttonPlay.setPosition(GU.clientHW(), GU.clientHeight() - 50, Align.center);
            buttonBW.setPosition(buttonPlay.getX() - 12, GU.clientHeight() - 50, Align.right);
            buttonFBW.setPosition(buttonBW.getX() - 12, GU.clientHeight() - 50, Align.right);
            buttonFW.setPosition(buttonPlay.getX() + buttonPlay.getWidth() + 12, GU.clientHeight() - 50, Align.left);
            buttonFFW.setPosition(buttonFW.getX() + buttonPlay.getWidth() + 12, GU.clientHeight() - 50, Align.left);
        }
    }

    @Override
    public void updateStateButton() {
        // Buttons are keyed by position 1 and 2; a missing map, entry or anchor actor leaves that
        // button where it was.
        Map<Byte, Button> buttons = getStateButtonByPosition();
        if (buttons == null) return;

        Button button;
        if (GU.landscapeMode()) {
            button = buttons.get((byte) 1);
            if (button != null) {
                // Landscape puts position 1 near the bottom-left and position 2 near the
                // bottom-right, 16 units in from the sides.
                button.setPosition(16, 50, Align.left);
            }
            button = buttons.get((byte) 2);
            if (button != null) {
                button.setPosition(GU.clientWidth() - 16, 50, Align.right);
            }
        }
        else {
            button = buttons.get((byte) 1);
            if (button != null && chatButton != null) {
                // Portrait places them in the top bar: position 1 just right of the chat button,
                // position 2 just left of the player-list button.
                button.setPosition(chatButton.getX() + chatButton.getWidth() + 16, GU.clientHeight() - 50, Align.left);
            }
            button = buttons.get((byte) 2);
            Actor listTablePlayerButton = (Actor) data.get("listTablePlayerButton");
            if (button != null && listTablePlayerButton != null) {
                button.setPosition(listTablePlayerButton.getX() - 16, GU.clientHeight() - 50, Align.right);
            }
        }
    }

    @Override
    public void loadBoardData(InboundMessage in, boolean snapToCanonical) throws Exception {
        // Every square is cleared first so that pieces the snapshot does not mention still have a
        // null square afterwards and can be found below.
        for (ChessPiece piece : board.getPieces()) {
            piece.setSquare(null);
        }

        // Layout is a count byte, then four bytes per piece (piece index, encoded type, position,
        // moved flag), then two bytes for the last move.
        byte count = in.readByte();
        for (byte i = 0; i < count; i++) {
            byte index = in.readByte();
            byte slotId = ChessPiece.decodeSlotId(index);
            byte type = ChessPiece.decodeType(in.readByte());
            byte pos = in.readByte();
            boolean moved = in.readByte() == 1;

            // The raw index byte is both the board's piece key and the source of the slot id used
            // for its dead-area square.
            ChessPiece piece = (ChessPiece) board.getPiece(index);
            piece.changeType(type, false);
            piece.setMoved(moved);
            // A negative position means the piece is off the board and goes to the next free dead
            // square of its slot.
            piece.setSquare(pos >= 0 ? board.squares[pos] : board.getAvailableDeadSquare(slotId));
            // With the flag true the piece animates back over calcReturnDuration; otherwise
            // duration 0 is used.
            piece.animateReturn(snapToCanonical ? piece.calcReturnDuration() : 0);
        }

        // send removed piece to dead area
        for (ChessPiece piece : board.getPieces()) {
            if (piece.getSquare() == null) {
                // Pieces still without a square were absent from the snapshot and are sent to
                // their slot's dead area.
                piece.setSquare(board.getAvailableDeadSquare(piece.getSlotId()));
                piece.animateReturn(snapToCanonical ? piece.calcReturnDuration() : 0);
            }
        }

        byte srcPos = in.readByte();
        byte dstPos = in.readByte();
        board.setLastMove(srcPos, dstPos);
    }

    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();

        AbstractWebSocketClient wsc = GU.getWebSocketClient();

        // The two bytes are source and destination positions; step hints and the selection are
        // cleared first so no stale highlight outlives the move.
        wsc.registerHandler("MOVE", (sender, msg) -> {
            GU.playSound("step");
            byte srcPos = msg.readByte();
            byte dstPos = msg.readByte();
            board.clearSteps();
            board.clearSelectedPiece();
            board.movePieceByPos(srcPos, dstPos, true);
            board.setLastMove(srcPos, dstPos);
        });

        wsc.registerHandler("CHANGE_PIECE", (sender, msg) -> {
            byte pieceId = msg.readByte();
            byte type = ChessPiece.decodeType(msg.readByte());
            ChessPiece piece = board.getPiece(pieceId);
            // An unknown piece is ignored rather than failing the handler.
            if (piece == null) return;
            piece.changeType(type, true);
        });

        // A position with no piece is ignored.
        wsc.registerHandler("HIGHLIGHT", (sender, msg) -> {
            byte pos = msg.readByte();
            ChessPiece piece = board.getPieceByPos(pos);
            if (piece != null) {
                piece.highLight();
            }
        });

        wsc.registerHandler("SET_REMAIN_TURN", (sender, msg) -> {
            byte remainTurn = msg.readByte();
            // Negative counts display nothing; otherwise the remaining-turn notice is placed
            // relative to the board's width.
            if (remainTurn >= 0) {
                displayNotification(GU.getString("CHESS.REMAIN_TURN") + ": " + remainTurn, board.getWidth() - 56);
            }
        });
    }

    @Override
    public void destroyHandlers() {
        super.destroyHandlers();

        AbstractWebSocketClient wsc = GU.getWebSocketClient();
        // The client may already be gone at teardown, so removal is skipped then; the four names
        // must match those registered in doCreateHandlers.
        if (wsc != null) {
            wsc.unregisterHandler("MOVE");
            wsc.unregisterHandler("CHANGE_PIECE");
            wsc.unregisterHandler("HIGHLIGHT");
            wsc.unregisterHandler("SET_REMAIN_TURN");
        }
    }

    /**
     * Places one piece with duration 0 and no animation at dstCol + dstRow * colCount. In
     * prepareReplaying, the first value groups like pieces (5 for those on rows 1 and 6). The
     * second picks the side (0 for rows 0 and 1, 1 for rows 6 and 7), and the third counts within
     * the group.
     */
    private void movePiece(byte slotId, int queenCol, int queenRow, int dstCol, int dstRow) {
        ChessPiece piece = (ChessPiece) board.getPiece(ChessPiece.encodePieceId(slotId, (byte) queenCol, (byte) queenRow));
        byte dstPos = (byte) (dstCol + dstRow * board.colCount());
        board.movePiece(piece, dstPos, 0, false);
    }

    @Override
    public void prepareReplaying(List<Competitor> competitors, List<String[]> matchData) throws Exception {
        // Before any rows are parsed, all 32 pieces are placed in the opening layout, so replay
        // starts from it whatever the board held.
        super.prepareReplaying(competitors, matchData);

        // place all king, queen, rook, bishop & knight
        movePiece((byte) 0, 0, 0, 4, 0);
        movePiece((byte) 0, 1, 0, 4, 7);
        movePiece((byte) 1, 0, 0, 3, 0);
        movePiece((byte) 1, 1, 0, 3, 7);
        for (byte i = 0; i < 2; i++) {
            // For i = 0 and 1, Math.abs(c - 7 * i) mirrors column c to 7 - c, so group 2 lands on
            // columns 0 and 7, group 4 on 1 and 6, and group 3 on 2 and 5.
            movePiece((byte) 2, 0, i, Math.abs(0 - 7 * i), 0);
            movePiece((byte) 2, 1, i, Math.abs(0 - 7 * i), 7);
            movePiece((byte) 4, 0, i, Math.abs(1 - 7 * i), 0);
            movePiece((byte) 4, 1, i, Math.abs(1 - 7 * i), 7);
            movePiece((byte) 3, 0, i, Math.abs(2 - 7 * i), 0);
            movePiece((byte) 3, 1, i, Math.abs(2 - 7 * i), 7);
        }
        // place all pawn
        for (byte i = 0; i < 8; i++) {
            movePiece((byte) 5, 0, i, i, 1);
            movePiece((byte) 5, 1, i, i, 6);
        }

        // A fresh MatchData replaces any earlier replay; the local of the same name is only a
        // typed view of the field.
        replayData = new MatchData();
        MatchData replayData = (MatchData) this.replayData;
        for (int i = 0; i < matchData.size(); i++) {
            String[] data = matchData.get(i);
            // Each row is subject (slot id or nickname), key and value; rows with fewer than three
            // fields are skipped.
            if (data.length < 3) continue;

            String key = data[1];
            if (key.equals("id")) {
                // Rows are read in order, so slot-to-player-id entries only serve the obtainColor
                // fallback if they come before it.
                replayData.playerIdBySlotId.put(Byte.valueOf(data[0]), Long.valueOf(data[2]));
                continue;
            }

            if (key.equals("obtainColor")) {
                String nickName = data[0];
                String color = data[2];

                Competitor player = null;
                for (Competitor cp : competitors) {
                    if (nickName.equals(cp.nickName)) {
                        player = cp;
                        break;
                    }
                }

                // When no nickname matches and at least two competitors exist, "w" takes
                // competitor 0 and any other colour takes competitor 1; otherwise the raw nickname
                // is used.
                if (player == null && competitors.size() > 1) {
                    player = competitors.get(color.equals("w") ? 0 : 1);
                }
                if (color.equals("w")) {
                    replayData.whitePlayer = player == null ? nickName : player.fullName;
                }
                else {
                    replayData.blackPlayer = player == null ? nickName : player.fullName;
                }

                if (player != null) {
                    updatePlayer((byte) (color.equals("w") ? 0 : 1), player.id, player.fullName, player.isMale, player.avatar, player.avatarId, player.score, player.level, player.chipBalance, player.starBalance, false, false);
                }
                else {
                    byte slotId = (byte) (color.equals("w") ? 0 : 1);
                    Long playerId = replayData.playerIdBySlotId.get(slotId);
                    // With no competitor, the slot id is used as the player id when no id row was
                    // recorded, with an empty avatar and zero balances.
                    updatePlayer((byte) slotId, playerId == null ? slotId : playerId, nickName, true, "", (short) 0, 0L, (byte) 0, 0L, 0L, false, false);
                }
                continue;
            }

            // An empty key or "m" marks one move in coordinate notation.
            if (key.isEmpty() || key.equals("m")) {
                MoveData move = new MoveData();
                replayData.moves.add(move);
                move.m = data[2];

                if (!data[2].equals("-")) { //pass
                    // Letters and digits map to zero-based column and row, so "e2e4" gives src 4 +
                    // 1 * 8 = 12 and dst 4 + 3 * 8 = 28 on an 8-column board.
                    int srcCol = move.m.charAt(0) - 97;
                    int srcRow = move.m.charAt(1) - 49;
                    int dstCol = move.m.charAt(2) - 97;
                    int dstRow = move.m.charAt(3) - 49;
                    move.srcPos = (byte) (srcCol + srcRow * board.colCount());
                    move.dstPos = (byte) (dstCol + dstRow * board.colCount());

                    if (replayData.firstTurn == null) {
                        // Unless already set, the first real move decides who moved first: a
                        // source below 40 (rows 0 to 4 with 8 columns) is credited to white.
                        replayData.firstTurn = move.srcPos < 40 ? replayData.whitePlayer : replayData.blackPlayer;
                    }

                    if (move.m.length() > 4) {
                        // A fifth character sets the promotion code: q 1, r 2, b 3, n 4; any other
                        // character leaves c at -1.
                        switch (move.m.charAt(4)) {
                            case 'q':
                                move.c = 1;
                                break;
                            case 'n':
                                move.c = 4;
                                break;
                            case 'b':
                                move.c = 3;
                                break;
                            case 'r':
                                move.c = 2;
                                break;
                            default:
                                break;
                        }
                    }
                }
                else {
                    // A pass keeps -1 positions, which replayDoForward skips and
                    // replayShowTurnTitle shows as a skipped move.
                    move.srcPos = -1;
                    move.dstPos = -1;
                }
                continue;
            }

            if (key.equals("obtainFirstTurn")) {
                String nickName = data[0];

                Competitor player = null;
                for (Competitor cp : competitors) {
                    if (nickName.equals(cp.nickName)) {
                        player = cp;
                        break;
                    }
                }
                // This row overrides any first turn guessed from the moves.
                replayData.firstTurn = player == null ? nickName : player.fullName;
                continue;
            }

            if (key.equals("start")) {
                replayData.startTime = StringUtil.parseDate(data[2], "yyyyMMddHHmmss");
                continue;
            }

            if (key.equals("end")) {
                String nickName = data[0];
                Competitor player = null;
                for (Competitor cp : competitors) {
                    if (nickName.equals(cp.nickName)) {
                        player = cp;
                        break;
                    }
                }
                replayData.winner = player == null ? nickName : player.fullName;
                // reason selects which captions MatchData builds.
                replayData.reason = StringUtil.parseInt(data[2]);
                continue;
            }

            if (key.equals("duration")) {
                replayData.duration = StringUtil.parseInt(data[2]);
                continue;
            }
        }
    }

    @Override
    protected void replayDoForward(boolean instantly) {
        MatchData replayData = (MatchData) this.replayData;
        // Moves are indexed by replayData.turn; a pass (srcPos -1) only updates the last-move
        // marker.
        MoveData move = replayData.moves.get(replayData.turn);
        if (move.srcPos >= 0) {
            // Touched pieces are collected once, on the first forward play, because captured
            // pieces and rooks must be found on the board as it stood before the move; later steps
            // reuse the cached lists.
            if (move.pieces == null) {
                move.pieces = new LinkedList<>();
                move.srcPositions = new LinkedList<>();
                move.dstPositions = new LinkedList<>();

                ChessPiece piece = (ChessPiece) board.getPieceByPos(move.srcPos);
                ChessPiece target = (ChessPiece) board.getPieceByPos(move.dstPos);

                move.pieces.add(piece);
                move.srcPositions.add(move.srcPos);
                move.dstPositions.add(move.dstPos);
                if (target != null) {
                    move.pieces.add(target);
                    move.srcPositions.add(move.dstPos);
                    // Captured pieces get destination -1, so the loop below does not move them,
                    // but backward replay returns them to their source square.
                    move.dstPositions.add((byte) -1);
                }
                else if (piece.getType() == 5) {
                    // A type-5 piece moving diagonally onto an empty square captures the piece
                    // beside it. For example, from 36 to 43 the diff is -7, giving square 35 next
                    // to the source.
                    int diff = move.srcPos - move.dstPos;
                    if (Math.abs(diff) % 8 != 0) { // diagonal
                        byte pos = (byte) (move.srcPos + (diff == 9 || diff == -7 ? -1 : 1));
                        ChessPiece removed = (ChessPiece) board.getPieceByPos(pos);
                        if (removed != null) {
                            move.pieces.add(removed);
                            move.srcPositions.add(pos);
                            move.dstPositions.add((byte) -1);
                        }
                    }
                }
                else if (piece.getType() == 0) {
                    int diff = move.srcPos - move.dstPos;
                    // A two-column type-0 step also moves a rook: from 4 to 2 (diff 2) it takes
                    // the piece from 0 to 3, and from 4 to 6 (diff -2) from 7 to 5.
                    if (Math.abs(diff) == 2) {
                        byte rookSrcPos = (byte) ((byte) (move.srcPos / board.colCount()) * board.colCount() + (diff > 0 ? 0 : 7));
                        byte rookDstPos = (byte) (move.srcPos + (diff > 0 ? -1 : 1));
                        ChessPiece rook = (ChessPiece) board.getPieceByPos(rookSrcPos);
                        if (rook != null) {
                            move.pieces.add(rook);
                            move.srcPositions.add(rookSrcPos);
                            move.dstPositions.add(rookDstPos);
                        }
                    }
                }
            }

            for (int i = 0; i < move.pieces.size(); i++) {
                if (move.dstPositions.get(i) >= 0) {
                    board.movePiece(move.pieces.get(i), move.dstPositions.get(i), 0, !instantly);
                }
            }
            // A promotion changes the moving piece's face to the recorded code.
            if (move.c >= 0) {
                move.pieces.get(0).changeFace(move.c, !instantly, !instantly);
            }
        }
        board.setLastMove(move.srcPos, move.dstPos);
    }

    @Override
    protected void replayDoBackward(boolean instantly) {
        MatchData replayData = (MatchData) this.replayData;
        // Undoes the move at turn + 1, the one after the current turn. Moves never played forward,
        // and passes, have no cached pieces and are left alone.
        MoveData move = replayData.moves.get(replayData.turn + 1);
        if (move.pieces != null) {
            for (int i = 0; i < move.pieces.size(); i++) {
                board.movePiece(move.pieces.get(i), move.srcPositions.get(i), 0, !instantly);
            }
            board.setLastMove(move.srcPos, move.dstPos);
            if (move.c >= 0) {
                // Promotion is undone by restoring face 5, the code replayDoForward treats as the
                // diagonal-capturing piece.
                move.pieces.get(0).changeFace((byte) 5, !instantly, !instantly);
            }
        }
    }

    @Override
    protected void replayShowTurnTitle(int turn) {
        MatchData replayData = (MatchData) this.replayData;
        // Out-of-range turns show nothing; the shown number comes from replayData.turn + 1, not
        // from the turn argument.
        if (turn < 0 || turn >= replayData.getNumberOfMove()) return;
        MoveData move = replayData.moves.get(turn);
        if (move.srcPos < 0) {
            displayNotification(replayData.turn + 1 + ". " + GU.getString("CHESS.SKIP_MOVE"), 240);
        }
        else {
            displayNotification(replayData.turn + 1 + ". " + move.m, 240);
        }
    }

    @Override
    public void replayShowEnding() {
        GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
            @Override
            protected void createUI(Table testDialog) {
                getButtonsTable().padTop(0);

                String matchTitle = replayMatchTitle;
                if (matchTitle == null || matchTitle.isEmpty()) {
                    // Without a stored title, one is built from the zone name, bet amount and
                    // money unit.
                    matchTitle = GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");
                }
                replayAddTitle(testDialog, matchTitle);

                MatchData replayData = (MatchData) GameTable.this.replayData;
                replayAddCaption(testDialog, replayData.getEndingCaption());
                // duration is held in milliseconds and shown in whole seconds, so 125400 becomes
                // 125s.
                replayAddMatchAttr(testDialog, "CHESS.DURATION", replayData.duration / 1000 + "s");
                replayAddMatchAttr(testDialog, "CHESS.MOVE_COUNT", String.valueOf(replayData.getNumberOfMove()));

                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(GameTable.this.replayTransId, GameTable.this.replayGameId));
                addButton("CANCEL", 0, null);
            }
        });
    }

    @Override
    public void replayShowMatchInfo() {
        GU.showDialog(new AppDialog(GU.getString("MATCH_INFO"), true) {
            @Override
            protected void createUI(Table testDialog) {
                getButtonsTable().padTop(0);

                String matchTitle = replayMatchTitle;
                if (matchTitle == null || matchTitle.isEmpty()) {
                    matchTitle = GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");
                }
                replayAddTitle(testDialog, matchTitle);

                MatchData replayData = (MatchData) GameTable.this.replayData;
                replayAddCaption(testDialog, replayData.getMatchCaption());
                // A missing start time shows as <unknown> instead of reaching the format call.
                replayAddMatchAttr(testDialog, "CHESS.START_TIME", replayData.startTime == null ? "<unknown>" : StringUtil.formatDate(replayData.startTime, "HH:mm, dd/MM/yyyy"));
                replayAddMatchAttr(testDialog, "CHESS.PLAY_WHITE", replayData.whitePlayer);
                replayAddMatchAttr(testDialog, "CHESS.PLAY_BLACK", replayData.blackPlayer);
                replayAddMatchAttr(testDialog, "CHESS.DURATION", replayData.duration / 1000 + "s");
                replayAddMatchAttr(testDialog, "CHESS.MOVE_COUNT", String.valueOf(replayData.getNumberOfMove()));

                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(GameTable.this.replayTransId, GameTable.this.replayGameId));
                addButton("CANCEL", 0, null);
            }
        });
    }

    @Override
    public void updateTableAttrs() {
    }
}
