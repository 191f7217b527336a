/*
 * Abstract screen node ("place") in a tree linked upward through parent, which builds its own
 * scene2d UI, opens and closes with transitions, and asks the server before entering a child,
 * sibling, path or parent. Opening goes open → doOpen: handlers of the visible place are detached,
 * this UI is rebuilt and resized, handlers are created, then GU.changePlace switches screens.
 * Closing usually waits for the server to accept entering the parent, then doClose rebuilds the
 * parent and switches back with the opposite transition. Shared state sits in GU (currentPlace,
 * currentVisiblePlace, the player's modes).
 */
package com.tellelor.game.place;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.Artist;
import com.tellelor.game.DataReloadable;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.Room;
import com.tellelor.game.core.Zone;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseHandler;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.IChatBox;
import com.tellelor.game.ui.NakedDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class Place {
	/**
	 * Cleared by destroyUI, so it holds only state that may be lost when the UI is rebuilt.
	 */
	public final Map data = new HashMap();
	private final String id;
	/**
	 * Counts broadcast lines that arrive while no chat box exists; shown as a badge on chatButton.
	 */
	public int chatUnreadCount = 0;
	/**
	 * Transition used to open this place; doClose plays its opposite when returning to the parent.
	 */
	public String transition;
	
	/**
	 * Last non-empty command list, replayed when processDebugCommand gets an empty command.
	 */
	private List<String> lastDebugCommands;
	
	public PlaceUI ui;
	public Image bgImage;
	public Button exitButton;
	public IChatBox chatBox;
	public Button chatButton;
	
	public Button menuButton;
	public Button pmButton;
	
	/**
	 * A null parent marks the root; closing the root exits the application in doClose.
	 */
	public Place(final String id, final Place parent) {
		this.id = id;
		this.parent = parent;
	}
	
	public void showChatBox() throws Exception {
		// Created lazily on first show and then reused.
		if(chatBox == null) {
			chatBox = Artist.createPlaceChatBox(this, getChatChannel());
		}
		chatBox.show();
	}
	
	public void createUI() throws Exception {
		Artist.createPlaceUI(this);
		ui.addListener(new InputListener() {
			@Override
			public boolean keyDown(final InputEvent event, final int keycode) {
				// Only ESC and BACK are consumed; other keys return false so they keep
				// propagating.
				if(keycode != Keys.ESCAPE && keycode != Keys.BACK) {
					return false;
				}
				// Wrapped in safeInvoke because handleBackKey may throw and a listener cannot.
				GU.safeInvoke(() -> handleBackKey());
				return true;
			}
		});
	}
	
	protected void handleBackKey() throws Exception {
		close(null, false);
	}
	
	public void setExitButton(final Button exitButton) {
		// Requires an existing exit button and UI: the old button is detached before the new one
		// joins ui.
		this.exitButton.remove();
		this.exitButton = exitButton;
		this.ui.addActor(exitButton);
	}
	
	public void setMenuButton(final Button menuButton) {
		this.menuButton.remove();
		this.menuButton = menuButton;
		this.ui.addActor(menuButton);
	}
	
	public void updateChatUnreadCount() {
		final Button button = chatButton;
		if(button == null) {
			return;
		}
		// Expects a VisLabel child named "chatUnreadCount"; the badge is hidden at zero. The blink
		// fades to 25% and back, 0.3 s each way, three times (about 1.8 s).
		final VisLabel label = button.findActor("chatUnreadCount");
		label.setText(String.valueOf(chatUnreadCount));
		label.setVisible(chatUnreadCount > 0);
		chatButton.addAction(repeat(3, sequence(alpha(0.25f, 0.3f), alpha(1.0f, 0.3f))));
	}
	
	public void destroyUI() {
		// The parent's children and data are dropped here; chatBox is kept.
		Artist.destroyPlaceBgImage(this);
		if(ui != null) {
			ui.remove();
			ui = null;
		}
		exitButton = null;
		menuButton = null;
		chatButton = null;
		data.clear();
	}
	
	public void resizeUI(final boolean resizeBackgroundImage) throws Exception {
		// No-op until createUI has run.
		if(ui == null) {
			return;
		}
		ui.setSize(GU.clientWidth(), GU.clientHeight());
		// Centres ui on the client's half-width and half-height.
		ui.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		if(resizeBackgroundImage) {
			updateBgImage();
			if(bgImage != null) {
				// Index 0 puts the background beneath every other actor of the place.
				ui.addActorAt(0, bgImage);
			}
		}
		// Layout order: the Artist pass, then the subclass layoutUI, then the Artist finishing
		// pass.
		Artist.layoutPlace(this);
		layoutUI(resizeBackgroundImage);
		Artist.finishLayoutPlace(this);
	}
	
	protected void updateBgImage() {
		if(bgImage == null) {
			bgImage = Artist.createPlaceBgImage(this);
		}
	}
	
	public void createHandlers() throws Exception {
		Artist.createPlaceHandlers(this);
	}

	public void destroyHandlers() {
		Artist.destroyPlaceHandlers(this);
	}
	
	protected void doOpen(final String transitionType, final Callback completeCallback, final boolean silent) throws Exception {
		// Opening is skipped entirely while the VisUI skin is not loaded.
		if(!VisUI.isLoaded()) {
			return;
		}
		// A silent open only tells GU the place changed and fires the callback at once; no UI or
		// handlers are built.
		if(silent) {
			GU.silentChangePlace(this);
			transition = transitionType;
			if(completeCallback != null) {
				completeCallback.call();
			}
		} else {
			final Place currentPlace = GU.currentVisiblePlace;
			// Detach the old place's handlers before building this one so it stops reacting during
			// the transition.
			if(currentPlace != null) {
				currentPlace.destroyHandlers();
			}
			if(ui != null) {
				destroyUI();
			}
			createUI();
			resizeUI(true);
			createHandlers();
			transition = transitionType;
			GU.changePlace(this, transitionType, completeCallback);
		}
	}
	
	public void open(final String transitionType, final Callback completeCallback, final boolean silent) {
		// Deferred through GU.postRunnable; exceptions from doOpen are caught by safeInvoke.
		GU.postRunnable(() -> GU.safeInvoke( () -> doOpen(transitionType, completeCallback, silent) ) );
	}
	
	public void onOpen() {
		
	}
	
	public void close(final Callback completeCallback, final boolean silent) throws Exception {
		final String id = getId();
		// Without an id, when silent, or offline, the place closes locally; otherwise it closes
		// only after the server accepts entering the parent, and a refusal leaves it open.
		if(id == null || id.isEmpty() || silent || isOfflinePlace()) {
			doClose(completeCallback, silent);
		} else {
			requestEnterParent(() -> doClose(completeCallback, silent), null);
		}
	}
	
	protected boolean isOfflinePlace() {
		return false;
	}
	
	public void doClose(final Callback completeCallback, final boolean silent) throws Exception {
		// Closing is ignored while presentation is paused or while AppDialog.closable is false.
		if(GU.presentationPaused()) {
			return;
		}
		if(AppDialog.closable == false) {
			return;
		}
		if(getParent() == null) {
			Gdx.app.exit();
			return;
		}
		// A silent close only points GU at the parent and calls the callback.
		if(silent) {
			GU.silentChangePlace(getParent());
			if(completeCallback != null) {
				completeCallback.call();
			}
		} else {
			destroyHandlers();
			// A parent without UI is closed too (possibly asking the server again), climbing until
			// an ancestor with UI is shown; this UI is destroyed once that finishes.
			if(getParent().hasUI() == false) {
				getParent().close(() -> {
					destroyUI();
					if(completeCallback != null) {
						completeCallback.call();
					}
				}, false);
			} else {
				// The parent's rebuild is isolated so a failure there still lets handlers and the
				// screen switch proceed.
				GU.safeInvoke(() -> {
					getParent().destroyUI();
					getParent().createUI();
					getParent().resizeUI(true);
				});
				getParent().createHandlers();
				final String closeTransition = GU.getOppositeTransition(transition);
				GU.changePlace(getParent(), closeTransition, completeCallback);
			}
		}
	}

	protected String getArg(final List<String> arguments, final int index, final String defaultValue) {
		// Returns the default when the list is null or too short; e.g. ["showRibbonMessage"] with
		// index 1 gives the default.
		if(arguments != null && index < arguments.size()) {
			return arguments.get(index);
		}
		return defaultValue;
	}
	
	public void showBroadcastMessage(final long time, final String playerName, final String message, final int channel, final int colorTag, final String place) throws Exception {
		if(chatBox != null) {
			// A non-negative channel is shown only if it matches the chat box's current channel; a
			// negative one is always shown.
			if(channel >= 0 && chatBox.getCurrentChannelType() != channel) {
				return;
			}
			chatBox.addLine(time, playerName, message, false, true);
		} else {
			chatUnreadCount++;
			updateChatUnreadCount();
		}
		// The chat button blinks whether the line went to the chat box or to the unread counter.
		if(chatButton != null) {
			chatButton.addAction(repeat(3, sequence(alpha(0.25f, 0.3f), alpha(1.0f, 0.3f))));
		}
	}
	
	public void processDebugCommand(final String command) throws Exception {
		// Commands are separated by "||" and each is split into arguments; "a||b" yields two debug
		// calls.
		List<String> commands = StringUtil.toStringVector(command, "||");
		if(commands.isEmpty()) {
			commands = lastDebugCommands;
		} else {
			lastDebugCommands = commands;
		}
		if(commands == null || commands.isEmpty()) {
			return;
		}
		for(final String command2 : commands) {
			final List<String> arguments = StringUtil.toStringVector(command2);
			if(arguments.isEmpty()) {
				continue;
			}
			debug(arguments);
		}
	}
	
	protected void debug(final List<String> arguments) throws Exception {
		final String word = arguments.get(0);
		// Dispatches on the first argument; unknown words are ignored, and subclasses may override
		// to add words.
		switch(word) {
		case "showRibbonMessage":
			debugShowRibbonMessage(arguments);
			break;

		case "displayNotification":
			debugDisplayNotification(arguments);
			break;

		default:
			break;
		}
	}

	protected void debugShowRibbonMessage(final List<String> arguments) {
		// Uses a fixed sample text when no second argument is given.
		showRibbonMessage(getArg(arguments, 1, "R\u1ed3i d\u1eadp d\u00ecu, m\u00f9a xu\u00e2n theo \u00e9n v\u1ec1, m\u00f9a b\u00ecnh th\u01b0\u1eddng"));
	}

	protected void debugDisplayNotification(final List<String> arguments) {
		// Same fixed sample text, with the notification's top at height 640.
		displayNotification(getArg(arguments, 1, "R\u1ed3i d\u1eadp d\u00ecu, m\u00f9a xu\u00e2n theo \u00e9n v\u1ec1, m\u00f9a b\u00ecnh th\u01b0\u1eddng"), 640);
	}

	public abstract byte getChatChannel();
	
	/** Shows the message for 2 s, centred across the place, its top at the given height; touches go through it. */
	public void displayNotification(final String message, final float height) {
		final VisLabel label = new VisLabel(message, VisUI.getSkin().get("ribbon", Label.LabelStyle.class));
		label.setAlignment(Align.center);
		// Pads the preferred size by 64 horizontally and 16 vertically.
		label.setSize(label.getWidth() + 64, label.getHeight() + 16);
		// X centres the label on clientHW and y puts its top at height; a 200-wide label becomes
		// 264, so with clientHW 640 it sits at x 508.
		label.setPosition(GU.clientHW() - label.getWidth() / 2.0f, height - label.getHeight());
		label.setTouchable(Touchable.disabled);
		label.addAction(sequence(delay(2), alpha(0, 0.5f), Actions.removeActor()));
		ui.addActor(label);
	}
	
	public void showRibbonMessage(final String message) {
		final VisLabel label = new VisLabel(message, VisUI.getSkin().get("ribbon", Label.LabelStyle.class));
		label.setAlignment(Align.center);
		// Pads by 128 horizontally and 24 vertically.
		label.setSize(label.getWidth() + 128, label.getHeight() + 24);
		label.setOrigin(Align.center);
		// Starts fully off the left edge with its bottom at half height.
		label.setPosition(-label.getWidth() / 2.0f, GU.clientHH());
		// Slides to the centre in 0.5 s, holds 3 s, slides to x = clientWidth (off the right edge)
		// in 0.5 s, then removes itself: about 4 s in all.
		label.addAction(sequence(moveTo(GU.clientHW() - label.getWidth() / 2.0f, GU.clientHH(), 0.5f), delay(3), moveTo(GU.clientWidth(), GU.clientHH(), 0.5f), Actions.removeActor()));
		ui.addActor(label);
	}
	
	/**
	 * Acts on GU.currentPlace, not necessarily this place, and rebuilds it in the same z-order
	 * slot.
	 */
	public void localeChanged() throws Exception {
		GU.closeAllWindow();
		final Place currentPlace = GU.currentPlace;
		final Group parent = currentPlace.ui.getParent();
		// Taken before destroyUI detaches the old ui, so the rebuilt one is reinserted at the same
		// index.
		int startIndex = parent.getChildren().indexOf(currentPlace.ui, true);
		GU.closeAllWindow();
		currentPlace.destroyHandlers();
		// Flagged abandoned while it is replaced, then cleared once the new ui is in place and
		// focused.
		currentPlace.ui.setAbandoned(true);
		currentPlace.destroyUI();
		currentPlace.createUI();
		currentPlace.resizeUI(true);
		currentPlace.createHandlers();
		parent.addActorAt(startIndex, currentPlace.ui);
		final Stage stage = GU.getStage();
		// Focus moves to the new ui since the old actor was removed.
		stage.setKeyboardFocus(currentPlace.ui);
		stage.setScrollFocus(currentPlace.ui);
		currentPlace.ui.setAbandoned(false);
	}
	
	public void reload() {
		GU.safeInvoke(() -> {
			// Iterates over a copy so the instance map can change while dialogs reload.
			final List<NakedDialog> copy = new ArrayList<NakedDialog>(NakedDialog.instanceByClass.values());
			for(final NakedDialog dialog : copy) {
				if(dialog instanceof DataReloadable) {
					((DataReloadable) dialog).reloadData();
				}
			}
		});
		// Without a socket only the dialogs are refreshed.
		if(GU.getWebSocketClient() == null) {
			return;
		}
		GU.send(new OutboundMessage("GET_LAST_PATH"), new ResponseProcessor() {
			@Override
			public void process(final InboundMessage response) throws Exception {
				final String placePath = response.readAscii();
				final String tableId = response.readString();
				// Strips a leading "Lobby" and then a leading "."; "Lobby.poker.r1" becomes
				// "poker.r1", two parts, so a room; three or more parts mean a table.
				String subPath = placePath;
				if(subPath.indexOf("Lobby") == 0) {
					subPath = subPath.substring(5);
				}
				if(subPath.indexOf(".") == 0) {
					subPath = subPath.substring(1);
				}
				final String[] parts = StringUtil.toStringArray(subPath, ".");
				// With fewer than two parts the current place is rebuilt where it is, and its ui
				// is inserted at the bottom of the stage root.
				if(parts.length < 2) {
					Place place = GU.currentPlace;
					if(place.ui != null) {
						place.destroyUI();
					}
					place.createUI();
					place.resizeUI(true);
					place.createHandlers();
					final PlaceUI ui = place.getUI();
					if(ui == null) {
						return;
					}
					final Stage stage = GU.getStage();
					stage.getRoot().addActorAt(0, ui);
					return;
				}
				final String parentType = parts.length == 2 ? "room" : "table";
				final Place place = GU.currentPlace;
				final Lobby lobby = place == null ? null : place.findLobby();
				if(lobby != null) {
					// Navigation receives the full unstripped path.
					lobby.navigate(parentType, placePath, tableId, GU.getCPlayer().getCurrentMode(), null, null);
				}
			}
		}, true, true);
	}
	
	public void showMenu() {
		Artist.showPlaceMenu(this);
	}
	
	public void handleBalanceChange(final byte currencyType, final long oldAmount, final long newAmount, final long bonus, final long changeAmount) {
		
	}
	
	/**
	 * Subclasses returning false are closed through by doClose instead of being shown.
	 */
	public boolean hasUI() {
		return true;
	}
	
	public void inactivate() {
		
	}
	
	public void reactivate() {
		// Coming back to the foreground refreshes dialogs and server position through reload.
		reload();
	}
	
	public String getMusicName() {
		return null;
	}

	/**
	 * Called by resizeUI between the two Artist layout passes.
	 */
	protected abstract void layoutUI(final boolean resetBgImage) throws Exception;

	
	public String getCurrentGameId() {
		final Zone zone = findZone();
		// Empty string when no Zone is an ancestor of this place or this place itself.
		return zone != null ? zone.getId() : "";
	}

	public String getId() {
		return id;
	}

	public Place getParent() {
		return parent;
	}

	public PlaceUI getUI() {
		return ui;
	}

	private final Place parent;

	/**
	 * Each find method walks from this place up through parents and returns the nearest match,
	 * itself included, or null.
	 */
	public Lobby findLobby() {
		Place room = this;
		while(room != null) {
			if(room instanceof Lobby) {
				return (Lobby) room;
			}
			room = room.getParent();
		}
		return null;
	}

	public Zone findZone() {
		Place room = this;
		while(room != null) {
			if(room instanceof Zone) {
				return (Zone) room;
			}
			room = room.getParent();
		}
		return null;
	}
	
	public Room findRoom() {
		Place place = this;
		while(place != null) {
			if(place instanceof Room) {
				return (Room) place;
			}
			place = place.getParent();
		}
		return null;
	}

	public AbstractGameTable findTable() {
		Place place = this;
		while(place != null) {
			if(place instanceof AbstractGameTable) {
				return (AbstractGameTable) place;
			}
			place = place.getParent();
		}
		return null;
	}

	/**
	 * Returns the places from the root down to this place, skipping the first startIndex entries.
	 */
	public List<Place> getPath(int startIndex) {
		// Built root-first by prepending; for Lobby → poker → r1, getPath(1) gives [poker, r1]; a
		// startIndex at or beyond the depth gives an empty list.
		final List<Place> path = new LinkedList<Place>();
		Place place = this;
		while(place != null) {
			path.add(0, place);
			place = place.getParent();
		}
		final List<Place> rlt = new LinkedList<Place>();
		while(startIndex < path.size()) {
			rlt.add(path.get(startIndex));
			startIndex++;
		}
		return rlt;
	}
	
	/**
	 * Joins ids with '.', e.g. "Lobby.poker.r1" for startIndex 0.
	 */
	public String getPathAsString(int startIndex) {
		final List<Place> list = getPath(startIndex);
		final StringBuilder sBuilder = new StringBuilder();
		for(int i = 0; i < list.size(); i++) {
			if(i > 0) {
				sBuilder.append('.');
			}
			final String id = list.get(i).getId();
			sBuilder.append(id);
		}
		return sBuilder.toString();
	}
	
	public String getLogPath() {
		return getPathAsString(0);
	}

	public Place createChildPlace(final String id) {
		// Leaf places create no children; silentGotoPlace throws when this returns null.
		return null;
	}
	
	public void enterChild(final String id, final String params, final byte nextMode, final Callback completeHandler, final Callback incompleteHandler, final boolean silent) throws Exception {
		// A silent entry skips the server; otherwise the child is created and opened from the left
		// only after the server accepts.
		if(silent) {
			final Place room = createChildPlace(id);
			room.open("left", completeHandler, silent);
		} else {
			requestEnterChild(id, params, nextMode, () -> {
				final Place room = createChildPlace(id);
				room.open("left", completeHandler, silent);
			}, incompleteHandler);
		}
	}

	public void gotoPlace(String placeId, final String params, final byte nextMode, final Callback completeHandler, final Callback incompleteHandler) throws Exception {
		// The target is resolved under this place's full path: from "Lobby.poker" with "r1.t5" the
		// server gets "Lobby.poker.r1.t5"; on success the local walk follows.
		String basePlacePath = getPathAsString(0);
		if(basePlacePath.isEmpty() == false) {
			basePlacePath += ".";
		}
		requestEnterPlace(basePlacePath + placeId, params, nextMode, () -> silentGotoPlace(placeId, completeHandler, incompleteHandler), incompleteHandler);
	}
	
	public void silentGotoPlace(String placeId, final Callback completeHandler, final Callback incompleteHandler) throws Exception {
		// When the current place is a descendant, each place from it up to (but excluding) this
		// one is closed silently, innermost first; if this is not an ancestor, nothing happens.
		if(GU.currentPlace != this) {
			final List<Place> list = new LinkedList<Place>();
			Place currentPlace = GU.currentPlace;
			while(currentPlace != null) {
				if(currentPlace == this) {
					break;
				}
				list.add(currentPlace);
				currentPlace = currentPlace.getParent();
			}
			if(currentPlace != this) {
				return;
			}
			for(final Place place : list) {
				place.close(null, true);
			}
		}
		final int i = placeId.indexOf(".");
		// Intermediate segments are entered silently and the rest is resolved from the new current
		// place; only the last segment opens visibly. "r1.t5" enters r1 silently, then opens t5.
		if(i >= 0) {
			final String childId = placeId.substring(0, i);
			placeId = placeId.substring(i + 1);
			final String finalPlaceId = placeId;
			GU.currentPlace.enterChild(childId, "", (byte) 1, () -> GU.currentPlace.silentGotoPlace(finalPlaceId, completeHandler, incompleteHandler), incompleteHandler, true);
		} else {
			final Place room = GU.currentPlace.createChildPlace(placeId);
			if(room == null) {
				throw new Exception("Create place " + placeId + " failed, currentPlace=" + GU.currentPlace);
			} else {
				room.open("left", completeHandler, false);
			}
		}
	}

	public void requestEnterPlace(final String placePath, final String params, final byte nextMode, final Callback completeHandler, final Callback incompleteHandler) throws Exception {
		requestEnter("ENTER_PATH_PLACE", placePath, params, nextMode, completeHandler, incompleteHandler);
	}

	public void requestEnterChild(final String childId, final String params, final byte nextMode, final Callback completeHandler, final Callback incompleteHandler) throws Exception {
		requestEnter("ENTER_CHILD_PLACE", childId, params, nextMode, completeHandler, incompleteHandler);
	}

	public void requestEnterSibling(final String siblingId, final String params, final byte nextMode, final Callback completeHandler, final Callback incompleteHandler) throws Exception {
		requestEnter("ENTER_SIBLING_PLACE", siblingId, params, nextMode, completeHandler, incompleteHandler);
	}

	public void requestEnterParent(final Callback completeHandler, final Callback incompleteHandler) throws Exception {
		// The parent request carries an empty argument and access mode 0.
		final OutboundMessage request = new OutboundMessage("ENTER_PARENT_PLACE");
		request.writeString("");
		requestEnter((byte) 0, request, completeHandler, incompleteHandler);
	}

	private void requestEnter(final String requestId, final String arg1, final String arg2, final byte accessMode, final Callback completeHandler, final Callback incompleteHandler) throws Exception {
		// Message layout: ascii arg1, string arg2, then the mode byte appended by requestEnter.
		final OutboundMessage request = new OutboundMessage(requestId);
		request.writeAscii(arg1);
		request.writeString(arg2);
		requestEnter(accessMode, request, completeHandler, incompleteHandler);
	}

	public void requestEnter(final byte accessMode, final OutboundMessage request, final Callback callback, final Callback incompleteHandler) throws Exception {
		// Current mode is reset to 0 before being written, so the appended byte is 0 and the
		// requested mode travels as the target mode.
		GU.getCPlayer().setCurrentMode((byte) 0);
		GU.getCPlayer().setTargetMode(accessMode);
		request.writeByte(GU.getCPlayer().getCurrentMode());
		final ResponseHandler responseProcessor = (response, success, errorCode) -> {
			if(success) {
				GU.getCPlayer().setCurrency(response.readByte());
				// Entrance rate arrives in tenths: a short of 15 gives 1.5.
				GU.getCPlayer().setEntranceRate(response.readShort() / 10.0);
				if(callback != null) {
					callback.call();
				}
			} else if(incompleteHandler != null) {
				incompleteHandler.call();
			}
			return false;
		};
		GU.send(request, responseProcessor, false, true);
	}
	
	public void pushHeadLine(final String id, final String params) {
		// Only prints the headline id to standard output.
		System.out.println("HEADLINE: " + id);
	}

	public void quickPlay(final String tableType, final byte level, final String lang) throws Exception {
		final OutboundMessage message = new OutboundMessage("QUICK_PLAY");
		message.writeAscii(tableType);
		message.writeByte(level);
		message.writeAscii(lang);
		final ResponseHandler processor = (response, success, errorCode) -> {
			if (success == false) {
				return false;
			}
			final String path = response.readAscii();
			final String tableId = response.readString();
			// Reads n key/value pairs; LinkedHashMap keeps the server's order.
			final int n = response.readByte();
			final Map<String, String> attrs = new LinkedHashMap<>();
			for (int i = 0; i < n; i++) {
				attrs.put(response.readAscii(), response.readString());
			}
			GU.getCPlayer().setTableAttrs(attrs);
			GU.getCPlayer().setTableType(response.readByte());
			final byte betAmtId = response.readByte();
			GU.getCPlayer().setTableBetAmtId(betAmtId);
			final Zone zone = GU.currentPlace.findZone();
			if (zone != null) {
				// A path under the current zone is walked from that zone: zone "poker" and
				// "Lobby.poker.r1.t5" give gotoPlace("r1.t5"); otherwise the lobby navigates with
				// the full path.
				final String prefix = "Lobby." + zone.getId() + ".";
				if (path.startsWith(prefix)) {
					zone.gotoPlace(path.substring(prefix.length()), "", (byte) 1, null, null);
					return true;
				}
			}
			GU.currentPlace.findLobby().navigate("table", path, "", (byte) 1, null, null);
			return true;
		};
		GU.send(message, processor, true, true);
	}
}
