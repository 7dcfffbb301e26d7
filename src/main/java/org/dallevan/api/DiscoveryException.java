package org.dallevan.api;

/**
 * Thrown when a discovery registry cannot be created or initialised.
 */
public class DiscoveryException extends Exception {
	private static final long serialVersionUID = 1L;

	public DiscoveryException(String message) {
		super(message);
	}

	public DiscoveryException(String message, Throwable cause) {
		super(message, cause);
	}
}
