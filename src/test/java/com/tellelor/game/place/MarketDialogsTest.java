/*
 * Drives one logged-in session through each way of opening the money dialogs, and after each step
 * checks which dialog title and which panel class are on screen. The AppDriver chain runs its then
 * steps and waits on each await condition in order. Each back step must close the dialog before
 * the next link opens one, and the repeated no-dialog waits hold the chain until that has
 * happened. The shown and dialog helpers match a dialog by its localized title and a panel by its
 * class anywhere on the stage.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.field;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.type;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The recharge, withdraw and market dialogs open from the coin icon, from the RECHARGE
 * button of the out-of-money alert and from the vh:// links, on the tabs that the links name.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketDialogsTest {
	@Test
	public void opensFromTheCoinIconTheOutOfMoneyAlertAndTheLinksOnTheNamedTabs() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> click(find(CPlayerRechargeGroup.class, g -> true).getChildren().peek()))
				.await("the recharge dialog on its default tab", () -> shown("RECHARGE", RechargeBySCPanel.class))
				.then(AppDriver::back)
				.await("no dialog", () -> find(AppDialog.class, d -> true) == null)
				.then(() -> GU.openCustomizedURI("vh://showRecharge/GIFT_CODE"))
				.await("the recharge dialog on the gift code tab", () -> shown("RECHARGE", GiftCodeRechargePanel.class))
				.then(AppDriver::back)
				.await("no dialog", () -> find(AppDialog.class, d -> true) == null)
				.then(() -> GU.openCustomizedURI("vh://recharge"))
				.await("the recharge dialog on the tab chosen last", () -> shown("RECHARGE", GiftCodeRechargePanel.class))
				.then(AppDriver::back)
				.await("no dialog", () -> find(AppDialog.class, d -> true) == null)
				.then(() -> GU.openCustomizedURI("vh://showMarket/WITHDRAW,PHONE"))
				.await("the market on the withdraw tab's phone tab", () -> shown("MARKET", WithdrawToPhonePanel.class))
				.then(AppDriver::back)
				.await("no dialog", () -> find(AppDialog.class, d -> true) == null)
				.then(() -> GU.openCustomizedURI("vh://showWithdraw/BANK"))
				.await("the withdraw dialog on the bank form", () -> shown("WITHDRAW", WithdrawToBankPanel.class)
						&& AppDriver.shows(GU.getString("WITHDRAW_TO_BANK.AVAILABLE")))
				.then(() -> {
					// The fields are found by their localized labels. With an amount of
					// 10,000,000, CONTINUE leads to the out-of-money alert that the next wait
					// looks for. That alert's RECHARGE button must then open the recharge dialog
					// while the withdraw dialog stays open.
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_NUMBER")), "0123456789");
					type(field(GU.getString("WITHDRAW_TO_BANK.ACCOUNT_OWNER")), "Alice Nguyen");
					type(field(GU.getString("WITHDRAW_TO_BANK.BANK_NAME")), "Vietcombank");
					type(field(GU.getString("WITHDRAW_TO_BANK.AMOUNT")), "10000000");
				})
				.then(() -> click(button(GU.getString("WITHDRAW_TO_BANK.CONTINUE"))))
				.await("the out-of-money alert", () -> AppDriver.shows("Not enough chips."))
				.then(() -> click(button(GU.getString("RECHARGE"))))
				.await("the recharge dialog over the withdraw dialog", () -> shown("RECHARGE", GiftCodeRechargePanel.class)
						&& dialog("WITHDRAW") != null && !AppDriver.shows("Not enough chips."))
				.run();
	}

	/**
	 * Returns true when a dialog with the localized title is open and an actor of the panel class
	 * exists. The panel is searched on the whole stage, not only inside that dialog.
	 */
	private static boolean shown(final String titleKey, final Class<? extends Actor> panel) {
		return dialog(titleKey) != null && find(panel, p -> true) != null;
	}

	/**
	 * Compares the title label's text with GU.getString of the key, so titleKey is a string key
	 * and not the displayed title. Returns null when no dialog has that title, which the final
	 * wait relies on to see that the withdraw dialog is still open.
	 */
	private static AppDialog dialog(final String titleKey) {
		return find(AppDialog.class, d -> GU.getString(titleKey).equals(d.getTitleLabel().getText().toString()));
	}
}
