/*
 * An image button that builds its dropdown through the factory on the first click and toggles it
 * on every click. When the button leaves its stage, any dropdown it built is hidden.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisImageButton;

public class DropdownButton extends VisImageButton {
	private Dropdown dropdown;

	public DropdownButton(Drawable drawable, DropdownFactory dropdownFactory) {
		super(drawable);
		setSize(drawable.getMinWidth(), drawable.getMinHeight());
		GU.addClickCallback(this, () -> {
			synchronized (this) {
				// Built once, then reused for every later toggle.
				if (dropdown == null)
					dropdown = dropdownFactory.create(this);
				dropdown.toggleVisibility();
			}
		});
	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		if (oldStage == stage) return;

		if (getStage() == null) {
			if (dropdown != null)
				dropdown.hide();
		}
	}
}
