/*
 * Holds a mutable nanosecond count as a BigInteger; ordering, equality and hashing all use that
 * count, so two instances with the same count are equal and compare as zero.
 */
package com.tornevia.products.byteblower.utils;

import java.math.BigInteger;

/**
 * A time in nanoseconds, absolute or relative.
 */
public class HighResolutionCalendar implements Comparable<HighResolutionCalendar> {
	/**
	 * Changing it through setTimeInNanoseconds also changes hashCode, which a hash set already
	 * holding the instance does not notice.
	 */
	private BigInteger nanoseconds;

	public HighResolutionCalendar() {
		this(BigInteger.ZERO);
	}

	public HighResolutionCalendar(BigInteger nanoseconds) {
		this.nanoseconds = nanoseconds;
	}

	public BigInteger getTimeInNanoseconds() {
		return nanoseconds;
	}

	public void setTimeInNanoseconds(BigInteger nanoseconds) {
		this.nanoseconds = nanoseconds;
	}

	public boolean after(HighResolutionCalendar other) {
		return compareTo(other) > 0;
	}

	/**
	 * @return this time less the other
	 */
	public HighResolutionCalendar subtractRelative(HighResolutionCalendar other) {
		// Returns a new instance and may be negative: 2000 less 5000 gives -3000.
		return new HighResolutionCalendar(nanoseconds.subtract(other.nanoseconds));
	}

	@Override
	public int compareTo(HighResolutionCalendar other) {
		return nanoseconds.compareTo(other.nanoseconds);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof HighResolutionCalendar
				&& nanoseconds.equals(((HighResolutionCalendar) other).nanoseconds);
	}

	@Override
	public int hashCode() {
		return nanoseconds.hashCode();
	}

	/**
	 * @return the decimal nanoseconds
	 */
	@Override
	public String toString() {
		return nanoseconds.toString();
	}
}
