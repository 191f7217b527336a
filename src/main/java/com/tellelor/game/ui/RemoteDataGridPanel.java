/*
 * Lays out each received record as a padded card of "name: value" labels and places the cards left
 * to right in a grid with a fixed number of cards per row. Cards fill slots that reserveRow adds
 * to the table. cellIndex points at the next free slot, and addHeaderRow sets it to -1 so the
 * first data row always starts a fresh row.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.tellelor.game.GU;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;

public class RemoteDataGridPanel extends RemoteDataPanel {
	private int cellIndex;

	private final int numberOfColumn;

	private final Cell[] currentRow;

	public RemoteDataGridPanel(VisTable parent, String commandCode, int numberOfColumn) {
		super(parent, commandCode);
		// The spacing of 10 must match the 10 per gap that reserveRow subtracts when it sizes each
		// slot.
		contentTable.top().left().defaults().space(10);
		this.numberOfColumn = numberOfColumn;
		this.currentRow = new Cell[numberOfColumn];
	}

	public void addDataRow(Object fackObj[], int index) {

		Table item = createItem();

		if (shouldDisplayIndexColumn()) {// Add index column....
			addIndexAttr(item, fackObj, index);
		}

		for (int i = 0; i < fackObj.length; i++) {
			addDataAttr(item, fackObj, index, i);
		}

		// A negative or full cellIndex means no free slot is left, so a new table row of empty
		// slots is reserved first. With 3 columns, the fourth card starts row two.
		if (cellIndex < 0 || cellIndex >= numberOfColumn) {
			contentTable.row();
			reserveRow();
		}

		currentRow[cellIndex++].setActor(item);

	}

	public Table createItem() {
		Table toReturn = new VisTable().pad(10).background(GU.getDrawable("bg_dialog_content"));
		toReturn.defaults().space(4).pad(2, 4, 2, 4);
		return toReturn;
	}

	protected void addIndexAttr(Table item, Object fackObj[], int index) {

		addItemAttr(item, null, indexColumnName, String.valueOf(index + 1));

	}

	protected Cell addDataAttr(Table item, Object fackObj[], int rowIndex, int columnIndex) {

		Object value = fackObj[columnIndex];
		Column column = columns[columnIndex];

		if (column.type == TYPE_LONG_HIDDEN) {
			return null;
		}

		Cell cell = addItemAttr(item, column, column.name, formatColumnValue(value, column));
		formatItemAttr(cell, column, rowIndex, columnIndex);
		return cell;
	}

	protected void formatItemAttr(Cell cell, Column column, int rowIndex, int columnIndex) {
		// SimpleItemFormat
		Label label = (Label) cell.getActor();
		label.setWrap(true);
	}

	protected Cell addItemAttr(Table item, Column column, String columnName, String value) {
		// The [#ffcc00]...[] markup colors only the value, and only when the label's font has
		// markup enabled.
		Cell cell = item.add(new VisLabel(columnName + ": [#ffcc00]" + value + "[]", "m-medium")).growX();
		item.row();
		return cell;
	}

	private void reserveRow() {
		for (int i = 0; i < numberOfColumn; i++) {
			currentRow[i] = contentTable.add().width(new Value() {

				@Override
				public float get(Actor context) {
					// Splits the table width, minus the gaps, evenly: width 640 with 3 columns
					// gives (640 - 20) / 3, about 206.7. It is evaluated at layout time, so the
					// slots follow later changes in width.
					return (contentTable.getWidth() - 10 * (numberOfColumn - 1)) / (float) numberOfColumn;
				}
			}).fill();

		}
		cellIndex = 0;
	}

	@Override
	public void addHeaderRow() {
		cellIndex = -1;
	}
}
