/*
 * Logs in and has the server ask the app to confirm a profile link whose id is not a number. It
 * presses YES and waits for both the error text and a crash report, then checks the report's
 * header lines and stack trace.
 */
package com.tellelor.game;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertTrue;

import com.tellelor.game.place.LobbyImpl;
import com.tellelor.standin.AppCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A handled exception shows its alert and reaches /crash_report.jsp with what the report holds. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
	@Test
	public void badProfileIdShowsTheErrorAndReportsIt() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> AppCommands.confirmNavigate(server(), "alice", "vh://showProfile/abc", "Xem hồ sơ?"))
				.await("the question", () -> shows("Xem hồ sơ?") && AppDriver.idle())
				.then(() -> click(button(GU.getString("YES"))))
				.await("the error", () -> shows("For input string: \"abc\"") && !server().crashReports().isEmpty())
				.run();

		final String report = server().crashReports().get(0);
		// Each entry is matched as a substring, so the leading and trailing newlines also check
		// that Build, Platform, NickName and Place each sit on a line of their own.
		for (final String line : new String[] {"Time: ", "\nBuild: 1", "\nPlatform: android\n", "\nNickName: alice\n", "\nPlace: Lobby\n", "\njava.lang.NumberFormatException: For input string: \"abc\"", "at com.tellelor.game.App.openVHURI("})
			assertTrue(line, report.contains(line));
	}
}
