/*
 * Lists the players seated at the current game table, one row each, with the points shown on that
 * player's slot. The constructor copies the table's players into an id-keyed map that keeps
 * insertion order, builds the rows, shows itself, and then installs enter and exit handlers on the
 * table. Those handlers update the map and rebuild every row. When the dialog leaves its stage, it
 * clears both handlers and disposes the resources held for the rows.
 */
package com.tellelor.game.core;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.PlayerData;
import com.tellelor.util.DisposableBin;
import com.kotcrab.vis.ui.widget.VisButton;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisScrollPane;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.LinkedHashMap;
import java.util.Map;

public class ListTablePlayerDialog extends AppDialog {
    private final Map<Long, PlayerData> pds = new LinkedHashMap<>();
    private final VisTable playerList = new VisTable();
    private final DisposableBin bin = new DisposableBin();
    private final AbstractGameTable<?> gameTable;
    private final String gameId;

    private ListTablePlayerDialog(String title, AbstractGameTable<?> gameTable) {
        super(title, true);
        this.gameTable = gameTable;
        gameId = gameTable.getCurrentGameId();
        for (PlayerData player : gameTable.getTablePlayers().values()) {
            // Keying by player id means a player who enters again replaces their old entry instead
            // of adding a duplicate.
            pds.put(player.getPlayerId(), player);
        }
        updatePlayerList();
        GU.showDialog(this);
        gameTable.setTablePlayerEnteredHandler(p -> {
            pds.put(p.getPlayerId(), p);
            updatePlayerList();
        });
        gameTable.setTablePlayerExitedHandler(id -> {
            pds.remove(id);
            updatePlayerList();
        });
    }

    private void updatePlayerList() {
        playerList.clearChildren();
        // Resources registered by the previous rows are released before new rows register theirs
        // in the same bin.
        bin.dispose();
        bin.recycle();
        for (PlayerData pd : pds.values()) {
            addPlayer(pd);
        }
        // Size depends on the number of rows, so the window is repacked and recentered on every
        // rebuild.
        pack();
        centerWindow();
    }

    @Override
    protected void createUI(Table content) {
        getButtonsTable().pad(0);
        getContentTable().pad(0);
        VisScrollPane pane = new VisScrollPane(playerList);
        pane.setScrollingDisabled(true, false);
        content.add(pane).pad(16, 0, 16, 0).width(512).maxHeight(GU.landscapeMode() ? 480 : 720);
    }

    public static void show(String title) {
        AbstractGameTable table = GU.currentPlace.findTable();
        // With no table in the current place, no dialog is created.
        if (table == null) {
            return;
        }
        new ListTablePlayerDialog(title, table);
    }

    @Override
    protected void setStage(Stage stage) {
        Stage oldStage = getStage();
        super.setStage(stage);
        // Re-setting the same stage is ignored, so the cleanup runs only on a real change.
        if (oldStage == stage) return;
        if (getStage() == null) {
            // Detaching the handlers stops the table from rebuilding a dialog that is no longer
            // shown.
            gameTable.setTablePlayerEnteredHandler(null);
            gameTable.setTablePlayerExitedHandler(null);
            bin.dispose();
        }
    }

    private void addPlayer(PlayerData player) {
        ShowProfileCallback callback = new ShowProfileCallback(player.getPlayerId(), gameId);
        AbstractTableSlot slot = gameTable.getSlotByPlayerId(player.getPlayerId());
        VisButton row = new VisButton();
        // A player with no slot on the table gets an empty points label.
        VisLabel label = new VisLabel(slot == null ? "" : slot.getPointLabel().getText(), "n-b-large");
        label.setAlignment(Align.right);
        row.add(label).width(68).padRight(8);
        row.pad(16, 24, 16, 24).defaults().space(16);
        // A separator goes before every row except the first.
        if (playerList.getChildren().size > 0) {
            playerList.add(new VisImage("gradient_separator")).fillX().row();
        }
        playerList.add(UI.applyPlayerRowButton(row, player, bin, callback)).growX().row();
    }
}
