/*
 * Registers a new account from the Gate and waits for the Lobby to show the new name. For the
 * captcha field it types the text the test server holds for the captcha's client id. captchaShown
 * and fields are package-level helpers. captchaShown checks that the captcha image has loaded, and
 * fields returns the dialog's validatable fields in the order findAll gives them.
 */
package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.findAll;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.type;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.kotcrab.vis.ui.widget.VisValidatableTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.CaptchaTable;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Register from the Gate, with the captcha the server gives, and land in the lobby. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Test
	public void aValidFormWithTheCaptchaRegistersAndLogsIn() {
		new AppDriver()
				.await("the Gate", () -> GU.currentPlace instanceof Gate && AppDriver.idle())
				.then(() -> click(button(GU.getString("REGISTER"))))
				.await("the captcha image", () -> captchaShown() && AppDriver.idle())
				.then(() -> {
					final List<VisValidatableTextField> fields = fields();
					type(fields.get(0), "dave");
					type(fields.get(1), "dave1234");
					type(fields.get(2), "dave1234");
					// The fourth field belongs to the captcha. Its answer comes from the server,
					// looked up by the client id the captcha table holds.
					type(fields.get(3), server().captchaCode(find(CaptchaTable.class, c -> true).getClientId()));
					click(button(GU.getString("EXECUTE")));
				})
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.shows("dave"))
				.run();

		// REGISTER carries the name at field 1, while LOGIN_EX carries it at field 3.
		assertEquals("dave", server().received("REGISTER").get(0).fields().get(1));
		assertEquals("dave", server().received("LOGIN_EX").get(0).fields().get(3));
	}

	/** Whether the registration dialog shows the server's captcha image. */
	static boolean captchaShown() {
		final CaptchaTable captcha = find(CaptchaTable.class, c -> true);
		// Needs a non-zero client id and an image inside the captcha table drawn from a texture
		// region whose texture is 160 pixels wide.
		return captcha != null && captcha.getClientId() != 0 && find(Image.class, i -> i.isDescendantOf(captcha) && i.getDrawable() instanceof TextureRegionDrawable
				&& ((TextureRegionDrawable) i.getDrawable()).getRegion().getTexture().getWidth() == 160) != null;
	}

	/** The dialog's name, password and confirmation fields, then the captcha's. */
	static List<VisValidatableTextField> fields() {
		final RegistrationDialog dialog = find(RegistrationDialog.class, d -> true);
		// The tests index this list as name, password, confirmation and captcha, so they depend on
		// findAll returning the fields in that order.
		return findAll(VisValidatableTextField.class, f -> f.isDescendantOf(dialog));
	}
}
