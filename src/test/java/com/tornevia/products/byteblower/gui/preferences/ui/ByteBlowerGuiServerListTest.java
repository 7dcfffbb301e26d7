/*
 * Checks that auto-detection turns mDNS service announcements into server entries of the singleton
 * configuration controller. One test announces a live service through JmDNS and waits for the
 * entry to come online with its TXT fields parsed into interfaces. It then unregisters the service
 * and waits for the entry to go offline. The other test reads the detection listener by reflection
 * and feeds it resolved and updated records directly, covering the older tab-separated field,
 * unknown tokens and a missing port state. The two tests use distinct avahi ids so their entries
 * in the shared controller do not collide.
 */
package com.tornevia.products.byteblower.gui.preferences.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tornevia.products.byteblower.gui.preferences.ByteBlowerServerList;
import com.tornevia.products.byteblower.gui.preferences.config.ConfigObjectManager;
import com.tornevia.products.byteblower.model.InterfaceType;
import com.tornevia.products.byteblower.model.PortState;
import com.tornevia.products.byteblower.model.ServerStatus;
import com.tornevia.products.byteblower.model.runtime.control.PhysicalConfigurationController;
import com.tornevia.products.byteblower.model.runtime.control.PhysicalServerController;
import com.tornevia.products.byteblower.model.runtime.control.PhysicalServerController.PhysicalInterface;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.dallevan.api.BaseDiscoveryListener;
import org.dallevan.api.IServiceInfo;
import org.dallevan.impl.avahi.AvahiServiceInfo;
import org.dallevan.impl.jmdns.JmDNSDiscovery;
import org.junit.jupiter.api.Test;

class ByteBlowerGuiServerListTest {
	/**
	 * Starts detection before returning the singleton's controller, so the listener is in place
	 * before a test announces or injects a service.
	 */
	private static PhysicalConfigurationController configuration() {
		ByteBlowerGuiServerList.startAutoDetection();
		return ByteBlowerServerList.getInstance().getConfigurationController();
	}

	/**
	 * Polls at most 200 times at 100 ms, about 20 seconds in all, and stops early once the
	 * condition holds; the condition is checked once more so the test fails if it never became
	 * true.
	 */
	private static void awaitTrue(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Compares the four fields as one list, so a failure reports every expected and actual value
	 * together rather than only the first mismatch.
	 */
	private static void assertInterface(PhysicalInterface physicalInterface, InterfaceType type, int ports, String mac, PortState state) {
		assertEquals(Arrays.asList(type, ports, mac, state), Arrays.asList(physicalInterface.getInterfaceType(),
				physicalInterface.getPhysicalPortCount(), physicalInterface.getPhysicalAddress(), physicalInterface.getPortState()));
	}

	@Test
	void announcedServerComesOnlineAndGoesOfflineWhenUnregistered() throws Exception {
		// The server appears asynchronously, so the listener can be called off the test thread and
		// the set must accept concurrent adds.
		Set<PhysicalServerController> told = ConcurrentHashMap.newKeySet();
		ConfigObjectManager.addListener(told::add);
		PhysicalConfigurationController configuration = configuration();
		// Two interfaces are announced, one field each. The first has type token T4, a MAC, a
		// third token the test does not check, a state and percent-encoded vendor and product. The
		// second has only type NT and a MAC, so the test expects defaults for its port count and
		// state.
		HashMap<String, String> txt = new HashMap<>(Map.of("avahi_id", "e2e-id", "version", "2.9.1", "location", "lab",
				"interface_count", "2", "interface_00", "T4 00:ff:12:00:00:01 x ONLINE Vendor%20A Product%20B",
				"interface_01", "NT 00:ff:12:00:00:02"));
		JmDNSDiscovery announcer = new JmDNSDiscovery();
		announcer.init(null);
		try {
			IServiceInfo service = announcer.registerService("_byteblower._tcp", "bb-e2e", null, 9002, txt);
			// The server is fetched again on each poll, because it stays null until the
			// announcement is resolved.
			awaitTrue(() -> configuration.getServerByAvahiID("e2e-id") != null
					&& configuration.getServerByAvahiID("e2e-id").getServerStatus() == ServerStatus.ONLINE);
			// The announced service name is expected as both host name and local name.
			PhysicalServerController server = configuration.getServerByAvahiID("e2e-id");
			assertEquals(Arrays.asList("bb-e2e", "bb-e2e", "2.9.1", "lab"),
					Arrays.asList(server.getHostName(), server.getLocalName(), server.getVersion(), server.getSysLocation()));
			// The configuration listener must have been told about this same server object.
			assertTrue(told.contains(server));
			List<PhysicalInterface> interfaces = server.getPhysicalInterfaces();
			assertEquals(2, interfaces.size());
			// T4 is read as trunking with 4 ports, and %20 decodes to a space in vendor and
			// product.
			assertInterface(interfaces.get(0), InterfaceType.TRUNKING, 4, "00:ff:12:00:00:01", PortState.ONLINE);
			assertEquals(Arrays.asList("Vendor A", "Product B"), Arrays.asList(interfaces.get(0).getVendor(), interfaces.get(0).getProduct()));
			// With no state token the interface is expected to be ONLINE with 0 ports.
			assertInterface(interfaces.get(1), InterfaceType.NONTRUNKING, 0, "00:ff:12:00:00:02", PortState.ONLINE);

			announcer.unregisterService(service);
			// The same server object is polled, so unregistering must mark it OFFLINE instead of
			// dropping it; its interfaces go OFFLINE with it.
			awaitTrue(() -> server.getServerStatus() == ServerStatus.OFFLINE);
			assertEquals(PortState.OFFLINE, server.getPhysicalInterfaces().get(0).getPortState());
		} finally {
			// Runs in finally so the announcer shuts down even when an assertion fails.
			announcer.fini();
		}
	}

	@Test
	void listenerReadsOlderInterfacesFieldUnknownValuesAndMissingPortState() throws Exception {
		PhysicalConfigurationController configuration = configuration();
		// The listener is a private static field, so it is read with null as the receiver.
		Field field = ByteBlowerGuiServerList.class.getDeclaredField("listener");
		field.setAccessible(true);
		BaseDiscoveryListener listener = (BaseDiscoveryListener) field.get(null);

		// Older TXT record: one 'interfaces' field, tab-separated.
		listener.serviceResolved(new AvahiServiceInfo("bb-rules", "bb-rules.local", "127.0.0.2", 9002,
				"\"avahi_id=rules-id\" \"interfaces=T2 aa:00:00:00:00:01 x BROKEN\tXX aa:00:00:00:00:02 x UNPLUGGED\tUSB aa:00:00:00:00:03\""));
		// serviceResolved runs on the test thread, so the server exists at once and no polling is
		// needed.
		PhysicalServerController server = configuration.getServerByAvahiID("rules-id");
		List<PhysicalInterface> interfaces = server.getPhysicalInterfaces();
		assertEquals(3, interfaces.size());
		// T2 gives trunking with 2 ports; BROKEN is no known state, so it is read as UNKNOWN.
		assertInterface(interfaces.get(0), InterfaceType.TRUNKING, 2, "aa:00:00:00:00:01", PortState.UNKNOWN);
		// XX is no known type, so it becomes UNKNOWN with 0 ports, while UNPLUGGED is still read.
		assertInterface(interfaces.get(1), InterfaceType.UNKNOWN, 0, "aa:00:00:00:00:02", PortState.UNPLUGGED);
		// USB with no state token defaults to ONLINE.
		assertInterface(interfaces.get(2), InterfaceType.USB, 0, "aa:00:00:00:00:03", PortState.ONLINE);

		// An updated record rebuilds the interfaces; the known server keeps its name and address.
		listener.recordUpdated("bb-rules", "bb-rules", new TreeMap<>(Map.of("avahi_id", "rules-id",
				"interface_count", "1", "interface_00", "NT aa:00:00:00:00:04 x OFFLINE")));
		// The update replaces all three interfaces with the single one it lists.
		assertEquals(1, server.getPhysicalInterfaces().size());
		assertInterface(server.getPhysicalInterfaces().get(0), InterfaceType.NONTRUNKING, 0, "aa:00:00:00:00:04", PortState.OFFLINE);
		// The update carries no address, yet the address from the resolved record is kept.
		assertEquals(Arrays.asList("bb-rules", "127.0.0.2"), Arrays.asList(server.getLocalName(), server.getAddress()));
	}
}
