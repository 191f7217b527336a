/*
 * Shows a date as three select boxes for day, month and year and keeps a java.util.Date in step
 * with them. The year and month lists are built once in the constructor. The day list is rebuilt
 * by updateDaySelector whenever the month or year selection changes, so it offers only days that
 * exist in that month. updateUI pushes the stored date into the boxes, and getDate writes the
 * selections back into the stored Date and returns that same instance.
 */
package com.kotcrab.vis.ui.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.tellelor.game.GU;
import com.tellelor.game.ui.SelectBoxItem;

import java.util.Date;

public class DateField extends VisTable {
	/**
	 * Years here follow Date.getYear, which counts from 1900, so the default range of 90 years
	 * back to 10 ahead is in those units.
	 */
	private static final int CURRENT_YEAR = new Date().getYear();

    private final VisSelectBox<SelectBoxItem<Integer>> daySelector = new VisSelectBox<SelectBoxItem<Integer>>();
    private final VisSelectBox<SelectBoxItem<Integer>> monthSelector = new VisSelectBox<SelectBoxItem<Integer>>();
    private final VisSelectBox<SelectBoxItem<Integer>> yearSelector = new VisSelectBox<SelectBoxItem<Integer>>();
    private Date date = new Date();
    
    private Array<SelectBoxItem<Integer>> dayItems;
    private final Array<SelectBoxItem<Integer>> monthItems;
    private final Array<SelectBoxItem<Integer>> yearItems;
	
	public DateField() {
		this(null);
	}
	
	public DateField(Date date) {
		this(date, CURRENT_YEAR - 90, CURRENT_YEAR + 10);
	}
	
	public DateField(Date date, int fromYear, int toYear) {
		if (date != null) {
			this.date = new Date(date.getTime());
		}
		
		yearItems = new Array<SelectBoxItem<Integer>>();
		for (; fromYear <= toYear; fromYear++) {
			// Each item's value is the year offset from 1900 while its label is the full year, so
			// value 124 shows as 2024.
			yearItems.add(new SelectBoxItem<Integer>(String.valueOf(1900 + fromYear), fromYear));
		}
		
		monthItems = new Array<SelectBoxItem<Integer>>();
		for (int i = 0; i <= 11; i++) {
			monthItems.add(new SelectBoxItem<Integer>(GU.getString("MONTH." + i), i));
		}
		
		defaults().space(12);
		add(daySelector);
		add(monthSelector);
		add(yearSelector);
		
		monthSelector.setItems(monthItems);
		yearSelector.setItems(yearItems);
		updateUI();
		
		ChangeListener updateListener = new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				updateDaySelector();
			}
		};
		
		monthSelector.addListener(updateListener);
		yearSelector.addListener(updateListener);
	}
	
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
		updateDaySelector();
		// The day must be selected only after updateDaySelector, because that call replaces
		// dayItems with the list for the newly selected month.
		daySelector.setSelected(findItem(d, dayItems));
	}
	
	private void updateDaySelector() {
		// The day is set to 1 before the year and month so that a day such as 31 cannot roll the
		// date into the next month when a shorter month is chosen.
		date.setDate(1);
		date.setYear(yearSelector.getSelected().getValue());
		date.setMonth(monthSelector.getSelected().getValue());
		
		dayItems = new Array<SelectBoxItem<Integer>>();
		
		int y = date.getYear();
		int m = date.getMonth() + 1;
		// December wraps to month 0 of the following year.
		if (m >= 12) {
			m = 0;
			y++;
		}
		// day 0 of the following month is the last day of the selected month
		Date nextDate = new Date(y, m, 0, 0, 0, 0);
		// nextDate.getDate() is the length of the selected month, so April (month 3) is built as
		// new Date(y, 4, 0) and gives 30 items.
		for (int i = 1; i <= nextDate.getDate(); i++) {
			dayItems.add(new SelectBoxItem<Integer>(String.valueOf(i), i));
		}
		
		daySelector.setItems(dayItems);
	}
	
	public Date getDate() {
		date.setYear(yearSelector.getSelected().getValue());
		date.setMonth(monthSelector.getSelected().getValue());
		date.setDate(daySelector.getSelected().getValue());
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
