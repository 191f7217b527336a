/*
 * Shows the server's ranking of the richest players in a vertically scrolling list, with one
 * clickable row per player that opens that player's profile. show sends the request first and
 * calls the parent show only after the reply is read and the list rebuilt. Each row registers
 * resources with a shared bin, and setStage disposes that bin when the dialog leaves the stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.util.DisposableBin;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisDialog;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

public class TopRichDialog extends AppDialog {
	private final VisTable topRichList = new VisTable();
	private final DisposableBin bin = new DisposableBin();

	public TopRichDialog() {
		super(GU.getString("TOP_RICH"), false);
	}

	@Override
	public VisDialog show(final Stage stage, final Runnable action) {
		// Returns at once; the dialog only goes on screen inside the reply handler, so it never
		// appears if no reply comes.
		GU.send(new OutboundMessage("TOP_RICH_PLAYER"), new ResponseProcessor() {
			@Override
			public void process(InboundMessage i) throws Exception {
				// Clearing first stops rows from an earlier showing from piling up.
				topRichList.clearChildren();

				// count is a signed byte, so a value above 127 reads as negative and the loop adds
				// no rows.
				final byte count = i.readByte();
				for (byte p = 0; p < count; p++) {
					long userId = i.readLong();
					String nickName = i.readString();
					boolean vip = i.readByte() == 1;
					long chipBalance = i.readLong();
					long starBalance = i.readLong();
					// Skips one byte that the rows don't use; each read must stay in the server's
					// order so that later fields line up.
					i.readByte();
					boolean male = i.readByte() == 1;
					String avatarPath = i.readAscii();

					addTopRichPlayer(topRichList, userId, nickName, vip, avatarPath, male, chipBalance, starBalance, p + 1);
				}

				topRichList.pack();
				// The qualified call reaches AppDialog.show and bypasses this override, so no
				// second request is sent.
				TopRichDialog.super.show(stage, action);
			}
		}, true, true);
		return this;
	}

	@Override
	protected void createUI(Table root) {
		getButtonsTable().pad(0.0f);
		getContentTable().pad(0.0f);

		VisScrollPane scrollPane = new VisScrollPane(topRichList);
		scrollPane.setScrollingDisabled(true, false);

		// Height is the list's height capped at 480 in landscape and 720 otherwise; for example, a
		// list 300 high gives 300, and one 900 high in landscape gives 480.
		root.add(scrollPane)
				.pad(16.0f, 0.0f, 16.0f, 0.0f)
				.size(440.0f, Math.min(GU.landscapeMode() ? 480.0f : 720.0f, topRichList.getHeight()));
	}

	private void addTopRichPlayer(VisTable root, long playerId, String nickName, boolean hasVipAccount, String avatarPath, boolean male, long chip, long star, int position) {
		final PlayerData playerData = new PlayerData(playerId, nickName, male, avatarPath, hasVipAccount);
		playerData.setChipBalance(chip);
		playerData.setStarBalance(star);
		final ShowProfileCallback callback = new ShowProfileCallback(playerData.getPlayerId(), null);

		VisLabel positionLabel = new VisLabel(String.valueOf(position), "b-tiny", new Color(0xFFFFFFFF));
		Label.LabelStyle ls = positionLabel.getStyle();
		// The badge is picked by rank capped at 4: ranks 1 to 3 each get their own badge, and rank
		// 4 and below share ic_top_4_badge.
		ls.background = GU.getDrawable("ic_top_" + Math.min(position, 4) + "_badge");
		positionLabel.setAlignment(Align.center);

		VisButton button = new VisButton();
		button.pad(16.0f).defaults().space(16.0f);
		// Sizing the cell to the badge's minimum size keeps the number centred on its badge.
		button.add(positionLabel).padLeft(16.0f).size(ls.background.getMinWidth(), ls.background.getMinHeight());

		// A separator goes only before the second and later rows, so none sits above the first.
		if (root.getChildren().size > 0) {
			root.add(new VisImage("gradient_separator")).fillX().row();
		}

		root.add(UI.applyPlayerRowButton(button,
				playerData, bin, callback))
				.growX().row();
	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		// Re-setting the same stage does nothing; the bin is disposed only when the stage actually
		// changes to null.
		if (oldStage == stage) return;
		if (getStage() == null) {
			bin.dispose();
		}
	}
}
