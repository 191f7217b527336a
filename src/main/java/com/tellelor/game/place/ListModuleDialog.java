/*
 * Dialog with a scrollable grid of 160 by 48 buttons. Each button opens one screen, dialog or
 * callback with fixed sample arguments so it can be tried by hand. The first five buttons show the
 * same alert text with message types 0, 17, 18, 51 and -1. pack fixes the content width by
 * orientation before the normal packing.
 */
package com.tellelor.game.place;

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.callback.AchmAchievedCallback;
import com.tellelor.game.callback.BuyAvatarCallback;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.callback.ChangePasswordCallback;
import com.tellelor.game.callback.ChangeUserNameCallback;
import com.tellelor.game.callback.FeedbackCallback;
import com.tellelor.game.callback.IMCallback;
import com.tellelor.game.callback.ListScratchCardCallback;
import com.tellelor.game.callback.ManageFriendCallback;
import com.tellelor.game.callback.MatchHistoryCallback;
import com.tellelor.game.callback.OpenCustomizedUriCallback;
import com.tellelor.game.callback.RefineProfileCallback;
import com.tellelor.game.callback.RegisterCallback;
import com.tellelor.game.callback.ResetPasswordCallback;
import com.tellelor.game.callback.ShowGuideCallback;
import com.tellelor.game.callback.ShowLuckyWheelCallback;
import com.tellelor.game.callback.ShowMarketCallback;
import com.tellelor.game.callback.ShowProfileCallback;
import com.tellelor.game.callback.ShowRechargeCallback;
import com.tellelor.game.callback.ShowTopRichCallback;
import com.tellelor.game.callback.ShowTopScoreCallback;
import com.tellelor.game.callback.ShowUIExampleCallback;
import com.tellelor.game.callback.ShowWithdrawCallback;
import com.tellelor.game.callback.TransferCallback;
import com.tellelor.game.callback.UpdateLevelCallback;
import com.tellelor.game.callback.UpdateProfileCallback;
import com.tellelor.game.core.BetDialog;
import com.tellelor.game.core.BuyInDialog;
import com.tellelor.game.core.playingcard.poker.PokerBetDialog;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.layout.GridGroup;

public class ListModuleDialog extends AppDialog {
	public ListModuleDialog() {
		super("Các chức năng cần test", true);
		getButtonsTable().padBottom(0);
	}

	private void addButton(GridGroup table, String title, Callback callback) {
		table.addActor(UI.createTextButton(title, "btn_cyan_small", callback));
	}

	@Override
	public void pack() {
		final float width = GU.landscapeMode() ? 880 : 544;
		// Min, max and preferred width are all set to 880 in landscape or 544 in portrait, so the
		// grid does not resize the dialog.
		getContentCell().minWidth(width).maxWidth(width).prefWidth(width);
		super.pack();
	}

	@Override
	protected void createUI(Table ui) {
		GridGroup table = new GridGroup();
		table.setSpacing(8);
		table.setItemSize(160, 48);
		ui.add(new ScrollPane(table)).grow();

		// types and caption are paired by index; the loop runs over types.length and reads
		// caption[i], so both arrays need the same length.
		int[] types = {
				0,
				17,
				18,
				51,
				-1
		};
		String[] caption = {
				"thường",
				"hết xu",
				"đăng ký",
				"tải lại",
				"khác"
		};
		for (int i = 0; i < types.length; i++) {
			// The copy made in each loop pass is what each alert button's lambda captures.
			final int messageType = types[i];
			if (i == 3) { // Hiển thị một số nút ở dòng dưới
				ui.row();
			}
			addButton(table, "Cảnh báo " + caption[i],
					() -> GU.alert(
							"Đầu voi phất ngọn cờ vàng,\n" +
									"Sơn thôn mấy cõi chiến trường xông pha\n" +
									"Chông gai một cuộc quan hà,\n" +
									"Dù khi chiến tử còn là hiển linh",
							messageType));
		}
		addButton(table, "AchmAchieved", new AchmAchievedCallback("chan", "100_win", "Bách thắng tướng quân", 1000));
		addButton(table, "BuyAvatar", new BuyAvatarCallback());
		addButton(table, "ResetPassword", new ResetPasswordCallback());
		addButton(table, "ChangePassword", new ChangePasswordCallback());
		addButton(table, "ChangeUserName", new ChangeUserNameCallback());
		addButton(table, "Feedback", new FeedbackCallback());
		addButton(table, "IM", new IMCallback(null));
		addButton(table, "ListScratchCard", new ListScratchCardCallback("CAPTION", (byte) 10));
		addButton(table, "ManageFriend", new ManageFriendCallback());
		addButton(table, "MatchHistory", new MatchHistoryCallback(GU.getCPlayer().getId()));
		addButton(table, "RefineProfile", new RefineProfileCallback());
		addButton(table, "Register", new RegisterCallback());
		addButton(table, "ShowGuide", new ShowGuideCallback("MiniPoker"));
		addButton(table, "ShowLuckyWheel", new ShowLuckyWheelCallback());
		addButton(table, "ShowMarket", new ShowMarketCallback(null));
		addButton(table, "ShowProfile", new ShowProfileCallback(232785L, "1"));
		addButton(table, "ShowCPlayerProfile", new ShowProfileCallback(GU.getCPlayer().getId(), null));
		addButton(table, "ShowRecharge", new ShowRechargeCallback(null));
		addButton(table, "ShowWithdraw", new ShowWithdrawCallback(null));
		addButton(table, "ShowTopRich", new ShowTopRichCallback());
		addButton(table, "ShowTopScore", new ShowTopScoreCallback("chess"));
		addButton(table, "ShowUIExample", new ShowUIExampleCallback());
		addButton(table, "Transfer", new TransferCallback(GU.getCPlayer().getId(), GU.getCPlayer().getFullName()));
		addButton(table, "UpdateLevel", new UpdateLevelCallback(10, 20, "Bách thắng tướng quân"));
		addButton(table, "UpdateProfile", new UpdateProfileCallback());

		// Shows a bet dialog on the stage with fixed numbers and a null last argument.
		addButton(table, "Bet dialog", () -> new BetDialog("Chọn mức cược", 100000, 0, 300000, 1000, null).show(GU.getStage()));
		addButton(table, "BuyIn", () -> BuyInDialog.prompt((byte) 0, 100, 10000, 10, null));
		// Shows the current place's debug ribbon and then fades this dialog out.
		addButton(table, "Ribbon message", () -> {
			GU.currentPlace.debugShowRibbonMessage(null);
			fadeOut();
		});
		// Closes the WebSocket client's connection.
		addButton(table, "Disconnect", () -> GU.getWebSocketClient().close());
		addButton(table, "Poker bet", () -> {
			// The poker bet dialog is placed at (160, 160) and added straight to the current
			// place's ui.
			PokerBetDialog dialog = new PokerBetDialog(null, 1000, 100, 10000, 100, null);
			dialog.setPosition(160, 160);
			GU.currentPlace.ui.addActor(dialog);
		});
		addButton(table, "URI", () -> GU.promptString("Enter uri", "", uri -> {
			// A null or empty answer does nothing; any other text is handed to
			// OpenCustomizedUriCallback.
			if (uri != null && !uri.isEmpty()) {
				new OpenCustomizedUriCallback(uri).call();
			}
		}));
	}
}
