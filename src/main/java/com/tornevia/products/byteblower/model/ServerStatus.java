package com.tornevia.products.byteblower.model;

/**
 * Whether a physical server is reachable.
 */
public enum ServerStatus {
	ONLINE(0, "ONLINE"),
	OFFLINE(1, "OFFLINE");

	private final int value;
	private final String name;

	private ServerStatus(int value, String name) {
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
	 * @return the server status with this value, null if there is none
	 */
	public static ServerStatus get(int value) {
		return value >= 0 && value < values().length ? values()[value] : null;
	}
}
