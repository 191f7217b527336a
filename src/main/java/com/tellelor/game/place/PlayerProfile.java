/*
 * Decodes a player's profile from an inbound message, reading fields in one fixed order, and fills
 * four lists: attributes, items, game records and achievements. Items and achievements each get a
 * clickable image that opens a detail dialog. Those images are built with the DisposableBin passed
 * in by the caller, so the bin's owner decides when they are released. Besides the callback set
 * afterwards, the friend flag is the only state that changes after construction.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.callback.ReplayCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisLabel;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PlayerProfile extends PlayerData {
	private final String nickName;
	private final String dateOfBirth;
	private final String message;
	private final String phone;
	private final String email;
	private final String address;
	private final boolean localPlayer;
	private final String clubCode;
	private final String clubName;
	private final String path;
	private final String pathName;
	private final List<Attr> attrs;
	/**
	 * These lists are filled only by the constructor, and the getters hand out the lists
	 * themselves, so callers that change them change this profile.
	 */
	private final LinkedList<Item> items = new LinkedList<>();
	private final LinkedList<Achm> achms = new LinkedList<>();
	private final LinkedList<GameRecord> gameRecords = new LinkedList<>();

	/**
	 * Set from the message and afterwards changed only by toggleFriendOfCPlayer.
	 */
	private boolean friendOfCPlayer;
	private ArgCallback<Boolean> friendStatusCallback;

	public String getMessage() {
		return message;
	}

	public LinkedList<Achm> getAchms() {
		return achms;
	}

	public String getAddress() {
		return address;
	}

	public List<Attr> getAttrs() {
		return attrs;
	}

	public String getClubCode() {
		return clubCode;
	}

	public String getClubName() {
		return clubName;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public String getEmail() {
		return email;
	}

	public ArgCallback<Boolean> getFriendStatusCallback() {
		return friendStatusCallback;
	}

	public LinkedList<GameRecord> getGameRecords() {
		return gameRecords;
	}

	public LinkedList<Item> getItems() {
		return items;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPath() {
		return path;
	}

	public String getPathName() {
		return pathName;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isFriendOfCPlayer() {
		return friendOfCPlayer;
	}

	public boolean isLocalPlayer() {
		return localPlayer;
	}

	public void setFriendStatusCallback(ArgCallback<Boolean> friendStatusCallback) {
		this.friendStatusCallback = friendStatusCallback;
	}

	/**
	 * Flips the local flag only; it neither invokes friendStatusCallback nor sends anything.
	 */
	public void toggleFriendOfCPlayer() {
		friendOfCPlayer = !friendOfCPlayer;
	}

	/**
	 * Every read depends on the one before it, so fields must be read in exactly the sender's
	 * order, and one extra or missing read shifts all later values. An exception from any read
	 * escapes the constructor, so no profile is built.
	 */
	public PlayerProfile(long playerId, InboundMessage m, DisposableBin d) throws Exception {
		setPlayerId(playerId);
		nickName = m.readAscii();
		setFullName(m.readString());
		setAvatar(m.readAscii());
		setMale(m.readByte() == 1);
		dateOfBirth = m.readAscii();
		message = m.readString();
		setChipBalance(m.readLong());
		setStarBalance(m.readLong());
		phone = m.readAscii();
		email = m.readAscii();
		address = m.readString();
		localPlayer = m.readByte() == 1;
		clubCode = m.readAscii();
		clubName = m.readString();
		path = m.readAscii();
		pathName = m.readString();
		// Each list is preceded by a one-byte count; a count of zero reads nothing and leaves that
		// list empty.
		int nb = m.readByte();
		attrs = new ArrayList<Attr>(nb);
		for (int i = 0; i < nb; i++) {
			Attr attr = new Attr();
			attr.code = m.readAscii();
			attr.value = m.readAscii();
			attrs.add(attr);
		}
		nb = m.readByte();
		for (int i = 0; i < nb; i++) {
			Item item = new Item();
			item.itemImage = m.readAscii();
			item.itemName = m.readString();
			item.itemDesc = m.readString();
			item.itemPosition = m.readAscii();
			item.itemTour = m.readString();
			item.itemCreated = m.readAscii();
			// Called only after all fields are set, because the image uses itemImage and the click
			// dialog reads the other fields later.
			item.generateButton(d);
			items.add(item);
		}
		nb = m.readByte();
		for (int i = 0; i < nb; i++) {
			GameRecord gr = new GameRecord();
			gr.gameCode = m.readAscii();
			gr.zoneName = m.readString();
			gr.levelName = m.readString();
			gr.win = m.readInt();
			gr.lose = m.readInt();
			gr.draw = m.readInt();
			gr.level = m.readShort();
			gr.score = m.readLong();
			gr.previousScore = m.readLong();
			gr.nextScore = m.readLong();
			gameRecords.add(gr);
		}
		// The friend flag sits between the game records and the achievements in the stream, so
		// moving this read would misread the achievement block.
		friendOfCPlayer = m.readByte() == 1;
		nb = m.readByte();
		for (int i = 0; i < nb; i++) {
			Achm achm = new Achm();
			achm.achmImage = m.readAscii();
			achm.achmName = m.readString();
			achm.achmDesc = m.readString();
			achm.achmTransId = m.readLong();
			// The long is taken as milliseconds since the epoch, as java.util.Date expects.
			achm.achmTime = new Date(m.readLong());
			achm.achmGameId = m.readAscii();
			achm.generateButton(d);
			achms.add(achm);
		}
	}

	static class Achm {
		String achmImage;
		String achmName;
		String achmDesc;
		long achmTransId;
		Date achmTime;
		String achmGameId;
		Image achmButton;

		/**
		 * If the image cannot be created, the method returns early and achmButton stays null with
		 * no click handler. Otherwise each click builds a fresh dialog, and that dialog creates
		 * another image with the same bin d.
		 */
		private void generateButton(DisposableBin d) {
			achmButton = GU.createExternalImage(achmImage, d, null, 160, 160, 80, 80, false);
			if (achmButton == null)
				return;
			GU.addClickCallback(achmButton, () -> {
				GU.showDialog(new AppDialog(GU.getString("ACHM_INFO"), true) {
					@Override
					protected void createUI(Table content) {
						content.defaults().space(0);
						content.add(GU.createExternalImage(achmImage, d, null, 160, 160)).row();
						VisLabel label = new VisLabel(achmName, "b-large-green", new Color(0xffffffff));
						label.setAlignment(Align.center);
						label.setWrap(true);
						content.add(label).width(440).row();
						label = new VisLabel(achmDesc, "medium", new Color(0xffff44ff));
						label.setAlignment(Align.center);
						label.setWrap(true);
						content.add(label).width(440).row();
						// The time is formatted as day/month/year, for example 05/03/2021.
						content.add(
								GU.getString("ACHM_INFO.TIME") + ": " + StringUtil.formatDate(achmTime, "dd/MM/yyyy")).padTop(16);
						// The replay button gets the achievement's game id and transaction id
						// through a ReplayCallback.
						addButton("ACHM_INFO.REPLAY", 1, 220, new ReplayCallback(achmGameId, achmTransId));
						addButton("CLOSE", 0, null);
					}
				});
			});
		}
	}

	static class Item {
		String itemImage;
		String itemName;
		String itemDesc;
		String itemPosition;
		String itemTour;
		String itemCreated;
		Image itemButton;
		/**
		 * Works like the achievement image, but the dialog it opens adds no buttons.
		 */
		private void generateButton(DisposableBin d) {
			itemButton = GU.createExternalImage(itemImage, d, null, 160, 160, 80, 80, false);
			if (itemButton == null)
				return;
			GU.addClickCallback(itemButton, () -> {
				GU.showDialog(new AppDialog(GU.getString("ITEM_INFO"), true) {
					@Override
					protected void createUI(Table content) {
						content.defaults().space(0);
						content.add(GU.createExternalImage(itemImage, d, null, 160, 160)).row();
						VisLabel label = new VisLabel(itemName, "b-large-green", new Color(0xffffffff));
						label.setAlignment(Align.center);
						label.setWrap(true);
						content.add(label).width(440).row();
						String s = itemDesc;
						// When a tour name is present, it replaces the description. For example,
						// position "1" and tour "Spring Cup" look up the key "TOUR_GRADE.1" and
						// show "<grade text> - Spring Cup", and itemDesc is then not shown.
						if (itemTour != null && !itemTour.isEmpty()) {
							s = GU.getString("TOUR_GRADE." + itemPosition) + " - " + itemTour;
						}
						label = new VisLabel(s, "medium", new Color(0xffff44ff));
						label.setAlignment(Align.center);
						label.setWrap(true);
						content.add(label).width(440).row();
						// itemCreated is shown as received, with no date formatting.
						content.add(GU.getString("ITEM_INFO.TIME") + ": " + itemCreated).padTop(12);
					}
				});
			});
		}
	}

	/**
	 * A code/value pair, kept in the order it was received.
	 */
	static class Attr {
		String code, value;
	}

	/**
	 * One per-game statistics row, filled by the constructor.
	 */
	static class GameRecord {
		String gameCode, zoneName, levelName;
		int win, lose, draw, level;
		long score, previousScore, nextScore;
	}
}
