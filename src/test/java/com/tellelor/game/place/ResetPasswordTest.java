/*
 * Clicks the Gate's lost-password link and checks that the app hands the Android system a view
 * intent for the server's reset page, read back from Robolectric's record of started activities.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.kotcrab.vis.ui.widget.LinkLabel;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Gate's lost-password link opens the server's reset page in the browser. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
	@Test
	public void theLostPasswordLinkOpensTheResetPage() {
		// getNextStartedActivity removes the intent it returns, so the await lambda keeps it in
		// this holder on the poll that finds it.
		final Intent[] opened = {null};
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> click(find(LinkLabel.class, l -> l.getText().toString().equals(GU.getString("LOST_PASSWORD")))))
				.await("a view intent", () -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				.run();

		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("https://www.play-server.example/com/tellelor/game/reset_password.jsp", opened[0].getDataString());
	}
}
