/*
 * Shows a full-screen grid of players under three tabs: friends, search to add, and incoming
 * requests. Switching tabs or searching clears the grid, releases the resources held in bin, and
 * requests pages of up to 15 players through FRIEND.LIST; scrolling to the bottom fetches the next
 * page until fullyLoaded is set. In the request tab each entry gets a checkbox, and the accept and
 * delete buttons send FRIEND.CREATE or FRIEND.DELETE for each checked player, one after another.
 * layoutUI arranges everything for the current orientation and triggers the first load.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.util.DisposableBin;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;

import java.util.LinkedList;
import java.util.List;

public class FriendDialog extends ExclusiveDialog {

	// Constants

	private static final int TAB_SEARCH = 0;
	/**
	 * The tab constants index tabButtons and are also the byte sent as the tab in FRIEND.LIST.
	 */
	private static final int TAB_FRIEND = 1;
	private static final int TAB_REQUEST = 2;

	// UI

	private final Label titleLabel = createTitleLabel("FRIEND");
	private final VisTable bottomTable = new VisTable();
	private final VisTable searchTable = new VisTable();
	private final VisTable playerTable = new VisTable();
	/**
	 * Mirrors the buttons in playerTable in order; addPlayerButton uses its size to decide where
	 * rows wrap.
	 */
	private final LinkedList<Button> playerButtons = new LinkedList<>();

	private final ScrollPane scrollPane = new VisScrollPane(playerTable);

	/**
	 * Indexed by the TAB_ constants, not by display order.
	 */
	private final Button[] tabButtons = new Button[3];
	private final ButtonGroup<Button> tabGroup = new ButtonGroup<>();

	private final VisTextField keywordField = new VisValidatableTextField("");

	// State vars

	private boolean loaded = false;
	/**
	 * Once set, scrolling to the bottom stops requesting more pages.
	 */
	private boolean fullyLoaded = false;
	/**
	 * colCount and playerWidth are computed in layoutUI and must be set before addPlayerButton
	 * runs.
	 */
	private int colCount;
	private float playerWidth;

	private final HorizontalGroup tabContainer = new HorizontalGroup();

	// Data

	private byte currentTab = -1;

	private short previousIndex;
	/**
	 * Start index to request when the next page is fetched on scroll.
	 */
	private short nextIndex;

	/**
	 * A snapshot taken on tab change or search, so text typed without searching does not affect
	 * later pages.
	 */
	private String keyword;

	public FriendDialog() {
		this.playerTable.defaults().space(8);
		this.playerTable.pad(8).top().left();

		this.keywordField.setMessageText(GU.getString("ENTER_FULL_NAME"));

		this.tabButtons[TAB_SEARCH] = new VisTextButton(GU.getString("ADD_FRIEND"), "btn_filter_1");
		this.tabButtons[TAB_FRIEND] = new VisTextButton(GU.getString("FRIEND"), "btn_filter_1");
		this.tabButtons[TAB_REQUEST] = new VisTextButton(GU.getString("FRIEND_REQUEST"), "btn_filter_1");

		// Setup tabGroup
		this.tabContainer.grow();
		this.tabContainer.space(12);

		// Display order is friend, search, request. Since ButtonGroup checks the first button
		// added, the friend tab is selected initially.
		int[] tabOrder = new int[] { TAB_FRIEND, TAB_SEARCH, TAB_REQUEST };
		for (int i = 0; i < this.tabButtons.length; i++) {
			Button btn = this.tabButtons[tabOrder[i]];
			btn.pad(12);
			this.tabContainer.addActor(btn);
			this.tabGroup.add(btn);
			// Every tab click runs changeTab, which ignores a click on the tab already shown.
			GU.addClickCallback(btn, this::changeTab);
		}

		this.scrollPane.setScrollingDisabled(true, false);
		// Fires on any event the pane receives. When the pane sits exactly at the bottom and more
		// data remains, it requests the page starting at nextIndex. Returning false leaves the
		// event unhandled.
		this.scrollPane.addListener(event -> {
			if (scrollPane.getScrollPercentY() == 1) {
				try {
					if (!fullyLoaded) {
						loadData(nextIndex);
					}
				} catch (Exception e) {
					GU.handleException(e);
				}
			}
			return false;
		});

		this.titleLabel.setOrigin(Align.center);

		// The "white" drawable must be a NinePatchDrawable for this cast; it is tinted to white at
		// 20% opacity.
		this.bottomTable.background(((NinePatchDrawable) GU.getDrawable("white")).tint(new Color(1, 1, 1, 0.2f)));
		addActor(this.titleLabel);
		addActor(this.scrollPane);
		addActor(this.bottomTable);
		addActor(this.searchTable);
		// addButton, delButton, searchButton and bin are declared below, but instance field
		// initializers run before this constructor body, so they are already set here.
		addActor(this.delButton);
		addActor(this.addButton);
	}

	/**
	 * Removes the checked entries from the grid at once, then sends a create request for each of
	 * them.
	 */
	private final Button addButton = UI.createCircleGlassButton("ic_accept", () -> {
		List<Button> selected = getSelectedPlayerButtons();
		if (selected.isEmpty()) {
			return;
		}
		LinkedList<Long> playerIds = new LinkedList<>();
		LinkedList<String> playerNames = new LinkedList<>();
		for (Button btn : selected) {
			// userObject holds the player id and name holds the player name, both set in loadData.
			playerIds.add((long) btn.getUserObject());
			playerNames.add(btn.getName());
			playerButtons.remove(btn);
			btn.remove();
		}
		addFriend(playerIds, playerNames);
	});

	private final Button delButton = UI.createCircleGlassButton("ic_cancel", () -> {
		List<Button> selected = getSelectedPlayerButtons();
		if (selected.isEmpty()) {
			return;
		}
		// The selection is captured before the prompt, so only entries checked at the moment
		// delete was tapped are removed.
		GU.confirm(GU.getString("FRIEND.CONFIRM_DELETE"), "YES", "NO", () -> {
			LinkedList<Long> playerIds = new LinkedList<>();
			LinkedList<String> playerNames = new LinkedList<>();
			for (Button btn : selected) {
				playerIds.add((long) btn.getUserObject());
				playerNames.add(btn.getName());
				playerButtons.remove(btn);
				btn.remove();
			}
			delFriend(playerIds, playerNames);
		});
	});

	private List<Button> getSelectedPlayerButtons() {
		List<Button> selected = new LinkedList<>();
		for (Button btn : playerButtons) {
			// Relies on each button having a child named "checkBox", which loadData adds only in
			// the request tab, the one tab where these buttons are visible.
			if (((VisCheckBox) btn.findActor("checkBox")).isChecked()) {
				selected.add(btn);
			}
		}
		return selected;
	}

	@Override
	protected void layoutUI(boolean force) throws Exception {
		this.titleLabel.setPosition(this.exitButton.getX() + this.exitButton.getWidth(), this.exitButton.getY());
		// The title starts right of the exit button, and its width leaves an equal margin on both
		// sides.
		this.titleLabel.setSize(GU.clientWidth() - this.titleLabel.getX() * 2, this.exitButton.getHeight());

		// Cleared so that repeated layouts do not stack duplicate cells.
		this.bottomTable.clearChildren();
		this.searchTable.clearChildren();

		if (GU.landscapeMode()) {
			this.bottomTable.add(this.tabContainer).height(70).pad(16);
			this.bottomTable.add().growX();
			this.bottomTable.add(this.keywordField).width(324);
			this.bottomTable.add(this.searchButton).pad(16, 20, 16, 20);
			this.bottomTable.pack();
			this.bottomTable.setWidth(GU.clientWidth());
			this.bottomTable.setPosition(0, 0);

			// In landscape the search field shares the bottom bar, and the scroll pane fills the
			// space between the exit button and that bar.
			this.scrollPane.setSize(GU.clientWidth(), this.exitButton.getY() - this.bottomTable.getHeight() - 32);
			this.scrollPane.setPosition(0, this.exitButton.getY() - 16, Align.topLeft);
		} else {
			this.searchTable.pad(16);
			this.searchTable.add(this.keywordField).growX();
			this.searchTable.add(this.searchButton).padLeft(20);
			this.searchTable.pack();
			this.searchTable.setWidth(GU.clientWidth());
			this.searchTable.setPosition(0, this.exitButton.getY() - 8, Align.topLeft);

			this.bottomTable.add(this.tabContainer).height(70).pad(16);
			this.bottomTable.pack();
			this.bottomTable.setWidth(GU.clientWidth());
			this.bottomTable.setPosition(0, 0);

			this.scrollPane.setSize(GU.clientWidth(), this.searchTable.getY() - this.bottomTable.getHeight() - 16);
			this.scrollPane.setPosition(0, this.searchTable.getY(), Align.topLeft);
		}

		// Integer division fixes the column count. For example, a width of 1280 gives 1272 / 188 =
		// 6 columns, each (1272 / 6) − 8 = 204 wide.
		this.colCount = (GU.clientWidth() - 8) / 188;
		this.playerWidth = (GU.clientWidth() - 8f) / this.colCount - 8;

		// Re-adds the existing buttons so the new width and column count apply to them.
		repositionPlayer();

		this.delButton.setPosition(GU.clientWidth() - 52, GU.clientHeight() - 50, Align.center);
		this.addButton.setPosition(this.delButton.getX() - 16, GU.clientHeight() - 50, Align.right);

		// The first load waits for the first layout, because addPlayerButton needs colCount and
		// playerWidth.
		if (!this.loaded) {
			changeTab();
			this.loaded = true;
		}
	}

	private void repositionPlayer() {
		// Copied first because addPlayerButton appends to playerButtons while this loop runs.
		LinkedList<Button> current = new LinkedList<Button>(this.playerButtons);
		this.playerTable.clearChildren();
		this.playerButtons.clear();
		for (Button btn : current) {
			addPlayerButton(btn);
		}
	}

	private void changeTab() throws Exception {
		byte tab = -1;
		// Maps the checked button back to its TAB_ index; the result stays -1 if none is checked.
		for (byte i = 0; i < this.tabButtons.length; i++) {
			if (this.tabGroup.getChecked() == this.tabButtons[i]) {
				tab = i;
				break;
			}
		}

		if (this.currentTab == tab) {
			return;
		}

		this.currentTab = tab;

		this.fullyLoaded = false;
		this.keyword = this.keywordField.getText();
		this.playerTable.clearChildren();
		this.playerButtons.clear();
		// Releases what the previous buttons placed in bin before new ones register theirs.
		this.bin.dispose();
		this.bin.recycle();
		// The search tab stays empty until the search button is pressed; the other two tabs load
		// page 1 straight away.
		if (this.currentTab != TAB_SEARCH) {
			loadData((short) 1);
		}

		this.addButton.setVisible(this.currentTab == TAB_REQUEST);
		this.delButton.setVisible(this.currentTab == TAB_REQUEST);
	}

	private final DisposableBin bin = new DisposableBin();

	public void loadData(short index) throws Exception {
		OutboundMessage req = new OutboundMessage("FRIEND.LIST");
		// Request layout: tab byte, keyword, start index, and a page size of 15.
		req.writeByte(this.currentTab);
		req.writeString(this.keyword);
		req.writeShort(index);
		req.writeByte((byte) 15);
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage message) throws Exception {
				// The entry count is a byte, and each entry's fields must be read in exactly this
				// order.
				byte count = message.readByte();
				for (byte i = 0; i < count; i++) {
					long id = message.readLong();
					String name = message.readString();
					boolean online = message.readByte() == 1;
					short gender = message.readShort();
					String avatarId = message.readAscii();
					long xp = message.readLong();
					long money = message.readLong();
					boolean vip = message.readByte() == 1;

					// Gender picks the avatar, and PlayerData treats a gender value of 1 as its
					// boolean flag.
					String avatar = Player.determineAvatar(avatarId, gender);

					PlayerData data = new PlayerData(id, name, gender == 1, avatar, online);
					data.setChipBalance(money);
					data.setScore(xp);
					Button button = UI.createPlayerButton(data, bin, "btn_player");
					button.setUserObject(id);
					button.setName(name);
					addPlayerButton(button);
					ShowProfileCallback callback = new ShowProfileCallback(id, null);
					// If the profile reports a change in friend status while the request tab is
					// shown, the entry leaves the grid; the isFriend value itself is not checked.
					callback.setFriendStatusCallback(isFriend -> {
						if (FriendDialog.this.currentTab == TAB_REQUEST) {
							playerButtons.remove(button);
							button.remove();
							repositionPlayer();
						}
					});
					GU.addClickCallback(button, callback);

					if (FriendDialog.this.currentTab == TAB_REQUEST) {
						VisCheckBox checkBox = new VisCheckBox("", "circle_box");
						checkBox.addListener(new ClickListener() {
							@Override
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								// Cancelling stops the press from reaching the enclosing player
								// button, whose click would open the profile.
								event.cancel();
								return super.touchDown(event, x, y, pointer, button);
							}
						});
						checkBox.setName("checkBox");
						button.addActor(checkBox);
						// Packed first so the button height is known when the box is placed 24 px
						// in from the top-left corner.
						button.pack();
						checkBox.setPosition(24, button.getHeight() - 24, Align.center);
					}
				}

				FriendDialog.this.previousIndex = message.readShort();
				FriendDialog.this.nextIndex = message.readShort();

				// Paging ends if nextIndex is negative or above 50, or if it moved fewer than 15
				// from the requested index. For example, a request at 1 returning 16 keeps paging,
				// while one returning 10 marks the list complete.
				FriendDialog.this.fullyLoaded = FriendDialog.this.nextIndex < 0 || FriendDialog.this.nextIndex > 50 || FriendDialog.this.nextIndex - index < 15;
			}

		}, true, true);
	}

	private final Button searchButton = UI.createCircleGlassButton("ic_search", () -> {
		this.keyword = this.keywordField.getText();
		this.playerTable.clearChildren();
		this.playerButtons.clear();
		this.bin.dispose();
		this.bin.recycle();
		// Searches within the current tab, starting again from index 1.
		loadData((short) 1);
	});

	public void addPlayerButton(Button button) {
		this.playerButtons.add(button);
		this.playerTable.add(button).width(this.playerWidth);
		// Starts a new row after every colCount buttons; with 6 columns that is after the 6th, the
		// 12th, and so on.
		if (this.playerButtons.size() % this.colCount == 0) {
			this.playerTable.row();
		}
	}

	/**
	 * Sends one request at a time: each response pops the next id and name. When the list empties,
	 * the grid is re-flowed to close the gaps left by removed buttons.
	 */
	private void addFriend(LinkedList<Long> playerIds, LinkedList<String> playerNames) throws Exception {
		if (playerIds.isEmpty()) {
			repositionPlayer();
			return;
		}
		long id = playerIds.removeFirst();
		String name = playerNames.removeFirst();
		OutboundMessage req = new OutboundMessage("FRIEND.CREATE");
		req.writeLong(id);
		req.writeString(name);
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage message) throws Exception {
				addFriend(playerIds, playerNames);
			}
		}, false, true);
	}

	/**
	 * Uses the same one-at-a-time chain as addFriend, with FRIEND.DELETE.
	 */
	private void delFriend(LinkedList<Long> playerIds, LinkedList<String> playerNames) throws Exception {
		if (playerIds.isEmpty()) {
			repositionPlayer();
			return;
		}
		long id = playerIds.removeFirst();
		String name = playerNames.removeFirst();
		OutboundMessage req = new OutboundMessage("FRIEND.DELETE");
		req.writeLong(id);
		req.writeString(name);
		GU.send(req, new ResponseProcessor() {
			@Override
			public void process(InboundMessage message) throws Exception {
				delFriend(playerIds, playerNames);
			}
		}, false, true);
	}

	@Override
	protected void setStage(Stage stage) {
		// The old stage is captured before super.setStage replaces it.
		Stage oldStage = getStage();
		super.setStage(stage);
		// Skipping an unchanged stage keeps the bin from being disposed twice for one removal.
		if (oldStage == stage) return;
		// Removal from the stage releases everything the player buttons placed in bin.
		if (getStage() == null) {
			this.bin.dispose();
		}
	}

}
