package com.tornevia.products.byteblower.model;

/**
 * State of a physical port of a server.
 */
public enum PortState {
	ONLINE(0, "ONLINE"),
	OFFLINE(1, "OFFLINE"),
	UNPLUGGED(2, "UNPLUGGED"),
	UNKNOWN(3, "UNKNOWN");

	private final int value;
	private final String name;

	private PortState(int value, String name) {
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
	 * @return the port state with this value, null if there is none
	 */
	public static PortState get(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
