package com.tellelor.game.callback;

import static com.tellelor.game.AppDriver.find;
import static com.tellelor.game.AppDriver.server;
import static com.tellelor.game.AppDriver.shows;
import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;
import com.tellelor.game.place.LobbyImpl;
import com.tellelor.standin.AppCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The link vh://showUIExample lists one widget for each style of the skin. */
@RunWith(RobolectricTestRunner.class)
public class UIExampleTest {
	@Test
	public void galleryShowsAWidgetOfEachStyle() {
		new AppDriver()
				.logIn("alice", "alice123")
				.await("the Lobby", () -> GU.currentPlace instanceof LobbyImpl && AppDriver.idle())
				.then(() -> AppCommands.navigate(server(), "alice", "vh://showUIExample"))
				.await("the gallery", () -> shows("UI Example") && AppDriver.idle())
				.then(() -> {
					// Styles compare by identity, so the widget must use the skin's own style
					// object.
					for (final ObjectMap.Entry<String, Label.LabelStyle> style : VisUI.getSkin().getAll(Label.LabelStyle.class))
						assertNotNull(style.key, find(Label.class, l -> l.getStyle() == style.value && style.key.contentEquals(l.getText())));
					for (final ObjectMap.Entry<String, VisTextButton.VisTextButtonStyle> style : VisUI.getSkin().getAll(VisTextButton.VisTextButtonStyle.class))
						assertNotNull(style.key, find(VisTextButton.class, b -> b.getStyle() == style.value && style.key.contentEquals(b.getText())));
					// Sliders show no text, so they are matched by style alone.
					for (final ObjectMap.Entry<String, Slider.SliderStyle> style : VisUI.getSkin().getAll(Slider.SliderStyle.class))
						assertNotNull(style.key, find(Slider.class, s -> s.getStyle() == style.value));
				})
				.run();
	}
}
