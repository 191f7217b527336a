/*
 * Builds a dialog around a panel generated from a dictionary config node and its arguments. When
 * the generated actor is a tabbed panel and the config has an Exclusive child, it goes inside a
 * TabbedDialog. Otherwise it is placed in a fixed-size AppDialog titled from the config's
 * localized Name. A null config does nothing.
 */
package com.tellelor.game.callback;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.TabbedDialog;
import com.tellelor.game.ui.TabbedPanel;

public class ShowDynamicDialogCallback implements Callback {

    private final DicNode config;
    private final String args[];

    public ShowDynamicDialogCallback(DicNode config, String args[]) {
        this.config = config;
        this.args = args;
    }

    @Override
    public void call() throws Exception {
        if (config == null) {
            return;
        }

        // The actor is created once, before the dialog, and is captured by the anonymous classes
        // below.
        final Actor actor = GU.createDynamicPanel(config, args, 0);
        AppDialog dialog;
        if ((actor instanceof TabbedPanel) && (config.getChild("Exclusive") != null)) {
            dialog = new TabbedDialog() {

                @Override
                protected void createUI(Table main) {
                    // showPanel runs only after the base TabbedDialog layout has been built.
                    super.createUI(main);
                    showPanel((TabbedPanel) actor);
                }
            };
        } else {
            dialog = new AppDialog(GU.getString(config.getString("Name")), false) {

                @Override
                protected void createUI(Table main) {
                    // Landscape gives the panel 800 by 460; other orientations get a 520 square.
                    main.add(actor).size(
                            GU.landscapeMode() ? 800f
                                    : 520f,
                            GU.landscapeMode() ? 460f
                                    : 520f);

                    if (actor instanceof TabbedPanel) {
                        ((TabbedPanel) actor).show(null);
                        main.padTop(12f);
                    }

                    getButtonsTable().pad(0);
                }
            };
        }

        GU.showDialog(dialog);
    }

}
