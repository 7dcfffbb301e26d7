package com.tornevia.products.byteblower.model;

/**
 * Kind of a server's physical interface.
 */
public enum InterfaceType {
	UNKNOWN(0, "UNKNOWN"),
	TRUNKING(1, "TRUNKING"),
	NONTRUNKING(2, "NONTRUNKING"),
	USB(3, "USB");

	private final int value;
	private final String name;

	private InterfaceType(int value, String name) {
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
	 * @return the interface type with this value, null if there is none
	 */
	public static InterfaceType get(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
