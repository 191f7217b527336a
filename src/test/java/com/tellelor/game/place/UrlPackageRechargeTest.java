/*
 * Opens the recharge screen on the bank channel, clicks its first package and checks for a browser
 * intent whose URI carries an order query. It then switches to the QR channel, clicks its second
 * package, and checks the QR texts and both copy buttons. Packages are counted as children of the
 * panel's packageGroup. The switch to QR is seen through a second GET_URL_RECHARGE_DATA request,
 * because both channels list three packages. The two RECHARGE_BY_URL messages name the package and
 * the channel of each click, in order.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Recharge with a package of a URL channel: the bank channel's page opens in the browser,
 * the QR channel shows the QR code with its texts, and its copy buttons put the phone number and the
 * code on the clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlPackageRechargeTest {
	@Test
	public void aBankPackageOpensItsPageAndAQrPackageShowsItsCodeToCopy() {
		// getNextStartedActivity removes the intent it returns, so the poll that finds it stores
		// it here.
		final Intent[] opened = {null};
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> GU.openCustomizedURI("vh://showRecharge/BANK"))
				.await("the bank packages", () -> packages() == 3)
				.then(() -> click(find(UrlPackageRechargePanel.class, p -> true).packageGroup.getChild(0)))
				.await("the payment page in the browser", () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				.then(() -> {
					assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
					// The message argument prints the actual URI if the prefix check fails.
					assertTrue(opened[0].getDataString(), opened[0].getDataString().startsWith("https://www.play-server.example/pay.jsp?order="));
					// The channel button is found by its actor name, not by its text.
					click(find(VisTextButton.class, b -> "QR".equals(b.getName())));
				})
				.await("the QR packages", () -> packages() == 3 && server().received("GET_URL_RECHARGE_DATA").size() == 2)
				.then(() -> click(find(UrlPackageRechargePanel.class, p -> true).packageGroup.getChild(1)))
				.await("the QR code with its texts", () -> shows("Pay by QR code") && shows("Chips arrive within 5 minutes")
						&& shows("send 100000 VND to the phone number"))
				.then(() -> click(button(GU.getString("RECHARGE_BY_URL.CopyPhoneNum"))))
				.await("the phone number copied", () -> shows(GU.getString("RECHARGE_BY_URL.CopyPhoneNumSuccess")))
				.then(() -> {
					// The clipboard is read through libGDX, which the copy button wrote to.
					assertEquals("0901234567", Gdx.app.getClipboard().getContents());
					click(button(GU.getString("RECHARGE_BY_URL.CopyCode")));
				})
				.await("the code copied", () -> shows(GU.getString("RECHARGE_BY_URL.CopyCodeSuccess")))
				.then(() -> assertTrue(Gdx.app.getClipboard().getContents().startsWith("NAP")))
				.run();

		final List<Object> bank = server().received("RECHARGE_BY_URL").get(0).fields();
		assertEquals(List.of("P50", "BANK"), bank);
		assertEquals(List.of("P100", "QR"), server().received("RECHARGE_BY_URL").get(1).fields());
	}

	private static int packages() {
		final UrlPackageRechargePanel panel = find(UrlPackageRechargePanel.class, p -> true);
		// Returns zero while no panel exists, so the awaits keep polling until the packages are
		// laid out.
		return panel == null ? 0 : panel.packageGroup.getChildren().size;
	}
}
