/*
 * Runs a multi-seat game table screen: it keeps one slot per seat, a set of states with command
 * buttons taken from the server, the list of players at the table who are outside the seats, and a
 * replay mode. In live play, createHandlers fetches the table player list, may switch the client
 * mode, then calls load, which parses a full table snapshot and only then registers the push
 * handlers in doCreateHandlers; destroyHandlers unregisters them. Server pushes go to the slots by
 * slot id and rebuild the state buttons through enterState and then updateStateButton. Subclasses
 * supply slot creation, slot layout, board parsing, table attributes, the slot count and the
 * visible command codes. In replay mode, replay fetches one match, shows the table inside a
 * dialog, and steps a turn index forward or back through its moves.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.AbstractApp;
import com.tellelor.game.Artist;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractGameTable<S extends AbstractTableSlot> extends Place
{
	/**
	 * Both maps are rebuilt in loadStateData and hold the server states plus the added "viewTable"
	 * state. That state is put last, so it replaces any server state that uses id 1 or code
	 * "viewTable".
	 */
	protected Map<Byte, State>		stateById;
	protected Map<String, State>	stateByCode;

	/**
	 * Both button maps are thrown away and recreated on every enterState call. The position map
	 * holds the one button shown for each position, while the code map holds one button for each
	 * command.
	 */
	protected Map<Byte, Button>		stateButtonByPosition;
	protected Map<String, Button>	stateButtonByCommandCode;

	/**
	 * The list index equals the slot id, because addSlot appends ids 0..n-1 in order; getSlot
	 * depends on this. The list is null before createUI and after destroyUI, and every loop over
	 * it checks for null.
	 */
	protected ArrayList<S>			slots;

	/**
	 * Optional callbacks, fired from playerEntered and the PLAYER_EXITED handler for players with
	 * slot id 4 or above.
	 */
	private ArgCallback<PlayerData> tablePlayerEnteredHandler;
	private ArgCallback<Long>		tablePlayerExitedHandler;

	/**
	 * Always set together with cPlayerSlotId in setCPlayerSlotId, and -1 when the current player
	 * holds no seat.
	 */
	protected byte					anchorSlotId;
	/**
	 * -1 means the current player is not seated. Turn checks, state choice after START_MATCH and
	 * GAMEOVER, and inactivate all branch on it being >= 0.
	 */
	protected byte					cPlayerSlotId;
	/**
	 * Stays -1 until a slot is reported as owner. updatePlayer and OWNER_CHANGED change it; a
	 * report of owner=false never clears it.
	 */
	protected byte					ownerSlotId	= -1;
	/**
	 * Cleared to -1 at the start of setTurn and set again only when a single seated slot gets the
	 * turn, so isCPlayerTurn is false for table-wide or exclude-slot turns.
	 */
	protected byte					currentTurnSlotId;
	/**
	 * Read from the state block in loadStateData. START_MATCH enters this state when the current
	 * player is seated.
	 */
	protected byte					beginStateId;

	/**
	 * The last non-null state entered. enterState(null) removes the buttons but keeps this value,
	 * so later mode or owner changes re-enter the old state.
	 */
	protected State					state;
	/**
	 * Becomes true once load has parsed a snapshot, and is then passed to loadBoardData as
	 * alreadyLoaded when a match starts.
	 */
	protected boolean				loaded;
	protected boolean				playing;

	/**
	 * Players reported with slot id 4 or above, keyed by player id in insertion order. Its size is
	 * what Artist.updateTablePlayerCount displays.
	 */
	protected LinkedHashMap<Long, PlayerData>	tablePlayers	= new LinkedHashMap<Long, PlayerData>();

	/**
	 * Set by matchFinished and faded out and cleared by matchStarted, so only the last result
	 * dialog is open.
	 */
	protected AppDialog				matchResultDialog;

	/**
	 * Chooses whether createUI shows the pm, chat and menu buttons and whether createHandlers asks
	 * for the table player list. replay forces it to true.
	 */
	protected boolean				replaying		= false;

	// replay data
	protected long					replayTransId;
	protected String				replayGameId;
	protected String				replayMatchTitle;
	protected int					replayBetAmount	= 0;
	/**
	 * Its turn index is the last applied move, so turn + 1 < getNumberOfMove() means a move is
	 * left. Its continuous flag drives replayLoop.
	 */
	protected ReplayMatchData		replayData;

	/**
	 * Passing replaying = true here makes createHandlers skip the whole live loading chain.
	 */
	public AbstractGameTable(String name, boolean replaying, Place parent)
	{
		super(name, parent);
		this.replaying = replaying;
	}

	/**
	 * Returns null for a negative or too-large id and before createUI, so callers can pass server
	 * values such as -1 or -2 and test for null. For example, with 4 slots, ids 0..3 give a slot
	 * and 4 gives null.
	 */
	public S getSlot(byte slotId)
	{
		if(slots == null || slotId < 0 || slotId >= slots.size()) return null;
		return slots.get(slotId);
	}

	/**
	 * Linear scan that returns the first slot whose player has this id, or null if no seated
	 * player has it or the slots do not exist.
	 */
	public S getSlotByPlayerId(long playerId)
	{
		if(slots != null)
		{
			for(S s : slots)
			{
				if(s.getPlayer() != null && s.getPlayer().getPlayerId() == playerId)
				{
					return s;
				}
			}
		}

		return null;
	}

	/**
	 * Both seat ids are reset to -1 here, directly and not through setCPlayerSlotId, so the first
	 * snapshot after a rebuild always passes that method's "unchanged" check. getNumberOfSlot is
	 * called on every iteration and must return the same value each time.
	 */
	@Override
	public void createUI() throws Exception
	{
		super.createUI();
		cPlayerSlotId = -1;
		anchorSlotId = -1;
		slots = new ArrayList<S>(getNumberOfSlot());
		for(byte i = 0; i < getNumberOfSlot(); i++)
		{
			addSlot(i);
		}
		if(!replaying)
		{
			pmButton.setVisible(true);
			chatButton.setVisible(true);
			menuButton.setVisible(true);
		}
		else
		{
			pmButton.setVisible(false);
			chatButton.setVisible(false);
			menuButton.setVisible(false);
		}
	}

	/**
	 * The slot is added to the ui group and to the list in id order; changing this order breaks
	 * the index-equals-id rule used by getSlot.
	 */
	protected void addSlot(byte slotId)
	{
		S slot = createTableSlot(slotId);
		ui.addActor(slot);
		slots.add(slot);
	}

	/**
	 * Disposes every slot and nulls the list, so each later slot loop and getSlot is a no-op until
	 * createUI runs again.
	 */
	@Override
	public void destroyUI()
	{
		super.destroyUI();

		if(slots != null)
		{
			for(S s : slots)
			{
				s.dispose();
			}

			slots = null;
		}
	}

	/**
	 * Ignores animate. It relays out the slots without forcing, then places the current state
	 * buttons for the new screen width.
	 */
	@Override
	protected void layoutUI(boolean animate) throws Exception
	{
		updateSlotPosition(false);
		updateStateButton();
	}

	/**
	 * With at most one seated player, the table closes normally. Otherwise a non-forced close by a
	 * seated current player only toggles the client mode (1 becomes 0, anything else becomes 1)
	 * and leaves the table open. For example, with three seated players, the current player seated
	 * and mode 1, a SET_CLIENT_MODE 0 is sent and nothing closes. A forced close always closes.
	 */
	@Override
	public void close(final Callback callback, boolean force) throws Exception
	{
		if(getServedCount() <= 1)
		{
			super.close(callback, force);
		}
		else if(!force && getSlotByPlayerId(GU.getCPlayer().getId()) != null)
		{
			changeClientMode((byte) (GU.getCPlayer().getCurrentMode() == 1 ? 0 : 1), null, null);
		}
		else
		{
			super.close(callback, force);
		}
	}

	/**
	 * Counts the slots that hold a player, and returns 0 when the slots do not exist.
	 */
	public int getServedCount()
	{
		int count = 0;
		if(slots != null)
		{
			for(S slot : slots)
			{
				if(slot.getPlayer() != null)
				{
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The previous result dialog is dismissed before the board data is read, so a new match never
	 * opens under the old result.
	 */
	public void matchStarted(InboundMessage is) throws Exception
	{
		playing = true;
		if(matchResultDialog != null)
		{
			matchResultDialog.fadeOut();
			matchResultDialog = null;
		}
		loadMatchStartedData(is);
	}

	/**
	 * The board data is read only while the slots exist, so its bytes stay unread after destroyUI.
	 * The loaded flag tells the subclass whether a full snapshot was already parsed.
	 */
	protected void loadMatchStartedData(InboundMessage is) throws Exception
	{
		if(slots != null)
		{
			loadBoardData(is, loaded);
		}
	}

	/**
	 * The default writes nothing to os and calls onFinished at once. An override may append the
	 * board to os, but it must call onFinished, because fireStateCommand sends the command only
	 * from that callback.
	 */
	public void fillBoardState(OutboundMessage os, Callback onFinished) throws Exception
	{
		if(onFinished != null)
		{
			onFinished.call();
		}
	}

	/**
	 * Does nothing when the id is unchanged, so invite mode and slot positions are refreshed only
	 * on a real change. Every slot is in invite mode while the current player is seated (id >= 0),
	 * and in none when the id is -1.
	 */
	public void setCPlayerSlotId(byte cPlayerSlotId, boolean forceSlotPosition)
	{
		if(cPlayerSlotId == this.cPlayerSlotId) return;

		this.cPlayerSlotId = cPlayerSlotId;
		anchorSlotId = cPlayerSlotId < 0 ? -1 : cPlayerSlotId;

		if(slots != null)
		{
			for(S slot : slots)
			{
				slot.setInviteMode(this.cPlayerSlotId >= 0);
			}
		}
		updateSlotPosition(forceSlotPosition);
	}

	/**
	 * Empties every seat but leaves tablePlayers, ownerSlotId and cPlayerSlotId as they are;
	 * loadTableData resets the seat id just after.
	 */
	public void removeAllPlayers() throws Exception
	{
		if(slots != null)
		{
			for(S slot : slots)
			{
				slot.setPlayer(null);
			}
		}
	}

	/**
	 * Returns null and changes nothing for an unknown slot id. When owner is true and the owner
	 * moves to a new slot, slots are relaid out, forced when slotPositionReady is true.
	 * loadTableData passes false while it is still filling seats.
	 */
	public Player updatePlayer(byte slotId, long playerId, String fullName, boolean male, String avatarUrl, short avatarId, long chipBalance, byte level, long starBalance, long score, boolean owner,
			boolean slotPositionReady) throws Exception
	{
		S slot = getSlot(slotId);
		if(slot == null) return null;

		if(owner)
		{
			boolean ownerSlotIdChanged = ownerSlotId < 0 || ownerSlotId != slotId;
			ownerSlotId = slotId;
			if(ownerSlotIdChanged)
			{
				ownerSlotIdChanged(slotPositionReady);
			}
		}
		return slot.updatePlayer(playerId, fullName, male, avatarUrl, avatarId, chipBalance, level, starBalance, score, owner);
	}

	public void ownerSlotIdChanged(boolean slotPositionReady)
	{
		updateSlotPosition(slotPositionReady);
	}

	/**
	 * A zero duration on a valid slot stops only that slot's countdown; the others keep running.
	 * Otherwise all countdowns stop first. A positive duration goes to that slot, or to every
	 * seated slot if the id is invalid. A negative one goes, negated, to every seated slot except
	 * that one. For example, slotId 2 with -15000 gives every other seated slot 15000 ms. A zero
	 * duration with an invalid id just stops everything.
	 */
	public void setTurn(byte slotId, long turnDuration, long matchDuration)
	{
		currentTurnSlotId = -1;
		S slot = getSlot(slotId);
		if(slot != null && turnDuration == 0)
		{
			slot.stopCountdown();
			return;
		}
		if(slots != null)
		{
			for(S s : slots)
			{
				s.stopCountdown();
			}
		}
		if(turnDuration > 0) // wait slot
		{
			if(slot != null) // set for a specified slot
			{
				setSlotTurn(slotId, turnDuration, matchDuration, slot);
			}
			else
			{
				setTableTurn(turnDuration, matchDuration);
			}
		}
		else if(turnDuration < 0) // exclude slot
		{
			setExcludeSlotTurn(-turnDuration, matchDuration, slot);
		}
	}

	/**
	 * slot may be null, and then every seated slot gets the turn. A match duration of 0 or less
	 * leaves the match timers alone.
	 */
	protected void setExcludeSlotTurn(long turnDuration, long matchDuration, S slot)
	{
		if(slots == null) return;

		for(S s : slots)
		{
			if(s.getPlayer() == null) continue;
			if(s != slot)
			{
				s.setTurnDuration(turnDuration, null);
				if(matchDuration > 0)
				{
					s.setMatchDuration(matchDuration);
				}
			}
		}
	}

	/**
	 * currentTurnSlotId is recorded even when the slot is empty, but only a seated slot shows a
	 * countdown.
	 */
	protected void setSlotTurn(byte slotId, long turnDuration, long matchDuration, S slot)
	{
		if(slot.getPlayer() != null)
		{
			slot.setTurnDuration(turnDuration, null);
			if(matchDuration > 0)
			{
				slot.setMatchDuration(matchDuration);
			}
		}
		currentTurnSlotId = slotId;
	}

	/**
	 * Gives every seated slot the same turn countdown, for phases in which all players act at
	 * once.
	 */
	protected void setTableTurn(long turnDuration, long matchDuration)
	{
		if(slots == null) return;

		for(S s : slots)
		{
			if(s.getPlayer() != null)
			{
				s.setTurnDuration(turnDuration, null);
				if(matchDuration > 0)
				{
					s.setMatchDuration(matchDuration);
				}
			}
		}
	}

	/**
	 * The reply is read strictly in this order: state block, table block, match points, board
	 * data, two skipped bytes, then a count of attribute pairs. Each reader must consume exactly
	 * its own fields. A failure while reading the attributes is caught, so whatever pairs were
	 * read are kept, and updateTableAttrs, loaded and handler registration still run. Push
	 * handlers are registered only after the snapshot, so pushes apply on top of a complete table.
	 */
	protected void load() throws Exception
	{
		Artist.hideMatchCountdown(this);
		OutboundMessage os = new OutboundMessage("GET_TABLE_DATA_EX");
		os.writeAscii("");
		GU.send(os, new ResponseProcessor()
		{
			@Override
			public void process(InboundMessage is) throws Exception
			{
				loadStateData(is);
				loadTableData(is);
				loadPlayerMatchPoint(is);
				loadBoardData(is, false);
				// These two bytes are read only to move past them; their values are not used.
				is.readByte();
				is.readByte();

				Map<String, String> attrs = new LinkedHashMap<String, String>();
				try
				{
					byte attrCount = is.readByte();
					for(byte i = 0; i < attrCount; i++)
					{
						attrs.put(is.readAscii(), is.readString());
					}
					GU.getCPlayer().setTableAttrs(attrs);
				}
				catch(Exception e)
				{
					GU.handleException(e);
				}
				updateTableAttrs();
				loaded = true;
				doCreateHandlers();
			};
		}, true, true);

	}

	/**
	 * In live play, the load chain starts from the LIST_TABLE_PLAYER reply; in replay mode,
	 * nothing is requested and no push handler is registered here.
	 */
	@Override
	public void createHandlers() throws Exception
	{
		super.createHandlers();

		if(!replaying)
		{
			GU.send(new OutboundMessage("LIST_TABLE_PLAYER"), new ResponseProcessor()
			{
				@Override
				public void process(InboundMessage is) throws Exception
				{
					// The fields are read in the order they are sent, which differs from
					// PLAYER_ENTERED: the male flag is here, and level arrives as a short that is
					// cut to a byte. Each player is fed through playerEntered with slot id 4, so
					// every listed player lands in tablePlayers and triggers the entered callback.
					short playerCount = is.readShort();
					for(short i = 0; i < playerCount; i++)
					{
						PlayerData playerData = new PlayerData();
						playerData.setPlayerId(is.readLong());
						playerData.setFullName(is.readString());
						playerData.setMale(is.readByte() == 1);
						playerData.setChipBalance(is.readLong());
						playerData.setStarBalance(is.readLong());
						playerData.setScore(is.readLong());
						playerData.setLevel((byte) is.readShort());
						playerData.setAvatar(is.readAscii());
						playerData.setAvatarId(is.readShort());
						playerData.setOnline(is.readByte() == 1);
						playerEntered((byte) 4, playerData);
					}
					Artist.updateTablePlayerCount(AbstractGameTable.this, tablePlayers.size());

					final CPlayer cPlayer = GU.getCPlayer();
					// If the wanted mode differs from the current one, the mode change comes
					// first. load is used as both success and failure callback, so the snapshot is
					// always fetched either way.
					if(cPlayer.getTargetMode() != cPlayer.getCurrentMode())
					{
						Callback onSuccess = new Callback()
						{
							@Override
							public void call() throws Exception
							{
								load();
							}
						};

						changeClientMode(cPlayer.getTargetMode(), onSuccess, onSuccess);
					}
					else
					{
						load();
					}

				}
			}, false, false);
		}
	}

	/**
	 * The current mode is stored only on success, and the current state is then entered again so
	 * the buttons are rebuilt and placed. The handler returns the success flag unchanged. On
	 * failure only eBack runs.
	 */
	public void changeClientMode(final byte clientMode, Callback cBack, Callback eBack) throws Exception
	{
		OutboundMessage os = new OutboundMessage("SET_CLIENT_MODE");
		os.writeByte(clientMode);

		ResponseHandler handler = (response, success, message) ->
		{
			if(success)
			{
				GU.getCPlayer().setCurrentMode(clientMode);
				if(state != null)
				{
					enterState(state);
					updateStateButton();
				}
				if(cBack != null) cBack.call();
			}
			else
			{
				if(eBack != null) eBack.call();
			}

			return success;
		};

		GU.send(os, handler, false, true);
	}

	/**
	 * Registers every push handler. Each handler reads all its fields in wire order before it
	 * checks for a missing slot or ui, so a skipped update still consumes its bytes. With no
	 * client, nothing is registered.
	 */
	public void doCreateHandlers()
	{
		AbstractWebSocketClient client = GU.getWebSocketClient();
		if(client == null) return;

		// SHOW_EMOTION handler
		client.registerHandler("SHOW_EMOTION", (command, is) ->
		{
			byte slotId = is.readByte();
			byte emoticonId = is.readByte();
			if(ui == null) return;
			S slot = getSlot(slotId);
			if(slot != null)
			{
				slot.displayEmoticon(emoticonId);
			}
		});

		// ANIMATE_EARNED handler
		client.registerHandler("ANIMATE_EARNED", (command, is) ->
		{
			byte slotId = is.readByte();
			long earned = is.readInt();
			S slot = getSlot(slotId);
			if(slot != null)
			{
				slot.animateEarned(earned);
			}
		});

		// SET_PLAYER_POINT handler
		client.registerHandler("SET_PLAYER_POINT", (command, is) ->
		{
			byte slotId = is.readByte();
			int point = is.readInt();
			S slot = getSlot(slotId);
			if(slot != null)
			{
				slot.setPoint(point);
			}
		});

		// SET_PLAYER_STATUS handler
		client.registerHandler("SET_PLAYER_STATUS", (command, is) ->
		{
			byte slotId = is.readByte();
			String status = is.readAscii();

			S slot = getSlot(slotId);
			if(slot != null)
			{
				slot.setStatus(status, -1);
			}
		});

		// KICK_PLAYER handler
		client.registerHandler("KICK_PLAYER", (command, is) ->
		{
			// The leading byte is skipped. The kicked player is sent back into the enclosing room,
			// and the message is shown only after that room has opened.
			is.readByte();
			String m = is.readString();

			Room room = findRoom();

			findZone().requestEnterChild(room.getId(), "", (byte) 0, () ->
			{
				findZone().createChildPlace(room.getId()).open("right", () ->
				{
					GU.alert(m, 0);
				}, false);
			}, null);
		});

		// ENTER_STATE handler
		client.registerHandler("ENTER_STATE", (command, is) ->
		{
			// An unknown state id gives null, so enterState removes the buttons and keeps the old
			// state.
			byte stateId = is.readByte();
			enterState(stateById.get(stateId));
			updateStateButton();
		});

		// SET_TURN handler
		client.registerHandler("SET_TURN", (command, is) ->
		{
			byte slotId = is.readByte();
			short duration = is.readShort();
			// Slot id -2 carries only the match countdown and no match duration field, so the
			// handler returns before reading one. Durations arrive in seconds; for example, 15
			// becomes 15000 ms.
			if(slotId == -2) // match countdown
			{
				if(duration > 0)
				{
					Artist.showMatchCountdown(AbstractGameTable.this, duration * 1000, GU.getString("COUNTDOWN_BEGIN"), GU.getString("COUNTDOWN_END"));
				}
				else
				{
					Artist.hideMatchCountdown(AbstractGameTable.this);
				}
				return;
			}
			short matchDuration = is.readShort();
			setTurn(slotId, duration * 1000, matchDuration * 1000);
		});

		// SLOT_IN_TABLE_CHANGED handler
		client.registerHandler("SLOT_IN_TABLE_CHANGED", (command, is) ->
		{
			// An empty full name reports a vacated slot. If that slot was the current player's
			// seat, the player is unseated and the match countdown is hidden. A report carrying
			// the current player's id seats them there and forces the slot layout.
			String fullName = is.readString();
			byte slotId = is.readByte();
			long starBalance = is.readLong();
			long chipBalance = is.readLong();
			byte level = is.readByte();
			short avatarId = is.readShort();
			String avatarUrl = is.readAscii();
			boolean male = is.readByte() == 1;
			boolean owner = is.readByte() == 1;
			long playerId = is.readLong();
			long score = is.readLong();
			S slot = getSlot(slotId);
			if(slot != null)
			{
				if(GU.getCPlayer().getId() == playerId)
				{
					setCPlayerSlotId(slotId, true);
				}
				else if(fullName.isEmpty())
				{
					if(cPlayerSlotId >= 0 && cPlayerSlotId == slotId)
					{
						setCPlayerSlotId((byte) -1, true);
						Artist.hideMatchCountdown(AbstractGameTable.this);
					}
				}

				// A full state rebuild is forced only when a new occupant replaces an old one and
				// is owner, or when the existing occupant becomes owner. A new player in an empty
				// slot only plays a sound.
				boolean forceLayout = false;
				if(slot.getPlayer() != null)
				{
					if(slot.getPlayer().getPlayerId() != playerId)
					{
						// a new player comes to an occupied slot
						GU.playSound("door_close");
						slot.setPlayer(null);
						forceLayout = owner;
					}
					else if(owner && !slot.getPlayer().isOwner())
					{
						// the current player of the slot becomes the owner
						forceLayout = true;
					}
				}
				else
				{
					// a new player comes
					GU.playSound("ready");
				}

				slot.updatePlayer(playerId, fullName, male, avatarUrl, avatarId, chipBalance, level, starBalance, score, owner);

				if(owner)
				{
					// at the same time, only one player is the owner
					if(slots != null)
					{
						for(S s : slots)
						{
							if(s != slot && s.getPlayer() != null)
							{
								s.getPlayer().setOwner(false);
							}
						}
					}
				}

				if(forceLayout)
				{
					if(state != null)
					{
						enterState(state);
						updateStateButton();
					}
				}
			}
		});

		// OWNER_CHANGED handler
		client.registerHandler("OWNER_CHANGED", (command, is) ->
		{
			// Every seated slot's owner flag is set from a single id comparison, so an id that
			// matches no seated slot leaves no owner. The state is then entered again so that
			// owner-only commands appear or disappear.
			ownerSlotId = is.readByte();
			if(slots != null)
			{
				for(S s : slots)
				{
					if(s.getPlayer() == null) continue;
					s.getPlayer().setOwner(s.getId() == ownerSlotId);
				}
			}
			if(state != null)
			{
				enterState(state);
				updateStateButton();
			}
			ownerSlotIdChanged(true);
		});

		// START_MATCH handler
		client.registerHandler("START_MATCH", (command, is) ->
		{
			// Statuses and match timers are cleared first. Match points are read before
			// matchStarted reads the board, which matches the message layout. A seated player
			// enters the begin state; a viewer enters "viewTable".
			Artist.hideMatchCountdown(AbstractGameTable.this);
			if(slots != null)
			{
				for(S s : slots)
				{
					s.setStatus(null, -1);
					s.setMatchDuration(-1);
				}
			}

			GU.playSound("start_match");
			loadPlayerMatchPoint(is);
			matchStarted(is);
			if(getCPlayerSlotId() >= 0)
			{

				enterState(stateById.get(beginStateId));
			}
			else
			{
				enterState(stateByCode.get("viewTable"));
			}
			updateStateButton();
		});

		// GAMEOVER handler
		client.registerHandler("GAMEOVER", (command, is) ->
		{
			playing = false;
			// myGrade stays -1 unless a result row belongs to the current player's seat, which
			// selects the "completed" sound below.
			List<SlotResult> slotResults = new LinkedList<SlotResult>();
			byte myGrade = -1;
			long myId = GU.getCPlayer().getId();
			byte size = is.readByte();
			for(byte i = 0; i < size; i++)
			{
				byte slotId = is.readByte();
				byte grade = is.readByte();
				long earned = is.readLong();

				slotResults.add(new SlotResult(slotId, grade, earned));

				S slot = getSlot(slotId);
				if(slot != null)
				{
					Player player = slot.getPlayer();
					if(player != null && myId == player.getPlayerId()) myGrade = grade;
					showSlotEnding(slot, grade, earned);
				}
			}

			String matchTitle = is.readString();
			long matchTime = is.readLong();
			// The rest of the stream is handed to matchFinished, so the result dialog reads
			// whatever follows the title and time.
			matchFinished(is, slotResults, matchTitle, matchTime);

			if(getCPlayerSlotId() >= 0)
			{

				enterState(stateByCode.get("waitStart"));
			}
			else
			{
				enterState(stateByCode.get("viewTable"));
			}
			updateStateButton();

			// Grade 10 plays draw, 11 plays win and 12 plays lost. Of the others, 1 and anything
			// above 4 play win, negative plays completed, and 0, 2, 3 and 4 play lost. For
			// example, grade 6 plays win and grade 3 plays lost.
			if(myGrade == 10) GU.playSound("draw");
			else if(myGrade == 11) GU.playSound("win");
			else if(myGrade == 12) GU.playSound("lost");
			else if(myGrade == 1 || myGrade > 4) GU.playSound("win");
			else if(myGrade < 0) GU.playSound("completed");
			else GU.playSound("lost");

			presentMyGrade(myGrade);
		});

		// CONFIG handler
		client.registerHandler("CONFIG", (command, is) ->
		{
			// The attribute map is replaced as a whole, and updateTableAttrs is skipped when the
			// stored map ends up empty.
			byte attrCount = is.readByte();
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			for(byte i = 0; i < attrCount; i++)
			{
				String k = is.readAscii();
				String v = is.readString();

				attrs.put(k, v);
			}
			GU.getCPlayer().setTableAttrs(attrs);
			if(GU.getCPlayer().getTableAttrs().isEmpty()) return;
			updateTableAttrs();
		});

		// PLAYER_ENTERED handler
		client.registerHandler("PLAYER_ENTERED", (command, is) ->
		{
			byte slotId = is.readByte();
			// Field order and widths differ from LIST_TABLE_PLAYER: there is no male flag, avatar
			// id and level arrive as ints and are narrowed, and star balance comes last.
			PlayerData playerData = new PlayerData();
			playerData.setPlayerId(is.readLong());
			playerData.setFullName(is.readString());
			playerData.setChipBalance(is.readLong());
			playerData.setScore(is.readLong());
			playerData.setAvatar(is.readAscii());
			playerData.setAvatarId((short) is.readInt());
			playerData.setLevel((byte) is.readInt());
			playerData.setOnline(is.readByte() == 1);
			playerData.setStarBalance(is.readLong());
			playerEntered(slotId, playerData);
		});

		// PLAYER_EXITED handler
		client.registerHandler("PLAYER_EXITED", (command, is) ->
		{
			byte slotId = is.readByte();
			long playerId = is.readLong();
			// Only slot ids 4 and above are tracked here. The exit callback fires only for a known
			// id, but the count is refreshed either way.
			if(slotId >= 4)
			{
				if(tablePlayers.containsKey(playerId))
				{
					handleTablePlayerExited(playerId);
				}
				tablePlayers.remove(playerId);
				Artist.updateTablePlayerCount(AbstractGameTable.this, tablePlayers.size());
			}
		});

		// CLIENT_MODE_CHANGED handler
		client.registerHandler("CLIENT_MODE_CHANGED", (command, is) ->
		{
			long playerId = is.readLong();
			byte clientMode = is.readByte();
			S slot = getSlotByPlayerId(playerId);
			if(slot != null)
			{
				slot.setClientMode(clientMode);
			}
		});
	}

	/**
	 * The status key is "grade" followed by the number, so grade 2 shows "grade2". Subclasses can
	 * switch off the status through shouldShowPlayerStatusOnGameOver, but the earned amount is
	 * always animated.
	 */
	protected void showSlotEnding(S slot, byte grade, long earned)
	{
		if(shouldShowPlayerStatusOnGameOver())
		{
			slot.setStatus("grade" + grade, -1);
		}
		slot.animateEarned(earned);
	}

	/**
	 * Only grades 1, 5, 6, 7, 8 and 11 get a large animation, named like "grade11_big"; every
	 * other grade shows none.
	 */
	protected void presentMyGrade(byte myGrade)
	{
		if(myGrade == 1 || myGrade == 11 || myGrade == 5 || myGrade == 6 || myGrade == 7 || myGrade == 8)
		{
			GU.showAnimation("grade" + myGrade + "_big", null);
		}
	}

	protected void matchFinished(InboundMessage is, List<SlotResult> slotResults, String matchTitle, long matchTime)
	{
		matchResultDialog = Artist.showMatchResult(this, is, slotResults, matchTitle, matchTime);
	}

	/**
	 * The current player's balances are synced whatever the slot id. For slot id 4 and above, a
	 * player already in the map fires the exit callback before the enter callback. Putting the
	 * entry again keeps its original place in the LinkedHashMap.
	 */
	protected void playerEntered(byte slotId, PlayerData playerData) throws Exception
	{
		if(playerData.getPlayerId() == GU.getCPlayer().getId())
		{
			GU.getCPlayer().setChipBalance(playerData.getChipBalance());
			GU.getCPlayer().setStarBalance(playerData.getStarBalance());
		}
		if(slotId >= 4)
		{
			if(tablePlayers.containsKey(playerData.getPlayerId()))
			{
				handleTablePlayerExited(playerData.getPlayerId());
			}

			handleTablePlayerEntered(playerData);

			tablePlayers.put(playerData.getPlayerId(), playerData);
			Artist.updateTablePlayerCount(this, tablePlayers.size());
		}
	}

	protected void handleTablePlayerEntered(PlayerData playerData) throws Exception
	{
		if(tablePlayerEnteredHandler != null)
		{
			tablePlayerEnteredHandler.call(playerData);
		}
	}

	protected void handleTablePlayerExited(long playerId) throws Exception
	{
		if(tablePlayerExitedHandler != null)
		{
			tablePlayerExitedHandler.call(playerId);
		}
	}

	/**
	 * Unregisters the same commands that doCreateHandlers registers; a new handler added there
	 * must be added here too.
	 */
	@Override
	public void destroyHandlers()
	{
		super.destroyHandlers();
		AbstractWebSocketClient client = GU.getWebSocketClient();
		if(client == null) return;
		client.unregisterHandler("ANIMATE_EARNED");
		client.unregisterHandler("SHOW_EMOTION");
		client.unregisterHandler("SET_PLAYER_POINT");
		client.unregisterHandler("SET_PLAYER_STATUS");
		client.unregisterHandler("KICK_PLAYER");
		client.unregisterHandler("ENTER_STATE");
		client.unregisterHandler("SET_TURN");
		client.unregisterHandler("SLOT_IN_TABLE_CHANGED");
		client.unregisterHandler("OWNER_CHANGED");
		client.unregisterHandler("START_MATCH");
		client.unregisterHandler("GAMEOVER");
		client.unregisterHandler("CONFIG");
		client.unregisterHandler("PLAYER_ENTERED");
		client.unregisterHandler("PLAYER_EXITED");
		client.unregisterHandler("CLIENT_MODE_CHANGED");
		client.unregisterHandler("SET_CLIENT_MODE");
	}

	/**
	 * Each state is sent as id, code, one more byte and a command count. Each command is sent as
	 * position, code, name and two flag bytes. waitResult is forced true for every server command.
	 * After the states comes the begin state id. Commands are then grouped by position in their
	 * sent order, and the added "viewTable" state has no commands, so entering it shows no
	 * buttons.
	 */
	public void loadStateData(InboundMessage is) throws Exception
	{
		stateById = new HashMap<Byte, State>();
		stateByCode = new HashMap<String, State>();

		// States with commands
		byte size = is.readByte();
		for(byte i = 0; i < size; i++)
		{
			State state = new State(is.readByte(), is.readAscii(), is.readByte());
			byte commandCount = is.readByte();
			StateCommand command;
			for(byte j = 0; j < commandCount; j++)
			{
				command = new StateCommand(is.readByte(), is.readAscii(), is.readString());
				command.waitResult = true;
				command.fillBoardState = is.readByte() == 1;
				command.takeConfirmation = is.readByte() == 1;
				state.commands.add(command);
			}
			stateById.put(state.id, state);
			stateByCode.put(state.code, state);
		}

		// Begin state
		beginStateId = is.readByte();

		// Extra state used when viewing the table
		State state = new State((byte) 1, "viewTable", (byte) 1);

		stateById.put(state.id, state);
		stateByCode.put(state.code, state);

		// Organize commands into same position groups
		for(State s : stateById.values())
		{
			s.commandsByPosition = new HashMap<Byte, List<StateCommand>>();
			for(byte i = 0; i < s.commands.size(); i++)
			{
				StateCommand command = s.commands.get(i);
				List<StateCommand> commandGroup = s.commandsByPosition.get(command.position);
				if(commandGroup == null)
				{
					commandGroup = new LinkedList<StateCommand>();
					s.commandsByPosition.put(command.position, commandGroup);
				}
				commandGroup.add(command);
			}
		}
	}

	/**
	 * Seats are emptied first, then refilled from the snapshot with slotPositionReady false. Turn
	 * and match times come in seconds; for example, 20 becomes 20000 ms. A zero turn time skips
	 * setTurn entirely. The state is entered last, after the seats and turn are in place.
	 */
	public void loadTableData(InboundMessage is) throws Exception
	{
		removeAllPlayers();

		byte anchorSlotId = is.readByte();
		setCPlayerSlotId(anchorSlotId, false);
		playing = is.readByte() == 1;

		byte size = is.readByte();

		for(byte i = 0; i < size; i++)
		{
			byte slotId = is.readByte();
			long playerId = is.readLong();
			String fullName = is.readString();
			short avatarId = is.readShort();
			String avatarUrl = is.readAscii();
			boolean male = is.readByte() == 1;

			long starBalance = is.readLong();
			long score = is.readLong();

			long chipBalance = is.readLong();
			byte level = is.readByte();
			boolean owner = is.readByte() == 1;

			updatePlayer(slotId, playerId, fullName, male, avatarUrl, avatarId, chipBalance, level, starBalance, score, owner, false);
		}

		currentTurnSlotId = is.readByte();
		long timeout = is.readShort() * 1000;
		long timeout2 = is.readShort() * 1000;

		if(timeout > 0)
		{
			setTurn(currentTurnSlotId, timeout, timeout2);
		}

		byte stateId = is.readByte();

		enterState(stateById.get(stateId));
		updateStateButton();
	}

	/**
	 * Points for unknown slot ids are still read and dropped, so the stream stays aligned.
	 */
	public void loadPlayerMatchPoint(InboundMessage is) throws Exception
	{
		byte size = is.readByte();
		for(byte i = 0; i < size; i++)
		{
			byte slotId = is.readByte();
			int point = is.readInt();

			S slot = getSlot(slotId);

			if(slot != null)
			{
				slot.setPoint(point);
			}
		}
	}

	/**
	 * Old buttons are taken off the stage before both maps are replaced, so no stale button stays
	 * clickable. On null the maps stay empty and state is kept. Buttons are built for every
	 * position, but only those whose command code is returned by getVisibleCommandCodes are added
	 * to ui. Placement is left to updateStateButton, which callers run next.
	 */
	public void enterState(State state)
	{
		if(stateButtonByCommandCode != null)
		{
			for(Button b : stateButtonByCommandCode.values())
			{
				b.remove();
			}
		}

		if(stateButtonByPosition != null)
		{
			for(Button b : stateButtonByPosition.values())
			{
				b.remove();
			}
		}
		stateButtonByCommandCode = new HashMap<String, Button>();
		stateButtonByPosition = new HashMap<Byte, Button>();
		

		if(state == null) return;
		this.state = state;

		// Create state buttons by position
		for(Map.Entry<Byte, List<StateCommand>> entry : state.commandsByPosition.entrySet())
		{
			Byte position = entry.getKey();
			List<StateCommand> commandGroup = entry.getValue();

			stateButtonByPosition.put(position, createStateButton(position, commandGroup));

		}

		Group ui = this.ui;
		if(ui == null) return;

		Map<String, Button> buttonByCode = getStateButtonByCommandCode();
		String codes[] = getVisibleCommandCodes();

		Button b;

		for(int i = 0; i < codes.length; i++)
		{
			b = buttonByCode.get(codes[i]);
			if(b != null)
			{
				ui.addActor(b);
			}
		}
	}

	/**
	 * Only positions 1 and 2 are placed: position 1 is left-aligned 16 px from the left edge and
	 * position 2 right-aligned 16 px from the right, both at y 50. Buttons at other positions keep
	 * whatever position they have.
	 */
	public void updateStateButton()
	{

		Map<Byte, Button> buttonByPosition = getStateButtonByPosition();
		if(buttonByPosition == null) return;
		Button b;
		b = buttonByPosition.get((byte) 1);
		if(b != null)
		{
			b.setPosition(16, 50, Align.left);
		}

		b = buttonByPosition.get((byte) 2);
		if(b != null)
		{
			b.setPosition(GU.clientWidth() - 16, 50, Align.right);
		}
	}

	/**
	 * Each command gets its own button, registered by code. With a single command, that same
	 * button is returned for the position. With several, or with none, an extra button is returned
	 * that opens a picker dialog listing the group.
	 */
	public Button createStateButton(byte position, List<StateCommand> commands)
	{
		for(StateCommand command : commands)
		{
			Button b = createStateButton(position, command);
			stateButtonByCommandCode.put(command.code, b);

			if(commands.size() == 1) return b;
		}

		Button b = createStateButton(getCommandTitle(null, null), getStateButtonStyle(position, null));

		GU.addClickCallback(b, () ->
		{
			showButtonGroup(commands);
		});

		return b;
	}

	/**
	 * A click fires this command through fireStateCommand, with the style chosen by position and
	 * code.
	 */
	public Button createStateButton(byte position, final StateCommand command)
	{
		Button b = createStateButton(getCommandTitle(command.code, command.name), getStateButtonStyle(position, command.code));
		GU.addClickCallback(b, () ->
		{
			fireStateCommand(command);
		});
		return b;
	}

	public Button createStateButton(String title, String style)
	{
		return new VisTextButton(title, style);
	}

	/**
	 * Looks up a key such as "COMMAND_TITLE.3.start" for zone id 3 and code "start", and falls
	 * back to defaultTitle when the lookup is null or empty.
	 */
	public String getCommandTitle(String code, String defaultTitle)
	{
		String title = GU.getString("COMMAND_TITLE." + findZone().getId() + "." + code);
		if(title == null || title.isEmpty())
		{
			title = defaultTitle;
		}
		return title;
	}

	public String getStateButtonStyle(byte position, String customCode)
	{
		return Artist.getStateButtonStyle(getCurrentGameId(), position, customCode);
	}

	/**
	 * A local action runs instead of any message, and an empty code does nothing. With waitResult,
	 * failures are sent to handleStateError; without it, no response handler is given. With
	 * takeConfirmation, the send waits for the user to press OK. With fillBoardState, the subclass
	 * fills the message before sending.
	 */
	public void fireStateCommand(StateCommand command) throws Exception
	{
		if(command.action != null)
		{
			command.action.call();
			return;
		}
		if(command.code.isEmpty()) return;

		final OutboundMessage os = new OutboundMessage(translateStateCommand(command.code));

		Callback callback = () ->
		{
			ResponseHandler responseHandler = null;

			if(command.waitResult)
			{
				responseHandler = (main, success, message) ->
				{
					if(!success)
					{
						return handleStateError(message);
					}

					return true;
				};
			}

			if(command.takeConfirmation)
			{
				final ResponseHandler _responseHandler = responseHandler;
				// The confirmation text comes from "COMMAND_<code>", and the command name is used
				// when that lookup is empty or returns the key itself. The result is put into the
				// "<%p>" placeholder of CONFIRM_COMMAND.
				String confirmationMsgKey = "COMMAND_" + command.code;
				String confirmationMsgValue = GU.getString(confirmationMsgKey);
				if(confirmationMsgValue.isEmpty() || confirmationMsgValue.equals(confirmationMsgKey))
				{
					confirmationMsgValue = command.name;
				}
				GU.confirm(StringUtil.replaceAll(GU.getString("CONFIRM_COMMAND"), "<%p>", confirmationMsgValue), "OK", "CANCEL", () ->
				{
					GU.send(os, _responseHandler, true, true);
				});
			}
			else
			{
				GU.send(os, responseHandler, true, true);
			}
		};

		if(command.fillBoardState)
		{
			fillBoardState(os, callback);
		}
		else
		{
			callback.call();
		}
	}

	/**
	 * The identity mapping lets subclasses send a different message name than the state command
	 * code.
	 */
	protected String translateStateCommand(String code)
	{
		return code;
	}

	/**
	 * Shows the error for 3 seconds and returns true to the response handler.
	 */
	protected boolean handleStateError(String message)
	{
		displayMessage(message, "large", 3f);
		return true;
	}

	/**
	 * Returns null without a ui. The label is capped at 60% of the client width, and the
	 * background is the larger of 1.5 times the label width and 480 px, with 24 px more height.
	 * The animation uses the whole duration: grow over a quarter, hold for half, then fade while
	 * growing to scale 2 over the last quarter, and then the group removes itself. For example, 3
	 * s gives 0.75, 1.5 and 0.75 s. Touch is disabled so taps pass through.
	 */
	public Group displayMessage(String message, String style, float duration)
	{
		Group panel = getUI();
		if(panel == null) return null;

		Label.LabelStyle labelStyle = VisUI.getSkin().get(style, Label.LabelStyle.class);
		VisImage bg = new VisImage(GU.getDrawable("title_bg"));
		VisLabel label = new VisLabel(message, labelStyle);
		label.setColor(new Color(0xFFCC00FF));
		label.setAlignment(Align.center);
		label.setWrap(true);
		if(label.getWidth() > GU.clientWidth() * 0.6f)
		{
			label.setWidth(GU.clientWidth() * 0.6f);
		}
		label.layout();
		label.setPosition(0, 0, Align.center);

		Group group = new Group();

		group.setOrigin(Align.center);

		bg.setSize(Math.max(label.getWidth() * 1.5f, 480), label.getHeight() + 24);
		bg.setPosition(0, 0, Align.center);

		group.addActor(bg);
		group.addActor(label);

		group.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		group.setScale(0, 0);
		panel.addActor(group);

		ScaleToAction a1 = Actions.scaleTo(0, 0);

		float dur1 = duration / 4;
		float dur2 = duration / 2;

		group.addAction(Actions.sequence(a1, Actions.scaleTo(1, 1, dur1), Actions.delay(dur2), Actions.parallel(Actions.alpha(0, dur1), Actions.scaleTo(2, 2, dur1)), Actions.removeActor()));
		group.setTouchable(Touchable.disabled);
		return group;
	}

	/**
	 * Each button fades the dialog out before firing its command, so the picker closes even if the
	 * command opens its own confirmation.
	 */
	public void showButtonGroup(final List<StateCommand> commands)
	{
		GU.showDialog(new AppDialog(GU.getString("SELECT_COMMAND"), true)
		{
			@Override
			protected void createUI(Table table)
			{
				for(final StateCommand command : commands)
				{
					final VisTextButton b = new VisTextButton(command.name, "btn_cyan");
					GU.addClickCallback(b, () ->
					{
						fadeOut();
						AbstractGameTable.this.fireStateCommand(command);
					});
					getContentTable().add(b).width(192).height(64).row();
				}
			}
		});
	}

	/**
	 * False when the current player holds no seat or the seat is empty.
	 */
	public boolean currentPlayerIsTableOwner()
	{
		S slot = getSlotByPlayerId(GU.getCPlayer().getId());
		return slot != null && slot.getPlayer() != null && slot.getPlayer().isOwner();
	}

	/**
	 * changedType is used as a slot id, so a value matching no seat only updates the base class.
	 * Hold balances are copied only when that seat belongs to the current player.
	 */
	@Override
	public void handleBalanceChange(byte changedType, long chipBalance, long starBalance, long chipHoldBalance, long starHoldBalance)
	{
		super.handleBalanceChange(changedType, chipBalance, starBalance, chipHoldBalance, starHoldBalance);

		S slot = getSlot(changedType);
		if(slot != null && slot.getPlayer() != null)
		{
			slot.getPlayer().setChipBalance(chipBalance);
			slot.getPlayer().setStarBalance(starBalance);
			if(slot.getPlayer().getPlayerId() == GU.getCPlayer().getId())
			{
				GU.getCPlayer().setChipBalance(chipBalance);
				GU.getCPlayer().setStarBalance(starBalance);

				GU.getCPlayer().setChipHoldBalance(chipHoldBalance);
				GU.getCPlayer().setStarHoldBalance(starHoldBalance);
			}
		}
	}

	/**
	 * The reply holds the bet amount, the competitors and then the move rows, each split on ";".
	 * The local list shadows the replayData field and is handed to prepareReplaying. createUI runs
	 * only after parsing, and the table ui is then embedded full-screen in an exclusive dialog.
	 */
	public void replay(long replayTransId, String replayGameId, String replayMatchTitle) throws Exception
	{
		this.replaying = true;
		this.replayTransId = replayTransId;
		this.replayGameId = replayGameId;
		this.replayMatchTitle = replayMatchTitle;
		OutboundMessage os = new OutboundMessage("GET_MATCH_DATA");
		os.writeLong(replayTransId);
		os.writeAscii(replayGameId);
		GU.send(os, new ResponseProcessor()
		{
			@Override
			public void process(InboundMessage is) throws Exception
			{
				List<Competitor> comps = new LinkedList<Competitor>();
				replayBetAmount = is.readInt();
				byte playerCount = is.readByte();
				long playerId;
				long chipBalance;
				long starBalance;
				long score;
				String fullName;
				short avatarId;
				String avatarUrl;
				String title;
				boolean male;
				byte level;

				for(byte i = 0; i < playerCount; i++)
				{
					playerId = is.readLong();
					fullName = is.readAscii();
					avatarId = is.readShort();
					avatarUrl = is.readAscii();
					male = is.readByte() == 1;
					chipBalance = is.readLong();
					starBalance = is.readLong();
					score = is.readInt();
					level = is.readByte();
					title = is.readString();
					Competitor c = new Competitor(playerId, fullName, title, avatarId, avatarUrl, male, chipBalance, starBalance, (int) score, level);
					comps.add(c);
				}

				short replayDataSize = is.readShort();
				List<String[]> replayData = new ArrayList<String[]>(replayDataSize);
				String rdStr;
				for(short i = 0; i < replayDataSize; i++)
				{
					rdStr = is.readString();
					String[] ts = StringUtil.toStringArray(rdStr, ";");
					replayData.add(ts);

					// Only rows whose second field is "id" are looked at further. When the reply
					// listed no competitors, each such row adds a blank competitor whose id is the
					// third field; for example, a row "x;id;42" adds player 42.
					if(!ts[1].equals("id")) continue;

					if(playerCount <= 0)
					{
						playerId = Long.parseLong(ts[2]);
						comps.add(new Competitor(playerId, "", "", (short) 0, "", true, 0, 0, 0, (byte) 0));
					}
				}

				createUI();
				prepareReplaying(comps, replayData);
				GU.showDialog(new ExclusiveDialog()
				{
					@Override
					protected void layoutUI(boolean animate)
					{
						try
						{
							AbstractGameTable.this.setExitButton(exitButton);
							AbstractGameTable.this.resizeUI(animate);
						}
						catch(Exception e)
						{
							GU.handleException(e);
						}

						AbstractGameTable.this.ui.setSize(GU.clientWidth(), GU.clientHeight());
						AbstractGameTable.this.ui.setPosition(0, 0);
						addActor(AbstractGameTable.this.ui);
					}
				});

				replayShowMatchInfo();
			}
		}, true, true);
	}

	/**
	 * Point labels are removed from every slot because a replay does not show points. The base
	 * version ignores comps and replayData, so subclasses use them.
	 */
	public void prepareReplaying(List<Competitor> comps, List<String[]> replayData) throws Exception
	{
		for(S s : slots)
		{
			s.getPointLabel().remove();
		}
		Artist.prepareReplaying(this);
	}

	/**
	 * Empty hook called once the replay dialog is shown.
	 */
	public void replayShowMatchInfo()
	{

	}

	/**
	 * Command codes whose buttons enterState adds to the stage; codes missing from this array
	 * never show a button.
	 */
	protected abstract String[] getVisibleCommandCodes();

	public void startContinuousReplaying(Callback onNotMoreDataCallback) throws Exception
	{
		replayData.continuous = true;
		replayLoop(onNotMoreDataCallback);
	}

	/**
	 * Each pass applies one move and schedules the next pass after 2 seconds on ui. It stops when
	 * the continuous flag is cleared, or when no move is left, in which case the flag is cleared
	 * and the callback runs. With no ui, nothing is scheduled, so the loop ends after one move
	 * without the callback. Exceptions in a scheduled pass are swallowed, which also ends the
	 * loop.
	 */
	private void replayLoop(final Callback onNotMoreDataCallback) throws Exception
	{
		if(!replayData.continuous) return;

		if(replayData.turn + 1 >= replayData.getNumberOfMove())
		{
			this.replayData.continuous = false;
			onNotMoreDataCallback.call();
			return;
		}

		replayForward(false);

		if(ui != null)
		{
			ui.addAction(Actions.sequence(Actions.delay(2), Actions.run(() ->
			{
				try
				{
					replayLoop(onNotMoreDataCallback);
				}
				catch(Exception e)
				{
					// do nothing;
				}
			})));
		}
	}

	/**
	 * At the last move it shows the ending instead. With playAnimation false it applies exactly
	 * one move; with true it keeps going until the last move. For example, with turn -1 and 5
	 * moves, a false call sets turn to 0 and shows title "1".
	 */
	public void replayForward(boolean playAnimation) throws Exception
	{
		if(replayData.turn + 1 >= replayData.getNumberOfMove())
		{
			replayShowEnding();
			return;
		}

		while(replayData.turn + 1 < replayData.getNumberOfMove())
		{
			replayData.turn++;
			replayDoForward(playAnimation);
			replayShowTurnTitle(replayData.turn);

			if(!playAnimation) break;
		}
	}

	/**
	 * With playAnimation false it undoes one move; with true it undoes down to turn -1. The title
	 * shows the undone move's 1-based number minus one, computed as turn + 1. At turn -1 the loop
	 * does not run.
	 */
	public void replayBackward(boolean playAnimation) throws Exception
	{
		while(replayData.turn >= 0)
		{
			replayData.turn--;
			replayDoBackward(playAnimation);
			replayShowTurnTitle(replayData.turn + 1);

			if(!playAnimation) break;
		}
	}

	public void replayShowEnding()
	{

	}

	protected void replayDoForward(boolean playAnimation) throws Exception
	{
	}

	protected void replayDoBackward(boolean playAnimation) throws Exception
	{
	}

	/**
	 * turnNum is 0-based and shown 1-based, so turn 2 displays "3". Values outside the move range
	 * show nothing.
	 */
	protected void replayShowTurnTitle(int turnNum)
	{
		if(turnNum >= 0 && turnNum < replayData.getNumberOfMove())
		{
			displayNotification(String.valueOf(turnNum + 1), 240);
		}
	}

	/**
	 * The caption spans both columns of the result table at 480 px, wrapped and centred.
	 */
	protected void replayAddCaption(Table table, String caption)
	{
		VisLabel label = new VisLabel(caption, "large");
		label.getColor().set(0x40FF5FFF);
		label.setFontScale(0.8f);
		label.setWrap(true);
		label.setAlignment(Align.center);
		table.add(label).colspan(2).width(480).padTop(8).padBottom(8).row();
	}

	/**
	 * Each piece of the split result becomes its own wrapped row across both columns at 520 px.
	 */
	protected void replayAddMatchResult(VisTable table, String matchResult)
	{
		String[] strings = StringUtil.toStringArray(matchResult, "\\n");
		for(String str : strings)
		{
			VisLabel label = new VisLabel(str);
			label.setWrap(true);
			table.add(label).colspan(2).width(520).row();
		}
	}

	/**
	 * Each line of the title becomes its own centred, wrapped row across both columns.
	 */
	protected void replayAddTitle(Table table, String title)
	{
		String[] strings = StringUtil.toStringArray(title, "\n");
		for(String str : strings)
		{
			VisLabel label = new VisLabel(str);
			label.setWrap(true);
			label.setAlignment(Align.center);
			table.add(label).colspan(2).width(520).row();
		}
	}

	/**
	 * Only the label is looked up as a string key; the value is shown exactly as passed.
	 */
	protected void replayAddMatchAttr(Table table, String labelKey, String valueKey)
	{
		VisLabel label = new VisLabel(GU.getString(labelKey));
		label.getColor().set(0xF8EF01FF);
		VisLabel value = new VisLabel(valueKey);
		table.add(label).right();
		table.add(value).left().row();
	}

	public boolean isContinuousReplaying()
	{
		return replayData.continuous;
	}

	/**
	 * Clearing every ui action also removes a pending replayLoop step, so the loop stops at once
	 * instead of after its delay.
	 */
	public void stopContinuousReplaying()
	{
		if(ui != null) ui.clearActions();
		replayData.continuous = false;
	}

	/**
	 * False whenever the current player holds no seat, because both ids are then -1 or the turn id
	 * differs.
	 */
	public boolean isCPlayerTurn()
	{
		return currentTurnSlotId >= 0 && currentTurnSlotId == getCPlayerSlotId();
	}

	/**
	 * Records whether inactivate switched the player out of mode 1, so reactivate knows to request
	 * mode 1 again.
	 */
	private boolean		inactivated;

	@Override
	public void inactivate()
	{
		if(GU.getCPlayer().getCurrentMode() == 1)
		{
			try
			{
				if(getCPlayerSlotId() >= 0)
				{
					if(slots != null)
					{
						int count = 0;
						for(S s : slots)
						{
							if(s.getPlayer() != null) count++;
						}

						if(count == 1)
						{
							close(null, false);
						}
						else
						{
							changeClientMode((byte) 0, null, null);
						}
					}
					else
					{
						changeClientMode((byte) 0, null, null);
					}
				}
				else
				{
					changeClientMode((byte) 0, null, null);
				}
			}
			catch(Exception e)
			{
				GU.handleException(e);
			}
			inactivated = true;
		}
		else
		{
			inactivated = false;
		}
	}

	@Override
	public void reactivate()
	{
		// Without a client it does nothing. Otherwise it reloads the full snapshot and then
		// restores mode 1 if inactivate had left it; the flag is not reset here.
		if(GU.getWebSocketClient() == null) return;
		try
		{
			load();
		}
		catch(Exception e)
		{
			GU.handleException(e);
		}

		if(inactivated)
		{
			try
			{
				changeClientMode((byte) 1, null, null);
			}
			catch(Exception e)
			{
				GU.handleException(e);
			}
		}
	}

	@Override
	public void showBroadcastMessage(long fromPlayerId, String fromFullName, String message, int type, int dataType, String data) throws Exception
	{
		// Data type 1 shows the emoticon whose number is in data, and a message such as
		// "emoticon#7" shows emoticon 7; parse errors are ignored. Other messages are shown only
		// when the table type is 0, the current player is unseated, or the sender is seated. Data
		// type 2 replaces the text with the quote at index data when that index is in range. Empty
		// text shows nothing; otherwise the base class shows it and the sender's slot shows a
		// call-out.
		String msg = message;
		S slot = getSlotByPlayerId(fromPlayerId);
		if(dataType == 1) // emoticon
		{
			if(slot != null)
			{
				try
				{
					slot.displayEmoticon(Integer.parseInt(data));
				}
				catch(Exception e)
				{
				}
			}

		}
		else if(message.startsWith("emoticon#"))
		{
			if(slot != null)
			{
				try
				{
					int emotionId = Integer.parseInt(message.substring("emoticon#".length()));
					slot.displayEmoticon(emotionId);
				}
				catch(Exception e)
				{
				}
			}
		}
		else
		{
			if(GU.getCPlayer().getTableType() == 0 || getCPlayerSlotId() < 0 || getSlotByPlayerId(fromPlayerId) != null)
			{
				if(dataType == 2) // quote
				{
					try
					{
						int quoteIndex = Integer.parseInt(data);
						if(quoteIndex >= 0 && quoteIndex < AbstractApp.quotes.size())
						{
							msg = AbstractApp.quotes.get(quoteIndex);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

				}

				if(msg != null && !msg.isEmpty())
				{
					super.showBroadcastMessage(fromPlayerId, fromFullName, msg, type, dataType, data);
					if(slot != null)
					{
						slot.displayCallOut(msg);
					}
				}
			}
		}

	}

	@Override
	protected void debug(List<String> commands) throws Exception
	{
		// The base class sees the command first; then the first word selects one of the debug
		// helpers below, and unknown words do nothing here.
		super.debug(commands);
		switch(commands.get(0))
		{
		case "displayCallOut":
		{
			debugDisplayCallOut(commands);
		}
			break;

		case "matchCountDown":
		{
			debugMatchCountDown(commands);
		}
			break;

		case "enterState":
		{
			debugEnterState(commands);
		}
			break;

		case "fillSlot":
		{
			debugFillSlot(commands);
		}
			break;

		case "presentMyGrade":
		{
			debugPresentMyGrade(commands);
		}
			break;

		case "debugShowSlotEnding":
		{
			debugShowSlotEnding(commands);
		}
			break;

		case "displayEmoticon":
		{
			debugDisplayEmoticon(commands);
		}
			break;

		case "stateButton":
		{
			debugStateButton(commands);
		}
			break;

		case "setSlotAttr":
		{
			debugSetSlotAttr(commands);
		}
			break;

		case "setSlotIcon":
		{
			debugSetSlotIcon(commands);
		}
			break;

		case "animateEarned":
		{
			debugAnimateEarned(commands);
		}
			break;

		case "presentAnimation":
		{
			debugPresentAnimation(commands);
		}
			break;
		}
	}

	/**
	 * Every visible code gets its own random position from 0 to count-1, so each group holds one
	 * command and each button is added to ui directly. ui must exist.
	 */
	protected void debugStateButton(List<String> commands)
	{
		if(stateButtonByPosition != null)
		{
			for(Button b : stateButtonByPosition.values())
			{
				b.remove();
			}
		}
		stateButtonByCommandCode = new HashMap<String, Button>();
		stateButtonByPosition = new HashMap<Byte, Button>();

		Map<Byte, List<StateCommand>> commandsByPosition = new HashMap<Byte, List<StateCommand>>();
		List<Byte> possibles = new ArrayList<Byte>();
		Byte pos;

		for(byte i = 0; i < getVisibleCommandCodes().length; i++)
		{
			possibles.add(i);
		}

		Collections.shuffle(possibles);

		int s = 0;
		for(String code : getVisibleCommandCodes())
		{
			StateCommand command = new StateCommand(possibles.get(s), code, code);
			List<StateCommand> commandGroup = commandsByPosition.get(command.position);
			if(commandGroup == null)
			{
				commandGroup = new LinkedList<StateCommand>();
				commandsByPosition.put(command.position, commandGroup);
			}
			commandGroup.add(command);
			s++;
		}

		// Create state buttons by position
		for(Map.Entry<Byte, List<StateCommand>> entry : commandsByPosition.entrySet())
		{
			pos = entry.getKey();
			List<StateCommand> commandGroup = entry.getValue();
			Button b = createStateButton(pos, commandGroup);
			stateButtonByPosition.put(pos, b);
			ui.addActor(b);
		}

		updateStateButton();
	}

	/**
	 * Fills only empty slots, each with player id 0, using the given or random name, number and
	 * balance.
	 */
	protected void debugFillSlot(List<String> commands)
	{
		String fullName = getArg(commands, 1, "SamplePlayer");
		String level = getArg(commands, 2, String.valueOf((int) (Math.random() * 20 + 1)));
		String bals = getArg(commands, 3, String.valueOf((int) (Math.random() * 500000 + 1)));
		for(S s : getSlots())
		{
			if(s.getPlayer() == null)
			{
				try
				{
					s.updatePlayer(0, fullName, true, "", Short.parseShort(level), 1000, (byte) 1, Long.parseLong(bals), Long.parseLong(bals), false);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Without an argument, it picks one random amount between -250000 and 250000 for every slot.
	 */
	protected void debugAnimateEarned(List<String> commands)
	{
		String animated = getArg(commands, 1, String.valueOf((int) (Math.random() * 500000 - 250000)));
		for(S s : getSlots())
		{
			s.animateEarned(Long.parseLong(animated));
		}
	}

	/**
	 * Without an argument, it shows the same random emoticon from 0 to 9 in every slot.
	 */
	protected void debugDisplayEmoticon(List<String> commands)
	{
		String emo = getArg(commands, 1, String.valueOf((int) (Math.random() * 10)));
		for(S s : getSlots())
		{
			s.displayEmoticon(Integer.parseInt(emo));
		}
	}

	protected void debugDisplayCallOut(List<String> commands)
	{
		String callOut = getArg(commands, 1, "Hello how are you");
		for(S s : getSlots())
		{
			s.displayCallOut(callOut);
		}
	}

	protected void debugSetSlotAttr(List<String> commands)
	{
		String icon = getArg(commands, 1, "grade1");
		String bottomCenter = getArg(commands, 2, "");
		String bottomLeft = getArg(commands, 3, "");
		String bottomRight = getArg(commands, 4, "");
		for(S s : getSlots())
		{
			s.setAttr(icon, bottomCenter, bottomLeft, bottomRight);
		}
	}

	/**
	 * Enters a state by code, "waitStart" by default, without calling updateStateButton.
	 */
	protected void debugEnterState(List<String> commands)
	{
		String states = getArg(commands, 1, "waitStart");
		enterState(stateByCode.get(states));
	}

	protected void debugPresentMyGrade(List<String> commands)
	{
		presentMyGrade(Byte.parseByte(getArg(commands, 1, "1")));
	}

	protected void debugPresentAnimation(List<String> commands)
	{
		GU.showAnimation(getArg(commands, 1, "3_sequence_pair"), null);
	}

	protected void debugSetSlotIcon(List<String> commands)
	{
		String icon = getArg(commands, 1, "grade1");
		for(S s : getSlots())
		{
			s.setStatus(icon, -1);
		}
	}

	/**
	 * The argument is in seconds; the default 10 becomes 10000 ms.
	 */
	protected void debugMatchCountDown(List<String> commands)
	{
		Artist.showMatchCountdown(this, Long.parseLong(getArg(commands, 1, "10")) * 1000, "Chuẩn bị", "Bắt đầu");
	}

	/**
	 * Uses the given amount or a random multiple of 1000, and grade 1 by default, for every slot.
	 */
	protected void debugShowSlotEnding(List<String> commands)
	{
		long earned = Long.parseLong(getArg(commands, 1, String.valueOf((int) (Math.random() * 1000) * 1000)));
		byte grade = Byte.parseByte(getArg(commands, 2, "1"));
		for(S s : getSlots())
		{
			showSlotEnding(s, grade, earned);
		}
	}

	/**
	 * Must return a new slot for this id; createUI adds it to ui and to the list.
	 */
	public abstract S createTableSlot(byte slotId);

	/**
	 * forced is true when a seat or owner change needs an immediate relayout, and false from
	 * layoutUI and snapshot loading.
	 */
	public abstract void updateSlotPosition(boolean forced);

	/**
	 * Must read exactly the board bytes of the message, because the snapshot keeps reading after
	 * it. alreadyLoaded is false from load and equals loaded from matchStarted.
	 */
	public abstract void loadBoardData(InboundMessage is, boolean alreadyLoaded) throws Exception;

	public abstract void updateTableAttrs();

	public abstract byte getNumberOfSlot();

	/**
	 * Default true; returning false hides the "grade" status on each slot when a match ends.
	 */
	public boolean shouldShowPlayerStatusOnGameOver()
	{
		return true;
	}

	public byte getAnchorSlotId()
	{
		return anchorSlotId;
	}

	public byte getCPlayerSlotId()
	{
		return cPlayerSlotId;
	}

	@Override
	public byte getChatChannel()
	{
		return 4;
	}

	public byte getCurrentTurnSlotId()
	{
		return currentTurnSlotId;
	}

	public byte getOwnerSlotId()
	{
		return ownerSlotId;
	}

	/**
	 * Returns the live list, which is null before createUI and after destroyUI.
	 */
	public ArrayList<S> getSlots()
	{
		return slots;
	}

	public State getState()
	{
		return state;
	}

	public Map<String, Button> getStateButtonByCommandCode()
	{
		return stateButtonByCommandCode;
	}

	public Map<Byte, Button> getStateButtonByPosition()
	{
		return stateButtonByPosition;
	}

	public ArgCallback<PlayerData> getTablePlayerEnteredHandler()
	{
		return tablePlayerEnteredHandler;
	}

	public ArgCallback<Long> getTablePlayerExitedHandler()
	{
		return tablePlayerExitedHandler;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public LinkedHashMap<Long, PlayerData> getTablePlayers()
	{
		return tablePlayers;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public boolean isReplaying()
	{
		return replaying;
	}

	public void setTablePlayerEnteredHandler(ArgCallback<PlayerData> tablePlayerEnteredHandler)
	{
		this.tablePlayerEnteredHandler = tablePlayerEnteredHandler;
	}

	public void setTablePlayerExitedHandler(ArgCallback<Long> tablePlayerExitedHandler)
	{
		this.tablePlayerExitedHandler = tablePlayerExitedHandler;
	}
}
