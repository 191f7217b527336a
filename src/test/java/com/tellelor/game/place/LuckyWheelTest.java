package com.tellelor.game.place;

import static com.tellelor.game.AppDriver.button;
import static com.tellelor.game.AppDriver.click;
import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisImage;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.ui.AppDialog;
import com.tellelor.game.ui.ParticleEffectActor;
import com.tellelor.util.StringUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lucky wheel from the menu, from vh://luckyWheel and from the server's
 * SHOW_LUCKY_WHEEL at login (shown once the lobby opens). With no spins left a spin sends nothing
 * and the plus icon pulses; spins are bought after a confirmation; a spin turns the wheel to the
 * server's sector and showers its chips.
 */
@RunWith(RobolectricTestRunner.class)
public class LuckyWheelTest {
	@Test
	public void spinsAreBoughtSpunAndRemindedAtTheNextLogin() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl)
				.then(() -> click(GU.currentPlace.menuButton))
				.await("the menu", () -> menuItem() != null)
				.then(() -> click(menuItem()))
				.await("the wheel with no spins", () -> wheel() != null && shows(remain(0)))
				.then(() -> click(button(GU.getString("LUCKY_WHEEL.SPIN"))))
				.await("the plus icon pulsing", () -> find(VisImage.class, i -> i.getDrawable() == VisUI.getSkin().getDrawable("ic_plus") && i.hasActions()) != null)
				.pause(1000)
				.then(() -> {
					// Checked after the 1000 ms pause, so a spin request would have had time to
					// reach the server.
					assertEquals(0, server().received("SPIN_LUCKY_WHEEL").size());
					// The label with the remaining-spins text is what opens the sale; it is found
					// by its exact text.
					click(find(Label.class, l -> remain(0).equals(l.getText().toString())));
				})
				.await("the spins on sale", () -> shows("1000 " + GU.getString("MONEY_UNIT")))
				.then(() -> click(button("1000 " + GU.getString("MONEY_UNIT"))))
				.await("the confirmation", () -> shows(StringUtil.replaceAll(StringUtil.replaceAll(GU.getString("LUCKY_WHEEL.CONFIRM"), "$number$", "3"), "$value$", "1000")))
				.then(() -> click(button(GU.getString("YES"))))
				.await("three spins bought", () -> shows(StringUtil.replaceAll(GU.getString("LUCKY_WHEEL.SUCCESS"), "$number$", "3")) && shows(remain(3)))
				.then(() -> click(button(GU.getString("OK"))))
				.await("the alert closed", () -> !shows(StringUtil.replaceAll(GU.getString("LUCKY_WHEEL.SUCCESS"), "$number$", "3")))
				.then(AppDriver::back)
				.await("the sale closed", () -> find(AppDialog.class, d -> true) == null)
				.then(() -> click(button(GU.getString("LUCKY_WHEEL.SPIN"))))
				.await("the wheel stopped on its prize", () -> shows(remain(2)) && find(ParticleEffectActor.class, e -> true) != null
						&& button(GU.getString("LUCKY_WHEEL.SPIN")).getTouchable() == Touchable.enabled)
				.then(() -> click(wheel().exitButton))
				.await("the wheel closed", () -> wheel() == null)
				.then(() -> GU.openCustomizedURI("vh://luckyWheel"))
				.await("the wheel from its link", () -> wheel() != null && shows(remain(2)))
				.then(() -> click(wheel().exitButton))
				.await("the wheel closed", () -> wheel() == null && GU.currentPlace instanceof LobbyImpl)
				.then(AppDriver::back)
				.logIn("alice", "alice123")
				.await("the wheel shown after the lobby opens", () -> GU.currentPlace instanceof LobbyImpl && wheel() != null && shows(remain(2)))
				.run();

		// The purchase names the item and the count 3 as a byte.
		assertEquals(List.of("WOODEN_WHEEL", (byte) 3), server().received("BUY_ITEM").get(0).fields());
		// One spin request in all: the attempt with no spins left sent nothing.
		assertEquals(1, server().received("SPIN_LUCKY_WHEEL").size());
		// The remaining spins are asked for three times during the run.
		assertEquals(3, server().received("GET_REMAIN_SPIN").size());
	}

	/**
	 * The open wheel dialog, or null once it has closed, as the awaits rely on.
	 */
	private static LuckyWheelDialog wheel() {
		return find(LuckyWheelDialog.class, w -> true);
	}

	/**
	 * Finds the LUCKY_WHEEL label inside the first open dialog, taken to be the menu; it returns
	 * null while no dialog is open, so the await keeps waiting.
	 */
	private static Label menuItem() {
		final AppDialog menu = find(AppDialog.class, d -> true);
		return menu == null ? null : find(Label.class, l -> l.isDescendantOf(menu) && GU.getString("LUCKY_WHEEL").equals(l.getText().toString()));
	}

	/**
	 * Fills $value$ of the REMAIN template with the count, for example 2 after buying 3 and
	 * spinning once.
	 */
	private static String remain(final int spins) {
		return StringUtil.replaceAll(GU.getString("LUCKY_WHEEL.REMAIN"), "$value$", String.valueOf(spins));
	}
}
