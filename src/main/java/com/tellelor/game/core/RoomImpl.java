/*
 * Builds and lays out the screen for one room of a zone: a quick-play button, a room switcher,
 * three table-filter buttons, a vertically scrolling grid of table cards over a faded game banner,
 * a player panel, a headline and a scrolling footer of buttons. createUI builds the widgets and
 * ends by calling loadData, while layoutUI places them for landscape or portrait and then
 * recomputes the grid spacing through updateBodyWidth. The chosen filter is kept in the "zone"
 * preferences and is read back from whichever filter button is checked. createTableCard draws each
 * table's seats, status, bet and lock, and dims tables the player cannot afford.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangeRoomCallback;
import com.tellelor.game.place.CPlayerRechargeGroup;
import com.tellelor.game.place.ListModuleDialog;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.HeadLine;
import com.tellelor.game.ui.HeadLineImpl;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.layout.GridGroup;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTextButton;

public class RoomImpl extends Room {
	private HeadLine headline;
	private Button quickPlayButton;
	private Button roomButton;
	private ButtonGroup<Button> filterButtonGroup;
	private GridGroup filterButtonContainer;
	private ScrollPane bodyScroll;
	private Table zoneBanner;
	private CPlayerRechargeGroup playerGroup;
	private ScrollPane footerScroll;
	private HorizontalGroup footerButtonContainer;
	
	public RoomImpl(String id, Place place) {
		super(id, place);
	}
	
	/**
	 * Each filter button carries its index 0 to 2 as an Integer user object, so this returns the
	 * button with that index, or null before createUI has run, after destroyUI, or when no button
	 * matches.
	 */
	protected Button getFilterButton(int filter) {
		if (filterButtonGroup == null) {
			return null;
		}
		for (Button button : filterButtonGroup.getButtons()) {
			if ((Integer)button.getUserObject() == filter) {
				return button;
			}
		}
		return null;
	}
	
	/**
	 * With no filter buttons yet, or none checked, this falls back to FILTER_FREE; otherwise the
	 * checked button's index is the filter.
	 */
	@Override
	protected int getCurrentFilter() {
		if (filterButtonGroup == null) {
			return FILTER_FREE;
		}
		Button button = filterButtonGroup.getChecked();
		return button == null ? FILTER_FREE : (Integer)button.getUserObject();
	}

	@Override
	public void createUI() throws Exception {
		super.createUI();
		
		Zone zone = findZone();
		
		// quick play button
		quickPlayButton = UI.createTextButton(GU.getString("QUICK_PLAY"), "btn_glass_red", zone::quickPlay);
		
		// room button | change room
		int index = zone.roomIds.indexOf(Byte.parseByte(getId()));
		// The room id string is parsed as a byte, and its position in zone.roomIds indexes the
		// parallel name and table-count lists; a non-numeric id throws NumberFormatException, and
		// an id missing from roomIds gives index -1, so get throws.
		String roomName = zone.roomNames.get(index);
		short tableCount = zone.roomTableCounts.get(index);
		short maxTableCount = zone.roomMaxTableCounts.get(index);
		
		VisLabel roomNameLabel = new VisLabel(roomName, "medium", new Color(0xb8c8c1ff));
		roomNameLabel.setAlignment(Align.left);
		
		Table roomNameTable = new Table();
		roomNameTable.defaults().space(4);
		roomNameTable.add(roomNameLabel).colspan(2).growX().row();
		// The second row shows the table icon with a count such as "12/40", the room's current and
		// maximum table counts.
		UI.addIconLabel(roomNameTable, "ic_table", tableCount + "/" + maxTableCount, "small", 0x43a6acff).padLeft(4).growX();

		Button.ButtonStyle buttonStyle = new Button.ButtonStyle();
		// Tinting the white nine-patch gives the button a flat green background with no separate
		// pressed look.
		buttonStyle.up = ((NinePatchDrawable)GU.getDrawable("white")).tint(new Color(0x015b3fff));
		roomButton = new VisButton(buttonStyle);
		roomButton.pad(0, 12, 0, 16);
		roomButton.defaults().space(12);
		roomButton.add(new VisImage("room" + getId()));
		roomButton.add(roomNameTable).growX();
		roomButton.add(new VisImage("ic_dropdown"));
		GU.addClickCallback(roomButton, new ChangeRoomCallback(zone));
		
		// table filter buttons; the chosen filter is remembered in the preferences
		Callback onChangeFilterCallback = () -> {
			// Saves whatever getCurrentFilter reports when the click arrives, flushes so it
			// survives a restart, then reloads the tables for that filter.
			Preferences store = Gdx.app.getPreferences("zone");
			store.putInteger("tableFilter", getCurrentFilter());
			store.flush();
			loadData();
		};
		
		filterButtonGroup = new ButtonGroup<>();
		filterButtonContainer = new GridGroup();
		filterButtonContainer.setSpacing(0);
		
		// Indexes 0, 1 and 2 pick the TABLE_FILTER.n labels and become the user objects read back
		// by getFilterButton and getCurrentFilter.
		for (int i = 0; i <= 2; ++i) {
			String label = GU.getString("TABLE_FILTER." + i);
			Button btn = new VisTextButton(label, "btn_filter");
			btn.setUserObject(i);
			GU.addClickCallback(btn, onChangeFilterCallback);
			filterButtonGroup.add(btn);
			filterButtonContainer.addActor(btn);
		}

		// Restores the saved filter, FILTER_FREE when none is stored; a stored value matching no
		// button leaves no button explicitly checked here.
		Button currentFilterBtn = getFilterButton(Gdx.app.getPreferences("zone").getInteger("tableFilter", FILTER_FREE));
		if (currentFilterBtn != null) {
			currentFilterBtn.setChecked(true);
		}
		
		// body: table cards
		body = new GridGroup();
		((GridGroup)body).setSpacing(0);
		((GridGroup)body).setItemSize(188, 152);
		// Item size 188 by 152 is the fixed card size that updateBodyWidth and the card builders
		// rely on; scrolling is vertical only.
		bodyScroll = new VisScrollPane(body, "white20");
		bodyScroll.setScrollingDisabled(true, false);
		
		zoneBanner = createGameZoneBanner();
		
		headline = new HeadLineImpl("*,Zone,Lobby." + getId());
		playerGroup = new CPlayerRechargeGroup();
		
		// scene2d draws children in the order they are added, so the body scroll, added after the
		// zone banner, draws its cards over the faded banner.
		ui.addActor(quickPlayButton);
		ui.addActor(roomButton);
		ui.addActor(headline);
		
		ui.addActor(playerGroup);
		ui.addActor(filterButtonContainer);
		ui.addActor(zoneBanner);
		ui.addActor(bodyScroll);
		
		footerButtonContainer = new HorizontalGroup().space(24);
		// One footer button is added for each child of the FooterButton node in the lobby
		// configuration.
		for (DicNode node : GU.getApp().lobbyConfig.getChild("FooterButton").getChildList()) {
			LobbyImpl.addFooterButton(footerButtonContainer, node);
		}

		if (GU.getApp().isInDevMode()) {
			footerButtonContainer.addActor(LobbyImpl.createTaggedButton("LIST_TEST_MODULE", "ic_news", () -> new ListModuleDialog().show(GU.getStage())));
		}

		// The footer scrolls only horizontally, so a row wider than the screen can still be
		// reached.
		footerScroll = new ScrollPane(footerButtonContainer);
		footerScroll.setScrollingDisabled(false, true);
		ui.addActor(footerScroll);
		
		// Runs last because it fills body, which must already exist.
		loadData();
	}
	
	/**
	 * Drops widget references; getFilterButton and getCurrentFilter then fall back to null and
	 * FILTER_FREE until createUI runs again.
	 */
	@Override
	public void destroyUI() {
		super.destroyUI();
		headline = null;
		quickPlayButton = null;
		roomButton = null;
		filterButtonGroup = null;
		filterButtonContainer = null;
		body = null;
		bodyScroll = null;
		zoneBanner = null;
	}

	/**
	 * Landscape puts a 280-wide column on the left at x 16 and the body to its right from x 312;
	 * portrait stacks the controls above and below a full-width body.
	 */
	@Override
	protected void layoutUI(boolean initialize) {
		if (GU.landscapeMode()) {
			// The headline fills the gap between the right edge of the chat button and the left
			// edge of the pm button.
			headline.setSize(pmButton.getX() - (chatButton.getX() + chatButton.getWidth()), 72);
			headline.setPosition(chatButton.getX() + chatButton.getWidth(), GU.clientHeight() - 50, Align.left);
			
			playerGroup.setSize(340, 86);
			playerGroup.setPosition(16, 60, Align.left);
			
			footerButtonContainer.align(Align.right);
			footerScroll.setSize(GU.clientWidth() - playerGroup.getWidth() - 48, 100);
			footerScroll.setPosition(GU.clientWidth() - 16, 60, Align.right);
			
			// Width keeps 16-pixel margins on both sides and between column and body: with client
			// width 1280 the body is 952 wide, spanning 312 to 1264; height headline.getY() - 140
			// under a top at headline.getY() - 16 puts its bottom at y 124, above the footer's
			// band from 10 to 110.
			bodyScroll.setSize(GU.clientWidth() - 48f - 280, headline.getY() - 128 - 12);
			bodyScroll.setPosition(312, headline.getY() - 16, Align.topLeft);
			
			quickPlayButton.setSize(280, 72);
			// Bottom-aligning quick play with the body, and top-aligning the room button with it,
			// makes the side column match the body's height.
			quickPlayButton.setPosition(16, bodyScroll.getY(), Align.bottomLeft);
			
			roomButton.setSize(280, 72);
			roomButton.setPosition(16, headline.getY() - 16, Align.topLeft);
			
			filterButtonContainer.setSpacing(2);
			filterButtonContainer.setItemSize(280, 72);
			// Three 72-high items plus the gaps between and around them stack the filters
			// vertically in the side column.
			filterButtonContainer.setSize(280, 216 + filterButtonContainer.getSpacing() * 4);
			// The stacked filters sit centred on the body's vertical middle.
			filterButtonContainer.setPosition(16, (float)bodyScroll.getY() + (float)bodyScroll.getHeight() / 2, Align.left);
		}
		else {
			headline.setSize(GU.clientWidth() - 32, 72);
			headline.setPosition(16, GU.clientHeight() - 142, Align.left);
			
			playerGroup.setSize(GU.clientWidth() - 360, 86);
			playerGroup.setPosition(GU.clientHW(), GU.clientHeight() - 52, Align.center);
			
			footerButtonContainer.align(Align.center);
			footerScroll.setSize(GU.clientWidth() - 32, 100);
			footerScroll.setPosition(GU.clientHW(), 60, Align.center);
			
			// The body's top is headline.getY() - 104 and its height headline.getY() - 304, so its
			// bottom is always at y 200, leaving the 72-high filter row from 200 down to 128 above
			// the footer.
			bodyScroll.setSize(headline.getWidth(), headline.getY() - 144 - 32 - 128);
			// The room and quick-play buttons occupy headline.getY() - 16 down to - 88, so the
			// body starts 16 pixels below them.
			bodyScroll.setPosition(16, headline.getY() - 72 - 32, Align.topLeft);
			
			quickPlayButton.setSize(280, 72);
			quickPlayButton.setPosition(GU.clientWidth() - 16, headline.getY() - 16, Align.topRight);
			
			roomButton.setSize(280, 72);
			roomButton.setPosition(16, headline.getY() - 16, Align.topLeft);
			
			filterButtonContainer.setSpacing(2);
			// Three filter buttons share the body width with the gaps between and around them,
			// forming one row directly under the body.
			filterButtonContainer.setItemSize((bodyScroll.getWidth() - 4*filterButtonContainer.getSpacing())/3, 72);
			filterButtonContainer.setSize(bodyScroll.getWidth(), 72);
			filterButtonContainer.setPosition(16, bodyScroll.getY(), Align.topLeft);
		}

		// The banner is centred in the visible body area whatever the orientation.
		zoneBanner.setPosition(bodyScroll.getX() + bodyScroll.getWidth()/2, bodyScroll.getY() + bodyScroll.getHeight()/2, Align.center);
		updateBodyWidth();
	}
	
	@Override
	protected void updateBodyWidth() {
		// Laying out first makes getScrollWidth reflect the size just set.
		bodyScroll.layout();
		
		// The 10 pixels taken off the scroll width are left over at the grid's right edge.
		float width = bodyScroll.getScrollWidth() - 10;
		// Fits as many 188-wide items per row as possible and spreads the rest evenly over the
		// gaps: a scroll width of 700 gives width 690, 3 items (564) and spacing 126 / 4 = 31; 952
		// gives 5 items and spacing 0.
		int itemPerRow = (int)(width / ((GridGroup)body).getItemWidth());
		int spacing = (int)((width - itemPerRow * ((GridGroup)body).getItemWidth()) / (itemPerRow + 1));

		((GridGroup)body).setSpacing(spacing);

		// Matching the viewport width makes the grid wrap rows inside the visible area instead of
		// growing sideways.
		body.setWidth(bodyScroll.getScrollWidth());
	}
	
	/**
	 * The banner shows the current game's zone image and localized zone name at 30% opacity, as a
	 * faint backdrop behind the cards.
	 */
	private Table createGameZoneBanner() {
		String gameName = getCurrentGameId();
		Table table = new Table();
		Drawable drawable = GU.getDrawable("zone@" + gameName);
		table.add(new Image(drawable)).size(drawable.getMinWidth(), drawable.getMinHeight()).row();
		
		String zoneName = GU.getString("ZONENAME." + gameName);
		VisLabel label = new VisLabel(zoneName, "zone_name");
		label.setAlignment(Align.center);
		table.add(label).size(170, 70);
		
		table.setColor(new Color(1,1,1,0.3f));
		return table;
	}

	@Override
	protected Group createTableCard(String roomName, int tableStatus, byte tableType, byte seatType, boolean isWaiting, boolean isLocked) {
		// Names longer than 17 characters keep their first 15 and gain "...", so a 20-character
		// name becomes 18 characters.
		if (roomName.length() > 17) {
			roomName = roomName.substring(0, 15) + "...";
		}

		// A nonzero status shows icon 9; otherwise table types below 4 use icon 1, 4 to 7 icon 2
		// and 8 or more icon 3.
		int gameIcon = tableStatus != 0 ? 9 : (tableType < 4 ? 1 : (tableType < 8 ? 2 : 3));
		double entranceRate = GU.getCPlayer().getEntranceRate();
		// The balance checked depends on currency, chips for 0 and stars otherwise, and must reach
		// the entrance rate times the table's bet: a rate of 10 on a 1000 bet needs 10000.
		boolean validEntrance = (GU.getCPlayer().getCurrency() == 0 ? GU.getCPlayer().getChipAvailableBalance() : GU.getCPlayer().getStarAvailableBalance()) >= entranceRate * findZone().betAmounts.get(tableType);
		
		Group g = createTableCard(roomName, gameIcon);
		float cx = ((GridGroup)body).getItemWidth()/2;
		float cy = ((GridGroup)body).getItemHeight()/2; 
		Drawable playerDrawable = GU.getDrawable("table_player");
		
		// one player icon per seat, depending on the seat layout
		switch (seatType) {
			case 3:
				addIconToTableCard(g, playerDrawable, cx, cy, 0, 44);
			case 2:
				addIconToTableCard(g, playerDrawable, cx, cy, 60, 10);
			case 1:
				addIconToTableCard(g, playerDrawable, cx, cy, -60, 10);
				break;
				
			case 4:
				addIconToTableCard(g, playerDrawable, cx, cy, 56, 26);
				addIconToTableCard(g, playerDrawable, cx, cy, 64, -6);
				addIconToTableCard(g, playerDrawable, cx, cy, -56, 26);
				addIconToTableCard(g, playerDrawable, cx, cy, -64, -6);
				break;

			case 7:
				addIconToTableCard(g, playerDrawable, cx, cy, -28, 43);
				addIconToTableCard(g, playerDrawable, cx, cy, 28, 43);
			case 5:
				addIconToTableCard(g, playerDrawable, cx, cy, 0, 44);
				addIconToTableCard(g, playerDrawable, cx, cy, 56, 23);
				addIconToTableCard(g, playerDrawable, cx, cy, 64, -4);
				addIconToTableCard(g, playerDrawable, cx, cy, -56, 23);
				addIconToTableCard(g, playerDrawable, cx, cy, -64, -4);
				break;
				
			case 6:
				addIconToTableCard(g, playerDrawable, cx, cy, -20, 44);
				addIconToTableCard(g, playerDrawable, cx, cy, 20, 44);
				addIconToTableCard(g, playerDrawable, cx, cy, 56, 23);
				addIconToTableCard(g, playerDrawable, cx, cy, 64, -4);
				addIconToTableCard(g, playerDrawable, cx, cy, -56, 23);
				addIconToTableCard(g, playerDrawable, cx, cy, -64, -4);
				break;

			case 8:
				addIconToTableCard(g, playerDrawable, cx, cy, -33, 43);
				addIconToTableCard(g, playerDrawable, cx, cy, 33, 43);
				addIconToTableCard(g, playerDrawable, cx, cy, -11, 44);
				addIconToTableCard(g, playerDrawable, cx, cy, 11, 44);
				addIconToTableCard(g, playerDrawable, cx, cy, 56, 23);
				addIconToTableCard(g, playerDrawable, cx, cy, 64, -4);
				addIconToTableCard(g, playerDrawable, cx, cy, -56, 23);
				addIconToTableCard(g, playerDrawable, cx, cy, -64, -4);
				break;

			default:
				break;
		}
		
		// status
		Image i = new VisImage("table_status_" + (isWaiting ? "wait" : "play"));
		// The waiting or playing marker sits 16 pixels above the card centre, over the table icon.
		i.setPosition(cx, cy + 16, Align.center);
		g.addActor(i);
		
		// bet amount
		String boardText = StringUtil.formatMoney(findZone().betAmounts.get(tableType)) + " " + GU.getString(GU.getCPlayer().getCurrency() == 0 ? "CHIP" : "STAR").toLowerCase();
		// The bet reads as a formatted amount followed by the lower-cased currency word.
		VisLabel l = new VisLabel(boardText, "tiny", new Color(0xffce01ff));
		l.getStyle().background = GU.getDrawable("table_bet_amt_bg"); 
		l.setAlignment(Align.center);
		// Sizing the label to its background's minimum size keeps the badge at its image size,
		// whatever the text length.
		l.setSize(l.getStyle().background.getMinWidth(), l.getStyle().background.getMinHeight());
		l.setPosition(cx, cy - 2, Align.center);
		g.addActor(l);

		// locked
		if (isLocked) {
			Image locked = new VisImage("table_locked");
			// The lock icon sits to the right of and just below the bet badge.
			locked.setPosition(cx + 39, cy - 14, Align.center);
			g.addActor(locked);
		}
		
		if (!validEntrance) {
			// Halving the alpha dims the whole card, marking a table whose entrance the player
			// cannot afford.
			g.setColor(1, 1, 1, 0.5f);
		}
		return g;
	}

	/**
	 * Offsets dx and dy are measured from the card centre, and the icon is centred on the
	 * resulting point.
	 */
	private void addIconToTableCard(Group g, Drawable drawable, float cx, float cy, float dx, float dy) {
		Image image = new VisImage(drawable);
		image.setPosition(cx + dx, cy + dy, Align.center);
		g.addActor(image);
	}

	/**
	 * Builds the base card every table card shares: the game icon centred in the grid cell and the
	 * name, one cell wide, with its top edge 40 pixels below the centre.
	 */
	@Override
	protected Group createTableCard(String roomName, int gameIcon) {
		Image icon = new VisImage(GU.getDrawable("table_icon@" + gameIcon));
		float cx = ((GridGroup)body).getItemWidth()/2;
		float cy = ((GridGroup)body).getItemHeight()/2; 
		icon.setPosition(cx, cy, Align.center);

		VisLabel name = new VisLabel(roomName, "small");
		name.setWidth(((GridGroup)body).getItemWidth());
		name.setAlignment(Align.center);
		name.setPosition(cx, cy - 40, Align.top);
		
		Group g = new Group();
		g.addActor(icon);
		g.addActor(name);
		
		return g;
	}
}
