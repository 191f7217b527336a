/*
 * Adds a shared chip pot to the card table, places seats and action buttons for landscape and
 * portrait screens, and re-sorts the current player's hand after cards move. createUI builds the
 * pot and must run before layoutUI centres it or matchFinished animates it. matchFinished raises
 * the pot from losing seats after 0.5 s, then lowers it for winning seats and empties it after 2
 * s. moveCards lets the superclass move cards, then schedules a sort of the current player's first
 * line that also weighs the open cards of every other seat. createCardSlot supplies PhomCardSlot,
 * which lays out card lines for the placement codes that applySlotPosition also uses.
 */
package com.tellelor.game.core.playingcard.phom;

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
import com.tellelor.game.core.pc.PCCard;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.core.playingcard.CardUtil;
import com.tellelor.game.core.playingcard.phom.ai.PhomCard;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.PlayerImpl;

import java.util.LinkedList;
import java.util.List;

public class GameTable extends com.tellelor.game.core.playingcard.GameTable {
    /**
     * Pot in the middle of the table, created in createUI; layoutUI and matchFinished dereference
     * it without a null check.
     */
    private BetSlot potBetSlot;

    public GameTable(String name, boolean _new, Place place) {
        super(name, _new, place);
    }

    @Override
    public void createUI() throws Exception {
        super.createUI();

        // Tổng cược
        potBetSlot = new BetSlot() {
            /**
             * Giới hạn mệnh giá chênh lệch chip hiển thị
             * @param betAmount số tiền
             * @return mệnh giá
             */
            @Override
            public int getMaxChipDenomination(long betAmount) {
                // Uses the slot's current betAmount field, not the argument, so the largest chip
                // is at least half the pot: with a pot of 1000 it never falls below 500.
                return (int) Math.max(this.betAmount/2L, super.getMaxChipDenomination(betAmount));
            }

            /**
             * Hiển thị 1 chip di chuyển từ tọa độ a đến tọa độ b
             *
             * @param denomination     mệnh giá
             * @param _new           true nếu là chip mới false nếu là chip hoàn lùi lại
             * @param from           tọa độ bắt đầu
             * @param moveDuration     khoảng thời gian cần di chuyển
             * @param startTime      thời điểm bắt đầu
             * @param runAfterDone hàm thực hiện ngay sau khi hoàn toàn di chuyển xong
             */
            @Override
            protected void animateBetChipFired(int denomination, boolean _new, Vector2 from, final float moveDuration, float startTime, Runnable runAfterDone) {
                // Each chip is kept in betChips as well as added to the slot's children.
                Chip chip = new Chip(denomination);
                betChips.add(chip);
                // Random vị trí
                float lon = MathUtils.random() * MathUtils.PI * 2;
                float lat = MathUtils.random();
                float x = chipTX + MathUtils.cos(lon) * chipRW * lat;
                float y = chipTY + MathUtils.sin(lon) * chipRH * lat;
                // moveTo places the bottom-left corner, so half the chip's size is taken off to
                // centre the chip on that point.
                x -= chip.getWidth() / 2;
                y -= chip.getHeight() / 2;
                // The source arrives in stage coordinates; it is copied before conversion because
                // stageToLocalCoordinates overwrites the vector it is given.
                from = stageToLocalCoordinates(new Vector2(from));
                chip.setPosition(from.x, from.y, Align.center);
                chip.setRotation((float) (Math.random() * 180));
                addActor(chip);

                SequenceAction seq = new SequenceAction();
                // A delayed chip is hidden until its start time, so it does not sit visible at the
                // source while waiting.
                if (startTime > 0) {
                    seq.addAction(Actions.alpha(0));
                    seq.addAction(Actions.delay(startTime));
                    seq.addAction(Actions.alpha(1));
                }
                // New chips jump to double size, then a separate action shrinks them back over
                // moveDuration while the move runs.
                if (_new) {
                    seq.addAction(Actions.scaleTo(2f, 2f));
                    seq.addAction(Actions.run(() -> {
                        chip.addAction(Actions.scaleTo(1f, 1f, moveDuration));
                    }));
                }
                seq.addAction(Actions.moveTo(x, y, moveDuration));
                // The callback fires when the chip arrives, before the landing bounce.
                if (runAfterDone != null)
                    seq.addAction(Actions.run(
                            runAfterDone
                    ));
                // Landing bounce: grow to 1.25 in a quarter of moveDuration, then settle to 1 over
                // a full moveDuration.
                if (_new) {
                    seq.addAction(Actions.scaleTo(1.25f, 1.25f, moveDuration / 4));
                    seq.addAction(Actions.scaleTo(1f, 1f, moveDuration, Interpolation.bounceOut));
                }
                chip.addAction(seq);
            }

            // Left empty so the pot shows chips but no amount text.
            @Override
            protected void updateBetChipLabel(long betAmount) {
            }
        };
        // Radii of the ellipse that chips scatter over.
        potBetSlot.chipRW = 76;
        potBetSlot.chipRH = 76;
        ui.addActor(potBetSlot);
    }

    @Override
    public void layoutUI(boolean motion) throws Exception {
        super.layoutUI(motion);
        potBetSlot.setPosition(GU.clientHW(), GU.clientHH());
    }

    @Override
    protected void matchFinished(InboundMessage inM, List<SlotResult> slotResults, String prize, long prizeId) {
        // Brings the pot above the seats so chips flying between them are drawn on top.
        potBetSlot.toFront();
        // First pass at 0.5 s handles losers only. Subtracting a negative earning raises the pot:
        // pot 0 and earning -200 give 200, with chips starting from the seat's centre in stage
        // coordinates. Seats that are no longer present are skipped.
        GU.schedule((Callback) () -> {
            for (SlotResult slotResult : slotResults) {
                if (slotResult.getEarnValue() < 0) {
                    PCTableSlot slot = (PCTableSlot) getSlot(slotResult.getSlotId());
                    if (slot == null)
                        continue;
                    Vector2 sv = new Vector2(slot.getWidth()/2, slot.getHeight()/2);
                    sv = slot.localToStageCoordinates(sv);
                    long updatedBetAmount = potBetSlot.betAmount - slotResult.getEarnValue();
                    potBetSlot.setBetAmount(updatedBetAmount, sv, 0.3f, 0.015f);
                }
            }
        }, 0.5f);
        // Second pass at 2 s handles winners. A positive earning lowers the pot, e.g. 200 - 150 =
        // 50, with the winner's seat centre as the position.
        GU.schedule((Callback) () -> {
            for (SlotResult slotResult : slotResults) {
                if (slotResult.getEarnValue() > 0) {
                    PCTableSlot slot = (PCTableSlot) getSlot(slotResult.getSlotId());
                    if (slot == null)
                        continue;
                    Vector2 sv = new Vector2(slot.getWidth()/2, slot.getHeight()/2);
                    sv = slot.localToStageCoordinates(sv);
                    long updatedBetAmount = potBetSlot.betAmount - slotResult.getEarnValue();
                    potBetSlot.setBetAmount(updatedBetAmount, sv, 0.3f, 0.015f);
                }
            }
            // The pot is then forced to zero with no position, whatever the earnings left in it.
            potBetSlot.setBetAmount(0L, null, 0f, 0f);
        }, 2f);
    }

    @Override
    public PCCardSlot createCardSlot(byte slotId) {
        // Every seat gets a non-clickable PhomCardSlot that draws with the table's card sprite.
        return new PhomCardSlot(cs, slotId, false, isReplaying());
    }

    @Override
    public void applySlotPosition(PCTableSlot slot, String placement, boolean motion) {
        float x, y;
        // In landscape, vertical is a third of the width beyond 960, truncated: a 1280-wide client
        // gives 106. Side seats sit at clientHW ± (480 + 106 - expectedHW - 8), and "b" shares the
        // left x of "l" but sits near the bottom.
        if (GU.landscapeMode()) {
            int vertical = (GU.clientWidth() - 960) / 3;
            switch (placement) {
                case "b":
                    x = GU.clientHW() - (480 + vertical - PlayerImpl.expectedHW - 8);
                    y = PlayerImpl.expectedHH + 16;
                    break;
                case "l":
                    x = GU.clientHW() - (480 + vertical - PlayerImpl.expectedHW - 8);
                    y = GU.clientHH() + 88;
                    break;
                case "r":
                    x = GU.clientHW() + (480 + vertical - PlayerImpl.expectedHW - 8);
                    y = GU.clientHH() + 88;
                    break;
                case "t":
                    x = GU.clientHW() + 184;
                    y = GU.clientHeight() - PlayerImpl.expectedHH - 12;
                    break;
                // An unknown placement puts the seat at the origin.
                default:
                    x = y = 0;
                    break;
            }
        } else {
            // In portrait, the extra height beyond 960 (again a third) only shifts the top seat.
            int horizontal = (GU.clientHeight() - 960) / 3;
            switch (placement) {
                case "b":
                    x = PlayerImpl.expectedHW + 8;
                    y = PlayerImpl.expectedHH + 16;
                    break;
                case "l":
                    x = PlayerImpl.expectedHW + 8;
                    y = GU.clientHH() + PlayerImpl.expectedHH + 132;
                    break;
                case "r":
                    x = GU.clientWidth() - (PlayerImpl.expectedHW + 8);
                    y = GU.clientHH() + PlayerImpl.expectedHH + 132;
                    break;
                case "t":
                    x = GU.clientHW();
                    y = GU.clientHH() + (480 - PlayerImpl.expectedHH + horizontal) - 16;
                    break;
                default:
                    x = y = 0;
                    break;
            }
        }
        // All values above are for the seat's bottom-left corner.
        slot.setPosition(x, y, Align.bottom | Align.left, motion);
    }

    @Override
    public void updateStateButton() {
        super.updateStateButton();
        // Returns when createUI has not yet built ui.
        if (ui == null)
            return;

        // Buttons are 144×64. One step is width + spacing, i.e. 168 in landscape and 160 in
        // portrait.
        float spacing = GU.landscapeMode() ? 24 : 16, width = 144, height = 64;
        float x = GU.clientHW(), y;
        if (GU.landscapeMode()) {
            // Landscape upper row at twice the card height + 52 holds TAKE at centre and EAT one
            // step left. The lower row holds DROP_BAND at centre and DROP_AVAILABLE_BAND two steps
            // right.
            y = cs.nH * 2 + 52;
            positionStateButton("TAKE", x, y, width, height);
            x -= width + spacing;
            positionStateButton("EAT", x, y, width, height);
            y = cs.nH + 56;
            x = GU.clientHW();
            positionStateButton("DROP_BAND", x, y, width, height);
            x += (width + spacing) * 2;
            positionStateButton("DROP_AVAILABLE_BAND", x, y, width, height);
            x -= width + spacing;
            // positionStateButton reports whether REMOVE was placed. If it was, SEND_CARD moves
            // one step further right (centre + 336 in landscape); otherwise SEND_CARD takes
            // REMOVE's spot at centre + 168.
            x += (width + spacing) * (positionStateButton("REMOVE", x, y, width, height) ? 1 : 0);
            positionStateButton("SEND_CARD", x, y, width, height);
        } else {
            // In portrait, TAKE and EAT sit just below mid-height. The other row has
            // REMOVE/SEND_CARD from centre rightward, DROP_BAND one step left and
            // DROP_AVAILABLE_BAND one step right.
            y = GU.clientHH() - 60;
            positionStateButton("TAKE", x, y, width, height);
            x -= width + spacing;
            positionStateButton("EAT", x, y, width, height);
            y = cs.nH * 2 + 112;
            x = GU.clientHW();
            x += (width + spacing) * (positionStateButton("REMOVE", x, y, width, height) ? 1 : 0);
            positionStateButton("SEND_CARD", x, y, width, height);
            x = GU.clientHW() - (width + spacing);
            positionStateButton("DROP_BAND", x, y, width, height);
            x += 2 * (width + spacing);
            positionStateButton("DROP_AVAILABLE_BAND", x, y, width, height);
        }
    }

    @Override
    protected String[] getVisibleCommandCodes() {
        // Command codes with buttons on this table, matching those positioned in
        // updateStateButton.
        return new String[]{
                "SEND_CARD",
                "DROP_AVAILABLE_BAND", "DROP_BAND", "REMOVE",
                "TAKE", "EAT"
        };
    }

    /**
     * Setup bài
     */
    @Override
    public void moveCards(byte[] svrIds, byte srcSlotId, byte destSlotId, byte destLineId, byte groupId, byte mode, float secondDuration) {
        super.moveCards(svrIds, srcSlotId, destSlotId, destLineId, groupId, mode, secondDuration);
        PCTableSlot csSlot = (PCTableSlot) getSlot(getCPlayerSlotId());
        if (csSlot == null)
            return;
        // A negative secondDuration means the default moveDuration. The extra 0.3 s lets the cards
        // land before sorting.
        float startTime = (secondDuration < 0 ? moveDuration : secondDuration) + 0.3f;
        GU.schedule((Runnable) () -> {
            // The seat is looked up again because it may be gone by the time the task runs.
            PCTableSlot cSlot = (PCTableSlot) getSlot(getCPlayerSlotId());
            if (cSlot == null)
                return;
            State curState = getState();
            // No sorting while the state equals "eat".
            if (curState != null && curState.equals("eat"))
                return;
            // Tiến hành sắp xếp các quân bài
            List<Byte> playerCards = new LinkedList<>(),
                    band0Cards = new LinkedList<>(), band1Cards = new LinkedList<>();
            List slots = getSlots();
            if (slots != null) {
                PCCardLine _dest = null;
                for (PCTableSlot $slot : (List<PCTableSlot>) slots) {
                    byte $line = 0;
                    for (PCCardLine _line : $slot.getCardSlot().getLines()) {
                        if ($slot == cSlot && $line == 0)
                            _dest = _line;
                        for (PCCard card : _line.getCards()) {
                            if (!card.isOpen())
                                continue;
                            byte svrId = CardUtil.svrIdById.get(card.getId());
                            if ($slot == cSlot) {
                                if ($line == 0)
                                    band0Cards.add(svrId);
                                else if ($line == 1)
                                    band1Cards.add(svrId);
                            } else
                                playerCards.add(svrId);
                        }
                        // $line is the index of the line within its seat, so a seat's first line
                        // is 0.
                        $line++;
                    }
                }
                if (_dest != null) {
                    if (band1Cards.size() > 2)
                        band1Cards.clear();
                    else
                        band0Cards.addAll(band1Cards);
                    band0Cards = PhomCard.sortPlayerCardIds(band0Cards, band1Cards, playerCards);
                    List<Byte> ids = new LinkedList<>();
                    // The sorted server ids are turned back into client ids before the current
                    // player's first line is reordered.
                    for (byte svrId : band0Cards)
                        ids.add(CardUtil.idBySvrId.get(svrId));
                    _dest.sortCards(ids, true);
                }
            }
        }, startTime);
    }
}
