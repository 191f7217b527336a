/*
 * Runs the client side of a betting card table: it lays out seats and action buttons, rebuilds
 * cards, bets and stakes from board snapshots, and reacts to server messages for shown hands,
 * folds, raises, checks and chip division. loadBoardData sets maxBetAmount, firstRoundBetAmount
 * and availableAmount. The RAISE handler raises maxBetAmount, and fillBoardState reads these
 * values to cap the raise dialog. fillBoardState hides the RAISE button while the dialog is open
 * and hideBetDialog shows it again. The chosen amount is written to the outbound message before
 * the caller's callback runs.
 */
package com.tellelor.game.core.playingcard.xito;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.poker.PokerBetDialog;
import com.tellelor.game.network.AbstractWebSocketClient;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.IntegerHolder;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameTable extends com.tellelor.game.core.playingcard.GameTable {

	public GameTable(String id, boolean realtime, Place place) {
		super(id, realtime, place);
	}
	
	/**
	 * Highest bet on any seat this round: reset on match start, seeded from the snapshot's opening
	 * bet, and raised by snapshot bets and RAISE messages.
	 */
	private int maxBetAmount = 0;
	/**
	 * Current player's stake, taken from the snapshot row whose seat belongs to the current
	 * player; untouched when no row matches.
	 */
	private int availableAmount = 0;
	/**
	 * Opening bet from the snapshot; RAISE messages at or below it set no icon.
	 */
	private int firstRoundBetAmount = 0;
	
	public VisImage logoImage;
	
	/**
	 * rate is the zone bet amount for the current player's chosen bet tier. It is read once when
	 * the table is constructed, and fillBoardState and showBetDialog treat it as the smallest
	 * raise unit.
	 */
	// A replayed table has no parent zone and takes no bets.
	private final int rate = isReplaying() ? 0 : findZone().betAmounts.get(GU.getCPlayer().getTableBetAmtId()).intValue();

	@Override
	public void createUI() throws Exception {
		super.createUI();
		titleLabel.getColor().set(0x183d50ff);
		
		logoImage = new VisImage("simple_logo");
		// Index 1 puts the logo near the back of ui's children, so actors added later draw over
		// it.
		ui.addActorAt(1, logoImage);
		
		logoLabel.remove();
	}
	
	@Override
	public void updateBgPosition() {
		super.updateBgPosition();
		logoImage.setPosition(GU.clientHW(), GU.clientHH(), Align.center);
	}

	@Override
	public PCCardSlot createCardSlot(byte index) {
		return new XiToCardSlot(cs, index, true, isReplaying());
	}

	@Override
	public PCTableSlot createTableSlot(byte index) {
		// Every seat's card slot is made with index 1 whatever the seat index is.
		return new PCTableSlot(index, createCardSlot((byte) 1)) {
			
			@Override
			public void updatePointLabelPosition() {
				super.updatePointLabelPosition();
				
				PCCardLine line = getCardSlot().getCardLine((byte) 0);
				
				// Bet chips go below the first card line for top and side placements and above it
				// otherwise, for example for "b"; the offset is cs.sHH plus 24.
				switch (getPlacement()) {
					case "t":
					case "tl":
					case "tr":
					case "l":
					case "r":
					case "bl":
					case "br":
						setBetPosition(line.getX(), line.getY() - (cs.sHH + 24));
					break;
					default:
						setBetPosition(line.getX(), line.getY() + (cs.sHH + 24));
				}
			}
		};
	}
	
	@Override
	public void fillBoardState(OutboundMessage message, Callback callback) {
		// Closing any open dialog first keeps at most one bet dialog on screen.
		hideBetDialog();
		
		Map<String, Button> stateButtons = getStateButtonByCommandCode();
		if (stateButtons == null) return;
		
		Actor btnRaise = stateButtons.get("RAISE");
		if (btnRaise != null) {
			// RAISE stays hidden while the dialog replaces it; hideBetDialog makes it visible
			// again.
			btnRaise.setVisible(false);
		}
		
		// Headroom between stake and top bet. For example, stake 500, top bet 420 and rate 100
		// give 80, which is below 100, so the alert shows instead of the dialog.
		int remaining = availableAmount - maxBetAmount;
		if (remaining < rate) {
			GU.alert(GU.getString("MAX_BET_AMT_REACHED"), 0);
		} else {
			showBetDialog((VisTextButton) btnRaise, remaining, i -> {
				// A null amount returns with nothing written and the dialog left open.
				if (i == null) return;
				
				hideBetDialog();
				
				// Remembered so the next dialog opens at the same amount.
				lastBetAmount = i;
				
				// The amount is appended before the callback, so the message the caller sends
				// already carries it.
				message.writeInt(i.intValue());
				if (callback != null) callback.call();
			});
		}
	}
	
	/**
	 * Starting amount for the next dialog; showBetDialog clamps it into range each time.
	 */
	private long lastBetAmount = rate;
	
	private void showBetDialog(VisTextButton anchor, long maxAmount, ArgCallback<Long> callback) {
		if (ui == null) return;
		
		// Clamp order matters: when maxAmount is below rate the upper bound wins, so rate 100 and
		// max 80 open the dialog at 80.
		if (lastBetAmount < rate) lastBetAmount = rate;
		if (lastBetAmount > maxAmount) lastBetAmount = maxAmount;
		
		// rate/2 is integer division and is passed for two arguments, so a rate of 25 gives 12.
		betDialog  = new PokerBetDialog(anchor, lastBetAmount, rate/2, maxAmount, rate/2, callback);
		betDialog.setPosition(anchor.getX(), anchor.getY());
		ui.addActor(betDialog);
	}
	
	private PokerBetDialog betDialog;
	
	/**
	 * Can be called with no dialog open: it still shows RAISE and removes a dialog only if one
	 * exists.
	 */
	public void hideBetDialog() {
		Map<String, Button> stateButtons = getStateButtonByCommandCode();
		if (stateButtons != null) {
			Actor btnRaise = stateButtons.get("RAISE");
			if (btnRaise != null) {
				btnRaise.setVisible(true);
			}
		}
		
		if (betDialog != null) {
			betDialog.remove();
			betDialog = null;
		}
	}
	
	@Override
	protected String[] getVisibleCommandCodes() {
		// Each of these codes maps to a request code in translateStateCommand.
		return new String[] {
			"FOLD", "CALL", "RAISE", "OPEN", "CHECK"
		};
	}
	
	@Override
	protected String translateStateCommand(String opCode) {
		// Each visible code becomes its name plus _REQ; any other code falls through to the
		// parent.
		switch (opCode) {
			case "FOLD":
				return "FOLD_REQ";
			case "CALL":
				return "CALL_REQ";
			case "RAISE":
				return "RAISE_REQ";
			case "OPEN":
				return "OPEN_REQ";
			case "CHECK":
				return "CHECK_REQ";
			default:
				return super.translateStateCommand(opCode);
		}
	}

	@Override
	public void updateStateButton() {
		super.updateStateButton();
		
		if (ui == null) return;
		
		// CALL and CHECK share the centre position, and RAISE and OPEN share the right one.
		// Landscape puts FOLD 320 left and the right pair 160 right; portrait spaces them 148 on
		// each side.
		if (GU.landscapeMode()) {
			positionStateButton("CALL", GU.clientHW(), 40f, 144f, 64f);
			positionStateButton("CHECK", GU.clientHW(), 40f, 144f, 64f);
			positionStateButton("FOLD", GU.clientHW() - 320f, 40f, 144f, 64f);
			positionStateButton("RAISE", GU.clientHW() + 160f, 40f, 144f, 64f);
			positionStateButton("OPEN", GU.clientHW() + 160f, 40f, 144f, 64f);
		} else {
			positionStateButton("CALL", GU.clientHW(), 40f, 132f, 64f);
			positionStateButton("CHECK", GU.clientHW(), 40f, 132f, 64f);
			positionStateButton("FOLD", GU.clientHW() - 148f, 40f, 132f, 64f);
			positionStateButton("RAISE", GU.clientHW() + 148f, 40f, 132f, 64f);
			positionStateButton("OPEN", GU.clientHW() + 148f, 40f, 132f, 64f);
		}
	}
	
	@Override
	public void applySlotPosition(PCTableSlot slot, String placement, boolean animate) {
		// A placement other than b, t, l or r leaves the seat at 0,0.
		float x = 0, y = 0;
		
		if (GU.landscapeMode()) {
			switch (placement) {
				case "b":
					x = GU.clientHW() - 160;
					y = 16 + PlayerImpl.expectedHH;
				break;
				case "t":
					x = GU.clientHW() + 160;
					y = GU.clientHeight() - PlayerImpl.expectedHH - 16;
				break;
				case "l":
					x = GU.clientHW() - (464 - PlayerImpl.expectedHW);
					y = GU.clientHH();
				break;
				case "r":
					x = GU.clientHW() + (464 - PlayerImpl.expectedHW);
					y = GU.clientHH();
				break;
			}
		} else {
			switch (placement) {
				case "b":
					x = GU.clientHW();
					y = 88 + PlayerImpl.expectedHH;
				break;
				case "t":
					x = GU.clientHW();
					y = GU.clientHH() + (464 - PlayerImpl.expectedHH);
				break;
				case "l":
					x = GU.clientHW() - 220;
					y = 80 + GU.clientHH() + PlayerImpl.expectedHH;
				break;
				case "r":
					x = GU.clientHW() + 220;
					y = 80 + GU.clientHH() + PlayerImpl.expectedHH;
				break;
			}
		}
		
		// The computed point is the seat's bottom-left corner.
		slot.setPosition(x, y, Align.bottom | Align.left, animate);
	}

	/**
	 * Both show and hide hooks are empty, so loadBoardData's calls to them change nothing at this
	 * table.
	 */
	@Override
	public void applyShowState(String placement, PCCardLine line) {
	}

	@Override
	public void applyHideState(String placement, PCCardLine line) {
		
	}

	@Override
	protected void loadMatchStartedData(InboundMessage reader) throws Exception {
		// Reset before the parent reads the match data.
		maxBetAmount = 0;
		super.loadMatchStartedData(reader);
	}
	
	@Override
	public void loadBoardData(InboundMessage reader, boolean refreshing) throws Exception {
		// Every seat's icon, title, attributes and bet are cleared to zero before the snapshot is
		// read.
		clearCards();
		
		ArrayList<PCTableSlot> slots = getSlots();
		if (slots == null) return;
		
		for (final PCTableSlot slot : slots) {
			PCCardSlot cardSlot = slot.getCardSlot();
			cardSlot.setIcon(null, (byte) 0, true);
			
			cardSlot.getCardLine((byte) 0).setTitle(null, null);

			slot.setAttr(null, null, null, null);
			
			slot.betSlot.setBetAmount(0, null, 0.3f, 0f);
			
			String ddockPos = cardSlot.getPlacement();
			
			if (!ddockPos.equals("b")) {
				if (isPlaying()) {
					applyHideState(cardSlot.getPlacement(), cardSlot.getLines().getFirst());
				} else {
					applyShowState(cardSlot.getPlacement(), cardSlot.getLines().getFirst());
				}
			}
		}
		
		List<PCTableSlot> dealtSlots = new LinkedList<>();

		// Snapshot layout: opening bet int and seat count byte. Each seat then has a seat byte and
		// a line count byte, then per line an ignored byte and a card count byte, then a stake int
		// and a bet int.
		maxBetAmount = firstRoundBetAmount = reader.readInt();
		
		byte slotCount = reader.readByte();
		
		for (byte i = 0; i < slotCount; i ++) {
			PCTableSlot slot = getSlot(reader.readByte());
			
			if (slot != null) dealtSlots.add(slot);
			
			// An unknown seat byte sends the cards to the centre slot's second line; a seat uses
			// its first line for all of its rows.
			PCCardSlot cardSlot = slot == null ? getCenterCardSlot() : slot.getCardSlot();
			
			byte lineCount = reader.readByte();
			
			PCCardLine line = cardSlot.getLines().get(cardSlot == getCenterCardSlot() ? 1 : 0);
			
			for (byte j = 0; j < lineCount; j ++) {
				reader.readByte();
				
				byte cardCount = reader.readByte();
				
				// A negative count means card ids follow as a byte array; otherwise that many
				// closed cards are created.
				if (cardCount < 0) {
					byte[] cards = CardUtil.svrIdsToIds(reader.readBytes());
					
					for (byte card : cards) {
						// During a refresh, seat cards other than the closed id start not open and
						// are flipped after moving; centre cards, and all cards outside a refresh,
						// start open.
						boolean open = cardSlot == getCenterCardSlot() || !refreshing || card == getClosedCardId();
						line.addCard(cs.createCard(card, open), -1, false);
					}
				} else {
					for (byte k = 0; k < cardCount; k ++) {
						line.addCard(cs.createCard(getClosedCardId(), true), -1, false);
					}
				}
				
				line.alignElements(false);
			}
			
			int playerAmt = reader.readInt(), betAmt = reader.readInt();
			
			if (slot != null) {
				// maxBetAmount ends as the larger of the opening bet and every known seat's bet.
				if (maxBetAmount < betAmt) maxBetAmount = betAmt;
				
				slot.betSlot.setBetAmount(betAmt, null, 0.3f, 0.15f);
				
				Player player = slot.getPlayer();
				if (player != null && player.getPlayerId() == GU.getCPlayer().getId()) {
					availableAmount = playerAmt;
				}
			}
		}
		
		// On refresh, each dealt card starts at screen centre, converted to the line's local
		// space. Its scale is cs.sScale divided by the line's scale, and updateCardPosition then
		// moves it over moveDuration.
		if (refreshing) {
			for (int i = 0; i < dealtSlots.size(); i++) {
				PCTableSlot slot = dealtSlots.get(i);
				
				for (PCCardLine line : slot.getCardSlot().getLines()) {
					Vector2 cardPosition = line.stageToLocalCoordinates(new Vector2(GU.clientHW(), GU.clientHH()));
					
					for (PCCard card : line.getCards()) {
						card.setPosition(cardPosition.x, cardPosition.y, Align.center);
						card.setScale(cs.sScale / line.getScaleX());
					}
				}
			}
		}
		
		// Outside a refresh, cards go straight to their places with zero duration.
		updateCardPosition(null, refreshing ? PCTable.moveDuration : 0f);
		
		// Flips the cards that were created not open, after the moves have been started.
		if (refreshing) {
			for (PCTableSlot slot : dealtSlots) {
				Iterator<PCCardLine> lineIter = slot.getCardSlot().getLines().iterator();
				while (lineIter.hasNext()) {
					PCCardLine line = lineIter.next();
					
					for (PCCard card : line.getCards()) {
						if (!card.isOpen()) {
							card.changeFace(card.getId(), true, true);
						}
					}
				}
			}
		}
	}

	@Override
	public void doCreateHandlers() {
		super.doCreateHandlers();
		
		AbstractWebSocketClient wsClient = GU.getWebSocketClient();
		
		// Payload: seat byte, card ids, then a point string; the ids replace the first line's
		// cards and the string becomes its title.
		wsClient.registerHandler("SHOW_PLAYER_CARD", (respFlag, reader) -> {
			GU.playSound("card_open");
			
			PCTableSlot slot = getSlot(reader.readByte());
			
			if (slot == null) return;
			
			XiToCardSlot cardSlot = (XiToCardSlot) slot.getCardSlot();

			cardSlot.setIcon(null, (byte) 0, true);
			
			byte[] cards = CardUtil.svrIdsToIds(reader.readBytes());

			String point = reader.readString();
			
			PCCardLine line = cardSlot.getLines().getFirst();
			
			line.setCardIds(cards, true, true);
			line.setTitle(point, null);
		});
		
		wsClient.registerHandler("FOLD", (respFlag, reader) -> {
			// The drop sound is delayed half a second; animateFold is given the centre slot's
			// first line.
			GU.schedule((Runnable) () -> GU.playSound("card_drop"), 0.5f);
			
			PCTableSlot slot = getSlot(reader.readByte());
			
			if (slot == null) return;
			
			PCCardSlot cardSlot = slot.getCardSlot();
			
			cardSlot.animateFold(getCenterCardSlot().getLines().getFirst());
			cardSlot.setIcon(null, (byte) 0, true);
		});
		
		wsClient.registerHandler("RAISE", (respFlag, reader) -> {
			// Payload: seat byte, an ascii string that is read and discarded, then the bet int.
			byte slotId = reader.readByte();
			
			reader.readAscii();
			
			int betAmt = reader.readInt();
			
			PCTableSlot slot = getSlot(slotId);
			
			if (slot == null) return;
			
			PCCardSlot cardSlot = slot.getCardSlot();
			// With opening bet 10 and top bet 40, a bet of 40 shows call and a bet of 60 shows
			// raise and becomes the new top; a bet of 10 or less shows no icon.
			if (betAmt > firstRoundBetAmount) {
				if (betAmt > maxBetAmount) {
					cardSlot.setIcon("raise", (byte) 1, true);
					maxBetAmount = betAmt;
				} else {
					cardSlot.setIcon("call", (byte) 1, true);
				}
			}
			
			slot.betSlot.setBetAmount(betAmt, null, 0.3f, 0.15f);
		});
		
		wsClient.registerHandler("CHECK", (respFlag, reader) -> {
			PCTableSlot slot = getSlot(reader.readByte());
			
			if (slot == null) return;
			
			PCCardSlot cardSlot = slot.getCardSlot();
			
			cardSlot.setIcon("check", (byte) 1, true);
		});
		
		wsClient.registerHandler("DIVIDE_CHIP", (respFlag, reader) -> {
			// Payload: count byte, then per entry a seat byte and a signed chip int. Positive
			// entries go to beforeBetMap and the rest to afterBetMap, both in read order, and that
			// order decides which creditor is last.
			byte winCount = reader.readByte();
			
			Map<PCTableSlot, IntegerHolder> beforeBetMap = new LinkedHashMap<>();
			Map<PCTableSlot, IntegerHolder> afterBetMap = new LinkedHashMap<>();
			int totalBetAmt = 0;
			
			for (byte i = 0; i < winCount; i ++) {
				PCTableSlot slot = getSlot(reader.readByte());
				
				int chip = reader.readInt();
				
				if (slot != null) {
					if (chip > 0) {
						beforeBetMap.put(slot, new IntegerHolder(chip));
						totalBetAmt += chip;
					} else {
						afterBetMap.put(slot, new IntegerHolder(chip));
					}
				}
			}
			
			// With no positive chips nothing moves, which also avoids dividing by zero below.
			if (totalBetAmt <= 0) return;
			
			for (Map.Entry<PCTableSlot, IntegerHolder> afterBetSlot : afterBetMap.entrySet()) {
				int refund = -afterBetSlot.getValue().value;
				
				int counter = 0;
				for (Map.Entry<PCTableSlot, IntegerHolder> beforeBetSlot : beforeBetMap.entrySet()) {
					// Each creditor's share of one refund is proportional to its positive chip
					// amount. For example, with two creditors holding 30 and 10 (total 40) and a
					// refund of 8, the first gets round(0.75*8)=6 and the last takes the remaining
					// 2.
					float betRate = (float) beforeBetSlot.getValue().value / totalBetAmt;
					
					// the last slot takes what is left of the refund so rounding leaves nothing behind
					int chip = (counter == beforeBetMap.size() - 1) ? -afterBetSlot.getValue().value :  Math.round(betRate * refund);
					
					// A share never exceeds what the creditor still holds.
					if (chip > beforeBetSlot.getValue().value) chip = beforeBetSlot.getValue().value;
					
					if (chip > 0) {
						beforeBetSlot.getValue().value -= chip;
						// Later refunds compute shares from these reduced values against the
						// unchanged total.
						afterBetSlot.getValue().value += chip;
						
						PCTableSlot fromSlot = afterBetSlot.getKey();
						PCTableSlot toSlot = beforeBetSlot.getKey();
						
						// Chips fly from the paying seat's bet slot to the receiver, while the
						// payer's amount updates without animation.
						Vector2 emittedPos = fromSlot.betSlot.localToStageCoordinates(new Vector2(0, 0));
						
						long toAmt = toSlot.betSlot.betAmount + chip, fromAmt = fromSlot.betSlot.betAmount - chip;
						
						toSlot.betSlot.setBetAmount(toAmt, emittedPos, 0.45f, 0.15f);
						fromSlot.betSlot.setBetAmount(fromAmt, null, 0f, 0f);
					}
					
					counter ++;
				}
			}
		});
	}

	@Override
	public void destroyHandlers() {
		// Unregisters FOLD, RAISE, CHECK and DIVIDE_CHIP, and skips this when no client exists.
		super.destroyHandlers();
		
		AbstractWebSocketClient wsClient = GU.getWebSocketClient();
		if (wsClient != null) {
			wsClient.unregisterHandler("FOLD");
			wsClient.unregisterHandler("RAISE");
			wsClient.unregisterHandler("CHECK");
			wsClient.unregisterHandler("DIVIDE_CHIP");
		}
	}

	@Override
	public String getBgTexturePath() {
		return "poker_table";
	}

}
