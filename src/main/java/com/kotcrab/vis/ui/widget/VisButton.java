package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.kotcrab.vis.ui.VisUI;

/**
 * A container button whose style comes from VisUI's skin, the counterpart of gdx's Button the way
 * VisImageButton is of ImageButton.
 */
public class VisButton extends Button {
	public VisButton() {
		// The style is looked up by name in VisUI's skin, so VisUI must be loaded before this
		// runs.
		this("default");
	}

	public VisButton(String styleName) {
		super(VisUI.getSkin(), styleName);
	}

	public VisButton(ButtonStyle style) {
		super(style);
	}
}
