/*
 * Caro game table: a zoomable board sits in a scroll pane, with zoom buttons and rope images
 * around it and player slots on either side. Piece size is clamped between a minimum and a maximum
 * and kept in the "caro" preferences. Every size change lays out the pane again and scrolls back
 * to the last move. A first click on a cell marks it and a second click sends a PLAY request; the
 * server's MOVE and HIGHLIGHT messages, registered in doCreateHandlers and removed in
 * destroyHandlers, draw onto the board. Replays are parsed from text lines into MatchData, then
 * stepped one move at a time.
 */
package com.tellelor.game.core.caro;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisScrollPane;

import java.util.List;

public class GameTable extends AbstractGameTable<CaroBoard, CaroTableSlot> {
	public ScrollPane scrollPane;
	public VisImage[] ropes = new VisImage[4];
	public Button zoomInButton, zoomOutButton;
	
	/**
	 * Cell size bounds for the board, passed as both width and height; zoom steps of 4 move
	 * between them, so 59, 55, … 31 gives eight sizes.
	 */
	public int maxPieceSize = 59,
			   minPieceSize = 31,
			   pieceSize;
	
	{	pieceSize = Math.min(pieceSize = Gdx.app.getPreferences("caro")
				.getInteger("pieceSize", maxPieceSize), maxPieceSize);
		// The saved size is clamped into [minPieceSize, maxPieceSize], so a stored 80 becomes 59
		// and a stored 10 becomes 31.
		pieceSize = Math.max(pieceSize, minPieceSize);

		board = new CaroBoard(pieceSize, pieceSize);
		scrollPane = new VisScrollPane(board, "caro");
		zoomOutButton = createStateButton("ic_zoom_out", "btn_caro");
		zoomInButton = createStateButton("ic_zoom_in", "btn_caro");
		GU.addClickCallback(zoomOutButton, () -> increasePieceSize(-4));
		GU.addClickCallback(zoomInButton, () -> increasePieceSize(4));
		
		for (int i = 0; i < ropes.length; ++i) {
			ropes[i] = new VisImage("rope");
			// A bottom-centre origin makes the ±90° rotations in landscape layout pivot around
			// each rope's lower end.
			ropes[i].setOrigin(Align.bottom);
		}
	}
	
	public GameTable(String name, boolean readOnly, Place place) {
		super(name, readOnly, place);
	}
	
	/**
	 * Adds delta and clamps into [min, max], so 57 + 4 gives 59 and 33 - 4 gives 31. Preferences
	 * are written only for a non-zero delta, so layoutUI can pass 0 just to reapply the size. The
	 * board is then resized and the view returns to the last move.
	 */
	public void increasePieceSize(int delta) {
		pieceSize 	= Math.min(pieceSize += delta, maxPieceSize);
		pieceSize	= Math.max(pieceSize, minPieceSize);
		if (delta != 0) {
			Preferences preferences = Gdx.app.getPreferences("caro");
			preferences.putInteger("pieceSize", pieceSize);
			preferences.flush();
		}
		board.changePieceSize(pieceSize, pieceSize);
		// The pane lays out the resized board first, so its scroll limits match the new size
		// before scrollToPos runs.
		scrollPane.layout();
		scrollToPos(board.lastMovePosition);
		// Makes the visible scroll jump straight to the target instead of animating toward it.
		scrollPane.updateVisualScroll();
	}

	@Override
	public CaroTableSlot createTableSlot(byte slotId) {
		return new CaroTableSlot(slotId,
				new CaroPiece(slotId));
	}
	
	@Override
	public float getPlayerSpace() {
		// Space reserved on each side of the board for player slots; updateSlotPosition shrinks
		// the scroll pane by twice this value.
		return GU.landscapeMode() ? 144 : 176;
	}
	
	@Override
	public void createUI() throws Exception {
		super.createUI();
		// A click outside the board (negative position) or on an occupied cell clears the cursor.
		// A click on an empty cell moves the cursor there, and a second click on that same cell
		// sends PLAY, but only when not replaying and isCPlayerTurn holds.
		board.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				short pos = board.coordinatesToPosition(x, y);
				if (pos < 0 || board.data[pos] != null) {
					board.setCursor((short) -1);
					return;
				}
				// a second click on the cursor cell plays the move
				if (board.cursorPosition >= 0 &&
						board.cursorPosition == pos) {
					if (!isReplaying() && isCPlayerTurn()) {
						try {
							OutboundMessage request = 
									new OutboundMessage("PLAY");
							request.writeShort(pos);
							GU.send(request,
									new DefaultResponseHandler(),
									true, true);
						} catch (Exception e) {
							GU.handleException(e);
						}
					}
					// Returns whether or not the move was sent; the piece itself only appears when
					// the server's MOVE message arrives.
					return;
				}
				board.setCursor(pos);
			}
		});
		// Index 0 keeps the scroll pane behind the zoom buttons and ropes added after it.
		ui.addActorAt(0, scrollPane);
		ui.addActor(zoomInButton);
		ui.addActor(zoomOutButton);
		for (VisImage r : ropes) {
			ui.addActor(r);
		}
	}

	@Override
	protected void layoutUI(boolean animation) throws Exception {
		super.layoutUI(animation);
		// Delta 0 reapplies the stored size to the board after each layout without touching
		// preferences.
		increasePieceSize(0);
	}

	@Override
	public void updateSlotPosition(boolean animation) {
		super.updateSlotPosition(animation);
		float fix = getPlayerSpace();
		// In landscape the pane loses 2 × 144 of width, so a 1280-wide client leaves 992. The zoom
		// buttons sit 36 outside its left and right edges, 192 below centre. Each pair of ropes
		// lies turned ±90° beside its button, 16 above and below the button's centre.
		if (GU.landscapeMode()) {
			scrollPane.setSize(GU.clientWidth() - 2 * fix,
					GU.clientHeight());
			float w = scrollPane.getWidth();
			float h = scrollPane.getHeight();
			zoomOutButton.setPosition(GU.clientHW() - 36 - w/2,
					GU.clientHH() - 192, Align.center);
			zoomInButton.setPosition(GU.clientHW() + 36 + w/2,
					GU.clientHH() - 192, Align.center);
			ropes[0].setPosition(zoomOutButton.getX() + zoomOutButton.getWidth()/2 + 24,
					zoomOutButton.getY() + zoomOutButton.getHeight()/2 - 16);
			ropes[1].setPosition(zoomOutButton.getX() + zoomOutButton.getWidth()/2 + 24,
					zoomOutButton.getY() + zoomOutButton.getHeight()/2 + 16);
			ropes[0].setRotation(-90);
			ropes[1].setRotation(-90);
			ropes[2].setPosition(zoomInButton.getX() + zoomInButton.getWidth()/2 - 27,
					zoomInButton.getY() + zoomInButton.getHeight()/2 - 16);
			ropes[3].setPosition(zoomInButton.getX() + zoomInButton.getWidth()/2 - 27,
					zoomInButton.getY() + zoomInButton.getHeight()/2 + 16);
			ropes[2].setRotation(90);
			ropes[3].setRotation(90);
		} else {
			// In portrait the pane loses 2 × 176 of height, and the buttons sit 192 left and right
			// of centre, 36 below the pane. The ropes stand upright from 26 above the buttons'
			// centres, 16 to either side of each button.
			scrollPane.setSize(GU.clientWidth(),
					GU.clientHeight() - 2 * fix);
			float w = scrollPane.getWidth();
			float h = scrollPane.getHeight();
			zoomOutButton.setPosition(GU.clientHW() - 192,
					GU.clientHH() - 36 - h/2, Align.center);
			zoomInButton.setPosition(GU.clientHW() + 192,
					GU.clientHH() - 36 - h/2, Align.center);
			for (VisImage r : ropes) {
				r.setRotation(0);
				r.setY(zoomOutButton.getY() + zoomOutButton.getHeight()/2 + 26);
			}
			ropes[0].setX(zoomOutButton.getX() + zoomOutButton.getWidth()/2 - 16);
			ropes[1].setX(zoomOutButton.getX() + zoomOutButton.getWidth()/2 + 16);
			ropes[2].setX(zoomInButton.getX() + zoomInButton.getWidth()/2 - 16);
			ropes[3].setX(zoomInButton.getX() + zoomInButton.getWidth()/2 + 16);
		}
		// The pane is centred last, after either branch has sized it; the button positions above
		// already assume this centring.
		scrollPane.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
	}

	/**
	 * Reads board width, then height, then the last move position, then the cell data, and
	 * rebuilds the board from them.
	 */
	@Override
	public void loadBoardData(InboundMessage request, boolean hasTimeExtra) throws Exception {
		byte boardW = request.readByte();
		byte boardH = request.readByte();
		// Width is read before height, but init takes height first.
		board.init(boardH, boardW);
		scrollPane.layout();
		short lastMovePos = request.readShort();
		byte[] data = request.readBytes();
		if (data != null) {
			// non-negative values are pieces, negative values skip that many empty cells
			int k = 0;
			// Example: data {1, -3, 0} puts symbol 1 at cell 0, moves k from 1 to 4, then puts
			// symbol 0 at cell 4, leaving k at 5.
			for (byte v : data) {
				if(v >= 0) {
					board.addPiece(v, (short) k, false);
					++k;
				} else k -= v;
				k = (short) k;
			}
		}
		// A negative last move means no move yet, which scrollToPos ignores.
		board.setCursor((short) -1);
		board.setLastMove(lastMovePos);
		scrollToPos(lastMovePos);
	}
	
	/**
	 * Negative positions are ignored; otherwise a 20 × 20 box around the cell's coordinates is
	 * scrolled to and centred in both directions.
	 */
	public void scrollToPos(short pos) {
		if (pos < 0) return;
		Vector2 v = board.positionToCoordinates(pos);
		scrollPane.scrollTo(v.x - 10, v.y - 10, 20, 20, true, true);
	}
	
	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();
		AbstractWebSocketClient ws = GU.getWebSocketClient();
		
		// MOVE carries a short position, then a byte symbol; the piece is added, the cursor
		// cleared, the cell marked as last move and scrolled to.
		ws.registerHandler("MOVE", (sender, response) -> {
			GU.playSound("step");
			short pos = response.readShort();
			byte symbol = response.readByte();
			board.addPiece(symbol, pos, true);
			board.setCursor((short) -1);
			board.setLastMove(pos);
			scrollToPos(pos);
		});
		
		// HIGHLIGHT carries a byte count, then that many short positions; a count of zero or less
		// highlights nothing.
		ws.registerHandler("HIGHLIGHT", (sender, response) -> {
			byte n = response.readByte();
			for (byte i = 0; i < n; ++i) {
				short pos = response.readShort();
				board.addHighlight(pos);
			}
		});
		
	}
	
	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		AbstractWebSocketClient ws = GU.getWebSocketClient();
		// Without a client there is nothing to unregister.
		if (ws != null) {
			ws.unregisterHandler("MOVE");
			ws.unregisterHandler("HIGHLIGHT");
		}
	}
	
	/* REPLAY */
	@Override
	public void prepareReplaying(List<Competitor> competitors, List<String[]> data) throws Exception {
		super.prepareReplaying(competitors, data);
		// Each replay line is read as [subject, key, value]; lines with fewer than three fields
		// are skipped, and unknown keys are ignored.
		replayData = new MatchData();
		MatchData matchData = (MatchData) replayData;
		for (int i = 0; i < data.size(); i++) {
			String[] line = data.get(i);
			if (line.length < 3) {
				continue;
			}
			String key = line[1];
			// Maps slot id to player id; it is read only when a later obtainSymbol line has no
			// matching competitor, so it must come before that line.
			if (key.equals("id")) {
				matchData.playerIdBySlotId.put(Byte.valueOf(line[0]),
						Long.valueOf(line[2]));
				continue;
			}
			// The subject is a nickname and the value a symbol; O in any case means slot 0 and
			// whitePlayer, any other symbol means slot 1 and blackPlayer.
			if (key.equals("obtainSymbol")) {
				String nickName = line[0],
					   symbolName = line[2].toUpperCase();
				Competitor competitor = null;
				for (Competitor c: competitors) {
					if (nickName.equals(c.nickName)) {
						competitor = c;
						break;
					}
				}
				// no nickname match: pick the competitor by symbol order
				if (competitor == null && competitors.size() > 1) {
					competitor = competitors.get(symbolName.equals("O") ? 0 : 1);
				}
				if (symbolName.equals("O")) {
					matchData.whitePlayer = competitor == null ?
							nickName : competitor.fullName;
				} else {
					matchData.blackPlayer = competitor == null ?
							nickName : competitor.fullName;
				}
				if (competitor != null) {
					updatePlayer(symbolName.equals("O") ?
							(byte) 0 : (byte) 1, competitor.id, competitor.fullName,
					competitor.isMale, competitor.avatar, competitor.avatarId, competitor.score,
					competitor.level, competitor.chipBalance, competitor.starBalance, false, false);
				} else {
					byte slotId = (byte) (symbolName.equals("O") ? 0 : 1);
					Long playerId = matchData.playerIdBySlotId.get(slotId);
					// With no earlier id line for the slot, the slot number itself becomes the
					// player id.
					if (playerId == null) {
						playerId = (long) slotId;
					}
					updatePlayer(slotId, playerId, nickName, true, "", (short) 0, 0L, (byte) 0, 0L, 0L, false, false);
				}
			} else if (key.isEmpty() || key.equals("m")) {
				MoveData moveData = new MoveData();
				matchData.moves.add(moveData);
				moveData.symbol = (byte) (line[0].toUpperCase().equals("O") ? 0 : 1);
				moveData.pos = Short.parseShort(line[2]);
				if (matchData.firstTurn == null) {
					matchData.firstTurn = moveData.symbol == 0 ? 
							matchData.whitePlayer : matchData.blackPlayer;
				}
			} else if (key.equals("obtainFirstTurn")) {
				String nickName = line[0];
				Competitor competitor = null;
				for (Competitor c: competitors) {
					if (nickName.equals(c.nickName)) {
						competitor = c;
						break;
					}
				}
				if (competitor != null) {
					nickName = competitor.fullName;
				}
				matchData.firstTurn = nickName;
			} else if (key.equals("start")) {
				// The start line subtracts and the finish line adds, so in either order duration
				// ends as finish minus start in milliseconds; 10:00:00 to 10:05:30 gives 330000.
				matchData.startTime = StringUtil.parseDate(line[2], "yyyyMMddHHmmss");
				matchData.duration -= matchData.startTime.getTime();
			} else if (key.equals("finish")) {
				matchData.duration += StringUtil.parseDate(line[2], "yyyyMMddHHmmss").getTime();
			} else if (key.equals("end")) {
				String nickName = line[0];
				Competitor competitor = null;
				for (Competitor c: competitors) {
					if (nickName.equals(c.nickName)) {
						competitor = c;
						break;
					}
				}
				if (competitor != null) {
					nickName = competitor.fullName;
				}
				matchData.winner = nickName;
				// The end line names the winner as subject and carries the end reason code as
				// value.
				matchData.reason = StringUtil.parseInt(line[2]);
			} else if (key.equals("boardW")) {
				matchData.boardW = Byte.parseByte(line[2]);
			} else if (key.equals("boardH")) {
				matchData.boardH = Byte.parseByte(line[2]);
			}
		}
		// Board size comes from the boardW and boardH lines, else MatchData's 19 × 19 default.
		board.init(matchData.boardH, matchData.boardW);
	}

	@Override
	protected void replayDoForward(boolean fastForward) throws Exception {
		MatchData matchData = (MatchData) replayData;
		// Applies the move at index turn; fastForward skips scrolling.
		MoveData moveData = matchData.moves.get(matchData.turn);
		board.addPiece(moveData.symbol, moveData.pos, true);
		board.setLastMove(moveData.pos);
		if (!fastForward) {
			scrollToPos(moveData.pos);
		}
	}

	@Override
	protected void replayDoBackward(boolean fastBackward) {
		MatchData matchData = (MatchData) replayData;
		// Takes the move at index turn + 1 and removes its piece; fastBackward skips scrolling.
		MoveData moveData = matchData.moves.get(matchData.turn + 1);
		board.removePiece(moveData.pos);
		board.setLastMove(moveData.pos);
		if (!fastBackward) {
			scrollToPos(moveData.pos);
		}
	}
	
	@Override
	public void replayShowEnding() {
		GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
			@Override
			protected void createUI(Table ui) {
				getButtonsTable().padTop(0);
				String replayMatchTitle = GameTable.this.replayMatchTitle;
				// Without a stored title, one is built from the zone name, bet amount and money
				// unit.
				if (replayMatchTitle == null || replayMatchTitle.isEmpty()) {
					replayMatchTitle = GU.getString("ZONENAME." +
							GameTable.this.replayGameId) + " - " +
							GameTable.this.replayBetAmount + " " +
							GU.getString("MONEY_UNIT");
				}
				replayAddTitle(ui, replayMatchTitle);
				MatchData data = (MatchData) replayData;
				replayAddCaption(ui, data.getEndingCaption());
				replayAddMatchAttr(ui, "CARO.DURATION",
						(data.duration / 1000) + "s");
				replayAddMatchAttr(ui, "CARO.MOVE_COUNT",
						String.valueOf(data.getNumberOfMove()));
				addButton("SHARE_ON_FB", 1, 260,
						new ShareMatchCallback(replayTransId, replayGameId));
				addButton("CANCEL", 0, null);
			}
		});
	}

	@Override
	public void replayShowMatchInfo() {
		GU.showDialog(new AppDialog(GU.getString("MATCH_INFO"), true) {
			@Override
			protected void createUI(Table ui) {
				getButtonsTable().padTop(0);
				String replayMatchTitle = GameTable.this.replayMatchTitle;
				if (replayMatchTitle == null || replayMatchTitle.isEmpty()) {
					replayMatchTitle = GU.getString("ZONENAME." +
							GameTable.this.replayGameId) + " - " +
							GameTable.this.replayBetAmount + " " +
							GU.getString("MONEY_UNIT");
				}
				replayAddTitle(ui, replayMatchTitle);
				MatchData data = (MatchData) replayData;
				replayAddCaption(ui, data.getMatchCaption());
				// A replay with no start line shows <unknown>.
				replayAddMatchAttr(ui, "CARO.START_TIME", 
						data.startTime == null ? "<unknown>" :
						StringUtil.formatDate(data.startTime, "HH:mm, dd/MM/yyyy"));
				replayAddMatchAttr(ui, "CARO.PLAY_O", data.whitePlayer);
				replayAddMatchAttr(ui, "CARO.PLAY_X", data.blackPlayer);
				replayAddMatchAttr(ui, "CARO.DURATION",
						(data.duration / 1000) + "s");
				replayAddMatchAttr(ui, "CARO.MOVE_COUNT",
						String.valueOf(data.getNumberOfMove()));
				addButton("SHARE_ON_FB", 1, 260,
						new ShareMatchCallback(replayTransId, replayGameId));
				addButton("CANCEL", 0, null);
			}
		});
	}
	
}
