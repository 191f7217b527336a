/*
 * Renders records as rows of a scene2d table: a header row of centered column names, then one row
 * per record with alternating even and odd skin styles. Plain values become labels, and money
 * columns get a recolored style. Avatar columns show an avatar image, and button columns show
 * buttons configured from the column definition. Label styles are cached by row parity and column
 * index. Disposables created for avatar images are held in a bin that is emptied when the table is
 * cleared or the panel leaves its stage.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.tellelor.dic.DicNode;
import com.tellelor.game.GU;
import com.tellelor.game.UI;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.util.DisposableBin;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisTextButton;

import java.util.HashMap;
import java.util.Map;

public class RemoteDataListPanel extends RemoteDataPanel {

	private Label.LabelStyle headerLabelStyle;

	private final DisposableBin bin = new DisposableBin();

	/**
	 * Keyed by parity and column index, such as "even_2", or "odd_-1" for the index column.
	 */
	private final Map<String, Label.LabelStyle> cachedCellStyle = new HashMap<String, Label.LabelStyle>();

	private final Color moneyColor = new Color(0xfdd900ff);

	public RemoteDataListPanel(VisTable parent, String commandCode) {
		super(parent, commandCode);
		contentTable.top().defaults().space(0);
	}

	@Override
	public void addHeaderRow() {

		if (shouldDisplayIndexColumn()) {
			addHeaderCell(getIndexColumnName());
		}

		for (Column column : columns) {
			if (column.type != TYPE_LONG_HIDDEN) {
				addHeaderCell(column.name);
			}
		}

		contentTable.row();
	}

	@Override
	public void addDataRow(Object fackObj[], int index) {
		// The cell order must match addHeaderRow: the index cell first, then every column not of
		// hidden type, since addDataCell skips hidden columns.
		if (shouldDisplayIndexColumn()) {
			addIndexCell(fackObj, index);
		}

		for (int i = 0; i < fackObj.length; i++) {
			addDataCell(fackObj, index, i);
		}

		contentTable.row();
	}

	public Label.LabelStyle getHeaderLabelStyle() {
		if (headerLabelStyle == null) {
			headerLabelStyle = createHeaderLabelStyle();
		}
		return headerLabelStyle;
	}

	protected void addHeaderCell(String text) {
		VisLabel label = new VisLabel(text, getHeaderLabelStyle());
		label.setAlignment(Align.center);
		contentTable.add(label).growX().fill();
	}

	protected void addIndexCell(Object fackObj[], int index) {
		VisLabel label = new VisLabel(String.valueOf(index + 1), getCellLabelStyle(fackObj, index, null, -1));
		label.setAlignment(Align.center);
		contentTable.add(label).fill();
	}

	public String getCellLabelStyleName(Object fackObj[], int rowIndex, Column column, int columnIndex) {
		// Row parity alternates the style: row 0 uses table_row_even, row 1 uses table_row_odd,
		// row 2 uses even again.
		return rowIndex % 2 == 0 ? "table_row_even" : "table_row_odd";
	}

	public Label.LabelStyle getCellLabelStyle(Object fackObj[], int rowIndex, Column column, int columnIndex) {
		// The key ignores row contents. An override of getCellLabelStyleName that looks at values
		// other than parity still gets whatever style was first cached for that parity and column.
		String key = (rowIndex % 2 == 0 ? "even" : "odd") + "_" + columnIndex;
		Label.LabelStyle cachedLabelStyle = cachedCellStyle.get(key);

		if (cachedLabelStyle != null) {
			return cachedLabelStyle;
		}

		cachedLabelStyle = createCellLabelStyle(fackObj, rowIndex, column, columnIndex);
		cachedCellStyle.put(key, cachedLabelStyle);
		return cachedLabelStyle;
	}

	public Label.LabelStyle createCellLabelStyle(Object fackObj[], int rowIndex, Column column, int columnIndex) {
		Label.LabelStyle toReturn = VisUI.getSkin().get(getCellLabelStyleName(fackObj, rowIndex, column, columnIndex), Label.LabelStyle.class);

		if (column != null) {
			if (column.type == TYPE_LONG_MONEY) {
				// Copies the skin style before recoloring, so the shared skin instance keeps its
				// own font color.
				toReturn = new Label.LabelStyle(toReturn);
				toReturn.fontColor = getMoneyColor();
			}
		}

		return toReturn;
	}

	public Label.LabelStyle createHeaderLabelStyle() {
		return VisUI.getSkin().get(getHeaderLabelStyleName(), Label.LabelStyle.class);
	}

	protected Cell addDataCell(Object fackObj[], int rowIndex, int columnIndex) {
		Object value = fackObj[columnIndex];
		Column column = columns[columnIndex];

		if (column.type == TYPE_LONG_HIDDEN) {
			return null;
		}

		String displayText = formatColumnValue(value, column);

		int verticalAlign = Align.center;

		return addDataCell(fackObj, rowIndex, columnIndex, column, displayText, verticalAlign);
	}

	protected Cell addDataCell(Object fackObj[], int rowIndex, int columnIndex, Column column, String displayText, int verticalAlign) {
		Label.LabelStyle cellStyle = getCellLabelStyle(fackObj, rowIndex, column, columnIndex);

		if (column.type == TYPE_AVATAR_ID) {
			// The wrapper table takes the row style's background, so avatar cells match the label
			// cells around them.
			Table avatarTable = new VisTable().background(cellStyle.background);
			// The bin passed here collects resources that clearContentTable and setStage later
			// dispose.
			avatarTable.add(UI.createAvatarImage((String) fackObj[columnIndex], bin, GU.getDrawable("player_bg"), GU.getDrawable("player96border"), 2))
					.size(52);
			Cell cell = contentTable.add(avatarTable);
			formatCell(cell, columnIndex, column);
			return cell;

		}
		else if (column.type == TYPE_BUTTON) {
			Table buttonTable = new VisTable().background(cellStyle.background);

			if (displayText != null && !displayText.isEmpty()) {
				// Each child of the column config's Button node becomes one button. With no config
				// or no Button node, the cell is left empty.
				DicNode buttonRoot = column.config == null ? null : column.config.getChild("Button");
				System.out.println(column.config);
				if (buttonRoot != null) {
					for (DicNode buttonNode : buttonRoot.getChildList()) {
						VisTextButton button = new VisTextButton(StringUtil.nvlEx(buttonNode.getValue(), buttonNode.getNodeName()), "btn_round_yellow");
						// On click, sends a message whose command is the button node's name,
						// followed by each entry of its Params as ASCII and then the cell's text,
						// and removes the clicked button from its cell.
						GU.addClickCallback(button, () -> {
							OutboundMessage or = new OutboundMessage(buttonNode.getNodeName());
							for (String s : StringUtil.toStringVector(buttonNode.getString("Params"))) {
								or.writeAscii(s);
							}
							or.writeAscii(displayText);
							GU.send(or, null, false, false);
							button.remove();
						});

						button.getLabelCell().pad(-6, 4, -6, 4);
						buttonTable.add(button);
					}
				}
			}

			Cell cell = contentTable.add(buttonTable);
			formatCell(cell, columnIndex, column);
			return cell;

		}
		else {
			VisLabel label = new VisLabel(displayText, cellStyle);
			label.setAlignment(verticalAlign);
			Cell cell = contentTable.add(label);
			formatCell(cell, columnIndex, column);
			return cell;
		}
	}

	public void formatCell(Cell cell, int columnIndex, Column column) {

		// A wrapped label gives no useful preferred width of its own, so the 240 minimum keeps a
		// wrap column from collapsing.
		if (column.type == TYPE_STRING_WRAP) {
			Actor actor = cell.getActor();
			if (actor instanceof VisLabel) {
				((VisLabel) actor).setWrap(true);
				cell.minWidth(240);
			}
		}

		// Every cell grows horizontally, so the columns share the full table width.
		cell.growX().fill();
	}

	public String getHeaderLabelStyleName() {
		return "table_row_hdr";

	}

	public Color getMoneyColor() {
		return moneyColor;
	}

	@Override
	public void clearContentTable() {
		super.clearContentTable();
		// Disposes the old rows' resources, then recycles the bin so it can collect resources for
		// the next rows.
		bin.dispose();
		bin.recycle();

	}

	@Override
	protected void setStage(Stage stage) {
		Stage oldStage = getStage();
		super.setStage(stage);
		// Only a real change of stage matters. On removal from any stage, the bin's resources are
		// disposed while the rows stay in the table.
		if (oldStage == stage) return;
		if (getStage() == null) {
			bin.dispose();
		}
	}

}
