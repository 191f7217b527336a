/*
 * Implements an abstract playing-card table on top of PCTable, and drives all card movement
 * between player slots and the shared center slot. A board snapshot from the server is read slot
 * by slot into card lines. It is then shown either at once or as a round-robin deal animated out
 * of the center deck. Live "MOVE" messages and replay steps both go through moveCards, which finds
 * or creates the cards, reparents them to the target line and animates them there. Card sprites
 * come from the `cs` factory, which is built in createUI and cleared in destroyUI. Moves into the
 * center each open a new fired line, and only the latest few of these stay on screen.
 */
package com.tellelor.game.core.playingcard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.ReplayMatchData;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.util.IntegerHolder;
import com.tellelor.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class GameTable extends PCTable<PCTableSlot>
{
	
	/**
	 * Loaded at most once per UI lifetime by createPlayerCardSprite and disposed in destroyUI; any
	 * sprite factory created in between shares it.
	 */
	private TextureAtlas deckAtlas;
	/**
	 * The last card moved within one slot into line index 3 by moveCards; it is overwritten by
	 * each later such move.
	 */
	public PCCard lastRemovedCard;
	
	public GameTable(String gameId, boolean canReplay, Place place)
	{
		super(gameId, canReplay, place);
	}

	@Override
	public void createUI() throws Exception
	{
		// The factory is set before super.createUI runs. On teardown the order is reversed:
		// destroyUI clears it only after super.destroyUI.
		this.cs = this.createPlayerCardSprite();
		super.createUI();
	}
	
	/**
	 * Each call returns a new factory but reuses the cached atlas. The five scales come from the
	 * overridable getters, which default to 1, 0.9, 0.75, 0.6 and 0.5.
	 */
	public PlayingCardSprite createPlayerCardSprite()
	{
		if (deckAtlas == null) {
			deckAtlas = new TextureAtlas("deck.atlas");
		}

		return new PlayingCardSprite(deckAtlas, getCardLargeScale(), getCardNormalScale(), getCardSmallScale(), getCardTinyScale(), getCardExtraTinyScale());
	}

	@Override
	public void destroyUI()
	{
		super.destroyUI();
		
		// Nulling the field lets a later createPlayerCardSprite load the atlas again instead of
		// reusing a disposed one.
		if (deckAtlas != null) {
			deckAtlas.dispose();
			deckAtlas = null;
		}
		
		this.cs = null;
	}
	
	@Override
	public byte[] svrIdsToIds(byte[] svrIds)
	{
		// Server card ids and client card ids differ; CardUtil performs the mapping in both
		// directions.
		return CardUtil.svrIdsToIds(svrIds);
	}

	@Override
	public byte[] idsToSvrIds(byte[] ids)
	{
		return CardUtil.idsToSvrIds(ids);
	}
	
	@Override
	public PCTableSlot createTableSlot(byte id)
	{
		PCTableSlot tableSlot = new PCTableSlot(id, createCardSlot((byte)4));
		return tableSlot;
	}
	
	@Override
	public byte getClosedCardId()
	{
		return PlayingCardSprite.CLOSED_ID;
	}
	
	@Override
	public byte getNumberOfSlot()
	{
		// Replays ignore the live table attributes. Otherwise "maxNumberOfSlot" is parsed as a
		// byte, and 4 is used when the attributes or the value are missing or empty. A non-numeric
		// value throws NumberFormatException.
		if (isReplaying()) {
			return 4;
		}
		
		Map<String, String> attrs = GU.getCPlayer().getTableAttrs();
		String s = attrs != null ? attrs.get("maxNumberOfSlot") : null;
		return s == null || s.isEmpty() ? 4 : Byte.parseByte(s);
	}

	/**
	 * Resets every slot and then reads a count of slot records, each a slot id followed by that
	 * slot's line data. Cards are then either dealt from the center line's origin with staggered
	 * animation, or placed at once. Finally their visibility is refreshed.
	 */
	@Override
	public void loadBoardData(InboundMessage message, boolean animatedDeal) throws Exception
	{
		this.clearCards();
				
		if (this.getSlots() != null) {
			for (PCTableSlot slot : this.getSlots()) {
				PCCardSlot cardSlot = slot.getCardSlot();

				cardSlot.setIcon(null, (byte)0, true);
				// Slots placed at "b" keep their line state. Other slots get their first line
				// hidden while a match is being played and shown otherwise.
				if (!cardSlot.getPlacement().equals("b")) {
					PCCardLine cardLine = cardSlot.getLines().getFirst();
					
					if (this.isPlaying()) {
						this.applyHideState(cardSlot.getPlacement(), cardLine);
					}
					else {
						this.applyShowState(cardSlot.getPlacement(), cardLine);
					}
				}
				
				slot.setColor(new Color(1, 1, 1, 1));
				slot.setAttr(null, null, null, null);
			}
		}

		List<PCTableSlot> cardSlots = new LinkedList<PCTableSlot>();
		
		{
			byte m = message.readByte();
			for (byte i = 0; i < m; i++) {
				// A slot id with no slot is still read through loadSlotData, so the message stays
				// aligned; its cards go to the center slot. It is not added to cardSlots, so it
				// takes no part in the deal animation.
				PCTableSlot slot = this.getSlot(message.readByte());
				if (slot != null) {
					cardSlots.add(slot);
				}
				
				this.loadSlotData(slot, message, animatedDeal);
			}
		}
		
		float delay = 0;
		
		if (animatedDeal)
		{
			// Per-slot cursors used by determineNextCard: counters hold the line index and
			// subCounters the card index within that line.
			Map<PCTableSlot, IntegerHolder> counters = new HashMap<PCTableSlot, IntegerHolder>();
			Map<PCTableSlot, IntegerHolder> subCounters = new HashMap<PCTableSlot, IntegerHolder>();
			
			for (PCTableSlot slot: cardSlots) {
				counters.put(slot, new IntegerHolder(0));
				subCounters.put(slot, new IntegerHolder(0));
			}
			
			PCCardLine closedCardLine = this.getCenterCardSlot().getCardLine((byte)0);
			Vector2 p = closedCardLine.localToStageCoordinates(new Vector2(0, 0));
			
			boolean determined;
			// Each pass hands at most one card to each slot, until a pass finds none left. For
			// example, slot A with 2 cards and slot B with 1 are dealt as A1 at 0s, B1 at 0.05s
			// and A2 at 0.10s; the next pass finds nothing, and delay ends at 0.15.
			do {
				determined = true;
				
				for (PCTableSlot slot: cardSlots) {
					PCCard card = this.determineNextCard(slot, counters, subCounters);
					
					if (card == null) continue;
					
					determined = false;

					PCCardLine c = (PCCardLine)card.getParent();
					
					// The deck point is converted into the card's own line coordinates. The scale
					// ratio makes the card start at the deck's size even when its line is scaled
					// differently.
					Vector2 v = c.stageToLocalCoordinates(new Vector2(p.x, p.y));
					card.setPosition(v.x, v.y, 1);
					card.setScale(closedCardLine.getScaleX() / c.getScaleX());
					
					// The lambda needs effectively final copies, because card and delay change on
					// every iteration.
					final PCCard cc = card;
					
					final float mDelay = delay;
					GU.schedule((Callback) () -> {
						cc.animateReturn(PCTable.moveDuration);
					}, mDelay);
					
					delay += 0.05f;
				}
			} while (!determined);
			
			// Center cards are not staggered; they animate back to their places at once.
			for (PCCardLine cardLine: this.getCenterCardSlot().getLines()) {
				for (PCCard card: cardLine.getCards()) {
					card.animateReturn(PCTable.moveDuration);
				}
			}
		}
		else {
			this.updateCardPosition(null, 0);
		}
		
		if (animatedDeal)
		{
			// Runs once every staggered deal has started. Cards that loadSlotData created
			// face-down only for the deal animation are turned face up at that point.
			GU.schedule((Callback) () -> {
				for (PCTableSlot slot: cardSlots) {
					for (PCCardLine cardLine: slot.getCardSlot().getLines()) {
						for (PCCard card : cardLine.getCards()) {
							if (!card.isOpen()) {
								card.changeFace(card.getId(), true, true);
							}
						}
						
						cardLine.updateCardVisibility(true);
					}
				}
			}, delay);
		}
		else
		{
			for (PCTableSlot slot: cardSlots) {
				for (PCCardLine cardLine: slot.getCardSlot().getLines()) {
					cardLine.updateCardVisibility(true);
				}
			}
		}
	}

	/**
	 * Reads a count of line records. Each record has a 1-based line index and a count k. When k is
	 * negative, an id array of open cards follows. Otherwise k hidden cards are created, and no
	 * ids are sent for them. A null slot loads into the center slot.
	 */
	protected void loadSlotData(PCTableSlot slot, InboundMessage message, boolean animatedDeal) throws Exception
	{
		PCCardSlot cardSlot = slot == null ? this.getCenterCardSlot() : slot.getCardSlot();
		
		byte m = message.readByte();
		for (byte i = 0; i < m; i++)
		{
			// The index is 1-based on the wire. If getCardLine returns null, cards are still
			// created but not added, and hand cards still get their mouse handler.
			byte lineIndex = (byte)(message.readByte() - 1);
			PCCardLine cardLine = cardSlot.getCardLine(lineIndex);
			
			byte k = message.readByte();
			
			if (k < 0) //open cards
			{
				byte[] cardIds = svrIdsToIds(message.readBytes());
				
				List<PCCard> fireCards = new LinkedList<PCCard>(); //for center card line only

				for (byte cardId: cardIds) {
					if (cs != null) {
						// Player-slot cards start face-down only during an animated deal, and the
						// block after the deal turns them up. Center cards and closed-id cards are
						// open from the start.
						boolean open = cardSlot == this.getCenterCardSlot() || !animatedDeal || cardId == this.getClosedCardId();
						PCCard card = cs.createCard(cardId, open);
						
						// Visible center cards are gathered and placed in one fired line rather
						// than in the center line that was addressed.
						if (cardSlot == this.getCenterCardSlot() && cardId != this.getClosedCardId()) {
							fireCards.add(card);
						}
						else
						{
							if (slot != null && this.isCPlayerHandLine(slot.getId(), lineIndex)) {
								this.applyMouseHandlerOnCard(card);
							}
							
							if (cardLine != null) {
								cardLine.addCard(card, -1, false);
							}
						}
					}
				}
				
				if (fireCards.size() > 0)
				{
					// The index argument 1 is only used in the case where determineTargetCardLine
					// falls back to an existing line. In that case the line at index 1 is
					// returned, or null if the center has fewer than 2 lines; when null, the cards
					// are created but not added anywhere.
					PCCardLine firedLine = this.determineTargetCardLine(this.getCenterCardSlot(), (byte)1, (byte)fireCards.size());
					if (firedLine != null)
					{
						for (PCCard c: fireCards) {
							firedLine.addCard(c, -1, false);
						}
						firedLine.alignElements(true);
					}
				}
			}
			else //hidden cards
			{
				// For hidden cards the count k is all the message carries, so each card is created
				// with the closed id.
				for (byte j = 0; j < k; j++)
				{
					if (cs != null)
					{
						PCCard card = cs.createCard(this.getClosedCardId(), true);

						if (slot != null && this.isCPlayerHandLine(slot.getId(), lineIndex)) {
							this.applyMouseHandlerOnCard(card);
						}
						
						if (cardLine != null) {
							cardLine.addCard(card, -1, false);
						}
					}					
				}
			}
			
			if (cardLine != null) {
				cardLine.alignElements(false, false);
			}
		}
	}
	
	/**
	 * Return null if no more card to add
	 */
	protected PCCard determineNextCard(PCTableSlot slot, Map<PCTableSlot, IntegerHolder> mainIndexes, Map<PCTableSlot, IntegerHolder> subIndexes)
	{
		// The cursors persist in the maps between calls, so each call resumes where the last one
		// stopped. Empty lines are skipped. For lines of sizes [2, 0, 1], successive calls return
		// line0[0], line0[1] and line2[0], then null. A slot missing from the maps leaves
		// mainIndex null, and the loop then throws NullPointerException.
		IntegerHolder mainIndex = mainIndexes.get(slot);
		IntegerHolder subIndex = subIndexes.get(slot);
		
		LinkedList<PCCardLine> lines = slot.getCardSlot().getLines();
		
		while (mainIndex.value < lines.size())
		{
			PCCardLine cardLine = lines.get(mainIndex.value);
			
			List<PCCard> cards = cardLine.getCards();
			
			if (subIndex.value < cards.size()) {
				return cards.get(subIndex.value++);
			}

			subIndex.value = 0;
			mainIndex.value++;
		}

		return null;
	}
	
	@Override
	public void doCreateHandlers()
	{
		super.doCreateHandlers();

		AbstractWebSocketClient client = GU.getWebSocketClient();
		// Payload: server card ids, start slot id, 1-based start line, target slot id, 1-based
		// target line, then the insertion order.
		client.registerHandler("MOVE", (cmd, response) -> {
			byte[] cardIds = this.svrIdsToIds(response.readBytes());
			byte startSlotId = response.readByte();
			byte startLineIndex = (byte)(response.readByte() - 1);
			byte toSlotId = response.readByte();
			byte toLineIndex = (byte)(response.readByte() - 1);
			byte order = response.readByte();
			
			byte cSlotId = getCPlayerSlotId();
			

			// A move from line index 3 to line index 1 plays "eat_lost" when the local player is
			// the source and "eat_win" when the local player is the target.
			if (cSlotId == startSlotId && toLineIndex == 1 && startLineIndex == 3)
			{
				GU.playSound("eat_lost");
			}
			else if (cSlotId == toSlotId && toLineIndex == 1 && startLineIndex == 3)
			{
				GU.playSound("eat_win");
			}
			
			if (toSlotId >= 0 && (startSlotId != toSlotId || startLineIndex == toLineIndex)) {
				GU.playSound("card_take");
			}
			else
			{
				GU.schedule((Callback) () -> {
					GU.playSound("card_drop");
				}, 0.15f);
			}
			
			// A negative duration makes moveCards use PCTable.moveDuration.
			this.moveCards(cardIds, startSlotId, startLineIndex, toSlotId, toLineIndex, order, -1.0f);
			this.updateStateButton();
		});
	}
	
	@Override
	public void destroyHandlers()
	{
		super.destroyHandlers();

		AbstractWebSocketClient client = GU.getWebSocketClient();
		// The client can already be gone at teardown; in that case there is nothing to unregister.
		if (client != null) {
			client.unregisterHandler("MOVE");
		}
	}
	
	/**
	 * Return null if the card slot has no line at the given index
	 */
	public PCCardLine determineTargetCardLine(PCCardSlot cardSlot, byte toLineIndex, byte numberOfCard)
	{
		// A move into the center gets a brand-new fired line, except when replaying game "0",
		// which uses the center's existing lines. That check reads replayGameId whenever replaying
		// is on. Example: toLineIndex 5 on a slot with 4 lines returns null.
		if (cardSlot == this.getCenterCardSlot() && (!this.isReplaying() || !this.replayGameId.equals("0"))) {
			return this.createFiredCardLine(numberOfCard);
		}
		
		LinkedList<PCCardLine> lines = cardSlot.getLines();
		return toLineIndex >= lines.size() ? null : lines.get(toLineIndex);
	}
	
	/**
	 * Most recent fired center lines, newest at index 0. The line shifted into index 3 has already
	 * been removed from the stage.
	 */
	private final PCCardLine[] lastFiredCardLines = new PCCardLine[4];
	
	public PCCardLine createFiredCardLine(byte numberOfCard)
	{
		PCCardLine cardLine = new PCCardLine(cs);
		
		cardLine.setScale(cs.nScale, false);

		// Spread width: (cards − 1) × card width, times 0.8 in landscape or 0.6 in portrait,
		// truncated, then capped at 360 or 280. With 5 cards, a card width of 100 and landscape
		// mode: 4 × 100 × 0.8 = 320, which is under the cap. A single card gives width 0.
		float w = (numberOfCard - 1) * cs.w;
		w = w * (GU.landscapeMode() ? 0.80f : 0.60f);
		w = Math.min((int)w, GU.landscapeMode() ? 360 : 280);

		cardLine.update(false, (int)w, 0, cs.w, 0, 1, false, false, true);
		
		// The random offset keeps stacked lines from lining up exactly. x falls in [-44, 44] in
		// landscape or [-32, 32] in portrait, and y falls in [-40, 40].
		cardLine.setPosition(GU.landscapeMode() ? Math.round(Math.random() * 88 - 44) : Math.round(Math.random() * 64 - 32), Math.round(Math.random() * 80 - 40));
		this.getCenterCardSlot().addCardLine(cardLine);
		
		// The third-newest line before the shift is taken out of the stage, so at most three fired
		// lines stay visible. Those left are tinted by age, with darker grey for the oldest; the
		// newest keeps its own colour.
		PCCardLine oCardLine = lastFiredCardLines[2];
		lastFiredCardLines[3] = lastFiredCardLines[2];
		lastFiredCardLines[2] = lastFiredCardLines[1];
		lastFiredCardLines[1] = lastFiredCardLines[0];
		lastFiredCardLines[0] = cardLine;
		
		if (oCardLine != null) {
			oCardLine.remove();
		}
		
		oCardLine = lastFiredCardLines[2];
		if (oCardLine != null) {
			for (PCCard card: oCardLine.getCards()) {
				card.setColor(new Color(0x888888FF));
			}
		}
		
		oCardLine = lastFiredCardLines[1];
		if (oCardLine != null) {
			for (PCCard card: oCardLine.getCards()) {
				card.setColor(new Color(0xCCCCCCFF));
			}
		}
	
		return cardLine;
	}
	
	public void moveCards(byte[] cardIds, byte startSlotId, byte startLineIndex, byte toSlotId, byte toLineIndex, byte order, float moveDuration)
	{
		this.moveCards(cardIds, true, startSlotId, startLineIndex, toSlotId, toLineIndex, order, moveDuration);
	}
	
	public void moveCards(byte[] cardIds, boolean open, byte startSlotId, byte startLineIndex, byte toSlotId, byte toLineIndex, byte order, float moveDuration)
	{
		// A call without a sprite factory or without card ids does nothing.
		if (cs == null || cardIds == null || cardIds.length == 0) {
			return;
		}

		if (moveDuration < 0)
		{
			moveDuration = PCTable.moveDuration;
		}
		
		PCTableSlot startSlot = this.getSlot(startSlotId);
		PCTableSlot toSlot = this.getSlot(toSlotId);
		
		// A slot id with no slot, such as the -1 used in replays, addresses the center slot.
		PCCardSlot startCardSlot = startSlot == null ? this.getCenterCardSlot() : startSlot.getCardSlot();
		PCCardSlot toCardSlot = toSlot == null ? this.getCenterCardSlot() : toSlot.getCardSlot();
		
		PCCardLine startCardLine = startCardSlot.getCardLine(startLineIndex);
		PCCardLine toCardLine = this.determineTargetCardLine(toCardSlot, toLineIndex, (byte)cardIds.length);
		
		if (toCardLine == null) return;

		byte cSlotId = this.getCPlayerSlotId();
		
		List<PCCard> cards = new LinkedList<PCCard>();
		for (byte cardId: cardIds)
		{
			// If the id is not already in the start slot, a closed placeholder from the start line
			// is turned into that card. Failing that, a new card is created: at the end of a
			// center line, or at the front of a player line. A card that is found is only re-faced
			// when it must become face-down.
			PCCard card = this.findCard(startCardSlot, cardId);

			if (card == null) {
				card = startCardLine.findCard(this.getClosedCardId());
				
				if (card != null) {
					card.changeFace(cardId, open, false);
				}
				else {
					card = cs.createCard(cardId, open);
					
					startCardLine.addCard(card, startCardSlot == this.getCenterCardSlot() ? -1 : 0, false);
				}
			}
			else if (!open) {
				card.changeFace(cardId, open, false);
			}
			
			changeCardState(card, PCCard.STATE_CENTER);
			card.setHighlight(false);
			cards.add(card);
			
			this.prepareMove(startSlotId, startLineIndex, toSlotId, toLineIndex, toCardLine, card);
			
			if (cSlotId >= 0 && toSlotId == cSlotId && toLineIndex == 0) {
				this.applyMouseHandlerOnCard(card);
			}
			
			if (startSlotId == toSlotId && toLineIndex == 3) {
				this.lastRemovedCard = card;
			}
		}

		// Every card is prepared before any is added, so the order value applies to the whole
		// batch. The source line then animates over a quarter of the duration to close its gaps.
		for (PCCard card: cards) {
			toCardLine.doAdd(card, order, true);
		}

		toCardLine.alignElements(false);
		toCardLine.animateReturn(moveDuration);
		
		if (startCardLine != toCardLine) {
			startCardLine.animateReturn(moveDuration / 4.0f);
		}
	}
	
	/**
	 * Hook for subclasses. Here only the card and the target line are used.
	 */
	public void prepareMove(byte startSlotId, byte startLineIndex, byte toSlotId, byte toLineIndex, PCCardLine toCardLine, PCCard card)
	{
		this.removeMouseHandlerOnCard(card);
		toCardLine.prepareAdd(card);
	}

	@Override
	public void fillBoardState(OutboundMessage message, Callback callback) throws Exception
	{
		// Without a seat for the local player nothing is written, and super.fillBoardState is not
		// called.
		PCTableSlot slot = this.getSlot(this.getCPlayerSlotId());
		if (slot == null) {
			return;
		}

		PCCardLine cardLine = slot.getCardSlot().getLines().getFirst();

		List<Byte> cIds = new LinkedList<Byte>();
		for (PCCard card: cardLine.getCards()) {
			// Only raised cards (STATE_UP) are sent. When the first line holds exactly one card,
			// that card is sent even if it is not raised.
			if (card.getState() != PCCard.STATE_UP && cardLine.getCards().size() > 1) continue;
			
			cIds.add(card.getId());
		}
		
		if (cIds.isEmpty())
		{
			// With nothing to send, an error is shown and super.fillBoardState is skipped.
			this.handleStateError(GU.getString("PLAYING_CARD.NO_CARD_SELECTED")); 
			return;
		}

		byte[] ids = new byte[cIds.size()];
		for (int i = 0; i < cIds.size(); i++) {
			ids[i] = cIds.get(i);
		}
		
		
		ids = this.idsToSvrIds(ids);

		// In state mode 1 only the first selected card's server id is written. Otherwise the whole
		// array is written.
		if (this.getState() != null && this.getState().mode == 1)
		{
			message.writeByte(ids[0]);
		}
		else
		{
			message.write(ids);
		}
		
		super.fillBoardState(message, callback);
	}

	/**
	 * Collects all cards back to the center; the callback runs once, after the first card's animation
	 */
	public void animateCollectCard(final Runnable callback)
	{
		// r is cleared after the first animation takes it, so the callback is attached once. If no
		// card exists at all, it runs at once. A null callback is allowed.
		Runnable r = callback;

		PCCardLine fireCardLine = this.getCenterCardSlot().getLines().getFirst();
		Vector2 v = fireCardLine.localToStageCoordinates(new Vector2(0, 0));
		
		if (getSlots() != null) {
			for (PCTableSlot slot: getSlots())
			{
				PCCardLine c = slot.getCardSlot().getLines().getFirst();
				
				// Each player's cards are sent to the fire line's origin, converted into their own
				// line's coordinates. Cards already in the fire line go to its local (0, 0).
				Vector2 lv = c.stageToLocalCoordinates(new Vector2(v.x, v.y));
				
				for (PCCard card: c.getCards())
				{
					card.targetX = lv.x;
					card.targetY = lv.y;
					card.targetR = 0;
					
					card.changeFace(card.getId(), false, true);
					card.animateReturn(PCTable.moveDuration, r);
					r = null; //execute only once
				}
			}
		}
		
		for (PCCard card: fireCardLine.getCards())
		{
			card.targetX = 0;
			card.targetY = 0;
			card.targetR = 0;
			
			card.changeFace(card.getId(), false, true);
			card.animateReturn(PCTable.moveDuration, r);
			r = null; //execute only once
		}
		
		if (r != null) {
			r.run();
		}
	}

	@Override
	protected void loadMatchStartedData(InboundMessage message) throws Exception
	{
		// Without slots the superclass handler is not called at all.
		if (this.getSlots() == null) {
			return;
		}
		
		// Superclass loading waits until the collect animation has finished. The lambda cannot
		// throw, so its exceptions go to GU.handleException.
		this.animateCollectCard(() -> {
			try {
				GameTable.super.loadMatchStartedData(message);
			}
			catch (Exception e) {
				GU.handleException(e);
			}
		});
	}
	

	@Override
	protected void debug(List<String> params) throws Exception
	{
		super.debug(params);
		
		// params must hold at least a command name. Unknown commands are left to the superclass.
		switch (params.get(0))
		{
			case "animateCollectCard":
				this.animateCollectCard(null);
				break;
			case "fireCards":
				this.debugFireCards(params);
				break;
		}
	}
	
	protected void debugFireCards(List<String> params)
	{
		// The second argument is the number of cards, "9" by default. It is taken from a fixed
		// list of 14 human card codes.
		String cc = this.getArg(params, 1, "9");
		
		List<String> cards = StringUtil.toStringVector("5T,8B,9B,9R,10T,10C,JT,JR,QB,QT,QR,KB,AB,2T");
		
		if (cards.size() > Byte.parseByte(cc)) {
			cards = cards.subList(0, Byte.parseByte(cc));
		}

		byte[] ids = new byte[cards.size()];
		int i = 0;
		
		for (String str : cards) {
			// Each human code is encoded to a server id and then mapped to a client id through
			// CardUtil.idBySvrId.
			ids[i] = CardUtil.idBySvrId.get(Card.humanCodeToEncodedId(str)).byteValue();
			i++;
		}
		
		PCCardLine cardLine = this.createFiredCardLine(Byte.parseByte(cc));
		cardLine.setCardIds(ids, true, false);
	}
	
	/**
	 * One replay step. type is one of 's', 't', 'd', 'f', 'e', 'r', 'c' or 'p'. cards holds client
	 * ids. A 'c' step has no slot and no cards, and a 'p' step has no cards.
	 */
	public static class MoveData
	{
		public byte[] cards;
		public PCTableSlot slot;
		public byte targetSlotId;
		public char type;
	}
	
	public static class MatchData extends ReplayMatchData
	{
		public String result;
		
		public Date startTime;
		public Date endTime;
		
		/**
		 * Indexed by replay turn; replayDoForward reads moves[turn] and replayDoBackward reads
		 * moves[turn + 1].
		 */
		public List<MoveData> moves = new LinkedList<MoveData>();

		@Override
		public int getNumberOfMove()
		{
			return this.moves.size();
		}
		
		/**
		 * Reads a log record of the match itself ("start", "finish", "id", "result"); false for
		 * any other record.
		 */
		public boolean read(String[] parts)
		{
			// parts[0] is the seat or player field, parts[1] the record kind and parts[2] onward
			// the values. Dates use yyyyMMddHHmmss. "result" joins parts[2..] with ";", so ["0",
			// "result", "a", "b"] gives "a;b".
			switch (parts[1])
			{
				case "start":
					this.startTime = StringUtil.parseDate(parts[2], "yyyyMMddHHmmss");
					return true;
					
				case "finish":
					this.endTime = StringUtil.parseDate(parts[2], "yyyyMMddHHmmss");
					return true;
					
				case "id":
					this.playerIdBySlotId.put(Byte.valueOf(parts[0]), Long.valueOf(parts[2]));
					return true;
					
				case "result":
					StringBuilder builder = new StringBuilder();
					
					for (int j = 2; j < parts.length; j++) {
						if (j > 2) {
							builder.append(";");
						}
						
						builder.append(parts[j]);
					}
					
					this.result = builder.toString();
					return true;
					
				default:
					return false;
			}
		}
	}

	/**
	 * Overridable scales that createPlayerCardSprite passes to the sprite factory.
	 */
	public float getCardExtraTinyScale()
	{
		return 0.50f;
	}

	public float getCardLargeScale()
	{
		return 1f;
	}

	public float getCardNormalScale()
	{
		return 0.9f;
	}

	public float getCardSmallScale()
	{
		return 0.75f;
	}

	public float getCardTinyScale()
	{
		return 0.60f;
	}
	
	/**
	 * Puts 23 closed cards into the center fire line to act as the deck, then turns each log
	 * record into a seated hand or a MoveData. Records with fewer than 2 fields, and match records
	 * consumed by MatchData.read, are skipped.
	 */
	@Override
	public void prepareReplaying(List<Competitor> competitors, List<String[]> logs) throws Exception
	{
		super.prepareReplaying(competitors, logs);
		
		byte sIndex = 0;
		Map<Byte, Byte> sIndexByPlayerId = new HashMap<Byte, Byte>();
		
		byte[] cardIds = new byte[23];
		for (byte l = 0; l < cardIds.length; l++) {
			cardIds[l] = this.getClosedCardId();
		}
		
		PCCardLine fireCardLine = this.getCenterCardSlot().getLines().getFirst();
		fireCardLine.setCardIds(cardIds, false, false);
		
		this.replayData = new MatchData();
		MatchData replayData = (MatchData)this.replayData;
		
		for (int i = 0; i < logs.size(); i++)
		{
			String parts[] = logs.get(i);
			
			if (parts.length < 2 || replayData.read(parts)) continue;
			
			String s;
			
			switch (parts[1])
			{
				case "l":
				case "load":
					// Seats are assigned in the order load records appear, and the map holds each
					// seat index as its own key. A later one-character parts[0] must name a seat
					// that is already loaded; otherwise the lookup returns null and unboxing it
					// throws.
					final byte index = sIndex++;
					sIndexByPlayerId.put(index, index);
					
					PCTableSlot slot = this.replaySeatPlayer(competitors, parts[0], index);
					
					String[] humanCodes = StringUtil.toStringArray(parts[2], ",");
					byte[] svrIds = CardUtil.humanCodesToIds(humanCodes);
					
					this.replaySetCards(slot.getCardSlot(), svrIds);
					
					break;
					
				case "submit":
					MoveData moveData = new MoveData();
					
					s = parts[0];
					// A one-character first field is a seat index. Any longer value falls back to
					// slot 0.
					if (s.length() == 1) {
						moveData.slot = this.getSlot(sIndexByPlayerId.get(Byte.valueOf(s)));
					}
					else {
						moveData.slot = this.getSlot((byte)0);
					}
					
					if (parts.length > 2) {
						moveData.cards = CardUtil.humanCodesToIds(StringUtil.toStringArray(parts[2], ","));
					}
					else {
						moveData.cards = new byte[0];
					}
					moveData.type = 's';
					
					replayData.moves.add(moveData);
					break;

				case "t":
				case "take":
					moveData = new MoveData();
					
					s = parts[0];
					if (s.length() == 1) {
						moveData.slot = this.getSlot(sIndexByPlayerId.get(Byte.valueOf(s)));
					}
					else {
						moveData.slot = this.getSlot((byte)0);
					}
					
					if (parts.length > 2) {
						moveData.cards = CardUtil.humanCodesToIds(StringUtil.toStringArray(parts[2], ","));
					}
					else {
						moveData.cards = new byte[0];
					}

					moveData.type = 't';
					
					replayData.moves.add(moveData);
					
					break;

				case "d":
				case "drop":
					moveData = new MoveData();
					
					s = parts[0];
					if (s.length() == 1) {
						moveData.slot = this.getSlot(sIndexByPlayerId.get(Byte.valueOf(s)));
					}
					else {
						moveData.slot = this.getSlot((byte)0);
					}
					
					if (parts.length > 2) {
						moveData.cards = CardUtil.humanCodesToIds(StringUtil.toStringArray(parts[2], ","));
					}
					else {
						moveData.cards = new byte[0];
					}
					moveData.type = 'd';
					
					replayData.moves.add(moveData);
					
					break;

				case "f":
				case "fire":
				case "s":
				case "send":
					moveData = new MoveData();
					
					s = parts[0];
					if (s.length() == 1) {
						moveData.slot = this.getSlot(sIndexByPlayerId.get(Byte.valueOf(s)));
					}
					else {
						moveData.slot = this.getSlot((byte)0);
					}
					
					if (parts.length > 2) {
						moveData.cards = CardUtil.humanCodesToIds(StringUtil.toStringArray(parts[2], ","));
					}
					else {
						moveData.cards = new byte[0];
					}
					moveData.type = 'f';
					
					replayData.moves.add(moveData);
					
					break;
					
				case "e":
				case "eat":
					moveData = new MoveData();
					
					s = parts[0];
					if (s.length() == 1) {
						moveData.slot = this.getSlot(sIndexByPlayerId.get(Byte.valueOf(s)));
					}
					else {
						moveData.slot = this.getSlot((byte)0);
					}
					
					if (parts.length > 2) {
						moveData.cards = CardUtil.humanCodesToIds(StringUtil.toStringArray(parts[2], ","));
					}
					else {
						moveData.cards = new byte[0];
					}
					moveData.type = 'e';
					
					replayData.moves.add(moveData);
					
					break;
					
				case "r":
				case "remove":
					moveData = new MoveData();
					
					s = parts[0];
					if (s.length() == 1) {
						moveData.slot = this.getSlot(sIndexByPlayerId.get(Byte.valueOf(s)));
					}
					else {
						moveData.slot = this.getSlot((byte)0);
					}
					
					if (parts.length > 2) {
						moveData.cards = CardUtil.humanCodesToIds(StringUtil.toStringArray(parts[2], ","));
					}
					else {
						moveData.cards = new byte[0];
					}
					moveData.type = 'r';
					
					replayData.moves.add(moveData);
					
					break;
					
				case "c":
				case "clear":
					moveData = new MoveData();
					
					moveData.type = 'c';
					
					replayData.moves.add(moveData);
					
					break;
					
				case "p":
				case "pass":
					moveData = new MoveData();
					
					s = parts[0];
					if (s.length() == 1) {
						moveData.slot = this.getSlot(sIndexByPlayerId.get(Byte.valueOf(s)));
					}
					else {
						moveData.slot = this.getSlot((byte)0);
					}
					
					moveData.type = 'p';
					
					replayData.moves.add(moveData);
					break;
			}
		}
		
		// An explicit match title wins when it is non-empty. Otherwise the title is built from the
		// zone name, the bet amount and the currency unit.
		this.setTitle(this.replayMatchTitle != null && this.replayMatchTitle.length() > 0 ? this.replayMatchTitle : GU.getString("ZONENAME." + this.replayGameId) + " - " + this.replayBetAmount + " " + GU.getString("MONEY_UNIT"));
	}
	
	protected void replaySetCards(PCCardSlot cardSlot, byte[] cardIds)
	{
		// Replaces the first-line cards with the given ids.
		cardSlot.getLines().getFirst().setCardIds(cardIds, true, true);
	}

	@Override
	protected void replayDoForward(boolean running)
	{
		MatchData replayData = (MatchData)this.replayData;
		MoveData moveData = replayData.moves.get(replayData.turn);
		
		// A running replay skips animation by using a zero duration.
		float dur = running ? 0 : PCTable.moveDuration;
		
		if (moveData.type == 'f') {
			if (this.replayGameId.equals("0")) {
				this.moveCards(moveData.cards, moveData.slot.getId(), (byte)0, moveData.slot.getId(), (byte)3, (byte)-1, dur);
			}
			else {
				this.moveCards(moveData.cards, moveData.slot.getId(), (byte)0, (byte)-1, (byte)0, (byte)-1, dur);				
			}
		}
		else if (moveData.type == 't') {
			this.moveCards(moveData.cards, (byte)-1, (byte)0, moveData.slot.getId(), (byte)0, (byte)-1, dur);
		}
		else if (moveData.type == 'e') {
			MoveData cMoveData = replayData.moves.get(replayData.turn - 1); //last move
			this.moveCards(moveData.cards, cMoveData.slot.getId(), (byte)3, moveData.slot.getId(), (byte)1, (byte)-1, dur);
		}
		else if (moveData.type == 'd') {
			if (moveData.cards != null && moveData.cards.length != 0) {
				this.moveCards(moveData.cards, moveData.slot.getId(), (byte)0, moveData.slot.getId(), (byte)1, (byte)-1, dur);
			}
			else
			{
				// A drop with no cards is shown only as the "no_band" icon on the slot.
				moveData.slot.getCardSlot().setIcon("no_band", (byte)0, false);
			}
		}
		else if (moveData.type == 'p') {
			moveData.slot.getCardSlot().setIcon("pass_turn", (byte)1, true);
		}
		else if (moveData.type == 'c') {
			while (this.getCenterCardSlot().getLines().size() > 1) {
				this.getCenterCardSlot().removeCardLine(this.getCenterCardSlot().getCardLine((byte)1));
			}
			
			this.getCenterCardSlot().clearCards();
			
			for (PCTableSlot cSlot: this.getSlots()) {
				PCCardSlot cardSlot = cSlot.getCardSlot();
				
				if (cardSlot.getIcon() != null && cardSlot.getIcon().equals("pass_turn")) {
					cardSlot.setIcon(null, (byte)0, true);
				}
			}
		}
		else if (moveData.type == 's') {
			this.replaySetCards(moveData.slot.getCardSlot(), moveData.cards);
		}
	}

	@Override
	protected void replayDoBackward(boolean running) throws Exception
	{
		MatchData replayData = (MatchData)this.replayData;
		MoveData moveData = replayData.moves.get(replayData.turn + 1);
		
		float dur = running ? 0 : PCTable.moveDuration;
		
		if (moveData.type == 'f') {
			if (this.replayGameId.equals("0")) {
				this.moveCards(moveData.cards, moveData.slot.getId(), (byte)3, moveData.slot.getId(), (byte)0, (byte)-1, dur);
			}
			else {
				this.moveCards(moveData.cards, (byte)-1, (byte)0, moveData.slot.getId(), (byte)0, (byte)-1, dur);
			}
		}
		else if (moveData.type == 't') {
			this.moveCards(moveData.cards, moveData.slot.getId(), (byte)0, (byte)-1, (byte)0, (byte)-1, dur);
		}
		else if (moveData.type == 'e') {
			MoveData cMoveData = replayData.moves.get(replayData.turn); //current move
			this.moveCards(moveData.cards, moveData.slot.getId(), (byte)1, cMoveData.slot.getId(), (byte)3, (byte)-1, dur);
		}
		else if (moveData.type == 'd') {
			if (moveData.cards != null && moveData.cards.length != 0) {
				this.moveCards(moveData.cards, moveData.slot.getId(), (byte)1, moveData.slot.getId(), (byte)0, (byte)-1, dur);
			}
			else
			{
				moveData.slot.getCardSlot().setIcon("no_band", (byte)0, false);
			}
		}
		else if (moveData.type == 'p') {
			// A pass is undone by clearing the slot's icon.
			moveData.slot.getCardSlot().setIcon(null, (byte)0, true);
		}
		else if (moveData.type == 's') {
			this.replaySetCards(moveData.slot.getCardSlot(), moveData.cards);
		}
	}
	
}
