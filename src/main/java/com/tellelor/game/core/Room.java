/*
 * A place that lists its game tables as buttons inside body. loadData sends the current filter and
 * game id in a LIST_ZONE_TABLE request and rebuilds body with a create-table button first,
 * followed by one button per table. After that, TABLE_IN_ROOM_CHANGED pushes update or remove
 * single tables, checked against the current filter. Each table button is found by its actor name,
 * "table_" plus the table id. Subclasses supply the filter, the card visuals and the body width.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.tellelor.game.GU;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.kotcrab.vis.ui.widget.VisButton;

public abstract class Room extends Place {
	/**
	 * Never assigned, so FILTER_ALL is 0.
	 */
	public static int FILTER_ALL;
	public static int FILTER_FREE = 1;
	public static int FILTER_WAIT = 2;
	public static int FILTER_PLAY = 3;
	protected Group body;

	public Room(String id, Place parent) {
		super(id, parent);
	}

	@Override
	public void createHandlers() throws Exception {
		super.createHandlers();
		GU.getWebSocketClient().registerHandler("TABLE_IN_ROOM_CHANGED", (type, msg) -> {
			// Pushes that arrive before body exists are dropped.
			if (body == null) {
				return;
			}
			short tableId = msg.readShort();
			String name = msg.readString();
			byte round = msg.readByte();
			byte slot = msg.readByte();
			byte maxSlot = msg.readByte();
			boolean canPlay = msg.readByte() == 1;
			boolean pwd = msg.readByte() == 1;
			boolean candidate = msg.readByte() == 1;
			int filter = getCurrentFilter();

			// Tables that no longer match the active filter are removed from the list
			if (maxSlot == 0 || (filter == FILTER_FREE && candidate) || (filter == FILTER_WAIT && !canPlay) || (filter == FILTER_PLAY && canPlay)) {
				deleteTable(tableId);
			} else {
				updateTable(tableId, name, round, slot, maxSlot, canPlay, pwd);
			}
		});
	}

	@Override
	public void destroyHandlers() {
		super.destroyHandlers();
		if (GU.getWebSocketClient() != null) {
			GU.getWebSocketClient().unregisterHandler("TABLE_IN_ROOM_CHANGED");
		}
	}

	public void loadData() throws Exception {
		OutboundMessage msg = new OutboundMessage("LIST_ZONE_TABLE");
		// The filter goes out as a single byte.
		msg.writeByte((byte) getCurrentFilter());
		msg.writeAscii(getCurrentGameId());
		GU.send(msg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage msg) throws Exception {
				if (body == null) {
					return;
				}
				body.clearChildren();
				Button createTable = new VisButton();
				// The create-table card is rendered by the single-argument-pair overload with
				// round 1.
				createTable.addActor(createTableCard(GU.getString("CREATE_TABLE"), 1));
				GU.addClickCallback(createTable, () -> findZone().tb.showCreationForm(getId(), null));
				body.addActor(createTable);
				// The list response gives its count as an int. Each row has seven fields and no
				// candidate flag, unlike the push message.
				int count = msg.readInt();
				for (int i = 0; i < count; i++) {
					short tableId = msg.readShort();
					String name = msg.readString();
					byte round = msg.readByte();
					byte slot = msg.readByte();
					byte maxSlot = msg.readByte();
					boolean playing = msg.readByte() == 1;
					boolean password = msg.readByte() == 1;
					updateTable(tableId, name, round, slot, maxSlot, playing, password);
				}
				// Width is recalculated once, after all buttons are added.
				updateBodyWidth();
			}
		}, true, true);
	}

	protected abstract int getCurrentFilter();

	public void deleteTable(short tableId) {
		Button button = body.findActor("table_" + tableId);
		if (button != null) {
			button.remove();
		}
	}

	public void updateTable(short tableId, String name, int round, byte slot, byte maxSlot, boolean playing, boolean password) {
		// An empty or null name is treated as a deletion.
		if (name == null || name.isEmpty()) {
			deleteTable(tableId);
		} else {
			if (body == null) {
				return;
			}
			Group card = createTableCard(name, round, slot, maxSlot, playing, password);
			Button button = body.findActor("table_" + tableId);
			if (button == null) {
				button = new VisButton();
				button.setName("table_" + tableId);
				// The click callback captures the name and password from the first update. Later
				// updates replace only the card, not this callback.
				GU.addClickCallback(button, () -> findZone().showTableDialog(getId(), tableId, password, null, GU.getString("TABLE") + " " + name));
				body.addActor(button);
			} else if (button.getChildren().size > 0 && button.getChildren().get(0) != null) {
				// The old card, the button's first child, is removed before the new card is added,
				// so a button keeps a single card.
				button.getChildren().get(0).remove();
			}
			button.addActor(card);
		}
	}

	protected abstract Group createTableCard(String name, int round);

	protected abstract Group createTableCard(String name, int round, byte slot, byte maxSlot, boolean canCommit, boolean pwd);

	@Override
	public byte getChatChannel() {
		return 2;
	}

	@Override
	public Place createChildPlace(String id) {
		// Child places of a room are tables, built by the zone's table builder.
		return findZone().tb.createTable(id, this);
	}

	protected abstract void updateBodyWidth();
}
