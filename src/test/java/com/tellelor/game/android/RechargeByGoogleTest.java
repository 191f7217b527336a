/*
 * Drives Google Play recharges end to end. After login, the recharge panel is opened by URI and
 * filled from the store. Picking the second package leaves the purchase unpaid, so the failure
 * shows and nothing reaches the server. The test then pays a purchase itself, sees it credited,
 * and backs out to the Gate. There it pays two more, which must be sent only once the next login
 * opens the Lobby. The final checks expect three RECHARGE_BY_GOOGLE messages in payment order,
 * each with package name, product id and token.
 */
package com.tellelor.game.android;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.standin.InMessage;
import com.tellelor.util.StringUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Recharge through Google Play. The packages are listed through the store; a purchase the
 * store leaves unpaid shows the failure and sends nothing; a purchase paid (only this test's own
 * call pays) is sent and credited, and purchases paid while logged out are sent after the next
 * lobby opens, each once.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeByGoogleTest {
	@Test
	public void onlyPaidPurchasesAreSentAndThoseOfTheLoggedOutTimeAfterTheNextLobbyOpens() {
		// Collects each credited amount seen on screen, since after the relogin the two replies
		// may show in either order or stacked.
		final Set<Long> seen = new HashSet<>();
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showRecharge/GOOGLE"))
				.await("the store's packages", () -> packages() == 2 && shows("109,000"))
				.then(() -> click(find(RechargeByGooglePanel.class, p -> true).packageGroup.getChild(1)))
				.await("the purchase failed", () -> shows("Purchase failed"))
				.pause(1000)
				.then(() -> {
					// The failed purchase sent nothing, even after a second's pause.
					assertEquals(0, server().received("RECHARGE_BY_GOOGLE").size());
					click(button(GU.getString("OK")));
					// Paying from the test is what makes a purchase paid; this 100k product is
					// expected to credit 110,000.
					store().completePurchase("gp_chip_100k", "token-1");
				})
				.await("the purchase credited", () -> shows(credited(110000)))
				.then(() -> click(button(GU.getString("OK"))))
				.await("the alert closed", () -> !shows(credited(110000)))
				.then(AppDriver::back)
				.await("the dialog closed", () -> find(AppDialog.class, d -> true) == null)
				.then(AppDriver::back)
				.await("the Gate", () -> GU.currentPlace instanceof Gate)
				.then(() -> {
					// Paid while logged out at the Gate; these must be held until the next Lobby
					// opens.
					store().completePurchase("gp_chip_20k", "token-2");
					store().completePurchase("gp_chip_100k", "token-3");
				})
				.pause(1000)
				.then(() -> assertEquals(1, server().received("RECHARGE_BY_GOOGLE").size()))
				.logIn("alice", "alice123")
				// the second reply may come while the first alert is still open, on top of it
				.await("a purchase of the logged-out time credited", () -> creditedShown(seen))
				.then(() -> click(button(GU.getString("OK"))))
				.await("both credited", () -> creditedShown(seen) && seen.size() == 2)
				.then(() -> click(button(GU.getString("OK"))))
				.pause(2000)
				.run();

		// Order follows payment: the Lobby purchase first, then the two paid at the Gate.
		final List<InMessage> sent = server().received("RECHARGE_BY_GOOGLE");
		assertEquals(3, sent.size());
		assertEquals(List.of("net.vh2017", "gp_chip_100k", "token-1"), sent.get(0).fields());
		assertEquals(List.of("net.vh2017", "gp_chip_20k", "token-2"), sent.get(1).fields());
		assertEquals(List.of("net.vh2017", "gp_chip_100k", "token-3"), sent.get(2).fields());
	}

	private static PurchaseManagerGoogleBilling store() {
		return (PurchaseManagerGoogleBilling) ((AndroidApp) GU.getApp()).purchaseManager;
	}

	private static int packages() {
		final RechargeByGooglePanel panel = find(RechargeByGooglePanel.class, p -> true);
		// Returns 0 while the panel is not open yet, so the await simply polls again.
		return panel == null ? 0 : panel.packageGroup.getChildren().size;
	}

	private static boolean creditedShown(final Set<Long> seen) {
		// Records every amount whose success text shows, even when two alerts are open at once.
		for (final long amount : new long[] {20000, 110000}) if (shows(credited(amount))) seen.add(amount);
		return shows(credited(20000)) || shows(credited(110000));
	}

	private static String credited(final long amount) {
		// Builds the success text by putting the amount, grouped as 110,000 for 110000, in place
		// of $VALUE$.
		return StringUtil.replaceAll(GU.getString("RECHARGE_BY_GOOGLE.SUCCESS"), "$VALUE$", StringUtil.format(amount, "#,###"));
	}
}
