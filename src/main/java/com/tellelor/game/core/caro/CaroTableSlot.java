/*
 * Player slot that shows a 36 × 36 caro piece near the avatar together with the slot's point
 * label, starting at zero points. The piece is hidden whenever the slot has no player.
 */
package com.tellelor.game.core.caro;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.core.TableSlotBase;
import com.tellelor.game.ui.Player;
import com.tellelor.game.ui.PlayerImpl;

public class CaroTableSlot extends TableSlotBase {
	public AbstractPiece behalfPiece;
	
	public CaroTableSlot(byte id, AbstractPiece behalfPiece) {
		super(id);
		
		setPoint(0);
		this.behalfPiece = behalfPiece;
		behalfPiece.setSize(36, 36);
		// place the piece at the lower-left of the avatar
		float R = (PlayerImpl.avatarHSize + 2);
		// The angle -0.75π is 225°, so both offsets are -R·√2/2 from the slot's origin;
		// Align.center puts the piece's centre on that point.
		this.behalfPiece.setPosition(R * MathUtils.cos(-0.75f*MathUtils.PI),
							R * MathUtils.sin(-0.75f*MathUtils.PI), Align.center);
		this.addActor(behalfPiece);
		this.addActor(getPointLabel());
	}
	
	@Override
	public Player setPlayer(Player player) throws Exception {
		// The piece is hidden before the base class takes the player, so an emptied slot shows no
		// symbol.
		behalfPiece.setVisible(player != null);
		return super.setPlayer(player);
	}

}
