/*
 * Resize hook: in AppDialog, true rebuilds the layout and false only recentres it.
 */
package com.tellelor.game.ui;

public interface AppResizeAware {
	void resize(boolean layout);
}
