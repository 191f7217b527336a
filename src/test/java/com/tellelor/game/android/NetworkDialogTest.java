/*
 * Drives login with no active network and checks the network dialog and the carrier name sent to
 * the server. The SIM operator name is set on the app's activity, and at the Gate the connection
 * is removed and Wi-Fi turned off. The first login shows the dialog, whose Wi-Fi button enables
 * Wi-Fi. The second login shows it again, and its settings button opens wireless settings, after
 * which the saved network info is restored. The third login reaches the Lobby, and only that login
 * reaches the server.
 */
package com.tellelor.game.android;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.Gate;
import com.tellelor.game.place.LobbyImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Without a network, login shows the network dialog, whose buttons turn on Wi-Fi and open the
 * network settings; the SIM's carrier name reaches get_app_data.jsp and LOGIN_EX.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkDialogTest {
	@Test
	public void noNetworkShowsTheDialogItsButtonsActAndTheCarrierReachesTheServer() {
		final ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		final WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		// Saved before it is cleared so it can be restored after the settings button has been
		// exercised.
		final NetworkInfo network = connectivity.getActiveNetworkInfo();
		// The operator name is set on the activity's TelephonyManager, so this runs as a driver
		// step once the app has its activity.
		new AppDriver()
				.then(() -> shadowOf(((AndroidApp) GU.getApp()).activity.getSystemService(TelephonyManager.class)).setSimOperatorName("Viettel"))
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> {
					// With no active network and Wi-Fi off, the login below is expected to stop at
					// the dialog, and the Wi-Fi button has a state to change.
					shadowOf(connectivity).setActiveNetworkInfo(null);
					wifi.setWifiEnabled(false);
				})
				.logIn("alice", "alice123")
				.await("the network dialog", () -> shows(GU.getString("NETWORK_DIALOG.MESSAGE")) && AppDriver.idle())
				.then(() -> click(button(GU.getString("NETWORK_DIALOG.TURN_ON_WIFI"))))
				.then(() -> assertTrue(wifi.isWifiEnabled()))
				.await("the dialog closed", () -> !shows(GU.getString("NETWORK_DIALOG.MESSAGE")) && AppDriver.idle())
				.logIn("alice", "alice123")
				.await("the network dialog again", () -> shows(GU.getString("NETWORK_DIALOG.MESSAGE")) && AppDriver.idle())
				.then(() -> click(button(GU.getString("NETWORK_DIALOG.OPEN_NETWORK_SETTING"))))
				.then(() -> {
					// The settings button must have started an activity with the wireless-settings
					// action.
					final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
					assertEquals(Settings.ACTION_WIRELESS_SETTINGS, intent.getAction());
					// Putting the saved network back lets the next login get through to the Lobby.
					shadowOf(connectivity).setActiveNetworkInfo(network);
				})
				.await("the dialog closed again", () -> !shows(GU.getString("NETWORK_DIALOG.MESSAGE")) && AppDriver.idle())
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.run();

		// The carrier name is sent as the cn parameter of the app-data request.
		assertTrue(server().requested().contains("/get_app_data.jsp?cn=Viettel&platform=android&provider=PS_VH&appCode=gamevh-5.0.2"));
		// Only the last login, made with the network back, reaches the server, so exactly one
		// LOGIN_EX arrives.
		assertEquals(1, server().received("LOGIN_EX").size());
		// The carrier name is the tenth field (index 9) of that message.
		assertEquals("Viettel", server().received("LOGIN_EX").get(0).fields().get(9));
	}
}
