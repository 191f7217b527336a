/*
 * Shows the top scorers of one game, whose id is given to the constructor and sent with the
 * request. The flow matches the rich-player list: show sends the request, the reply rebuilds the
 * rows, and only then is the parent show called. Each row opens the player's profile for this
 * game. Row resources go into a bin that is disposed when the dialog leaves its stage.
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

public class TopScoreDialog extends AppDialog {
	private final VisTable topScoreList = new VisTable();
	private final DisposableBin bin = new DisposableBin();
	private final String gameId;

	public TopScoreDialog(String gameId) {
		super(GU.getString("TOP_SCORE"), false);
		this.gameId = gameId;
	}

	@Override
	public VisDialog show(final Stage stage, final Runnable s) {
		try {
			final OutboundMessage o = new OutboundMessage("TOP_SCORE_PLAYER");
			// The game id is the only request field, so the ranking returned is for that game
			// alone.
			o.writeAscii(gameId);
			GU.send(o, new ResponseProcessor() {
				@Override
				public void process(InboundMessage i) throws Exception {
					topScoreList.clearChildren();

					// As a signed byte, a count over 127 reads negative and yields an empty list.
					final byte count = i.readByte();
					for (byte p = 0; p < count; p++) {
						long userId = i.readLong();
						String nickName = i.readString();
						boolean vip = i.readByte() == 1;
						long score = i.readLong();
						// The level arrives as a short but is narrowed to a byte, so values above
						// 127 wrap; for example, 200 becomes -56.
						byte level = (byte) i.readShort();
						// Skips an unused byte so that the gender and avatar reads stay aligned.
						i.readByte();
						boolean male = i.readByte() == 1;
						String avatarPath = i.readAscii();

						addTopScorePlayer(topScoreList, userId, nickName, vip, avatarPath, male, score, level, p + 1);
					}

					topScoreList.pack();
					// Calls AppDialog.show directly so this override does not send the request
					// again.
					TopScoreDialog.super.show(stage, s);
				}
			}, true, true);
		} catch (Exception e) {
			// If building or sending the request throws, the error goes to GU.handleException; the
			// method still returns this, but the dialog is not shown.
			GU.handleException(e);
		}
		return this;
	}

	@Override
	protected void createUI(Table root) {
		getButtonsTable().pad(0.0f);
		getContentTable().pad(0.0f);

		VisScrollPane scrollPane = new VisScrollPane(topScoreList);
		scrollPane.setScrollingDisabled(true, false);

		root.add(scrollPane)
				.pad(16.0f, 0.0f, 16.0f, 0.0f)
				.size(480.0f, Math.min(GU.landscapeMode() ? 480.0f : 720.0f, topScoreList.getHeight()));
	}

	private void addTopScorePlayer(VisTable root, long playerId, String nickName, boolean hasVipAccount, String avatarPath, boolean male, long score, byte level, int position) {
		final PlayerData playerData =
				new PlayerData(playerId, nickName, male, avatarPath, hasVipAccount);
		playerData.setScore(score);
		playerData.setLevel(level);
		// Unlike the rich list, the profile callback gets the game id, so the profile can be
		// opened in that game's context.
		final ShowProfileCallback callback = new ShowProfileCallback(playerData.getPlayerId(), gameId);

		VisLabel positionLabel = new VisLabel(String.valueOf(position), "b-tiny", new Color(0xFFFFFFFF));
		Label.LabelStyle ls = positionLabel.getStyle();
		// Ranks 1 to 3 get distinct badges, and every rank from 4 on uses ic_top_4_badge.
		ls.background = GU.getDrawable("ic_top_" + Math.min(position, 4) + "_badge");
		positionLabel.setAlignment(Align.center);

		VisButton button = new VisButton();
		button.pad(16.0f, 24.0f, 16.0f, 24.0f).defaults().space(16.0f);
		button.add(positionLabel).size(ls.background.getMinWidth(), ls.background.getMinHeight());

		// Separators go only between rows, never above the first one.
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
		// The bin is disposed only on a real change to no stage.
		if (oldStage == stage) return;
		if (getStage() == null) {
			bin.dispose();
		}
	}
}
