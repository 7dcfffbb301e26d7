package com.tornevia.products.byteblower.model;

/**
 * What counts toward a flow's Layer 2 speed besides the frame itself.
 */
public enum ThroughputType {
	FRAME_ONLY(0, "FRAME_ONLY"),
	FRAME_AND_FCS(1, "FRAME_AND_FCS"),
	FRAME_AND_ALL_OTHER_FIELDS(2, "FRAME_AND_ALL_OTHER_FIELDS");

	private final int value;
	private final String name;

	private ThroughputType(int value, String name) {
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
	 * @return the type with the given value, or null when there is none
	 */
	public static ThroughputType get(int value) {
		for (ThroughputType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
