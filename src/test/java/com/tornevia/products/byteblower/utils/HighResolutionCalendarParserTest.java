package com.tornevia.products.byteblower.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class HighResolutionCalendarParserTest {

	private static BigInteger parse(String text) {
		HighResolutionCalendar time = new HighResolutionCalendar();
		assertTrue(HighResolutionCalendarParser.setRelativeTime(text, time), text);
		return time.getTimeInNanoseconds();
	}

	private static String show(String nanoseconds, boolean withDecimals, boolean withSpace) {
		return HighResolutionCalendarParser.getRelativeTime(
				new HighResolutionCalendar(new BigInteger(nanoseconds)), withDecimals, withSpace);
	}

	@Test
	void readsWritesAndRefusesTimes() {
		// Each unit, with the pages' own figures; both mu signs and "us" mean microseconds.
		assertEquals(new BigInteger("2000000000"), parse("2 s"));
		assertEquals(new BigInteger("64000000000"), parse("64s"));
		assertEquals(new BigInteger("1500000"), parse(" 1.5 ms "));
		assertEquals(new BigInteger("20000"), parse("20 \u00b5s"));
		assertEquals(new BigInteger("20000"), parse("20 \u03bcs"));
		assertEquals(new BigInteger("20000"), parse("20us"));
		assertEquals(new BigInteger("7"), parse("7 ns"));

		// Shown as a whole number in the largest exact unit, or with decimals in the largest unit reached.
		assertEquals("10 s", HighResolutionCalendarParser.getRelativeTime(
				new HighResolutionCalendar(new BigInteger("10000000000"))));
		assertEquals("20 \u00b5s", show("20000", false, true));
		assertEquals("1500\u00b5s", show("1500000", false, false));
		assertEquals("1.5 ms", show("1500000", true, true));
		assertEquals("0 s", show("0", false, true));
		assertEquals("1.000000001s", show("1000000001", true, false));

		// What is shown reads back to the same value, whichever way it is shown.
		for (String nanoseconds : new String[] { "0", "7", "20000", "1500000", "64000000000", "1000000001" }) {
			for (int way = 0; way < 4; way++) {
				assertEquals(new BigInteger(nanoseconds), parse(show(nanoseconds, way < 2, way % 2 == 0)));
			}
		}

		// Refused texts leave the target as it was.
		HighResolutionCalendar target = new HighResolutionCalendar(BigInteger.TEN);
		for (String text : new String[] { "", " ", "12", "ms", "abc s", "1 sec", "-1 s", "1.5 ns", "1,5 ms" }) {
			assertFalse(HighResolutionCalendarParser.setRelativeTime(text, target), text);
		}
		assertEquals(BigInteger.TEN, target.getTimeInNanoseconds());
	}
}
