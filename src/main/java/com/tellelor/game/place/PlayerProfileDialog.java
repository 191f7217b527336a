/*
 * Builds a modal profile dialog: it parses a PlayerProfile from the message and shows it in a
 * PlayerProfilePanel. If the profile has any game record, the title becomes the first record's
 * level name, flanked by two pulsing level images. The dialog owns the DisposableBin shared by the
 * profile and the panel, and releases it when the dialog leaves its stage.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.callback.ArgCallback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.util.DisposableBin;
import com.kotcrab.vis.ui.widget.VisImage;

import java.util.LinkedList;

public class PlayerProfileDialog extends AppDialog {
	private final PlayerProfilePanel profilePanel;
	private final DisposableBin bin = new DisposableBin();
	private VisImage levelImageL, levelImageR;

	public PlayerProfileDialog(final long friendId, final InboundMessage m, final ArgCallback<Boolean> friendStatusCallback, String string)
		throws Exception {
		super(GU.getString("PLAYER_PROFILE"), false);
		getButtonsTable().pad(0);
		final PlayerProfile playerProfile = new PlayerProfile(friendId, m, bin);
		playerProfile.setFriendStatusCallback(friendStatusCallback);
		profilePanel = new PlayerProfilePanel(playerProfile, string, bin);
		// Only the first record is used; with no records the default title stays and the level
		// images stay null.
		PlayerProfile.GameRecord record = null;
		final LinkedList<PlayerProfile.GameRecord> list = playerProfile.getGameRecords();
		if (!list.isEmpty()) {
			record = list.get(0);
		}
		if (record != null) {
			Drawable l = GU.getLevelDrawable(record.level);
			levelImageL = new VisImage(l);
			levelImageR = new VisImage(l);
			levelImageL.setOrigin(Align.center);
			levelImageR.setOrigin(Align.center);
			// Each image grows to 1.25 times its size over half a second, shrinks back, and
			// repeats until removed.
			levelImageL.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(1.25f, 1.25f, 0.5f),
				Actions.scaleTo(1, 1, 0.5f)
			)));
			levelImageR.addAction(Actions.forever(Actions.sequence(
				Actions.scaleTo(1.25f, 1.25f, 0.5f),
				Actions.scaleTo(1, 1, 0.5f)
			)));
			Label titleLabel = getTitleLabel();
			Table titleTable = getTitleTable();
			titleLabel.setText(record.levelName);
			// Adds 72 to the preferred width so there is room for the images that resize places 60
			// units in from each edge of the label.
			titleTable.getCell(titleLabel).minWidth(titleLabel.getPrefWidth() + 72);
			titleTable.addActor(levelImageL);
			titleTable.addActor(levelImageR);
		}
	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		// Disposes only on a real change to no stage, so setting the same stage again does not
		// free resources still in use.
		if (oldStage == stage) return;
		if (getStage() == null) {
			bin.dispose();
		}
	}

	@Override
	protected void createUI(Table content) {
		// Lays out the panel before adding it, so its size is known when the content table is laid
		// out.
		profilePanel.layoutUI(true);
		content.pad(0).defaults().space(0);
		content.add(profilePanel);
	}

	@Override
	public void resize(boolean immediately) {
		super.resize(immediately);
		// The placement is posted to run later so the title label has its laid-out bounds. Both
		// images share the label's vertical centre plus 1, and the null check skips profiles with
		// no game record.
		if (immediately && levelImageL != null) {
			GU.postRunnable(() -> {
				Label titleLabel = getTitleLabel();
				float y = titleLabel.getY() + titleLabel.getHeight() / 2 + 1;
				levelImageL.setPosition(titleLabel.getX() + 60, y, Align.center);
				levelImageR.setPosition(titleLabel.getX() + titleLabel.getWidth() - 60, y, Align.center);
			});
		}
	}
}
