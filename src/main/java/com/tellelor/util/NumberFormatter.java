package com.tellelor.util;

/**
 * Formats numbers with {@link java.text.DecimalFormat} patterns; installed by the platform.
 */
public interface NumberFormatter {
	/**
	 * A separate long overload keeps large longs from losing digits through double.
	 */
	String format(double number, String pattern);

	String format(long number, String pattern);
}
