/*
 * A dialog where the player ticks special spreads, ids 1 to 25, and sends them as a DROP_BAND
 * message. An auto button sends DROP_AVAILABLE_BAND instead. The constructor builds one checkbox
 * per id in two parallel lists. createUI then places each checkbox in a bordered grid by finding
 * its id's index in ids, so every id it places must already be in ids.
 */
package com.tellelor.game.core.chan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.network.DefaultResponseHandler;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.ui.AppDialog;
import com.kotcrab.vis.ui.widget.Separator;
import com.kotcrab.vis.ui.widget.VisCheckBox;
import com.kotcrab.vis.ui.widget.VisTable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

public class SpecialPointBoard extends AppDialog {
	/**
	 * Index i of ids belongs to index i of checkBoxes.
	 */
	private final ArrayList<Byte> ids = new ArrayList<>();
	private final ArrayList<VisCheckBox> checkBoxes = new ArrayList<>();

	public SpecialPointBoard() {
		super(GU.getString("CHAN.SPREAD"));

		UI.applyDialog(this, false, false, false);

		Table tb  = getButtonsTable();
		tb.pad(8);
		tb.defaults().space(12);

		// Id 1 lands at index 0, up to id 25 at index 24.
		for (byte id = 1; id <= 25; id++) {
			addSpread(id);
		}

		// the first spread is locked when the table is restricted
		Map<String, String> tableAttrs = GU.getCPlayer().getTableAttrs();
		// When the table's restriction attribute is "1", the checkbox for id 1 is disabled; its
		// checked state is left as it is.
		if (tableAttrs != null && "1".equals(tableAttrs.get("restriction"))) {
			checkBoxes.get(0).setTouchable(Touchable.disabled);
			checkBoxes.get(0).setDisabled(true);
		}
	}

	@Override
	protected void createUI(Table contentTable) {
		addButton("CHAN.SPREAD", 1, () -> {
			byte[] points = getSelectedPoints();
			// Nothing is sent when no box is ticked.
			if (points.length == 0) {
				return;
			}

			OutboundMessage msg = new OutboundMessage("DROP_BAND");
			msg.write(points);

			GU.send(msg, new DefaultResponseHandler(), true, true);
		});
		addButton("CHAN.SPREAD_AUTO", 0, 220, () -> {
			GU.send(new OutboundMessage("DROP_AVAILABLE_BAND"), new DefaultResponseHandler(), true, true);
		});



		// Example: landscape gives 200 * 4 + 3 = 803, portrait 184 * 3 + 2 = 554.
		float unit = (GU.landscapeMode() ? 200 : 184);
		int cols = (GU.landscapeMode() ? 4 : 3);
		// total grid width including the 1px separators between columns
		int w = (int) (unit * cols + (cols - 1));

		VisTable grid = new VisTable();
		grid.pad(1);
		grid.background(((NinePatchDrawable) GU.getDrawable("rect_border")).tint(new Color(1, 1, 1, 0.35f)));
		// Both layouts place each of the 25 ids exactly once, in the same non-numeric order, only
		// wrapped to four or three columns.
		if (GU.landscapeMode()) {
			VisTable row = addRow(grid, 4);
			addSpread(row, (byte) 1, unit);
			addSpread(row, (byte) 2, unit);
			addSpread(row, (byte) 3, unit);
			addSpread(row, (byte) 25, unit);

			row = addRow(grid, 4);
			addSpread(row, (byte) 4, unit);
			addSpread(row, (byte) 5, unit);
			addSpread(row, (byte) 6, unit);
			addSpread(row, (byte) 7, unit);

			row = addRow(grid, 4);
			addSpread(row, (byte) 8, unit);
			addSpread(row, (byte) 9, unit);
			addSpread(row, (byte) 10, unit);
			addSpread(row, (byte) 13, unit);

			row = addRow(grid, 4);
			addSpread(row, (byte) 15, unit);
			addSpread(row, (byte) 17, unit);
			addSpread(row, (byte) 18, unit);
			addSpread(row, (byte) 14, unit);

			row = addRow(grid, 4);
			addSpread(row, (byte) 11, unit);
			addSpread(row, (byte) 12, unit);
			addSpread(row, (byte) 16, unit);
			addSpread(row, (byte) 19, unit);

			row = addRow(grid, 3);
			// For w = 803, ji = 267 and the third cell is 801 - 534 = 267. Three cells plus four
			// separators make 805, the same as four 200-wide cells plus five separators.
			int ji = (w - 2) / 3;
			addSpread(row, (byte) 23, ji);
			addSpread(row, (byte) 20, ji);
			addSpread(row, (byte) 24, w - 2 - (w - 2) * 2 / 3);

			row = addRow(grid, 2);
			addSpread(row, (byte) 21, ji);
			addSpread(row, (byte) 22, w - 1 - ji);
		} else {
			VisTable row = addRow(grid, 3);
			addSpread(row, (byte) 1, unit);
			addSpread(row, (byte) 2, unit);
			addSpread(row, (byte) 3, unit);

			row = addRow(grid, 3);
			addSpread(row, (byte) 25, unit);
			addSpread(row, (byte) 4, unit);
			addSpread(row, (byte) 5, unit);

			row = addRow(grid, 3);
			addSpread(row, (byte) 6, unit);
			addSpread(row, (byte) 7, unit);
			addSpread(row, (byte) 8, unit);

			row = addRow(grid, 3);
			addSpread(row, (byte) 9, unit);
			addSpread(row, (byte) 10, unit);
			addSpread(row, (byte) 13, unit);

			row = addRow(grid, 3);
			addSpread(row, (byte) 15, unit);
			addSpread(row, (byte) 17, unit);
			addSpread(row, (byte) 18, unit);

			row = addRow(grid, 3);
			addSpread(row, (byte) 14, unit);
			addSpread(row, (byte) 11, unit);
			addSpread(row, (byte) 12, unit);

			row = addRow(grid, 2);
			// For w = 554, uhw = 276 and the second cell is 277. 553 plus three separators makes
			// 556, matching three 184-wide cells plus four separators.
			int uhw = (w - 1) / 2;
			addSpread(row, (byte) 16, uhw);
			addSpread(row, (byte) 19, w - 1 - uhw);

			row = addRow(grid, 2);
			addSpread(row, (byte) 23, uhw);
			addSpread(row, (byte) 20, w - 1 - uhw);

			row = addRow(grid, 2);
			addSpread(row, (byte) 24, uhw);
			addSpread(row, (byte) 21, w - 1 - uhw);

			row = addRow(grid, 1);
			addSpread(row, (byte) 22, w);
		}

		contentTable.add(grid);
	}

	/**
	 * Ids come out in checkbox order, which is ascending id order, not grid order.
	 */
	public byte[] getSelectedPoints() {
		LinkedList<Byte> list = new LinkedList<>();
		for (int i = 0; i < checkBoxes.size(); i++) {
			if (checkBoxes.get(i).isChecked()) {
				list.add(ids.get(i));
			}
		}

		int ms = list.size();
		byte[] points = new byte[ms];
		for (int i = 0; i < ms; i++) {
			points[i] = list.get(i);
		}
		return points;
	}

	private VisTable addRow(Table parent, int span) {
		VisTable table = new VisTable();

		Separator divider = new Separator();
		// The top line spans span * 2 + 1 columns, one per cell and one per separator. The leading
		// vertical separator starts the cell row that addSpread fills.
		table.add(divider).growX().colspan(span * 2 + 1);
		divider.getColor().set(1, 1, 1, 0.35f);
		table.row();

		divider = new Separator();
		table.add(divider).growY();
		divider.getColor().set(1, 1, 1, 0.35f);
		parent.add(table).row();

		return table;
	}

	public void addSpread(VisTable cnt, byte id, float w) {
		// Every checkbox is followed by a vertical separator.
		cnt.add(checkBoxes.get(ids.indexOf(id))).width(w).height(GU.landscapeMode() ? 44f : 48f);

		Separator divider = new Separator();
		cnt.add(divider).growY();
		divider.getColor().set(1, 1, 1, 0.35f);
	}

	public void addSpread(byte id) {
		ids.add(id);

		// The label text comes from the key "CHAN.SP_" plus the id.
		VisCheckBox cb = new VisCheckBox(GU.getString("CHAN.SP_" + id), "spread");
		cb.getImageStackCell().width(16).pad(12);
		cb.getLabelCell().growX();
		checkBoxes.add(cb);
	}
}
