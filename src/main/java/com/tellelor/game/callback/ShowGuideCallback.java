/*
 * Fetches a game's guide text through App.retrieveGameGuide. When the text arrives, it shows it in
 * a dialog as a wrapped label inside a scroll pane, sized 800 by 460 in landscape or a 520 square
 * otherwise.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.VisLabel;

public class ShowGuideCallback implements Callback {

    /**
     * Holds the game name until call() requests the guide.
     */
    String gameName;

    public ShowGuideCallback(String gameName) {
        this.gameName = gameName;
    }

    @Override
    public void call() throws Exception {
        App.retrieveGameGuide(gameName, new ArgCallback<String>() {
            @Override
            public void call(final String content) {
                GU.showDialog(new AppDialog(GU.getString("SHOW_GAME_GUIDE"), true) {

                    @Override
                    protected void createUI(Table main) {
                        VisLabel contentLbl = new VisLabel();
                        contentLbl.setWrap(true);
                        contentLbl.setText(content);
                        final ScrollPane scrollPane = new ScrollPane(contentLbl);

                        // Horizontal scrolling is disabled, so the wrapping label takes the pane's
                        // width and long guides scroll only vertically.
                        scrollPane.setScrollingDisabled(true, false);

                        main.add(scrollPane).size(
                                GU.landscapeMode() ? 800f
                                        : 520f,
                                GU.landscapeMode() ? 460f
                                        : 520f);
                    }
                });
            }

        });
    }
}
