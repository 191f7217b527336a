package com.tellelor.util;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

/**
 * String helpers. Date, number and text formatting go through formatters that the platform installs.
 */
public class StringUtil {
	public interface DateFormatter {
		String format(Date date, String pattern);
	}

	public interface DateParser {
		Date parse(String text, String pattern);
	}

	public interface TextNormalizer {
		String normalize(String text);
	}

	private static DateFormatter dateFormatter;
	private static DateParser dateParser;
	private static NumberFormatter numberFormatter;
	private static TextNormalizer textNormalizer;

	public static void setDateFormatter(DateFormatter f) {dateFormatter = f;}
	public static void setDateParser(DateParser p) {dateParser = p;}
	public static void setNumberFormatter(NumberFormatter f) {numberFormatter = f;}
	public static void setTextNormalizer(TextNormalizer n) {textNormalizer = n;}

	public static String format(long v, String pattern) {
		// Without a formatter the pattern is ignored: 1234567 gives "1234567".
		return numberFormatter == null ? String.valueOf(v) : numberFormatter.format(v, pattern);
	}

	public static String format(double v, String pattern) {
		return numberFormatter == null ? String.valueOf(v) : numberFormatter.format(v, pattern);
	}

	/**
	 * A short amount for small labels: thousands, millions and billions as K, M and B, keeping the sign.
	 */
	public static String formatMoney(long v) {
		long a = Math.abs(v);
		// Divides v, not a, so the sign stays; 2,500,000,000 becomes 2.5 before formatting.
		if (a >= 1000000000L) return format(v / 1e9, "#,###.##") + "B";
		if (a >= 1000000L) return format(v / 1e6, "#,###.##") + "M";
		// K starts at 10,000, so 9,999 is shown in full.
		if (a >= 10000L) return format(v / 1e3, "#,###.#") + "K";
		return format(v, "#,###");
	}

	/**
	 * The whole amount with thousands separators.
	 */
	public static String formatLongMoney(long v) {
		return format(v, "#,###");
	}

	public static String formatDate(Date d, String pattern) {
		return dateFormatter == null || d == null ? null : dateFormatter.format(d, pattern);
	}

	public static Date parseDate(String s, String pattern) {
		return dateParser == null || s == null ? null : dateParser.parse(s, pattern);
	}

	/** m:ss */
	public static String formatDuration(long seconds) {
		// Minutes do not wrap into hours: 3725 gives "62:05".
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	/** h:mm:ss */
	public static String formatDurationWithHour(long seconds) {
		// 3725 gives "1:02:05"; hours do not wrap into days.
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/**
	 * The decimal value of s, or 0 where s is null or not a number.
	 */
	public static int parseInt(String s) {
		if (s == null) return 0;
		try {
			// Surrounding spaces and a leading + are accepted; values outside the int range give
			// 0.
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Replaces every occurrence of find, taken literally.
	 */
	public static String replaceAll(String s, String find, String replacement) {
		// A null replacement inserts the text "null".
		return s == null ? null : s.replace(find, String.valueOf(replacement));
	}

	/**
	 * Splits at every occurrence of a literal separator; null or empty text gives no parts.
	 */
	public static String[] toStringArray(String s, String separator) {
		return toStringVector(s, separator).toArray(new String[0]);
	}

	public static List<String> toStringVector(String s) {
		return toStringVector(s, ",");
	}

	public static List<String> toStringVector(String s, String separator) {
		List<String> parts = new ArrayList<String>();
		if (s == null || s.isEmpty()) return parts;
		int start = 0, end;
		// Empty fields are kept: "a,,b" gives a, "", b, and "a," ends with "".
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, end));
			start = end + separator.length();
		}
		parts.add(s.substring(start));
		return parts;
	}

	public static String nvl(String s, String def) {
		return s == null ? def : s;
	}

	/**
	 * def where s is null or empty.
	 */
	public static String nvlEx(String s, String def) {
		return s == null || s.isEmpty() ? def : s;
	}

	public static boolean isNumeric(String s) {
		if (s == null || s.isEmpty()) return false;
		for (int i = 0; i < s.length(); i++)
			if (!Character.isDigit(s.charAt(i))) return false;
		return true;
	}

	public static String normalize(String s) {
		return textNormalizer == null || s == null ? s : textNormalizer.normalize(s);
	}

	/**
	 * Escapes the colour markup of user text, so that it shows as typed.
	 */
	public static String stripUserContent(String s) {
		// libGDX colour markup reads "[[" as a literal "[".
		return s == null ? null : s.replace("[", "[[");
	}

	public static byte[] base64StringToByteArray(String s) {
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
		return Base64.getMimeDecoder().decode(s);
	}
}
