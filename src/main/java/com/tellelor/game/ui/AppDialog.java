/*
 * Base dialog that builds its content lazily. The first time it gets a stage, resize(true) clears
 * both the content and button tables, calls the subclass's createUI, packs and centres it. Later
 * calls to resize(false) only recentre. Result objects map to callbacks held in a map that result
 * consults. An optional remove callback runs just before the dialog is detached.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.tellelor.game.Artist;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.kotcrab.vis.ui.widget.VisDialog;

import java.util.HashMap;
import java.util.Map;

public abstract class AppDialog extends VisDialog implements AppResizeAware {
	/**
	 * Global switch read by Place, BackdropDialog and ExclusiveDialog: while false, close requests
	 * are ignored.
	 */
	public static boolean closable = true;

	/**
	 * Makes setStage build the UI only once, even if the dialog is removed and shown again; an
	 * explicit resize(true) still rebuilds it.
	 */
	private boolean uiCreated = false;
	private Runnable removeCallback;
	private final Map<Object, Callback> callbackMap = new HashMap<>();

	public AppDialog(String title) {
		super(title);
	}

	public AppDialog(String title, String windowStyleName) {
		super(title, windowStyleName);
	}

	public AppDialog(String title, Window.WindowStyle windowStyle) {
		super(title, windowStyle);
	}

	public AppDialog(String title, boolean modal) {
		super(title);
		Artist.processAppDialog(this, modal, true);
	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		// The parent's setStage runs first either way; re-adding to the same stage then returns
		// before any layout work.
		if (oldStage == stage) return;
		if (!uiCreated) {
			resize(true);
			uiCreated = true;
		}
	}

	/**
	 * Shows the dialog; onShown, when given, runs once the show animation has finished.
	 */
	public VisDialog show(Stage stage, Runnable onShown) {
		super.show(stage);
		if (onShown != null) {
			// Actions.after waits for the actions already queued, such as the show fade, before
			// running onShown.
			addAction(Actions.after(Actions.run(onShown)));
		}
		return this;
	}

	public Cell<Table> getContentCell() {
		return getCell(getContentTable());
	}

	public Cell<Table> getButtonsCell() {
		return getCell(getButtonsTable());
	}

	@Override
	public void resize(boolean layout) {
		if (!layout) {
			centerWindow();
			return;
		}
		Table table = getContentTable();
		table.clearChildren();
		getButtonsTable().clearChildren();
		createUI(table);
		pack();
		centerWindow();
	}

	public Button addButton(String text, int buttonId, Callback callback) {
		return addButton(text, buttonId, 160, callback);
	}

	public Button addButton(String text, int buttonId, int width, Callback callback) {
		return Artist.addAppDialogButton(this, text, buttonId, width, callback);
	}

	/**
	 * A later call with an equal key replaces the earlier callback; result looks up whatever
	 * object the dialog reports, so a key that is not in the map yields null.
	 */
	public void addCallback(String resultObject, Callback callback) {
		callbackMap.put(resultObject, callback);
	}

	@Override
	protected void result(Object object) {
		Callback callback = callbackMap.get(object);
		GU.safeInvoke(callback);
	}

	@Override
	public boolean remove() {
		// Runs before super.remove, while the dialog is still attached to its stage.
		if (removeCallback != null) {
			removeCallback.run();
		}
		return super.remove();
	}

	protected abstract void createUI(Table table);

	public Runnable getRemoveCallback() {
		return removeCallback;
	}

	public void setRemoveCallback(Runnable removeCallback) {
		this.removeCallback = removeCallback;
	}
}
