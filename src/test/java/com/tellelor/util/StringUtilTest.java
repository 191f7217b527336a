/*
 * Checks StringUtil's money formatting, its literal replacing and splitting, its null and empty
 * fallbacks and its number parsing, with a DecimalFormat-based formatter installed for the whole
 * class.
 */
package com.tellelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StringUtilTest {
	@BeforeClass
	public static void installFormatter() {
		// as the platform installs it
		StringUtil.setNumberFormatter(new NumberFormatter() {
			@Override
			public String format(double number, String pattern) {
				// US symbols fix the grouping comma and the decimal point, so a result like
				// "1,500,000" does not depend on the machine's locale.
				return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(number);
			}

			@Override
			public String format(long number, String pattern) {
				return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(number);
			}
		});
	}

	@AfterClass
	public static void removeFormatter() {
		// Clears the formatter so it does not carry over into other test classes.
		StringUtil.setNumberFormatter(null);
	}

	@Test
	public void formatsMoneyKeepingTheSign() {
		assertEquals("950", StringUtil.formatMoney(950));
		assertEquals("-950", StringUtil.formatMoney(-950));
		// The sign is kept in the short form too, so -1500000 becomes -1.5M.
		assertEquals("-1.5M", StringUtil.formatMoney(-1500000));
		assertEquals("25K", StringUtil.formatMoney(25000));
		assertEquals("2B", StringUtil.formatMoney(2000000000L));
		assertEquals("-1,500,000", StringUtil.formatLongMoney(-1500000));
	}

	@Test
	public void replacesAndSplitsLiterally() {
		// Target and replacement are taken literally, so "$" is no pattern character and both
		// occurrences are replaced.
		assertEquals("Pay 5$ now 5$", StringUtil.replaceAll("Pay $money$ now $money$", "$money$", "5$"));
		// An empty field between two separators is kept.
		assertArrayEquals(new String[]{"a", "b", "", "c"}, StringUtil.toStringArray("a.b..c", "."));
		// The separator is the two characters backslash and n, not a newline.
		assertArrayEquals(new String[]{"x", "y"}, StringUtil.toStringArray("x\\ny", "\\n"));
		// When the separator is not found, the whole text is the one element.
		assertArrayEquals(new String[]{"p|q"}, StringUtil.toStringArray("p|q", "||"));
		// Empty input gives an empty array, not one empty string.
		assertArrayEquals(new String[0], StringUtil.toStringArray("", ","));
	}

	@Test
	public void splitsVectorsAtCommaByDefault() {
		assertEquals(List.of("5T", "8B", "10C"), StringUtil.toStringVector("5T,8B,10C"));
		assertEquals(List.of("a,b", "c"), StringUtil.toStringVector("a,b||c", "||"));
		assertTrue(StringUtil.toStringVector("").isEmpty());
	}

	@Test
	public void fallsBackOnNullOrEmpty() {
		assertEquals("def", StringUtil.nvl(null, "def"));
		// nvl replaces only null, while nvlEx also replaces the empty string.
		assertEquals("", StringUtil.nvl("", "def"));
		assertEquals("def", StringUtil.nvlEx("", "def"));
		assertEquals("x", StringUtil.nvlEx("x", "def"));
	}

	@Test
	public void parsesNumbers() {
		// Thirteen digits, past int's range, still count as numeric, while a minus sign makes a
		// text non-numeric.
		assertTrue(StringUtil.isNumeric("1700000000000"));
		assertFalse(StringUtil.isNumeric("-1"));
		assertFalse(StringUtil.isNumeric(""));
		assertEquals(-10, StringUtil.parseInt("-10"));
		assertEquals(0, StringUtil.parseInt(null));
		// parseInt gives 0 both for null and for text that is not a number.
		assertEquals(0, StringUtil.parseInt("abc"));
	}
}
