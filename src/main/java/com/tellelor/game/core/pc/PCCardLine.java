/*
 * Keeps an ordered list of PCCard actors in a scene2d group and lays them out as a line of
 * columns, each holding up to rowSize cards. Adding goes through prepareAdd, which detaches a card
 * from its previous parent while keeping its on-screen position and rotation, then doAdd, which
 * inserts it into the list, rebuilds the child draw order and recomputes the targets. The layout
 * methods only write targetX, targetY and targetR on each card; the cards move when animateReturn
 * is called. Three presets of size, position, scale and count-label display drive collapse, expand
 * and restore. Every read or write of the card list synchronizes on the list itself.
 */
package com.tellelor.game.core.pc;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.LinkedList;
import java.util.List;

public class PCCardLine extends Group {
	/**
	 * Cards per column; alignElements divides by it and _hAlign advances x only after this many
	 * cards, so it must be at least 1.
	 */
	private byte rowSize = 1;
	/**
	 * Vertical step between cards that share a column; _vAlign subtracts it once for each earlier
	 * card in the same column.
	 */
	private int rowSpacing = 48;
	private boolean displayCardCount = false;
	private boolean ruinCard = true;
	/**
	 * Reversed lines insert cards near the front of the child list, so later cards draw beneath
	 * earlier ones.
	 */
	private boolean reverse = false;
	private int align = Align.bottomLeft;

	private final LinkedList<PCCard> cards = new LinkedList<PCCard>();
	private final VisLabel cardCountLabel = new VisLabel("", "large");

	/**
	 * Room the x steps (w) and y steps (h) may spread over; the steps are further capped by
	 * maxHSpacing and maxVSpacing.
	 */
	private float w;
	private float h;
	private int maxHSpacing;
	private int maxVSpacing;
	/**
	 * Rounded extent of the last non-empty layout; an empty line leaves the old values in place.
	 */
	private float computedW;
	private float computedH;

	private boolean collapseDisplayCardCount = true;
	private float collapseW;
	private float collapseH;
	private float collapseX;
	private float collapseY;
	private float collapseScale;
	private float expandW;
	private float expandH;
	private float expandX;
	private float expandY;
	private float expandScale;
	/**
	 * Normal preset, the one restore returns to; it is rewritten by update, setPosition, setScale
	 * and initExpandAndCollapse.
	 */
	private float normalW;
	private float normalH;
	private float normalX;
	private float normalY;
	private float normalScale = 1;
	private boolean normalDisplayCardCount = false;

	private final Group titleContainer = new Group();
	private VisLabel titleText;
	private VisImage titleIcon;
	private float titleY = 24;
	/**
	 * -1 means no z index is saved.
	 */
	private int lastZIndex = -1;

	public final PCCardSprite cs;

	public PCCardLine(PCCardSprite<PCCard> cs) {
		this.cs = cs;
		cardCountLabel.setSize(46, 46);
		cardCountLabel.setAlignment(Align.center);
		cardCountLabel.setOrigin(Align.center);
		// Align.center puts the 46 by 46 label's centre on the line's origin.
		cardCountLabel.setPosition(0, 0, Align.center);
	}
	
	public void prepareAdd(PCCard card) {
		Group oldParent = card.getParent();
		if (oldParent == null) {
			return;
		}
		
		// A previous line must drop the card from its own list and relayout, not just lose the
		// actor.
		if (oldParent instanceof PCCardLine) {
			((PCCardLine) oldParent).removeCard(card);
		} else {
			card.remove();
		}

		// Re-adding into this line needs no coordinate change, because the card's x and y are
		// already local.
		if (oldParent == this) {
			return;
		}

		// Maps the position through stage coordinates so the card starts from the same spot on
		// screen; with no scale or rotation, x 10 in a parent at stage x 100, moving into a line
		// at stage x 300, gives local x -190.
		Vector2 pos = this.stageToLocalCoordinates(oldParent.localToStageCoordinates(new Vector2(card.getX(), card.getY())));
		card.setPosition(pos.x, pos.y);
		// Carries the rotation difference between the two parents into the card, so a card at 0 in
		// a parent turned 90 joins an unrotated line at 90.
		card.setRotation(oldParent.getRotation() - this.getRotation() + card.getRotation());
	}
	
	public void doAdd(PCCard card, int index, boolean align) {
		synchronized (cards) {
			// Index -1 or any index past the end appends; an index equal to the size appends too.
			if (index >= 0 && index <= cards.size()) {
				cards.add(index, card);
			} else {
				cards.add(card);
			}
		}
		
		// Child order must match the list before the layout runs.
		updateCardIndex();
		
		ruinCard(card);
			
		if (align) {
			// Only targets change here; the card stays where it is until animateReturn.
			alignElements(false);
		}
	}
	
	protected void updateCardIndex() {
		synchronized (cards) {
			for (PCCard c : cards) {
				// Removing and re-adding every card resets the draw order to the list order.
				removeActor(c, false);
			}
			
			byte index = 0;
			if (reverse) {
				for (PCCard c : cards) {
					// With rowSize 1 each card goes to child slot 0, so the last card in the list
					// ends up first and is drawn beneath the rest; with rowSize 2 cards alternate
					// between slots 0 and 1.
					addActorAt(index % rowSize, c);
					index++;
				}
			} else {
				for (PCCard c : cards) {
					// Appending places cards after any title or count label already added, so they
					// draw above them.
					addActor(c);
				}
			}
		}
	}
	
	public void addCard(PCCard card, int index, boolean align) {
		prepareAdd(card);
		doAdd(card, index, align);
	}

	private void ruinCard(PCCard card) {
		if (ruinCard) {
			// Math.random() lies in [0, 1), so the tilt runs from -5 up to but not including 5.
			card.targetR = (float) (Math.random() * 10 - 5);
		} else {
			card.targetR = 0;
		}
	}

	public void removeCard(PCCard card) {
		// A card not in this line is ignored, so a second removal does nothing.
		if (getCardIndex(card) < 0) {
			return;
		}
		
		card.remove();

		synchronized (cards) {
			cards.remove(card);
		}
		
		alignElements(false);
	}

	public int getCardIndex(PCCard card) {
		synchronized (cards) {
			// A null card or an empty list gives -1, the same as a card that is not in the line.
			if (card == null || cards == null || cards.isEmpty()) {
				return -1;
			}
			return cards.indexOf(card);
		}
	}
	
	public PCCard findCard(byte id) {
		synchronized (cards) {
			for (PCCard card : cards) {
				if (card.getId() == id) {
					return card;
				}
			}
		}
		return null;
	}

	public void clearCards() {
		synchronized (cards) {
			for (PCCard card : cards) {
				card.remove();
			}

			cards.clear();
		}

		// The line is empty, so alignElements returns early, but its visibility pass still takes
		// the count label off.
		alignElements(false);
	}

	public void setCardIds(byte[] cardIds, boolean animate, boolean ignoreFlip) {
		LinkedList<PCCard> newCards = new LinkedList<PCCard>();

		for (byte id : cardIds) {
			newCards.add(cs.createCard(id, !ignoreFlip));
		}

		setCards(newCards, animate, ignoreFlip);
	}

	public void setCards(List<PCCard> newCards, boolean animate, boolean ignoreFlip) {
		// addCard below locks the same list again; Java monitors are reentrant, so the nested lock
		// does not block.
		synchronized (cards) {
			for (PCCard card : cards) {
				card.remove();
			}

			cards.clear();

			for (PCCard card : newCards) {
				// Index -1 appends in newCards order; align false avoids a layout per card, and
				// one layout follows.
				addCard(card, -1, false);
			}

			alignElements(false);

			for (PCCard card : cards) {
				// Duration 0 when not animating.
				card.animateReturn(animate ? PCTable.moveDuration : 0);
				if (ignoreFlip) {
					card.changeFace(card.getId(), true, true);
				}
			}
		}
	}

	/**
	 * Each id moves its card to the next index in turn: list [A, B, C] with ids [C, A] becomes [C,
	 * A, B] and then stays [C, A, B]. An id with no card gives findCard null, which
	 * changeCardIndex ignores, while i still advances.
	 */
	public void sortCards(List<Byte> cardIds, boolean animate) {
		int i = 0;
		for (Byte cid : cardIds) {
			changeCardIndex(findCard(cid), i++, false);
		}

		// Each changeCardIndex already realigned the targets; this single call sends all cards to
		// them.
		animateReturn(PCTable.moveDuration);
	}
	
	public void addCards(List<PCCard> newCards, boolean animate, boolean ignoreFlip) {
		for (PCCard card : newCards) {
			addCard(card, -1, false);
		}

		alignElements(false);

		synchronized (cards) {
			for (PCCard card : cards) {
				card.animateReturn(animate ? PCTable.moveDuration : 0);
				if (ignoreFlip) {
					card.changeFace(card.getId(), true, true);
				}
			}
		}
	}
	
	public void clearFocusedCards() {
		synchronized (cards) {
			for (PCCard card : cards) {
				card.setFocused(false);
			}
		}
	}
	
	public void clearCardState() {
		synchronized (cards) {
			for (PCCard card : cards) {
				card.setState(PCCard.STATE_CENTER);
			}
		}
	}

	/**
	 * Shorthand with tilting off and animation on.
	 */
	public void update(boolean reverse, float w, float h, int maxHSpacing, int maxVSpacing, int align, boolean displayCardCount) {
		update(reverse, w, h, maxHSpacing, maxVSpacing, align, displayCardCount, false, true);
	}

	/**
	 * Applies the collapse size and count display. If the scale and position already match, it
	 * realigns at once. Otherwise it scales and moves over half a second and realigns only at the
	 * end, so the new w and h are laid out after the group arrives. Only scaleX is compared.
	 */
	public void collapse() {
		w = collapseW;
		h = collapseH;
		this.displayCardCount = collapseDisplayCardCount;

		if (getScaleX() == collapseScale && getX() == collapseX && getY() == collapseY) {
			alignElements(true);
		} else {
			addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(collapseScale, collapseScale, .5f), Actions.moveTo(collapseX, collapseY, .5f)), Actions.run(() -> alignElements(true))));
		}
	}

	public void expand() {
		w = expandW;
		h = expandH;
		// Expanded lines never show the count label.
		this.displayCardCount = false;

		if (getScaleX() == expandScale && getX() == expandX && getY() == expandY) {
			alignElements(true);
		} else {
			addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(expandScale, expandScale, .5f), Actions.moveTo(expandX, expandY, .5f)), Actions.run(() -> alignElements(true))));
		}
	}

	public void restore() {
		w = normalW;
		h = normalH;
		this.displayCardCount = normalDisplayCardCount;

		if (getScaleX() == normalScale && getX() == normalX && getY() == normalY) {
			alignElements(true);
		} else {
			addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(normalScale, normalScale, .5f), Actions.moveTo(normalX, normalY, .5f)), Actions.run(() -> alignElements(true))));
		}
	}

	/**
	 * Copies the current position, size, scale and count display into all three presets, so call
	 * it after the line is placed. Any collapse or expand setters must come after it, or this call
	 * overwrites them.
	 */
	public PCCardLine initExpandAndCollapse() {
		normalX = getX();
		normalY = getY();
		normalW = w;
		normalH = h;
		normalScale = getScaleX();
		normalDisplayCardCount = displayCardCount;

		collapseX = getX();
		collapseY = getY();
		collapseW = w;
		collapseH = h;
		collapseScale = getScaleX();

		expandX = getX();
		expandY = getY();
		expandW = w;
		expandH = h;
		expandScale = getScaleX();

		return this;
	}

	public void update(boolean reverse, float w, float h, int maxHSpacing, int maxVSpacing, int align) {
		update(reverse, w, h, maxHSpacing, maxVSpacing, align, false, false, true);
	}
	
	public void update(boolean reverse, float w, float h, int maxHSpacing, int maxVSpacing, int align, boolean displayCardCount, boolean ruinCard, boolean animate) {
		this.reverse = reverse;
		this.w = w;
		this.h = h;
		this.maxHSpacing = maxHSpacing;
		this.maxVSpacing = maxVSpacing;
		this.align = align;
		setDisplayCardCount(displayCardCount);
		setRuinCard(ruinCard);
		
		// Child order depends on reverse, so it is rebuilt before the layout.
		updateCardIndex();
		alignElements(animate);
		
		// Stores the new size and count display as the normal preset; that preset's position and
		// scale come from setPosition and setScale.
		normalW = this.w;
		normalH = this.h;
		normalDisplayCardCount = displayCardCount;
	}
	
	public void alignElements(boolean animate) {
		alignElements(animate, true);
	}

	public void alignElements(boolean animate, boolean updateVisibility) {
		updateCardVisibility(updateVisibility);

		byte alignCols = 0;
		synchronized (cards) {
			// An empty line stops here after the visibility pass, leaving computedW and computedH
			// unchanged.
			if (cards.isEmpty()) {
				return;
			}
			
			// Ceiling division: 7 cards with rowSize 3 give 2 full columns plus 1, so 3.
			alignCols = (byte) (cards.size() / rowSize);
			if (cards.size() % rowSize != 0) {
				++alignCols;
			}
		}
		
		float xSpacing = 0;
		if (alignCols > 1) {
			// The steps fill w but never exceed maxHSpacing: 5 columns, w 200 and a cap of 60 give
			// min(50, 60) = 50. A single column keeps a spacing of 0.
			xSpacing = Math.min(w / (alignCols - 1), maxHSpacing);
		}

		computedW = Math.round((alignCols - 1) * xSpacing);

		switch (align) {
		case Align.topLeft:
		case Align.left:
		case Align.bottomLeft:
			_hAlign(0, xSpacing);
			break;

		case Align.topRight:
		case Align.right:
		case Align.bottomRight:
			// Right-aligned lines grow leftwards from x 0.
			_hAlign(0, -xSpacing);
			break;
			
		default:
			// Centred lines start at minus half the width: computedW 200 gives x -100, -50, 0, 50,
			// 100.
			_hAlign(-Math.round(computedW / 2f), xSpacing);
			break;
		}

		byte alignRows = 0;
		synchronized (cards) {
			// Counted the same way as alignCols, so x and y advance on the same cards.
			alignRows = (byte) (cards.size() / rowSize);
			if (cards.size() % rowSize != 0) {
				++alignRows;
			}
		}
		
		float ySpacing = 0;
		if (alignRows > 1) {
			ySpacing = Math.min(h / (alignRows - 1), maxVSpacing);
		}

		computedH = Math.round((alignRows - 1) * ySpacing);

		switch (align) {
		case Align.topLeft:
		case Align.top:
		case Align.topRight:
			// Top alignment steps downward from y 0; bottom alignment steps upward.
			_vAlign(0, -ySpacing);
			break;
			
		case Align.bottomLeft:
		case Align.bottom:
		case Align.bottomRight:
			_vAlign(0, ySpacing);
			break;
			
		default:
			// Centred lines start at half the height and step down.
			_vAlign(Math.round(computedH / 2f), -ySpacing);
			break;
		}

		if (animate) {
			animateReturn(PCTable.moveDuration);
		}
	}

	public void updateCardVisibility(boolean updateLabel) {
		if (updateLabel) {
			updateCardCount();
		} else {
			cardCountLabel.remove();
		}

		if (updateLabel && displayCardCount) {
			// with the count label shown, only the last two cards stay visible
			synchronized (cards) {
				// Example: 5 cards give 3, so only the cards at indices 3 and 4 show; with 1 or 2
				// cards the value is not positive and every card shows.
				int visibleCount = cards.size() - 2;
				int _cnt = 0;
				for (PCCard card : cards) {
					card.setVisible(_cnt >= visibleCount);
					_cnt++;
				}
			}
		} else {
			synchronized (cards) {
				for (PCCard card : cards) {
					card.setVisible(true);
				}
			}
		}
	}

	public void animateReturn(float moveDuration) {
		synchronized (cards) {
			for (PCCard card : cards) {
				card.animateReturn(moveDuration);
			}
		}
	}

	public void updateCardCount() {
		// The label is removed first, so it is either re-added at the end of the children, above
		// the cards, or left off when the count is hidden or the line is empty.
		cardCountLabel.remove();

		synchronized (cards) {
			if (!displayCardCount || cards.isEmpty()) {
				return;
			}

			cardCountLabel.setText(String.valueOf(cards.size()));
		}

		addActor(cardCountLabel);
	}

	private void _vAlign(float yStart, float ySpacing) {
		synchronized (cards) {
			int _cnt = 0;
			for (PCCard card : cards) {
				// Each further card in a column drops by rowSpacing; yStart moves by ySpacing only
				// when a column is full.
				card.targetY = Math.round(yStart - rowSpacing * _cnt);
				
				_cnt++;
				
				if (_cnt >= rowSize) {
					_cnt = 0;
					yStart += ySpacing;
				}
			}
		}
	}

	private void _hAlign(float xStart, float xSpacing) {
		synchronized (cards) {
			int _alignRowNo = 0;
			for (PCCard card : cards) {
				// All cards in a column share one x.
				card.targetX = Math.round(xStart);
				_alignRowNo++;
				if (_alignRowNo >= rowSize) {
					_alignRowNo = 0;
					xStart += xSpacing;
				}
			}
		}
	}

	public void setTitle(String text, String iconDrawable) {
		// The title container does not take touch input.
		titleContainer.setTouchable(Touchable.disabled);
		titleContainer.remove();

		if (titleText != null) {
			titleText.remove();
			titleText = null;
		}

		if (titleIcon != null) {
			titleIcon.remove();
			titleIcon = null;
		}

		// Null or empty text leaves the line with no title.
		if (text == null || text.isEmpty()) {
			return;
		}

		titleText = new VisLabel(text, "medium");
		titleText.setFontScale(1.2f);
		titleText.getColor().set(0xF8F83BFF);
		titleText.pack();
		titleText.setHeight(titleText.getHeight() + 8);

		if (iconDrawable != null) {
			titleIcon = new VisImage(GU.getDrawable(iconDrawable));
			titleIcon.setOrigin(Align.center);
		}

		// 12 units of padding on each side of the text; an icon adds its width plus another 12.
		float titleW = titleText.getWidth() + 24; 

		if (iconDrawable != null) {
			titleW = titleW + titleIcon.getWidth() + 12;
		}

		titleContainer.setSize(titleW, 0);

		VisImage titleBg = new VisImage(GU.getDrawable("card_line_title_bg"));
		titleBg.setSize(titleW, titleText.getHeight());
		// Align.left puts the background's left edge at x 0, with its vertical centre on y 0.
		titleBg.setPosition(0, 0, Align.left);

		titleContainer.clearChildren();
		titleContainer.addActor(titleBg);
		titleContainer.addActor(titleText);

		if (titleIcon != null) {
			titleContainer.addActor(titleIcon);
		}

		switch (align) {
		case Align.topLeft:
		case Align.left:
		case Align.bottomLeft:
			titleText.setPosition(titleW - 12, 0, Align.right);
			if (titleIcon != null) {
				titleIcon.setPosition(12, 0, Align.left);
			}
			// Raising the container by half the background's height puts the background's bottom
			// edge at titleY; left lines start it at -(cs.hw - 2).
			titleContainer.setPosition(-(cs.hw - 2), titleY + titleBg.getHeight() / 2, Align.bottomLeft);
			break;
			
		case Align.topRight:
		case Align.right:
		case Align.bottomRight:
			titleText.setPosition(12, 0, Align.left);
			if (titleIcon != null) {
				titleIcon.setPosition(titleW - 12, 0, Align.right);
			}
			titleContainer.setPosition(cs.hw - 2, titleY + titleBg.getHeight() / 2, Align.bottomRight);
			break;
			
		default:
			titleText.setPosition(titleW - 12, 0, Align.right);
			if (titleIcon != null) {
				titleIcon.setPosition(12, 0, Align.left);
			}
			titleContainer.setPosition(0, titleY + titleBg.getHeight() / 2, Align.bottom);
			break;
		}

		addActor(titleContainer);
	}

	public void setRuinCard(boolean ruinCard) {
		// Only a change of the flag rolls new tilts, so repeated update calls with the same value
		// keep the current tilts.
		if (ruinCard == this.ruinCard) {
			return;
		}
		
		this.ruinCard = ruinCard;
		
		synchronized (cards) {
			for (PCCard card : cards) {
				ruinCard(card);
			}
		}
	}
	
	public LinkedList<PCCard> getCards() {
		synchronized (cards) {
			// Returns a copy, so callers can iterate over it while the line changes.
			return new LinkedList<PCCard>(cards);
		}
	}

	public void changeCardIndex(PCCard card, int newIndex) {
		changeCardIndex(card, newIndex, true);
	}
	
	public void changeCardIndex(PCCard card, int newIndex, boolean animate) {
		if (getCardIndex(card) < 0) {
			return;
		}
		
		// The card is taken out of both the children and the list, then doAdd reinserts it at
		// newIndex and realigns.
		removeActor(card, false);
		synchronized (cards) {
			cards.remove(card);
		}

		doAdd(card, newIndex, true);
		
		if (animate) {
			// With animate set, the cards are sent to their targets with duration 0.
			animateReturn(0f);
		}
	}

	public PCCard getCardAtPosition(float x) {
		PCCard currentCard = null;
		float currentDistance = 0;
		synchronized (cards) {
			for (PCCard card : cards) {
				// Uses the card's current centre x, not its target, compared against x in this
				// group's coordinates; ties keep the earlier card, and an empty line gives null.
				float _x = (card.getX() + card.getWidth()/2);
				float _cDistance = Math.abs(x - _x);
				if (currentCard == null || _cDistance < currentDistance) {
					currentCard = card;
					currentDistance = _cDistance;
				}
			}
		}
		return currentCard;
	}

	public void setCardsColor(float r, float g, float b, float a) {
		synchronized (cards) {
			for (PCCard pcCard : cards) {
				pcCard.getColor().set(r, g, b, a);
			}
		}
	}
	
	@Override
	public void toFront() {
		if (getParent() == null) {
			return;
		}
		
		// Saves the index before moving so resetZIndex can put the line back; a second call before
		// a reset overwrites the saved value.
		lastZIndex = getZIndex();
		
		super.toFront();
	}
	
	@Override
	public void toBack() {
		if (getParent() == null) {
			return;
		}
		
		lastZIndex = getZIndex();
		
		super.toBack();
	}
	
	public void resetZIndex() {
		// Does nothing when no index is saved, and clears the saved index once it is used.
		if (lastZIndex < 0) {
			return;
		}
		
		setZIndex(lastZIndex);
		lastZIndex = -1;
	}
	
	public void setScale(float scale, boolean animate) {
		// Recorded as the normal preset so restore returns to it; the animated change takes 0.3
		// seconds.
		normalScale = scale;

		if (animate) {
			addAction(Actions.scaleTo(normalScale, normalScale, .3f));
		} else {
			setScale(normalScale);
		}
	}

	public void setPosition(float x, float y, boolean animate) {
		// Recorded as the normal position so restore returns to it; the animated move takes 0.3
		// seconds.
		normalX = x;
		normalY = y;

		if (animate) {
			addAction(Actions.moveTo(normalX, normalY, .3f));
		} else {
			setPosition(normalX, normalY);
		}
	}

	public float getComputedH() {
		return computedH;
	}

	public float getComputedW() {
		return computedW;
	}

	public byte getRowSize() {
		return rowSize;
	}

	public int getRowSpacing() {
		return rowSpacing;
	}

	public Group getTitleContainer() {
		return titleContainer;
	}

	public VisImage getTitleIcon() {
		return titleIcon;
	}

	public boolean isDisplayCardCount() {
		return displayCardCount;
	}

	public boolean isRuinCard() {
		return ruinCard;
	}

	public PCCardLine setCollapseDisplayCardCount(boolean collapseDisplayCardCount) {
		this.collapseDisplayCardCount = collapseDisplayCardCount;
		return this;
	}

	public PCCardLine setCollapsePosition(float x, float y) {
		collapseX = x;
		collapseY = y;
		
		return this;
	}

	public PCCardLine setCollapseScale(float collapseScale) {
		this.collapseScale = collapseScale;
		return this;
	}

	public PCCardLine setCollapseSize(float w, float h) {
		collapseW = w;
		collapseH = h;

		return this;
	}
	
	public void setDisplayCardCount(boolean displayCardCount) {
		this.displayCardCount = displayCardCount;
	}

	public PCCardLine setExpandPosition(float x, float y) {
		expandX = x;
		expandY = y;
		
		return this;
	}

	public PCCardLine setExpandScale(float expandScale) {
		this.expandScale = expandScale;
		return this;
	}

	public PCCardLine setExpandSize(float w, float h) {
		expandW = w;
		expandH = h;

		return this;
	}

	public void setRowSize(byte rowSize) {
		// Takes effect at the next updateCardIndex and alignElements.
		this.rowSize = rowSize;
	}

	public void setRowSpacing(int rowSpacing) {
		this.rowSpacing = rowSpacing;
	}
	
	public void setTitleY(float titleY) {
		this.titleY = titleY;
	}
}
