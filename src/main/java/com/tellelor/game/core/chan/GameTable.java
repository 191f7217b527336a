/*
 * Drives a four-seat card table: it builds the pot image and deal cursor, places seats and state
 * buttons for landscape or portrait screens, and rebuilds hands from inbound board and match-start
 * messages. A match start plays a deal animation: 100 closed cards are split into two stacks and
 * dealt onto twelve piles, which merge into six. One revealed card then flips, and each pile flies
 * to its target seat or to the center. The MOVE, DROP and SPREAD socket handlers route into
 * moveCards and the two dialog boards. Replays parse raw rows into MatchData moves that moveCards
 * plays forward or backward. Shared state is the focused lastCard, the two open boards, and static
 * maps between card ids and readable codes.
 */
package com.tellelor.game.core.chan;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShareMatchCallback;
import com.tellelor.game.core.Competitor;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends PCTable<PCTableSlot> {
	public VisImage potImage;
	public VisImage dealCursor;
	/**
	 * Default animation time in seconds; moveCards uses it whenever it is given a negative
	 * duration, and the deal uses it for the final flight of each pile.
	 */
	public static float moveDuration = 0.4f;
	/**
	 * Degrees applied to every deal pile and to piles that land in the center; the flipped card
	 * rotates to the negative of this to cancel its pile's tilt.
	 */
	public static float potRotation = 68f;

	private TextureAtlas deckAtlas;

	private PCCard lastCard;
	private byte lastSlotId;

	private SpecialPointBoard specialPointBoard;
	private SpreadBoard spreadBoard;

	public GameTable(String gameId, boolean replaying, Place place) {
		super(gameId, replaying, place);
	}

	@Override
	public void createUI() throws Exception {
		// cs is set here, ahead of super.createUI(), because createCardSlot hands it to every new
		// ChanCardSlot.
		deckAtlas = new TextureAtlas("deck.atlas");
		cs = new ChanCardSprite(deckAtlas);

		potImage = new VisImage(GU.getDrawable("chan_pot"));
		potImage.setTouchable(Touchable.disabled);
		dealCursor = new VisImage(GU.getDrawable("deal_cursor"));
		dealCursor.setTouchable(Touchable.disabled);
		super.createUI();
		// Index 1 puts the pot low in ui's child order so later actors draw over it, while the
		// cursor added last draws on top of everything.
		ui.addActorAt(1, potImage);
		ui.addActor(dealCursor);
	}

	@Override
	public void layoutUI(boolean resize) throws Exception {
		potImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
		// This rest point (8 right, 16 down from center) is the same one moveDealCursor uses when
		// it has no seat, so a resize and a reset agree.
		dealCursor.setPosition(GU.clientHW() + 8, GU.clientHH() - 16, Align.center);
		super.layoutUI(resize);
	}

	@Override
	public void destroyUI() {
		super.destroyUI();
		// The atlas is disposed once and nulled, so a second destroyUI skips it; moveDealCursor
		// checks dealCursor for null after this.
		if (deckAtlas != null) {
			deckAtlas.dispose();
			deckAtlas = null;
		}
		cs = null;
		potImage = null;
		dealCursor = null;
	}

	@Override
	public PCCardSlot createCardSlot(byte cardSlotId) {
		return new ChanCardSlot(cs, cardSlotId, false, isReplaying());
	}

	@Override
	public PCCardSlot createCenterCardSlot() {
		return createCardSlot((byte) 2);
	}

	@Override
	public PCTableSlot createTableSlot(byte id) {
		return new PCTableSlot(id, createCardSlot((byte) 4));
	}

	@Override
	public byte getClosedCardId() {
		return ChanCardSprite.CLOSED_ID;
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();

		float y;
		if (GU.landscapeMode())
			y = 256;
		else
			y = 420 - (960 - GU.clientHeight()) / 6f;
		// Landscape keeps the row at y 256; portrait lifts it with screen height, e.g. height 960
		// gives 420 and height 900 gives 420 - 60/6 = 410.
		positionStateButton("TAKE", GU.clientHW(), y, 144, 64);
		positionStateButton("IGNORE", GU.clientHW() - 160, y, 144, 64);
		String[] cmds = {"DROP", "EAT", "GRAB", "REMOVE"};
		for (int i = 0; i < cmds.length; i++) {
			// DROP, EAT, GRAB and REMOVE all share one spot 160 to the right of center, with TAKE
			// centered and IGNORE 160 to the left.
			positionStateButton(cmds[i], GU.clientHW() + 160, y, 144, 64);
		}
	}

	@Override
	public void applySlotPosition(PCTableSlot slot, String position, boolean keepRatio) {
		float x = slot.getX();
		float y = slot.getY();
		if (GU.landscapeMode()) {
			// Extra width beyond 960 is spread in quarters, e.g. a 1280-wide screen pushes the
			// side seats 80 further out.
			float adjustment = (GU.clientWidth() - 960) / 4f;

			switch (position) {
				case "t":
					x = GU.clientHW();
					y = GU.clientHeight() - PlayerImpl.expectedHH - 8;
					break;
				case "b":
					x = GU.clientHW() - (472 - PlayerImpl.expectedHW + adjustment);
					y = PlayerImpl.expectedHH + 8;
					break;
				case "l":
					x = GU.clientHW() - (472 - PlayerImpl.expectedHW) - adjustment;
					y = GU.clientHH() + 16;
					break;
				case "r":
					x = GU.clientHW() + (472 - PlayerImpl.expectedHW) + adjustment;
					y = GU.clientHH() + 16;
					break;
			}
		} else {
			switch (position) {
				case "b":
					x = GU.clientHW();
					// For a 960-high screen this is 392 below center, and each pixel of lost
					// height moves the bottom seat up a third of a pixel.
					y = GU.clientHH() - 392 + (960 - GU.clientHeight()) / 3f;
					break;
				case "l":
					x = PlayerImpl.expectedHW;
					y = GU.clientHH() + 48;
					break;
				case "r":
					x = GU.clientWidth() - PlayerImpl.expectedHW;
					y = GU.clientHH() + 48;
					break;
				case "t":
					x = GU.clientHW();
					y = GU.clientHH() + 328 - (960 - GU.clientHeight()) / 3f;
					break;
			}
		}

		// A position string that matches no case leaves the slot at its current x and y.
		slot.setPosition(x, y, Align.bottomLeft, keepRatio);
		// Deferred to a later frame so the special point board is pinned to the top edge using the
		// height it has after layout.
		GU.postRunnable(() -> {
			if (specialPointBoard != null)
				specialPointBoard.setY(GU.clientHeight() - specialPointBoard.getHeight());
		});
	}

	/**
	 * Clears every seat icon, then shows or hides the first line of each other seat depending on
	 * whether a match is running; the "b" seat's own hand is never hidden.
	 */
	public void updateCardLineVisibility() {
		for (PCTableSlot slot : getSlots()) {
			PCCardSlot cardSlot = slot.getCardSlot();
			cardSlot.setIcon(null, (byte) 0, true);
			if (cardSlot.getPlacement().equals("b"))
				continue;
			if (isPlaying()) {
				applyHideState(cardSlot.getPlacement(), cardSlot.getLines().getFirst());
			} else {
				applyShowState(cardSlot.getPlacement(), cardSlot.getLines().getFirst());
			}
		}
	}

	@Override
	protected void loadMatchStartedData(InboundMessage req) throws Exception {
		hideSpecialPointBoard();
		hideSpreadBoard();

		for (PCTableSlot slot : getSlots()) {
			slot.getCardSlot().setIcon(null, (byte) 0, true);
		}
		updateCardLineVisibility();

		// Wire order is the revealed card id, the pile index that receives it, a pair count, then
		// that many from/to pairs, with the bytes sent on to deal last.
		byte cardId = req.readByte();
		byte slotId = req.readByte();
		byte numberOfDealSlot = req.readByte();
		Map<Byte, Byte> slotIds = new LinkedHashMap<>();
		for (byte i = 0; i < numberOfDealSlot; i++) {
			byte fromId = req.readByte();
			byte toId = req.readByte();
			slotIds.put(fromId, toId);
		}

		// The first unassigned deal slot goes to the center, any further ones are discarded
		boolean putCenter = false;
		// Only keys 1 to 5 are checked; e.g. with pairs for 0, 1 and 2, key 3 stays unmapped and
		// so lands in the center, while 4 and 5 get -1 and are discarded by exchangeDealSlot.
		for (byte i = 1; i < 6; i++) {
			if (slotIds.get(i) == null) {
				if (!putCenter) {
					putCenter = true;
				} else {
					slotIds.put(i, (byte) -1);
				}
			}
		}

		deal(cardId, slotId, slotIds, req.readBytes());
	}

	@Override
	public void loadBoardData(InboundMessage req, boolean startingMatch) throws Exception {
		clearCards();
		// Slot -1 has no seat, so the cursor returns to the center point, instantly unless a match
		// is starting.
		moveDealCursor((byte) -1, startingMatch ? moveDuration : 0);
		updateCardLineVisibility();

		byte myId = getCPlayerSlotId();
		byte numOfSlot = req.readByte();
		for (byte slotId = 0; slotId < numOfSlot; slotId++) {
			byte pId = req.readByte();
			PCTableSlot pSlot = getSlot(pId);
			// An id that matches no seat reads into the center card slot instead.
			PCCardSlot cardSlot = pSlot == null ? getCenterCardSlot() : pSlot.getCardSlot();
			byte numOfLine = req.readByte();
			for (byte lineIndex = 0; lineIndex < numOfLine; lineIndex++) {
				// Line ids arrive 1-based and are shifted to the 0-based ids getCardLine takes.
				byte lineId = (byte) (req.readByte() - 1);
				PCCardLine cardLine = cardSlot.getCardLine(lineId);
				boolean myPos = false;

				// Only the current player's first line gets mouse handlers, and only when that
				// player holds a seat.
				if (lineId == 0 && myId >= 0 && myId == pId) {
					myPos = true;
				}

				// A negative length means the card ids follow, otherwise only closed cards are sent
				byte cLength = req.readByte();
				if (cLength < 0) {
					byte[] cardIds = req.readBytes();
					for (byte cardId : cardIds) {
						PCCard card = cs.createCard(cardId, !startingMatch || cardId != getClosedCardId());
						if (myPos)
							applyMouseHandlerOnCard(card);
						cardLine.addCard(card, -1, false);
					}
				} else {
					for (byte cIndex = 0; cIndex < cLength; cIndex++) {
						PCCard card = cs.createCard(getClosedCardId(), true);
						if (myPos)
							applyMouseHandlerOnCard(card);
						cardLine.addCard(card, -1, false);
					}
				}
				// Each line is aligned right after loading; the whole table's card positions are
				// then animated once at the end.
				cardLine.alignElements(false);
			}
		}
		updateCardPosition(null, startingMatch ? PCTable.moveDuration : 0);
	}

	@Override
	public void matchFinished(InboundMessage req, List<SlotResult> slotResults, String type, long balance) {
		hideSpreadBoard();
		super.matchFinished(req, slotResults, type, balance);
	}

	@Override
	public void updateTableAttrs() {
		super.updateTableAttrs();
		Map<String, String> tableAttrs = GU.getCPlayer().getTableAttrs();
		String pigType = tableAttrs.get("pigType");
		String restriction = tableAttrs.get("restriction");
		// Any value other than "1" for either attribute selects the second label.
		String status = (pigType.equals("1") ? "Gà rộng" : "Gà hẹp") + ", " + (restriction.equals("1") ? "Ù có cước" : "Ù suông");
		setTitle(getTitle() + " - " + status);
	}

	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();

		AbstractWebSocketClient req = GU.getWebSocketClient();
		req.registerHandler("MOVE", (window, response) -> {
			byte[] cardIds = response.readBytes();
			byte fromSlot = response.readByte();
			// Both line bytes are 1-based on the wire, as in loadBoardData.
			byte fromLine = (byte) (response.readByte() - 1);
			byte toSlot = response.readByte();
			byte toLine = (byte) (response.readByte() - 1);
			byte index = response.readByte();

			if (fromSlot >= 0 && toLine == 2) {
				GU.schedule((Runnable) () ->
					GU.playSound("card_drop"), 0.1f);
			} else {
				GU.playSound("card_take");
			}
			// Duration -1 lets moveCards choose its default, halved when the card stays in the
			// same seat.
			moveCards(cardIds, fromSlot, fromLine, toSlot, toLine, index, -1);
			updateStateButton();
		});

		req.registerHandler("DROP", (window, response) -> {
			showSpecialPointBoard();
		});

		req.registerHandler("SPREAD", (window, response) -> {
			hideSpecialPointBoard();
			byte toSlotId = response.readByte();
			PCTableSlot toSlot = getSlot(toSlotId);
			// Falls back to an empty name when the target seat is missing or has no player.
			String toSlotName = toSlot == null ? "" : (toSlot.getPlayer() == null ? "" : toSlot.getPlayer().getFullName());
			List<byte[]> cardIds = new LinkedList<>();
			byte numOfCardPair = response.readByte();
			for (byte i = 0; i < numOfCardPair; i++) {
				byte c1 = response.readByte();
				byte c2 = response.readByte();
				cardIds.add(new byte[]{c1, c2});
			}
			// After the pairs the message carries two strings, read as the spread point and then
			// the spread type.
			showSpreadBoard(cardIds, toSlotName, response.readString(), response.readString());
		});
	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		AbstractWebSocketClient req = GU.getWebSocketClient();
		// The client may already be gone during teardown, so unregistering is skipped then.
		if (req != null) {
			req.unregisterHandler("MOVE");
			req.unregisterHandler("DROP");
			req.unregisterHandler("SPREAD");
		}
	}

	@Override
	protected String translateStateCommand(String command) {
		switch (command) {
			case "DROP":
				// The DROP button is sent as DROP_REQ; every other command keeps the parent's
				// translation.
				return "DROP_REQ";
			default:
				return super.translateStateCommand(command);
		}
	}

	@Override
	protected String[] getVisibleCommandCodes() {
		return new String[]{"GRAB", "DROP", "EAT", "REMOVE", "IGNORE", "TAKE"};
	}

	/**
	 * Appends one dealt card to the parent sequence, which runs on the source stack: the stack
	 * slides to the target in 0.1 s and pauses briefly, then its top card moves to the target pile
	 * with a random tilt of ±10° and an offset of ±5 around the pile center.
	 */
	private void animateExchange(SequenceAction parent, DealSlot fromSlot, DealSlot toSlot) {
		parent.addAction(Actions.moveTo(toSlot.getX(), toSlot.getY(), 0.1f));
		parent.addAction(Actions.delay(0.015f));
		parent.addAction(Actions.run(() -> {
			PCCard fromCard = fromSlot.getCards().getLast();
			fromSlot.removeCard(fromCard);
			fromCard.setRotation((float) Math.random() * 20f - 10f);
			fromCard.addAction(Actions.moveTo((float) Math.random() * 10f - 5f - fromCard.getWidth() / 2,
				(float) Math.random() * 10f - 5f - fromCard.getHeight() / 2, 0.1f));
			toSlot.addCard(fromCard, -1);
		}));
	}


	/**
	 * Sends one deal pile to its destination: a null or negative target goes to the center,
	 * rotated by potRotation, and a seat target goes to that seat with rotation 0.
	 */
	private void exchangeDealSlot(LinkedList<DealSlot> dealSlots, byte index, Byte toSlot, byte[] cardIds, Runnable action) {
		DealSlot slot = dealSlots.get(index);


		PCTableSlot pSlot = toSlot == null || toSlot < 0 ? null : getSlot(toSlot);
		PCCardSlot cardSlot = pSlot == null ? getCenterCardSlot() : pSlot.getCardSlot();
		PCCardLine cardLine = cardSlot.getLines().getFirst();
		boolean myPos = getCPlayerSlotId() >= 0 && cardLine == cardSlot.getLines().getFirst();

		// The destination line is emptied first, so the landing pile replaces what was there.
		cardLine.clearCards();

		float x = 0, y = 0;
		if (pSlot != null) {
			// Deal piles are children of the center card slot, so the seat's origin is converted
			// from stage coordinates into that slot's local space.
			Vector2 pos = new Vector2(0, 0);
			pos = pSlot.localToStageCoordinates(pos);
			pos = getCenterCardSlot().stageToLocalCoordinates(pos);
			x = pos.x;
			y = pos.y;
		}

		float rotation = pSlot == null ? potRotation : 0;
		// The rotation is started as a separate action on the pile, so it runs alongside the move
		// instead of before it.
		slot.addAction(Actions.sequence(Actions.run(() -> {
					slot.addAction(Actions.rotateTo(rotation, moveDuration));
				}),
			Actions.moveTo(x, y, moveDuration),
			Actions.run(() -> {
				// A negative target discards the deal slot's cards
				if (toSlot == null || toSlot >= 0) {
					// The "b" seat gets freshly created cards from cardIds in place of the closed
					// deal cards; other seats and the center take the pile's own cards.
					if (cardSlot.getPlacement().equals("b") && cardIds != null && cardIds.length > 0) {
						List<PCCard> cards = new LinkedList<>();
						for (byte id : cardIds)
							cards.add(cs.createCard(id, false));
						cardLine.addCards(cards, true, true);
						if (myPos)
							for (PCCard card : cardLine.getCards())
								applyMouseHandlerOnCard(card);
					} else {
						cardLine.addCards(slot.getCards(), true, true);
					}
				}
				// The pile actor is removed in every case, including discarded piles whose cards
				// are dropped with it.
				slot.remove();
				
				if (action != null)
					action.run();
			})));
	}

	/**
	 * Piles 1 to 5 are sent first with no callback; pile 0 is sent last, and its callback turns
	 * the revealed card face down again once that pile lands.
	 */
	private void finishDealing(Map<Byte, Byte> toSlotIds, byte[] cardIds, LinkedList<DealSlot> dealSlots, PCCard lastCard) {
		for (byte i = 1; i < 6; i++) {
			exchangeDealSlot(dealSlots, i, toSlotIds.get(i), cardIds, null);
		}
		exchangeDealSlot(dealSlots, (byte) 0, toSlotIds.get((byte) 0), cardIds, () -> {
			lastCard.changeFace(getClosedCardId(), true, false);
		});
	}

	public void deal(byte cardId, byte slotId, Map<Byte, Byte> slotIds, byte[] cardIds) {
		clearCards();
		LinkedList<DealSlot> dealSlots = new LinkedList<>();


		float x = 0, y = 0;

		// Slots 0-5 form the left half and 6-11 the right half of the deal layout
		for (byte id = 0; id < 12; id++) {
			DealSlot slot = new DealSlot();

			x = (id / 6 == 0 ? -160 : 160);
			byte i = (byte) (id % 6);
			if (i == 1) {
				x += 80;
				y = -96;
			} else if (i == 2) {
				x += 80;
				y = 0;
			} else if (i == 3) {
				x += 80;
				y = 96;
			} else if (i == 4) {
				x -= 80;
				y = 48;
			} else if (i == 5) {
				x -= 80;
				y = -48;
			}

			slot.setPosition(x, y, Align.center);
			dealSlots.add(slot);

			// Piles start at half scale and tilted by potRotation.
			slot.setScale(.5f);
			slot.setRotation(potRotation);

			getCenterCardSlot().addActorAt(0, slot);
		}


		// The random part truncates toward zero to -4..4, so the left stack holds 46 to 54 cards
		// and the right one the rest of 100.
		int leftLength = (int) (Math.random() * 10 - 5) + 50;
		int rightLength = 100 - leftLength;

		DealSlot left = dealSlots.getFirst();
		for (byte id = 0; id < leftLength; id++) {
			PCCard card = cs.createCard(getClosedCardId(), true);
			// Each card is offset a quarter pixel up and left from the one below, so the stack
			// shows thickness.
			card.setPosition(-0.25f * id, 0.25f * id, Align.center);
			left.addCard(card, -1);
		}

		DealSlot right = dealSlots.get(6);

		for (byte id = 0; id < rightLength; id++) {
			PCCard card = cs.createCard(getClosedCardId(), true);
			card.setPosition(-0.25f * id, 0.25f * id, Align.center);
			right.addCard(card, -1);
		}

		// Each loop deals one card to each of piles 1 to 5, so a stack of n cards runs n / 5
		// loops; e.g. 47 left and 53 right give 9 and 10 loops, leaving 2 and 3 cards.
		int minLoops = leftLength / 5;
		int maxLoops = rightLength / 5;

		// With 50 and 50, left deals all 50 cards while right is cut to 9 loops (45 cards), so 5
		// of its cards stay on its stack.
		if (leftLength % 5 == 0 && maxLoops >= minLoops)
			maxLoops--;

		SequenceAction dealLeftAction = new SequenceAction();
		SequenceAction dealRightAction = new SequenceAction();

		for (byte _id = 0; _id < minLoops; _id++) {
			for (byte id = 1; id < 6; id++) {
				DealSlot toSlot = dealSlots.get(id);
				animateExchange(dealLeftAction, left, toSlot);
			}
		}

		for (byte _id = 0; _id < maxLoops; _id++) {
			for (byte id = 1; id < 6; id++) {
				DealSlot toSlot = dealSlots.get(id + 6);
				animateExchange(dealRightAction, right, toSlot);
			}
		}

		RunnableAction dealCommonAction = Actions.run(() -> {

			// Cards from piles 6 to 11 are inserted under piles 0 to 5 and the right-hand pile
			// actors are removed; the revealed card then comes from the top of the left stack
			// unless that has no cards.
			RunnableAction lastCardAction = Actions.run(() -> {
				for (byte id = 0; id < 6; id++) {
					DealSlot target = dealSlots.get(id);
					DealSlot source = dealSlots.get(id + 6);
					for (PCCard card2 : source.getCards()) {
						target.addCard(card2, 0);
					}
					source.remove();
				}

				DealSlot fromSlot = left.getCards().isEmpty() ? right : left;
				PCCard lastCard = fromSlot.getCards().getLast();
				fromSlot.removeCard(lastCard);

				// The server-chosen slotId indexes dealSlots to pick the pile that takes the
				// revealed card.
				dealSlots.get(slotId).addCard(lastCard, -1);

				lastCard.setRotation((float) Math.random() * 20f - 10f);
				float originalRotation = lastCard.getRotation();
				// The card's width shrinks to 0 and grows back to fake a flip, with the face
				// changed at the midpoint; it then enlarges to 2x upright, holds 1.5 s, returns to
				// its tilt and size, and starts finishDealing.
				lastCard.addAction(Actions.sequence(
					Actions.scaleTo(0, 1f, 0.25f),
					Actions.run(() -> {
						lastCard.changeFace(cardId, true, false);
					}),
					Actions.scaleTo(1f, 1f, 0.25f),
					Actions.run(() -> {
						lastCard.addAction(Actions.rotateTo(-potRotation, 0.25f));
					}),
					Actions.scaleTo(2f, 2f, 0.25f),
					Actions.delay(1.5f),
					Actions.run(() -> {
						lastCard.addAction(Actions.rotateTo(originalRotation, 0.25f));
					}),
					Actions.scaleTo(1f, 1f, 0.25f),
					Actions.run(() -> {
						finishDealing(slotIds, cardIds, dealSlots, lastCard);
					})
				));
			});

			// Each pile pair i and i + 6 slides to its midpoint over 0.3 s; only pile 1 then waits
			// 0.2 s and runs the merge and reveal.
			for (byte id = 1; id < 6; id++) {
				DealSlot slotLeft = dealSlots.get(id);
				DealSlot slotRight = dealSlots.get(id + 6);
				float dealX = (slotLeft.getX() + slotRight.getX()) / 2;
				float dealY = (slotLeft.getY() + slotRight.getY()) / 2;
				float duration = 0.3f;
				if (id == 1)
					slotLeft.addAction(Actions.sequence(
						Actions.moveTo(dealX, dealY, duration),
						Actions.delay(0.2f)
						, lastCardAction
					));
				else
					slotLeft.addAction(Actions.moveTo(dealX, dealY, duration));
				slotRight.addAction(Actions.moveTo(dealX, dealY, duration));
			}
		});

		// Once a stack has dealt its cards it slides to (4, 4).
		dealLeftAction.addAction(Actions.moveTo(4, 4, 0.3f));
		dealRightAction.addAction(Actions.moveTo(4, 4, 0.3f));

		// The merge step is appended to the stack with more loops (left on a tie), so it starts
		// only after the longer dealing finishes.
		if (minLoops >= maxLoops) {
			dealLeftAction.addAction(dealCommonAction);
		} else {
			dealRightAction.addAction(dealCommonAction);
		}

		left.addAction(dealLeftAction);
		right.addAction(dealRightAction);
	}

	public void moveCards(byte[] cardIds, byte fromSlotId, byte fromLineId, byte toSlotId, byte toLineId, byte index, float duration) {
		// Negative duration means the default, halved for moves within one seat: 0.4 s becomes 0.2
		// s.
		if (duration < 0) {
			duration = GameTable.moveDuration;
			if (fromSlotId == toSlotId)
				duration *= .5;
		}
		// Only a move from the center to a seat moves the deal cursor, which points at the
		// receiving seat.
		if (fromSlotId < 0 && toSlotId >= 0)
			moveDealCursor(toSlotId, duration);
		PCTableSlot fromPSlot = getSlot(fromSlotId);
		PCTableSlot toPSlot = getSlot(toSlotId);
		PCCardSlot fromCardSlot = fromPSlot == null ? getCenterCardSlot() : fromPSlot.getCardSlot();
		PCCardSlot toCardSlot = toPSlot == null ? getCenterCardSlot() : toPSlot.getCardSlot();
		PCCardLine fromLine = fromCardSlot.getCardLine(fromLineId);
		PCCardLine toLine = toCardSlot.getCardLine(toLineId);

		byte cPlayerSlotId = getCPlayerSlotId();

		List<PCCard> cards = new LinkedList<>();
		for (byte cardId : cardIds) {
			// A card not found by id is taken to be a closed card in the source line and has its
			// face set; if there is none, a new card is created and added, at the end of the
			// center line or at the front of a seat line.
			PCCard card = findCard(fromCardSlot, cardId);
			if (card == null) {
				card = fromLine.findCard(getClosedCardId());
				if (card != null)
					card.changeFace(cardId, true, false);
				else {
					card = cs.createCard(cardId, true);
					fromLine.addCard(card, fromCardSlot == getCenterCardSlot() ? -1 : 0, false);
				}
			}
			card.setState(PCCard.STATE_CENTER);
			cards.add(card);

			removeMouseHandlerOnCard(card);

			// Every card is prepared on the target line before any is added, so doAdd sees the
			// whole batch.
			toLine.prepareAdd(card);
			if (cPlayerSlotId >= 0 && toSlotId == cPlayerSlotId && toLineId == 0) {
				applyMouseHandlerOnCard(card);
			}
			if (toSlotId >= 0) {
				if (lastCard != null) {
					lastCard.setFocused(false);
					lastCard = null;
					lastSlotId = -1;
				}
				if (toLineId == 2) {
					lastCard = card;
					lastSlotId = toSlotId;
					card.setFocused(true);
				}
			}
		}

		for (PCCard card : cards) {
			toLine.doAdd(card, index, true);
		}

		toLine.alignElements(false);
		toLine.animateReturn(duration);

		// The source line closes its gaps in a quarter of the move's time; a move within one line
		// skips this.
		if (fromLine != toLine)
			fromLine.animateReturn(duration / 4f);
	}

	public void moveDealCursor(byte slotId, float duration) {
		PCTableSlot pSlot = getSlot(slotId);
		float x, y;

		if (pSlot == null) {
			x = GU.clientHW() + 8;
			y = GU.clientHH() - 16;
		} else {
			// The cursor sits 40 left and 38 below the seat's origin.
			x = pSlot.getX() - 40;
			y = pSlot.getY() - 38;
		}
		if (dealCursor != null) {
			// moveTo places the lower-left corner, so half the cursor size is subtracted to center
			// it on the point.
			dealCursor.addAction(Actions.moveTo(x - dealCursor.getWidth() / 2, y - dealCursor.getHeight() / 2, duration));
		}
	}

	@Override
	public void fillBoardState(OutboundMessage req, Callback callback) throws Exception {
		// With no seat for the current player, nothing is written and super.fillBoardState is not
		// called.
		PCTableSlot slot = getSlot(getCPlayerSlotId());
		if (slot == null)
			return;
		PCCardLine line = slot.getCardSlot().getLines().getFirst();
		LinkedList<Byte> cards = new LinkedList<>();
		for (PCCard card : line.getCards()) {
			// Only cards in STATE_UP are sent, except that a lone card in the hand is sent
			// whatever its state.
			if (card.getState() != PCCard.STATE_UP && line.getCards().size() > 1)
				continue;
			cards.add(card.getId());
		}
		if (cards.isEmpty()) {
			// An empty selection shows an alert and returns before the parent writes its part or
			// uses the callback.
			GU.alert(GU.getString("CHAN.NO_CARD_SELECTED"), 0);
			return;
		}
		// State mode 1 writes just the first selected id as one byte; otherwise the ids are
		// written as an array.
		boolean singleCard = getState() != null && getState().mode == 1;
		if (singleCard) {
			req.writeByte(cards.getFirst());
		} else {
			byte[] cardIds = new byte[cards.size()];
			byte i = 0;
			for (byte id : cards)
				cardIds[i++] = id;
			req.write(cardIds);
		}

		super.fillBoardState(req, callback);
	}

	public void showSpecialPointBoard() {
		// Any open board is faded out first, so only one special point board exists at a time; the
		// top-edge placement waits for a later frame.
		hideSpecialPointBoard();
		specialPointBoard = new SpecialPointBoard();
		GU.showDialog(specialPointBoard);
		GU.postRunnable(() -> {
			if (specialPointBoard != null)
				specialPointBoard.setY(GU.clientHeight() - specialPointBoard.getHeight());
		});
	}

	public void hideSpecialPointBoard() {
		// Both hide methods fade the board out and drop the reference, so calling them with
		// nothing open does nothing.
		if (specialPointBoard != null) {
			specialPointBoard.fadeOut();
			specialPointBoard = null;
		}
	}

	public void showSpreadBoard(List<byte[]> cardIds, String slotName, String spreadPoint, String spreadType) {
		hideSpreadBoard();
		spreadBoard = new SpreadBoard(cardIds, slotName, spreadPoint, spreadType);
		GU.showDialog(spreadBoard);
	}

	public void hideSpreadBoard() {
		if (spreadBoard != null) {
			spreadBoard.fadeOut();
			spreadBoard = null;
		}
	}

	private static final Map<String, Byte> idsByHumanCode = new HashMap<>();
	private static final Map<Byte, String> humanCodesById = new HashMap<>();

	// Human-readable codes are value digit, type letter and variant digit, e.g. "3W1"
	static {
		char[] chars = {'V', 'W', 'S'};
		for (byte c = 0; c < chars.length; c++) {
			char t = chars[c];
			for (byte v = 0; v <= 9; v++) {
				for (byte s = 0; s <= 3; s++) {
					String code = v + "" + t + s;
					// Ids interleave the three letters within each value and step by 30 per
					// variant, e.g. "3W1" gives 1·30 + 3·3 + 1 = 40; ids run 0 to 119.
					byte id = (byte) (s * 30 + v * 3 + c);
					idsByHumanCode.put(code, id);
					humanCodesById.put(id, code);
				}
			}
		}
	}

	private static byte[] humanCodesToIds(String[] codes) {
		int length = codes.length;
		byte[] cardIds = new byte[length];
		for (int i = 0; i < length; i++) {
			// A code absent from the table unboxes null and throws NullPointerException.
			cardIds[i] = idsByHumanCode.get(codes[i]);
		}
		return cardIds;
	}

	/**
	 * Reverse lookup from ids to codes; an id with no code leaves null in that position.
	 */
	private static String[] humanCodesToIds(byte[] ids) {
		int length = ids.length;
		String[] codes = new String[length];
		for (int i = 0; i < length; i++) {
			codes[i] = humanCodesById.get(ids[i]);
		}
		return codes;
	}

	@Override
	public void prepareReplaying(List<Competitor> players, List<String[]> rawData) throws Exception {
		super.prepareReplaying(players, rawData);

		Map<Byte, Byte> pSlotIdsByUserId = new HashMap<>();
		// The replay starts with 23 closed cards on the center line.
		byte[] cards = new byte[23];
		for (byte i = 0; i < cards.length; i++) {
			cards[i] = getClosedCardId();
		}
		((PCCardLine) getCenterCardSlot().getLines().getFirst()).setCardIds(cards, false, false);

		replayData = new MatchData();
		MatchData matchData = (MatchData) replayData;
		byte numberOfPlayers = 0;
		byte sequenceNo = 0;
		for (int i = 0; i < rawData.size(); i++) {
			String[] data = rawData.get(i);
			if (data.length < 2)
				continue;
			// Column 1 names the row kind, column 0 holds a seat index or user id, and column 2
			// onward holds the values.
			switch (data[1]) {
				case "config":
					String[] split = StringUtil.toStringArray(data[2], "|");
					matchData.matchRestriction = split[0];
					matchData.matchPigType = split[1];
					break;
				case "s":
				case "t":
				case "g":
				case "e":
				case "f":
					MoveData move = new MoveData();
					String slotIndex = data[0];
					// A one-character index is looked up through the seat order built by
					// "l"/"load" rows; any longer value is mapped to seat 0.
					if (slotIndex.length() == 1) {
						move.slot = getSlot(pSlotIdsByUserId.get(Byte.valueOf(slotIndex)));
					} else {
						move.slot = getSlot((byte) 0);
					}
					move.type = data[1].charAt(0);
					if (data.length > 2)
						move.cards = humanCodesToIds(StringUtil.toStringArray(data[2], ","));
					else
						move.cards = new byte[0];
					matchData.moves.add(move);
					break;
				case "start":
					matchData.startTime = StringUtil.parseDate(data[2], "yyyyMMddHHmmss");
					break;
				case "finish":
					matchData.endTime = StringUtil.parseDate(data[2], "yyyyMMddHHmmss");
					break;
				case "id":
					matchData.playerIdBySlotId.put(Byte.valueOf(data[0]), Long.valueOf(data[2]));
					break;
				case "result":
					StringBuilder result = new StringBuilder();
					// Values from column 2 onward are joined with ";" into one result string.
					for (int j = 2; j < data.length; j++) {
						if (j > 2) {
							result.append(";");
						}
						result.append(data[j]);
					}
					matchData.result = result.toString();
					break;
				case "l":
				case "load":
					// Seats are assigned in the order "l"/"load" rows appear.
					byte slotId = numberOfPlayers;
					numberOfPlayers = (byte) (slotId + 1);
					pSlotIdsByUserId.put(sequenceNo++, slotId);
					PCTableSlot playerSlot = replaySeatPlayer(players, data[0], slotId);
					((PCCardLine) playerSlot.getCardSlot().getLines().getFirst()).
						setCardIds(humanCodesToIds(StringUtil.toStringArray(data[2], ",")), true, true);

					break;
			}
		}


		// An empty or missing replay title falls back to zone name, bet amount and money unit.
		String un = replayMatchTitle != null && replayMatchTitle.length() > 0 ? replayMatchTitle
			: GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");

		String status = (matchData.matchPigType != null && matchData.matchPigType.equals("1") ? "Gà rộng" : "Gà hẹp") + " - " +
			(matchData.matchRestriction != null && matchData.matchRestriction.equals("1") ? "Ù có cước" : "Ù suông");

		setTitle(un + " - " + status);
	}

	@Override
	protected void replayDoForward(boolean instant) {
		MatchData matchData = (MatchData) replayData;
		// Plays the move at the current turn; an "s" row matches none of the branches and moves no
		// cards.
		MoveData move = matchData.moves.get(matchData.turn);
		float duration = instant ? 0 : PCTable.moveDuration;

		if (move.type == 'f') {
			moveCards(move.cards, move.slot.getId(), (byte) 0, move.slot.getId(), (byte) 2, (byte) -1, duration);
		} else if (move.type == 't') {
			moveCards(move.cards, (byte) -1, (byte) 0, move.slot.getId(), (byte) (matchData.turn == 0 ? 0 : 2), (byte) -1, duration);
		} else if (move.type == 'e' || move.type == 'g') {
			move.targetSlotId = -1;
			for (PCTableSlot slot : getSlots()) {
				for (PCCard card : slot.getCardSlot().getLines().get(2).getCards()) {
					if (card.getId() == move.cards[0]) {
						move.targetSlotId = slot.getId();
						break;
					}
				}
			}
			moveCards(new byte[]{move.cards[0]}, move.targetSlotId, (byte) 2, move.slot.getId(), (byte) 1, (byte) -1, duration);
			if (move.type == 'e') {
				moveCards(new byte[]{move.cards[1]}, move.slot.getId(), (byte) 0, move.slot.getId(), (byte) 1, (byte) -1, duration);
			}
			else {
				List<Byte> cardIds = new LinkedList<>();
				for (PCCard card : move.slot.getCardSlot().getLines().getFirst().getCards()){
					// id % 30 drops the variant, so every hand card of the same value and letter
					// as the taken card is moved, e.g. 10 and 40 both match "3W".
					if (card.getId() % 30 == move.cards[0] % 30)
						cardIds.add(card.getId());
				}
				
				byte[] _cardIds = new byte[cardIds.size()];
				byte i = 0;
				for (byte id : cardIds)
					_cardIds[i++] = id;

				moveCards(_cardIds, move.slot.getId(), (byte) 0, move.slot.getId(), (byte) 1, (byte) -1, duration);
				move.slot.getCardSlot().setIcon("grab_card", (byte) 0, true);
			}
		}


	}

	@Override
	protected void replayDoBackward(boolean instant) {
		MatchData matchData = (MatchData) replayData;
		// Undoes the move after the current turn, mirroring each forward step with source and
		// target swapped.
		MoveData move = matchData.moves.get(matchData.turn + 1);
		float duration = instant ? 0 : PCTable.moveDuration;

		if (move.type == 'f') {
			moveCards(move.cards, move.slot.getId(), (byte) 2, move.slot.getId(), (byte) 0, (byte) -1, duration);
		} else if (move.type == 't') {
			moveCards(move.cards, move.slot.getId(), (byte) (matchData.turn + 1 != 0 ? 2 : 0), (byte) -1, (byte) 0, (byte) -1, duration);
		} else if (move.type == 'e' || move.type == 'g') {
			moveCards(new byte[]{move.cards[0]}, move.slot.getId(), (byte) 1, move.targetSlotId, (byte) 2, (byte) -1, duration);
			if (move.type == 'e') {
				moveCards(new byte[]{move.cards[1]}, move.slot.getId(), (byte) 1, move.slot.getId(), (byte) 0, (byte) -1, duration);
			} else {
				List<Byte> cardIds = new LinkedList<>();
				for (PCCard card : move.slot.getCardSlot().getLines().get(1).getCards())
					if (card.getId() % 30 == move.cards[0] % 30){
						cardIds.add(card.getId());
					}

				byte[] _cardIds = new byte[cardIds.size()];
				byte i = 0;
				for (byte id : cardIds)
					_cardIds[i++] = id;

				moveCards(_cardIds, move.slot.getId(), (byte) 1, move.slot.getId(), (byte) 0, (byte) -1, duration);
				// Clears the icon the forward "g" step set.
				move.slot.getCardSlot().setIcon(null, (byte) 0, true);
			}
		}

	}

	@Override
	public void replayShowEnding() {
		replayShowMatchInfo();
	}

	@Override
	public void replayShowMatchInfo() {
		AppDialog dialog = new AppDialog(GU.getString("MATCH_INFO"), true) {
			@Override
			protected void createUI(Table table) {
				getButtonsTable().padTop(0);
				String un = replayMatchTitle != null && !replayMatchTitle.isEmpty() ? replayMatchTitle
					: GU.getString("ZONENAME." + replayGameId) + " - " + replayBetAmount + " " + GU.getString("MONEY_UNIT");

				replayAddTitle(table, un);

				VisTable resultTable = new VisTable();
				table.add(resultTable).colspan(2).row();

				MatchData matchData = (MatchData) replayData;
				replayAddMatchResult(resultTable, matchData.result);

				replayAddMatchAttr(table, "CHAN.START_TIME", matchData.startTime == null ? "<unknown>" : StringUtil.formatDate(matchData.startTime, "HH:mm, dd/MM/yyyy"));
				// Elapsed milliseconds between start and finish, or 0 if either is missing; shown
				// in whole seconds, e.g. 95500 ms shows "95s".
				long duration = matchData.endTime == null || matchData.startTime == null ? 0 : matchData.endTime.getTime() - matchData.startTime.getTime();
				replayAddMatchAttr(table, "CHAN.DURATION", duration / 1000 + "s");
				replayAddMatchAttr(table, "CHAN.MOVE_COUNT", String.valueOf(matchData.getNumberOfMove()));

				addButton("SHARE_ON_FB", 1, 260, new ShareMatchCallback(replayTransId, replayGameId));
				addButton("CANCEL", 0, null);
			}
		};
		GU.showDialog(dialog);
	}

	@Override
	public byte getNumberOfSlot() {
		return 4;
	}
}
