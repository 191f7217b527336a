/*
 * Builds a panel whose tab buttons select content made on demand by createTabPanel, and remembers
 * the selected tab per panel name in App preferences. getTabContainer builds the buttons lazily,
 * and a tab click or changeTab calls loadContent. loadContent places tabs and content in this
 * table's own cells or, after show with a dialog, in that dialog's cells. When opened from a
 * dialog, panels that report showExclusiveInTabbedDialog are pushed onto the dialog's page stack
 * on click instead of being embedded.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.App;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

public abstract class TabbedPanel extends VisTable {
	private String currentTabName;
	private Actor currentTabPanel;
	private final String panelName, defaultTabName;
	private ButtonGroup<VisTextButton> tabGroup;
	private Table tabContainer;
	private TabbedDialog dialog;
	private int tabPosition;
	private Cell<?> tabContainerCell, contentCell;

	public TabbedPanel(String panelName, String title, String defaultTabTitle) {
		this(panelName, title, defaultTabTitle, Align.top);
	}

	public TabbedPanel(String panelName, String title, String defaultTabTitle, int align) {
		this.tabPosition = align;
		defaults().space(12);
		// Tabs come before content for top, left, topLeft and bottomLeft, and content comes first
		// otherwise. Corner values keep both in one row with the tab cell pinned to the top or
		// bottom. Every other value starts a new row, so Align.left stacks the tabs above the
		// content.
		boolean change = align == Align.top || align == Align.left || align == Align.topLeft || align == Align.bottomLeft;
		if (change) {
			tabContainerCell = add();
		} else {
			contentCell = add().grow();
		}
		switch (align) {
		case Align.topLeft:
			tabContainerCell.top();
			break;
		case Align.topRight:
			break;
		case Align.bottomLeft:
			tabContainerCell.bottom();
			break;
		case Align.bottomRight:
			break;
		default:
			row();
		}
		if (change) {
			contentCell = add().grow();
		} else {
			tabContainerCell = add();
			if (align == Align.topRight) tabContainerCell.top();
			if (align == Align.bottomRight) tabContainerCell.bottom();
		}
		this.panelName = panelName;
		this.defaultTabName = defaultTabTitle;
		// A non-empty title overrides the stored selection, so that tab is picked when the
		// container is first built.
		if (title != null && !title.isEmpty()) App.savePref(panelName, "tabName", title);
	}

	public Table getTabContainer () {
		if (tabContainer != null) return tabContainer;
		// The field is assigned before buildTabContainer runs, so its call back into this method
		// returns the new table instead of recursing.
		tabGroup = new ButtonGroup<VisTextButton>();
		tabContainer = new Table();
		String tabName = App.getPref(panelName, "tabName");
		if (tabName == null || tabName.isEmpty()) tabName = defaultTabName;
		buildTabContainer(tabName);
		return tabContainer;
	}

	protected void buildTabContainer(String selectedTabName) {
		Table tabContainer = getTabContainer();
		tabContainer.clearChildren();
		tabGroup.clear();
		// Only top and bottom lay the tabs out in a row; any other position gives each tab its own
		// row.
		boolean horizontal = tabPosition == Align.top || tabPosition == Align.bottom;
		for (String s : getTabNames()) {
			addTab(tabContainer, s);
			if (!horizontal) tabContainer.row();
		}
		for (VisTextButton button : tabGroup.getButtons()) {
			// Button names are tab names, set in addTab, so the saved or default name decides
			// which button is checked.
			if (button.getName().equals(selectedTabName)) {
				button.setChecked(true);
				break;
			}
		}
		if (showExclusiveInTabbedDialog()) {
			tabContainer.defaults().space(0);
			tabContainer.background(GU.getDrawable("bg_tab"));
		} else {
			tabContainer.defaults().space(0);
			Drawable dash = GU.getDrawable("dash");
			VisImage img = new VisImage(dash);
			img.setSize(dash.getMinWidth(), dash.getMinHeight());
			img.setPosition(tabContainer.getMinWidth() / 2, 0, Align.top);
			tabContainer.addActor(img);
		}
	}

	private void addTab(Table tabContainer, String tabName) {
		String text = getTabTitle(tabName);
		VisTextButton.VisTextButtonStyle style = new VisTextButton.VisTextButtonStyle();
		if (showExclusiveInTabbedDialog()) {
			style.checked = GU.getDrawable("btn_tab_green");
			style.font = GU.getFont("medium");
			style.fontColor = Color.GRAY;
			style.checkedFontColor = Color.WHITE;
		} else {
			style.checked = GU.getDrawable("btn_cyan_tab_select");
			style.up = GU.getDrawable("btn_cyan_tab");
			style.font = GU.getFont("small");
			style.fontColor = Color.WHITE;
			style.checkedFontColor = Color.BLACK;
		}
		final VisTextButton button = new VisTextButton(text, style);
		// The name links the button to its tab for changeTab's findActor and for loadContent's
		// lookup of the checked tab.
		button.setName(tabName);
		GU.addClickCallback(button, () -> {
			loadContent(true);
			// currentTabName is null after loadContent clears an exclusive tab, and then no
			// selection is saved.
			if (currentTabName == null) return;
			App.savePref(panelName, "tabName", currentTabName);
		});
		Cell<?> c = tabContainer.add(button);
		if (showExclusiveInTabbedDialog()) {
			c.size(204, 57);
		} else {
			c.size(172, 38);
		}
		tabGroup.add(button);
	}

	protected String getTabTitle(String tabName) {
		// Looks up a panel-qualified string first and then the bare tab name: for panel shop and
		// tab items, that is shop.items and then items.
		String title = GU.getString(panelName + "." + tabName);
		if (title == null || title.isEmpty()) title = GU.getString(tabName);
		return title;
	}

	public void changeTab(String tabName) {
		if (tabName == null || tabName.isEmpty()) return;
		Button b = (Button) getTabContainer().findActor(tabName);
		if (b != null) {
			b.setChecked(true);
			loadContent();
		}
	}

	public void show(TabbedDialog dialog) {
		this.dialog = dialog;
		loadContent();
	}

	public void loadContent() {
		loadContent(false);
	}

	public void loadContent(boolean click) {
		// While hosted by a dialog, the dialog's title and content cells replace this table's own
		// cells.
		Cell tabContainerCell = this.dialog != null ? this.dialog.tabContainerCell : this.tabContainerCell;
		Cell contentCell = this.dialog != null ? this.dialog.contentCell : this.contentCell;
		tabContainerCell.setActor(getTabContainer());
		tabContainerCell.fill(false);
		if (dialog != null && !showExclusiveInTabbedDialog()) {
			tabContainerCell.padTop(140);
			contentCell.padTop(60);
		}
		if (tabGroup.getChecked() == null) return;
		String tabName = tabGroup.getChecked().getName();
		// Reselecting the current tab reuses the cached panel. The exception is an exclusive
		// panel, which lives as its own dialog page: its selection and content are cleared, as
		// happens when the back button reshows this panel.
		if (currentTabName != null && currentTabName.equals(tabName)) {
			if ((currentTabPanel instanceof TabbedPanel) && ((TabbedPanel)currentTabPanel).showExclusiveInTabbedDialog()) {
				currentTabName = null;
				tabGroup.uncheckAll();
				contentCell.setActor(null);
			} else
				contentCell.setActor(currentTabPanel);
		} else {
			GU.safeInvoke(() -> {
				Actor panel = createTabPanel(tabName);
				if (this.dialog != null && panel instanceof TabbedPanel && ((TabbedPanel)panel).showExclusiveInTabbedDialog()) {
					// A click pushes an exclusive panel onto the dialog's stack. A non-click load,
					// such as a reshow, clears the selection instead, so the tab is not left
					// checked.
					if (click) {
						this.dialog.showPanel((TabbedPanel)panel);
						currentTabName = tabName;
						currentTabPanel = panel;
						return;
					} else {
						currentTabName = null;
						tabGroup.uncheckAll();
						contentCell.setActor(null);
						return;
					}
				}
				contentCell.setActor(panel);
				currentTabName = tabName;
				currentTabPanel = panel;
				// A nested non-exclusive panel is shown with no dialog, so it fills its own cells.
				if (panel instanceof TabbedPanel) {
					((TabbedPanel)panel).show(null);
				}
			});
		}
	}

	public abstract Actor createTabPanel(String tabName) throws Exception;

	public String getCurrentTabName() {
		return currentTabName;
	}

	public abstract String[] getTabNames();

	/**
	 * Subclasses return true to open as a separate dialog page with the green tab style instead of
	 * being embedded.
	 */
	public boolean showExclusiveInTabbedDialog() {
		return false;
	}
}
