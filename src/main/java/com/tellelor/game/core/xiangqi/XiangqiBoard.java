/*
 * Draws a xiangqi board of 9 columns and 10 rows over a background texture, and creates 16 pieces
 * per side plus two 16-square areas for removed pieces. updateSquarePosition maps each square id
 * to pixel coordinates, flipping the grid when isDirectionUp is false, and snaps any piece
 * standing on a moved square to its new spot. showPath splits a square id into column and row,
 * then calls a list method chosen by piece type; that method feeds candidate squares to
 * addPathElement, and the result goes to setSteps. moveRequested sends the move to the server,
 * while movePiece updates square ownership, sends any occupant to its side's removed-piece area
 * and queues the animations.
 */
package com.tellelor.game.core.xiangqi;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.core.AbstractTableSlot;
import com.tellelor.game.core.chess.AbstractBoard;
import com.tellelor.game.core.chess.Square;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class XiangqiBoard extends AbstractBoard<XiangqiPiece>
{
	public GameTable table;
	public Texture bgTexture;
	/**
	 * When true, elephants may cross the river, and advisors whose isOpen is true get all four
	 * diagonals from any square.
	 */
	private boolean passRiverAllowed=false;
	public VisImage bg;
	/**
	 * Indices 0 and 1 sit 44 px inside the left edge and 2 and 3 44 px inside the right edge; even
	 * indices are 16 px above the vertical centre and odd ones 16 px below, which is the layout
	 * setTitle follows.
	 */
	public VisLabel[] labels=new VisLabel[4];
	/**
	 * One container image per slot, shown behind that slot's removed-piece squares only in
	 * landscape layout.
	 */
	public VisImage[] deadBackgrounds=new VisImage[]{new VisImage("dead_piece_container"), new VisImage("dead_piece_container")};

	public XiangqiBoard(GameTable table, short width, short height)
	{
		super(width, height);
		this.table=table;
		this.bgTexture=App.loadInternalTexture("xq_board");
		this.bg=new VisImage(bgTexture);
		bg.setOrigin(Align.center);
		addActor(bg);

		for(int idx=0;idx<4;idx++)
		{
			VisLabel label=labels[idx]=new VisLabel("");
			addActor(label);
			label.getColor().set(0x660000ff);
			label.setSize(0, 0);
			label.setAlignment(idx<2? Align.left:Align.right);
			label.setX((idx<2? 0:bg.getWidth())+(idx<2? 44:-44));
			label.setY(bg.getHeight()/2+(idx%2!=0? -16:16));
		}

		// The board takes its size from the background texture, so every square position computed
		// later is relative to that image.
		this.setSize(bg.getWidth(), bg.getHeight());
		this.setOrigin(Align.center);

		// 16 dead squares per slot match the 16 pieces created below for each slot: 1 general, 2
		// each of five types and 5 soldiers.
		deadSquares=new Square[2][16];
		createSquares();

		for(byte slotId=0;slotId<2;slotId++)
		{
			addPiece(XiangqiPiece.encodePieceId(XiangqiPiece.GENERAL, slotId, (byte)0));

			for(byte idx=1;idx<=2;idx++)
			{
				addPiece(XiangqiPiece.encodePieceId(XiangqiPiece.ADVISOR,  slotId, idx));
				addPiece(XiangqiPiece.encodePieceId(XiangqiPiece.ELEPHANT,  slotId, idx));
				addPiece(XiangqiPiece.encodePieceId(XiangqiPiece.ROOK,  slotId, idx));
				addPiece(XiangqiPiece.encodePieceId(XiangqiPiece.CANNON,  slotId, idx));
				addPiece(XiangqiPiece.encodePieceId(XiangqiPiece.HORSE, slotId, idx));
			}

			for(byte idx=1;idx<=5;idx++)
				addPiece(XiangqiPiece.encodePieceId(XiangqiPiece.SOLDIER,  slotId, idx));
		}

		// Runs last because it needs the squares from createSquares and the final board size.
		updateSquarePosition();
	}

	/**
	 * Parameter order differs from array order: labels[1] is bottom-left and labels[2] top-right,
	 * matching the index layout set in the constructor.
	 */
	public void setTitle(String topLeft, String topRight, String bottomLeft, String bottomRight)
	{
		labels[0].setText(topLeft);
		labels[1].setText(bottomLeft);
		labels[2].setText(topRight);
		labels[3].setText(bottomRight);
	}

	@Override
	public VisImage createStep()
	{
		// Step markers are 12 px smaller than a piece and the ring marks below are 4 px smaller;
		// each colour is an RGBA8888 value with partial alpha.
		TextureRegionDrawable drawable=(TextureRegionDrawable)GU.getDrawable("circle64");
		VisImage image= new VisImage(drawable.tint(new Color(0xffffff40)));
		image.setSize(pieceW -12, pieceH -12);
		return image;
	}

	@Override
	public boolean isControllable(XiangqiPiece piece)
	{
		// A piece can be moved only outside replays, and only when it belongs to the current
		// player's slot.
		return !table.isReplaying() && table.getCPlayerSlotId()== piece.getSlotId();
	}

	@Override
	public VisImage createSelectedMark()
	{
		TextureRegionDrawable drawable=(TextureRegionDrawable)GU.getDrawable("circle68x5line");
		VisImage image= new VisImage(drawable.tint(new Color(0x880000c0)));
		image.setSize(pieceW -4, pieceH -4);
		return image;
	}

	@Override
	public VisImage createLastMoveSourceMark()
	{
		TextureRegionDrawable drawable=(TextureRegionDrawable)GU.getDrawable("circle68x5line");
		VisImage image= new VisImage(drawable.tint(new Color(0x00008880)));
		image.setSize(pieceW -4, pieceH -4);
		return image;
	}

	@Override
	public VisImage createLastMoveTargetMark()
	{
		TextureRegionDrawable drawable=(TextureRegionDrawable)GU.getDrawable("circle68x5line");
		VisImage image= new VisImage(drawable.tint(new Color(0x00880080)));
		image.setSize(pieceW -4, pieceH -4);
		return image;
	}

	@Override
	public boolean remove()
	{
		// The texture is disposed before detaching, so re-adding this board afterwards would draw
		// a disposed texture.
		bgTexture.dispose();
		return super.remove();
	}

	@Override
	protected byte rowCount()
	{
		return 10;
	}

	@Override
	protected byte colCount()
	{
		return 9;
	}

	/**
	 * Moves a square and calls animateReturn(0) on any piece standing on it, so that piece follows
	 * the square at once.
	 */
	public void setSquarePosition(Square square, float x, float y)
	{
		square.x=x;
		square.y=y;

		XiangqiPiece piece=getPieceByPos(square.id);

		if (piece!=null)
			piece.animateReturn(0);
	}

	@Override
	public void updateSquarePosition()
	{
		int paddingStart=0;
		int paddingEnd=0;
		// Each square is centred in its cell. With a 540-px-wide background each column is 60 px
		// wide, so column 0 sits at x 30, or at 8*60+30 = 510 when the grid is flipped.
		float width=(bg.getWidth()-paddingStart-paddingEnd)/ colCount();
		float height=(bg.getHeight()-paddingStart-paddingEnd)/ rowCount();
		float stepX=width/2+paddingStart;
		float stepY=height/2+paddingStart;

		for(int idx=0, row=0, col; row<rowCount(); row++)
		{
			col=0;
			// idx restarts at colCount*row on each row, so square ids run row by row: id = col +
			// 9*row.
			idx=colCount()*row;

			while(col<colCount())
			{
				float xPos;
				float yPos;

				if(isDirectionUp())
				{
					xPos=Math.round(col*width +stepX);
					yPos=Math.round(row*height +stepY);
				}
				else
				{
					xPos=Math.round(((colCount()-col-1)*width +stepX));
					yPos=Math.round(((rowCount()-row-1)*height +stepY));
				}

				xPos+=bg.getX();
				yPos+=bg.getY();
				setSquarePosition(squares[idx++], xPos, yPos);
				col++;
			}
		}

		for(byte slotId=0;slotId<2;slotId++)
		{
			// Each slot's dead squares are anchored to the table slot of the other side, converted
			// into board coordinates; when that slot is null, the squares keep their previous
			// positions.
			AbstractTableSlot slot=table.getSlot((byte)(1-slotId));

			if (slot==null)
				continue;

			Vector2 v=stageToLocalCoordinates(slot.localToStageCoordinates(new Vector2(0,0)));
			// opposite is used only in portrait, where it decides whether squares extend left from
			// centre-28 or right from centre+28.
			boolean opposite=slotId==1&&isDirectionUp()||slotId==0&&!isDirectionUp();
			Square[] squares=deadSquares[slotId];
			VisImage background=deadBackgrounds[slotId];
			float stepXC=38;
			float stepYC=-38;
			float startPosX, startPosY, perRow, perColumn;

			if (GU.landscapeMode())
			{
				// use slot height as the maximum expected height
				startPosY=v.y-(PlayerImpl.expectedHH +PlayerImpl.textHeight+44)/getScaleY();
				startPosX=v.x-76;
				addActorAt(0, background);
				background.setSize(204, 126);
				background.setPosition(v.x, startPosY+26, Align.top);
				perRow=5;
				perColumn=0;
			}
			else
			{
				background.remove();
				// margin is half of what remains after taking half the vertical space outside the
				// scaled board, minus 108 px and 12 local units. For example, a client height of
				// 1280, a board height of 900 and scale 1 give (190-108-12)/2 = 35, so stepYC is
				// 35, capped at 44.
				float margin=(((GU.clientHeight()-getHeight()*getScaleY())/2f-108)/getScaleY()-12)/2f;
				stepYC=Math.min(margin, 44);
				float centerX=getWidth()/2;
				startPosY=getHeight()+28+margin-stepYC;

				if (opposite)
				{
					startPosX=centerX-28;
					stepXC=-38;
				}
				else
					startPosX=centerX+28;

				perRow=0;
				perColumn=2;
			}

			float x=startPosX;
			float y=startPosY;

			// In landscape, idx 1–4 step right by 38 and idx 5 and 10 wrap to a row 38 px lower;
			// idx 15 skips the step and lands on idx 14's spot. In portrait, odd idx move up by
			// stepYC and even idx start a new column stepXC away.
			for(int idx=0; idx<squares.length; idx++)
			{
				// in landscape mode the last square shares the previous position
				if (idx>0&&idx<squares.length-(GU.landscapeMode()? 1:0))
				{
					if (perRow>0)
					{
						// fill rows, wrapping to a new row after perRow squares
						if (idx%perRow==0)
						{
							y+=stepYC;
							x=startPosX;
						}
						else
							x+=stepXC;
					}
					else if (idx%perColumn==0) // fill columns, wrapping after perColumn squares
					{
						x+=stepXC;
						y=startPosY;
					}
					else
						y+=stepYC;
				}

				setSquarePosition(squares[idx], x, y);
			}
		}
	}

	@Override
	public boolean moveRequested(final XiangqiPiece piece, byte sid, byte tid) throws Exception
	{
		// Returns true as soon as the PLAY message (source byte, then target byte) is sent, before
		// the server replies; a failed reply makes the piece animate back.
		if (!isControllable(piece))
			return false;

		OutboundMessage msg=new OutboundMessage("PLAY");
		msg.writeByte(sid);
		msg.writeByte(tid);

		GU.send(msg, (message, success, error) ->
			{
				if (!success)
					piece.animateReturn(piece.calcReturnDuration());

				return success;
			}, true, true);

		return true;
	}

	@Override
	protected XiangqiPiece createPiece(byte pieceId)
	{
		return new XiangqiPiece(pieceId);
	}

	@Override
	public void showPath(XiangqiPiece piece, byte tid)
	{
		// The list methods treat tid as the piece's origin square; with 9 columns, id 40 gives col
		// 4, row 4.
		LinkedList<Byte> ids=new LinkedList<>();
		byte col=(byte)(tid%colCount());
		byte row=(byte)(tid/colCount());
		byte slotId=piece.getSlotId();

		switch(piece.getType())
		{
			case XiangqiPiece.GENERAL:
				listGeneralPath(slotId, col, row, ids);
				break;
			case XiangqiPiece.ADVISOR:
				listAdvisorPath(slotId, piece.isOpen(), col, row, ids);
				break;
			case XiangqiPiece.ELEPHANT:
				listElephantPath(slotId, col, row, ids);
				break;
			case XiangqiPiece.ROOK:
				listRookPath(slotId, col, row, ids);
				break;
			case XiangqiPiece.CANNON:
				listCannonPath(slotId, col, row, ids);
				break;
			case XiangqiPiece.HORSE:
				listHorsePath(slotId, col, row, ids);
				break;
			case XiangqiPiece.SOLDIER:
				listSoldierPath(slotId, col, row, ids);
				break;
		}

		setSteps(piece, ids);
	}

	/**
	 * Slot 0 moves within columns 3–5 and rows 0–2, slot 1 within columns 3–5 and rows 7–9. The
	 * general then scans its column toward the other side, and if the first piece it meets is a
	 * general, that square is added.
	 */
	public void listGeneralPath(byte cId, byte col, byte row, List<Byte> ids)
	{
		int dir;

		if (cId==0)
		{
			if (col<5)
				addPathElement(true, true, cId, (byte)(col+1), row, ids);

			if (col>3)
				addPathElement(true, true, cId, (byte)(col-1), row, ids);

			if (row>0)
				addPathElement(true, true, cId, col, (byte)(row-1), ids);

			if (row<2)
				addPathElement(true, true, cId, col, (byte)(row+1), ids);

			dir=1;
		}
		else
		{
			if (col<5)
				addPathElement(true, true, cId, (byte)(col+1), row, ids);

			if (col>3)
				addPathElement(true, true, cId, (byte)(col-1), row, ids);

			if (row<9)
				addPathElement(true, true, cId, col, (byte)(row+1), ids);

			if (row>7)
				addPathElement(true, true, cId, col, (byte)(row-1), ids);

			dir=-1;
		}

		// For example, a slot 0 general at (4,0) scans rows 1, 2, and so on; empty squares
		// continue the loop, which ends at the first occupied square or at the board edge.
		while((row+=dir)>=0&&row<rowCount())
		{
			if (getPieceByPos((byte)(col+row*colCount()))==null)
				continue;

			if (getPieceByPos((byte)(col+row*colCount())).getType()==XiangqiPiece.GENERAL)
				addPathElement(true, true, cId, col, row, ids);

			break;
		}
	}

	public void listAdvisorPath(byte cId, boolean open, byte col, byte row, List<Byte> ids)
	{
		// In column 4, or anywhere when passRiverAllowed and the piece is open, all four diagonal
		// neighbours are offered; otherwise the only candidate is the palace centre, (4,1) for
		// slot 0 or (4,8) for slot 1.
		if (passRiverAllowed&&open||col==4)
		{
			addPathElement(true, true, cId, (byte)(col+1), (byte)(row+1), ids);
			addPathElement(true, true, cId, (byte)(col-1), (byte)(row+1), ids);
			addPathElement(true, true, cId, (byte)(col+1), (byte)(row-1), ids);
			addPathElement(true, true, cId, (byte)(col-1), (byte)(row-1), ids);
		}
		else
		{
			addPathElement(true, true, cId, (byte)4, (byte)(cId==1? 8:1), ids);
		}
	}

	public void listElephantPath(byte cId, byte col, byte row, List<Byte> ids)
	{
		// Each two-step diagonal is offered only if its midpoint is empty. Without
		// passRiverAllowed, slot 0 gets no row+2 moves from row 4 up and slot 1 gets no row-2
		// moves from row 5 down, so a slot 0 elephant on row 4 cannot reach row 6.
		if (!(!passRiverAllowed&&cId!=1&&row>=4) && getPieceByPos((byte)(col+1+colCount()*(row+1)))==null)
			addPathElement(true, true, cId, (byte)(col+2), (byte)(row+2), ids);

		if (!(!passRiverAllowed&&cId!=1&&row>=4) && getPieceByPos((byte)(col-1+colCount()*(row+1)))==null)
			addPathElement(true, true, cId, (byte)(col-2), (byte)(row+2), ids);

		if (!(!passRiverAllowed&&cId!=0&&row<=5) && getPieceByPos((byte)(col+1+colCount()*(row-1)))==null)
			addPathElement(true, true, cId, (byte)(col+2), (byte)(row-2), ids);

		if (!(!passRiverAllowed&&cId!=0&&row<=5) && getPieceByPos((byte)(col-1+colCount()*(row-1)))==null)
			addPathElement(true, true, cId, (byte)(col-2), (byte)(row-2), ids);
	}

	public void listRookPath(byte cId, byte col, byte row, List<Byte> ids)
	{
		// Scans all four orthogonal directions with both flags true.
		listStraightPath(true, true, cId, col, row, (byte)1, (byte)0, ids);
		listStraightPath(true, true, cId, col, row, (byte)-1, (byte)0, ids);
		listStraightPath(true, true, cId, col, row, (byte)0, (byte)1, ids);
		listStraightPath(true, true, cId, col, row, (byte)0, (byte)-1, ids);
	}

	public void listCannonPath(byte cId, byte col, byte row, List<Byte> ids)
	{
		// Each direction is first scanned with flags (false, true). A positive return value is the
		// distance to continue from, and a second scan starts that many squares away in the same
		// direction with the flags swapped.
		byte offset=listStraightPath(false, true, cId, col, row, (byte)1, (byte)0, ids);

		if (offset>0)
			listStraightPath(true, false, cId, (byte)(col+offset), row, (byte)1, (byte)0, ids);

		offset=listStraightPath(false, true, cId, col, row, (byte)-1, (byte)0, ids);

		if (offset>0)
			listStraightPath(true, false, cId, (byte)(col-offset), row, (byte)-1, (byte)0, ids);

		offset=listStraightPath(false, true, cId, col, row, (byte)0, (byte)1, ids);

		if (offset>0)
			listStraightPath(true, false, cId, col, (byte)(row+offset), (byte)0, (byte)1, ids);

		offset=listStraightPath(false, true, cId, col, row, (byte)0, (byte)-1, ids);

		if (offset>0)
			listStraightPath(true, false, cId, col, (byte)(row-offset), (byte)0, (byte)-1, ids);
	}

	public void listHorsePath(byte cId, byte col, byte row, List<Byte> ids)
	{
		// Each pair of L-shaped targets is offered only when the adjacent square toward them is
		// empty; for example, an occupied (col+1,row) drops both (col+2,row±1).
		if (getPieceByPos((byte)(col+1+colCount()*row))==null)
		{
			addPathElement(true, true, cId, (byte)(col+2), (byte)(row+1), ids);
			addPathElement(true, true, cId, (byte)(col+2), (byte)(row-1), ids);
		}

		if (getPieceByPos((byte)(col-1+colCount()*row))==null)
		{
			addPathElement(true, true, cId, (byte)(col-2), (byte)(row+1), ids);
			addPathElement(true, true, cId, (byte)(col-2), (byte)(row-1), ids);
		}

		if (getPieceByPos((byte)(col+(row+1)*colCount()))==null)
		{
			addPathElement(true, true, cId, (byte)(col+1), (byte)(row+2), ids);
			addPathElement(true, true, cId, (byte)(col-1), (byte)(row+2), ids);
		}

		if (getPieceByPos((byte)(col+(row-1)*colCount()))==null)
		{
			addPathElement(true, true, cId, (byte)(col+1), (byte)(row-2), ids);
			addPathElement(true, true, cId, (byte)(col-1), (byte)(row-2), ids);
		}
	}

	public void listSoldierPath(byte cId, byte col, byte row, List<Byte> ids)
	{
		// Forward is row+1 for slot 0 and row-1 for slot 1; sideways steps are added once slot 0
		// is above row 4 or slot 1 is at row 4 or below.
		addPathElement(true, true, cId, col, (byte)(cId==1? row-1:row+1), ids);

		if (cId==0&&row>4||cId==1&&row<=4)
		{
			addPathElement(true, true, cId, (byte)(col+1), row, ids);
			addPathElement(true, true, cId, (byte)(col-1), row, ids);
		}
	}

	@Override
	public synchronized Object movePiece(XiangqiPiece piece, byte tid, float swapDelay, boolean sync)
	{
		Square target;
		XiangqiPiece deadPiece;

		if (tid<0)
		{
			target=getAvailableDeadSquare(piece.getSlotId());
			deadPiece=null;
		}
		else
		{
			target=squares[tid];
			deadPiece=getPieceByPos(tid);

			if (deadPiece==piece)
				return null;
		}

		if (target==null)
			return null;

		// Square ownership changes at once; only the visual move waits for the queued action.
		piece.setSquare(target);
		float swapDuration=sync? piece.calcReturnDuration():0;
		float returnDelay=swapDuration+swapDelay;

		if (deadPiece!=null)
			movePiece(deadPiece, (byte)-1, returnDelay, sync);

		// Moving onto a board square clears the mystery tint, while pieces sent to dead squares
		// keep it.
		if (tid>=0) //!in dead squares
			piece.setMystery(false);

		SequenceAction action=new SequenceAction();

		if (swapDelay>0)
			action.addAction(Actions.delay(swapDelay));

		action.addAction(Actions.run(() -> piece.animateReturn(swapDuration)));
		piece.addAction(action);
		return null;
	}

	public boolean isPassRiverAllowed()
	{
		return passRiverAllowed;
	}

	public void setPassRiverAllowed(boolean passRiverAllowed)
	{
		this.passRiverAllowed=passRiverAllowed;
	}
}
