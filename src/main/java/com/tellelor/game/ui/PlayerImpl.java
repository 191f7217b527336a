/*
 * Builds a circular player seat widget. An avatar is centred in a fixed box, with a level badge at
 * its lower right, a rotated crown at its upper left, a name label, and one balance label with a
 * currency icon. The constructor adds the children and lays them out from the static size
 * constants. applyPosition places text around the avatar from a packed side, vertical and
 * horizontal code. The overridden update hooks refresh single children when the data changes, and
 * balance updates re-run setBalancePosition with the stored code. The DisposableBin holds avatar
 * resources and is emptied on avatar change and on dispose.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.drawable.PlayerAvatarDrawableFactory;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;

public class PlayerImpl extends Player {
	/**
	 * Last code passed to setBalancePosition, kept so the balance update hooks can lay the label
	 * out again after its text changes.
	 */
	private int balancePosition;
	/**
	 * Owns resources created for the avatar; it is emptied and made reusable on each avatar
	 * change, and emptied in dispose.
	 */
	private final DisposableBin bin = new DisposableBin();
	private final Image ownerIcon = new VisImage("ic_crown");
	/**
	 * A currency of 0 for the current player selects the coin icon and the chip balance; any other
	 * value selects the star icon and the star balance, the same test used wherever the balance
	 * label is chosen.
	 */
	private final Image currencyIcon = new VisImage(GU.getCPlayer().getCurrency() == 0 ? "ic_coin" : "ic_star");
	private final Image levelImage;
	private final VisLabel fullNameLabel;
	private final VisLabel chipBalanceLabel;
	private final VisLabel starBalanceLabel;
	private final Image avatarImage;

	/**
	 * Layout constants in pixels; with these values avatarHSize is 48, and the expected box
	 * derived below is 122 wide and 160 tall.
	 */
	public static int avatarSize = 96;
	public static int avatarHSize = avatarSize / 2;
	public static int textHeight = 26;

	public static int avatarBorderSize = 6;

	public PlayerImpl(long playerId, String fullName, boolean male, String avatar, long score, byte level, long chipBalance, long starBalance, boolean owner) {
		super(playerId, fullName, male, avatar, score, level, chipBalance, starBalance, owner);

		currencyIcon.setSize(22, 22);

		levelImage = new VisImage(GU.getLevelDrawable(level));

		this.fullNameLabel = createLabel(getFullName(), Color.WHITE.toIntBits());

		this.chipBalanceLabel = createLabel(StringUtil.formatMoney(chipBalance), 0xF5CE29FF);
		this.starBalanceLabel = createLabel(StringUtil.formatMoney(starBalance), 0xF5CE29FF);
		
		avatarImage = UI.createAvatarImage(this.avatar, bin, GU.getDrawable("player_bg"), GU.getDrawable("player96border"), 5);
		avatarImage.setSize(PlayerImpl.avatarSize, PlayerImpl.avatarSize);

		addActor(avatarImage);
		addActor(this.fullNameLabel);
		addActor(this.levelImage);
		addActor(this.ownerIcon);
		addActor(this.currencyIcon);
		// Only the balance of the current player's currency is added, but both labels are built so
		// the update hooks and getters always have a label.
		if (GU.getCPlayer().getCurrency() == 0) {
			addActor(this.chipBalanceLabel);
		} else {
			addActor(this.starBalanceLabel);
		}

		// The actor box is the fixed 122 by 160 expected size; every placement below uses its
		// centre (61, 80).
		setSize(PlayerImpl.expectedW, PlayerImpl.expectedH);

		this.levelImage.setVisible(this.level >= 0);
		this.ownerIcon.setVisible(this.isOwner);

		if (avatarImage != null) {
			avatarImage.setPosition(PlayerImpl.expectedHW, PlayerImpl.expectedHH, Align.center);
		}
		this.levelImage.setOrigin(Align.center);
		// The level badge sits just outside the avatar rim at radius 50 and -45 degrees: about (61
		// + 35.4, 80 - 35.4) = (96.4, 44.6), the lower right.
		float r = PlayerImpl.avatarHSize + 2;
		levelImage.setPosition(PlayerImpl.expectedHW + r * MathUtils.cos(-0.7853982f), PlayerImpl.expectedHH + r * MathUtils.sin(-0.7853982f), Align.center);

		ownerIcon.setOrigin(Align.center);
		ownerIcon.setRotation(45);
		// The crown sits further out at radius 68 and 135 degrees: about (61 - 48.1, 80 + 48.1) =
		// (12.9, 128.1), the upper left, turned 45 degrees about its own centre.
		r = PlayerImpl.avatarHSize + 20;
		ownerIcon.setPosition(PlayerImpl.expectedHW + r * MathUtils.cos(2.3561945f), PlayerImpl.expectedHH + r * MathUtils.sin(2.3561945f), Align.center);

		// The name goes just under the avatar and the balance one text line lower; see
		// applyPosition for the numbers.
		setNamePosition(POS_BOTTOM | POS_V_UPPER);
		setBalancePosition(POS_BOTTOM | POS_V_LOWER);
	}

	/**
	 * Touches more than 56 pixels (half the avatar plus 8) from the box centre return null, so the
	 * corners and the text outside that circle take no input; inside it, normal child hit testing
	 * applies.
	 */
	@Override
	public Actor hit(float x, float y, boolean touchable) {
		// Only hits inside the circle around the avatar count
		float r = PlayerImpl.avatarSize / 2f + 8;
		float cx = getWidth() / 2;
		float cy = getHeight() / 2;
		if (Math.sqrt(Math.pow(x - cx, 2) + Math.pow(y - cy, 2)) > r) {
			return null;
		}
		return super.hit(x, y, touchable);
	}

	/**
	 * Position codes are packed and combined with |: bits 0x30 pick the side, the low four bits
	 * pick the vertical shift, and bits 0xC0 pick the text alignment. POS_TOP, POS_V_MIDDLE and
	 * POS_H_CENTER are zero, so they are the defaults.
	 */
	public static final int POS_TOP = 0;
	public static final int POS_LEFT = 0x20;
	public static final int POS_RIGHT = 0x30;
	public static final int POS_BOTTOM = 0x10;
	public static final int POS_V_MIDDLE = 0;
	public static final int POS_V_UPPER = 1;
	public static final int POS_V_LOWER = 2;
	public static final int POS_V_UPPER_X2 = 3;
	public static final int POS_V_LOWER_X2 = 4;
	public static final int POS_V_UPPER_X3 = 5;
	public static final int POS_V_LOWER_X3 = 6;
	public static final int POS_V_UPPER_HALF = 7;
	public static final int POS_V_LOWER_HALF = 8;

	public static final int POS_H_CENTER = 0;
	public static final int POS_H_LEFT = 0x40;
	public static final int POS_H_RIGHT = 0x80;

	/**
	 * POS_HIDE is recognised only by setBalancePosition, which removes the balance children
	 * instead of placing them.
	 */
	public static final int POS_HIDE = 0xff;

	/**
	 * The width is the avatar plus one text height (122); the height is the avatar plus a text
	 * line and a border above and below (160).
	 */
	public static int expectedW = PlayerImpl.avatarSize + PlayerImpl.textHeight;
	public static int expectedH = PlayerImpl.avatarSize + (PlayerImpl.textHeight + PlayerImpl.avatarBorderSize) * 2;
	public static int expectedHW = PlayerImpl.expectedW / 2;
	public static int expectedHH = PlayerImpl.expectedH / 2;

	/**
	 * Places the actor relative to the anchor (px, py), which is the box centre in this class. Top
	 * and bottom move 80 pixels (48 + 6 + 26) vertically; left and right move 73 (61 + 12)
	 * horizontally and anchor the actor by its facing edge. Example: POS_BOTTOM | POS_V_UPPER from
	 * (61, 80) gives y = 80 - 80 + 13 = 13, centred at x 61.
	 */
	public static void applyPosition(Actor label, int position, float px, float py) {
		float x = px;
		float y = py;
		int align = Align.center;

		switch (position & 0x30) {
		case POS_LEFT:
			x -= PlayerImpl.expectedHW + 12;
			align = Align.right;
			break;
		case POS_RIGHT:
			x += PlayerImpl.expectedHW + 12;
			align = Align.left;
			break;
		case POS_BOTTOM:
			y -= (PlayerImpl.avatarHSize + PlayerImpl.avatarBorderSize + PlayerImpl.textHeight);
			align = Align.center;
			break;
		case POS_TOP:
		default:
			y += (PlayerImpl.avatarHSize + PlayerImpl.avatarBorderSize + PlayerImpl.textHeight);
			align = Align.center;
			break;
		}
		// Vertical shifts are counted in half text heights (13): UPPER adds 13, UPPER_X2 adds 26
		// and UPPER_HALF adds 6.5, and the LOWER variants subtract the same amounts.
		switch (position & 0xf) {
		case POS_V_MIDDLE:
		default:
			break;
		case POS_V_UPPER:
			y += PlayerImpl.textHeight / 2f;
			break;
		case POS_V_LOWER:
			y -= PlayerImpl.textHeight / 2f;
			break;
		// There is no break here, so this case falls into the X2 case and adds 13 + 26 = 39 in
		// total.
		case POS_V_UPPER_X3:
			y += PlayerImpl.textHeight / 2f;
		case POS_V_UPPER_X2:
			y += PlayerImpl.textHeight / 2f;
			y += PlayerImpl.textHeight / 2f;
			break;
		// Falls through into the X2 case in the same way, subtracting 39 in total.
		case POS_V_LOWER_X3:
			y -= PlayerImpl.textHeight / 2f;
		case POS_V_LOWER_X2:
			y -= PlayerImpl.textHeight / 2f;
			y -= PlayerImpl.textHeight / 2f;
			break;
		case POS_V_UPPER_HALF:
			y += PlayerImpl.textHeight / 4f;
			break;
		case POS_V_LOWER_HALF:
			y -= PlayerImpl.textHeight / 4f;
			break;
		}
		// These bits only set the text alignment inside a VisLabel and do not move the actor;
		// other actors ignore them, and 0xC0 falls to centre.
		switch (position & 0xc0) {
		case POS_H_LEFT:
			if (label instanceof VisLabel) {
				((VisLabel) label).setAlignment(Align.left);
			}
			break;
		case POS_H_RIGHT:
			if (label instanceof VisLabel) {
				((VisLabel) label).setAlignment(Align.right);
			}
			break;
		case POS_H_CENTER:
		default:
			if (label instanceof VisLabel) {
				((VisLabel) label).setAlignment(Align.center);
			}
			break;
		}
		label.setPosition(x, y, align);
	}

	public void setNamePosition(int position) {
		PlayerImpl.applyPosition(fullNameLabel, position, PlayerImpl.expectedHW, PlayerImpl.expectedHH);
	}

	/**
	 * POS_HIDE removes both balance labels and the icon, then returns before any layout. Otherwise
	 * the current-currency label and the icon are added again after a possible earlier hide. Both
	 * labels are placed so either one can be shown. Then the icon is put to the left of the shown
	 * label and the label is pushed to the right of the icon.
	 */
	public void setBalancePosition(int position) {
		this.balancePosition = position;
		if (PlayerImpl.POS_HIDE == position) {
			this.chipBalanceLabel.remove();
			this.starBalanceLabel.remove();
			this.currencyIcon.remove();
			return;
		} else {
			if (GU.getCPlayer().getCurrency() == 0) {
				addActor(this.chipBalanceLabel);
			} else {
				addActor(this.starBalanceLabel);
			}
			addActor(this.currencyIcon);
		}
		PlayerImpl.applyPosition(chipBalanceLabel, position, PlayerImpl.expectedHW, PlayerImpl.expectedHH);
		PlayerImpl.applyPosition(starBalanceLabel, position, PlayerImpl.expectedHW, PlayerImpl.expectedHH);
		VisLabel label = GU.getCPlayer().getCurrency() == 0 ? chipBalanceLabel : starBalanceLabel;

		// With the label's left edge at X, the icon's left edge lands at X - 11 - 4 = X - 15, one
		// pixel below the label's middle. The label then moves to X - 15 + 22 + 6 = X + 13, so the
		// pair sits 13 pixels right of the centred position.
		currencyIcon.setPosition(label.getX() - currencyIcon.getWidth() / 2 - 4, label.getY() + label.getHeight() / 2 - 1, Align.left);
		label.setX(currencyIcon.getX() + currencyIcon.getWidth() + 6);
	}

	private VisLabel createLabel(String text, int color) {
		// The colour comes from RGBA8888 bits, and the label is given the text height so the
		// vertical steps in applyPosition line up.
		VisLabel label = new VisLabel(text, "small", new Color(color));
		label.setHeight(PlayerImpl.textHeight);
		return label;
	}

	@Override
	protected void updateFullNameLabel() {
		fullNameLabel.setText(getFullName());
	}

	@Override
	protected void updateGenderImage() {
		// No gender icon is shown
	}

	@Override
	protected void updateAvatarImage() {
		// Old avatar resources are released first, and the bin is made reusable for the new image.
		bin.dispose();
		bin.recycle();
		// Absolute and protocol-relative URLs are loaded into the existing image at 96 by 96
		// pixels; anything else is treated as a skin drawable name.
		if (this.avatar.startsWith("http://") || this.avatar.startsWith("https://") || this.avatar.startsWith("//")) {
			String avt = UI.correctAvatarUrl(this.avatar);
			PlayerAvatarDrawableFactory f = new PlayerAvatarDrawableFactory(GU.getDrawable("player_bg"), GU.getDrawable("player96border"), 5);
			GU.changeExternalImage(avatarImage, avt, bin, f, 96, 96, true);
		} else {
			Drawable drawable = null;
			try {
				drawable = GU.getDrawable(this.avatar);
			} catch (Exception ex) {
				GU.handleException(ex);
				drawable = GU.getDrawable("empty");
			}
			avatarImage.setDrawable(drawable);
		}
	}

	@Override
	protected void updateLevelImage() {
		// For a negative level the old drawable is kept but hidden.
		if (this.level >= 0) {
			this.levelImage.setDrawable(GU.getLevelDrawable(this.level));
		}
		this.levelImage.setVisible(this.level >= 0);
	}

	@Override
	protected void updateScoreLabel() {
		// No score label is shown
	}

	@Override
	protected void updateChipBalanceLabel() {
		// pack resizes the label to the new text before layout, because the centred placement and
		// the icon offset depend on its width.
		this.chipBalanceLabel.setText(StringUtil.formatMoney(this.chipBalance));
		this.chipBalanceLabel.pack();
		setBalancePosition(balancePosition);
	}

	@Override
	protected void updateStarBalanceLabel() {
		this.starBalanceLabel.setText(StringUtil.formatMoney(this.starBalance));
		this.starBalanceLabel.pack();
		setBalancePosition(balancePosition);
	}

	@Override
	protected void updateOwnerImage() {
		this.ownerIcon.setVisible(this.isOwner);
	}

	/**
	 * Releases the avatar resources held in the bin; the bin is not recycled here.
	 */
	@Override
	public void dispose() {
		bin.dispose();
	}

	public VisLabel getChipBalanceLabel() {
		return chipBalanceLabel;
	}

	public VisLabel getStarBalanceLabel() {
		return starBalanceLabel;
	}
}
