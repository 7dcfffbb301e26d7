/*
 * Publishes a service with the avahi-publish command and checks that a listener on the avahi
 * registry sees it added, resolved with address, port and TXT properties, reported as a raw
 * record, and removed once the publisher process ends. Each callback counts down its own latch,
 * and the test thread waits on each latch for up to fifteen seconds. Atomic references carry the
 * resolved info and the record from the callback thread to the test thread. The registry is made
 * first and is shut down in the finally block even when an assertion fails.
 */
package org.dallevan.impl.avahi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.dallevan.api.BaseDiscoveryListener;
import org.dallevan.api.DiscoveryFactory;
import org.dallevan.api.IDiscoveryRegistry;
import org.dallevan.api.IServiceInfo;
import org.junit.jupiter.api.Test;

/**
 * Needs avahi-daemon (run inside ../shared/isolated): a service published with avahi-publish
 * reaches the listener through the native library.
 */
class AvahiDiscoveryTest {

	@Test
	void publishedServiceIsAddedResolvedRecordedAndRemoved() throws Exception {
		// The process id makes the name unique, so the name checks in the callbacks match only
		// this run's service and not others on the same network.
		String name = "Avahi Test " + ProcessHandle.current().pid();
		// With "long=" the entry is 205 bytes, which still fits under the 255-byte limit of one
		// TXT entry.
		String longValue = "x".repeat(200);
		// an older server's field: tab-separated, which must reach serviceResolved unescaped
		String interfaces = "USB 00:aa:bb:cc:dd:01 x OFFLINE\tT2 00:aa:bb:cc:dd:02";
		CountDownLatch added = new CountDownLatch(1);
		CountDownLatch resolved = new CountDownLatch(1);
		CountDownLatch updated = new CountDownLatch(1);
		CountDownLatch removed = new CountDownLatch(1);
		AtomicReference<IServiceInfo> info = new AtomicReference<>();
		AtomicReference<String> recordName = new AtomicReference<>();
		AtomicReference<TreeMap<String, String>> record = new AtomicReference<>();

		IDiscoveryRegistry registry = DiscoveryFactory.initRegistry("avahi");
		Process publisher = null;
		try {
			new BaseDiscoveryListener("_byteblower._tcp", "", "local") {
				@Override
				public void serviceAdded(String type, String serviceName) {
					if (serviceName.equals(name))
						added.countDown();
				}

				@Override
				public void serviceResolved(IServiceInfo serviceInfo) {
					if (serviceInfo.getName().equals(name)) {
						info.set(serviceInfo);
						resolved.countDown();
					}
				}

				@Override
				public void recordUpdated(String serviceName, String hostName, TreeMap<String, String> properties) {
					// Record callbacks carry the escaped full name, in which each space is written
					// as \032 and the type follows after a dot, for example
					// "Avahi\032Test\0321234._byteblower._tcp.local", as checked below.
					if (serviceName.startsWith(name.replace(" ", "\\032") + ".")) {
						recordName.set(serviceName);
						record.set(properties);
						updated.countDown();
					}
				}

				@Override
				public void serviceRemoved(String type, String serviceName) {
					if (serviceName.equals(name))
						removed.countDown();
				}
			};
			publisher = new ProcessBuilder("avahi-publish", "-s", name, "_byteblower._tcp", "9123",
					"avahi_id=abc", "long=" + longValue, "interfaces=" + interfaces).inheritIO().start();

			assertTrue(added.await(15, TimeUnit.SECONDS), "added");
			assertTrue(resolved.await(15, TimeUnit.SECONDS), "resolved");
			// The publisher runs on this machine, so the resolved host is expected to be the
			// loopback address.
			assertEquals("127.0.0.1", info.get().getHostAddress());
			assertEquals(9123, info.get().getPort());
			assertEquals("abc", info.get().getPropertyString("avahi_id"));
			assertEquals(longValue, info.get().getPropertyString("long"));
			assertEquals(interfaces, info.get().getPropertyString("interfaces"));

			// Raw TXT rdata: the 200-byte entry's length prefix is above 127
			assertTrue(updated.await(15, TimeUnit.SECONDS), "record updated");
			assertEquals(name.replace(" ", "\\032") + "._byteblower._tcp.local", recordName.get());
			assertEquals(Map.of("avahi_id", "abc", "long", longValue, "interfaces", interfaces), record.get());

			// Ending the publisher process withdraws the service, which the removal latch then
			// waits for.
			publisher.destroy();
			assertTrue(removed.await(15, TimeUnit.SECONDS), "removed");
		} finally {
			// A second destroy here also covers an assertion that failed before the service was
			// withdrawn.
			if (publisher != null)
				publisher.destroy();
			registry.fini();
		}
	}
}
