/*
 * Starts the app, waits until the Gate place is current and a text field exists, then reads the
 * hints of the name and password fields and looks for a button with the literal label, comparing
 * the hints with literal texts once run() returns.
 */
package com.tellelor.game.place;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GateTest {
	@Test
	public void loadingEndsOnTheGateWithItsLoginFormInTheDefaultLocale() {
		// The lambdas cannot assign captured locals, so they store the two hints in this array for
		// the assertions after run().
		final String[] hints = new String[2];
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.find(VisTextField.class, f -> true) != null)
				.then(() -> {
					hints[0] = AppDriver.find(VisTextField.class, f -> GU.getString("LOGIN_NAME").equals(f.getMessageText())).getMessageText();
					hints[1] = AppDriver.find(VisTextField.class, f -> GU.getString("PASSWORD").equals(f.getMessageText())).getMessageText();
					assertNotNull(AppDriver.button("Đăng nhập"));
				})
				.run();

		assertEquals("Tên đăng nhập", hints[0]);
		assertEquals("Mật khẩu", hints[1]);
	}
}
