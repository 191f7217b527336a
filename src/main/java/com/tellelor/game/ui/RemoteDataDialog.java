/*
 * A dialog that hosts one RemoteDataPanel at a fixed size, 800 by 460 in landscape or 520 by 520
 * otherwise. It starts the panel's data load while building the content, and a load failure goes
 * to GU.handleException instead of propagating.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.tellelor.game.GU;

public class RemoteDataDialog extends AppDialog {
	private final RemoteDataPanel panel;

	public RemoteDataDialog(String title, RemoteDataPanel panel) {
		super(title, true);
		this.panel = panel;
	}

	public RemoteDataDialog(String title, Window.WindowStyle style, RemoteDataPanel panel) {
		super(title, style);
		this.panel = panel;
	}

	@Override
	protected void createUI(Table contentTable) {
		contentTable.add(this.panel).size(this.getContentWidth(), this.getContentHeight());
		try {
			this.panel.loadData();
		} catch (Exception e) {
			GU.handleException(e);
		}
	}

	public int getContentWidth() {
		return GU.landscapeMode() ? 800 : 520;
	}

	public int getContentHeight() {
		return GU.landscapeMode() ? 460 : 520;
	}
}
