/*
 * Places a slot's attribute panel and point label around the avatar. Landscape puts the label
 * right of top slots and below all others. Portrait puts it left of right slots and right of all
 * others.
 */
package com.tellelor.game.core.tamcuc;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;
import com.tellelor.game.ui.PlayerImpl;

public class TCTableSlot extends PCTableSlot {
  public TCTableSlot(byte aSlotId, PCCardSlot aProps) {
    super(aSlotId, aProps);
  }

  @Override
  public void updateAttrPosition(Group aAttrPanel) {
    aAttrPanel.setPosition(0, -36, Align.center);
  }

  @Override
  public void updatePointLabelPosition() {
    float x = 0, y = 0;
    
    if (GU.landscapeMode()) {
      switch (getPlacement()) {
      case "t":
        // The 24-pixel gap is added to the avatar half-size, so the label never overlaps it.
        x = PlayerImpl.expectedHW + 24;
        break;
      default:
        y = PlayerImpl.avatarHSize + 24;
        break;
      }
    } else {
      switch (getPlacement()) {
      case "r":
        x = -(PlayerImpl.expectedHW + 24);
        break;
      default:
        x = PlayerImpl.expectedHW + 24;
        break;
      }
    }

    getPointLabel().setPosition(x, y, Align.center);
  }
}
