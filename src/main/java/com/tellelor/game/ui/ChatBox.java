/*
 * Slide-in chat panel that shows the lines of one chat channel, loads older history in pages and
 * sends what the user types. Switching channels first subscribes on the server and only changes
 * the view once the reply arrives; selectChannel then clears the lines and requests the newest
 * page. Pulling the scroll pane past its top requests older pages, which are inserted above the
 * existing lines while the view keeps its place. A negative channel type never reaches the server,
 * and typed text is only echoed locally. When the current place is a game table, the panel also
 * offers a grid of emote buttons limited to one send every two seconds.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.CPlayer;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.core.AbstractGameTable;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTextField;

public class ChatBox extends Table implements IChatBox, AppResizeAware, Callback {

    /**
     * Upper bound on shown lines; it also caps history paging, because the count of shown lines is
     * sent to the server as a single byte.
     */
    public static int MAX_LINE_COUNT = 128;

    private final Button sendButton;
    public VisTextField textField;
    public VisImage bg;
    public VerticalGroup contentTable = new VerticalGroup();
    public ScrollPane scrollPane;
    /**
     * Negative values mean a local-only channel; values of 100 and above are registered with the
     * App while selected.
     */
    public byte currentChannelType;

    public Callback lineAddedCallback;

    /**
     * Set once a page comes back short or the line cap is reached; it stops further history
     * requests until the channel changes.
     */
    private boolean fullyLoaded = false;

    /**
     * True from sending a history request until its reply is processed, so the per-frame check
     * below sends at most one request at a time.
     */
    private boolean loading = false;

    private long lastEmottionTime = 0;

    {
        // Created in an instance initializer, so the pane exists before the constructor runs
        // createUI, which lays it out.
        scrollPane = new VisScrollPane(contentTable) {

            @Override
            public void act(float delta) {
                super.act(delta);
                // pulling past the top loads older messages
                if ((isPanning() || isDragging() || isFlinging()) && getScrollY() <= 0 && !fullyLoaded && !loading)
                    try {
                        // Checked on every frame while the user keeps pulling at the top; a new
                        // load is requested only once the previous reply has arrived.
                        loadMoreMessage((byte) 15);
                    } catch (Exception e) {
                        GU.handleException(e);
                    }
            }
        };
    }

    /**
     * Order matters: createUI must build the text field and scroll pane before changeChannel may
     * load history into them.
     */
    public ChatBox(byte currentChannelType) throws Exception {
        sendButton = UI.createImageButton("ic_send", this);
        createUI();
        changeChannel(currentChannelType);
    }

    public void createUI() {
        VisTextField.VisTextFieldStyle textFieldStyle =
                new VisTextField.VisTextFieldStyle(VisUI.getSkin().get("default", VisTextField.VisTextFieldStyle.class));
        textFieldStyle.background = ((NinePatchDrawable) textFieldStyle.background)
                .tint(new Color(0xffffffff));
        // Widens the right inset of the field background so typed text stops short of the send
        // button drawn over that edge.
        textFieldStyle.background.setRightWidth(72);

        textField = new VisTextField("", textFieldStyle);
        textField.addListener(new FocusListener() {
            @Override
            public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
                // Losing keyboard focus submits the current text, the same as pressing the send
                // button.
                if (focused) return;
                try {
                    call();
                } catch (Exception e) {
                    GU.handleException(e);
                }
            }
        });
        sendButton.setSize(64, 64);

        NinePatchDrawable bg = (NinePatchDrawable) GU.getDrawable("rect");
        setBackground(bg.tint(new Color(0x0F3129E5)));

        pad(12).defaults().space(12);
        contentTable.space(4).grow().left();
        // Horizontal scrolling is off, so wrapped labels only grow downward.
        scrollPane.setScrollingDisabled(true, false);
        add(scrollPane)
                .grow().row();

        Place currentPlace = GU.currentPlace;
        // The emote grid exists only while the player is at a game table.
        if (currentPlace instanceof AbstractGameTable) {
            final AbstractGameTable gameTable = (AbstractGameTable) currentPlace;
            Table emoteTable = new Table();
            emoteTable
                    .defaults().space(16).uniform();
            for (int i = 1; i <= 10; i++) {
                final byte emoteId = (byte) i;
                Drawable emoteDrawable = GU.getDrawable("emo@" + i);
                emoteTable.add(UI.createImageButton(emoteDrawable, () -> {
                    // A negative slot id means the player has no seat at the table, so the emote
                    // is ignored and the panel stays open.
                    if (gameTable.getCPlayerSlotId() < 0) {
                        return;
                    }
                    hide();
                    long currentTime = System.currentTimeMillis();
                    // Two-second throttle: with the last send at 10000 ms, a tap at 11500 ms is
                    // dropped because 12000 > 11500, and the panel still closes.
                    if (lastEmottionTime + 2000 > currentTime) {
                        return;
                    }
                    lastEmottionTime = currentTime;
                    OutboundMessage m = new OutboundMessage("EXPRESS_EMOTION");
                    m.writeByte(emoteId);
                    GU.send(m, null, true, false);
                }))
                        .size(emoteDrawable.getMinWidth() * 56 / emoteDrawable.getMinHeight(), 56)
                        .expandX();
                // Breaks the ten emotes into two rows of five.
                if (i % 5 == 0) {
                    emoteTable.row();
                }
            }
            add(emoteTable)
                    .growX().row();
        }
        add(textField)
                .height(64).growX();
        addActor(sendButton);

        // Nearly transparent full-screen layer behind the panel; a tap on it closes the panel.
        this.bg = new VisImage(bg.tint(new Color(0, 0, 0, 0.001f)));
        GU.addClickCallback(this.bg, this::hide);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Places the send button 20 px from the right edge and 44 px up, which lines it up with
        // the 64 px text field at the bottom.
        sendButton.setPosition(getWidth() - 12 - 8, 44, Align.right);
    }

    @Override
    public void addLine(long fromId, String fromName, String content, boolean atFirst, boolean autoScroll) throws Exception {
        while (contentTable.getChildren().size >= MAX_LINE_COUNT) contentTable.getChildren().get(0).remove();
        // Colour markup makes the local player's own name a different colour from everyone else's.
        if (fromId == GU.getCPlayer().getId()) {
            fromName = "[#80E9F6ff]" + fromName + "[]";
        } else {
            fromName = "[#E9F680ff]" + fromName + "[]";
        }

        VisLabel label = new VisLabel(fromName + ": " + content, "m-medium");
        label.setWrap(true);
        if (atFirst) {
            contentTable.addActorAt(0, label);
        } else {
            contentTable.addActor(label);
        }
        // Blinks the new line three times, each pulse taking 0.6 s.
        label.addAction(Actions.repeat(3, Actions.sequence(Actions.alpha(.5f, .3f), Actions.alpha(1, .3f))));
        if (autoScroll) {
            // Both layouts must run first so the label has its final position before scrollTo uses
            // it.
            contentTable.layout();
            scrollPane.layout();
            scrollPane.scrollTo(label.getX(), label.getY(), label.getWidth(), label.getHeight());
        }
        if (lineAddedCallback != null) lineAddedCallback.call();
    }

    public void changeChannel(final byte channelType) throws Exception {
        // Local-only channels skip the server subscription and keep the current lines.
        if (channelType < 0) {
            currentChannelType = channelType;
            return;
        }
        OutboundMessage m = new OutboundMessage("CHAT.SUBS");
        m.writeByte(channelType);
        GU.send(m, new ResponseProcessor() {
            @Override
            public void process(InboundMessage m) throws Exception {
                selectChannel(channelType);
            }
        }, true, true);

    }

    public void selectChannel(byte channelType) throws Exception {
        App app = (App) GU.getApp();
        // Re-registers even when the channel has not changed, before the early return below.
        if (currentChannelType >= 100) app.unregisterChatBox(currentChannelType);
        if (channelType >= 100) app.registerChatBox(channelType, this);
        if (currentChannelType == channelType) return;
        fullyLoaded = false;
        currentChannelType = channelType;
        contentTable.clearChildren();
        loadMoreMessage((byte) 15);
    }


    public void closeChannel() {
        try {
            OutboundMessage m = new OutboundMessage("CHAT.UNSUBS");
            m.writeByte(currentChannelType);
            GU.send(m, new DefaultResponseHandler(), true, true);
        } catch (Exception e) {
            GU.handleException(e);
        }
        if (currentChannelType >= 100) ((App) GU.getApp()).unregisterChatBox(currentChannelType);
    }

    public void loadMoreMessage(final byte limit) throws Exception {
        // The number of lines already shown is the offset into history, so each page continues
        // where the last one ended.
        final int skip = contentTable.getChildren().size;
        if (skip < MAX_LINE_COUNT) {
            byte channelType = this.currentChannelType;
            OutboundMessage m = new OutboundMessage("CHAT.LOAD");
            m.writeByte(channelType);
            // This fits in a byte because skip is below MAX_LINE_COUNT, so it is 0 to 127.
            m.writeByte((byte) skip);
            m.writeByte(limit);
            loading = true;
            GU.send(m, new ResponseProcessor() {
                @Override
                public void process(InboundMessage m) throws Exception {
                    loading = false;
                    float oldHeight = contentTable.getHeight();
                    byte count = m.readByte();
                    // A short page means history has run out, for example 9 lines when 15 were
                    // asked for.
                    if (count < limit)
                        fullyLoaded = true;
                    for (byte i = 0; i < count; i++) {
                        long fromId = m.readLong();
                        String fromName = m.readString();
                        String content = m.readString();
                        addLine(fromId, fromName, content, true, false);
                    }
                    contentTable.layout();
                    scrollPane.layout();
                    float newHeight = contentTable.getHeight();
                    // A first page scrolls to the bottom so the newest line is visible; later
                    // pages keep the old lines in view.
                    if (skip == 0) {
                        scrollPane.setScrollY(newHeight);
                    } else {
                        // Shifts the view by the added height, less half the pane. With old height
                        // 400, new height 700 and a 300 px pane, scrollY becomes 700 - 400 - 150 =
                        // 150.
                        scrollPane.setScrollY(newHeight - oldHeight - scrollPane.getHeight() / 2);
                    }
                    // Jumps to the new position at once instead of animating toward it.
                    scrollPane.updateVisualScroll();
                }
            }, true, true);
        } else {
            // Once the line cap is reached, no more history is requested.
            fullyLoaded = true;
        }
    }

    public void sendMessage(String content) throws Exception {
        if (content == null || content.isEmpty()) return;
        // Text starting with "debug#" is handled locally with the prefix stripped. The current
        // place sees the command only if the app's handler returns true.
        if (content.startsWith("debug#")) {
            content = content.substring(6);
            if (GU.getApp().processDebugCommand(content)) {
                GU.currentPlace.processDebugCommand(content);
            }
            return;
        }
        OutboundMessage m = new OutboundMessage("CHAT.SEND");
        m.writeString(content);
        m.writeByte(currentChannelType);
        // Fixed trailing fields of the send message: a zero byte and an empty ASCII string.
        m.writeByte((byte) 0);
        m.writeAscii("");
        GU.send(m, null, true, false);
        onMessageSent();
    }

    protected void onMessageSent() {
        textField.setText("");
    }


    @Override
    public void resize(boolean first) {
        if (GU.landscapeMode()) {
            setSize(480, GU.clientHeight());
        } else {
            setSize(GU.clientWidth(), 480);
        }
        layout();
        // Anchored to the bottom-right corner, so the panel runs down the right side in landscape
        // and across the bottom in portrait.
        setPosition(GU.clientWidth(), 0, Align.bottomRight);
        bg.setSize(GU.clientWidth(), GU.clientHeight());
        bg.setPosition(0, 0);
    }

    @Override
    public void show() {
        resize(true);
        GU.getStage().addActor(bg);
        GU.getStage().addActor(this);
        if (GU.landscapeMode()) {
            // Slides in over 0.5 s, from the right edge in landscape or from below in portrait.
            addAction(Actions.sequence(Actions.moveTo(GU.clientWidth(), 0), Actions.moveTo(GU.clientWidth() - getWidth(), 0, .5f, Interpolation.sineIn)));
        } else {
            addAction(Actions.sequence(Actions.moveTo(0, -getHeight()), Actions.moveTo(0, 0, .5f, Interpolation.sineIn)));
        }
    }

    public void hide() {
        // The tap catcher goes at once, while the panel slides out and then removes itself from
        // the stage.
        bg.remove();
        if (GU.landscapeMode()) {
            addAction(Actions.sequence(Actions.moveTo(GU.clientWidth() - getWidth(), 0), Actions.moveTo(GU.clientWidth(), 0, .5f, Interpolation.sineIn), Actions.removeActor()));
        } else {
            addAction(Actions.sequence(Actions.moveTo(0, 0), Actions.moveTo(0, -getHeight(), .5f, Interpolation.sineIn), Actions.removeActor()));
        }
    }

    @Override
    public void call() throws Exception {
        // On a local-only channel the text is shown as the player's own line and not sent.
        if (currentChannelType < 0) {
            CPlayer player = GU.getCPlayer();
            addLine(player.getId(), player.getFullName(), textField.getText(), false, true);
        } else {
            sendMessage(textField.getText());
        }
        onMessageSent();
    }

    @Override
    public int getCurrentChannelType() {
        return currentChannelType;
    }
}
