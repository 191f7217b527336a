/*
 * Keeps a scene2d group of pieces on numbered board squares plus per-slot rows of holding squares
 * for pieces off the board, and turns touches into move requests. Touching a piece either clicks a
 * step marker already on its square or selects it, and selecting asks the subclass to show its
 * path as step markers. Clicking an enabled step, or dropping a dragged piece near one, calls
 * moveRequested with the selected piece's square and the step's square. Pieces are stored by id in
 * a synchronized map, and every position lookup scans that map for a piece whose square id
 * matches. Subclasses supply the grid size, piece creation, marker images, layout and move
 * handling.
 */
package com.tellelor.game.core.chess;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractBoard<P extends AbstractPiece> extends Group {

    /**
     * Board squares in row-major order, index col + colCount() * row, the same formula used by
     * addPathElement and getStraightPathBlocker. The constructor only allocates the array, and
     * createSquares fills it.
     */
    public Square[] squares;
    /**
     * Holding squares for pieces off the board, one array per slot id. The subclass must assign
     * this before createSquares runs, because iterating a null array throws NullPointerException.
     */
    public Square[][] deadSquares;
    protected VisImage selectedMark;
    /**
     * Guarded by its own monitor, and callers outside the lock only ever get copies through
     * getPieces.
     */
    private final Map<Byte, P> pieceById = new HashMap<>();
    /**
     * Step markers currently shown, each carrying its target square id as a Byte user object,
     * guarded by synchronizing on the list.
     */
    private final List<VisImage> steps = new LinkedList<>();
    protected VisImage lastMoveSourceMark, lastMoveTargetMark;
    public P selectedPiece;
    public final short pieceW, pieceH;
    public final float pieceHW, pieceHH;
    /**
     * Scale given to holding squares, read only in createSquares, so any change must be made
     * before that call.
     */
    public float deadPieceScale = 0.6f;
    private boolean directionUp = true;

    public AbstractBoard(short pieceW, short pieceH) {
        this.pieceW = pieceW;
        this.pieceH = pieceH;
        pieceHW = this.pieceW / 2f;
        pieceHH = this.pieceH / 2f;
        squares = new Square[colCount() * rowCount()];
    }

    /**
     * Board squares get ids equal to their index and scale 1, while holding squares get negative
     * ids and deadPieceScale, so a negative id marks a piece as off the board. For example, two
     * slots of 16 holding squares give slot 0 the ids -1 to -16 and slot 1 the ids -17 to -32.
     */
    protected void createSquares() {
        for (byte i = 0; i < squares.length; ++i) {
            squares[i] = new Square();
            squares[i].id = i;
            squares[i].s = 1;
        }
        // dead squares get negative ids, counting down from -1
        byte id = -1;
        for (Square[] squares : deadSquares) {
            for (byte i = 0; i < squares.length; ++i, --id) {
                squares[i] = new Square();
                squares[i].id = id;
                squares[i].s = deadPieceScale;
            }
        }
    }

    /**
     * Returns the first holding square in the slot's row that no piece occupies, or null when the
     * row is full, scanning every piece for each square.
     */
    public Square getAvailableDeadSquare(byte slotId) {
        for (Square square : deadSquares[slotId])
            if (getPieceByPos(square.id) == null)
                return square;
        return null;
    }

    public P getPiece(byte id) {
        synchronized (pieceById) {
            return pieceById.get(id);
        }
    }

    public List<P> getPieces() {
        synchronized (pieceById) {
            return new ArrayList<>(pieceById.values());
        }
    }

    /**
     * New pieces start in their slot's first free holding square rather than on the board.
     */
    public void addPiece(byte id) {
        P piece = createPiece(id);
        addPiece(piece, getAvailableDeadSquare(piece.getSlotId()));
    }

    protected abstract P createPiece(byte id);

    /**
     * Snaps the piece to its square with zero duration and registers it by id, replacing any piece
     * already stored under that id. It then attaches a drag listener and adds the piece as a child
     * of the board.
     */
    public void addPiece(P piece, Square square) {
        piece.setSquare(square);
        piece.animateReturn(0);
        synchronized (pieceById) {
            pieceById.put(piece.getId(), piece);
        }
        // touchDown accepts the touch only when clickPiece selected the piece, so touchDragged and
        // touchUp fire only for a selected piece. The offset keeps the grab point under the
        // finger: a piece at (100,100) touched at parent point (110,120) stores (10,20), and
        // dragging to (150,150) places the piece at (140,130).
        piece.addListener(new InputListener() {
            private float dx, dy;

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!clickPiece(piece)) return false;
                final Vector2 vector = piece.localToParentCoordinates(new Vector2(x, y));
                dx = vector.x - piece.getX();
                dy = vector.y - piece.getY();
                return true;
            }

            @Override
            public void touchDragged(InputEvent event, float x, float y, int pointer) {
                final Vector2 vector = piece.localToParentCoordinates(new Vector2(x, y));
                piece.setPosition(vector.x - dx, vector.y - dy);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Exceptions from the move request go to GU.handleException instead of escaping
                // into the input dispatch.
                try {
                    dropPiece(piece);
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        });
        addActor(piece);
    }

    /**
     * Linear scan over a snapshot of all pieces, skipping pieces with no square, and returns null
     * when no piece is found.
     */
    public P getPieceByPos(byte pos) {
        for (P piece : getPieces()) {
            final Square square = piece.getSquare();
            if (square != null && square.id == pos)
                return piece;
        }
        return null;
    }

    public VisImage getStepByPos(byte pos) {
        synchronized (steps) {
            for (VisImage step : steps)
                if ((byte) step.getUserObject() == pos)
                    return step;
            return null;
        }
    }

    /**
     * Pieces on holding squares cannot be picked. If an enabled step sits on the piece's own
     * square, which is a capture target, the touch counts as a click on that step and returns
     * false so no drag starts. Otherwise the piece is selected and true starts the drag.
     */
    public boolean clickPiece(P piece) {
        final Square square = piece.getSquare();
        if (square.id < 0)
            return false;
        final VisImage step = getStepByPos(square.id);
        if (step != null && step.getTouchable() == Touchable.enabled) {
            try {
                clickStep(step);
            } catch (Exception e) {
                GU.handleException(e);
            }
            return false;
        }
        selectPiece(piece);
        return true;
    }

    /**
     * A piece on a holding square just slides back. Otherwise the first enabled step whose actor
     * position lies within 24 units of the piece's position is clicked, using a squared distance
     * compared with 576, so an offset of (15,20) gives 625 and is skipped. If the move is refused,
     * the steps and selection are cleared and the piece returns. If it is accepted, nothing here
     * moves the piece back. With no step close enough, the piece returns to its square.
     */
    public void dropPiece(P piece) throws Exception {
        if (piece.getSquare().id < 0) {
            piece.animateReturn(piece.calcReturnDuration());
            return;
        }
        final List<VisImage> steps;
        synchronized (this.steps) {
            // Iterates a copy, because clickStep can reach clearSteps or setSteps, which change
            // the list.
            steps = new ArrayList<>(this.steps);
        }
        for (VisImage step : steps) {
            if (step.getTouchable() != Touchable.enabled) continue;
            final float dx = step.getX() - piece.getX(), dy = step.getY() - piece.getY();
            if (dx * dx + dy * dy > 24 * 24) continue;
            if (!clickStep(step)) {
                clearSteps();
                clearSelectedPiece();
                piece.animateReturn(piece.calcReturnDuration());
            }
            return;
        }
        piece.animateReturn(piece.calcReturnDuration());
    }

    /**
     * Returns false when nothing is selected. Otherwise the source is the selected piece's current
     * square id and the target is the square stored on the step.
     */
    public boolean clickStep(VisImage step) throws Exception {
        final P selectedPiece = this.selectedPiece;
        return selectedPiece != null && moveRequested(selectedPiece, selectedPiece.getSquare().id, (byte) step.getUserObject());
    }

    public void clearSteps() {
        synchronized (steps) {
            for (VisImage step : steps)
                step.remove();
            steps.clear();
        }
    }

    public void setSteps(P piece, List<Byte> steps) {
        clearSteps();
        addSteps(piece, steps);
    }

    /**
     * Each marker is centered on its target square. Markers for pieces that isControllable rejects
     * are shown but disabled, which also keeps them out of clickPiece and dropPiece. A repeated
     * position produces a second marker.
     */
    public void addSteps(P piece, List<Byte> steps) {
        for (byte pos : steps) {
            final VisImage step = createStep();
            step.setOrigin(Align.center);
            step.setPosition(squares[pos].x, squares[pos].y, Align.center);
            step.setUserObject(pos);
            if (isControllable(piece))
                GU.addClickCallback(step, () -> clickStep(step));
            else
                step.setTouchable(Touchable.disabled);
            addActor(step);
            synchronized (this.steps) {
                this.steps.add(step);
            }
        }
    }

    /**
     * A null piece, or a piece on a holding square, leaves the selection cleared. showPath runs
     * before the selected piece's actor is moved. Removing and re-adding the actor puts it last
     * among the group's children, so it draws above the other pieces while dragged.
     */
    public void selectPiece(P piece) {
        clearSelectedPiece();
        if (piece == null) return;
        final Square square = piece.getSquare();
        if (square.id < 0) return;
        selectedPiece = piece;
        showPath(piece, square.id);
        selectedPiece.remove();
        addActor(selectedPiece);
        setSelectedMark(square.id);
    }

    public abstract void showPath(P piece, byte squarePos);

    public void clearSelectedPiece() {
        setSelectedMark((byte) -1);
        selectedPiece = null;
    }

    /**
     * Creates the mark on first use. Any position outside 0 to squares.length - 1 hides the mark,
     * such as the -1 used by clearSelectedPiece. The position is stored as the user object even
     * when the mark is hidden.
     */
    public void setSelectedMark(byte pos) {
        if (selectedMark == null) {
            selectedMark = createSelectedMark();
            selectedMark.setOrigin(Align.center);
            selectedMark.setTouchable(Touchable.disabled);
        }
        selectedMark.remove();
        if (pos >= 0 && pos < squares.length) {
            selectedMark.setPosition(squares[pos].x, squares[pos].y, Align.center);
            addActor(selectedMark);
        }
        selectedMark.setUserObject(pos);
    }

    /**
     * Works like setSelectedMark for two marks, with each one hidden on its own when its position
     * is out of range, so setLastMove(-1, -1) hides both.
     */
    public void setLastMove(byte source, byte target) {
        if (lastMoveSourceMark == null) {
            lastMoveSourceMark = createLastMoveSourceMark();
            lastMoveSourceMark.setOrigin(Align.center);
            lastMoveSourceMark.setTouchable(Touchable.disabled);
        }
        if (lastMoveTargetMark == null) {
            lastMoveTargetMark = createLastMoveTargetMark();
            lastMoveTargetMark.setOrigin(Align.center);
            lastMoveTargetMark.setTouchable(Touchable.disabled);
        }
        lastMoveSourceMark.remove();
        lastMoveTargetMark.remove();
        if (source >= 0 && source < squares.length) {
            lastMoveSourceMark.setPosition(squares[source].x, squares[source].y, Align.center);
            addActor(lastMoveSourceMark);
        }
        if (target >= 0 && target < squares.length) {
            lastMoveTargetMark.setPosition(squares[target].x, squares[target].y, Align.center);
            addActor(lastMoveTargetMark);
        }
        lastMoveSourceMark.setUserObject(source);
        lastMoveTargetMark.setUserObject(target);
    }

    public abstract boolean moveRequested(P piece, byte source, byte target) throws Exception;

    /**
     * Square positions are recomputed only when the direction actually changes.
     */
    public void setDirectionUp(boolean directionUp) {
        if (directionUp == this.directionUp) return;
        this.directionUp = directionUp;
        updateSquarePosition();
    }

    public abstract void updateSquarePosition();

    public boolean isDirectionUp() {
        return directionUp;
    }

    protected abstract byte colCount();

    protected abstract byte rowCount();

    public abstract boolean isControllable(P piece);

    public abstract VisImage createStep();

    public abstract VisImage createSelectedMark();

    public abstract VisImage createLastMoveSourceMark();

    public abstract VisImage createLastMoveTargetMark();

    protected abstract Object movePiece(P piece, byte newPos, float duration, boolean skipAnimations);

    /**
     * Walks from (col,row) in steps of (dCol,dRow), passing each square to addPathElement. It
     * returns the number of steps taken, including the blocking square, when a piece stops the
     * walk, or -1 when the walk leaves the board. For example, going right from col 0 with a piece
     * at col 3 returns 3.
     */
    public byte listStraightPath(boolean includeUp, boolean includeDown, byte slotId, byte col, byte row, byte dCol, byte dRow, List<Byte> results) {
        byte length = 0;
        while (true) {
            col += dCol;
            row += dRow;
            ++length;
            byte res = addPathElement(includeUp, includeDown, slotId, col, row, results);
            if (res != 0)
                return res > 0 ? length : res;
        }
    }

    /**
     * Returns the first piece along the ray, not counting the start square, or null once the ray
     * leaves the board.
     */
    public P getStraightPathBlocker(byte col, byte row, byte dCol, byte dRow) {
        while (true) {
            col += dCol;
            row += dRow;
            if (col < 0 || col >= colCount() || row < 0 || row >= rowCount())
                return null;
            final P piece = getPieceByPos((byte) (colCount() * row + col));
            if (piece != null)
                return piece;
        }
    }

    /**
     * Returns -1 for a square off the board and 1 for an occupied square, which is added only when
     * includeUp is set and the piece belongs to another slot. It returns 0 for an empty square,
     * which is added when includeDown is set. A square already in results is never added again.
     */
    public byte addPathElement(boolean includeUp, boolean includeDown, byte slotId, byte col, byte row, List<Byte> results) {
        if (col < 0 || col >= colCount() || row < 0 || row >= rowCount())
            return -1;
        final byte at = (byte) (col + colCount() * row);
        final P another = getPieceByPos(at);
        if (another != null) {
            if (includeUp && another.getSlotId() != slotId && !results.contains(at))
                results.add(at);
            return 1;
        }
        if (includeDown && !results.contains(at))
            results.add(at);
        return 0;
    }

    /**
     * Returns null when no piece stands on pos. Otherwise it marks the piece as moved and calls
     * movePiece with zero duration, passing instant as skipAnimations.
     */
    public Object movePieceByPos(byte pos, byte target, boolean instant) {
        final P piece = getPieceByPos(pos);
        if (piece == null) return null;
        piece.setMoved(true);
        return movePiece(piece, target, 0, instant);
    }
}
