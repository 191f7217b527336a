/*
 * Builds and animates the visuals of one table seat: the player avatar, the circular turn
 * countdown, the invite or sit-down button, status and client-mode icons, attribute badges, the
 * bet stack, earned-amount popups, emoticons and chat bubbles. Each visual is a scene2d actor
 * added to this group and centred on the group origin, and overridable update*Position hooks let
 * subclasses move them. Several display methods return early when the slot has no parent, and they
 * replace any earlier actor of the same kind before adding a new one. Timed visuals remove
 * themselves with action sequences that end in removeActor.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.ui.AnimatedActor;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisImageButton;
import com.kotcrab.vis.ui.widget.VisLabel;

public class TableSlotBase extends AbstractTableSlot {
    
    /**
     * Current chat bubble, kept so the next displayCallOut can remove it first.
     */
    private Group callOutContainer;
    /**
     * Last emoticon shown, removed before a new one is added.
     */
    private AnimatedActor emoAnim;
    /**
     * Name and balance offsets are kept here so updatePlayerPosition can apply them to players
     * created later.
     */
    private int namePosition = 8;
    private int balancePosition = 23;
    
    /**
     * Built through an overridable factory during field initialisation, which runs after the
     * superclass constructor, so a subclass override runs before that subclass's own field
     * initialisers.
     */
    public BetSlot betSlot = createBetSlot();
    
    public TableSlotBase(byte index) {
        super(index);
        // The match countdown starts at zero, and the point label spans the expected player width
        // with its text centred.
        matchCountdown = new DigitalCountdown(0);
        pointLabel = new VisLabel("", "n-b-large", new Color(-171038209));
        pointLabel.setSize(PlayerImpl.expectedW , 40);
        pointLabel.setAlignment(Align.center);
    }
    
    @Override
    public AbstractCountdown createTurnCountdown(long delay, final Callback callback) {
        // The finish handler calls the callback and only prints its exceptions, so a failing
        // callback cannot escape from the countdown's finish event.
        CircleCountdown countdown = new CircleCountdown(delay) {
            @Override
            public void onFinished() {
                super.onFinished();
                if (callback != null) {
                    try {
                        callback.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The ring is 13 px wider than the avatar so it can surround it when both are centred on
        // the origin.
        countdown.setSize(PlayerImpl.avatarSize + 13, PlayerImpl.avatarSize + 13);
        countdown.setPosition(0, 0, Align.center);
        return countdown;
    }
    
    @Override
    public void updatePlayerPosition() {
        ((PlayerImpl) player).setNamePosition(getNamePosition());
        ((PlayerImpl) player).setBalancePosition(getBalancePosition());
        player.setPosition(0, 0, Align.center);
    }
    
    @Override
    public Button createInviteButton() {
        VisImageButton btn = new VisImageButton("btn_player96");
        // The icon follows the invite mode (see getButtonIcon), and setInviteMode swaps it later.
        btn.getStyle().imageUp = GU.getDrawable(getButtonIcon());
        btn.setSize(PlayerImpl.avatarSize, PlayerImpl.avatarSize);
        btn.setPosition(0, 0, Align.center);
        GU.addClickCallback(btn, () -> {
            // Outside invite mode a click asks the current game table to switch client mode to 1
            // and shows a notice when that is done; in invite mode it opens the player list for
            // inviting.
            if (!isInviteMode()) {
                if (GU.currentPlace instanceof AbstractGameTable) {
                    final AbstractGameTable table = ((AbstractGameTable) GU.currentPlace);
                    table.changeClientMode((byte) 1, () -> table.displayNotification(GU.getString("CHANGED_TO_PLAY_MODE"), 360), null);
                    
                }
            } else {
                ListZonePlayerDialog.show(GU.getString("INVITE"));
            }
            
        });
        // blink a few times to draw attention
        btn.addAction(Actions.repeat(5,
                Actions.sequence(
                        Actions.alpha(0.5f, 0.2f),
                        Actions.alpha(1f, 0.2f)
                )
        ));
        
        return btn;
    }
    
    @Override
    public Player updatePlayer(long id, String name, boolean male, String avatar, short avatarG, long score, byte level, long balance, long rubyBalance, boolean verified) throws Exception {
        // A null or empty name clears the seat.
        if (name == null || name.isEmpty()) {
            return setPlayer(null);
        }
        
        // neu khong thay doi -> khong can tao lai player, chi can update thong tin
        if (player != null && player.getPlayerId() == id) {
            // Updating in place keeps the existing actor and its profile click handler, so nothing
            // has to be rebuilt.
            player.setPlayerId(id);
            player.setFullName(name);
            player.setMale(male);
            player.setAvatar(Player.determineAvatar(avatar, avatarG));
            player.setScore(score);
            player.setLevel(level);
            player.setChipBalance(balance);
            player.setStarBalance(rubyBalance);
            player.setOwner(verified);
            return player;
        }
        
        PlayerImpl _player = new PlayerImpl(id, name, male, Player.determineAvatar(avatar, avatarG), score, level, balance, rubyBalance, verified);
        
        // The profile callback gets the current zone id, or null when there is no current place or
        // zone.
        Zone zone = GU.currentPlace == null ? null : GU.currentPlace.findZone();
        GU.addClickCallback(_player, new ShowProfileCallback(id, zone == null ? null : zone.getId()));
        
        return setPlayer(_player);
    }
    
    @Override
    public void setStatus(String status, float duration) {
        // The status string also names the drawable; an empty status gets no drawable.
        setStatus(status, status == null || status.isEmpty() ? null : GU.getDrawable(status), duration);
    }
    
    public void setStatus(String status, Drawable drawable, float duration) {
        // Runs only while attached and only when the status really changes: two nulls or two equal
        // strings do nothing, so sending "fold" twice leaves the first icon animating.
        if (getParent() != null && (status != null || this.status != null) && (status == null || !status.equals(this.status))) {
            this.status = status;
            
            if (statusImage != null) {
                statusImage.remove();
                statusImage = null;
            }
            if (this.status != null && !this.status.isEmpty()) {
                statusImage = new VisImage(drawable);
                statusImage.setTouchable(Touchable.disabled);
                statusImage.setOrigin(Align.center);
                // Starts at scale 0, so the first step of the endless pulse grows the icon into
                // view; after that it swings between 0.8 and 1 every 0.5 s.
                statusImage.setScale(0);
                statusImage.addAction(Actions.forever(Actions.sequence(
                        Actions.scaleTo(0.8f, 0.8f, 0.25f),
                        Actions.scaleTo(1, 1, 0.25f)
                )));
                // A negative duration keeps the icon until the status changes; zero or more
                // removes it after that many seconds.
                if (duration >= 0) {
                    statusImage.addAction(Actions.sequence(
                            Actions.delay(duration),
                            Actions.removeActor()));
                }
                this.addActor(statusImage);
                
                updateStatusPosition(status, statusImage);
            }
        }
    }
    
    public void updateStatusPosition(String status, Image image) {
        image.setPosition(0, 0, Align.center);
    }
    
    @Override
    public void setClientMode(Byte clientMode) {
        // No-op when the mode is unchanged, either both null or equal values.
        if ((clientMode == null && this.clientMode == null) || (clientMode != null && clientMode.equals(this.clientMode))) {
            return;
        }
        this.clientMode = clientMode;
        if (clientModeImage != null) {
            clientModeImage.remove();
            clientModeImage = null;
        }
        if (this.clientMode != null) {
            // Only mode 2 shows the exit mark; any other mode just clears the old icon.
            if (this.clientMode == 2) {
                clientModeImage = new VisImage("ic_exit_mark");
                clientModeImage.setTouchable(Touchable.disabled);
                clientModeImage.setOrigin(Align.center);
                this.addActor(clientModeImage);
                
                updateClientModePosition(clientModeImage);
            }
        }
    }
    
    public void updateClientModePosition(Image image) {
        // Places the icon 40 px left of and 40 px above the slot centre.
        image.setPosition(-40, 40, Align.center);
    }
    
    public void updateAttrPosition(Group container) {
        container.setPosition(0, 0, Align.center);
    }
    
    /**
     * Animates the attribute badge. When newText is given, the label is updated
     * and the amount floats up beside it; otherwise the whole container is scaled in.
     */
    public void animateAttr(VisImage image, VisLabel attrText, String type, String text, String amount, String newText) {
        if (getParent() == null) {
            return;
        }
        
        SequenceAction action = Actions.sequence();
        if (newText == null || newText.isEmpty()) {
            // getAttrAnimationMode returns 0 by default, so the badge drops from 4x and bounces to
            // full size in 0.5 s; mode 1 instead grows it from 0.2x.
            if (getAttrAnimationMode(type) != 1) {
                action.addAction(Actions.scaleTo(4f, 4f));
                action.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f, Interpolation.bounceOut));
            } else {
                action.addAction(Actions.scaleTo(0.2f, 0.2f));
                action.addAction(Actions.scaleTo(1.0f, 1.0f, 0.5f));
            }
            attrContainer.addAction(action);
            return;
        }
        if (attrText == null) {
            return;
        }
        
        // The image swells to 1.5x over 0.5 s, swaps the label text at the peak, then shrinks back
        // over 0.5 s, so the change takes 1 s in total.
        action.addAction(Actions.scaleTo(1.5f, 1.5f, 0.5f));
        action.addAction(Actions.run(() -> {
            attrText.setText(newText);
            
            updateAttrPosition(attrText, image);
            
            final VisLabel matchPoint = new VisLabel(amount, "b-large-yellow");
            matchPoint.setFontScale(0.85f);
            matchPoint.pack();
            // The right edge of the amount label sits at half the image width plus 4 plus half the
            // label width, e.g. image 40 and label 30 give x = 20 + 4 + 15 = 39.
            matchPoint.setPosition(image.getWidth() / 2 + 4 + (attrText.getWidth() / 2), 0, Align.right);
            attrContainer.addActor(matchPoint);
            
            // tu tu bien mat
            matchPoint.addAction(Actions.alpha(0.75f, 1.5f));
            // Over 1.5 s it rises to y 36 while fading to 0.75 alpha, then removes itself.
            matchPoint.addAction(Actions.sequence(
                    Actions.moveTo(matchPoint.getX(), 32 + 4, 1.5f),
                    Actions.removeActor()
            ));
        }));
        action.addAction(Actions.scaleTo(1f, 1f, 0.5f));
        image.addAction(action);
    }
    
    /**
     * Shows an attribute badge (image named by type, optional text) next to the slot.
     * The "bet" type updates the bet slot instead.
     */
    @Override
    public void setAttr(String type, String text, String amount, final String newText) {
        if (getParent() == null) {
            return;
        }
        
        // A bet value comes from newText when that is non-empty, otherwise from text, and goes to
        // the bet slot; any badge already shown is left as it is.
        if ("bet".equals(type)) {
            int betVal = StringUtil.parseInt(newText != null && !newText.isEmpty() ? newText : text);
            betSlot.setBetAmount(betVal, null, 0.3f, 0.015f);
            return;
        }
        
        // The old badge is removed first, so a null or empty type just clears it.
        if (attrContainer != null) {
            attrContainer.remove();
            attrContainer = null;
        }
        if (type == null || type.isEmpty()) {
            return;
        }
        
        attrContainer = new Group();
        attrContainer.setTouchable(Touchable.disabled);
        updateAttrPosition(attrContainer);
        final VisImage image = new VisImage(GU.getDrawable(type));
        image.setOrigin(Align.center);
        attrContainer.addActor(image);
        
        VisLabel attrText = null;
        if (text != null && !text.isEmpty()) {
            attrText = new VisLabel(text, "b-large-yellow");
            attrText.setFontScale(0.85f);
            
            attrContainer.addActor(attrText);
            
            updateAttrPosition(attrText, image);
        } else {
            image.setPosition(0, 0, Align.center);
        }
        
        this.addActor(attrContainer);
        
        animateAttr(image, attrText, type, text, amount, newText);
    }
    
    private void updateAttrPosition(final VisLabel attrText, final VisImage image) {
        // Packing first gives the label its real width; the image centre then sits at -(w/2)-4 and
        // the label centre at imageWidth/2+4, e.g. label 60 and image 40 give centres -34 and 24,
        // with an 8 px gap and the pair centred on the origin.
        attrText.pack();
        image.setPosition(0 - (attrText.getWidth() / 2) - 4, 0, Align.center);
        attrText.setPosition(image.getWidth() / 2 + 4, 2, Align.center);
    }
    
    
    /**
     * Subclasses override this to supply their own bet slot.
     */
    protected BetSlot createBetSlot() {
        return new BetSlot();
    }
    
    public void setBetPosition(float x, float y) {
        // Positions the bet slot and attaches it to this slot; it is not shown until this is
        // called.
        betSlot.setPosition(x, y, Align.center);
        this.addActor(betSlot);
    }
    
    @Override
    public void animateEarned(long earned) {
        if (getParent() != null && earned != 0) {
            final Group container = new Group();
            // Gains show as "+" in the yellow style and losses as "-" in the green style, using
            // the absolute value.
            final VisLabel amountLabel = new VisLabel((earned > 0 ? "+" : "-") + StringUtil.formatMoney(Math.abs(earned)), "b-large-" + (earned > 0 ? "yellow" : "green"));
            amountLabel.pack();
            amountLabel.setPosition(0, 0, Align.center);
            
            container.addActor(amountLabel);
            // Pops in over 0.5 s, holds for 2.5 s, then doubles in size while fading over 0.5 s,
            // so it lasts 3.5 s.
            container.addAction(Actions.sequence(
                    Actions.scaleTo(0, 0),
                    Actions.scaleTo(1f, 1f, 0.5f),
                    Actions.delay(2.5f),
                    Actions.parallel(
                            Actions.scaleTo(2.0f, 2.0f, 0.5f),
                            Actions.alpha(0, 0.5f)
                    ),
                    Actions.removeActor()));
            container.setPosition(0, 8);
            this.addActor(container);
        }
    }
    
    @Override
    public void setInviteMode(boolean inviteMode) {
        super.setInviteMode(inviteMode);
        // Refreshes the icon on a button that already exists, since createInviteButton only read
        // the mode once.
        if (inviteButton != null) {
            ((VisImageButton) inviteButton).getStyle().imageUp = GU.getDrawable(getButtonIcon());
        }
    }
    
    private String getButtonIcon() {
        return isInviteMode() ? "ic_invite" : "ic_sitdown";
    }
    
    public void setNamePosition(int namePosition) {
        this.namePosition = namePosition;
        // Applies the value to the current player at once; later players receive it through
        // updatePlayerPosition.
        if (player != null) {
            ((PlayerImpl) player).setNamePosition(namePosition);
        }
    }
    
    public void setBalancePosition(int balancePosition) {
        this.balancePosition = balancePosition;
        if (player != null) {
            ((PlayerImpl) player).setBalancePosition(balancePosition);
        }
    }
    
    @Override
    public void displayEmoticon(int itemId) {
        // remove previous emo
        if (emoAnim != null) {
            this.removeActor(emoAnim);
        }
        
        // Frames are the atlas regions named "emo_" plus the item id, 0.1 s each; unlike the other
        // displays this runs even while the slot is detached.
        AnimatedActor emo = new AnimatedActor(new Animation(0.1f, GU.getAtlas().findRegions("emo_" + itemId)));
        emo.setPosition(0, 0, Align.center);
        this.addActor(emo);
        emoAnim = emo;
        
        // Plays for 4 s, fades out over 0.25 s, then removes itself.
        emo.addAction(Actions.sequence(
                Actions.delay(4f),
                Actions.alpha(0f, 0.25f),
                Actions.removeActor()
        ));
        
        emo.setTouchable(Touchable.disabled);
    }
    
    @Override
    public void displayCallOut(String callOut) {
        if (getParent() == null) {
            return;
        }
        
        if (callOutContainer != null) {
            callOutContainer.remove();
            callOutContainer = null;
        }
        // A null or empty message only clears the current bubble.
        if (callOut == null || callOut.isEmpty()) {
            return;
        }
        
        callOut = callOut.trim();
        // Long messages are cut to 40 characters plus "...", so a 50-character message becomes 43
        // characters.
        if (callOut.length() > 40) {
            callOut = callOut.substring(0, 40) + "...";
        }
        
        callOutContainer = new Group();
        callOutContainer.setTouchable(Touchable.disabled);
        
        final VisLabel callOutLabel = new VisLabel(callOut, "small");
        final VisImage callOutBg = new VisImage(GU.getDrawable("call_out_bg"));
        // Text wider than 280 px wraps at 280; text narrower than the player width minus 24 is
        // widened to that and centred, so the bubble is never narrower than the seat.
        if (callOutLabel.getWidth() > 280) {
            callOutLabel.setWidth(280);
            callOutLabel.setWrap(true);
            callOutLabel.layout();
        } else if (callOutLabel.getWidth() < PlayerImpl.expectedW - 24) {
            callOutLabel.setWidth(PlayerImpl.expectedW - 24);
            callOutLabel.setAlignment(Align.center);
        }
        // The background adds 12 px of padding on each side and 8 px above and below.
        callOutBg.setSize(callOutLabel.getWidth() + 24, callOutLabel.getPrefHeight() + 16);
        callOutBg.setPosition(0, 0, Align.center);
        callOutLabel.setPosition(0, 0, Align.center);
        callOutContainer.addActor(callOutBg);
        callOutContainer.addActor(callOutLabel);
        this.addActor(callOutContainer);
        
        // Called after addActor because the clamping converts to stage coordinates through the
        // parent chain.
        updateCallOutPosition(callOutContainer, callOutBg);
        
        // auto remove chat bubble after fixed delay
        callOutContainer.addAction(Actions.sequence(
                Actions.delay(6f),
                Actions.alpha(0, 0.5f),
                Actions.removeActor()
        ));
    }
    
    public void updateCallOutPosition(final Group container, final VisImage callOutBg) {
        // Places the bubble above the avatar, half the avatar height plus 36 px up from the
        // centre.
        container.setPosition(0, PlayerImpl.avatarHSize + 36, Align.center);
        
        // keep the bubble inside the screen -> using stage coordinates
        final Vector2 globalPos = callOutBg.localToStageCoordinates(new Vector2(0, 0));
        
        // -- handle horizontal
        if (globalPos.x < 0) {
            // E.g. a background starting at stage x -30 moves the container 30 px right.
            container.setX(container.getX() - globalPos.x);
        }
        if (globalPos.x + callOutBg.getWidth() > GU.clientWidth()) {
            // E.g. x 900 with width 200 on a 1000 px wide client moves it 100 px left.
            container.setX(container.getX() + (GU.clientWidth() - (globalPos.x + callOutBg.getWidth())));
        }
        
        // -- handle vertical
        if (globalPos.y < 0) {
            // Same clamping on the vertical axis against the bottom and top edges.
            container.setY(container.getY() - globalPos.y);
        }
        if (globalPos.y + callOutBg.getHeight() > GU.clientHeight()) {
            container.setY(container.getY() + (GU.clientHeight() - (globalPos.y + callOutBg.getHeight())));
        }
    }
    
    public int getAttrAnimationMode(String type) {
        // Default 0 gives the bounce-in badge; subclasses return 1 to grow the badge from small
        // instead.
        return 0;
    }
    
    public int getBalancePosition() {
        return balancePosition;
    }
    
    public int getNamePosition() {
        return namePosition;
    }
}
