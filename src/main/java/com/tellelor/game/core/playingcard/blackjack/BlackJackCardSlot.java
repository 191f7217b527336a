/*
 * Places a blackjack seat's card line around the player according to the seat placement code,
 * scaling it and moving it to the player's outer side.
 */
package com.tellelor.game.core.playingcard.blackjack;

import com.tellelor.game.core.pc.PCCardLine;
import com.tellelor.game.core.pc.PCCardSlot;
import com.tellelor.game.core.pc.PCCardSprite;
import com.tellelor.game.ui.PlayerImpl;

public class BlackJackCardSlot extends PCCardSlot {

  public BlackJackCardSlot(PCCardSprite cs, byte seatPosition,
      boolean dynamicCardNum, boolean wantKnowIfBecomeMine) {
    super(cs, seatPosition, dynamicCardNum, wantKnowIfBecomeMine);
  }
  @Override
  protected void applyPosition(byte numCard, PCCardLine l0, boolean animate) {
    String placement = getPlacement();
    // Only the bottom and top seats use the larger scale. Every other placement gets the
    // extra-small one.
    l0.setScale(placement.equals("b") || placement.equals("t")? cs.sScale : cs.xsScale, animate);
    // Place the title below the cards
    l0.setTitleY(-(cs.hh - 16));

    // The line is added as an actor before the switch, so an unknown placement still adds it
    // without moving it.
    this.addActor(l0);
    switch (placement) {
    case "t":
      // Top seats push the line toward negative y by the player's half height plus half a small
      // card plus 20.
      l0.setPosition(0
          , -(PlayerImpl.expectedHH + cs.sHH + 20)
          , animate);
      l0.update(false, cs.hw*2.5f, 0, cs.w
          , 0, 1);
      break;
    case "bl":
    case "l":
    case "tl":
      // Left-side seats shift toward positive x by the player's half width plus two extra-small
      // half widths. Right-side seats mirror this with a negative offset.
      l0.setPosition(PlayerImpl.expectedHW + cs.xsHW*2
          , 0
          , animate);
      l0.update(false, cs.hw*2.5f, 0, cs.w
          , 0, 1);
      break;
    case "br":
    case "r":
    case "tr":
      l0.setPosition(-(PlayerImpl.expectedHW + cs.xsHW*2)
          , 0
          , animate);
      l0.update(false, cs.hw*2.5f, 0, cs.w
          , 0, 1);
      break;
    case "b":
      l0.setPosition(0
          , PlayerImpl.expectedHH + cs.sHH + 20
          , animate);
      l0.update(false, cs.hw*2.5f, 0, cs.w
          , 0, 1);
      break;
    case "c":
      l0.setPosition(0
          , 0
          , animate);
      // The centre placement passes zeros where the other placements pass spacing values.
      l0.update(false, 0, 0, 0
          , 0, 1);
      break;
    default:
      break;
    }
  }
}
