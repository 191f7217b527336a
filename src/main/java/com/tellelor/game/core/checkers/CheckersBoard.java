/*
 * Draws a checkers board, keeps its pieces, works out where a piece may move and applies moves.
 * init decodes packed state bytes into pieces on the playable squares. Squares are numbered row *
 * hcols + col over half the columns, and every path, capture and promotion calculation uses that
 * numbering. showPath uses listPath and addPathElement to find simple moves and jumps, and it
 * makes jumps compulsory. moveRequested sends a move to the server, while movePiece applies a move
 * locally. lockedPosition pins selection to one piece and limits it to jumps. The board background
 * is captured once into a texture and reused until the size changes, except on ios.
 */
package com.tellelor.game.core.checkers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.core.chess.AbstractBoard;
import com.tellelor.game.core.chess.Square;
import com.tellelor.game.network.OutboundMessage;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;
import java.util.List;

public class CheckersBoard extends AbstractBoard<CheckersPiece> implements Disposable {
    /**
     * -1 means unlocked. While it is 0 or more, selectPiece and clearSelectedPiece do nothing and
     * addPathElement records only jump targets.
     */
    public byte lockedPosition = -1;
    /**
     * Pieces are kept here as well as on the base board, and getPieceByPos scans this list in
     * order.
     */
    public List<CheckersPiece> pieces = new LinkedList<CheckersPiece>();
    public byte cols;
    public byte rows;
    /**
     * Number of playable squares per row, set to cols / 2 in init.
     */
    public byte hcols;
    public GameTable table;

    private final Drawable border = GU.getDrawable("border_checkers");
    private final Color oddColor = new Color(0xd3b96cff);
    private final Color evenColor = new Color(0x88421eff);
    private final Color lineColor = new Color(0, 0, 0, 0.5f);
    private final Drawable radial = GU.getDrawable("radial");
    /**
     * Background captured on the first fully visible draw, reused until sizeChanged disposes it.
     */
    private TextureRegion cachedBoardImage;
    /**
     * On the "ios" platform no capture is made, and the background is redrawn every frame.
     */
    private final boolean captureActorTextureSupported = !GU.getApp().getPlatform().equals("ios");

    public CheckersBoard(GameTable table, short rows, short cols) {
        super(rows, cols);
        this.table = table;
        this.deadSquares= new Square[0][0];
    }

    @Override
    public CheckersPiece getPieceByPos(byte pos) {
        CheckersPiece rs = null;
        for (CheckersPiece piece : pieces) {
            Square s = piece.getSquare();
            if(s != null && s.id == pos){
                rs = piece;
                break;
            }
        }
        return rs;
    }

    @Override
    protected CheckersPiece createPiece(byte strData) {
        // Codes 1 and 2 become pawns and codes 3 and 4 become kings, and the slot is (code - 1) %
        // 2. So 1 is a slot-0 pawn and 4 is a slot-1 king. init treats 0 as an empty square.
        byte type = (byte) (strData <= 2 ? 0 : 1);
        byte slotId = (byte) ((strData -1) % 2);
        return new CheckersPiece(slotId, type);
    }

    public void init(byte rows, byte cols, byte[] state, boolean isWithoutFading) {
        this.rows = rows;
        this.cols = cols;
        // With 8 columns, hcols is 4 and squares holds rowCount() * 4 entries.
        this.hcols = (byte) (cols / 2);
        clearChildren();
        pieces.clear();
        squares = new Square[rowCount() * hcols];

        createSquares();

        this.setSize(colCount() * pieceW + 2 * getPadding(), rowCount() * pieceH + 2 * getPadding());
        this.setOrigin(Align.center);
        // Square positions are set while pieces is still empty, so no piece is moved here; the
        // decoded pieces are added afterwards.
        updateSquarePosition();
        table.updateSlotPosition(isWithoutFading);
        if (state != null) {
            // each byte packs two squares, one per nibble
            byte index = 0;
            for (byte b : state) {
                int _b = b;
                // The signed byte becomes 0..255 before shifting. For example, 0x31 gives high
                // nibble 3 (slot-0 king) and low nibble 1 (slot-0 pawn).
                if(_b<0)_b +=256;
                byte p = (byte) ( (_b >> 4) & 0x0f );
                if (p > 0) addPiece(createPiece(p), squares[index]);
                index++;

                // Decoding stops once every square is filled, so extra bytes are ignored. With an
                // odd square count, only the high nibble of the last byte is used.
                if(index>= squares.length)break;
                p = (byte) (b & 0x0f);
                if (p > 0) addPiece(createPiece(p), squares[index]);
                index++;

                if(index>= squares.length)break;
            }
        }
        // Clears any last-move and selection marks left over from a previous state.
        setLastMove((byte)-1, (byte)-1);
        this.setSelectedMark((byte) -1);
    }
    @Override
    public void addPiece(CheckersPiece piece, Square square) {
        super.addPiece(piece, square);
        // Recording the piece here is what lets getPieceByPos and listJumpPieces find it.
        pieces.add(piece);
    }

    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        if (captureActorTextureSupported && cachedBoardImage != null) {
            batch.draw(cachedBoardImage, 0, 0, getWidth(), getHeight());
        } else {
            ShapeRenderer shapeRenderer = GU.beginShape(batch, ShapeRenderer.ShapeType.Filled);
            for (int c = 0; c < colCount(); c++) {
                for (int r = 0; r < rowCount(); r++) {
                    // Colours alternate by the parity of c + r, so the cell at column 0, row 0
                    // uses evenColor.
                    shapeRenderer.setColor(((c + r) % 2 == 0) ? evenColor : oddColor);
                    shapeRenderer.rect(c * pieceW + getPadding(), r * pieceH + getPadding(), //
                            pieceW, pieceH);
                }
            }
            shapeRenderer.end();

            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            // The line width is the inverse of GU.clientScale(), for example 0.5 at a scale of 2.
            Gdx.gl.glLineWidth(1f / GU.clientScale());
            shapeRenderer.setColor(lineColor);

            // The grid spans the inner area between the paddings. Drawing colCount() + 1 vertical
            // and rowCount() + 1 horizontal lines closes the outer edges.
            float sX = getPadding(), fX = sX + getWidth() - getPadding() - getPadding();
            float sY = getPadding(), fY = sY + getHeight() - getPadding() - getPadding();
            float x = sX;
            for (int c = 0; c <= colCount(); c++, x += pieceW)
                shapeRenderer.line(x, sY, x, fY);
            float y = sY;
            for (int r = 0; r <= rowCount(); r++, y += pieceH)
                shapeRenderer.line(sX, y, fX, y);

            GU.endShape(batch);

            border.draw(batch, 0, 0, getWidth(), getHeight());

            radial.draw(batch, 0, 0, getWidth(), getHeight());
            // The capture is taken only when the board is fully visible, so a partly clipped frame
            // is not cached. The batch is flushed first so everything drawn so far reaches the
            // frame buffer.
            if(captureActorTextureSupported) {
                if (GU.isFullyVisible(this)) {
                    batch.flush();
                    cachedBoardImage = GU.captureActorTexture(this);
                }
            }
        }
        // Pieces and marks are drawn on top of the background in both branches.
        super.drawChildren(batch, parentAlpha);
    }
    @Override
    protected void sizeChanged () {
        super.sizeChanged();
        // Dropping the cached image forces the next draw to paint the background again and capture
        // it at the new size.
        dispose();
    }

    @Override
    public void dispose() {
        // Does nothing when no image is cached, so it can be called more than once.
        if(cachedBoardImage!=null){
            cachedBoardImage.getTexture().dispose();
            cachedBoardImage = null;
        }
    }

    @Override
    public VisImage createStep() {
        NinePatchDrawable empty = (NinePatchDrawable) GU.getDrawable("rect");
        VisImage rs = new VisImage(empty.tint(new Color(0xffff4460)));
        // Step and mark images are sized to one cell so they cover a whole square.
        rs.setSize(pieceW, pieceH);
        return rs;
    }

    @Override
    public boolean isControllable(CheckersPiece piece) {
        // Only the player whose slot matches the current player's slot may move a piece, and never
        // during a replay.
        return !table.isReplaying() && table.getCPlayerSlotId() == piece.getSlotId();
    }

    @Override
    public VisImage createSelectedMark() {
        NinePatchDrawable empty = (NinePatchDrawable) GU.getDrawable("rect_3px_border");
        VisImage rs = new VisImage(empty.tint(new Color(0xffff4480)));
        rs.setSize(pieceW, pieceH);
        return rs;
    }

    @Override
    public VisImage createLastMoveSourceMark() {
        NinePatchDrawable empty = (NinePatchDrawable) GU.getDrawable("rect_3px_border");
        VisImage rs = new VisImage(empty.tint(new Color(0x00008880)));
        rs.setSize(pieceW, pieceH);
        return rs;
    }

    @Override
    public VisImage createLastMoveTargetMark() {
        NinePatchDrawable empty = (NinePatchDrawable) GU.getDrawable("rect_3px_border");
        VisImage rs = new VisImage(empty.tint(new Color(0x00880080)));
        rs.setSize(pieceW, pieceH);
        return rs;
    }

    public void setSquarePosition(Square s, float x, float y) {
        s.x = x;
        s.y = y;

        CheckersPiece piece = getPieceByPos(s.id);
        if (piece != null) {
            // A piece on the square jumps to the new position at once, with duration 0.
            piece.animateReturn(0);
        }
    }

    @Override
    public void updateSquarePosition(){
        // Square coordinates are cell centres: half a cell plus the padding.
        float dX = pieceW/2f + getPadding(), dY = pieceH/2f + getPadding(), r, x, y;
        for (int i = 0; i < rowCount(); i++) {
            r = i * hcols;
            for (int j = 0; j < hcols; j++) {
                // only every other column is playable; odd rows are shifted by one
                x = j * 2;
                if ((i % 2) != 0) x++;
                // When the direction is not up, both axes are mirrored. With 8x8 and square 5
                // (i=1, j=1, x=3), up gives column 3 and row 1. Otherwise it gives column 8-3-1=4
                // and row 8-1-1=6.
                if (isDirectionUp()) {
                    x = Math.round(x * pieceW + dX);
                    y = Math.round(i * pieceH + dY);
                } else {
                    x = Math.round((colCount() - x - 1) * pieceW + dX);
                    y = Math.round((rowCount() - i - 1) * pieceH + dY);
                }

                setSquarePosition(squares[(int) r + j], x, y);
            }
        }
    }

    @Override
    public boolean moveRequested(final CheckersPiece piece, byte fromSquareId, byte toSquareId) throws Exception {
        // Returns false without sending anything when the piece is not controllable.
        if (!isControllable(piece)) return false;
        OutboundMessage sendPlay = new OutboundMessage("PLAY");
        sendPlay.writeByte(fromSquareId);
        sendPlay.writeByte(toSquareId);
        // The PLAY message carries the from and to square ids. If the reply fails, the piece
        // animates back to its square. The method returns true once the request is sent, not once
        // it is accepted.
        GU.send(sendPlay, (response, success, errorText) -> {
            if (!success) {
                piece.animateReturn(piece.calcReturnDuration());
            }
            return success;
        }, true, true);
        return true;
    }

    @Override
    public void showPath(final CheckersPiece piece, byte sourceSquareId) {
        List<Byte> paths = new LinkedList<Byte>();
        List<Byte> jumpPaths = new LinkedList<Byte>();

        listPath(piece, sourceSquareId, paths, jumpPaths);

        // Jump targets are added first. If any exist, they are the only steps shown.
        clearSteps();
        addSteps(piece, jumpPaths);

        // With no jumps for this piece, any other own piece that can jump pulses twice, scaling to
        // half and back in 0.25 s each, and no simple moves are shown. Simple moves appear only
        // when no own piece can jump.
        if (jumpPaths.isEmpty()) {
            if (paths.isEmpty()) return;
            List<CheckersPiece> jPieces = listJumpPieces(piece.getSlotId());
            if (!jPieces.isEmpty()) {
                for (CheckersPiece p : jPieces) {
                    p.addAction(Actions.repeat(2, Actions.sequence(
                            Actions.scaleTo(0.5f, 0.5f, 0.25f),
                            Actions.scaleTo(1f, 1f, 0.25f))));
                }
            } else {
                addSteps(piece, paths);
            }
        }
    }

    public void listPath(CheckersPiece piece, byte pos, List<Byte> paths, List<Byte> jumpPaths) {
        // With hcols 4, pos 9 gives col 1 and row 2.
        byte col = (byte) (pos % hcols);
        byte row = (byte) (pos / hcols);
        byte slotId = piece.getSlotId();
        boolean isKing = piece.getType() == CheckersPiece.KING;

        byte rs;
        // On even rows the diagonal neighbours are at col and col-1; on odd rows they are at col
        // and col+1. Slot 0 moves toward higher rows and slot 1 toward lower rows, while kings
        // move both ways.
        if (row % 2 == 0) {
            if (slotId == 0 || isKing) {
                rs = addPathElement(slotId, (byte) (col), (byte) (row + 1), false, paths);
                // A jump is tried only when the neighbour holds an opponent piece (rs == 2). For
                // example, from even row 2 col 1, the neighbour is (col 1, row 3) and the landing
                // square is (col 2, row 4), continuing the same diagonal.
                if (rs == 2) addPathElement(slotId, (byte) (col + 1), (byte) (row + 2), true, jumpPaths);

                rs = addPathElement(slotId, (byte) (col - 1), (byte) (row + 1), false, paths);
                if (rs == 2) addPathElement(slotId, (byte) (col - 1), (byte) (row + 2), true, jumpPaths);

            }
            if (slotId == 1 || isKing) {
                rs = addPathElement(slotId, (byte) (col), (byte) (row - 1), false, paths);
                if (rs == 2) addPathElement(slotId, (byte) (col + 1), (byte) (row - 2), true, jumpPaths);

                rs = addPathElement(slotId, (byte) (col - 1), (byte) (row - 1), false, paths);
                if (rs == 2) addPathElement(slotId, (byte) (col - 1), (byte) (row - 2), true, jumpPaths);

            }
        } else {
            if (slotId == 0 || isKing) {
                rs = addPathElement(slotId, (byte) (col), (byte) (row + 1), false, paths);
                // From an odd row the column shift swaps: a neighbour at col leads to a landing
                // square at col-1, and a neighbour at col+1 leads to col+1.
                if (rs == 2) addPathElement(slotId, (byte) (col - 1), (byte) (row + 2), true, jumpPaths);

                rs = addPathElement(slotId, (byte) (col + 1), (byte) (row + 1), false, paths);
                if (rs == 2) addPathElement(slotId, (byte) (col + 1), (byte) (row + 2), true, jumpPaths);

            }
            if (slotId == 1 || isKing) {
                rs = addPathElement(slotId, (byte) (col), (byte) (row - 1), false, paths);
                if (rs == 2) addPathElement(slotId, (byte) (col - 1), (byte) (row - 2), true, jumpPaths);

                rs = addPathElement(slotId, (byte) (col + 1), (byte) (row - 1), false, paths);
                if (rs == 2) addPathElement(slotId, (byte) (col + 1), (byte) (row - 2), true, jumpPaths);

            }
        }
    }

    /**
     * Checks every square id and collects this slot's pieces that have at least one jump target;
     * showPath uses this to make jumps compulsory.
     */
    public List<CheckersPiece> listJumpPieces(byte slotId) {
        List<CheckersPiece> rs = new LinkedList<CheckersPiece>();
        for (byte p = 0; p < squares.length; p++) {
            CheckersPiece piece = getPieceByPos(p);
            if (piece == null || piece.getSlotId() != slotId) continue;
            List<Byte> paths = new LinkedList<Byte>();
            List<Byte> jPaths = new LinkedList<Byte>();
            listPath(piece, p, paths, jPaths);
            if (!jPaths.isEmpty()) rs.add(piece);
        }
        return rs;
    }

    // returns 1 if the square holds an own piece, 2 if an opponent's, 0 otherwise
    public byte addPathElement(byte slotId, byte col, byte row, boolean jump, List<Byte> list) {
        // Coordinates off the board, such as col -1 at the left edge, return 0 and add nothing.
        if (col < 0 || col >= hcols || row < 0 || row >= rowCount()) return 0;
        byte pos = (byte) (col + row * hcols);
        CheckersPiece piece = getPieceByPos(pos);
        if (piece != null) return (byte) (piece.getSlotId() == slotId ? 1 : 2);
        // An empty square is recorded once. While a position is locked, only jump targets are
        // kept, so the locked piece can only keep jumping.
        if(!list.contains(pos) && (lockedPosition < 0 || jump)) list.add(pos);
        return 0;
    }

    @Override
    public Object movePiece(CheckersPiece piece, byte targetPos, float delay, boolean animated) {
        synchronized (this) {
            byte targetSquareId = targetPos;
            byte sourceSquareId = piece.getSquare().id;

            MoveResult result = new MoveResult();

            byte sourceCol = (byte) (sourceSquareId % hcols), targetCol = (byte) (targetSquareId % hcols);
            byte sourceRow = (byte) (sourceSquareId / hcols), targetRow = (byte) (targetSquareId / hcols);

            // A row distance above 1 means a jump, and the captured square lies between the two
            // squares. With hcols 4, source 9 (col 1, row 2) and target 16 (col 0, row 4), midRow
            // is 3 and midCol is 0, so crushedPos is 12.
            if (Math.abs(targetRow - sourceRow) > 1) {
                byte midRow = (byte) ((sourceRow + targetRow) / 2);
                byte midCol = sourceCol;
                if (targetCol > sourceCol && sourceRow % 2 != 0) midCol++;
                else if (targetCol < sourceCol && sourceRow % 2 == 0) midCol--;
                result.crushedPos = (byte) (midRow * hcols + midCol);
            }

            // A pawn is promoted when slot 0 reaches row rows-1 or slot 1 reaches row 0.
            if (piece.getType() == CheckersPiece.PAWN &&
                    (
                            (piece.getSlotId() == 0 && targetRow == rows - 1) ||
                            (piece.getSlotId() == 1 && targetRow == 0)
                    )
               ) {
                result.promote = true;
            }

            CheckersPiece crushed = result.crushedPos<0 ? null : getPieceByPos(result.crushedPos);
            if (crushed != null) {
                // The captured piece leaves the list at once, so lookups ignore it while it fades
                // out.
                pieces.remove(crushed);
                result.crushedSlotId = crushed.getSlotId();
                result.crushedType = crushed.getType();
                if(animated){
                    crushed.addAction(Actions.sequence(Actions.alpha(0, 0.5f), Actions.removeActor()));
                }
                else {
                    crushed.remove();
                }
            }

            // The square changes immediately. The visible move waits for delay and then animates
            // over calcReturnDuration, or over 0 when not animated.
            piece.setSquare(squares[targetSquareId]);
            final float duration = animated?piece.calcReturnDuration():0;
            final CheckersPiece _piece = piece;
            SequenceAction sequenceAction = new SequenceAction();
            if(delay>0){
                sequenceAction.addAction(Actions.delay(delay));
            }
            sequenceAction.addAction(Actions.run(() -> {
                _piece.animateReturn(duration);
            }));
            piece.addAction(sequenceAction);

            if (result.promote) {
                piece.changeType(CheckersPiece.KING, animated);
            }

            return result;
        }
    }

    @Override
    public void selectPiece(CheckersPiece piece) {
        // While a position is locked, the selection cannot be changed.
        if(lockedPosition>=0)return;
        super.selectPiece(piece);
    }

    @Override
    public void clearSelectedPiece() {
        if(lockedPosition>=0)return;
        super.clearSelectedPiece();
    }

    public void lockMovablePosition(byte pos) {
        CheckersPiece piece = getPieceByPos(pos);
        if(piece!=null) {
            // The piece is selected and its path shown before the lock is set, because selectPiece
            // ignores calls once lockedPosition is 0 or more.
            selectPiece(piece);
            showPath(piece, pos);
        }
        lockedPosition = pos;
    }

    @Override
    protected byte rowCount() {
        return rows;
    }

    @Override
    protected byte colCount() {
        return cols;
    }

    public void unlockMovablePosition() {
        // Restores normal selection and listing of simple moves.
        lockedPosition = -1;
    }

    public int getPadding(){
        // Padding of 18 on each side, used in the board size, square positions and grid lines.
        return 18;
    }

}
