/*
 * Pairs a display caption with a value. Equality and hash follow the value alone, and toString
 * returns the caption, so list widgets show it.
 */
package com.tellelor.game.ui;

public class SelectBoxItem<T> {
	private final String caption;
	private final T value;

	public SelectBoxItem(String caption, T value) {
		this.caption = caption;
		this.value = value;
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof SelectBoxItem)) {
			return false;
		}

		return ((SelectBoxItem) o).getValue().equals(getValue());
	}

	public String getCaption() {
		return caption;
	}

	public T getValue() {
		return value;
	}

	@Override
	public String toString() {
		return caption;
	}
}
