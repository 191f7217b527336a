/*
 * Lists players in the zone, fetched from the server with a LIST_ZONE_PLAYER request, each with a
 * button to invite them. The dialog is shown only after the first response has been parsed into an
 * id-keyed map that keeps insertion order. REFRESH requests the list again and rebuilds the rows.
 * Players whose invitation countdown is still running are left out. Inviting a player removes
 * their row locally without another request.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.InviteCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.util.DisposableBin;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListZonePlayerDialog extends AppDialog {
	private final Map<Long, PlayerData> pds = new LinkedHashMap<>();
	private final VisTable playerList = new VisTable();
	private final DisposableBin bin = new DisposableBin();
	private final String gameId;

	private ListZonePlayerDialog(String title, AbstractGameTable table) {
		super(title, true);
		this.gameId = table.getCurrentGameId();
		reload(() -> {
			updatePlayerList();
			GU.showDialog(this);
		});
	}

	private void reload(Callback callback) {
		GU.send(new OutboundMessage("LIST_ZONE_PLAYER"), new ResponseProcessor() {
			@Override
			public void process(InboundMessage msg) throws Exception {
				// The map is cleared first, so a refresh replaces the list instead of merging into
				// it.
				pds.clear();
				// Fields must be read in exactly this order and with these widths to stay aligned
				// with the response layout.
				short count = msg.readShort();
				for (short i = 0; i < count; i++) {
					PlayerData p = new PlayerData();
					p.setPlayerId(msg.readLong());
					p.setFullName(msg.readString());
					p.setMale(msg.readByte() == 1);
					p.setChipBalance(msg.readLong());
					p.setStarBalance(msg.readLong());
					p.setScore(msg.readLong());
					// The level arrives as a short and is narrowed to a byte.
					p.setLevel((byte) msg.readShort());
					p.setAvatar(msg.readAscii());
					p.setAvatarId(msg.readShort());
					pds.put(p.getPlayerId(), p);
				}

				if (callback != null) {
					callback.call();
				}
			}
		}, false, false);
	}

	private void updatePlayerList() {
		playerList.clearChildren();
		bin.dispose();
		bin.recycle();
		for (PlayerData pd : pds.values()) {
			addPlayer(pd);
		}
		pack();
		centerWindow();
	}

	@Override
	protected void createUI(Table content) {
		getButtonsTable().padTop(0).padBottom(16);
		getContentTable().pad(0);
		VisScrollPane pane = new VisScrollPane(playerList);
		pane.setScrollingDisabled(true, false);
		content.add(pane).pad(16, 0, 16, 0).width(488).maxHeight(GU.landscapeMode() ? 400 : 680);
		// cancel runs before the reload. The rows are rebuilt only when the new response arrives.
		addButton("REFRESH", 1, 240, () -> {
			cancel();
			reload(this::updatePlayerList);
		});
	}

	public static void show(String title) {
		AbstractGameTable table = GU.currentPlace.findTable();
		if (table == null) {
			return;
		}
		new ListZonePlayerDialog(title, table);
	}

	private void addPlayer(PlayerData player) {
		// Players with invitation seconds still remaining are skipped, so they cannot be invited
		// twice.
		if (GU.getApp().getInvitationRemainSeconds(player.getPlayerId()) > 0) {
			return;
		}
		ShowProfileCallback callback = new ShowProfileCallback(player.getPlayerId(), gameId);
		VisButton row = new VisButton();
		row.pad(16, 24, 16, 24).defaults().space(16);
		if (playerList.getChildren().size > 0) {
			// The separator spans both columns, the player row and the invite button.
			playerList.add(new VisImage("gradient_separator")).fillX().colspan(2).row();
		}
		playerList.add(UI.applyPlayerRowButton(row, player, bin, callback)).growX();
		playerList.add(UI.createImageButton("ic_add", () -> {
			new InviteCallback(player.getPlayerId()).call();
			// The invited player is dropped from the local map and the list is rebuilt, so the row
			// disappears without a server round trip.
			pds.remove(player.getPlayerId());
			updatePlayerList();
		})).padRight(24).row();
	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		if (oldStage == stage) return;
		if (getStage() == null) {
			// This dialog installs no table handlers, so releasing the row resources is the only
			// cleanup.
			bin.dispose();
		}
	}
}
