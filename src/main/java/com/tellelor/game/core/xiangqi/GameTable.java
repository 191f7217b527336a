/*
 * Runs the Xiangqi table: it lays out the board and its buttons, rebuilds the board from server
 * snapshots, and applies live MOVE, CHANGE_PIECE, HIGHLIGHT and SET_REMAIN_TURN messages. Replays
 * go through prepareReplaying, which sets out the starting position and turns the recorded entries
 * into a MatchData of MoveData and CFData. replayDoForward and replayDoBackward then step through
 * those moves and cache the resolved pieces on each MoveData. replayShowTurnTitle builds a cached
 * notation string for each move from the same cached pieces. The handlers registered in
 * doCreateHandlers must be removed again under the same four names in destroyHandlers.
 */
package com.tellelor.game.core.xiangqi;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.Zone;
import com.tellelor.game.core.chess.AbstractGameTable;
import com.tellelor.game.core.chess.AbstractPiece;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;

import java.util.List;
import java.util.Map;

public class GameTable extends AbstractGameTable<XiangqiBoard> {
    public GameTable(String matchId, boolean mystery, Place place) {
        super(matchId, mystery, place);
        // A throwaway piece is built only for its width and height, which are passed to the board
        // constructor truncated to shorts.
        AbstractPiece piece = createSlotBehalfPiece((byte) 0);
        this.board = new XiangqiBoard(this, (short) piece.getWidth(), (short) piece.getHeight());
    }

    /**
     * The team is the only argument that varies; the other two parts of the encoded id are fixed
     * at zero.
     */
    @Override
    public AbstractPiece createSlotBehalfPiece(byte team) {
        return new XiangqiPiece(XiangqiPiece.encodePieceId((byte) 0, team, (byte) 0));
    }

    /**
     * Scales the board so its fitting side is at most 640 units, shrinking by however far the
     * client is below 992 wide (landscape) or 1032 high (portrait). For example, a landscape
     * client 900 wide gives 640 - 92 = 548, so the scale is 548 / board height.
     */
    @Override
    public void updateSlotPosition(boolean visible) {
        float boardWidth;
        if (GU.landscapeMode()) {
            boardWidth = 640f - Math.max(0, 992 - GU.clientWidth());
            board.setScale(boardWidth / board.getHeight());
        }
        else {
            boardWidth = 640f - Math.max(0, 1032 - GU.clientHeight());
            board.setScale(boardWidth / board.getWidth());
        }
        // The scale is set before the base layout runs.
        super.updateSlotPosition(visible);

        // The replay buttons are laid out here only in portrait, and only when the FBW button
        // exists; the other four are then read without null checks. The row sits at clientHeight -
        // 50, with play centred at half the client width.
        Actor fbw = ((Actor) data.get("buttonFBW"));
        if (fbw != null && !GU.landscapeMode()) {
            Actor playButton = (Actor) data.get("buttonPlay");
            Actor bw = (Actor) data.get("buttonBW");
            Actor ffw = (Actor) data.get("buttonFFW");
            Actor fw = (Actor) data.get("buttonFW");
            playButton.setPosition(GU.clientHW(), GU.clientHeight() - 50, Align.center);
            // With Align.right, the x given is the button's right edge, so each button on the left
            // ends 12 units before the left edge of its neighbour.
            bw.setPosition(playButton.getX() - 12, GU.clientHeight() - 50, Align.right);
            fbw.setPosition(bw.getX() - 12, GU.clientHeight() - 50, Align.right);
            fw.setPosition(playButton.getX() + playButton.getWidth() + 12, GU.clientHeight() - 50, Align.left);
            // FFW is offset from FW's left edge by the play button's width plus 12.
            ffw.setPosition(fw.getX() + playButton.getWidth() + 12, GU.clientHeight() - 50, Align.left);
        }
    }

    /**
     * Positions the state buttons keyed 1 and 2. Each one is skipped when it is absent, or in
     * portrait when its anchor actor is absent.
     */
    @Override
    public void updateStateButton() {
        Button button;
        Actor pb;
        Map<Byte, Button> buttons = getStateButtonByPosition();
        if (buttons == null)
            return;

        // In landscape, button 1 is pinned 16 units from the left and button 2 16 units from the
        // right, both at y 50.
        if (GU.landscapeMode()) {
            button = buttons.get((byte) 1);
            if (button != null)
                button.setPosition(16, 50, Align.left);
            button = buttons.get((byte) 2);
            if (button != null)
                button.setPosition(GU.clientWidth() - 16, 50, Align.right);
        }
        else {
            // In portrait, button 1 follows the chat button with a 16-unit gap, and button 2 ends
            // 16 units before the table-player list button.
            button = buttons.get((byte) 1);
            if (button != null && chatButton != null)
                button.setPosition(chatButton.getX() + chatButton.getWidth() + 16, GU.clientHeight() - 50, Align.left);
            button = buttons.get((byte) 2);
            pb = (Actor)data.get("listTablePlayerButton");
            if (button != null && pb != null)
                button.setPosition(pb.getX() - 16, GU.clientHeight() - 50, Align.right);
        }
    }

    /**
     * Reads a full board snapshot in this fixed order: the piece count; then per piece its id,
     * face byte, square index and revealed flag; then the pass-river flag; then the count and ids
     * of mystery pieces; then the last move's source and destination. An unknown piece id throws
     * partway through, leaving the rest of the board unplaced.
     */
    @Override
    public void loadBoardData(InboundMessage data, boolean animated) throws Exception {
        byte piece_count = data.readByte();
        byte slot_id, team, face_type;
        boolean revealed;
        XiangqiPiece p;
        byte square_index;

        // Every square is cleared first so the sweep after the loop can find pieces the snapshot
        // did not list.
        for (XiangqiPiece piece: board.getPieces())
            piece.setSquare(null);

        for (byte i = 0; i < piece_count; i++) {
            byte pieceId = data.readByte();
            slot_id = XiangqiPiece.decodeSlotId(pieceId);
            face_type = XiangqiPiece.decodeType(data.readByte());
            square_index = data.readByte();
            revealed = data.readByte() == 1;

            p = (XiangqiPiece) this.board.getPiece(pieceId);
            if (p == null)
                throw new Exception("Piece with id=" + pieceId + " not found");

            p.changeFace(face_type, revealed, false);
            // Mystery is cleared here for every listed piece; the mystery list read later sets it
            // back for the ones that remain mystery.
            p.setMystery(false);
            // A negative square index places the piece on the next free dead square of its slot.
            p.setSquare(square_index >= 0 ? board.squares[square_index] : board.getAvailableDeadSquare(slot_id));
            p.animateReturn(animated ? p.calcReturnDuration() : 0);
        }

        //Bai nay nguoi con lai chet het lai
        for (XiangqiPiece piece: board.getPieces()) {
            // Pieces still without a square were absent from the snapshot and go to their slot's
            // dead squares.
            if (piece.getSquare() != null)
                continue;
            piece.setSquare(board.getAvailableDeadSquare(piece.getSlotId()));
            piece.animateReturn(animated ? piece.calcReturnDuration() : 0);
        }

        //Check Su Phao qua song
        board.setPassRiverAllowed(data.readByte() == 1);

        //Update huyen pieces
        piece_count = data.readByte();
        // Unknown ids in the mystery list are skipped, and their bytes have already been consumed.
        for (byte i = 0; i < piece_count; i++) {
            p = board.getPiece(data.readByte());
            if (p != null)
                p.setMystery(true);
        }

        // Java evaluates arguments left to right, so the source byte is read before the
        // destination.
        board.setLastMove(data.readByte(), data.readByte());
    }

    /**
     * Builds the four title strings: zone name, bet and policy text, match duration and turn
     * duration. It does nothing until the board, the zone and the current player all exist.
     */
    @Override
    public void updateTableAttrs() {
        if (board == null)
            return;
        Zone zn = findZone();
        if (zn == null)
            return;
        CPlayer ap = GU.getCPlayer();
        Map<String, String> tableAttrs = ap == null ? null : ap.getTableAttrs();

        String t1, t2, t3, t4, s;
        if (ap == null)
            return;
        t1 = GU.getString("ZONENAME." + zn.getId());
        // The bet is looked up by the player's bet-amount id and formatted with the money unit.
        t2 = StringUtil.formatMoney(zn.betAmounts.get(ap.getTableBetAmtId()).intValue()) + " " + GU.getString("MONEY_UNIT");
        // In the xiangqi zone, a blockSoftware value of "0" puts the bet alone in the second slot.
        // Any other value joins the bet to the zone name and shows the blockSoftware description
        // instead. Other zones always join the bet to the name and show the mysteryPolicy
        // description.
        if (zn.getId().equals("xiangqi")) {
            String blockSoftware = tableAttrs.get("blockSoftware");
            if ("0".equals(blockSoftware))
                t3 = t2;
            else {
                t1 += ", " + t2;
                t3 = zn.tb.getAttrDesc("blockSoftware", blockSoftware);
            }
        }
        else {
            t1 += ", " + t2;
            t3 = zn.tb.getAttrDesc("mysteryPolicy", tableAttrs.get("mysteryPolicy"));
        }
        t4 = zn.tb.getAttrDesc("matchDuration", tableAttrs.get("matchDuration"));
        s = zn.tb.getAttrDesc("turnDuration", tableAttrs.get("turnDuration"));
        board.setTitle(t1, t3, t4, s);
    }

    /**
     * Registers the four live-game handlers on top of the base ones; destroyHandlers removes the
     * same names.
     */
    @Override
    public void doCreateHandlers() {
        super.doCreateHandlers();

        AbstractWebSocketClient client = GU.getWebSocketClient();

        // MOVE carries source, destination, a change count, then that many pairs of piece id and
        // face byte.
        client.registerHandler("MOVE", (cmd, data) -> {
            GU.playSound("step");
            byte srcPos = data.readByte();
            byte dstPos = data.readByte();
            // This is tested before the move is applied, so it reflects whether the source square
            // was empty on the board as it stood before the move.
            boolean sameShape = board.getPieceByPos(srcPos) == null;
            byte cc = data.readByte();
            board.clearSteps();
            board.clearSelectedPiece();
            board.movePieceByPos(srcPos, dstPos, true);
            board.setLastMove(srcPos, dstPos);
            // Unknown piece ids are skipped after both bytes are read, so the stream stays aligned
            // for the next pair.
            for (byte i = 0; i < cc; i++) {
                byte pieceId = data.readByte();
                byte faceName = data.readByte();

                XiangqiPiece p = board.getPiece(pieceId);
                if (p == null)
                    continue;
                // A changed piece becomes mystery when the source square was empty, or when the
                // piece sits on a square with a negative id.
                if (sameShape || p.getSquare().id < 0)
                    p.setMystery(true);
                p.changeFace(XiangqiPiece.decodeType(faceName), true, true);
            }
        });

        // The new type is decoded from the second byte; messages for unknown piece ids are
        // ignored.
        client.registerHandler("CHANGE_PIECE", (cmd, data) -> {
            byte pieceId = data.readByte();
            byte newType = XiangqiPiece.decodeType(data.readByte());
            XiangqiPiece p = board.getPiece(pieceId);
            if (p == null)
                return;
            p.changeType(newType, true);
        });

        // HIGHLIGHT names a board position; an empty position does nothing.
        client.registerHandler("HIGHLIGHT", (cmd, data) -> {
            XiangqiPiece piece = board.getPieceByPos(data.readByte());
            if (piece != null)
                piece.highLight();
        });

        client.registerHandler("SET_REMAIN_TURN", (cmd, data) -> {
            byte remainTurn = data.readByte();
            // Negative counts show nothing; otherwise the notice is sized to the board width minus
            // 56.
            if (remainTurn >= 0) {
                displayNotification(GU.getString("XIANGQI.REMAIN_TURN") + ": " + remainTurn,
                        (int)(board.getWidth() - 56));
            }
        });
    }

    /**
     * The base handlers are removed first; the Xiangqi handlers are removed only when a client
     * still exists.
     */
    @Override
    public void destroyHandlers() {
        super.destroyHandlers();
        AbstractWebSocketClient client = GU.getWebSocketClient();
        if (client != null) {
            client.unregisterHandler("MOVE");
            client.unregisterHandler("CHANGE_PIECE");
            client.unregisterHandler("HIGHLIGHT");
            client.unregisterHandler("SET_REMAIN_TURN");
        }
    }

    /**
     * Places a piece named by its text code at a column and row, without animation.
     */
    private void movePiece(String piece, int column, int row) {
        XiangqiPiece p = (XiangqiPiece) board.getPiece(XiangqiPiece.encodePieceId(piece));
        // The square index is column + row * colCount(); with nine columns, column 4 row 9 gives
        // index 85.
        board.movePiece(p, (byte) (column + row * board.colCount()), 0, false);
    }

    /**
     * Resets the board to the opening layout, then parses the recorded entries into MatchData.
     * Each entry holds an actor, a keyword and a value. Entries shorter than three fields are
     * ignored.
     */
    @Override
    public void prepareReplaying(List<Competitor> competitors, List<String[]> moves) throws Exception {
        super.prepareReplaying(competitors, moves);
        int x, y;

        // The pieces coded "r1" and "b1" go to column 4 of the first and last rows.
        movePiece("r1", 4, 0);
        movePiece("b1", 4, 9);

        for (byte j = 1; j <= 2; j++) {
            for (byte i = 2; i <= 6; i++) {
                // x is the row and y the column. For example, i = 5 gives row 2, column 1: r51 at
                // (1,2), b51 at (1,7), r52 at (7,2), b52 at (7,7). Other values of i use row 0 and
                // columns 3, 2, 0 and 1.
                x = (i == 5) ? 2 : 0;
                y = (i == 2) ? 3 : ((i == 3) ? 2 : ((i == 4) ? 0 : 1));
                // Suffix 1 takes column y and suffix 2 the mirrored column 8 - y; black rows
                // mirror red rows as 9 - x.
                movePiece("r" + i + "1", y, x);
                movePiece("b" + i + "1", y, 9 - x);
                movePiece("r" + i + "2", 8 - y, x);
                movePiece("b" + i + "2", 8 - y, 9 - x);
            }
        }

        //Tot
        for (byte i = 1; i <= 5; i++) {
            // Pawns go on columns 8, 6, 4, 2 and 0, black on row 6 and red on row 3.
            x = (5 - i) * 2;
            y = 6;
            movePiece("b7" + i, x, y);
            movePiece("r7" + i, x, y - 3);
        }

        // Only in mystery_xiangqi replays, each piece of non-zero type is re-faced with its own
        // type, with both flags false.
        if (replayGameId.equals("mystery_xiangqi"))
            for (XiangqiPiece p : board.getPieces())
                if (p.getType() != 0)
                    p.changeFace(p.getType(), false, false);

        replayData = new MatchData();
        MatchData matchData = (MatchData) replayData;
        String[] arr;
        MoveData moveData;
        CFData cfData;
        for (int i = 0; i < moves.size(); i++) {
            arr = moves.get(i);
            if (arr.length < 3)
                continue;
            // An "id" entry maps a slot to a player id; it helps the fallback below only if it
            // comes before the matching obtainColor entry.
            if (arr[1].equals("id"))
                matchData.playerIdBySlotId.put(Byte.valueOf(arr[0]), Long.parseLong(arr[2]));
            else if (arr[1].equals("obtainColor")) {
                // The competitor is matched by nickname. Failing that, and only when there are at
                // least two competitors, "r" takes the first and any other colour the second.
                Competitor cm = null;
                for (Competitor cp : competitors)
                    if (arr[0].equals(cp.nickName)) {
                        cm = cp;
                        break;
                    }
                if (cm == null && competitors.size() > 1)
                    cm = competitors.get(arr[2].equals("r") ? 0 : 1);
                if (arr[2].equals("r"))
                    matchData.redPlayer = cm == null ? arr[0] : cm.fullName;
                else
                    matchData.blackPlayer = cm == null ? arr[0] : cm.fullName;
                //Cap nhat thong tin nguoi choi
                if (cm != null)
                    updatePlayer((byte) (arr[2].equals("r") ? 0 : 1), cm.id, cm.fullName, cm.isMale, cm.avatar,
                            cm.avatarId, cm.score, cm.level, cm.chipBalance, cm.starBalance, false, false);
                else {
                    byte slotId = (byte) (arr[2].equals("r") ? 0 : 1);
                    // Without a competitor, the player id comes from an earlier "id" entry, or
                    // defaults to the slot number itself.
                    Long playerId = matchData.playerIdBySlotId.get(slotId);
                    if (playerId == null)
                        playerId = Long.valueOf(slotId);
                    updatePlayer(slotId, playerId, arr[0], true, "", (short) 0, 0L, (byte) 0, 0L, 0L, false, false);
                }
            }
            else if (arr[1].isEmpty() || arr[1].equals("m")) {
                //Move
                moveData = new MoveData();
                matchData.moves.add(moveData);
                // A value of "-" records a skipped move with both positions at -1.
                if (!arr[2].equals("-")) {
                    String[] s = StringUtil.toStringArray(arr[2], "-");
                    moveData.srcPos = Byte.parseByte(s[0]);
                    // redPlayer and blackPlayer are null here unless an obtainColor entry came
                    // earlier.
                    if (matchData.firstTurn == null) //src < 45 la danh quan mau do
                        matchData.firstTurn = moveData.srcPos < 45 ? matchData.redPlayer : matchData.blackPlayer;
                    moveData.dstPos = Byte.parseByte(s[1]);
                    // Consumes the run of "c" entries straight after the move as its face changes,
                    // each in the form "pieceCode-face".
                    for (int j = i + 1; j < moves.size(); j++) {
                        arr = moves.get(j);
                        if (arr.length <= 1 || !arr[1].equals("c"))
                            break;
                        // Advancing i here makes the outer loop skip the entries consumed as face
                        // changes.
                        i++;
                        s = StringUtil.toStringArray(arr[2], "-");
                        cfData = new CFData();
                        cfData.pieceId = XiangqiPiece.encodePieceId(s[0]);
                        cfData.targetFace = s[1];
                        moveData.cfs.add(cfData);
                    }
                }
                else {
                    moveData.srcPos = -1;
                    moveData.dstPos = -1;
                }
            }
            else if (arr[1].equals("obtainFirstTurn")) {
                Competitor cm = null;
                for (Competitor cp : competitors)
                    if (arr[0].equals(cp.nickName)) {
                        cm = cp;
                        break;
                    }
                // An obtainFirstTurn entry overrides any first turn inferred from a move, whatever
                // its position in the list.
                matchData.firstTurn = (cm == null) ? arr[0] : cm.fullName;
            }
            else if (arr[1].equals("start"))
                matchData.startTime = StringUtil.parseDate(arr[2], "yyyyMMddHHmmss");
            else if (arr[1].equals("end")) {
                Competitor cm = null;
                for (Competitor cp : competitors)
                    if (arr[0].equals(cp.nickName)) {
                        cm = cp;
                        break;
                    }
                // The winner falls back to the raw nickname; the reason is parsed as an integer.
                matchData.winner = (cm == null) ? arr[0] : cm.fullName;
                matchData.reason = StringUtil.parseInt(arr[2]);
            }
            else if (arr[1].equals("duration"))
                matchData.duration = Long.parseLong(arr[2]);
        }
    }

    /**
     * Applies the move at index turn. Skipped moves change nothing.
     */
    @Override
    protected void replayDoForward(boolean animated) {
        MatchData matchData = (MatchData) replayData;
        MoveData moveData = matchData.moves.get(matchData.turn);

        if (moveData.srcPos < 0)
            return;
        // Pieces are resolved from the board only on the first forward pass and then cached. Later
        // passes reuse the same objects whatever the board shows. srcType is captured before any
        // face change.
        if (moveData.srcPiece == null) {
            moveData.srcPiece = board.getPieceByPos(moveData.srcPos);
            moveData.srcType = moveData.srcPiece.getType();
            moveData.dstPiece = board.getPieceByPos(moveData.dstPos);
            for (CFData cfData : moveData.cfs)
                cfData.piece = board.getPiece(cfData.pieceId);
        }
        // The last argument is the inverse of animated, as in the face changes below.
        board.movePiece(moveData.srcPiece, moveData.dstPos, 0, !animated);
        board.setLastMove(moveData.srcPos, moveData.dstPos);
        for (CFData cfData : moveData.cfs) {
            byte targetType = XiangqiPiece.decodeType(cfData.targetFace);
            cfData.piece.changeFace(targetType, true, !animated);
            // When the moving piece itself changes face, targetType is stored for the turn
            // notation.
            if (cfData.piece == moveData.srcPiece)
                moveData.targetType = targetType;
        }
    }

    /**
     * Reads index turn + 1, whereas forward reads index turn. It undoes that move using only the
     * pieces cached by a forward pass.
     */
    @Override
    protected void replayDoBackward(boolean animated) {
        MatchData matchData = (MatchData) replayData;
        MoveData moveData = matchData.moves.get(matchData.turn + 1);

        if (moveData.srcPiece != null) {
            board.movePiece(moveData.srcPiece, moveData.srcPos, 0, !animated);
            board.setLastMove(moveData.srcPos, moveData.dstPos);
        }
        // The captured piece goes back to the destination only after the mover has left it.
        if (moveData.dstPiece != null)
            board.movePiece(moveData.dstPiece, moveData.dstPos, 0, !animated);
        for (CFData cfData : moveData.cfs)
            cfData.piece.changeFace(XiangqiPiece.decodeType(cfData.targetFace), false, !animated);
    }

    /**
     * Shows the notation for a turn, building it once and caching it in note. Out-of-range turns
     * are ignored.
     */
    @Override
    protected void replayShowTurnTitle(int turn) {
        MatchData matchData = (MatchData) replayData;
        if (turn < 0 || turn >= matchData.getNumberOfMove())
            return;
        MoveData moveData = matchData.moves.get(turn);
        String s, t;
        byte b, c, d;
        byte src, dst, ss;
        //Tao note
        if (moveData.note == null) {
            if (moveData.srcPos < 0) {
                moveData.note = GU.getString("XIANGQI.SKIP_MOVE");
            }
            else {
                // Columns and rows are 1-based; dst is the row delta, which is later signed so
                // that positive means forward for the mover's side.
                s = XiangqiPiece.getTypeName(moveData.srcType);
                src = (byte) (moveData.srcPos % board.colCount() + 1);
                b = (byte) (moveData.srcPos / board.colCount() + 1);
                c = (byte) (moveData.dstPos % board.colCount() + 1);
                d = (byte) (moveData.dstPos / board.colCount() + 1);
                dst = (byte) (d - b);
                // Slot 1 keeps its columns and negates the delta. Other slots mirror columns as 10
                // - column. For example, with nine columns, a slot 0 piece moving from 19 to 28
                // has src 8 and dst +1.
                if (moveData.srcPiece.getSlotId() == 1)
                    dst = (byte) (-dst);
                else {
                    src = (byte) (10 - src);
                    c = (byte) (10 - c);
                }
                //Tao note
                moveData.note = s;
                t = null;
                // Looks for another piece of the same slot and type in the mover's mirrored
                // column, to set a "t" or "s" marker. "Tg" pieces are never checked.
                if (!s.equals("Tg")) {
                    // Look for another piece of the same side and type on the source column
                    for (byte i = 0; i < ((XiangqiBoard) board).squares.length; i++) {
                        XiangqiPiece sp = ((XiangqiBoard) board).getPieceByPos(i);
                        if ((sp == null) || (sp == moveData.srcPiece) || (sp.getSlotId() != moveData.srcPiece.getSlotId())
                                || (sp.getType() != moveData.srcPiece.getType()))
                            continue;
                        ss = (byte) (i % board.colCount() + 1);
                        if (sp.getSlotId() != 1)
                            ss = (byte) (10 - ss);
                        if (ss != src)
                            continue;
                        byte row = (byte) (i / board.colCount() + 1);
                        ss = sp.getSlotId();
                        // For slot 0, the other piece is "t" when its row is at or below the
                        // mover's; for slot 1, when its row is at or above.
                        String side = ((ss == 0) ? row <= b : row >= b) ? "t" : "s";
                        // For any type but "C", the first match decides the marker.
                        if (!s.equals("C")) {
                            t = side;
                            break;
                        }
                        // For "C", a second match on the same side turns the marker into "g";
                        // opposite sides keep the first marker.
                        if (t == null)
                            t = side;
                        else if (t.equals(side)) {
                            t = "g";
                            break;
                        }
                    }
                }
                // The source column is written when there is no marker, and always for "C".
                if ((t == null) || s.equals("C"))
                    moveData.note += src;
                moveData.note += t == null ? "" : t;
                //Di chuyen
                if (dst < 0)
                    moveData.note += "/";
                else if (dst > 0) //Di ra phia truoc
                    moveData.note += ".";
                else
                    moveData.note += "-";
                //Huong di chuyen
                if ((dst != 0) && (s.equals("X") || s.equals("P")
                        || s.equals("Tg") || s.equals("C")))
                    moveData.note += Math.abs(dst);
                else
                    moveData.note += c;
                //Neu bien hinh
                if (moveData.targetType >= 0)
                    moveData.note += "=" + XiangqiPiece.getTypeName(moveData.targetType);
            }
        }
        // The note is prefixed with the 1-based turn number.
        displayNotification((turn + 1) + ". " + moveData.note, 240f);
    }

    /**
     * Shows the end-of-replay dialog with the ending caption, duration, move count and share and
     * cancel buttons.
     */
    @Override
    public void replayShowEnding() {
        GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
            @Override
            protected void createUI(Table table) {
                getButtonsTable().padTop(0);
                String title = replayMatchTitle;
                // An empty or missing match title falls back to the zone name, bet and money unit.
                if (title == null || title.isEmpty())
                    title = GU.getString("ZONENAME." + replayGameId)
                            + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");
                replayAddTitle(table, title);

                MatchData matchData = (MatchData) replayData;
                replayAddCaption(table, matchData.getEndingCaption());
                // Duration is in milliseconds and shown as whole seconds, so 125400 becomes
                // "125s".
                replayAddMatchAttr(table, "XIANGQI.DURATION", (matchData.duration / 1000L) + "s");
                replayAddMatchAttr(table, "XIANGQI.MOVE_COUNT", String.valueOf(matchData.getNumberOfMove()));
                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(replayTransId, replayGameId));
                addButton("CANCEL", 0, null);
            }
        });
    }

    /**
     * Shows the match-info dialog: start time, both players' names, duration and move count.
     */
    @Override
    public void replayShowMatchInfo() {
        GU.showDialog(new AppDialog(GU.getString("MATCH_INFO"), true) {
            @Override
            protected void createUI(Table table) {
                getButtonsTable().padTop(0);
                String title = replayMatchTitle;
                if (title == null || title.isEmpty())
                    title = GU.getString("ZONENAME." + replayGameId)
                            + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");
                replayAddTitle(table, title);

                MatchData matchData = (MatchData) replayData;
                replayAddCaption(table, matchData.getMatchCaption());
                // A start time that was never parsed shows as "<unknown>".
                replayAddMatchAttr(table, "XIANGQI.START_TIME", matchData.startTime == null ? "<unknown>" :
                        StringUtil.formatDate(matchData.startTime, "HH:mm, dd/MM/yyyy"));
                replayAddMatchAttr(table, "XIANGQI.PLAY_RED", matchData.redPlayer);
                replayAddMatchAttr(table, "XIANGQI.PLAY_BLACK", matchData.blackPlayer);
                replayAddMatchAttr(table, "XIANGQI.DURATION", (matchData.duration / 1000L) + "s");
                replayAddMatchAttr(table, "XIANGQI.MOVE_COUNT", String.valueOf(matchData.getNumberOfMove()));
                addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(replayTransId, replayGameId));
                addButton("CANCEL", 0, null);
            }
        });
    }
}
