package com.tellelor.util;

/**
 * A mutable int, for counters kept in maps.
 */
public class IntegerHolder {
	/**
	 * Changed in place, so its map entry need not be replaced.
	 */
	public int value;

	public IntegerHolder(int value) {
		this.value = value;
	}
}
