/*
 * Positions a blackjack seat's attribute group level with the seat's first card line, centring it
 * on the table axis or beside the line.
 */
package com.tellelor.game.core.playingcard.blackjack;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCTableSlot;

public class BlackJackTableSlot extends PCTableSlot {

  public BlackJackTableSlot(byte seatPosition, PCCardSlot pcs) {
    super(seatPosition, pcs);
  }

  @Override
  public void updateAttrPosition(Group table) {
    PCCardSlot pcs = getCardSlot();
    String placement = pcs.getPlacement();
    
    PCCardLine l0 = (PCCardLine) pcs.getLines().getFirst();
    float x
        , y = l0.getY()
        ;

    // Bottom, centre and top seats keep the group on x = 0.
    if (placement.equals("b") || placement.equals("c") || placement.equals("t")) {
      x = 0;
    } else {
      // Scaled width of the first card line; the attribute is shifted by half of it toward the inside
      float maxW = (getPlacement().equals("b") || getPlacement().equals("t")? pcs.cs.sScale : pcs.cs.xsScale)*l0.getComputedW()
          ;
      // Example: line x 100, computed width 80 and scale 0.5 give maxW 40. A left seat then puts
      // the group at x = 120, a right seat at x = 80.
      x = placement.equals("bl") || placement.equals("l") || placement.equals("tl")
          ? l0.getX() + maxW/2
          : l0.getX() - maxW/2;
    }
    // Align.center puts the group's centre, not its corner, at (x, y).
    table.setPosition(x, y, Align.center);
  }

  
}
