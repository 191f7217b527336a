/*
 * A scroll pane that loads rows page by page from a server command and hands them to a subclass to
 * render. The first response carries the schema (id column, index column title, column types,
 * codes and names), and it resets the table and adds a header. Every response then carries a row
 * count, the rows encoded by column type, and a flag telling whether more pages follow. Paging
 * state lives in maxId, loading and fullyLoaded. maxId is -1 until a row with an id is read, and
 * each request sends it along with the page size. Scrolling to the bottom triggers the next load.
 */
package com.tellelor.game.ui;

import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.tellelor.dic.Dic;
import com.tellelor.game.GU;
import com.tellelor.game.callback.Callback;
import com.tellelor.game.network.InboundMessage;
import com.tellelor.game.network.OutboundMessage;
import com.tellelor.game.network.ResponseProcessor;
import com.tellelor.util.StringUtil;
import com.kotcrab.vis.ui.widget.VisTable;

import java.io.StringReader;
import java.util.Date;

public abstract class RemoteDataPanel extends ScrollPane {

	public static final byte TYPE_BYTE = 1;

	public static final byte TYPE_SHORT = 2;

	public static final byte TYPE_INT = 3;

	public static final byte TYPE_LONG = 4;

	public static final byte TYPE_DATE = 7;

	public static final byte TYPE_STRING = 6;

	public static final byte TYPE_STRING_WRAP = 11;

	public static final byte TYPE_ASCII = 5;

	public static final byte TYPE_LONG_MONEY = 8;

	public static final byte TYPE_LONG_HIDDEN = 51;

	public static final byte TYPE_BUTTON = 100;

	public static final byte TYPE_AVATAR_ID = 101;// AvatarId type.

	/**
	 * Sent as one signed byte, so the page size can't exceed 127.
	 */
	protected byte pageSize = 15;

	protected boolean fullyLoaded = false;
	private boolean loading = false;
	protected long maxId = -1;
	protected Column columns[];
	protected byte idColumnIndex;
	protected final Table contentTable;
	protected final String commandCode;
	protected String indexColumnName;

	public RemoteDataPanel(VisTable parent, String commandCode) {
		super(parent);
		this.contentTable = parent;
		this.commandCode = commandCode;
		// Reacts to any event while the pane is scrolled fully to the bottom, and loadData ignores
		// repeats while a request is pending. Returning false leaves the event unhandled for other
		// listeners.
		addListener((Event event) -> {
			if (getScrollPercentY() == 1) {
				try {
					loadData();
				} catch (Exception e) {
					GU.handleException(e);
				}
			}

			return false;
		});
	}

	protected OutboundMessage createRequest() throws Exception {
		OutboundMessage or = new OutboundMessage(getCommandCode());
		fillRequestParameter(or);
		return or;
	}

	protected void fillRequestParameter(OutboundMessage or) throws Exception {
		or.writeLong(maxId);
		or.writeByte(getPageSize());
	}

	public void loadData() throws Exception {
		loadData(null);
	}

	public void loadData(Callback onProcessComplete) throws Exception {

		// Skips when all pages are in or a request is in flight. loading is set only after
		// createRequest succeeds, so a failed build does not block later loads.
		if (fullyLoaded || loading) {
			return;
		}

		OutboundMessage request = createRequest();
		loading = true;
		GU.send(request, new ResponseProcessor() {

			@Override
			public void process(InboundMessage is) throws Exception {
				loading = false;
				// Read input data from stream...
				if (maxId < 0) {
					// Initiate the UI...
					clearContentTable();

					// A maxId of -1 marks the first page, whose response starts with the schema
					// before any rows. The table is cleared and the header added before those rows
					// are rendered.
					idColumnIndex = is.readByte();

					indexColumnName = is.readString();

					// Khoi tao ra cac cot...
					byte columnCount = is.readByte();
					columns = new Column[columnCount];
					for (int i = 0; i < columnCount; i++) {
						byte columnType = is.readByte();
						String columnCode = is.readAscii();
						String columnName = is.readString();
						columns[i] = new Column(columnName, columnCode, columnType);
					}

					addHeaderRow();

				}

				// The row count is one byte, so a page carries at most 127 rows.
				byte rowCount = is.readByte();// Lay ve so luong cac dong gui den...

				for (int i = 0; i < rowCount; i++) {
					Object[] fackObj = new Object[columns.length];
					for (int j = 0; j < columns.length; j++) {

						// Each type decides how the value is read from the stream. A type not
						// listed here reads nothing and leaves its slot null.
						switch (columns[j].type) {

						case TYPE_BYTE:
							fackObj[j] = is.readByte();
							break;

						case TYPE_SHORT:
							fackObj[j] = is.readShort();
							break;

						case TYPE_INT:
							fackObj[j] = is.readInt();
							break;

						case TYPE_LONG:
							fackObj[j] = is.readLong();
							break;

						case TYPE_STRING:
							fackObj[j] = is.readString();
							break;

						case TYPE_STRING_WRAP:
							fackObj[j] = is.readString();
							break;

						case TYPE_ASCII:
							fackObj[j] = is.readAscii();
							break;

						case TYPE_LONG_MONEY:
							fackObj[j] = is.readLong();
							break;

						case TYPE_LONG_HIDDEN:
							fackObj[j] = is.readLong();
							break;

						case TYPE_DATE:
							fackObj[j] = is.readLong();
							break;

						case TYPE_BUTTON:
							fackObj[j] = is.readAscii();
							break;

						case TYPE_AVATAR_ID:
							fackObj[j] = is.readByte();
							break;

						}
					}

					if (idColumnIndex >= 0) {
						// The id column must hold a long-typed value, since its slot is cast to
						// Long. The last row's id becomes the maxId sent with the next request.
						maxId = (Long) fackObj[idColumnIndex];
					}

					addDataRow(fackObj, i);

				}

				// A trailing byte of 1 means more pages remain; any other value marks the list
				// fully loaded.
				fullyLoaded = is.readByte() != 1;
				if (onProcessComplete != null) {
					onProcessComplete.call();
				}

			}
		}, false, true);

	}

	public void clearContentTable() {
		contentTable.clearChildren();
	}

	public abstract void addHeaderRow();

	public abstract void addDataRow(Object fackObj[], int index);

	public Column[] getColumns() {
		return columns;
	}

	public String getCommandCode() {
		return commandCode;
	}

	public Table getContentTable() {
		return contentTable;
	}

	public String getDateFormat() {
		return "dd/MM/yyyy HH:mm:ss";
	}

	public String getIndexColumnName() {
		return indexColumnName;
	}

	public byte getPageSize() {
		return pageSize;
	}

	/**
	 * Resets only paging. The next loadData sees maxId -1, reads the schema again and clears the
	 * table.
	 */
	public void reset() {
		fullyLoaded = false;
		loading = false;
		maxId = -1;
	}

	public void setIndexColumnName(String indexColumnName) {
		this.indexColumnName = indexColumnName;
	}

	protected String formatColumnValue(Object value, Column column) {

		switch (column.type) {

		case TYPE_LONG_MONEY: {
			return StringUtil.formatMoney(((Number) value).longValue());
		}
		case TYPE_DATE: {
			// A zero timestamp shows as empty text. Other values are read as epoch milliseconds
			// and printed in getDateFormat's pattern.
			return ((Number) value).longValue() == 0 ? "" : (StringUtil.formatDate(new Date((long) value), getDateFormat()));
		}
		default:
			return String.valueOf(value);
		}

	}

	public void setPageSize(byte pageSize) {
		this.pageSize = pageSize;
	}

	public boolean shouldDisplayIndexColumn() {
		return indexColumnName != null && !indexColumnName.isEmpty();
	}

	public static class Column {
		public byte type;
		public String code;
		public String name;
		public Dic config;

		public Column(String columnName, String columnCode, byte columnType) {
			type = columnType;
			code = columnCode;

			// Button columns send a Dic text in place of the name. Its Name entry becomes the
			// header, and the whole Dic is kept as config for building the buttons. If parsing
			// fails, the error is handled and name stays null.
			if (type == TYPE_BUTTON) {
				try (StringReader reader = new StringReader(columnName)) {
					config = new Dic(reader);
					name = config.getString("Name");
				} catch (Exception e) {
					GU.handleException(e);
				}
			}
			else {
				name = columnName;
			}
		}
	}
}
