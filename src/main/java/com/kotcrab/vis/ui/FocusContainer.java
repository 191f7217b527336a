package com.kotcrab.vis.ui;

/**
 * A root group that can own keyboard and scroll focus. It is abandoned while it closes or is
 * rebuilt, and focus is then no longer handed back to it.
 */
public interface FocusContainer {
	/**
	 * Checked before focus is handed back; true means this container is skipped.
	 */
	boolean isAbandoned();
}
