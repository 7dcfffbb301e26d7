package org.dallevan.api;

import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Receives what the registry finds. Made, it starts listening at once on the registry that
 * DiscoveryFactory holds, so callbacks may come before a subclass's constructor has finished.
 */
public class BaseDiscoveryListener implements IBrowseListener {
	private static final Logger log = Logger.getLogger(BaseDiscoveryListener.class.getCanonicalName());

	public BaseDiscoveryListener(String type, String name, String domain) {
		DiscoveryFactory.getRegistry().listenForService(type, domain, this);
	}

	public void serviceAdded(String type, String name) {
		log.fine("Service added: " + name + "." + type);
	}

	public void serviceRemoved(String type, String name) {
		log.fine("Service removed: " + name + "." + type);
	}

	public void serviceResolved(IServiceInfo info) {
		log.fine("Service resolved: " + info.getName());
	}

	public void recordUpdated(String serviceName, String hostName, TreeMap<String, String> properties) {
		log.fine("Record updated: " + serviceName);
	}
}
