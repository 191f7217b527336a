/*
 * Builds the Dropdown a DropdownButton opens, called on its first click.
 */
package com.tellelor.game.ui;

public interface DropdownFactory {
	Dropdown create(DropdownButton button);
}
