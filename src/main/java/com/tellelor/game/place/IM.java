/*
 * Builds a dialog for exchanging messages with other players: a scrolling list of conversation
 * slots beside or above a chat panel for the selected slot. Side-by-side or stacked layout depends
 * on landscape mode. Slots arrive from the server in pages of 15 via "PM.LIST". A slot whose
 * player is not yet in slotById is first resolved with a "PLAYER_PROFILE" request. Selecting a
 * slot checks its button in a shared ButtonGroup, and the click callback then rebuilds the chat
 * panel for it. Incoming, sent and deleted messages all pass through the slot list's updateSlot
 * and removeSlot methods, which move, refresh or drop slot widgets. While shown, the dialog is the
 * static instance and stays subscribed with "PM.SUBS"; leaving the stage sends "PM.UNSUBS" and
 * clears it.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.game.ui.PlayerListDialog;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class IM extends ExclusiveDialog {
   /**
    * Assigned in show(Stage, Runnable) and reset to null only when the dialog is detached from its
    * stage, so a non-null value is the dialog currently displayed.
    */
   public static IM instance;
   /**
    * Every slot placed in the list, keyed by player id. The id-based updateSlot reads it to skip
    * the profile request for known players, and deleteSlot drops entries from it.
    */
   private final Map<Long, IMSlot> slotById = new LinkedHashMap<>();
   public final Label titleLabel = createTitleLabel("IM");
   public final IMChatPanel chatPanel = new IMChatPanel();
   /**
    * Runs on every slot widget click. The panel is rebuilt only when the checked button now
    * belongs to a different slot, so clicking the already open slot keeps its loaded messages and
    * typed text.
    */
   public final IMSlotList slotList = new IMSlotList(new Callback() {
      @Override public void call() throws Exception {
         if (currentSlot != slotList.getSelectedSlot()) {
            chatPanel.changeSlot();
            currentSlot = slotList.getSelectedSlot();
         }
      }
   });
   /**
    * Collects the checked slots, or the selected slot when none is checked. After the user
    * confirms, deleteSlot consumes that list one id per request.
    */
   private final Button delButton = UI.createCircleGlassButton("ic_trash", () -> {
      LinkedList<Long> playerIds = slotList.getSelectedSlotIds();
      if (playerIds.isEmpty()) return;
      GU.confirm(GU.getString("IM.RECENT_MESSAGE_DELETE_CONFIRM"), "YES", "NO", () -> {
         deleteSlot(playerIds);
      });
   });
   /**
    * A null pick from the player list is ignored. Otherwise the player's slot is found or created
    * and opened.
    */
   private final Button addButton = UI.createCircleGlassButton("ic_add_user", () -> {
      String header = GU.getString("IM.PLAYER_SELECTION_TITLE");
      GU.showDialog(new PlayerListDialog(header, playerData -> {
         if (playerData == null) return;
         changeSlot(playerData);
      }));
   });
   private final Button checkAllButton = UI.createCircleGlassButton("ic_check_all", slotList::toggleChecked);
   public final ScrollPane slotListScroll;
   
   private IMSlot currentSlot = null;
   
   private IM() {
      // The skin style is copied first so the tinted background changes only this scroll pane and
      // not the shared skin entry.
      ScrollPane.ScrollPaneStyle style = new ScrollPane.ScrollPaneStyle(VisUI.getSkin().get("white20", ScrollPane.ScrollPaneStyle.class));
      style.background = ((NinePatchDrawable) GU.getDrawable("white")).tint(new Color(0x43a6ac33));
      slotListScroll = new VisScrollPane(slotList, style);
      slotListScroll.setScrollingDisabled(true, false);
      // Fires on every event reaching the pane. Whenever it is scrolled to the very bottom
      // (percent 1), the next page is requested; loadMoreSlot itself stops once the list is fully
      // loaded. Returning false leaves the event unhandled for other listeners.
      slotListScroll.addListener(event -> {
         if (slotListScroll.getScrollPercentY() == 1) {
            try {
               slotList.loadMoreSlot();
            } catch (Exception e) {
               GU.handleException(e);
            }
         }
         return false;
      });
      addActor(titleLabel);
      addActor(addButton);
      addActor(delButton);
      addActor(checkAllButton);
      addActor(slotListScroll);
      addActor(chatPanel);
   }
   
   @Override protected void layoutUI(boolean landscapeMode) throws Exception {
      // With Align.right, each x is the button's right edge. The add button's right edge therefore
      // sits 16 px left of the delete button's left edge.
      delButton.setPosition(GU.clientWidth() - 16, GU.clientHeight() - 50, Align.right);
      addButton.setPosition(delButton.getX() - 16, GU.clientHeight() - 50, Align.right);
      
      checkAllButton.setPosition(exitButton.getX() + exitButton.getWidth() + 16, GU.clientHeight() - 50, Align.left);
      titleLabel.setPosition(checkAllButton.getX() + checkAllButton.getWidth(), checkAllButton.getY());
      // The width leaves the same margin on both sides, centering the title area. For example, x =
      // 200 on a 1280-wide client gives 880, spanning 200 to 1080.
      titleLabel.setSize(GU.clientWidth() - titleLabel.getX() * 2, checkAllButton.getHeight());
      
      // Landscape: the slot list is a fixed 420 wide at the left, and the panel takes the rest
      // minus three 16 px gaps. On a 1280-wide client that is 1280 - 16 - 420 - 32 = 812, anchored
      // to the bottom-right corner.
      if (GU.landscapeMode()) {
         slotListScroll.setSize(420, exitButton.getY() - 32);
         slotListScroll.setPosition(16, 16);
         float width = GU.clientWidth() - slotListScroll.getX() - slotListScroll.getWidth() - 32;
         chatPanel.setSize(width, slotListScroll.getHeight());
         chatPanel.setPosition(GU.clientWidth() - 16, 16, Align.bottomRight);
      } else {
         slotListScroll.setSize(GU.clientWidth() - 32, 320);
         slotListScroll.setPosition(16, exitButton.getY() - 16, Align.topLeft);
         chatPanel.setSize(slotListScroll.getWidth(), slotListScroll.getY() - 32);
         chatPanel.setPosition(16, 16);
      }
      // activate requests the first page only until one reply has arrived. The panel's layoutUI
      // runs after its size is set because it positions the send button from getWidth().
      slotList.activate();
      chatPanel.layoutUI();
   }
   
   /**
    * A new dialog is created on every call. The requested player's slot is opened after the dialog
    * is handed to GU.showDialog, and a null player just opens the list.
    */
   public static void show(PlayerData playerData) throws Exception {
      IM im = new IM();
      GU.showDialog(im);
      if (playerData != null) im.changeSlot(playerData);
   }
   
   /**
    * Checking the button through the group unchecks the previous one. The panel is rebuilt here
    * directly, and currentSlot is recorded so a later click on the same slot does not rebuild it
    * again.
    */
   private void changeSlot(PlayerData playerData) throws Exception {
      IMSlotWidget widget = slotList.retrieveSlotWidget(playerData);
      widget.getPlayerButton().setChecked(true);
      chatPanel.changeSlot();
      currentSlot = slotList.getSelectedSlot();
   }
   
   /**
    * Deletes one id per request. The next request is sent only from the previous reply's
    * processor, so ids go out in list order with one in flight at a time. For example, [5, 9]
    * sends 5; its reply removes slot 5 and sends 9; that reply removes 9 and the empty list ends
    * the chain.
    */
   private void deleteSlot(LinkedList<Long> playerIds) throws Exception {
      if (playerIds.isEmpty()) return;
      long playerId = playerIds.removeFirst();
      OutboundMessage om = new OutboundMessage("PM.DELETE");
      om.writeByte((byte) 3);
      om.writeLong(playerId);
      GU.send(om, new ResponseProcessor() {
         @Override public void process(InboundMessage im) throws Exception {
            slotById.remove(playerId);
            slotList.removeSlot(playerId);
            deleteSlot(playerIds);
         }
      }, false, true);
   }
   
   /**
    * Subscribes and registers this dialog as the static instance each time it is shown.
    */
   @Override public void show(Stage stage, Runnable runnable) {
      super.show(stage, runnable);
      GU.send(new OutboundMessage("PM.SUBS"), null, false, false);
      instance = this;
   }
   
   /**
    * Returns early when the stage is unchanged, so re-setting the same stage does not unsubscribe.
    * Only detachment, where the stage becomes null, sends "PM.UNSUBS" and clears the static
    * instance.
    */
   @Override protected void setStage(Stage stage) {
      Stage oldStage = getStage();
      super.setStage(stage);
      if (oldStage == stage) return;
      if (getStage() == null) {
         GU.send(new OutboundMessage("PM.UNSUBS"), null, false, false);
         instance = null;
      }
   }
   
   /**
    * The message is stamped with the local current time and trimmed content, while the slot
    * preview gets the untrimmed content. An unknown sender's slot is created unread and prepended.
    * A known sender's slot counts as read only if it is the open one. In both cases the callback
    * then appends the message to that slot and scrolls the list to the selection.
    */
   public void messageReceived(long fromId, String fullName, String content) throws Exception {
      IMMessage message = new IMMessage(fromId, fullName, content.trim(), new Date());
      IMSlot slot = slotList.getSlot(fromId);
      ArgCallback<IMSlot> addMessageCallback = msgSlot -> {
         msgSlot.addMessage(message, false);
         slotList.scrollToSelectedWidget();
      };
      if (slot == null) slotList.updateSlot(message.getTime(), fromId, fullName, content, false, true, true, addMessageCallback);
      else slotList.updateSlot(slot, message.getTime(), content, slotList.getSelectedSlot() == slot, true, true, addMessageCallback);
   }
   
   /**
    * Table with the message scroll pane on the first row, and the avatar cell and text field on
    * the second; the send button floats over the field's right end. The panel is its own Callback:
    * the send button and loss of text-field focus both run call().
    */
   public class IMChatPanel extends VisTable implements Callback {
      private Cell<?> chatterCell;
      private final VerticalGroup list = new VerticalGroup();
      private final VisScrollPane scrollPane = new VisScrollPane(list, "white20");
      private final Button sendButton = UI.createImageButton("ic_send", this);
      private final VisTextField textField;
      /**
       * True while the message list is scrolled to its bottom; addMessage then scrolls new
       * messages into view.
       */
      private boolean autoScroll = true;
      
      public IMChatPanel() {
         VisTextField.VisTextFieldStyle style = new VisTextField.VisTextFieldStyle(VisUI.getSkin().get("default", VisTextField.VisTextFieldStyle.class));
         // The skin's field style is copied and tinted. The right inset is widened to 72 so typed
         // text stops short of the send button overlaid at that end.
         style.background = ((NinePatchDrawable) style.background).tint(new Color(1, 1, 1, 0.25f));
         style.background.setRightWidth(24 * 3f);
         textField = new VisTextField("", style);
         textField.addListener(new FocusListener() {
            @Override public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
               // Only focus loss sends; call() ignores blank text, so leaving an empty field sends
               // nothing.
               if (focused) return;
               try {
                  IMChatPanel.this.call();
               } catch (Exception e) {
                  GU.handleException(e);
               }
            }
         });
         
         list.grow();
         list.pad(0, 4, 0, 4);
         scrollPane.setScrollingDisabled(true, false);
         // Reaching the top (percent 0) asks the selected slot for older messages. Every event
         // also refreshes autoScroll from the current position.
         scrollPane.addListener(event -> {
            if (scrollPane.getScrollPercentY() == 0) {
               try {
                  IMSlot slot = slotList.getSelectedSlot();
                  if (slot != null) slot.loadMoreMessage();
               } catch (Exception e) {
                  GU.handleException(e);
               }
            }
            autoScroll = scrollPane.getScrollPercentY() == 1;
            return false;
         });
      }
      
      /**
       * The text is trimmed, and nothing happens if it is blank or no slot is selected. The field
       * is cleared before the request. The slot is captured now, so the reply updates that slot
       * even if the selection changes meanwhile: it moves to the top, is marked read, and the
       * message is appended with the current player as sender.
       */
      @Override public void call() throws Exception {
         String text = textField.getText().trim();
         if (text.isEmpty()) return;
         IMSlot slot = slotList.getSelectedSlot();
         if (slot == null) return;
         
         textField.setText("");
         OutboundMessage om = new OutboundMessage("PM.NEW");
         om.writeLong(slot.getPlayerId());
         om.writeString(text);
         GU.send(om, new ResponseProcessor() {
            @Override public void process(InboundMessage im) throws Exception {
               slotList.updateSlot(slot, new Date(), text, true, true, true, null);
               slotList.scrollToSelectedWidget();
               slot.addMessage(new IMMessage(GU.getCPlayer().getId(), GU.getCPlayer().getFullName(), text, new Date()), false);
            }
         }, true, true);
      }
   
      /**
       * Clears the message list and the typed text. Slot activation, marking as read and the
       * avatar swap happen only once layoutUI has created chatterCell; before that, layoutUI
       * places the avatar itself. With no selected slot, the input row is hidden. autoScroll is
       * reset so freshly loaded messages start at the bottom.
       */
      public void changeSlot() throws Exception {
         list.clearChildren();
         textField.setText("");
         IMSlotWidget selectedWidget = slotList.getSelectedWidget();
         IMSlot slot = selectedWidget == null ? null : selectedWidget.getSlot();
         if (slot != null && chatterCell != null) {
            slot.activate();
            slot.setRead(true);
            selectedWidget.updateUI();
            chatterCell.setActor(UI.createAvatarButton(slot.getPlayerId(), selectedWidget.getAvatar().getDrawable()));
         }
         sendButton.setVisible(slot != null);
         textField.setVisible(slot != null);
         autoScroll = true;
         slotList.scrollToSelectedWidget();
      }
   
      /**
       * A prepended message is older and goes at the top; otherwise it goes at the bottom.
       */
      public void addMessage(IMMessage message, boolean prepended) {
         VisLabel label = new VisLabel(StringUtil.stripUserContent(message.getContent()));
         label.getColor().set(0xe0eaeaff);
         label.setWrap(true);
         boolean myMessage = message.getSenderId() == GU.getCPlayer().getId();
         label.setAlignment(myMessage ? Align.right : Align.left);
         
         // Reuse the edge group when it belongs to the same sender and time span
         IMMessageGroup group = null;
         SnapshotArray<Actor> children = list.getChildren();
         if (children.size != 0) {
            // The cast holds because this method adds only IMMessageGroup children, and changeSlot
            // empties the list before reuse.
            IMMessageGroup edgeGroup = (IMMessageGroup) children.get(prepended ? 0 : children.size - 1);
            if (edgeGroup.isMyMessage() == myMessage && edgeGroup.isSameTimeSpan(prepended, message.getTime())) group = edgeGroup;
         }
         
         if (group == null) {
            group = new IMMessageGroup(myMessage, message.getTime());
            if (prepended) list.addActorAt(0, group);
            else list.addActor(group);
         }
         if (prepended) {
            group.setBeginTime(message.getTime());
            // Index 1 keeps the time label as child 0. The label shows the begin time, which
            // setBeginTime updates to the older message.
            group.addActorAt(1, label);
         } else {
            group.setEndTime(message.getTime());
            group.addActor(label);
         }
         // Posted so the scroll runs after layout has sized the new label. Rectangle (0, 0) is the
         // bottom of the y-up content, so the view lands on the newest message.
         if (autoScroll) GU.postRunnable(() -> scrollPane.scrollTo(0, 0, 0, 0));
      }
   
      public void layoutUI() {
         // Rebuilds the table from scratch on every layout. chatterCell is kept so changeSlot can
         // swap the avatar later.
         clearChildren();
         add(scrollPane).colspan(3).grow().padBottom(16).row();
         chatterCell = add().size(64).padRight(16);
         IMSlotWidget selectedWidget = slotList.getSelectedWidget();
         IMSlot slot = selectedWidget == null ? null : selectedWidget.getSlot();
         if (slot != null) {
            chatterCell.setActor(UI.createAvatarButton(slot.getPlayerId(), selectedWidget.getAvatar().getDrawable()));
         }
         add(textField).height(64).growX();
         addActor(sendButton);
         sendButton.setSize(64, 64);
         // Added as a free actor rather than a cell. Align.right puts its right edge 24/3 = 8 px
         // inside the panel, vertically centered at y = 36 over the text field.
         sendButton.setPosition(getWidth() - (24 * 1.0f / 3), 36, Align.right);
      }
   }
   
   /**
    * Each slot widget is immediately followed by its separator image, which is stored as the
    * widget's user object. Every widget's player button joins buttonGroup, which decides the
    * selected slot.
    */
   public class IMSlotList extends VerticalGroup {
      /**
       * loaded turns true after the first page reply. fullyLoaded turns true after a page shorter
       * than 15, and then no more pages are requested.
       */
      private boolean loaded, fullyLoaded;
      private final ButtonGroup<Button> buttonGroup = new ButtonGroup<>();
      private final Map<Long, IMSlotWidget> slotWidgetByPlayerId = new HashMap<>();
      private final Callback channelChangedCallback;
      public IMSlotList(Callback channelChangedCallback) {
         grow();
         this.channelChangedCallback = channelChangedCallback;
      }
      public void activate() throws Exception {
         if (!loaded) loadMoreSlot();
      }
   
      public void loadMoreSlot() throws Exception {
         if (fullyLoaded) return;
         // The offset counts the slot widgets that are not temporary; each widget is followed by
         // its separator. The cast to byte wraps past 127.
         byte offset = (byte) (getChildren().size / 2 - getTemporarySlotCount());
         // Asks for up to 15 slots starting at offset. For example, a reply count of 15 leaves
         // more to fetch, while 7 marks the list complete.
         OutboundMessage om = new OutboundMessage("PM.LIST");
         om.writeByte((byte) 2);
         om.writeByte(offset);
         om.writeByte((byte) 15);
         GU.send(om, new ResponseProcessor() {
            @Override public void process(InboundMessage im) throws Exception {
               byte size = im.readByte();
               if (size < 15) fullyLoaded = true;
               loaded = true;
               loadSlot(im, size, false);
            }
         }, true, true);
      }
   
      /**
       * Reads one record and recurses from the update callback. Records are therefore consumed in
       * stream order even when a profile request has to complete before a slot exists; each record
       * is added at the bottom unless prepended.
       */
      private void loadSlot(InboundMessage im, byte slotsLeft, boolean prepended) throws Exception {
         if (slotsLeft <= 0) return;
         Date time = new Date(im.readLong());
         long id = im.readLong();
         String fullName = im.readString();
         String content = im.readString();
         boolean read = im.readByte() == 1;
         updateSlot(time, id, fullName, content, read, true, prepended, slot -> loadSlot(im, (byte) (slotsLeft - 1), prepended));
      }
      
      /**
       * A known player is updated at once. Otherwise the profile is fetched and the new slot is
       * built from the reply before the same update runs, so the callback fires only after that
       * reply.
       */
      public void updateSlot(Date time, long playerId, String fullName, String content, boolean read, boolean tempLoad,
                             boolean prepend, ArgCallback<IMSlot> callback) throws Exception {
         IMSlot slot = slotById.get(playerId);
         if (slot != null) updateSlot(slot, time, content, read, tempLoad, prepend, callback);
         else {
            OutboundMessage om = new OutboundMessage("PLAYER_PROFILE");
            om.writeLong(playerId);
            om.writeByte((byte) 0xFF);
            GU.send(om, new ResponseProcessor() {
               @Override public void process(InboundMessage im) throws Exception {
                  String fullName = im.readString();
                  String imagePath = im.readAscii();
                  boolean male = im.readByte() == 1;
                  IMSlot slot = new IMSlot(IM.this, playerId, fullName, imagePath, male, true);
                  updateSlot(slot, time, content, read, tempLoad, prepend, callback);
               }
            }, false, false);
         }
      }
   
      /**
       * Stores the preview content, time and read state. A true tempLoad clears the slot's
       * temporary flag, so getTemporarySlotCount no longer subtracts it from the page offset. The
       * widget is then moved to the top or bottom and refreshed before the optional callback runs
       * with the slot.
       */
      public void updateSlot(IMSlot slot, Date time, String content, boolean read, boolean tempLoad, boolean prepend,
                             ArgCallback<IMSlot> callback) throws Exception {
         slot.setLastContent(content);
         slot.setLastTime(time);
         slot.setRead(read);
         if (tempLoad) slot.setTemporary(false);
         updateSlot(slot, prepend).updateUI();
         if (callback != null) callback.call(slot);
      }
   
      /**
       * An existing widget is returned unchanged and not moved. A new slot starts with empty
       * preview text, the current time and read state, and is placed at the top.
       */
      public IMSlotWidget retrieveSlotWidget(PlayerData playerData) {
         IMSlotWidget slotWidget = slotWidgetByPlayerId.get(playerData.getPlayerId());
         if (slotWidget == null) {
            String imagePath = Player.determineAvatar(playerData.getAvatar(), playerData.getAvatarId());
            IMSlot slot = new IMSlot(IM.this, playerData.getPlayerId(), playerData.getFullName(), imagePath,
               playerData.isMale(), true);
            slot.setLastContent("");
            slot.setLastTime(new Date());
            slot.setRead(true);
            slotWidget = slotList.updateSlot(slot, true);
            slotWidget.updateUI();
         }
         return slotWidget;
      }
      /**
       * An existing widget is detached along with its separator and reinserted, which moves it to
       * the top or bottom.
       */
      public IMSlotWidget updateSlot(IMSlot slot, boolean prepend) {
         IMSlotWidget slotWidget = slotWidgetByPlayerId.get(slot.getPlayerId());
         if (slotWidget != null) {
            ((Actor) slotWidget.getUserObject()).remove();
            slotWidget.remove();
         } else {
            slotWidget = new IMSlotWidget(slot);
            GU.addClickCallback(slotWidget, channelChangedCallback);
            slotWidgetByPlayerId.put(slot.getPlayerId(), slotWidget);
            // Lowering the minimum stops ButtonGroup.add from auto-checking the first button added
            // to an empty group. Restoring 1 keeps the checked button from being unchecked by
            // clicking it again.
            buttonGroup.setMinCheckCount(0);
            buttonGroup.add(slotWidget.getPlayerButton());
            buttonGroup.setMinCheckCount(1);
         }
         
         // A fresh separator is made on every call; the previous one was removed through the user
         // object above.
         VisImage separator = new VisImage("gradient_separator");
         slotWidget.setUserObject(separator);
         if (prepend) {
            // The separator is inserted at 0 first, then the widget, leaving the order widget,
            // separator.
            addActorAt(0, separator);
            addActorAt(0, slotWidget);
         } else {
            addActor(slotWidget);
            addActor(separator);
         }
         slotById.put(slot.getPlayerId(), slot);
         return slotWidget;
      }
   
      /**
       * Removes the widget, its separator and its button. The click callback then runs so the chat
       * panel follows the changed selection, and the widget's resources are disposed. slotById is
       * not touched here; deleteSlot updates it.
       */
      public void removeSlot(long playerId) throws Exception {
         IMSlotWidget slotWidget = slotWidgetByPlayerId.remove(playerId);
         if (slotWidget != null) {
            ((Actor) slotWidget.getUserObject()).remove();
            slotWidget.remove();
            buttonGroup.setMinCheckCount(0);
            buttonGroup.remove(slotWidget.getPlayerButton());
            buttonGroup.setMinCheckCount(1);
            channelChangedCallback.call();
            slotWidget.dispose();
         }
      }
   
      public int getTemporarySlotCount() {
         int count = 0;
         SnapshotArray<Actor> children = getChildren();
         for (Actor actor : children) {
            // Separators are skipped; only slot widgets carry a slot.
            if (!(actor instanceof IMSlotWidget)) continue;
            IMSlot slot = ((IMSlotWidget) actor).getSlot();
            if (slot.isTemporary()) count++;
         }
         return count;
      }
   
      public IMSlotWidget getSelectedWidget() {
         Button selected = buttonGroup.getChecked();
         // The player button's user object is its widget, set in the IMSlotWidget constructor.
         return selected == null ? null : (IMSlotWidget) selected.getUserObject();
      }
      public IMSlot getSelectedSlot() {
         IMSlotWidget slotWidget = getSelectedWidget();
         return slotWidget == null ? null : slotWidget.getSlot();
      }
   
      /**
       * The first widget decides the new state: every checkbox is set to the opposite of the first
       * one. For example, if the first is unchecked and the others are mixed, all become checked.
       */
      public void toggleChecked() {
         SnapshotArray<Actor> children = getChildren();
         if (children.isEmpty()) return;
         Boolean rootValue = null;
         for (int i = 0; i < children.size; i++) {
            Actor actor = children.get(i);
            if (!(actor instanceof IMSlotWidget)) continue;
            IMSlotWidget slotWidget = (IMSlotWidget) actor;
            if (rootValue == null) rootValue = !slotWidget.getCheckBox().isChecked();
            slotWidget.getCheckBox().setChecked(rootValue);
         }
      }
   
      /**
       * Ids come in display order from the checked boxes. When none is checked, the selected slot
       * is used, and if nothing is selected the list is empty.
       */
      public LinkedList<Long> getSelectedSlotIds() {
         LinkedList<Long> playerIds = new LinkedList<>();
         for (Actor actor : getChildren()) {
            if (!(actor instanceof IMSlotWidget)) continue;
            IMSlotWidget slotWidget = (IMSlotWidget) actor;
            if (slotWidget.getCheckBox().isChecked()) playerIds.add(slotWidget.getSlot().getPlayerId());
         }
         if (playerIds.isEmpty()) {
            IMSlot slot = getSelectedSlot();
            if (slot != null) playerIds.add(slot.getPlayerId());
         }
         return playerIds;
      }
   
      public IMSlot getSlot(long senderId) {
         // Finds the widget by actor name, which the widget sets to its player id; separators
         // carry no name.
         IMSlotWidget widget = findActor(String.valueOf(senderId));
         return widget == null ? null : widget.getSlot();
      }
   
      public void scrollToSelectedWidget() {
         // Posted so the scroll uses the widget's position after the next layout.
         GU.postRunnable(() -> {
            IMSlotWidget selected = getSelectedWidget();
            if (selected != null) IM.this.slotListScroll.scrollTo(selected.getX(), selected.getY(), selected.getWidth(), selected.getHeight());
         });
      }
   
      /**
       * On detachment, all widget resources are disposed and the widget index is emptied. The
       * dialog's slotById map is left as is.
       */
      @Override protected void setStage(Stage stage) {
         Stage oldStage = getStage();
         super.setStage(stage);
         if (oldStage == stage) return;
         if (getStage() == null) {
            for (IMSlotWidget widget : slotWidgetByPlayerId.values()) {
               widget.dispose();
            }
            slotWidgetByPlayerId.clear();
         }
      }
   }
   
   /**
    * One slot row: a checkable player button holding the avatar and a name/preview table. A
    * checkbox floats over the button's 76 px left padding, centered at (38, 48). Avatar resources
    * go into bin and are released by dispose.
    */
   public static class IMSlotWidget extends Table implements Disposable {
      private final DisposableBin bin = new DisposableBin();
      private final IMSlot slot;
      private final VisLabel nameLabel, contentLabel;
      private final VisButton playerButton;
      private final Image avatar;
      private final VisCheckBox checkBox;
      public IMSlotWidget(IMSlot slot) {
         this.slot = slot;
         // The name lets IMSlotList.getSlot find this widget by player id.
         setName(String.valueOf(slot.getPlayerId()));
   
         VisTable infoTable = new VisTable();
         infoTable.defaults().space(8);
         nameLabel = (VisLabel) UI.addIconLabel(infoTable, slot.isMale() ? "ic_male" : "ic_female", slot.getFullName(), getTextColor()).growX().getActor();
         infoTable.row();
         contentLabel = new VisLabel("");
         infoTable.add(contentLabel).width(240).expandX().left().colspan(2).row();
         
         Button.ButtonStyle style = new Button.ButtonStyle();
         style.checked = ((NinePatchDrawable) GU.getDrawable("white")).tint(new Color(0x43a6ac4d));
         playerButton = new VisButton(style);
         playerButton.pad(8);
         // Lets getSelectedWidget map the checked button back to this widget.
         playerButton.setUserObject(this);
   
         avatar = UI.createAvatarImage(slot.getAvatar(), bin, GU.getDrawable("player_bg"),
            GU.getDrawable("player96border"), 3);
         playerButton.add(avatar).size(64).pad(8, 76, 8, 16);
         playerButton.add(infoTable).growX();
         add(playerButton).grow();
         
         checkBox = new VisCheckBox("");
         checkBox.setPosition(38, 48, Align.center);
         addActor(checkBox);
      }
      
      /**
       * Shows only the first line of the last message. For example, "hi\nthere" previews as "hi".
       * Name and preview colors follow the read state.
       */
      public void updateUI() {
         String name = slot.getFullName();
         String content = slot.getLastContent();
         int lineBreakIndex = content.indexOf('\n');
         String truncatedContent = lineBreakIndex >= 0 ? content.substring(0, lineBreakIndex) : content;
         int textColor = getTextColor();
         nameLabel.setText(name);
         nameLabel.getColor().set(textColor);
         contentLabel.setText(StringUtil.stripUserContent(truncatedContent));
         contentLabel.getColor().set(textColor);
      }
   
      @Override public void dispose() {
         bin.dispose();
      }
   
      private int getTextColor() {
         // Read and unread slots get different text colors.
         return slot.isRead() ? 0xffffff88 : 0xffffffdd;
      }
   
      public Image getAvatar() {
         return avatar;
      }
   
      public VisCheckBox getCheckBox() {
         return checkBox;
      }
   
      public Button getPlayerButton() {
         return playerButton;
      }
   
      public IMSlot getSlot() {
         return slot;
      }
   }
   
   /**
    * One message bubble: a time label as the first child, then message labels. It is aligned to
    * the right for the current player and to the left otherwise. The opposite side is padded by 24
    * * 10 / 3 = 80 px.
    */
   public static class IMMessageGroup extends VerticalGroup {
      private final VisLabel timeLabel = new VisLabel("", "small");
      private final boolean myMessage;
      private final Drawable bg;
      private Date beginTime, endTime;
      
      public IMMessageGroup(boolean myMessage, Date beginTime) {
         this.myMessage = myMessage;
         timeLabel.getColor().set(0xf5ce29ff);
         grow().pad(12, 20, 12, 20).space(4);
         NinePatchDrawable box = (NinePatchDrawable) GU.getDrawable("box");
         if (myMessage) {
            timeLabel.setAlignment(Align.right);
            align(Align.right);
            padLeft(24 * 10.0f / 3);
         } else {
            timeLabel.setAlignment(Align.left);
            align(Align.left);
            padRight(24 * 10.0f / 3);
         }
         bg = box.tint(new Color(0x43a6ac88));
         this.beginTime = beginTime;
         this.endTime = beginTime;
         timeLabel.setText(StringUtil.formatDate(beginTime, "HH:mm, dd/MM/yyyy"));
         addActor(timeLabel);
      }
      
      /**
       * The tinted box extends 10 px into the horizontal padding and 8 px into the vertical
       * padding. For the current player (left 80, right 20), the box spans x from 70 to width -
       * 10.
       */
      @Override public void draw(Batch batch, float parentAlpha) {
         bg.draw(batch, getX() + getPadLeft() - 10, getY() + getPadTop() - 8, getWidth() - (getPadLeft() + getPadRight() - 20),
            getHeight() - (getPadTop() + getPadBottom() - 16));
         super.draw(batch, parentAlpha);
      }
   
      /**
       * The label always shows the group's earliest time, so it is rewritten whenever an older
       * message is prepended.
       */
      public void setBeginTime(Date beginTime) {
         timeLabel.setText(StringUtil.formatDate(beginTime, "HH:mm, dd/MM/yyyy"));
         this.beginTime = beginTime;
      }
   
      /**
       * The boolean picks which edge to compare, begin or end. The difference must be strictly
       * under 60000 ms in either direction.
       */
      public boolean isSameTimeSpan(boolean beginTime, Date time) {
         long diffTime = ((beginTime ? this.beginTime : this.endTime).getTime() - time.getTime());
         return Math.abs(diffTime) < 60 * 1000;
      }
   
      public boolean isMyMessage() {
         return myMessage;
      }
   
      public void setEndTime(Date date) {
         this.endTime = date;
      }
   }
}
