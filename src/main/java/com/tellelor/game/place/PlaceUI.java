/*
 * Root scene2d group of a place's UI; its abandoned flag, set by Place.localeChanged during
 * rebuilds, is exposed to VisUI through FocusContainer.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.kotcrab.vis.ui.FocusContainer;

public class PlaceUI extends Group implements FocusContainer {
	private boolean abandoned;
	
	@Override
	public boolean isAbandoned() {
		return abandoned;
	}

	public void setAbandoned(final boolean abandoned) {
		this.abandoned = abandoned;
	}
}
