/*
 * Hosts a stack of TabbedPanel pages in one dialog. showPanel pushes and shows a page, and
 * hideCurrentPanel pops back to the previous one. A back button in the title table appears while
 * more than one page is stacked. Panels draw their tabs into the cell that held the title label
 * and their content into the sized cell made in createUI.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImageButton;

import java.util.LinkedList;

public abstract class TabbedDialog extends AppDialog {
	public final LinkedList<TabbedPanel> panels = new LinkedList<TabbedPanel>();
	public Cell<?> tabContainerCell, contentCell;
	public VisImageButton backButton;

	public TabbedDialog () {
		super("", true);
		backButton = new VisImageButton("back-window");
		backButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				hideCurrentPanel();
			}
		});
		backButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Stops the touch-down from travelling past the button to its ancestors.
				event.cancel();
				return true;
			}
		});
		backButton.setSize(backButton.getStyle().up.getMinWidth(), backButton.getStyle().up.getMinHeight());
		backButton.setPosition(-10, 36, Align.left);
		// Panels put their tab container into this cell, replacing the title label.
		tabContainerCell = getTitleTable().getCell(getTitleLabel());
	}

	@Override
	protected void createUI(Table table) {
		// The content area is 800 by 460 in landscape and 520 by 520 otherwise.
		contentCell = table.add().size(GU.landscapeMode() ? 800 : 520, GU.landscapeMode() ? 460 : 520);
		getButtonsTable().pad(0);
		table.padTop(6);
	}

	protected boolean isShowBackButton() {
		return true;
	}

	public void showPanel(TabbedPanel panel) {
		synchronized (panels) {
			panels.add(panel);
			panel.show(this);
			if (panels.size() > 1 && isShowBackButton()) {
				getTitleTable().addActor(backButton);
			} else {
				backButton.remove();
			}
		}
	}

	public void hideCurrentPanel() {
		synchronized (panels) {
			// The first page is never popped, so the stack always keeps at least one entry.
			if (panels.size() <= 1)
				return;
			panels.removeLast();
			panels.getLast().show(this);
			if (panels.size() > 1) {
				getTitleTable().addActor(backButton);
			} else {
				backButton.remove();
			}
		}
	}
}
