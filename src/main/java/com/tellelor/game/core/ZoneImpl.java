/*
 * Opens a game zone and shows the details dialog for one of its tables. doOpen waits for
 * fillBetAmt to load the bet amounts, then picks a table builder by zone id and hands off to the
 * superclass open. showTableDialog asks the server for one table's data, reads players,
 * attributes, table type and bet index from the reply in that order, and builds a dialog offering
 * to play, watch or cancel. tableCount is shared by every dialog this zone opens, and the player
 * actors are collected in a DisposableBin that is freed when the dialog leaves the stage.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.place.Place;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ZoneImpl extends Zone {

	private int tableCount;

	public ZoneImpl(String id, Place parent) {
		super(id, parent);
	}

	@Override
	protected void doOpen(String data, Callback callback, boolean reconnect) throws Exception {
		// Builder selection and the superclass open both run inside the callback given to
		// fillBetAmt, so tb is assigned before super.doOpen is called and betAmounts is ready for
		// the dialog's later lookups.
		fillBetAmt(() -> {
			String id = getId();
			// An id that matches no case leaves tb unchanged.
			switch (id) {
			case "mystery_xiangqi":
			case "xiangqi":
				tb = new com.tellelor.game.core.xiangqi.TableBuilder(this);
				break;
			case "othello":
				tb = new com.tellelor.game.core.othello.TableBuilder(this);
				break;
			case "tamcuc":
				tb = new com.tellelor.game.core.tamcuc.TableBuilder(this);
				break;
			case "maubinh":
				tb = new com.tellelor.game.core.playingcard.maubinh.TableBuilder(this);
				break;
			// The ids "0" and "1" are numeric strings; they select the phom and tienlen builders
			// respectively.
			case "0":
				tb = new com.tellelor.game.core.playingcard.phom.TableBuilder(this);
				break;
			case "blackjack":
				tb = new com.tellelor.game.core.playingcard.blackjack.TableBuilder(this);
				break;
			case "1":
				tb = new com.tellelor.game.core.playingcard.tienlen.TableBuilder(this);
				break;
			case "chan":
				tb = new com.tellelor.game.core.chan.TableBuilder(this);
				break;
			case "xito":
				tb = new com.tellelor.game.core.playingcard.xito.TableBuilder(this);
				break;
			case "sam":
				tb = new com.tellelor.game.core.playingcard.sam.TableBuilder(this);
				break;
			case "caro":
				tb = new com.tellelor.game.core.caro.TableBuilder(this);
				break;
			case "chess":
				tb = new com.tellelor.game.core.chess.TableBuilder(this);
				break;
			case "checkers":
				tb = new com.tellelor.game.core.checkers.TableBuilder(this);
				break;
			case "weiqi":
				tb = new com.tellelor.game.core.weiqi.TableBuilder(this);
				break;
			case "poker":
				tb = new com.tellelor.game.core.playingcard.poker.TableBuilder(this);
				break;
			}
			super.doOpen(data, callback, reconnect);
		});
	}

	@Override
	protected void layoutUI(boolean afterLogin) {

	}

	/**
	 * Every child place of a zone is a RoomImpl.
	 */
	@Override
	public Place createChildPlace(String id) {
		return new RoomImpl(id, this);
	}

	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public void showTableDialog(String room, short tableIndex, boolean playing, String name, String title)
			throws Exception {
		// At most five table dialogs can be open at once; further calls return quietly without
		// sending a request. The slot is taken here and released in the dialog's remove.
		if (tableCount >= 5) {
			return;
		}
		tableCount++;

		// get table data
		OutboundMessage msg = new OutboundMessage("GET_TABLE_DATA");
		// The key joins the path with dots, e.g. zone "caro", room "r1" and table 3 give
		// "Lobby.caro.r1.3".
		msg.writeAscii("Lobby." + getId() + "." + room + "." + tableIndex);

		GU.send(msg, new ResponseProcessor() {
			@Override
			public void process(InboundMessage msg) throws Exception {
				// player list
				VisTable playerList = new VisTable();
				playerList.defaults().space(8);

				// The reply is read strictly in order: gm id, player count, one record per player,
				// attribute count and pairs, table type, bet index. Reordering any read would
				// shift every field after it.
				long gm = msg.readLong();
				byte count = msg.readByte();

				// Each PlayerImpl is put in this bin so that all of them are disposed together in
				// setStage once the dialog leaves the stage.
				DisposableBin bin = new DisposableBin();
				for (int i = 0, col = 0; i < count; i++) {
					long id = msg.readLong();
					String pname = msg.readString();
					String avatarId = msg.readAscii();
					short avatarUrl = msg.readShort();
					// Gender is read only to advance past that byte.
					@SuppressWarnings("unused") byte gender = msg.readByte();
					long currentBalance = msg.readLong();
					long currentStar = msg.readLong();
					long prevBalance = msg.readLong();
					byte vipPoint = msg.readByte();

					PlayerImpl player = new PlayerImpl(id, pname, true,
							Player.determineAvatar(avatarId, avatarUrl),
							prevBalance, vipPoint, currentBalance, currentStar, gm == id);
					bin.put(player);

					// add player layout
					VisButton button = new VisButton("btn_player");
					GU.addClickCallback(button, new ShowProfileCallback(id, ZoneImpl.this.getId()));
					button.add(player);

					// The grid is three buttons wide: col resets after the third, so five players
					// give rows of 3 and 2.
					if (col >= 3) {
						playerList.row();
						col = 0;
					}

					// The top padding is reduced and the bottom padding raised by
					// PlayerImpl.textHeight, shifting the player's content within the button.
					button.pad(-PlayerImpl.textHeight + 12, 24, PlayerImpl.textHeight + 12, 24);
					playerList.add(button);
					col++;
				}

				// Packing fixes the grid's width now, because the scroll pane below is sized from
				// playerList.getWidth().
				playerList.pack();

				// analyze table attributes
				Map<String, String> attrs = new LinkedHashMap<>();
				byte attrCount = msg.readByte();

				for (int i = 0; i < attrCount; i++) {
					String key = msg.readAscii();
					String value = msg.readString();
					attrs.put(key, value);
				}

				byte type = msg.readByte();
				byte betIndex = msg.readByte();

				// build ui
				Table attrList = new VisTable() {
					// The title_bg drawable is painted across the table's full bounds before its
					// children, so it sits behind the labels.
					private final Drawable bg = GU.getDrawable("title_bg");

					@Override
					public void draw(Batch batch, float parentAlpha) {
						bg.draw(batch, getX(), getY(), getWidth(), getHeight());
						super.draw(batch, parentAlpha);
					}
				};
				attrList.pad(12, 4, 12, 4).defaults().space(12);
				// Empty growing cells at both ends, this one and the one added after the
				// attributes, push the icon labels toward the middle.
				attrList.add().growX();

				// bet amount
				addAttr(attrList, "betAmt", StringUtil.formatMoney(betAmounts.get(betIndex).intValue()));

				// other attrs
				for (Map.Entry<String, String> en : attrs.entrySet()) {
					String k = en.getKey();

					// entranceValue and formattedName are never shown in the list.
					if (k.equals("entranceValue") || k.equals("formattedName")) {
						continue;
					}

					String v = en.getValue();

					// The builder turns a key and value into display text; null or empty text
					// hides the attribute. The icon is still named from the original key,
					// en.getKey().
					k = tb.getAttrDesc(k, v);
					if (k != null && !k.isEmpty()) {
						addAttr(attrList, en.getKey(), k);
					}
				}

				// boxing
				if (type == 2) {
					addAttr(attrList, "boxing", GU.getString("PUBLIC_TABLE"));
				}

				attrList.add().growX();

				AppDialog dialog = new AppDialog(title, true) {
					@Override
					protected void createUI(Table content) {
						// The required balance is the entrance rate times the bet, e.g. rate 10
						// and bet 1,000 need 10,000. Currency 0 checks the chip balance and any
						// other currency checks the star balance. ENTER_PLAY is offered only when
						// that balance is enough.
						double mystake = GU.getCPlayer().getEntranceRate();
						double min = mystake * betAmounts.get(betIndex).intValue();

						if (GU.getCPlayer().getCurrency() == 0) {
							if (GU.getCPlayer().getChipAvailableBalance() >= min) {
								addButton("ENTER_PLAY", 1,
										() -> enterTable(false, room, tableIndex, playing, name, betIndex, type, attrs));
							}
						} else {
							if (GU.getCPlayer().getStarAvailableBalance() >= min) {
								addButton("ENTER_PLAY", 1,
										() -> enterTable(false, room, tableIndex, playing, name, betIndex, type, attrs));
							}
						}
						addButton("ENTER_VIEW", 1,
								() -> enterTable(true, room, tableIndex, playing, name, betIndex, type, attrs));
						addButton("CANCEL", 0, null);

						// The negative pad stretches the attribute strip over the dialog's content
						// padding.
						content.add(attrList).pad(-18).padBottom(12).growX().row();

						// Up to three players fit on one row and are shown directly. More go into
						// a pane that scrolls only vertically, has a fixed height of 208 and takes
						// the packed grid's width.
						if (count <= 3) {
							content.add(playerList);
						} else {
							VisScrollPane pane = new VisScrollPane(playerList);
							pane.setScrollingDisabled(true, false);
							content.add(pane).width(playerList.getWidth()).height(208).align(Align.left);
						}
					}

					@Override
					protected void result(Object v) {
						// ENTER_VIEW enters in view mode and ENTER_PLAY enters as a player; any
						// other value does nothing here.
						if ("ENTER_PLAY".equals(v) || "ENTER_VIEW".equals(v)) {
							try {
								enterTable("ENTER_VIEW".equals(v), room, tableIndex, playing, name, betIndex,
										type, attrs);
							} catch (Exception e) {
								GU.handleException(e);
							}
						}
					}

					@Override
					public boolean remove() {
						boolean r = super.remove();
						// Releases the slot taken in showTableDialog.
						tableCount--;
						return r;
					}

					@Override
					protected void setStage(Stage stage) {
						// The old stage is captured before the superclass replaces it. The bin is
						// disposed only on a real move from a stage to none; setting the same
						// stage again returns early.
						Stage oldStage = getStage();
						super.setStage(stage);
						if (oldStage == stage) return;
						if (getStage() == null) {
							bin.dispose();
						}
					}
				};
				GU.showDialog(dialog);
			}
		}, true, true);
	}

	/**
	 * A spacer cell is inserted only when the table already holds actors, so spacers separate
	 * labels but don't precede the first one. The empty cell from attrList.add() holds no actor
	 * and is not counted. The icon name is "ic_" followed by name.
	 */
	private Cell<VisLabel> addAttr(Table t, String name, String value) {
		if (t.getChildren().size > 0) {
			t.add();
		}
		return UI.addIconLabel(t, "ic_" + name, value, -1);
	}
}
