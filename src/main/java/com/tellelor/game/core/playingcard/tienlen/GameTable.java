/*
 * Drives the Tien Len table screen on top of the generic playing-card table. It adds a sort button
 * that reorders the local player's hand in the advisor's order, and a reset-selection button that
 * clears raised cards and refreshes the suggestion. A central pot animates chips from the losers
 * and then to the winners when a match ends. It also places seats for landscape and portrait
 * screens and positions the command buttons. The advisor is fed the last line of the centre card
 * slot as the cards to beat.
 */
package com.tellelor.game.core.playingcard.tienlen;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.BetSlot;
import com.tellelor.game.core.Chip;
import com.tellelor.game.core.SlotResult;
import com.tellelor.game.core.State;
import com.tellelor.game.core.StateCommand;
import com.tellelor.game.core.pc.PCAdvisor;
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTable;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.tienlen.ai.TlmnAdvisor;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.LinkedList;
import java.util.List;

public class GameTable extends com.tellelor.game.core.playingcard.GameTable {

    /**
     * Created on demand by getAdvisor; a subclass overriding getAdvisor stores its own advisor
     * here instead.
     */
    protected PCAdvisor advisor;

    /**
     * Created in createUI, so layoutUI and matchFinished must run after it.
     */
    private BetSlot potBetSlot;

    private final VisTextButton sortButton = new VisTextButton(GU.getString("SORT_CARD"), "btn_cyan");
    /**
     * Starts hidden; changeCardState shows it once more than one card is raised, and it is
     * attached to the UI only during the local player's turn.
     */
    private final VisTextButton resetSelectionButton = new VisTextButton(GU.getString("RESET_SELECTION"), "btn_red");

    public GameTable(String name, boolean canView, Place place) {
        super(name, canView, place);
        GU.addClickCallback(sortButton, () -> {
            PCTableSlot slot = (PCTableSlot) getSlot(getCPlayerSlotId());
            if (slot == null) return;
            PCAdvisor advisor = getAdvisor();
            if (advisor == null) return;
            // The advisor returns card ids in the desired order. Each one is moved to the next
            // index of the hand's first line, then the line animates into its new layout.
            List<Byte> result = advisor.sort(getCPlayerHandCards());
            if (result != null && !result.isEmpty()) {
                PCCardLine line = slot.getCardSlot().getLines().getFirst();
                int index = 0;
                for (byte id : result) {
                    line.changeCardIndex(line.findCard(id), index, false);
                    index++;
                }
                line.animateReturn(PCTable.moveDuration);
            }
        });
        resetSelectionButton.setVisible(false);
        GU.addClickCallback(resetSelectionButton, () -> {
            PCTableSlot slot = (PCTableSlot) getSlot(getCPlayerSlotId());
            if (slot == null) return;
            PCCardLine line = slot.getCardSlot().getLines().getFirst();
            // Raised cards are cleared before the suggestion is recomputed, and the button hides
            // itself because no selection remains.
            line.clearCardState();
            updateSuggestion(true);
            resetSelectionButton.setVisible(false);
        });
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();
        // The overridden chip animation scatters pot chips inside an ellipse around the chip
        // target, shows no amount label, and allows larger denominations.
        potBetSlot = new BetSlot() {

            @Override
            protected void animateBetChipFired(int denomination, boolean instant, Vector2 startLocationLevel1,
                    float duration, float delay, Runnable callback) {
                Chip c = new Chip(denomination);
                betChips.add(c);
                // A random angle and radius fraction place each chip within chipRW by chipRH of
                // the target; with the 76 radii set below, a chip lands up to 76 units away on
                // each axis, then is shifted by half its size.
                float deltaAngle = MathUtils.random() * MathUtils.PI * 2;
                float deltaR = MathUtils.random();
                float targetX = chipTX + MathUtils.cos(deltaAngle) * chipRW * deltaR;
                float targetY = chipTY + MathUtils.sin(deltaAngle) * chipRH * deltaR;
                targetX -= c.getWidth() / 2;
                targetY -= c.getHeight() / 2;
                Vector2 l2Coord = stageToLocalCoordinates(new Vector2(startLocationLevel1));
                c.setPosition(l2Coord.x, l2Coord.y, Align.center);
                c.setRotation((float) (Math.random() * 180));
                addActor(c);

                SequenceAction sa = new SequenceAction();
                // With a delay, the chip stays invisible until its turn, so staggered chips don't
                // all show at the start point at once.
                if (delay > 0) {
                    sa.addAction(Actions.alpha(0));
                    sa.addAction(Actions.delay(delay));
                    sa.addAction(Actions.alpha(1));
                }
                // Instant chips start at double scale and shrink back during the move, then pop to
                // 1.25 and bounce back to 1 after arrival; the callback runs right after the move,
                // before that pop.
                if (instant) {
                    sa.addAction(Actions.scaleTo(2, 2));
                    sa.addAction(Actions.run(() ->
                            c.addAction(Actions.scaleTo(1, 1, duration))
                    ));
                }
                sa.addAction(Actions.moveTo(targetX, targetY, duration));
                if (callback != null) sa.addAction(Actions.run(callback));
                if (instant) {
                    sa.addAction(Actions.scaleTo(1.25f, 1.25f, duration / 4));
                    sa.addAction(Actions.scaleTo(1, 1, duration, Interpolation.bounceOut));
                }
                c.addAction(sa);
            }

            @Override
            protected void updateBetChipLabel(long betAmount) {
                // do nothing
            }

            @Override
            public int getMaxChipDenomination(long betAmount) {
                // Takes the larger of half the slot's current amount and the parent's choice; for
                // example, an amount of 1000 allows chips of at least 500.
                return (int) Math.max(this.betAmount / 2, super.getMaxChipDenomination(betAmount));
            }

        };
        potBetSlot.chipRW = 76;
        potBetSlot.chipRH = 76;
        ui.addActor(potBetSlot);
    }

    @Override
    public void layoutUI(boolean fullSize) throws Exception {
        super.layoutUI(fullSize);
        // Centres the pot in the client area, which requires createUI to have created it.
        potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
    }

    @Override
    protected void matchFinished(InboundMessage message, List<SlotResult> resultList, String gameId, long startTime) {
        // Brought to the front so flying chips draw above the seats.
        potBetSlot.toFront();
        // losers pay into the pot first
        GU.schedule((Callback) () -> {
            // After 0.5 s, each loser's negative earn value is added to the pot, with chips flying
            // from the centre of that seat; for example, a pot of 0 and an earn of -500 gives 500.
            for (SlotResult r : resultList) {
                if (r.getEarnValue() < 0) {
                    PCTableSlot s = (PCTableSlot) getSlot(r.getSlotId());
                    // Results whose seat getSlot can't find are skipped.
                    if (s == null) continue;
                    Vector2 srcLoc = s.localToStageCoordinates(new Vector2(s.getWidth() / 2, s.getHeight() / 2));
                    long newValue = potBetSlot.betAmount - r.getEarnValue();
                    potBetSlot.setBetAmount(newValue, srcLoc, 0.3f, 0.015f);
                }
            }
        }, 0.5f);

        // then the pot pays the winners
        GU.schedule((Callback) () -> {
            // After 2 s, each positive earn is subtracted from the pot, with chips moving between
            // the pot and the winner's seat centre. The pot is then set to zero, so it ends empty
            // even when the losses and wins don't balance.
            for (SlotResult r : resultList) {
                if (r.getEarnValue() > 0) {
                    PCTableSlot s = (PCTableSlot) getSlot(r.getSlotId());
                    if (s == null) continue;
                    Vector2 srcLoc = s.localToStageCoordinates(new Vector2(s.getWidth() / 2, s.getHeight() / 2));
                    long newValue = potBetSlot.betAmount - r.getEarnValue();
                    potBetSlot.setBetAmount(newValue, srcLoc, 0.3f, 0.015f);
                }
            }
            potBetSlot.setBetAmount(0, null, 0, 0);
        }, 2f);
    }

    @Override
    public PCCardSlot createCardSlot(byte index) {
        return new TienLenCardSlot(cs, index, false, isReplaying());
    }

    @Override
    public void applySlotPosition(final PCTableSlot slot, String slotType, boolean immediately) {
        // Null is treated as an empty type, which matches no case and leaves the slot at 0,0.
        slotType = slotType == null ? "" : slotType;
        float x = 0, y = 0;

        if (GU.landscapeMode()) {
            // Integer third of the width beyond 960; for example, a width of 1260 gives 100, which
            // pushes the b, l and r seats 100 further from the centre.
            int extraW = (GU.clientWidth() - 960) / 3;
            switch (slotType) {
                case "b":
                    // Seats b and l share an x offset left of centre and r mirrors it to the
                    // right; at width 1260 the offset is 100 + 480 - expectedHW - 8.
                    x = GU.clientHW() - (extraW + 480 - PlayerImpl.expectedHW - 8);
                    y = PlayerImpl.expectedHH + 16;
                    break;
                case "l":
                    x = GU.clientHW() - (extraW + 480 - PlayerImpl.expectedHW - 8);
                    y = GU.clientHH() + 128;
                    break;
                case "r":
                    x = GU.clientHW() + (extraW + 480 - PlayerImpl.expectedHW - 8);
                    y = GU.clientHH() + 128;
                    break;
                case "t":
                    x = GU.clientHW() + 200;
                    y = GU.clientHeight() - PlayerImpl.expectedHH - 12;
                    break;
            }
        } else {
            // Integer third of the height beyond 960, used only for seat t.
            int extraH = (GU.clientHeight() - 960) / 3;
            switch (slotType) {
                case "b":
                    x = GU.clientHW();
                    y = PlayerImpl.expectedHH + 16;
                    break;

                case "l":
                    x = PlayerImpl.expectedHW + 8;
                    y = GU.clientHH() + 80;
                    break;

                case "r":
                    x = GU.clientWidth() - (PlayerImpl.expectedHW + 8);
                    y = GU.clientHH() + 80;
                    break;

                case "t":
                    x = GU.clientHW();
                    y = GU.clientHH() + (480 - PlayerImpl.expectedHH + extraH) - 16;
                    break;
            }
        }
        // All computed coordinates are applied as the slot's bottom-left corner.
        slot.setPosition(x, y, Align.bottomLeft, immediately);
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        if (ui == null) return;
        // The button row's base height is shifted by -80 in landscape and by +88 in portrait.
        float y = PlayerImpl.expectedH + cs.nH + (GU.landscapeMode() ? -80 : 88);
        // FIRE_CARD and GRAB share the centre spot, while PASS_TURN and IGNORE share the spot 168
        // to the left.
        positionStateButton("FIRE_CARD", GU.clientHW(), y, 144, 64);
        positionStateButton("PASS_TURN", GU.clientHW() - 168, y, 144, 64);
        positionStateButton("GRAB", GU.clientHW(), y, 144, 64);
        positionStateButton("IGNORE", GU.clientHW() - 168, y, 144, 64);

        sortButton.setSize(144, 64);
        // Landscape puts sort two steps right, leaving the one-step spot to reset selection; in
        // portrait, sort takes that spot.
        if (GU.landscapeMode())
            sortButton.setPosition(GU.clientHW() + 168*2, y, Align.center);
        else
            sortButton.setPosition(GU.clientHW() + 168, y, Align.center);
        State state = getState();
        // Sort is shown only for a seated local player during play, outside the viewTable state.
        if (getCPlayerSlotId() >= 0 && isPlaying() && state != null && !state.code.equals("viewTable"))
            ui.addActor(sortButton);
        else
            sortButton.remove();

        resetSelectionButton.setSize(144, 64);
        resetSelectionButton.setPosition(GU.clientHW() + 168, y, Align.center);
        // Reset selection is attached only in landscape during the local player's turn state; its
        // visibility is handled separately by changeCardState.
        if (GU.landscapeMode() && isCPlayerTurn() && getState() != null && getState().code.equals("turn"))
            ui.addActor(resetSelectionButton);
        else
            resetSelectionButton.remove();
    }

    @Override
    public void changeCardState(PCCard c, byte newState) {
        super.changeCardState(c, newState);
        // Counts raised cards in the first hand line after each state change; for example, two
        // raised cards show reset selection and one hides it.
        PCTableSlot slot = getSlot(cPlayerSlotId);
        if (slot == null) return;
        byte count = 0;
        for (PCCard card : slot.getCardSlot().getLines().getFirst().getCards()) {
            if (card.getState() == PCCard.STATE_UP)
                count++;
        }
        resetSelectionButton.setVisible(count > 1);
    }

    @Override
    public void setTurn(byte slotId, long duration, long turnDTime) {
        super.setTurn(slotId, duration, turnDTime);
        // Re-checked on every turn change so the button leaves the UI once the turn moves on.
        if (isCPlayerTurn() && getState() != null && getState().code.equals("turn"))
            ui.addActor(resetSelectionButton);
        else
            resetSelectionButton.remove();
    }

    @Override
    protected String[] getVisibleCommandCodes() { return new String[] {"FIRE_CARD", "PASS_TURN", "GRAB", "IGNORE"}; }

    @Override
    public PCAdvisor getAdvisor() {
        if (advisor == null) {
            advisor = new TlmnAdvisor();
        }
        return advisor;
    }

    @Override
    protected Object getAdvisorData() {
        // With at most one line, null is returned; otherwise the result is the ids of the last
        // line's cards in line order.
        LinkedList<PCCardLine> lines = getCenterCardSlot().getLines();
        if (lines.size() <= 1) return null;
        List<Byte> lastPlayedCards = new LinkedList<>();
        for (PCCard c : lines.getLast().getCards()) {
            lastPlayedCards.add(c.getId());
        }
        return lastPlayedCards;
    }

    @Override
    protected void presentSuggestion() {
        // Skips presenting when suggested is already set.
        if (suggested) return;
        super.presentSuggestion();
    }

    @Override
    public void fireStateCommand(StateCommand c) throws Exception {
        super.fireStateCommand(c);
        // After a pass, the hand's raised cards are lowered; the command code match ignores case.
        if (c.code != null && c.code.equalsIgnoreCase("PASS_TURN")) {
            PCTableSlot slot = getSlot(getCPlayerSlotId());
            if (slot == null) return;
            slot.getCardSlot().getLines().getFirst().clearCardState();
        }
    }

}
