/*
 * Lists a player's past matches in a scrolling table, ten per page, filtered by game, date range
 * and opponent. updateFilter copies the picker values into fields and reloads from offset 1.
 * loadData sends LIST_MATCH with those fields; in its reply it clears the list when the offset is
 * 1, appends one clickable replay row per match and stores the next offset. The scroll listener
 * calls loadMoreItemByDragging at the bottom, which pages forward from nextIndex while
 * requestedIndex blocks repeat requests. Avatar resources go into bin, which is emptied on each
 * reload and disposed when the dialog leaves its stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ReplayCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.DatePicker;
import com.tellelor.game.ui.ExclusiveDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerPicker;
import com.tellelor.game.ui.SelectBoxItem;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisSelectBox;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.Date;

public class MatchHistoryDialog extends ExclusiveDialog {

	private final Label titleLabel = createTitleLabel("MATCH_HISTORY");
	private final VisTable matchList = new VisTable();
	private final VisSelectBox<SelectBoxItem<String>> gameCodeBox = new VisSelectBox<>();
	private final DatePicker fromDateBox = new DatePicker(), toDateBox = new DatePicker();
	private final PlayerPicker opponentBox = new PlayerPicker();
	private final ScrollPane scrollPane = new VisScrollPane(matchList);
	private final VisTextButton searchButton = UI.createTextButton(GU.getString("SEARCH"),"btn_glass_red",this::updateFilter);
	/**
	 * Offset of the next page as given by the last reply; zero until a reply arrives.
	 */
	private short nextIndex;
	private int previousIndex;
	/**
	 * Offset last asked for by paging; it equals nextIndex while that page's reply is outstanding,
	 * because the reply replaces nextIndex.
	 */
	private short requestedIndex = -1;
	private boolean fullyLoaded = false;
	private final DisposableBin bin = new DisposableBin();
	/**
	 * Account whose history is listed, sent first in every request.
	 */
	private final long playerId;

	/**
	 * Filter values read by loadData, so paging keeps the filter of the last search even if the
	 * pickers have changed since.
	 */
	private String gameId = "", from = "", to = "";
	private long opponentId = 0;

	public MatchHistoryDialog(long playerId) {
		this.playerId = playerId;
	    
		gameCodeBox.setItems(getGameItems());
		fromDateBox.setMessageText(GU.getString("FROM_DATE"));
		toDateBox.setMessageText(GU.getString("TO_DATE"));
		opponentBox.setMessageText(GU.getString("OPPONENT"));

		titleLabel.setOrigin(Align.center);
		scrollPane.setScrollingDisabled(true, false);
		// Reaching the bottom of the list loads the next page. The listener can fire many times
		// while the list sits at the bottom; each page offset is requested only once until its
		// reply arrives.
		scrollPane.addListener(event -> {
			if (scrollPane.getScrollPercentY() == 1) {
				try {
					loadMoreItemByDragging();
				} catch (Exception e) {
					GU.handleException(e);
				}
			}
			// Returning false leaves the event unhandled, so scrolling still proceeds normally.
			return false;
		});
		matchList.align(Align.topLeft).defaults().space(8);
		addActor(titleLabel);
		addActor(gameCodeBox);
		addActor(fromDateBox);
		addActor(toDateBox);
		addActor(opponentBox);
		addActor(searchButton);
		addActor(scrollPane);
	}

	@Override
	protected void layoutUI(boolean center) {
		titleLabel.setPosition(exitButton.getX()+exitButton.getWidth(), exitButton.getY());
		titleLabel.setSize(GU.clientWidth()-titleLabel.getX()*2, exitButton.getHeight());
		
		long now = System.currentTimeMillis();
		// four days ago
		fromDateBox.setDate(new Date(now - 345600000L));
		// Portrait fits two boxes per row with three 16-pixel gaps, e.g. a 720-wide client gives
		// (720 - 48) / 2 = 336.
		gameCodeBox.setSize(GU.landscapeMode() ? 280 : (GU.clientWidth() - 3 * 16) / 2f, 64);
		fromDateBox.setSize(gameCodeBox.getWidth(), gameCodeBox.getHeight());
		toDateBox.setSize(gameCodeBox.getWidth(), gameCodeBox.getHeight());
		opponentBox.setSize(gameCodeBox.getWidth(), gameCodeBox.getHeight());

		if (GU.landscapeMode()) {
			gameCodeBox.setPosition(exitButton.getX(), exitButton.getY() - 16, Align.topLeft);
			fromDateBox.setPosition(gameCodeBox.getX(), gameCodeBox.getY() - 16, Align.topLeft);
			toDateBox.setPosition(fromDateBox.getX(), fromDateBox.getY() - 16, Align.topLeft);
			opponentBox.setPosition(toDateBox.getX(), toDateBox.getY() - 16, Align.topLeft);

			searchButton.setSize(gameCodeBox.getWidth(), searchButton.getStyle().up.getMinHeight());
			searchButton.setPosition(opponentBox.getX(), opponentBox.getY() - 16, Align.topLeft);
			
			// Landscape stacks the filters in a left column and fills the rest of the width with
			// the list, 16 pixels from each edge.
			scrollPane.setPosition(gameCodeBox.getX() + gameCodeBox.getWidth() + 16, 16);
			scrollPane.setSize(GU.clientWidth() - scrollPane.getX() - 16, exitButton.getY() - 32);
		} else {
			gameCodeBox.setPosition(16, exitButton.getY() - 16, Align.topLeft);
			opponentBox.setPosition(gameCodeBox.getX() + gameCodeBox.getWidth() + 16, gameCodeBox.getY());
			fromDateBox.setPosition(gameCodeBox.getX(), gameCodeBox.getY() - 16, Align.topLeft);
			toDateBox.setPosition(fromDateBox.getX() + fromDateBox.getWidth() + 16, fromDateBox.getY());

			searchButton.setSize(searchButton.getStyle().up.getMinWidth(), searchButton.getStyle().up.getMinHeight());
			// Portrait puts the button centered under the two filter rows and lets the list take
			// the height below it.
			searchButton.setPosition(GU.clientHW(), fromDateBox.getY() - 16, Align.top);

			scrollPane.setPosition(16, 16);
			scrollPane.setSize(GU.clientWidth() - 32, searchButton.getY() - 32);
		}
	}

	private SelectBoxItem<String> createGameItem(String code) {
		// Label comes from the ZONENAME.<code> string; the code itself is the value sent as
		// gameId.
		return new SelectBoxItem<>(GU.getString("ZONENAME." + code), code);
	}

	public Array<SelectBoxItem<String>> getGameItems() {
		Array<SelectBoxItem<String>> gameItems = new Array<>();
		// First entry carries an empty game code.
		gameItems.add(new SelectBoxItem<String>(GU.getString("ALL_GAME"), ""));
		gameItems.add(createGameItem("mystery_xiangqi"));
		gameItems.add(createGameItem("xiangqi"));
		gameItems.add(createGameItem("chess"));
		gameItems.add(createGameItem("checkers"));
		gameItems.add(createGameItem("weiqi"));
		gameItems.add(createGameItem("othello"));
		gameItems.add(createGameItem("caro"));
		// Card-game codes are offered only when card games are not hidden.
		if (!GU.getApp().hideCardGame) {
			gameItems.add(createGameItem("chan"));
			gameItems.add(createGameItem("1"));
			gameItems.add(createGameItem("0"));
			gameItems.add(createGameItem("maubinh"));
		}
		return gameItems;
	}

	@Override
	public void resize(final boolean center) {
		super.resize(center);
		// Laying out the pane right after the resize keeps its scroll state in step with the new
		// size.
		scrollPane.layout();
	}

	public void updateFilter() throws Exception {
		
		gameId = gameCodeBox.getSelected().getValue();

		from = StringUtil.formatDate(fromDateBox.getDate(), "dd/MM/yyyy");
		to = StringUtil.formatDate(toDateBox.getDate(), "dd/MM/yyyy");

		opponentId = opponentBox.getPlayer().getPlayerId();
		
		// Resetting lets paging request any offset again for the new result set.
		requestedIndex = -1;
		loadData((short) 1);
	}
	
	@Override
	public void show(Stage stage, Runnable callback) {
		super.show(stage, callback);
		// Opening the dialog loads the first page with the pickers' current values.
		GU.safeInvoke(this::updateFilter);
	}

	public void loadData(short start) throws Exception {
		OutboundMessage request = new OutboundMessage("LIST_MATCH");
		request.writeLong(playerId);
		request.writeAscii(gameId);
		request.writeAscii(from);
		request.writeAscii(to);
		request.writeLong(opponentId);
		// Start offset, followed by a page size of 10.
		request.writeShort(start);
		request.writeByte((byte) 10);
		
		GU.send(request, new ResponseProcessor() {

			@Override
			public void process(InboundMessage response) throws Exception {
				
				// A first-page reply replaces the list and frees the avatar resources of the rows
				// being cleared; later pages append.
				if (start == 1) {
					matchList.clearChildren();
					bin.dispose();
					bin.recycle();
				}
				
				// The count is a signed byte, and each match carries its own player count.
				byte length = response.readByte();
				for (byte i = 0; i < length; i++) {
					long matchId = response.readLong();
					String gameCode = response.readAscii();
					long startTime = response.readLong();
					int duration = response.readInt();
					byte numOfPlayers = response.readByte();
					VisTable playerTable = new VisTable();
					playerTable.defaults().space(20);
					for (int j = 0; j < numOfPlayers; j++) {
						long playerid = response.readLong();
						// Player name string is read only to advance the stream.
						response.readString();
						short avatar = response.readShort();
						String avata = response.readAscii();

						Image profilePic = UI.createAvatarImage(Player.determineAvatar(avata, avatar),
								MatchHistoryDialog.this.bin, GU.getDrawable("player_bg"),
								GU.getDrawable("player96border"), 3);
						// Players whose avatar image comes back null get no picture and no profile
						// click.
						if (profilePic != null) {
							playerTable.add(profilePic).size(64);
							GU.addClickCallback(profilePic, new ShowProfileCallback(playerid, gameCode));
						}
					}

					Drawable gameIcon;
					// Unknown game codes fall back to the error icon instead of failing the whole
					// page.
					try {
						gameIcon = GU.getDrawable("zone@" + gameCode);
					} catch (Exception e) {
						gameIcon = GU.getDrawable("error");
					}
					VisImage gameIconImage = new VisImage(gameIcon);

					VisTable timeDurationTable = new VisTable();
					UI.addIconLabel(timeDurationTable, "",
							StringUtil.formatDate(new Date(startTime), "dd/MM/yyyy"), -1);
					timeDurationTable.row();
					UI.addIconLabel(timeDurationTable, "",
							StringUtil.formatDate(new Date(startTime), "HH:mm") + ", " + duration / 1000 + "s", -1);

					Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
					buttonStyle.up = ((NinePatchDrawable)GU.getDrawable("white")).tint(new Color(0x43A6AC33));
					Table button = new VisButton(buttonStyle).pad(0xC, 0x10, 0xC, 0x10);
					GU.addClickCallback(button, new ReplayCallback(gameCode, matchId)); 
					button.add(gameIconImage).size(88);
					button.add(timeDurationTable).width(160).center();
					button.add(playerTable).width(272).center();
					button.add(new VisImage("icon-arrow-right")).padLeft(8).center().expandX();
					
					// When card games are hidden, matches of other codes are still read from the
					// reply to keep the stream aligned, but get no row.
					if (!GU.getApp().hideCardGame 
						|| gameCode.equals("mystery_xiangqi")
						|| gameCode.equals("xiangqi")
						|| gameCode.equals("chess")
						|| gameCode.equals("checkers")
						|| gameCode.equals("weiqi")
						|| gameCode.equals("othello") 
						|| gameCode.equals("tamcuc")
						|| gameCode.equals("caro")) {
						matchList.add(button).growX();
						matchList.row();
					}

				}

				previousIndex = response.readShort();
				nextIndex = response.readShort();
				// A negative next offset or one past 50 ends paging, so scrolling stops sending
				// requests.
				fullyLoaded = nextIndex < 0 || nextIndex > 50;
			}
		}, true, true);
	}

	public void loadMoreItemByDragging() throws Exception {
		// Skips when paging has ended or this offset's reply is still outstanding, as the scroll
		// listener fires repeatedly at the bottom.
		if (fullyLoaded || nextIndex == requestedIndex)
			return;
		requestedIndex = nextIndex;
		loadData(nextIndex);
	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		if (oldStage == stage) return;
		
		// Runs only when the dialog leaves its stage, not on a same-stage reset.
		if (getStage() == null) {
			bin.dispose();
		}
	}
}
