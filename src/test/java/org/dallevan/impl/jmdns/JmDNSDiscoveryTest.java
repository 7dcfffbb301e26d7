/*
 * Runs a round trip between two discovery registries. A publisher registers "Server 1" with two
 * TXT properties, a browser made by DiscoveryFactory resolves it, and the browser then sees it
 * removed after it is unregistered. roundTrip is public and static so that the tests of other
 * implementations can reuse it with their own publisher.
 */
package org.dallevan.impl.jmdns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dallevan.api.BaseDiscoveryListener;
import org.dallevan.api.DiscoveryFactory;
import org.dallevan.api.IDiscoveryRegistry;
import org.dallevan.api.IServiceInfo;
import org.junit.jupiter.api.Test;

public class JmDNSDiscoveryTest {

	@Test
	void registeredServiceIsResolvedThenRemoved() throws Exception {
		roundTrip("jmdns", new JmDNSDiscovery());
	}

	/**
	 * Registers a service on publisher; the registry named, made by DiscoveryFactory, resolves it and
	 * sees it removed.
	 */
	public static void roundTrip(String registryName, IDiscoveryRegistry publisher) throws Exception {
		IDiscoveryRegistry browser = DiscoveryFactory.initRegistry(registryName);
		// The factory has already initialised the browser; only the publisher needs init before it
		// can register.
		publisher.init(null);
		CountDownLatch resolved = new CountDownLatch(1);
		CountDownLatch removed = new CountDownLatch(1);
		// The one-element array lets the anonymous listener hand back its result, and the latch's
		// countDown and await make that write visible to the test thread.
		IServiceInfo[] found = new IServiceInfo[1];
		try {
			new BaseDiscoveryListener("_byteblower._tcp", "", "local") {
				@Override
				public void serviceResolved(IServiceInfo info) {
					// The first answers may come before the TXT record.
					if (info.getPropertyString("avahi_id") != null) {
						found[0] = info;
						resolved.countDown();
					}
				}

				@Override
				public void serviceRemoved(String type, String name) {
					if (name.equals("Server 1")) {
						removed.countDown();
					}
				}
			};
			HashMap<String, String> props = new HashMap<>();
			props.put("avahi_id", "bb-1");
			props.put("interfaces", "NT 00:ff:12:00:00:01");
			// The host is null, and the assertions below expect the local host's address.
			IServiceInfo registered = publisher.registerService("_byteblower._tcp", "Server 1", null, 9002, props);
			assertTrue(resolved.await(15, TimeUnit.SECONDS));
			assertEquals("Server 1", found[0].getName());
			assertEquals(InetAddress.getLocalHost().getHostAddress(), found[0].getHostAddress());
			assertEquals(9002, found[0].getPort());
			assertEquals("bb-1", found[0].getPropertyString("avahi_id"));
			assertEquals("NT 00:ff:12:00:00:01", found[0].getPropertyString("interfaces"));
			publisher.unregisterService(registered);
			assertTrue(removed.await(15, TimeUnit.SECONDS));
		} finally {
			// Both registries are shut down even when an assertion fails.
			publisher.fini();
			browser.fini();
		}
	}
}
