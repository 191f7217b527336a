/*
 * Abstract base for card-playing tables. It builds a background, a centre card slot and two labels
 * on top of the shared game table UI, then places each seat around the screen relative to the
 * anchor slot. Five WebSocket handlers registered in doCreateHandlers read server messages and
 * update the card lines of seats or of the centre slot. Touch listeners on the current player's
 * hand let cards be raised, lowered or dragged into a new order, and each change reruns the
 * advisor suggestion. createUI must run before layoutUI and before any handler fires, because both
 * use the centre slot and title label that createUI creates.
 */
package com.tellelor.game.core.pc;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.Zone;
import com.tellelor.game.core.playingcard.Card;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.GameTable.MatchData;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Play cards table
 * 
 * @param <S> Slot type
 */
public abstract class PCTable<S extends PCTableSlot> extends AbstractGameTable<S> {
	/**
	 * Static, so one value is shared by every table instance rather than set per table.
	 */
	public static float moveDuration = 0.3f;
		
	protected String title;
	
	/**
	 * Background image, always kept as child 0 of ui so it draws behind everything else.
	 */
	protected VisImage bg;
	/**
	 * Owned by this table: loaded in createUI and disposed in destroyUI.
	 */
	protected Texture bgTexture;
	protected VisLabel logoLabel;
	protected VisLabel titleLabel;
	
	/**
	 * Set true in presentSuggestion when the advisor raised cards on top of a partial selection;
	 * reset to false on each setTurn.
	 */
	protected boolean suggested = false;
	/**
	 * Set by focusCard and cleared by clearFocusedCards; it does not itself mark the card, which
	 * focusCard does through setFocused.
	 */
	protected PCCard focusedCard;

	
	protected PCCardSlot centerCardSlot;
	
	protected PCCardSprite<PCCard> cs;

	
	public PCTable(String id, boolean cspectate, Place place) {
		super(id, cspectate, place);
	}
	
	/**
	 * Get slot placements
	 * 
	 * @return placements arranged by slot's server side index
	 */
	public Map<Byte, String> getSlotPlacementByIndex() {
		// A LinkedHashMap keeps entries in insertion order, 0 to 3. Lookups use the display index
		// from getSlotIndex, so any index outside 0..3 yields a null placement.
		Map<Byte, String> placements = new LinkedHashMap<Byte, String>();
		placements.put((byte)0, "b");
		placements.put((byte)1, "r");
		placements.put((byte)2, "t");
		placements.put((byte)3, "l");
		return placements;
	}
	
	/**
	 * Get slot display index
	 * 
	 * @return index based on anchor slot's id
	 */
	protected byte getSlotIndex(byte id) {
		byte anchorSlotId = getAnchorSlotId();
		// Rotates seat ids so the anchor slot gets display index 0. A negative anchor id means no
		// offset, and the id is used as is.
		byte index = (byte)(id - (anchorSlotId < 0 ? 0 : anchorSlotId));
		// Wraps negative results. With anchor 2 and 4 slots, id 1 gives 1 - 2 = -1, then -1 + 4 =
		// 3 and placement "l", while id 2 gives 0 and placement "b".
		return index < 0 ? (byte)(index + getNumberOfSlot()) : index;
	}
	
	/**
	 * Get background texture path
	 */
	public String getBgTexturePath() {
		return "pc_table";
	}
	
	@Override
	public void createUI() throws Exception {
		super.createUI();
		
		// Stored so destroyUI can dispose it, because the image alone does not release the
		// texture.
		bgTexture = App.loadInternalTexture(getBgTexturePath());
		bg = new VisImage(bgTexture);
		// Centre origin makes the 90 degree portrait rotation in updateBgPosition turn the image
		// about its middle.
		bg.setOrigin(Align.center);
		ui.addActorAt(0, bg);
		
		centerCardSlot = createCenterCardSlot();
		centerCardSlot.setPlacement("c", false);
		// Each later addActorAt(1, ...) pushes earlier children up. The final order is background,
		// title, logo, centre slot, so the centre slot draws above both labels.
		ui.addActorAt(1, centerCardSlot);
		
		logoLabel = new VisLabel("GAMEVH.NET");
		logoLabel.getColor().set(0x661100ff);
		logoLabel.setSize(140, 32);
		logoLabel.setAlignment(Align.center);
		ui.addActorAt(1, logoLabel);
		
		titleLabel = new VisLabel("");
		titleLabel.getColor().set(0x661100ff);
		titleLabel.setSize(480, 32);
		titleLabel.setAlignment(Align.center);
		ui.addActorAt(1, titleLabel);
	
	}
	
	@Override
	public void destroyUI() {
		super.destroyUI();
		if (bgTexture != null) {
			bgTexture.dispose();
			bgTexture = null;
		}				
	}
	
	/**
	 * Create center card slot
	 */
	public PCCardSlot createCenterCardSlot() {
		// The centre slot is created through the same factory as seat slots, using id 1.
		return createCardSlot((byte)1);
	}
	
	/**
	 * Create card slot
	 */
	public abstract PCCardSlot createCardSlot(byte id);
	
	@Override
	public void layoutUI(boolean landscapeMode) throws Exception {
		// The background is positioned before super.layoutUI runs the shared layout.
		updateBgPosition();
		
		super.layoutUI(landscapeMode);
		
		if (centerCardSlot != null) {
			centerCardSlot.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		}
		
		// The title sits 80 units above the screen centre and the logo 80 below, with the centre
		// card slot between them.
		titleLabel.setPosition(GU.clientHW(), GU.clientHH() + 80, Align.center);
		logoLabel.setPosition(GU.clientHW(), GU.clientHH() - 80, Align.center);
		
	}
	
	/**
	 * Update background position
	 */
	public void updateBgPosition() {
		// The background rotates with orientation: 0 degrees in landscape and 90 in portrait. It
		// is recentred after the rotation either way.
		if (GU.landscapeMode()) {
			bg.setRotation(0);
		}
		else {
			bg.setRotation(90);
		}
		bg.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
	}
	
	@Override
	public void updateSlotPosition(boolean animation) {
		centerCardSlot.setPlacement("c", animation);
		
		Map<Byte, String> placements = getSlotPlacementByIndex();
		byte id = 0;
		// Walks raw slot ids 0..n-1 and skips empty seats. Each placement comes from the seat's
		// display index, not from its id.
		while(id < getNumberOfSlot()) {
			S slot = (S)getSlot(id);
			if (slot != null) {
				String placement = placements.get(getSlotIndex(id));
				if (!animation) {
					applySlotPosition(slot, placement, animation);
					slot.setPlacement(placement, animation);
				}
				else {
					// Animated path. The slot is first snapped to its target so setPlacement runs
					// with the slot at its final spot. Then the old coordinates are restored so
					// the animated apply moves it from where it was.
					float oldX = slot.getX();
					float oldY = slot.getY();
					applySlotPosition(slot, placement, false);
					slot.setPlacement(placement, animation);
					slot.setPosition(oldX, oldY);
					applySlotPosition(slot, placement, true);
				}
				
			}
			id++;
		}
			
	}
	
	/**
	 * Apply slot position
	 */
	public abstract void applySlotPosition(S slot, String placement, boolean animation);
	
	/**
	 * Apply show state to card line
	 */
	public void applyShowState(String placement, PCCardLine cardLine) {
		// Lines in a null, "b", "bl" or "c" placement are always restored to normal. Any other
		// placement expands them to show the cards.
		if (placement == null || placement.equals("b") || placement.equals("bl") || placement.equals("c")) {
			cardLine.restore();
		}
		else {
			cardLine.expand();
		}

	}
	
	/**
	 * Apply hide state to card line
	 */
	public void applyHideState(String placement, PCCardLine cardLine) {
		// Same placement rule as applyShowState, but other placements collapse the line instead of
		// expanding it.
		if (placement == null || placement.equals("b") || placement.equals("bl") || placement.equals("c")) {
			cardLine.restore();
		}
		else {
			cardLine.collapse();
		}
	}
	
	@Override
	public void updateTableAttrs() {
		CPlayer cplayer = GU.getCPlayer();
		Zone zone = findZone();
		String zoneName = GU.getString("ZONENAME." + zone.getId());
		String formattedName = (String)cplayer.getTableAttrs().get("formattedName");
		// Looks up the bet by the player's bet id in the zone's amount table. It is used in both
		// title forms.
		int betAmount = zone.betAmounts.get(cplayer.getTableBetAmtId());
		if (formattedName != null && !formattedName.isEmpty()) {
			// Builds the title by table type. For a name "X" with bet 500: type 0 gives "zone - X
			// - 500 unit", type 2 gives "public label - X - 500 unit", and type 1 keeps just "X".
			if (cplayer.getTableType() == 2) {
				formattedName = GU.getString("PLAYING_CARD.PUBLIC_TABLE") + " - " + formattedName;
			}
			if (cplayer.getTableType() != 1) {
				formattedName += " - " + betAmount + " " + GU.getString("MONEY_UNIT");
			}
			if (cplayer.getTableType() == 0) {
				formattedName = zoneName + " - " + formattedName;
			}
			setTitle(formattedName);
		}
		else {
			// With no formatted name the title is "zone - amount unit" for every table type.
			setTitle(zoneName + " - " + betAmount + " " + GU.getString("MONEY_UNIT"));
		}
	}
	
	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();
		
		AbstractWebSocketClient ws = GU.getWebSocketClient();
		ws.registerHandler("SET_PLAYER_ATTR", (commanId, msg) -> {
			// Message layout: slot byte, name, amount, index byte. The fields are read in this
			// order before anything is acted on.
			byte slotId = msg.readByte();
			String name = msg.readAscii();
			String amount = msg.readAscii();
			byte index = msg.readByte();
			setPlayerAttr(slotId, name, amount, index);
		});
		
		ws.registerHandler("SHOW_PLAYER_CARD", (commandId, msg) -> {
			// The sound plays before the slot is checked, so it is heard even when the slot is
			// unknown and the message is dropped.
			GU.playSound("card_open");
			
			byte slotId = msg.readByte();
			byte[] cardIds = svrIdsToIds(msg.readBytes());
			PCTableSlot slot = (PCTableSlot)getSlot(slotId);
			if (slot == null)
				return;
			if (slot.getCardSlot() == null)
				return;
			
			PCCardSlot cardSlot = slot.getCardSlot();
			PCCardLine cardLine = cardSlot.getLines().getFirst();
			
			// Only the first card line is revealed. A "b" seat keeps its line state; any other
			// seat goes through applyShowState first.
			if (!slot.getPlacement().equals("b"))
				applyShowState(slot.getPlacement(), cardLine);
			
			cardLine.setCardIds(cardIds, true, true);
			updateStateButton();
		});
		
		ws.registerHandler("CLEAR_CARDS", (commandId, msg) -> {
			byte slotId = msg.readByte();
			PCCardSlot cardSlot = null;
			PCTableSlot slot = (PCTableSlot)getSlot(slotId);
			// An unknown slot id means the centre slot.
			if (slot == null)
				cardSlot = centerCardSlot;
			else
				cardSlot = slot.getCardSlot();
			
			byte index = (byte)(msg.readByte() -1);
			if (cardSlot == centerCardSlot) {
				// For the centre slot, every line after the first is removed and then all cards
				// are cleared, leaving one empty line. A seat clears only the addressed line.
				while(cardSlot.getLines().size() > 1)
					cardSlot.removeCardLine(cardSlot.getCardLine((byte)1));
				cardSlot.clearCards();
			}
			else {
				PCCardLine cardLine = cardSlot.getCardLine(index);
				cardLine.clearCards();
			}
			updateStateButton();
		});
		
		ws.registerHandler("SET_CARDS", (commandId, msg) -> {
			GU.playSound("card_open");
			
			byte slotId = msg.readByte();
			PCTableSlot slot = (PCTableSlot)getSlot(slotId);
			PCCardSlot cardSlot = slot == null ? centerCardSlot : slot.getCardSlot();
			
			byte index = (byte)(msg.readByte() - 1);
			PCCardLine cardLine = cardSlot.getCardLine(index);

			byte numCards = msg.readByte();
			// A negative count means explicit card ids follow. Otherwise that many face-down cards
			// are made, so 3 gives [-1, -1, -1] with the default closed id.
			if (numCards < 0) {
				byte[] cardIds = svrIdsToIds(msg.readBytes());
				cardLine.setCardIds(cardIds, false, false);
			}
			else {
				byte[] cardIds = new byte[numCards];
				Arrays.fill(cardIds, getClosedCardId());
				cardLine.setCardIds(cardIds, false, false);			
			}
			
			// New PCCard objects come from setCardIds, so touch listeners are attached again
			// whenever the current player's hand line is set.
			if (isCPlayerHandLine(slotId, index)) {
				for (PCCard card : cardLine.getCards()) {
					applyMouseHandlerOnCard(card);
				}
			}
			updateStateButton();
		});

		
		ws.registerHandler("SELECT_CARDS", (commandId, msg) -> {
			byte[] cardIds = svrIdsToIds(msg.readBytes());
			
			PCTableSlot slot = (PCTableSlot)getSlot(getCPlayerSlotId());
			if (slot == null)
				return;
			PCCardSlot cardSlot = slot.getCardSlot();
			if (cardSlot == null)
				return;
						
			PCCardLine cardLine = cardSlot.getLines().getFirst();
			// Every hand card is first reset to centre and then only listed ids are raised, so the
			// hand ends with exactly the server's selection raised.
			for (PCCard card : cardLine.getCards()) {
				changeCardState(card, PCCard.STATE_CENTER);
				for (byte id : cardIds) {
					if (card.getId() == id) {
						changeCardState(card, PCCard.STATE_UP);
					}
				}
			}
			updateStateButton();
		});

	}
	
	/**
	 * Change card state
	 */
	public void changeCardState(PCCard card, byte state) {
		card.setState(state);
	}
	
	/**
	 * Whenever this is card's cplayer hand line 
	 */
	public boolean isCPlayerHandLine(byte slotId, byte index) {
		if (index == 0 && getCPlayerSlotId() >= 0 && getCPlayerSlotId() == slotId)
			return true;
		return false;
	}
	
	/**
	 * Set player attribute
	 */
	protected void setPlayerAttr(byte slotId, String name, String amount, byte index) {
		// These side effects run before the checks below, so they happen even when an animation or
		// return follows.
		if (name.equals("full_band")) {
			GU.playSound("completed");
		}
		else if (name.equals("done")) {
			PCTableSlot slot = (PCTableSlot)getSlot(slotId);
			if (slot != null)
				slot.stopCountdown();
		}
		

		// With no amount, a name that GU.showAnimation recognises is shown as an animation only,
		// and nothing else is set.
		if ((amount == null || amount.isEmpty()) && GU.showAnimation(name, null) != null) {
			return;
		}
		// Index -2 sets a seat attribute. Index -1 clears that icon name from every seat's card
		// slot. Any other index sets an icon on a card slot.
		if (index == -2) {
			PCTableSlot slot = (PCTableSlot)getSlot(slotId);
			if (slot != null)
				slot.setAttr(name, amount, null, null);
			return;
		}
		else if (index == -1) {
			List<S> slots = getSlots();
			if (slots != null) {
				for (S slot1 : slots) {
					PCCardSlot cardSlot = slot1.getCardSlot();
					if (cardSlot.getIcon() != null && cardSlot.getIcon().equals(name)) {
						cardSlot.setIcon(null, (byte)0, true);
					}
				}
			}
			return;
		}
		PCTableSlot slot = (PCTableSlot)getSlot(slotId);
		PCCardSlot cardSlot = slot == null ? centerCardSlot : slot.getCardSlot();
		// The last argument is true for a seat's card slot and false when the target is the centre
		// slot.
		cardSlot.setIcon(name, index, slot == null ? false : true);
	}
	
	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		
		AbstractWebSocketClient ws = GU.getWebSocketClient();
		// Removes the same five command names registered in doCreateHandlers. The step is skipped
		// when no client exists.
		if (ws != null) {
			ws.unregisterHandler("SET_PLAYER_ATTR");
			ws.unregisterHandler("SHOW_PLAYER_CARD");
			ws.unregisterHandler("CLEAR_CARDS");
			ws.unregisterHandler("SET_CARDS");
			ws.unregisterHandler("SELECT_CARDS");
		}
	}
	
	/**
	 * Get card closed ID
	 */
	public byte getClosedCardId() {
		// Id used to fill face-down cards in SET_CARDS when the server sends only a count.
		return (byte)-1;
	}
	
	/**
	 * Apply mouse handler on card
	 */
	public void applyMouseHandlerOnCard(PCCard card) {
		card.addListener(new InputListener() {
			// State kept per card listener, shared between the touchDown, touchDragged and touchUp
			// of one gesture.
			private byte beginState;
			private boolean moved;
			private PCCardLine cardLine;
			
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				moved = false;
				beginState = card.getState();
				// The card is raised while pressed. touchUp restores the state saved here, and
				// clickCard then toggles from that state.
				changeCardState(card, PCCard.STATE_UP);
				cardLine = (PCCardLine) card.getParent();
				return true;
			}
			
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				Vector2 pCoord = card.localToParentCoordinates(new Vector2(x, y));
				// Dragging does nothing while the pointer is still within the card's own width. It
				// reorders only once the pointer leaves the card horizontally.
				if (x > 0 && x < card.getWidth())
					return;
				PCCard cardAtPos = cardLine.getCardAtPosition(pCoord.x);
				if (cardAtPos == null || cardAtPos == card)
					return;
				
				moved = true;
				// Moves the dragged card to the index of the card under the pointer, which is
				// measured in the line's coordinates.
				cardLine.changeCardIndex(card, cardLine.getCardIndex(cardAtPos));
			}
			
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				changeCardState(card, beginState);
				
				// A drag that reordered cards is not treated as a click.
				if (moved) {
					return;
				}
				clickCard(card);
			}
		});
	}
	
	/**
	 * Remove mouse handler on card
	 */
	public void removeMouseHandlerOnCard(PCCard card) {
		// Removes every listener on the card, not only the one added by applyMouseHandlerOnCard.
		card.clearListeners();
	}
	
	
	/**
	 * Click the card
	 */
	public void clickCard(PCCard card) {
		if (card == null)
			return;
		
		byte beginState = card.getState();
		// In mode 1 all other card states are cleared first, so at most one card stays raised.
		if (getState() != null && getState().mode == 1) {
			clearCardState();
		}
		// Toggles the state: a raised card goes back to centre, and any other state becomes
		// raised.
		byte state = (beginState == PCCard.STATE_UP ? PCCard.STATE_CENTER : PCCard.STATE_UP);
		changeCardState(card, state);
		updateStateButton();
		
		// Passes false because this is a user change rather than a new turn.
		updateSuggestion(false);
	}
	
	/**
	 * Clear cards
	 */
	public void clearCards() {
		List<S> slots = getSlots();
		if (slots != null) {
			for (S slot : slots) {
				PCCardSlot cardSlot = slot.getCardSlot();
				cardSlot.clearCards();
			}
		}
		// The centre slot is cleared along with the seats.
		if (centerCardSlot != null)
			centerCardSlot.clearCards();
	}
	
	/**
	 * Clear card states
	 */
	public void clearCardState() {
		List<S> slots = getSlots();
		if (slots != null) {
			for (S slot : slots) {
				PCCardSlot cardSlot = slot.getCardSlot();
				cardSlot.clearCardState();
			}
		}
		if (centerCardSlot != null)
			centerCardSlot.clearCardState();
		
		// The state buttons depend on which cards are raised, so they are refreshed after the
		// reset.
		updateStateButton();
	}
	
	/**
	 * Clear focused cards
	 */
	public void clearFocusedCards() {
		List<S> slots = getSlots();
		for (S slot : slots) {
			PCCardSlot cardSlot = slot.getCardSlot();
			cardSlot.clearFocusedCards();
		}
		if (centerCardSlot != null)
			centerCardSlot.clearFocusedCards();
		focusedCard = null;
	}
	
	/**
	 * Focus the card
	 */
	public void focusCard(PCCard card) {
		if (card == null)
			return;
				
		card.setFocused(true);		
		focusedCard = card;
	}
	
	/**
	 * Get focused card
	 */
	public PCCard getFocusedCard() {
		return focusedCard;
	}
	
	/**
	 * Find card: selected cards first, then focused cards, then any card of the slot
	 */
	public PCCard findCard(PCCardSlot cardSlot, byte id) {
		// Searches in three passes: a card with state above 0, then a focused card, then any card
		// with the id. With duplicate ids, a raised copy wins over a focused one.
		for (PCCardLine cline : cardSlot.getLines()) {
			for (PCCard card : cline.getCards()) {
				if (card.getState() > 0 && card.getId() == id) {
					return card;
				}
			}
		}

		for (PCCardLine cline : cardSlot.getLines()) {
			for (PCCard card : cline.getCards()) {
				if (card.isFocused() && card.getId() == id) {
					return card;
				}
			}
		}		
		return cardSlot.findCard(id);
	}
	
	/**
	 * Animate cards back to their positions
	 * 
	 * @param exclude cards not to animate
	 * @param duration
	 */
	public void updateCardPosition(List<PCCard> exclude, float duration) {
		List<S> slots = getSlots();
		if (slots == null)
			return;
		
		for (S slot : slots) {
			for (PCCardLine cardLine : slot.getCardSlot().getLines()) {
				for (PCCard card : cardLine.getCards()) {
					// Cards in exclude are left where they are; a null list animates all cards.
					if (exclude != null && exclude.contains(card))
						continue;
					card.animateReturn(duration);
				}
			}
		}
		
		// The centre slot's cards get the same return animation as the seats' cards.
		for (PCCardLine cardLine : centerCardSlot.getLines()) {
			for (PCCard card : cardLine.getCards()) {
				if (exclude != null && exclude.contains(card))
					continue;
				card.animateReturn(duration);
			}
		}
	}
	
	/**
	 * Convert client card ID to server one
	 */
	public byte[] idsToSvrIds(byte[] clid) {
		// Returns the array unchanged.
		return clid;
	}

	
	/**
	 * Convert server card ID to client one
	 */
	public byte[] svrIdsToIds(byte[] svid) {
		// Returns the array unchanged. Every card-id array the handlers receive passes through
		// here.
		return svid;
	}
	
	/**
	* Get card advisor
	*/
	public PCAdvisor getAdvisor() {
	 // With a null advisor, presentSuggestion returns before suggesting anything.
	 return null;
	}
	
	public void setTitle(String title) {
		// An unchanged title skips the label update.
		if (title.equals(this.title))
			return;
		
		this.title = title;
		titleLabel.setText(getTitle());
	}
	
	public String getTitle() {
		return title;
	}
	
	@Override
	public void setTurn(byte slotId, long playTime, long countdown) {
		super.setTurn(slotId, playTime, countdown);
		// Each new turn clears the flag and reruns the suggestion with autoSelection true.
		suggested = false;
		updateSuggestion(true);
	}
	
	/**
	 * Get advisor data
	 */ 
	protected Object getAdvisorData() {
		return null;
	}
	
	/**
	 * Update suggestion
	 */
	protected void updateSuggestion(boolean autoSelection) {
		// Highlights are always cleared first. The suggestion is then shown only on the current
		// player's turn.
		clearSuggestion(autoSelection);
		if (isCPlayerTurn() == false)
			return;
		
		presentSuggestion();
	}
	
	/**
	 * Present suggestion
	 */
	protected void presentSuggestion() {
		PCTableSlot slot = (PCTableSlot) getSlot(getCPlayerSlotId());
		if (slot == null)
			return;
	
		PCAdvisor advisor = getAdvisor();
		if (advisor == null)
			return;
		
		List<Byte> taken = getSelectedCards();
		// The advisor receives the subclass data, the raised card ids and the ids still at centre
		// state 0.
		List<Byte> suggested = advisor.suggest(getAdvisorData(), taken, getRemainCards());
		if (suggested == null || suggested.isEmpty())
			return;
		
		PCCardLine cardLine = slot.getCardSlot().getLines().getFirst();
		for (Byte id : suggested) {
			PCCard card = cardLine.findCard(id);
			// With nothing selected, the suggested cards are only highlighted. Otherwise they are
			// raised, adding to the player's selection.
			if (taken.isEmpty())
				card.setHighlight(true);
			else
				changeCardState(card, PCCard.STATE_UP);
		}
		
		if (!taken.isEmpty()) {
			this.suggested = true;
		}
	}
	
	/**
	 * Clear suggestion
	 */
	protected void clearSuggestion(boolean autoSelection) {
		PCTableSlot slot = (PCTableSlot) getSlot(getCPlayerSlotId());
		if (slot == null)
			return;
		
		// Removes highlights from the current player's first line only; other seats are untouched.
		for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) {
			card.setHighlight(false);
		}
	}
	
	protected List<Byte> getCPlayerHandCards() {
		PCTableSlot slot = (PCTableSlot) getSlot(getCPlayerSlotId());
		if (slot == null)
			return null;
		
		// Collects every id in the current player's first line in display order, whatever each
		// card's state.
		List<Byte> cards = new LinkedList();
		PCCardLine cardLine = slot.getCardSlot().getLines().getFirst();
		for (PCCard card : cardLine.getCards()) {
			cards.add(card.getId());
		}
		return cards;
	}
	
	
	/**
	 * Get cplayer selected cards
	 */
	protected List<Byte> getSelectedCards() {
		PCTableSlot slot = (PCTableSlot)getSlot(getCPlayerSlotId());
		if (slot == null)
			return null;
		
		List<Byte> cards = new LinkedList<Byte>();
		PCCardLine cardLine = slot.getCardSlot().getLines().getFirst();
		for (PCCard card : cardLine.getCards()) {
			// Any state above 0 counts as selected, which matches the first pass of findCard.
			if (card.getState() > 0)
				cards.add(card.getId());
		}
		return cards;
	}
	
	/**
	 * Get cplayer remain cards
	 */
	protected List<Byte> getRemainCards() {
		PCTableSlot slot = (PCTableSlot)getSlot(getCPlayerSlotId());
		if (slot == null)
			return null;
		
		List<Byte> cards = new LinkedList<Byte>();
		PCCardLine cardLine = slot.getCardSlot().getLines().getFirst();
		for (PCCard card : cardLine.getCards()) {
			// Only cards at state 0 count as remaining, so the selected and remaining lists never
			// share a card.
			if (card.getState() == 0)
				cards.add(card.getId());
		}
		return cards;
	}

	
	/**
	 * Move state buttons
	 */
	public void positionStateButton(String[] commandCode, float x, float y, float width, float height) {
		for (String code : commandCode) {
			// Each code is positioned alone, and codes with no button are skipped.
			positionStateButton(code, x, y, width, height);
		}
	}
	
	/**
	 * Reposition state button
	 * 
	 * @return whether the button was found
	 */
	public boolean positionStateButton(String commandCode, float x, float y, float width, float height) {
		Map<String, Button> stateBtns = getStateButtonByCommandCode();
		if (this.getStateButtonByCommandCode() == null)
			return false;
		
		Button btn = stateBtns.get(commandCode);
		if (btn != null) {
			// The button is sized first and then centred on x, y.
			btn.setSize(width, height);
			btn.setPosition(x, y, Align.center);
			return true;
		}
		return false;
		
	}
	
	@Override
	protected void debug(List<String> args) throws Exception {
		super.debug(args);
		
		// The first argument chooses the command, and names not listed here are ignored.
		// super.debug runs first for shared commands.
		switch(args.get(0)) {
			case "fillCards":
				debugFillCards(args);
				break;
			case "clearCards":
				clearCards();
				break;
			case "displayCardSlotIcon":
				debugDisplayCardSlotIcon(args);
				break;
			case "displaySlotAttr":
				debugDisplaySlotAttr(args);
				break;
			case "displayCardLineTitle":
				debugDisplayCardLineTitle(args);
				break;
			case "setBetAmount":
				debugSetBetAmount(args);
				break;
		}
	}
	
	protected byte humanCodeToId(String humanCode) {
		// Goes from a readable code to an encoded id, then through the server-to-client id table.
		return CardUtil.idBySvrId.get(Card.humanCodeToEncodedId(humanCode));
	}
	
	protected void debugFillCards(List<String> args) {
		debugFillCards(args, "5T,8B,9B,9R,10T,10C,JT,JR,QB,QT,QR,KB,AB,2T");
	}
	
	protected void debugFillCards(List<String> args, String scards) {
		String snumCards = getArg(args, 1, "9");

		List<String> codes = StringUtil.toStringVector(scards);
		// Keeps only the first N codes, with N defaulting to 9. The default list of 14 therefore
		// yields 9 cards.
		if (codes.size() > Byte.parseByte(snumCards))
			codes = codes.subList(0, Byte.parseByte(snumCards));
		
		byte[] cardIds = new byte[codes.size()];
		int i = 0;
		for (String code : codes) {
			cardIds[i++] = humanCodeToId(code);
		}
		
		List<S> slots = getSlots();
		for (S slot : slots) {
			for (PCCardLine cline : slot.getCardSlot().getLines()) {
				// The same ids go to every line of every seat, revealed, so all seats show
				// identical cards.
				cline.setCardIds(cardIds,  true, false);
			}
		}
	}
	
	protected void debugDisplaySlotAttr(List<String> args) {
		String name = getArg(args, 1, "quad_pair");
		
		List<S> slots = getSlots();
		for (S slot : slots) {
			// Uses index 0 and a null amount, so each name goes through setPlayerAttr and may show
			// only as an animation.
			setPlayerAttr(slot.getId(), name, null, (byte)0);
		}
	}
	
	protected void debugDisplayCardSlotIcon(List<String> args) {
		String name = getArg(args, 1, "full_band");
		
		List<S> slots = getSlots();
		for (S slot : slots) {
			slot.getCardSlot().setIcon(name, (byte)0, false);
		}		
		// The centre slot also gets the icon.
		getCenterCardSlot().setIcon(name, (byte)0, false);
	}
	
	protected void debugDisplayCardLineTitle(List<String> args) {
		String title = getArg(args, 1, "C\u00f9 l\u0169 \u00c1t, J");
		
		List<S> slots = getSlots();
		for (S slot : slots) {
			for (PCCardLine cline : slot.getCardSlot().getLines()) {
				cline.setTitle(title, "award");
			}
		}		
	}
	
	protected void debugSetBetAmount(List<String> args) {
		// The default is a random multiple of 1000 from 0 to 999000, for example 0.4567 giving 456
		// and then 456000.
		String betAmount = getArg(args, 1, String.valueOf(((int)(1000 * Math.random()) * 1000)));
		
		List<S> slots = getSlots();
		for (S slot : slots) {
			slot.betSlot.setBetAmount(Long.parseLong(betAmount), null, 0.3f, 0.015f);
		}		
	}

	public PCCardSlot getCenterCardSlot() {
		return centerCardSlot;
	}

	/**
	 * Seats a replayed player: the competitor with the nickname, else the competitor at the slot's
	 * position, else a placeholder with the nickname under the id logged for the slot (slot + 1
	 * without one). The seat's point label is removed.
	 */
	protected S replaySeatPlayer(List<Competitor> competitors, String nickName, byte slotId) throws Exception {
		Competitor mc = null;
		for (Competitor c : competitors) {
			if (nickName.equals(c.nickName)) {
				mc = c;
				break;
			}
		}
		// Falls back to the competitor at the slot's position only when the list is long enough
		// for that index.
		if (mc == null && competitors.size() > slotId) {
			mc = competitors.get(slotId);
		}
		if (mc != null) {
			updatePlayer(slotId, mc.id, mc.fullName, mc.isMale, mc.avatar, mc.avatarId, mc.score, mc.level, mc.chipBalance, mc.starBalance, false, false);
		} else {
			Long id = replayData.playerIdBySlotId.get(slotId);
			updatePlayer(slotId, id == null ? slotId + 1 : id, nickName, true, "", (short) 0, 0, (byte) 0, 0, 0, false, false);
		}
		S slot = getSlot(slotId);
		slot.getPointLabel().remove();
		return slot;
	}

	@Override
	public void replayShowEnding() {
		// The ending of a replay shows the same match-info dialog.
		this.replayShowMatchInfo();
	}

	/**
	 * The match info of a replay whose data is the playing-card tables' {@link MatchData}: title,
	 * result, start time, duration (when both times are known) and move count, with SHARE_ON_FB.
	 */
	@Override
	public void replayShowMatchInfo() {
		AppDialog dialog = new AppDialog(GU.getString("MATCH_INFO"), true) {
			@Override
			protected void createUI(Table table) {
				this.getButtonsTable().padTop(0);

				String title = PCTable.this.replayMatchTitle;
				// An empty or null match title falls back to "zone name - bet unit", built from
				// the replay's game id and bet.
				title = title == null || title.isEmpty() ? GU.getString("ZONENAME." + PCTable.this.replayGameId) + " - " + PCTable.this.replayBetAmount + " " + GU.getString("MONEY_UNIT") : title;

				PCTable.this.replayAddTitle(table, title);

				VisTable detailsTable = new VisTable();
				table.add(detailsTable).colspan(2).row();

				MatchData replayData = (MatchData)PCTable.this.replayData;
				// The result goes in its own nested table spanning two columns; the attributes
				// below are added to the outer table.
				PCTable.this.replayAddMatchResult(detailsTable, replayData.result);

				PCTable.this.replayAddMatchAttr(table, "PLAYING_CARD.START_TIME", replayData.startTime == null ? "<unknown>" : StringUtil.formatDate(replayData.startTime, "HH:mm, dd/MM/yyyy"));

				if (replayData.startTime != null && replayData.endTime != null) {
					// The duration is whole seconds by integer division: start 10:00:00 and end
					// 10:05:30 give 330000 ms, shown as "330s". 1999 ms shows as "1s".
					long l = replayData.endTime.getTime() - replayData.startTime.getTime();
					PCTable.this.replayAddMatchAttr(table, "PLAYING_CARD.DURATION", (l / 1000) + "s");
				}
				PCTable.this.replayAddMatchAttr(table, "PLAYING_CARD.MOVE_COUNT", String.valueOf(replayData.getNumberOfMove()));

				// Sharing uses the replay's transaction id and game id.
				this.addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(PCTable.this.replayTransId, PCTable.this.replayGameId));
				this.addButton("CANCEL", 0, null);
			}
		};

		GU.showDialog(dialog);
	}

}
