/*
 * Runs a checkers table both live and in replay. In live play, the socket handlers registered in
 * doCreateHandlers move pieces on the shared board and lock or unlock the movable position, and
 * loadBoardData rebuilds the board from a full state message. For replays, prepareReplaying parses
 * the log once into a MatchData kept in replayData and lays out a starting board. After that,
 * replayDoForward and replayDoBackward step through its move list, and the two dialog methods read
 * the same data. destroyHandlers removes the three command handlers added here.
 */
package com.tellelor.game.core.checkers;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.chess.AbstractGameTable;
import com.tellelor.game.core.chess.AbstractPiece;
import com.tellelor.game.core.chess.ChessTableSlot;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;

import java.util.List;

public class GameTable extends AbstractGameTable<CheckersBoard> {
	public GameTable(String id, boolean free, Place place) {
		super(id, free, place);

		// The piece is built only to be measured; each board square is that piece's size plus 4,
		// truncated to a whole number.
		CheckersPiece p = new CheckersPiece((byte) 1, (byte) 0);
		board = new CheckersBoard(this, (short) (int) (p.getWidth() + 4), (short) (int) (p.getHeight() + 4));
	}

	public AbstractPiece createSlotBehalfPiece(byte slotId) {
		return new CheckersPiece(slotId, (byte) 0);
	}

	public float getLandscapePositionDelta() {
		return 0;
	}

	/**
	 * Scales the board to fit the client before the base layout runs, then in portrait mode puts
	 * the two player slots on opposite sides of the board.
	 */
	public void updateSlotPosition(final boolean animation) {
		float scale;
		if (GU.landscapeMode()) {
			// The board target shrinks by one unit per pixel below 1032: a client 1000 wide
			// targets 640 - 32 = 608 units, which is divided by the unscaled board height to give
			// the scale.
			scale = (640 - Math.max(0, 1032 - GU.clientWidth())) / board.getHeight();
		} else {
			scale = (640 - Math.max(0, 1024 - GU.clientHeight())) / board.getWidth();
		}

		// Set here so that offsetY below reads the new scale.
		board.setScale(scale);

		super.updateSlotPosition(animation);

		if (!GU.landscapeMode()) {
			// slot1 is the anchor slot when the anchor is 0 or 1, and slot 0 for any other anchor
			// id; slot2 is always the other of slots 0 and 1.
			ChessTableSlot slot1 = getSlot((byte) (getAnchorSlotId() != 1 ? 0 : 1));
			ChessTableSlot slot2 = getSlot((byte) (getAnchorSlotId() != 1 ? 1 : 0));
			if (slot1 != null && slot2 != null) {
				// Each slot sits 88 units beyond half the scaled board height from the centre, one
				// on each side.
				float offsetY = 88 + (board.getHeight() * board.getScaleY()) / 2;

				slot1.setPosition(GU.clientHW() - 64, GU.clientHH() - offsetY, Align.center,
						animation);
				slot2.setPosition(GU.clientHW() - 64, GU.clientHH() + offsetY, Align.center,
						animation);

				// Both slots use slot1's label width, so their countdowns and point labels line up
				// at the same x, with the countdown at -32 and the label at +32 on y.
				float localX = PlayerImpl.expectedHW + 12 + slot1.getPointLabel().getWidth() / 2;

				slot1.getMatchCountdown().setPosition(localX, -32, Align.center);
				slot1.getPointLabel().setPosition(localX, 32, Align.center);

				slot2.getMatchCountdown().setPosition(localX, -32, Align.center);
				slot2.getPointLabel().setPosition(localX, 32, Align.center);
			}
		}
	}

	public void updateTableAttrs() {
	}

	/**
	 * Reads, in order, half the column count, the row count, the square bytes and then the locked
	 * position.
	 */
	public void loadBoardData(final InboundMessage data, final boolean fast) throws Exception {
		byte width = data.readByte();
		// The message carries half the columns, so 4 becomes 8.
		width *= 2;
		byte height = data.readByte();
		byte[] squares = data.readBytes();
		board.init(height, width, squares, fast);
		// Steps and the selection are cleared after init so none carry over from the earlier
		// state.
		board.clearSteps();
		board.clearSelectedPiece();

		byte pos = data.readByte();
		// A non-negative index is passed to lockMovablePosition; a negative one lifts the lock.
		if (pos >= 0) {
			board.lockMovablePosition(pos);
		} else {
			board.unlockMovablePosition();
		}
	}

	public void doCreateHandlers() {
		super.doCreateHandlers();
		AbstractWebSocketClient ws = GU.getWebSocketClient();
		// MOVE carries the source and then the destination index. The old selection and steps are
		// cleared before the animated move, then the lock is lifted and the move is marked as the
		// last one.
		ws.registerHandler("MOVE", (cmd, message) -> {
			GU.playSound("step");

			byte prevPos = message.readByte();
			byte newPos = message.readByte();
			board.clearSteps();
			board.clearSelectedPiece();
			board.movePieceByPos(prevPos, newPos, true);
			board.unlockMovablePosition();
			board.setLastMove(prevPos, newPos);
		});

		ws.registerHandler("HINT", (cmd, message) -> {
			final byte pos = message.readByte();
			// The lock is applied half a second later, not at once.
			GU.schedule((Runnable) () -> board.lockMovablePosition(pos), 0.5f);
		});

		ws.registerHandler("SET_REMAIN_TURN", (cmd, message) -> {
			final byte turn = message.readByte();
			// A negative count shows nothing; the notification width is the board width less four
			// paddings.
			if (turn >= 0) {
				displayNotification(GU.getString("CHECKERS.REMAIN_TURN") + ": " + turn,
						(int) (board.getWidth() - board.getPadding() * 4));
			}
		});
	}

	public void destroyHandlers() {
		super.destroyHandlers();
		AbstractWebSocketClient ws = GU.getWebSocketClient();
		// When ws is null, unregistering is skipped.
		if (ws != null) {
			ws.unregisterHandler("MOVE");
			ws.unregisterHandler("HINT");
			ws.unregisterHandler("SET_REMAIN_TURN");
		}
	}

	/**
	 * Each log entry is read as actor, command, value, and entries with fewer than three parts are
	 * skipped. The board ends up in a fixed starting layout, not the logged end state.
	 */
	public void prepareReplaying(final List<Competitor> competitors, final List<String[]> logData)
			throws Exception {
		super.prepareReplaying(competitors, logData);

		replayData = new MatchData();

		MatchData matchData = (MatchData) replayData;
		for (int i = 0; i < logData.size(); i++) {
			String[] chunks = logData.get(i);
			if (chunks.length < 3) {
				continue;
			}

			String cmd = chunks[1];
			if (cmd.equals("id")) {
				// Maps slot id to player id; obtainColor uses this only if an id entry for that
				// slot came earlier.
				matchData.playerIdBySlotId.put(Byte.valueOf(chunks[0]), Long.valueOf(chunks[2]));
			} else if (cmd.equals("obtainColor")) {
				Competitor competitor = null;

				String nickName = chunks[0];
				String color = chunks[2];

				for (Competitor c : competitors) {
					if (nickName.equals(c.nickName)) {
						competitor = c;
						break;
					}
				}

				// When no nickname matches, white takes the first competitor and any other color
				// the second.
				if (competitor == null && competitors.size() > 1) {
					competitor = competitors.get(color.equals("w") ? 0 : 1);
				}

				if (color.equals("w")) {
					matchData.whitePlayer = competitor == null ? nickName : competitor.fullName;
				} else {
					matchData.blackPlayer = competitor == null ? nickName : competitor.fullName;
				}

				if (competitor != null) {
					// White always goes to slot 0 and any other color to slot 1.
					updatePlayer((byte) (color.equals("w") ? 0 : 1), competitor.id, competitor.fullName,
							competitor.isMale, competitor.avatar, competitor.avatarId, competitor.score,
							competitor.level, competitor.chipBalance, competitor.starBalance, false, false);

				} else {
					byte slotId = (byte) (color.equals("w") ? 0 : 1);

					Long playerId = matchData.playerIdBySlotId.get(slotId);
					if (playerId == null) {
						// With no logged id, the slot id is used as the player id.
						playerId = Long.valueOf(slotId);
					}

					updatePlayer(slotId, playerId, nickName, true, "", (short) 0, 0, (byte) 0, 0, 0, false,
							false);

				}
			} else if (cmd.isEmpty() || cmd.equals("m")) {
				MoveData move = new MoveData();
				matchData.moves.add(move);

				// A '-' value records an entry with no move as -1/-1, which still counts toward
				// the move total; otherwise the value is 'src-dst'.
				if (!chunks[2].equals("-")) {
					String[] pos = StringUtil.toStringArray(chunks[2], "-");
					move.srcPos = Byte.parseByte(pos[0]);
					move.dstPos = Byte.parseByte(pos[1]);

					// If no first turn is known yet, the first real move decides it: a source
					// index of 40 or less is credited to white.
					if (matchData.firstTurn == null) {
						matchData.firstTurn = move.srcPos <= 40 ? matchData.whitePlayer
								: matchData.blackPlayer;
					}
				} else {
					move.srcPos = -1;
					move.dstPos = -1;
				}
			} else if (cmd.equals("obtainFirstTurn")) {
				String name = chunks[0];
				for (Competitor c : competitors) {
					if (name.equals(c.nickName)) {
						name = c.fullName;
						break;
					}
				}
				// Overwrites any first turn inferred from earlier moves, and later moves no longer
				// change it.
				matchData.firstTurn = name;
			} else if (cmd.equals("start")) {
				matchData.startTime = StringUtil.parseDate(chunks[2], "yyyyMMddHHmmss");
			} else if (cmd.equals("end")) {
				String name = chunks[0];
				for (Competitor c : competitors) {
					if (name.equals(c.nickName)) {
						name = c.fullName;
						break;
					}
				}
				matchData.winner = name;

				// reason selects the caption texts in MatchData; 3 to 7 have their own wording.
				matchData.reason = StringUtil.parseInt(chunks[2]);
			} else if (cmd.equals("duration")) {
				// Duration is kept in milliseconds; the dialogs divide it by 1000.
				matchData.duration = StringUtil.parseInt(chunks[2]);
			} else if (cmd.equals("boardSize")) {
				matchData.boardSize = Byte.parseByte(chunks[2]);
			}
		}

		if (matchData.boardSize <= 0) {
			// A missing or non-positive boardSize entry falls back to 8.
			matchData.boardSize = 8;
		}

		// The cast binds only to boardSize / 2, so size 8 gives 4 * 8 / 2 = 16 entries and size 10
		// gives 5 * 10 / 2 = 25.
		final int BOARD_SIZE = (byte) (matchData.boardSize / 2) * matchData.boardSize / 2;

		byte[] squares = new byte[BOARD_SIZE];
		// 40% of the squares at each end start filled: 17 (two slot-0 men) from the start, 34 (two
		// slot-1 men) from the end. Size 8 gives 6 per side.
		final int NUM_OF_PIECES = (int) (BOARD_SIZE * 0.4);
		for (int i = 0; i < NUM_OF_PIECES; i++) {
			squares[i] = 17;
			squares[BOARD_SIZE - i - 1] = 34;
		}

		board.init(matchData.boardSize, matchData.boardSize, squares, false);
	}

	/**
	 * Plays the move at index turn; an entry with no move moves nothing but still sets the last
	 * move to -1/-1. The result is stored so replayDoBackward can undo the capture and promotion.
	 */
	protected void replayDoForward(final boolean fast) {
		MatchData matchData = (MatchData) replayData;
		MoveData move = matchData.moves.get(matchData.turn);
		if (move.srcPos >= 0) {
			MoveResult res = (MoveResult) board.movePieceByPos(move.srcPos, move.dstPos, !fast);
			move.moveResult = res;
		}
		board.setLastMove(move.srcPos, move.dstPos);
	}

	protected void replayDoBackward(final boolean fast) {
		MatchData matchData = (MatchData) replayData;
		// The move undone is at turn + 1, so turn must already point at the move before it.
		MoveData move = matchData.moves.get(matchData.turn + 1);
		if (move.srcPos >= 0) {
			board.movePieceByPos(move.dstPos, move.srcPos, !fast);
			board.setLastMove(move.srcPos, move.dstPos);
		}

		MoveResult res = move.moveResult;
		// moveResult is null for entries with no move and for moves never played forward, and then
		// nothing is restored.
		if (res != null) {
			if (res.promote) {
				// The piece is back on srcPos by now, so its face is reset to 0 there.
				board.getPieceByPos(move.srcPos).changeFace((byte) 0, true, !fast);
			}

			if (res.crushedPos >= 0) {
				// A captured piece is recreated with createPiece's code: 1, 2 for the slot-0 and
				// slot-1 man, 3, 4 for their kings.
				byte type = (byte) (res.crushedType * 2 + res.crushedSlotId + 1);
				// For example, crushedType 1 with crushedSlotId 1 gives 1 * 2 + 1 + 1 = 4.
				board.addPiece(board.createPiece(type),
						board.squares[res.crushedPos]);
			}
		}
	}

	/**
	 * Shows the result dialog from the parsed MatchData; when the match has no title, one is built
	 * from the zone name, the bet amount and the money unit.
	 */
	public void replayShowEnding() {
		GU.showDialog(new AppDialog(GU.getString("ALERT"), true) {
			protected void createUI(Table container) {
				getButtonsTable().padTop(0);

				String title = replayMatchTitle;
				if (title == null || title.isEmpty()) {
					StringBuilder builder = new StringBuilder();

					builder.append(GU.getString("ZONENAME." + replayGameId));
					builder.append(" - ").append(replayBetAmount);

					builder.append(" ").append(GU.getString("MONEY_UNIT"));

					title = builder.toString();
				}
				replayAddTitle(container, title);

				MatchData matchData = (MatchData) replayData;

				replayAddCaption(container, matchData.getEndingCaption());
				// Integer division drops the remainder: 95400 ms shows as 95s.
				replayAddMatchAttr(container, "CHECKERS.DURATION", (matchData.duration / 1000) + "s");
				// The move count includes entries with no move.
				replayAddMatchAttr(container, "CHECKERS.MOVE_COUNT",
						String.valueOf(matchData.getNumberOfMove()));

				addButton("SHARE_ON_FB", 1, 260,
						new ShareMatchCallback(replayTransId, replayGameId));
				addButton("CANCEL", 0, null);
			}
		});
	}

	/**
	 * Uses the same layout as the ending dialog, but with the first-move caption, the start time
	 * and both players' names.
	 */
	public void replayShowMatchInfo() {
		GU.showDialog(new AppDialog(GU.getString("MATCH_INFO"), true) {
			protected void createUI(Table container) {
				getButtonsTable().padTop(0);

				String title = replayMatchTitle;
				if (title == null || title.isEmpty()) {
					StringBuilder builder = new StringBuilder();

					builder.append(GU.getString("ZONENAME." + replayGameId));
					builder.append(" - ").append(replayBetAmount);

					builder.append(" ").append(GU.getString("MONEY_UNIT"));

					title = builder.toString();
				}
				replayAddTitle(container, title);

				MatchData matchData = (MatchData) replayData;

				replayAddCaption(container, matchData.getMatchCaption());
				replayAddMatchAttr(container, "CHECKERS.START_TIME",
						matchData.startTime == null ? "<unknown>"
								: StringUtil.formatDate(matchData.startTime, "HH:mm, dd/MM/yyyy"));

				replayAddMatchAttr(container, "CHECKERS.PLAY_WHITE", matchData.whitePlayer);
				replayAddMatchAttr(container, "CHECKERS.PLAY_BLACK", matchData.blackPlayer);
				replayAddMatchAttr(container, "CHECKERS.DURATION", (matchData.duration / 1000) + "s");
				replayAddMatchAttr(container, "CHECKERS.MOVE_COUNT",
						String.valueOf(matchData.getNumberOfMove()));

				addButton("SHARE_ON_FB", 1, 260,
						new ShareMatchCallback(replayTransId, replayGameId));
				addButton("CANCEL", 0, null);
			}
		});
	}
}
