/*
 * Draws an 8x8 chess board as a scene2d actor, lays out its 64 squares plus 16 captured-piece
 * squares per side, and sends the moves a player asks for to the server. The constructor sizes the
 * actor from a fixed 18 px padding, creates the squares and all 32 pieces, then runs
 * updateSquarePosition. Square placement depends on board direction, landscape or portrait mode,
 * client scale and the slot actors' positions, and setSquarePosition snaps any occupying piece
 * whenever a square moves. showPath lists highlighted targets per piece type, moveRequested sends
 * a PLAY message (after a promotion choice when a pawn reaches an end row), and movePiece applies
 * a move locally, including en passant, castling and captures sent to captured squares. Off iOS,
 * the board background is drawn once with shapes and then reused as a captured texture.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.tellelor.game.GU;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;
import java.util.List;

public class ChessBoard extends AbstractBoard<ChessPiece> implements Disposable {
    /**
     * One background per captured-piece area, indexed like deadSquares; they are attached only in
     * landscape layout and removed in portrait.
     */
    public VisImage[] deadBackgrounds = new VisImage[] { new VisImage("dead_piece_container"), new VisImage("dead_piece_container") };
            
    /**
     * Snapshot of the drawn background; while null, drawChildren renders with shapes and may
     * capture a new one. Its texture is freed by dispose.
     */
    private TextureRegion cachedBoardImage;
    private final Drawable border = GU.getDrawable("border_chess");
    private final Color oddColor = new Color(0xcfd6bdff);
    private final Color evenColor = new Color(0x697839ff);
    private final Color lineColor = new Color(0, 0, 0, 0.5f);
    private final Drawable radial = GU.getDrawable("radial");
    /**
     * Texture capture is skipped on iOS, so there the background is redrawn with shapes every
     * frame.
     */
    private final boolean captureActorTextureSupported = !GU.getApp().getPlatform().equals("ios");
    public GameTable table;
    /**
     * Actor size fixed at construction: two paddings plus eight squares, e.g. w = 60 gives 18 * 2
     * + 8 * 60 = 516. Square layout uses these values, not the current actor width.
     */
    private final int bgW;
    private final int bgH;
    
    public ChessBoard(GameTable table, short w, short h) {
        super(w, h);
        this.table = table;
        bgW = getPadding() * 2 + colCount() * w;
        bgH = getPadding() * 2 + rowCount() * h;
        setSize(bgW, bgH);
        setOrigin(Align.center);
        
        // Two rows of 16 captured squares, one per side, enough for every piece of a side.
        deadSquares = new Square[2][2 * 8];
        createSquares();
        
        // Each side gets 16 pieces; the third argument tells same-type pieces apart (0..1 for
        // rooks, bishops and knights, 0..7 for pawns), so every id is unique.
        for (byte slotId = 0; slotId < 2; slotId++) {
            addPiece(ChessPiece.encodePieceId(ChessPiece.KING, slotId, (byte) 0));
            addPiece(ChessPiece.encodePieceId(ChessPiece.QUEEN, slotId, (byte) 0));
            for (byte i = 0; i < 2; i++) {
                addPiece(ChessPiece.encodePieceId(ChessPiece.ROOK, slotId, i));
                addPiece(ChessPiece.encodePieceId(ChessPiece.BISHOP, slotId, i));
                addPiece(ChessPiece.encodePieceId(ChessPiece.KNIGHT, slotId, i));
            }
            for (byte i = 0; i < 8; i++) {
                addPiece(ChessPiece.encodePieceId(ChessPiece.PAWN, slotId, i));
            }
        }
        // Runs last because it needs the squares created above and the table field for slot
        // lookups.
        updateSquarePosition();
    }
    
    @Override
    protected void drawChildren(Batch batch, float parentAlpha) {
        // Cached path: one textured quad replaces 64 rectangles, grid lines and both drawables.
        if (captureActorTextureSupported && cachedBoardImage != null) {
            batch.draw(cachedBoardImage, 0, 0, getWidth(), getHeight());
        }
        else {
            ShapeRenderer sr = GU.beginShape(batch, ShapeType.Filled);
            for (byte i = 0; i < colCount(); i++) {
                for (byte j = 0; j < rowCount(); j++) {
                    // Squares whose column plus row is even, including the bottom-left one, get
                    // evenColor.
                    sr.setColor((i + j) % 2 == 0 ? evenColor : oddColor);
                    sr.rect(0 + i * pieceW + getPadding(), 0 + j * pieceH + getPadding(), pieceW, pieceH);
                }
            }
            sr.end();
            
            sr.begin(ShapeType.Line);
            Gdx.gl.glLineWidth(1.0f / GU.clientScale());
            sr.setColor(lineColor);
            
            final float startX = 0 + getPadding();
            final float endX = 0 + startX + getWidth() - getPadding() - getPadding();
            float x = startX;
            float y = 0 + getPadding();
            final float startY = y;
            final float endY = 0 + startY + getHeight() - getPadding() - getPadding();
            // Each loop draws colCount - 1 (or rowCount - 1) lines, starting at the inner left (or
            // bottom) edge and advancing one square per line.
            for (byte i = 1; i < colCount(); i++) {
                sr.line(x, startY, x, endY);
                x += pieceW;
            }
            for (byte i = 1; i < rowCount(); i++) {
                sr.line(startX, y, endX, y);
                y += pieceH;
            }
            GU.endShape(batch);
            border.draw(batch, 0, 0, getWidth(), getHeight());
            radial.draw(batch, 0, 0, getWidth(), getHeight());
            
            // Capture happens only while GU.isFullyVisible holds; the flush pushes the border and
            // radial draws still queued in the batch out before captureActorTexture runs.
            if (captureActorTextureSupported && GU.isFullyVisible(this)) {
                batch.flush();
                cachedBoardImage = GU.captureActorTexture(this);
            }
        }
        // Child actors, such as the dead-piece backgrounds inserted at index 0, draw over the
        // background in both paths.
        super.drawChildren(batch, parentAlpha);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // A resize makes the snapshot the wrong size; dropping it here makes the next draw render
        // and capture afresh.
        dispose();
    }

    @Override
    public void dispose() {
        if (cachedBoardImage != null) {
            // Frees the texture behind the snapshot; nulling the field makes drawChildren rebuild
            // it instead of drawing a disposed texture.
            cachedBoardImage.getTexture().dispose();
            cachedBoardImage = null;
        }
    }

    @Override
    public VisImage createStep() {
        final NinePatchDrawable drawable = (NinePatchDrawable) GU.getDrawable("rect");
        final VisImage step = new VisImage(drawable.tint(new Color(0xffff4460)));
        step.setSize(pieceW, pieceH);
        return step;
    }

    @Override
    public boolean isControllable(ChessPiece piece) {
        // A piece is movable only by the seat that owns it, and no piece is movable during a
        // replay.
        return !table.isReplaying() && table.getCPlayerSlotId() == piece.getSlotId();
    }

    @Override
    public VisImage createSelectedMark() {
        final NinePatchDrawable drawable = (NinePatchDrawable) GU.getDrawable("rect_3px_border");
        final VisImage selectedMark = new VisImage(drawable.tint(new Color(0xffff4480)));
        selectedMark.setSize(pieceW, pieceH);
        return selectedMark;
    }

    @Override
    public VisImage createLastMoveSourceMark() {
        final NinePatchDrawable drawable = (NinePatchDrawable) GU.getDrawable("rect_3px_border");
        final VisImage lastMoveSourceMark = new VisImage(drawable.tint(new Color(0x00008880)));
        lastMoveSourceMark.setSize(pieceW, pieceH);
        return lastMoveSourceMark;
    }

    @Override
    public VisImage createLastMoveTargetMark() {
        final NinePatchDrawable drawable = (NinePatchDrawable) GU.getDrawable("rect_3px_border");
        final VisImage lastMoveTargetMark = new VisImage(drawable.tint(new Color(0x00880080)));
        lastMoveTargetMark.setSize(pieceW, pieceH);
        return lastMoveTargetMark;
    }

    /**
     * Stores the square's centre and snaps the piece standing on it there with zero duration, so
     * pieces follow every layout change at once.
     */
    public void setSquarePosition(Square square, float x, float y) {
        square.x = x;
        square.y = y;
        final ChessPiece piece = getPieceByPos(square.id);
        if (piece != null) {
            piece.animateReturn(0);
        }
    }

    @Override
    public void updateSquarePosition() {
        // Square centres come from the fixed bgW and bgH. Example with bgW = 516: occupiedW = 480,
        // square width 60, startX = 30 + 18 = 48, so column 0 sits at 48 and column 7 at 7 * 60 +
        // 48 = 468.
        final float occupiedW = (float) bgW - getPadding() - getPadding();
        final float occupiedH = (float) bgH - getPadding() - getPadding();
        final float actualPieceW = occupiedW / (float) colCount();
        final float actualPieceH = occupiedH / (float) rowCount();
        final float actualPieceWHalf = actualPieceW / 2;
        final float actualPieceHHalf = actualPieceH / 2;
        final float startX = 0 + actualPieceWHalf + getPadding();
        final float startY = 0 + actualPieceHHalf + getPadding();
        for (byte j = 0; j < rowCount(); j ++) {
            // Squares are stored row-major: index = row * 8 + column.
            final int y = colCount() * j;
            for (byte i = 0; i < colCount(); i ++) {
                float xPos;
                float yPos;
                if (isDirectionUp()) {
                    // Rounding puts every centre on a whole pixel.
                    xPos = Math.round(i * actualPieceW + startX);
                    yPos = Math.round(j * actualPieceH + startY);
                } else {
                    // Reversed direction mirrors both axes, a half-turn of the board, so in the
                    // example column 0 lands at 468 and row 0 at the top.
                    xPos = Math.round((colCount() - i - 1) * actualPieceW + startX);
                    yPos = Math.round((rowCount() - j - 1) * actualPieceH + startY);
                }
                setSquarePosition(squares[y + i], xPos, yPos); 
            }
        }
        
        // i and slotId run in opposite directions: deadSquares[0] is placed relative to slot 1's
        // actor and deadSquares[1] relative to slot 0's.
        for (byte i = 0, slotId = 1; i < deadSquares.length; i ++, slotId --) {
            final ChessTableSlot slot = table.getSlot(slotId);
            // A side without a slot actor keeps its captured squares where they were.
            if (slot == null) continue;
            // The slot's origin in board-local coordinates, so the captured area follows the slot
            // actor whatever the board's scale or position.
            final Vector2 slotPos = stageToLocalCoordinates(slot.localToStageCoordinates(new Vector2(0, 0)));
            // Picks the side of the centre the portrait columns grow from; the choice flips with
            // the board direction.
            final boolean basedRight = i == 1 && isDirectionUp() || i == 0 && !isDirectionUp();
            final Square[] squares = deadSquares[i];
            final VisImage deadBackground = deadBackgrounds[i];
            
            float startXDead, startYDead, baseXIndex, baseYIndex, stepXIndex, stepYIndex, fixedW, fixedH;
            
            // Portrait: captured pieces fill the gap above the board in columns of two, with no
            // background.
            if (!GU.landscapeMode()) {
                deadBackground.remove();
                final float baseYOffset = 108f;
                // offsetY is half the vertical screen space left beside the scaled board; after
                // reserving 108 px it is converted to board units, extraH is half of that minus 4,
                // and each row is at most 44 high.
                final float offsetY = (GU.clientHeight() - getHeight() * getScaleY()) / 2f;
                final float availableH = (offsetY - baseYOffset) / getScaleY();
                final float extraH = (availableH - 4) / 2;
                fixedH = Math.min(extraH, 44);
                // Columns are 38 apart, running leftward from 28 left of centre when basedRight,
                // otherwise rightward from 28 right of centre.
                fixedW = -38f;
                final float centerX = getWidth() / 2f;
                startYDead = 0 + getHeight() + 32 + extraH - fixedH;
                if (basedRight) {
                    startXDead = centerX - 28f;
                }
                else {
                    startXDead = centerX + 28f;
                    fixedW = -fixedW;
                }
                
                baseXIndex = 2;
                baseYIndex = 0;
                stepXIndex = fixedW;
                stepYIndex = fixedH;
            }
            else {
                // Landscape: rows of five 36-wide, 38-high cells, starting 72 left of the slot's x
                // and below its player panel, with a 188 x 128 background centred on the slot.
                final float startXOffset = slotPos.x;
                final float startYOffset = slotPos.y - (PlayerImpl.expectedHH + PlayerImpl.textHeight + 44) / getScaleY();
                startXDead = startXOffset - 72f; 
                startYDead = startYOffset;
                baseXIndex = 0f;
                baseYIndex = 5f;
                fixedW = 36f;
                fixedH = -38f;
                stepXIndex = fixedW;
                stepYIndex = fixedH;
                
                // Index 0 puts the background behind every other child of the board.
                addActorAt(0, deadBackground);
                deadBackground.setSize(188f, 128f);
                deadBackground.setPosition(slotPos.x, startYDead + 26F, Align.top);
            }
            
            // Captured pieces wrap into rows (landscape) or columns (portrait)
            float newYDead = startYDead;
            float newXDead = startXDead;
            // Landscape trace: index 0 sits at the start, 1 to 4 step right by 36, and index 5
            // drops a row (-38) with x reset. Portrait trace: odd indices move by fixedH within a
            // column, even ones start a new column 38 over with y reset.
            for (byte index = 0; index < squares.length; index ++) {
                // In landscape the last index is not advanced, so square 15 shares square 14's
                // position and the grid keeps three rows of five.
                if (index > 0 && index < squares.length - ((GU.landscapeMode() ? 1 : 0))) {
                    if (baseYIndex > 0) {
                        if (index % baseYIndex == 0) {
                            newYDead += stepYIndex;
                            newXDead = startXDead;
                        }
                        else {
                            newXDead += stepXIndex;
                        }
                    } else {
                        if (index % baseXIndex == 0) {
                            newXDead += stepXIndex;
                            newYDead = startYDead;
                        }
                        else {
                            newYDead += stepYIndex;
                        }
                    }
                }
                setSquarePosition(squares[index], newXDead, newYDead);
            }
        }
    }
    
    /**
     * Message body: source byte, target byte, then the promotion type only when one was chosen. If
     * the request fails, the piece animates back to its square; the callback returns the success
     * flag.
     */
    private void sendMoveRequest(ChessPiece piece, Byte promationType, byte source, byte target) throws Exception {
        OutboundMessage request = new OutboundMessage("PLAY");
        request.writeByte(source);
        request.writeByte(target);
        if (promationType != null) {
            request.writeByte(promationType);
        }
        GU.send(request, (response, success, msg) -> {
            if (!success) {
                piece.animateReturn(piece.calcReturnDuration());
            }
            return success;
        }, true, true);
    }
    
    @Override
    public boolean moveRequested(ChessPiece piece, byte source, byte target) throws Exception {
        // Returns true when a request was started for a controllable piece; no piece is moved
        // locally here.
        if (isControllable(piece)) {
            // Targets 0..7 and 56..63 are the first and last rows; a pawn heading to either opens
            // the promotion dialog, whose callback sends the move with the chosen type.
            if (piece.getType() == ChessPiece.PAWN && (target < 8 || target >= 8 * 7)) {
                final PromotionDialog dialog = new PromotionDialog(piece.getSlotId(), promationType -> {
                    sendMoveRequest(piece, promationType, source, target);
                });
                dialog.show(getStage());
            }
            else {
                sendMoveRequest(piece, null, source, target);
            }
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    protected ChessPiece createPiece(byte id) {
        return new ChessPiece(id);
    }

    @Override
    public void showPath(ChessPiece piece, byte target) {
        // target is the square the path is computed from; its column and row are target % 8 and
        // target / 8, e.g. 27 gives x = 3, y = 3.
        final LinkedList<Byte> steps = new LinkedList<Byte>();
        final byte targetX = (byte) (target % colCount());
        final byte targetY = (byte) (target / colCount());
        final byte slotId = piece.getSlotId();
        switch (piece.getType()) {
        case ChessPiece.KING:
            listKingPath(slotId, targetX, targetY, steps);
            // Castling hints for an unmoved king: in each row direction, if the blocker
            // getStraightPathBlocker finds is an unmoved rook of the same side, the square two
            // columns over is added.
            if (!piece.isMoved()) {
                ChessPiece rookR = getStraightPathBlocker(targetX, targetY, (byte) 1, (byte) 0);
                if (rookR != null && rookR.getSlotId() == slotId && rookR.getType() == ChessPiece.ROOK && !rookR.isMoved()) {
                    addPathElement(false, true, slotId, (byte) (targetX + 2), targetY, steps);
                }
                ChessPiece rookL = getStraightPathBlocker(targetX, targetY, (byte) -1, (byte) 0);
                if (rookL != null && rookL.getSlotId() == slotId && rookL.getType() == ChessPiece.ROOK && !rookL.isMoved()) {
                    addPathElement(false, true, slotId, (byte) (targetX - 2), targetY, steps);
                }
            }
            break;
        case ChessPiece.QUEEN:
            listQueenPath(slotId, targetX, targetY, steps);
            break;
        case ChessPiece.ROOK:
            listRookPath(slotId, targetX, targetY, steps);
            break;
        case ChessPiece.BISHOP:
            listBishopPath(slotId, targetX, targetY, steps);
            break;
        case ChessPiece.KNIGHT:
            listKnightPath(slotId, targetX, targetY, steps);
            break;
        case ChessPiece.PAWN:
            listPawnPath(slotId, targetX, targetY, steps);
            break;
        }
        setSteps(piece, steps);
    }
    
    public void listKingPath(byte slotId, byte targetX, byte targetY, List<Byte> steps) {
        // All eight neighbours are passed to addPathElement as computed, including coordinates off
        // the board such as -1 or 8.
        addPathElement(true, true, slotId, targetX, (byte) (targetY + 1), steps);
        addPathElement(true, true, slotId, targetX, (byte) (targetY - 1), steps);
        addPathElement(true, true, slotId, (byte) (targetX + 1), targetY, steps);
        addPathElement(true, true, slotId, (byte) (targetX + 1), (byte) (targetY + 1), steps);
        addPathElement(true, true, slotId, (byte) (targetX + 1), (byte) (targetY - 1), steps);
        addPathElement(true, true, slotId, (byte) (targetX - 1), targetY, steps);
        addPathElement(true, true, slotId, (byte) (targetX - 1), (byte) (targetY + 1), steps);
        addPathElement(true, true, slotId, (byte) (targetX - 1), (byte) (targetY - 1), steps);
    }
    
    public void listQueenPath(byte slotId, byte targetX, byte targetY, List<Byte> steps) {
        // Queen covers all eight rays: four orthogonal, four diagonal.
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 1, (byte) 0, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) -1, (byte) 0, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 0, (byte) 1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 0, (byte) -1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 1, (byte) 1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 1, (byte) -1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) -1, (byte) 1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) -1, (byte) -1, steps);
    }
    
    public void listRookPath(byte slotId, byte targetX, byte targetY, List<Byte> steps) {
        // Rook covers the four orthogonal rays.
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 1, (byte) 0, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) -1, (byte) 0, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 0, (byte) 1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 0, (byte) -1, steps);
    }
    
    public void listBishopPath(byte slotId, byte targetX, byte targetY, List<Byte> steps) {
        // Bishop covers the four diagonal rays.
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 1, (byte) 1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) 1, (byte) -1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) -1, (byte) 1, steps);
        listStraightPath(true, true, slotId, targetX, targetY, (byte) -1, (byte) -1, steps);
    }
    
    public void listKnightPath(byte slotId, byte targetX, byte targetY, List<Byte> steps) {
        // The eight L-shaped offsets, (2, 1) and (1, 2) in every sign combination.
        addPathElement(true, true, slotId, (byte) (targetX + 2), (byte) (targetY + 1), steps);
        addPathElement(true, true, slotId, (byte) (targetX + 2), (byte) (targetY - 1), steps);
        addPathElement(true, true, slotId, (byte) (targetX - 2), (byte) (targetY + 1), steps);
        addPathElement(true, true, slotId, (byte) (targetX - 2), (byte) (targetY - 1), steps);
        
        addPathElement(true, true, slotId, (byte) (targetX + 1), (byte) (targetY + 2), steps);
        addPathElement(true, true, slotId, (byte) (targetX - 1), (byte) (targetY + 2), steps);
        addPathElement(true, true, slotId, (byte) (targetX + 1), (byte) (targetY - 2), steps);
        addPathElement(true, true, slotId, (byte) (targetX - 1), (byte) (targetY - 2), steps);
    }
    
    public void listPawnPath(byte slotId, byte targetX, byte targetY, List<Byte> steps) {
        // Slot 1 pawns advance toward lower rows, slot 0 pawns toward higher ones. The double step
        // is offered only when this single-step call returns 0 and the pawn is on its starting
        // row, 1 for slot 0 or 6 for slot 1.
        byte requestedStepCount = addPathElement(false, true, slotId, targetX, (byte) (slotId == 1 ? targetY - 1 : targetY + 1), steps);
        if (requestedStepCount == 0 && targetY == (slotId == 1 ? 6 : 1)) {
            addPathElement(false, true, slotId, targetX, (byte) (slotId == 1 ? targetY - 2 : targetY + 2), steps);
        }
        final boolean enpassantRight, enpassantLeft;
        // En passant needs both last-move marks; without them neither diagonal gets the flag.
        if (lastMoveSourceMark != null && lastMoveTargetMark != null) {
            final byte lastTarget = (byte) lastMoveTargetMark.getUserObject();
            final byte lastSource = (byte) lastMoveSourceMark.getUserObject();
            // Edge columns have no neighbour on that side, which also keeps toPos from wrapping
            // into the next row.
            if (targetX < 8 - 1) {
                byte toPos = (byte) (colCount() * targetY + targetX + 1);
                // A neighbour qualifies when it is an enemy pawn that made the last move,
                // advancing two rows. Example: a pawn at x = 3, y = 4 checks square 36; if the
                // last move went from 52 to 36, |36 - 52| = 16 and the right diagonal is flagged.
                enpassantRight = lastTarget == toPos && Math.abs(toPos - lastSource) == colCount() * 2 && getPieceByPos(toPos) != null && getPieceByPos(toPos).getSlotId() != slotId && getPieceByPos(toPos).getType() == ChessPiece.PAWN;
            } else enpassantRight = false;
            if (targetX > 0) {
                byte toPos = (byte) (colCount() * targetY + targetX - 1);
                enpassantLeft = lastTarget == toPos && Math.abs(toPos - lastSource) == colCount() * 2 && getPieceByPos(toPos) != null && getPieceByPos(toPos).getSlotId() != slotId && getPieceByPos(toPos).getType() == ChessPiece.PAWN;
            } else enpassantLeft = false;
        }
        else {
            enpassantRight = false;
            enpassantLeft = false;
        }
        // Both diagonals are always listed; the second flag carries the en passant result for each
        // side.
        addPathElement(true, enpassantRight, slotId, (byte) (targetX + 1), (byte) (slotId == 1 ? targetY - 1 : targetY + 1), steps);
        addPathElement(true, enpassantLeft, slotId, (byte) (targetX - 1), (byte) (slotId == 1 ? targetY - 1 : targetY + 1), steps);
    }
    
    @Override
    public synchronized Object movePiece(ChessPiece piece, byte toPos, float delay, boolean immediately) {
        Square toSquare;
        ChessPiece toPiece;
        if (toPos < 0) {
            toSquare = getAvailableDeadSquare(piece.getSlotId());
            toPiece = null;
        }
        else {
            toSquare = squares[toPos];
            toPiece = getPieceByPos(toPos);
            // Moving onto its own square changes nothing.
            if (toPiece == piece) return null;
        }
        // With no free captured square left, nothing moves.
        if (toSquare == null) return null;
        
        // En passant and castling side effects are worked out only outside replays and only for
        // board targets.
        if (!table.isReplaying() && toPos >= 0) {
            final byte fromPos = piece.getSquare().id;
            final byte pieceType = piece.getType();
            // A pawn changing column onto an empty square makes an en passant capture: the victim
            // is the piece on the last move's target. Example: 35 to 44 gives 9 % 8 = 1, while a
            // straight push from 35 to 43 gives 0.
            if (toPiece == null && pieceType == ChessPiece.PAWN && Math.abs(fromPos - toPos) % colCount() != 0) {
                toPiece = getPieceByPos((byte) lastMoveTargetMark.getUserObject());
            }
            // A king move spanning two squares is castling: the rook is the blocker found from the
            // king's destination in the move's direction, and it lands on the square the king
            // crossed. Example: 4 to 6 finds the rook on 7 and moves it to 5.
            if (pieceType == ChessPiece.KING && fromPos >= 0) {
                final int subtracted = Math.abs(fromPos - toPos);
                if (subtracted == 2) {
                    final byte toX = (byte) (toPos % colCount());
                    final byte toY = (byte) (toPos / colCount());
                    final ChessPiece rook = getStraightPathBlocker(toX, toY, (byte) (toPos > fromPos ? 1 : -1), (byte) 0);
                    final byte newPos = (byte) (toY * colCount() + toX + (toPos > fromPos ? -1 : 1));
                    movePiece(rook, newPos, 0, true);
                }
            }
        }
        
        piece.setSquare(toSquare);
        
        float duration;
        // When immediately is true the mover animates over calcReturnDuration; otherwise it snaps
        // with zero duration.
        if (immediately) duration = piece.calcReturnDuration();
        else duration = 0;
        // The captured piece leaves after delay + duration, once the mover has arrived; with toPos
        // -1 it skips the rule checks above.
        if (toPiece != null) movePiece(toPiece, (byte) -1, delay + duration, immediately);
        
        // The mover's animation is queued as an actor action that starts after the delay, not
        // started now.
        final SequenceAction seq = new SequenceAction();
        if (delay > 0) seq.addAction(Actions.delay(delay));
        seq.addAction(Actions.run(() -> {
            piece.animateReturn(duration);
        }));
        piece.addAction(seq);
        
        return null;
    }
    
    /**
     * Margin in pixels around the squares on every side, used for both the actor size and the
     * square layout.
     */
    private int getPadding() {
        return 18;
    }

    @Override
    protected byte colCount() {
        return 8;
    }

    @Override
    protected byte rowCount() {
        return 8;
    }
}
