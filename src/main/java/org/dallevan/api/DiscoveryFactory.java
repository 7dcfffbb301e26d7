package org.dallevan.api;

import org.dallevan.impl.avahi.AvahiDiscovery;
import org.dallevan.impl.jmdns.JmDNSDiscovery;
import org.dallevan.impl.mdnsresponder.MDNSResponderDiscovery;

/**
 * Creates the registry of a backend by name and holds it for the listeners.
 */
public class DiscoveryFactory {
	private static IDiscoveryRegistry registry;

	/**
	 * @param name "avahi", "jmdns" or "mDNSResponder"
	 * @return the initialised registry, which getRegistry gives from now on
	 */
	public static synchronized IDiscoveryRegistry initRegistry(String name) throws DiscoveryException {
		IDiscoveryRegistry newRegistry;
		if ("avahi".equals(name)) {
			newRegistry = new AvahiDiscovery();
		} else if ("jmdns".equals(name)) {
			newRegistry = new JmDNSDiscovery();
		} else if ("mDNSResponder".equals(name)) {
			newRegistry = new MDNSResponderDiscovery();
		} else {
			throw new DiscoveryException("Unknown discovery registry: " + name);
		}
		newRegistry.init(null);
		registry = newRegistry;
		return registry;
	}

	/**
	 * @return the registry made by the last initRegistry, null before
	 */
	public static synchronized IDiscoveryRegistry getRegistry() {
		return registry;
	}
}
