package com.tornevia.products.byteblower.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes relative times as the text fields show them: a number and a unit
 * (s, ms, µs, ns), for example "2 s" or "20 µs".
 */
public class HighResolutionCalendarParser {
	/** Units from the largest down, with their size in nanoseconds. */
	private static final String[] UNITS = { "s", "ms", "\u00b5s", "ns" };
	private static final BigInteger[] NANOSECONDS = { BigInteger.TEN.pow(9), BigInteger.TEN.pow(6),
			BigInteger.TEN.pow(3), BigInteger.ONE };

	/** A non-negative number, optionally with decimals, and a unit; "us" and both mu signs mean µs. */
	private static final Pattern TIME = Pattern.compile(
			"\\s*(\\d+(?:\\.\\d+)?)\\s*(s|ms|us|\u00b5s|\u03bcs|ns)\\s*");

	private HighResolutionCalendarParser() {
	}

	/**
	 * Sets target to the time the text gives.
	 *
	 * @return true when text is a time; false (target untouched) when not, or when it is not a
	 *         whole number of nanoseconds
	 */
	public static boolean setRelativeTime(String text, HighResolutionCalendar target) {
		Matcher matcher = TIME.matcher(text);
		if (!matcher.matches()) {
			return false;
		}
		int index = Arrays.asList(UNITS).indexOf(
				matcher.group(2).replace('u', '\u00b5').replace('\u03bc', '\u00b5'));
		BigDecimal nanoseconds = new BigDecimal(matcher.group(1))
				.multiply(new BigDecimal(NANOSECONDS[index])).stripTrailingZeros();
		if (nanoseconds.scale() > 0) {
			return false;
		}
		target.setTimeInNanoseconds(nanoseconds.toBigIntegerExact());
		return true;
	}

	/**
	 * @return the time as a whole number in the largest unit that holds it exactly, with a space
	 *         before the unit, for example "2 s" or "1500 µs"
	 */
	public static String getRelativeTime(HighResolutionCalendar time) {
		return getRelativeTime(time, false, true);
	}

	/**
	 * @param withDecimals
	 *            true: the largest unit the time reaches, with exact decimals ("1.5 ms");
	 *            false: a whole number in the largest unit that divides the time ("1500 µs")
	 * @param withSpace
	 *            whether a space separates the number from the unit
	 * @return the time as text that {@link #setRelativeTime} reads back to the same value
	 */
	public static String getRelativeTime(HighResolutionCalendar time, boolean withDecimals, boolean withSpace) {
		BigInteger nanoseconds = time.getTimeInNanoseconds();
		int index = 0;
		while (index < UNITS.length - 1 && (withDecimals
				? nanoseconds.compareTo(NANOSECONDS[index]) < 0
				: nanoseconds.mod(NANOSECONDS[index]).signum() != 0)) {
			index++;
		}
		String number = new BigDecimal(nanoseconds).divide(new BigDecimal(NANOSECONDS[index]))
				.stripTrailingZeros().toPlainString();
		return number + (withSpace ? " " : "") + UNITS[index];
	}
}
