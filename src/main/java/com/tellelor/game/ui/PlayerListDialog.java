/*
 * Shows a searchable, paged grid of players as buttons and reports the pick through a callback. A
 * search, from the search button or from the keyword field losing focus, requests the list from
 * start 1 and replaces the grid. Scrolling to the bottom requests the next page from nextIndex and
 * appends it. Each player button calls the callback with its player and fades the dialog out,
 * while the remove button passes null. Button resources live in a DisposableBin that is emptied on
 * a fresh list and when the dialog leaves its stage.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.FocusListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.DisposableBin;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextField;

import java.util.LinkedList;
import java.util.List;

public class PlayerListDialog extends AppDialog {
	/**
	 * fullyLoaded stops page requests once the server's next index is out of range. loadingMore
	 * blocks repeat requests while a page is pending and is cleared only when a response arrives.
	 */
	private boolean fullyLoaded = false;
	private boolean loadingMore = false;
	private String keyword;
	/**
	 * Start index for the next page, read from each response; it is 0 until the first response.
	 */
	private short nextIndex;
	/**
	 * Buttons in display order, kept so resize can rebuild the grid rows.
	 */
	private final List<Button> playerButtons = new LinkedList<Button>();
	private final VisTable playerTable = new VisTable();
	private final ScrollPane scrollPane = new VisScrollPane(playerTable);
	private final VisTextField keywordInput = new VisTextField();
	private final Button searchButton = UI.createCircleGlassButton("ic_search", this::changeKeyword);
	private final Button cancelButton;

	private final ArgCallback<PlayerData> argCallback;
	private final DisposableBin bin = new DisposableBin();

	public PlayerListDialog(String safeTitle, ArgCallback<PlayerData> argCallback) {
		super(safeTitle, true);
		this.argCallback = argCallback;
		keywordInput.addListener(new FocusListener() {
			@Override
			public void keyboardFocusChanged(FocusEvent event, Actor actor, boolean focused) {
				// Only losing focus runs the search, so leaving the field submits the typed
				// keyword.
				if (focused) return;
				try {
					changeKeyword();
				} catch (Exception ex) {
					GU.handleException(ex);
				}
			}
		});
		// Passing null tells the caller the selection is cleared.
		this.cancelButton = UI.createTextButton(GU.getString("REMOVE_SELECTION"), "btn_red", () -> {
			argCallback.call(null);
			fadeOut();
		});

		Table t = getContentTable();
		t.pad(0).defaults().space(0);
		getButtonsTable().pad(0);
	}

	public PlayerListDialog(ArgCallback<PlayerData> callback) {
		this(GU.getString("PLAYER_LIST"), callback);
	}

	@Override
	protected void createUI(Table contentTable) {
		this.keywordInput.setMessageText(GU.getString("ENTER_FULL_NAME"));
		// Top bar: the keyword field (320 wide in landscape, 160 otherwise), the search button,
		// and an empty growing cell that pushes the remove button to the right edge.
		Table fillerCell = new Table().pad(16).background(((NinePatchDrawable) GU.getDrawable("white")).tint(new Color(0x43A6AC33)));
		fillerCell.defaults().space(16);
		fillerCell.add(keywordInput).size(GU.landscapeMode() ? 320 : 160, 64);
		fillerCell.add(searchButton).size(64);
		fillerCell.add().growX();
		fillerCell.add(cancelButton).width(128).height(64);

		contentTable.add(fillerCell).padTop(16).padBottom(8).growX().row();

		scrollPane.setScrollingDisabled(true, false);

		// Load the next page once scrolled to the end
		scrollPane.addListener(event -> {
			// Any event while the list is scrolled fully down asks for more; the flags in
			// loadMorePlayerByDragging absorb repeats, and returning false leaves the event
			// unhandled.
			if (scrollPane.getScrollPercentY() == 1) {
				try {
					loadMorePlayerByDragging();
				} catch (Exception ex) {
					GU.handleException(ex);
				}
			}
			return false;
		});

		// The width fits the columns plus 8-pixel gaps: 4 * 196 + 3 * 8 = 808 in landscape, and 3
		// * 176 + 2 * 8 = 544 otherwise.
		float tableWidth = (getColCount() * this.getPlayerWidth() + (getColCount() - 1) * 8);
		contentTable.add(scrollPane).pad(8).size(tableWidth, GU.landscapeMode() ? GU.clientHeight() - 64 - getPlayerWidth() : 640);

		this.playerTable.align(Align.topLeft).defaults().space(8);
	}

	@Override
	public void resize(boolean first) {
		super.resize(first);
		// The column count changes with orientation, so the buttons are re-added to recompute the
		// row breaks. For example, seven buttons become rows of 4 and 3 in landscape, or 3, 3 and
		// 1 otherwise.
		List<Button> lcButtons = new LinkedList<Button>(this.playerButtons);
		this.playerButtons.clear();
		this.playerTable.clearChildren();
		for (Button newChild : lcButtons) {
			this.addPlayerButton(newChild);
		}
		this.playerTable.layout();
		this.scrollPane.layout();
	}

	public void loadMorePlayerByDragging() throws Exception {
		if (fullyLoaded || loadingMore) {
			return;
		}
		loadingMore = true;
		loadData(nextIndex);
	}

	public void changeKeyword() throws Exception {
		this.keyword = keywordInput.getText();
		// A new keyword always starts from index 1, which clears the grid when the response
		// arrives.
		loadData((short) 1);
	}

	public void loadData(final short start) throws Exception {
		// Writes the keyword, the start index and two fixed bytes, in this order.
		OutboundMessage request = new OutboundMessage("PLAYER.LIST");
		request.writeString(this.keyword);
		request.writeShort(start); // START
		request.writeByte((byte) 15);
		request.writeByte((byte) 1);
		GU.send(request, new ResponseProcessor() {
			@Override
			public void process(InboundMessage response) throws Exception {
				loadingMore = false;
				// A start of 1 or less means a fresh list, so old buttons and their bin resources
				// are dropped before new ones are added.
				if (start <= 1) {
					playerButtons.clear();
					playerTable.clearChildren();
					bin.dispose();
					bin.recycle();
				}
				// Each record is read in a fixed field order: id, name, gender byte (1 means
				// male), avatar version, avatar path, score, chip balance, and an owner byte (1
				// means true).
				byte count = response.readByte();
				for (int i = 0; i < count; i++) {
					final long id = response.readLong();
					final String fullName = response.readString();
					final byte gender = response.readByte();
					final short avatarVersion = response.readShort();
					final String avatarPath = response.readAscii();
					final long score = response.readLong();
					final long chipBalance = response.readLong();
					final boolean isOwner = (response.readByte() == 1);
					String avatar = Player.determineAvatar(avatarPath, avatarVersion);
					final PlayerData newPlayer = new PlayerData(id, fullName, gender == 1, avatar, isOwner);
					newPlayer.setChipBalance(chipBalance);
					newPlayer.setScore(score);
					VisButton newButton = UI.createPlayerButton(newPlayer, bin, "btn_player");
					GU.addClickCallback(newButton, () -> {
						argCallback.call(newPlayer);
						fadeOut();
					});
					addPlayerButton(newButton);
				}
				// One short is skipped, then the next start index is read; a value below 0 or
				// above 50 marks the list as complete.
				response.readShort();
				nextIndex = response.readShort();
				fullyLoaded = nextIndex < 0 || nextIndex > 50;
			}
		}, true, true);
	}

	private int getColCount() {
		return GU.landscapeMode() ? 4 : 3;
	}

	private float getPlayerWidth() {
		return GU.landscapeMode() ? 196 : 176;
	}

	/**
	 * Adds the button at player width and starts a new row after every column-count-th button.
	 */
	public void addPlayerButton(Button button) {
		this.playerButtons.add(button);
		this.playerTable.add(button).width(getPlayerWidth());
		if (this.playerButtons.size() % getColCount() == 0) {
			this.playerTable.row();
		}
	}

	@Override
	protected void setStage(Stage stage) {
		// The old stage is read before super replaces it; when the dialog is actually removed and
		// the new stage is null, the bin's resources are released.
		Stage oldStage = getStage();
		super.setStage(stage);
		if (oldStage == stage) return;
		if (getStage() == null) {
			bin.dispose();
		}
	}
}
