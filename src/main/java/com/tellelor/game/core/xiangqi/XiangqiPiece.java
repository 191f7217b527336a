/*
 * Models one xiangqi piece whose byte id packs type, side and index; the static codecs build and
 * read that id, and the constructor derives type and slot from it. A piece that is not open shows
 * a per-side back image, while setMystery tints the piece grey or restores white.
 */
package com.tellelor.game.core.xiangqi;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.tellelor.game.GU;
import com.tellelor.game.core.chess.AbstractPiece;

public class XiangqiPiece extends AbstractPiece
{
	public final static byte GENERAL=0;
	public final static byte ADVISOR=1;
	public final static byte ELEPHANT=2;
	public final static byte ROOK=3;
	public final static byte CANNON=4;
	public final static byte HORSE=5;
	public final static byte SOLDIER=6;

	private boolean mystery=false;

	public XiangqiPiece(byte id)
	{
		super(id, decodeType(id), decodeSlotId(id));
	}

	@Override
	public Drawable getDrawable(byte id, byte type, byte slotId)
	{
		if (!isOpen())
			return GU.getDrawable(slotId==0? "xq14":"xq15");

		byte offset=(byte)(1-slotId); // needed to make red number unique (+7 compared to black number)
		// A slot 0 rook maps to xq10 and a slot 1 rook to xq3.
		return GU.getDrawable("xq"+(type+offset*7));
	}

	public static byte decodeType(byte id)
	{
		return (byte)((Math.abs(id)>>3)-1);
	}

	public static byte decodeType(String name)
	{
		// Type digits start at '1', so "r4" is a rook; in encodePieceId 'r' means slot 0, and an
		// optional third digit gives the index, so "r42" is a slot 0 rook with index 2.
		return (byte)(name.charAt(1)-49);
	}

	public static byte encodePieceId(String name)
	{
		return encodePieceId(decodeType(name),
			(byte)(name.charAt(0)=='r'? 0:1),
			(byte)(name.length()>2? name.charAt(2)-48:0));
	}

	public void setMystery(boolean mystery)
	{
		this.mystery=mystery;
		getColor().set(mystery? 0xaaaaaaff:0xffffffff);
	}

	public static byte decodeSlotId(byte id)
	{
		return (byte)(id<0? 1:0);
	}

	public static byte encodePieceId(byte type, byte slotId, byte index)
	{
		// type+1 fills the bits above the 3 index bits, and slot 1 negates the result: a rook (3)
		// with index 2 gives 34 for slot 0 and -34 for slot 1, and decodeType yields (34>>3)-1 =
		// 3.
		byte pieceId=(byte)(((type+1)<<3)|index);
		return slotId==0? pieceId:(byte)-pieceId;
	}

	public static String getTypeName(byte type)
	{
		switch(type)
		{
			case GENERAL:
				return "Tg";

			case ADVISOR:
				return "S";

			case ELEPHANT:
				return "T";

			case ROOK:
				return "X";

			case CANNON:
				return "P";

			case HORSE:
				return "M";

			case SOLDIER:
				return "C";
		}

		return "";
	}

	public boolean isMystery()
	{
		return mystery;
	}
}
