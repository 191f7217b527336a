/*
 * Shows a zone's rooms as a grid of tappable cards. show asks the zone to refresh its parallel
 * room lists and rebuilds one card per index only when that completes; only then is the dialog
 * actually shown. Each card shows the room icon, name and table usage. Tapping a card asks the
 * zone to enter that sibling room, and on success opens the room's child place.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.layout.GridGroup;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;

public class ListRoomDialog extends AppDialog {
	private final Zone zone;
	private final GridGroup roomList;

	public ListRoomDialog(Zone zone) {
		super(GU.getString("CHANGE_ROOM.TITLE"), false);
		getButtonsTable().pad(0);
		this.zone = zone;
		roomList = new GridGroup();
		roomList.setSpacing(6);
		roomList.setItemSize(256, 80);
	}

	@Override
	protected void createUI(Table content) {
		// The dialog is two items wide; the second column plus spacing is added only when at least
		// one room exists.
		// GridGroup also keeps its spacing at the edges, so the padding is a spacing on each side.
		float padding = roomList.getSpacing() * 2;
		float vSpacing = roomList.getSpacing();
		float width = padding + roomList.getItemWidth();
		if (zone.roomIds.size() > 0) {
			width += roomList.getItemWidth() + vSpacing;
		}
		roomList.setWidth(width);
		// With 5 rooms: rows = ceil(2.5) = 3, height = 3*80 + 2*6 + 12 = 264, width = 12 + 256 +
		// 256 + 6 = 530. With no rooms, rows is 0 and height comes to 12 - 6 = 6.
		int rows = (int) Math.ceil(zone.roomIds.size() / 2.0d);
		float height = rows * roomList.getItemHeight() + (rows - 1) * vSpacing + padding;
		VisScrollPane scrollPane = new VisScrollPane(roomList);
		scrollPane.setScrollingDisabled(true, false);
		content.add(scrollPane).size(roomList.getWidth(), height);
	}

	@Override
	public VisDialog show(Stage stage, Runnable callback) {
		zone.fillRoomList(() -> {
			roomList.clearChildren();
			// All the zone lists are read at the same index, so they must stay aligned room by
			// room.
			for (byte i = 0; i < zone.roomIds.size(); i++) {
				byte roomId = zone.roomIds.get(i).byteValue();
				String name = zone.roomNames.get(i);
				short clientCount = zone.roomClientCounts.get(i).shortValue();
				byte currency = zone.roomCurrencies.get(i).byteValue();
				short tableCount = zone.roomTableCounts.get(i).shortValue();
				short maxTableCount = zone.roomMaxTableCounts.get(i).shortValue();
				addRoom(i, roomId, name, currency, clientCount, tableCount, maxTableCount);
			}
			// The real show happens inside the callback, so the dialog opens only after the room
			// data has arrived.
			ListRoomDialog.super.show(stage, callback);
		});

		// Returns at once, before the room list has loaded and the dialog is on stage.
		return this;
	}

	private void addRoom(byte i, byte roomId, String name, byte currencyCode, short clientCount, short tableCount, short maxTableCount) {
		NinePatchDrawable bg = (NinePatchDrawable) GU.getDrawable("white");
		Button.ButtonStyle style = new Button.ButtonStyle();
		// Up and over are tints of the same nine-patch and differ only in the alpha byte.
		style.up = bg.tint(new Color(0x43a6ac33));
		style.over = bg.tint(new Color(0x43a6ac88));
		VisButton room = new VisButton(style);
		room.pad(12).defaults().space(12);

		VisImage icon = new VisImage("room" + (int) roomId);
		room.add(icon);

		VisLabel label = new VisLabel(name, "medium", new Color(0xb8c1ffff));
		label.setAlignment(Align.left);

		Table col = new Table();
		col.defaults().space(4);
		col.add(label).colspan(2).growX().row();
		String text = tableCount + "/" + maxTableCount;
		UI.addIconLabel(col, "ic_table", text, "small", 0x43a6acff).padLeft(4f).growX();

		room.add(col).growX();
		String id = String.valueOf(roomId);
		// The id string is captured once per card. If entry succeeds, the room's child place is
		// created and opened with the "left" argument.
		GU.addClickCallback(room, () -> zone.requestEnterSibling(id, "", (byte) 0, () -> zone.createChildPlace(id).open("left", null, false), null));
		roomList.addActor(room);
	}
}
