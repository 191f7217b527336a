/*
 * Shows a month and year as two select boxes backed by a java.util.Date, with no day box and no
 * change listeners. updateUI selects the month and year items that match the stored date. getDate
 * writes the selections back into that same Date instance and keeps its day of month where it
 * fits.
 */
package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.ui.SelectBoxItem;

import java.util.Date;

public class MonthField extends VisTable {
	public static final int CURRENT_YEAR = new Date().getYear();

	public final VisSelectBox<SelectBoxItem<Integer>> monthSelector = new VisSelectBox<SelectBoxItem<Integer>>();
	public final VisSelectBox<SelectBoxItem<Integer>> yearSelector = new VisSelectBox<SelectBoxItem<Integer>>();
	public Date date = new Date();
	
	private final Array<SelectBoxItem<Integer>> monthItems;
	private final Array<SelectBoxItem<Integer>> yearItems;
	
	public MonthField() {
		this(null);
	}
	
	public MonthField(Date date) {
		this(date, CURRENT_YEAR - 90, CURRENT_YEAR + 10);
	}
	
	public MonthField(Date date, int fromYear, int toYear) {
		if (date != null) {
			this.date = new Date(date.getTime());
		}
		
		yearItems = new Array<SelectBoxItem<Integer>>();
		for (; fromYear <= toYear; fromYear++) {
			// Values are year offsets from 1900, as Date.getYear returns, and labels are the full
			// year.
			yearItems.add(new SelectBoxItem<Integer>(String.valueOf(1900 + fromYear), fromYear));
		}
		
		monthItems = new Array<SelectBoxItem<Integer>>();
		for (int i = 0; i <= 11; i++) {
			monthItems.add(new SelectBoxItem<Integer>(GU.getString("MONTH." + i), i));
		}
		
		defaults().space(12);
		add(monthSelector);
		add(yearSelector);
		
		monthSelector.setItems(monthItems);
		yearSelector.setItems(yearItems);
		updateUI();
	}
	
	/**
	 * Returns the first item whose value equals the given one, or null when none does, as with a
	 * stored year outside the built range.
	 */
	private static SelectBoxItem<Integer> findItem(int value, Array<SelectBoxItem<Integer>> items) {
		for (SelectBoxItem<Integer> item : items) {
			if (item.getValue().equals(value)) {
				return item;
			}
		}
		return null;
	}
	
	private void updateUI() {
		int y = date.getYear();
		int m = date.getMonth();
		int d = date.getDate();

		monthSelector.setSelected(findItem(m, monthItems));
		yearSelector.setSelected(findItem(y, yearItems));
	}
	
	/**
	 * The day of month is kept from the stored date, down to the last day of a shorter month, so
	 * day 31 set to February never rolls over into March.
	 */
	public Date getDate() {
		int d = date.getDate();
		// Setting day 1 first keeps the year and month changes from overflowing, and with a stored
		// day of 31 and February selected, the min below gives 28 or 29.
		date.setDate(1);
		date.setYear(yearSelector.getSelected().getValue());
		date.setMonth(monthSelector.getSelected().getValue());
		// day 0 of the following month is the last day of the selected month
		date.setDate(Math.min(d, new Date(date.getYear(), date.getMonth() + 1, 0).getDate()));
		return date;
	}
	
	public void setDate(Date newDate) {
		if (newDate == null) {
			return;
		}
		date = new Date(newDate.getTime());
		updateUI();
	}
	
}
