/*
 * Drives the registration dialog from the Gate through five client-side checks, one per field, and
 * then a submission the server rejects. Each step goes through submit, which refills the whole
 * valid form, changes only the fields under test and presses EXECUTE, so each failed check belongs
 * to one field. The captcha's client id is saved before the last submission so the test can wait
 * for a different captcha after the server's error. The closing counts show that no REGISTER
 * message left the client while the form was invalid.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.failedCheck;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.CaptchaTable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The registration dialog's own checks, then a name that the server finds taken. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationDialogTest {
	/**
	 * Valid texts for the four fields in order. The last slot is overwritten with the current
	 * captcha's code on every submit, so this shared array changes from step to step.
	 */
	private static final String[] FORM = {"dave", "dave1234", "dave1234", null};

	@Test
	public void eachCheckStopsTheFormAndATakenNameGetsTheServersErrorAndANewCaptcha() {
		// A one-element array lets the lambdas store the captcha id seen before the rejected
		// submission.
		final long[] firstCaptcha = {0};
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> click(button(GU.getString("REGISTER"))))
				.await("the captcha image", () -> RegisterTest.captchaShown() && AppDriver.idle())
				.then(() -> submit(0, "abc"))
				.then(() -> assertEquals(GU.getString("LENGTH_VIOLATED", "4", "30"), failedCheck(RegisterTest.fields().get(0))))
				.then(() -> submit(1, "abc12", 2, "abc12"))
				.then(() -> assertEquals(GU.getString("LENGTH_VIOLATED", "6", "30"), failedCheck(RegisterTest.fields().get(1))))
				.then(() -> submit(1, "12345678", 2, "12345678"))
				.then(() -> assertEquals(GU.getString("WEAK_PASSWORD"), failedCheck(RegisterTest.fields().get(1))))
				.then(() -> submit(2, "dave12345"))
				.then(() -> assertEquals(GU.getString("CONFIRM_PASSWORD_MISMATCH"), failedCheck(RegisterTest.fields().get(2))))
				.then(() -> submit(3, ""))
				.then(() -> {
					assertEquals(GU.getString("REQUIRED"), failedCheck(RegisterTest.fields().get(3)));
					// No REGISTER message yet proves that each of the five rejected forms stayed
					// on the client.
					assertEquals(0, server().received("REGISTER").size());
					firstCaptcha[0] = find(CaptchaTable.class, c -> true).getClientId();
					// This name passes every client check, so it reaches the server, which reports
					// it as taken.
					submit(0, "alice");
				})
				.await("the server's error", () -> AppDriver.shows("Tên đăng nhập alice đã có người dùng."))
				.await("a new captcha", () -> RegisterTest.captchaShown() && find(CaptchaTable.class, c -> true).getClientId() != firstCaptcha[0])
				.run();

		assertEquals(1, server().received("REGISTER").size());
		// There are two image requests: one when the dialog opened and one for the new captcha
		// after the rejection.
		assertEquals(2, server().received("GET_CAPTCHA_IMAGE").size());
		assertNotEquals(0, firstCaptcha[0]);
	}

	/** Fills the valid form, with the captcha's code, then the given fields' texts (index, text, ...), and presses EXECUTE. */
	private static void submit(final Object... changes) {
		final List<VisValidatableTextField> fields = RegisterTest.fields();
		// The code is asked of the test server for the captcha shown now, so a refreshed captcha
		// still gets its right code.
		FORM[3] = server().captchaCode(find(CaptchaTable.class, c -> true).getClientId());
		for (int i = 0; i < FORM.length; i++) type(fields.get(i), FORM[i]);
		// Changes come in pairs. For example, (1, "abc12", 2, "abc12") types into fields 1 and 2
		// after the valid fill. An odd-length array would read past its end.
		for (int i = 0; i < changes.length; i += 2) type(fields.get((Integer) changes[i]), (String) changes[i + 1]);
		click(button(GU.getString("EXECUTE")));
	}
}
