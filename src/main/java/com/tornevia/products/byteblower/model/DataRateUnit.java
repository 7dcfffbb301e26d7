package com.tornevia.products.byteblower.model;

/**
 * Unit in which throughput results are expressed.
 */
public enum DataRateUnit {
	BPS(0, "bps"),
	KBPS(1, "Kbps"),
	MBPS(2, "Mbps"),
	GBPS(3, "Gbps");

	private final int value;
	private final String name;

	private DataRateUnit(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the unit with the given value, or null when there is none
	 */
	public static DataRateUnit get(int value) {
		for (DataRateUnit unit : values()) {
			if (unit.value == value) {
				return unit;
			}
		}
		return null;
	}
}
