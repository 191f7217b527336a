package com.tellelor.game.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.tellelor.game.AppDriver;
import com.tellelor.game.GU;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The create-table form offers the bets up to the first one the player can't afford; the new table opens in play mode. */
@RunWith(RobolectricTestRunner.class)
public class AbstractTableBuilderTest {
	@Test
	public void aTableMadeWithTheFormOpensWithItsCreatorSeated() {
		// The room already has tables 1 to 4, so the new table is 5; mode 1 is play mode.
		new AppDriver()
				.logIn("alice", "alice123")
				.enterRoom("caro")
				.tap(() -> GU.getString("CREATE_TABLE"))
				.await("the create-table form", () -> AppDriver.find(SelectBox.class, b -> "betAmt".equals(b.getName())) != null)
				.then(() -> {
					// The bet box is found by its widget name because its items are amounts, not
					// labels.
					final SelectBox<?> bets = AppDriver.find(SelectBox.class, b -> "betAmt".equals(b.getName()));
					// 1,000, 10,000 and 100,000 need at most 1,000,000 chips at an entrance rate of 10; 1,000,000 is not offered
					assertEquals(3, bets.getItems().size);
					// Index 1 is the second bet, 10,000; the index itself is what CREATE_RULE
					// carries.
					bets.setSelectedIndex(1);
					AppDriver.type(AppDriver.find(VisTextField.class, f -> "formattedName".equals(f.getName())), "Alice's table");
					AppDriver.click(AppDriver.button(GU.getString("CREATE_TABLE")));
				})
				.await("the new table in play mode", () -> GU.currentPlace instanceof AbstractGameTable && "5".equals(GU.currentPlace.getId())
						&& ((AbstractGameTable<?>) GU.currentPlace).getCPlayerSlotId() == 0 && GU.getCPlayer().getCurrentMode() == 1)
				.run();

		// Only alice's messages are counted. The first field is the bet index picked above, and
		// the name appears among the later fields.
		final List<Object> fields = AppDriver.server().received("CREATE_RULE").get(0).fields();
		assertEquals((byte) 1, fields.get(0));
		assertTrue(fields.contains("Alice's table"));
	}
}
